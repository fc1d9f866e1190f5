/*
 * Stand-in for the platform: the entity store. Records (maps) are held in memory per entity
 * number, filled by the launcher from its world file or by tests; load keeps those that meet every
 * filter, in the given order ("name asc", "name desc", several separated by commas).
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {

    private static final Map<String, List<Map<String, Object>>> RECORDS = new HashMap<>();

    private BusinessDataServiceHelper() {
    }

    /** Replaces the records of one entity. */
    public static void setRecords(String entityNumber, List<Map<String, Object>> records) {
        RECORDS.put(entityNumber, records);
    }

    public static void clear() {
        RECORDS.clear();
    }

    public static DynamicObject[] load(String entityNumber, String selectFields, QFilter[] filters) {
        return load(entityNumber, selectFields, filters, null);
    }

    /**
     * selectFields is ignored in this stub: each DynamicObject carries the whole stored record,
     * whereas the platform loads only the listed fields.
     */
    public static DynamicObject[] load(String entityNumber, String selectFields, QFilter[] filters,
                                       String orderBy) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> record : RECORDS.getOrDefault(entityNumber, Collections.emptyList())) {
            boolean match = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                match = match && (filter == null || filter.test(record));
            }
            if (match) {
                found.add(record);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            found.sort(order(orderBy));
        }
        DynamicObject[] result = new DynamicObject[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new DynamicObject(found.get(i));
        }
        return result;
    }

    public static DynamicObject loadSingle(String entityNumber, QFilter[] filters) {
        return loadSingle(entityNumber, null, filters);
    }

    public static DynamicObject loadSingle(String entityNumber, String selectFields, QFilter[] filters) {
        DynamicObject[] found = load(entityNumber, selectFields, filters);
        return found.length == 0 ? null : found[0];
    }

    private static Comparator<Map<String, Object>> order(String orderBy) {
        Comparator<Map<String, Object>> result = (a, b) -> 0;
        for (String part : orderBy.trim().split("\\s*,\\s*")) {
            String[] words = part.split("\\s+");
            String field = words[0];
            Comparator<Map<String, Object>> byField = (a, b) -> {
                Object va = a.get(field);
                Object vb = b.get(field);
                if (va == null || vb == null) {
                    return va == vb ? 0 : (va == null ? -1 : 1);
                }
                return QFilter.compare(va, vb);
            };
            result = result.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1])
                    ? byField.reversed() : byField);
        }
        return result;
    }
}
