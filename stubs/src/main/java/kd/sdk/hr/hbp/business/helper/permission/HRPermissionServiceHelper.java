/*
 * Stand-in for the platform: the permission service. It answers from grants held here (filled by
 * the launcher from its world file, or by tests), each for a user, an app, an entity and a
 * dimension or property: {"userId", "appId", "entity", "dim", "all", "dimValues": [{"value",
 * "containSub"}], "rule": [property, cp, value]}. Where no grant is stored the answer is null.
 */
package kd.sdk.hr.hbp.business.helper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.DimValueResultWithSub;
import kd.hr.hbp.common.model.DimValueSubInfo;

public final class HRPermissionServiceHelper {

    private static final Map<String, Map<String, Object>> GRANTS = new HashMap<>();

    private HRPermissionServiceHelper() {
    }

    public static void grant(Map<String, Object> grant) {
        GRANTS.put(key(((Number) grant.get("userId")).longValue(), (String) grant.get("appId"),
                (String) grant.get("entity"), (String) grant.get("dim")), grant);
    }

    public static void clearGrants() {
        GRANTS.clear();
    }

    public static DimValueResultWithSub getEntityDimValueWithSub(long userId, String appId, String entityNumber,
                                                                 String permItemId, String dimNumber) {
        Map<String, Object> grant = GRANTS.get(key(userId, appId, entityNumber, dimNumber));
        if (grant == null || !(grant.containsKey("all") || grant.containsKey("dimValues"))) {
            return null;
        }
        List<DimValueSubInfo> values = new ArrayList<>();
        Object granted = grant.get("dimValues");
        for (Object item : granted instanceof List ? (List<?>) granted : new ArrayList<>()) {
            Map<?, ?> value = (Map<?, ?>) item;
            values.add(new DimValueSubInfo(String.valueOf(value.get("value")),
                    Boolean.TRUE.equals(value.get("containSub"))));
        }
        return new DimValueResultWithSub(Boolean.TRUE.equals(grant.get("all")), values);
    }

    public static QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propKey,
                                               String permItemId, Map<String, Object> params) {
        Map<String, Object> grant = GRANTS.get(key(userId, appId, entityNumber, propKey));
        Object rule = grant == null ? null : grant.get("rule");
        if (!(rule instanceof List)) {
            return null;
        }
        List<?> parts = (List<?>) rule;
        return new QFilter((String) parts.get(0), (String) parts.get(1), parts.get(2));
    }

    private static String key(long userId, String appId, String entityNumber, String dim) {
        return userId + "|" + appId + "|" + entityNumber + "|" + dim;
    }
}
