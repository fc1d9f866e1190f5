/*
 * Serves a custom dashboard control for wage statistics: the page raises custom events whose JSON
 * arguments carry a methodName, and customEvent routes each one to an init, config-lookup or
 * report-query handler that builds a result map and pushes it back into the same control. Init
 * returns the supervisory units the current user may see, split into directly granted units and
 * units reached by expanding "include subordinates" grants, together with twelve month options. A
 * report query fetches one report through a remote workbench service, counting first and paging in
 * batches of 1000 when needed, pre-fetches the comparison months that month-over-month or
 * year-over-year figures need, then shapes the shared rows per widget into KPI cards, charts,
 * quadrant blocks, rankings or tables. Display names from the report configuration are resolved to
 * field keys throughout, so widget settings refer to fields by name rather than by key.
 */
package kd.sihc.soess.formplugin.web.dashboard;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.model.DimValueResultWithSub;
import kd.hr.hbp.common.model.DimValueSubInfo;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.workbench.model.WorkBenchCfgResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchCountResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDimFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchFilterInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchIdxFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;
import kd.sihc.soess.business.detaildata.DetailDataHelper;
import kd.sihc.soess.common.dashboard.PermIdsResult;
import kd.sihc.soess.common.dashboard.ReportResult;

/**
 * 工资水平看板表单插件
 */
public class WageDashboardPlugin extends AbstractFormPlugin {

    /** 分批查询每批数据量 */
    private static final int BATCH_SIZE = 1000;

    /** 资源模块名 */
    private static final String RES_MODULE = "sihc-soess-formplugin";

    /**
     * Matches a leading four-digit year and two-digit month without anchoring the end, so a value
     * shaped like "Y-MM-DD" or "Y-MM" followed by anything yields just "Y-MM" as group 0;
     * lookupFieldFromCompRow uses it to shift month-valued dimension values before looking up the
     * comparison row.
     */
    private static final Pattern YYYY_MM_PATTERN = Pattern.compile("^(\\d{4})-(\\d{2})");

    /**
     * Key of the custom control on this form; every reply is written into it by push, and if the
     * view has no control with this key the reply is dropped without error.
     */
    private static final String CONTROL_KEY    = "customcontrolap";
    /**
     * Entity read both for the unit list and for the parent-child tree used when expanding
     * subordinate grants.
     */
    private static final String ENTITY_SUPERVISORY_UNIT = "hbss_supervisoryunit";
    /**
     * Dimension name passed to the permission service; the returned dimension values are parsed as
     * supervisory unit IDs.
     */
    private static final String DIM_SUPERVISORY_UNIT    = "supervisoryunit";

    private static final Log logger = LogFactory.getLog(WageDashboardPlugin.class);

    /**
     * Application, module and service coordinates shared by the three remote calls: report config
     * (getWorkBenchConfigInfo), row count (getReportCount) and rows (getReportInfo).
     */
    private static final String HRPTMC_SERVICE = "IHRPTMCWorkBenchService";
    private static final String HRPTMC_MODULE = "hrptmc";
    private static final String HRPTMC_APP = "hrmp";

    @Override
    public void customEvent(CustomEventArgs evt) {
        super.customEvent(evt);
        // Parameters come from the event's JSON argument string; an absent or non-object argument
        // gives an empty map, so methodName falls back to an empty string and none of the branches
        // below run, meaning nothing is pushed back.
        Map<String, Object> params = getEventParams(evt);
        String methodName = (String) params.getOrDefault("methodName", "");

        // Each handler pushes its own reply; a methodName other than these three is ignored
        // without any reply.
        if ("initDashboard".equals(methodName)) {
            handleInitDashboard(params);
        } else if ("queryDashboardConfig".equals(methodName)) {
            handleQueryDashboardConfig(params);
        } else if ("queryReport".equals(methodName)) {
            handleQueryReport(params);
        }
    }

    /** 处理初始化请求 */
    private void handleInitDashboard(Map<String, Object> params) {
        Map<String, Object> result = new LinkedHashMap<>(4);
        // Every reply echoes methodName so the page can tell which request it answers; the other
        // two handlers do the same.
        result.put("methodName", "initDashboard");
        try {
            // Permission failures are absorbed inside the unit lookup and come back as an empty
            // list, so an exception reaching the catch below comes from the database load or the
            // later steps.
            List<Map<String, Object>> unitList = querySupervisoryUnits();
            // Months run newest first starting at the current month, so index 0 is the current
            // month and becomes the default; with a count of 12 the list is never empty and the
            // check only guards the get.
            List<String> monthOptions = buildRecentMonths(12);
            String defaultMonth = monthOptions.isEmpty() ? "" : monthOptions.get(0);

            Map<String, Object> data = new LinkedHashMap<>(4);
            data.put("supervisoryUnits", unitList);
            data.put("statMonthOptions", monthOptions);
            data.put("defaultStatMonth", defaultMonth);
            // 上报状态满足特定条件时才显示上报状态 tab 页
            String clientsType = DetailDataHelper.getClientsType();
            // The report-status tab flag is true only when the client type returned by the helper
            // is exactly the string "2"; any other value, including null, gives false.
            data.put("showReportStatus", "2".equals(clientsType));

            result.put("success", true);
            result.put("data", data);
        } catch (Exception ex) {
            result.put("success", false);
            result.put("errorCode", "INIT_FAILED");
            result.put("errorMsg", ex.getMessage());
        }
        push(result);
    }

    /**
     * 查询监管单位列表（基于权限过滤）
     * <p>调用 HRPermissionServiceHelper 获取有权限的监管单位 ID 集合，
     * 仅返回有权限的监管单位；无权限时返回空列表。</p>
     */
    private List<Map<String, Object>> querySupervisoryUnits() {
        // This lookup does not throw: its own failures come back as the no-permission result,
        // which the next check turns into an empty list.
        PermIdsResult permResult = getPermittedSupervisoryUnitIds();
        // 无任何权限时返回空列表
        if (permResult.hasNoPermission()) {
            return new ArrayList<>(0);
        }
        // 所有有权限的监管单位（包括本级和下级），null 表示不限
        Set<Long> allPermittedIds = permResult.allPermittedIds();

        List<QFilter> qFilterList = new ArrayList<>(2);
        qFilterList.add(new QFilter("enable", "=", "1"));
        // A null set means unrestricted access, so only the enabled filter applies; otherwise the
        // load is limited to the union of directly granted and expanded subordinate IDs.
        if (allPermittedIds != null) {
            qFilterList.add(new QFilter("id", "in", allPermittedIds));
        }
        // Name ordering from the query is only a starting point; the list is re-sorted below so
        // that directly granted units come first.
        DynamicObject[] units = BusinessDataServiceHelper.load(
                ENTITY_SUPERVISORY_UNIT,
                "id,name,parent",
                qFilterList.toArray(new QFilter[0]),
                "name asc");
        List<Map<String, Object>> list = new ArrayList<>(units.length);
        for (DynamicObject unit : units) {
            long unitId = unit.getLong("id");
            String unitName = unit.getString("name");
            // True only for units added by subordinate expansion; a unit that was also granted
            // directly stays false, because expandSubordinateUnits never puts direct IDs into the
            // subordinate set.
            boolean isSubordinate = permResult.isSubordinate(unitId);
            DynamicObject parentObj = unit.getDynamicObject("parent");
            // Top-level units get an empty parentId; the unit ID and the parent ID are both sent
            // as string forms of the primary keys.
            String parentId = parentObj != null ? String.valueOf(parentObj.getPkValue()) : "";
            Map<String, Object> item = new LinkedHashMap<>(4);
            item.put("id", String.valueOf(unit.getPkValue()));
            item.put("name", unitName);
            item.put("parentId", parentId);
            item.put("subordinate", isSubordinate);
            list.add(item);
        }
        // 本级监管单位排在前，下级单位排在后，同级按名称升序
        list.sort((a, b) -> {
            boolean aSub = Boolean.TRUE.equals(a.get("subordinate"));
            boolean bSub = Boolean.TRUE.equals(b.get("subordinate"));
            if (aSub != bSub) {
                return aSub ? 1 : -1; // 本级(false) 在前，下级(true) 在后
            }
            return String.CASE_INSENSITIVE_ORDER.compare(
                    a.get("name") != null ? a.get("name").toString() : "",
                    b.get("name") != null ? b.get("name").toString() : "");
        });
        return list;
    }

    /**
     * 通过 HRPermissionServiceHelper 获取当前用户有权限的监管单位 ID 集合。
     *
     * @return PermIdsResult，{@code hasNoPermission()=true} 表示无任何权限，返回空列表；
     *         {@code allPermittedIds()=null} 表示管理员/全权限，不做过滤；
     *         {@code isSubordinate(id)=true} 表示该监管单位为下级单位；
     */
    private PermIdsResult getPermittedSupervisoryUnitIds() {
        try {
            // The permission check is made for the logged-in user of the current request.
            long userId = RequestContext.getOrCreate().getCurrUserId();
            // 使用 checkRightAppId，若为空则返回无权限
            String appId = getView().getFormShowParameter().getCheckRightAppId();
            // Without an app ID there is nothing to check against, so the result built with false
            // is returned, which the caller treats as having no permission and answers with an
            // empty unit list.
            if (appId == null || appId.isEmpty()) {
                // 无 appId，直接返回无权限，交由调用方处理
                return new PermIdsResult(false);
            }
            // The current form's ID is the entity number on which the permission dimension is
            // looked up.
            String entityNumber = getView().getFormShowParameter().getFormId();

            // Returns the granted supervisory-unit dimension values, each with a flag telling
            // whether the grant also covers the unit's subordinates.
            DimValueResultWithSub result = HRPermissionServiceHelper.getEntityDimValueWithSub(
                    userId, appId, entityNumber,
                    "47150e89000000ac",
                    DIM_SUPERVISORY_UNIT);
            // 管理员或全权限 → 不限制
            if (result == null || result.isAll()) {
                return new PermIdsResult(true);
            }
            // 收集所有维度值 ID（本级及包含下级均有权限）
            Set<Long> directIds = new HashSet<>(16);
            List<Long> includeSubIds = new ArrayList<>(10);
            if (result.getDimValues() != null) {
                for (DimValueSubInfo info : result.getDimValues()) {
                    // Blank values are skipped rather than treated as a grant.
                    if (info.getValue() == null || info.getValue().isEmpty()) {
                        continue;
                    }
                    try {
                        // A value that does not parse as a long is logged and skipped, so one bad
                        // value does not void the other grants.
                        long id = Long.parseLong(info.getValue());
                        if (info.isContainSub()) {
                            // 包含下级：收集后续展开下级单位
                            includeSubIds.add(id);
                        }
                        // A grant that includes subordinates is still a direct grant for the unit
                        // itself, so it is added here whether or not it was queued for expansion.
                        directIds.add(id);
                    } catch (NumberFormatException e) {
                        logger.warn("WageDashboardPlugin: 监管单位权限维度值非Long格式: " + info.getValue());
                    }
                }
            }
            // 展开"包含下级"的监管单位，计算其下级单位，存入 subordinateIds
            Set<Long> subordinateIds = new HashSet<>(16);
            // The full unit table is only loaded when at least one grant covers subordinates.
            if (!includeSubIds.isEmpty()) {
                expandSubordinateUnits(includeSubIds, directIds, subordinateIds);
            }
            // The two sets never overlap, since expansion leaves out any ID already granted
            // directly.
            return new PermIdsResult(directIds, subordinateIds);
        } catch (Exception ex) {
            // Any failure, including one from the expansion load, is logged and treated as no
            // permission, so init shows an empty unit list rather than an error.
            logger.warn("WageDashboardPlugin: 获取监管单位权限失败，视为无权限", ex);
            return new PermIdsResult(false);
        }
    }

    /**
     * 展开"包含下级"的监管单位，计算其所有下级单位 ID，放入 subordinateIds。
     * <p>已在 directIds 中的单位不再计入下级。</p>
     */
    private void expandSubordinateUnits(List<Long> includeSubIds, Set<Long> directIds, Set<Long> subordinateIds) {
        // 一次性加载所有监管单位的父子关系
        DynamicObject[] allUnits = BusinessDataServiceHelper.load(
                ENTITY_SUPERVISORY_UNIT,
                "id,parent",
                new QFilter[0]);
        // With no units loaded there is no tree to walk and subordinateIds stays empty.
        if (allUnits == null || allUnits.length == 0) {
            return;
        }
        // 构建父 → 子列表映射
        Map<Long, List<Long>> parentChildMap = new HashMap<>(allUnits.length);
        for (DynamicObject unit : allUnits) {
            DynamicObject parentObj = unit.getDynamicObject("parent");
            // Units without a parent are roots; they appear in the map only as keys when they have
            // children.
            if (parentObj == null) {
                continue;
            }
            // The parent is keyed by its id field so lookups match the plain unit IDs held in
            // includeSubIds.
            long parentId = parentObj.getLong("id");
            parentChildMap.computeIfAbsent(parentId, k -> new ArrayList<>(10)).add(unit.getLong("id"));
        }
        // BFS 展开每个"包含下级"的监管单位；直接授权的单位照常向下展开，只是不计入下级
        Set<Long> visited = new HashSet<>(includeSubIds);
        Queue<Long> queue = new LinkedList<>(includeSubIds);
        while (!queue.isEmpty()) {
            // Breadth-first: each popped unit's children are examined once, and newly seen
            // children are queued so grandchildren and deeper levels are reached too.
            Long parentId = queue.poll();
            List<Long> children = parentChildMap.get(parentId);
            if (children != null) {
                for (Long childId : children) {
                    // add returns false for a unit already seen, so a unit reachable from two
                    // seeds is counted and expanded only once.
                    if (visited.add(childId)) {
                        // Example: seed A has child B, which was also granted directly, and B has
                        // child C; the walk passes through B but B stays out of subordinateIds,
                        // while C is added.
                        if (!directIds.contains(childId)) {
                            subordinateIds.add(childId);
                        }
                        queue.add(childId);
                    }
                }
            }
        }
    }

    /** 构建最近 N 个月的月份选项（格式 yyyy-MM，降序） */
    private List<String> buildRecentMonths(int count) {
        List<String> months = new ArrayList<>(count);
        // Starts at the current month of the server's default calendar.
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < count; i++) {
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the plus one; the %02d pad keeps the month two
            // digits so the strings sort and match as yyyy-MM.
            int month = cal.get(Calendar.MONTH) + 1;
            months.add(String.format("%d-%02d", year, month));
            // Stepping back one month rolls the year over: after month 01 of year Y the next entry
            // is month 12 of year Y-1.
            cal.add(Calendar.MONTH, -1);
        }
        return months;
    }

    /** 处理看板配置查询请求：根据当前视图的实体ID从单据中获取配置JSON并解析返回 */
    private void handleQueryDashboardConfig(Map<String, Object> params) {
        Map<String, Object> result = new LinkedHashMap<>(4);
        result.put("methodName", "queryDashboardConfig");
        try {
            // 从当前视图获取实体ID
            String entityId = getView().getEntityId();
            // 根据实体ID查询单据
            String configJson = queryDashboardConfigByEntityId(entityId);
            if (configJson != null && !configJson.isEmpty()) {
                // The stored text is parsed so the reply carries a JSON object or array rather
                // than a string; malformed text throws and is reported as CONFIG_QUERY_FAILED by
                // the catch.
                Object parsed = JSON.parse(configJson);
                result.put("success", true);
                result.put("data", parsed);
            } else {
                result.put("success", false);
                result.put("errorCode", "CONFIG_NOT_FOUND");
                result.put("errorMsg", "未找到看板配置，实体ID: " + entityId);
            }
        } catch (Exception ex) {
            result.put("success", false);
            result.put("errorCode", "CONFIG_QUERY_FAILED");
            result.put("errorMsg", ex.getMessage());
        }
        push(result);
    }

    /**
     * 根据实体ID查询单据中的配置JSON
     * @param entityId 表单实体ID
     * @return 配置JSON字符串
     */
    private String queryDashboardConfigByEntityId(String entityId) {
        if (entityId == null || entityId.isEmpty()) {
            return null;
        }
        // Config records are matched on the id of their entity reference, and their configinfo
        // text field holds the dashboard JSON.
        QFilter[] filters = { new QFilter("entity.id", "=", entityId) };
        DynamicObject config = BusinessDataServiceHelper.loadSingle("soess_dashboardconfig", filters);
        if (config != null) {
            return config.getString("configinfo");
        }
        return null;
    }

    /** 处理报表查询（含图表/TAB数据，后端出口超1000行自动分批合并） */
    private void handleQueryReport(Map<String, Object> params) {
        // The report number is echoed in the reply so the page can pair it with its request; a
        // missing value becomes an empty string.
        String rptNumber = (String) params.getOrDefault("rptNumber", "");
        // A missing or non-map filters value becomes an empty map, which the emptiness checks
        // below treat as nothing selected.
        Map<String, Object> filters = extractFilters(params);

        Map<String, Object> result = new LinkedHashMap<>(4);
        result.put("methodName", "queryReport");
        result.put("rptNumber", rptNumber);

        // 未选择单位或统计月份时，返回空数据，避免用空值查报表
        if (isFilterEmpty(filters, "supervisoryUnit") || isFilterEmpty(filters, "statMonth")) {
            result.put("success", true);
            result.put("data", Collections.emptyMap());
            push(result);
            return;
        }

        // Widget descriptors arrive as a JSON array; entries that are not objects are dropped
        // without notice.
        Object rawItems = params.get("widgetItems");
        List<Map<String, Object>> widgetItems = new ArrayList<>(10);
        if (rawItems instanceof List) {
            for (Object item : (List<?>) rawItems) {
                if (item instanceof Map) {
                    widgetItems.add((Map<String, Object>) item);
                }
            }
        }
        try {
            handleWidgetItemsBatch(result, rptNumber, filters, widgetItems);
        } catch (Exception ex) {
            result.put("success", false);
            result.put("errorCode", "QUERY_FAILED");
            result.put("errorMsg", ex.getMessage());
        }
        push(result);
    }

    /**
     * 合并所有 widgetItems 的请求字段，单次查询报表（带配置名称过滤），返回所有 widget 数据。
     * <p>通过 fieldNames 配置名称匹配结果集中的列做图表/KPI 等聚合。</p>
     * <p>同比/环比数据（trends type=yoy/mom）通过 compCache 获取对比期数据计算。</p>
     */
    private void handleWidgetItemsBatch(Map<String, Object> result, String rptNumber,
                                         Map<String, Object> filters, List<Map<String, Object>> widgetItems) {
        // 合并所有 widgetItems 的 fieldNames，作为报表查询词典，仅拉取需要的列
        Set<String> requiredNames = new HashSet<>(16);
        boolean needAllFields = false;
        for (Map<String, Object> item : widgetItems) {
            // Widgets without a chartType are treated as KPI cards, both here and when their data
            // is built below.
            String ct = (String) item.getOrDefault("chartType", "kpi");
            Object fnRaw = item.get("fieldNames");
            // A fieldNames value that is not a string counts as not configured.
            String fnStr = fnRaw instanceof String ? ((String) fnRaw).trim() : null;
            if (fnStr != null && !fnStr.isEmpty()) {
                for (String fn : fnStr.split(",")) {
                    String t = fn.trim();
                    if (!t.isEmpty()) requiredNames.add(t);
                }
                // KPI 的 trends 可映射 fieldNames 之外的字段，继续收集
                if (!"kpi".equals(ct)) {
                    continue;
                }
            }
            // 未指定 fieldNames 或为 KPI 时，根据 chartType 区分处理
            if ("kpi".equals(ct)) {
                // KPI：从 trends 中收集映射字段
                Object trendsRaw = item.get("trends");
                if (trendsRaw instanceof List) {
                    for (Object tr : (List<?>) trendsRaw) {
                        if (tr instanceof Map) {
                            Map<String, Object> ti = (Map<String, Object>) tr;
                            // Only trends of type field name an extra column; mom and yoy trends
                            // reuse the KPI's own field through the comparison cache.
                            if ("field".equals(ti.get("type"))) {
                                Object nm = ti.get("name");
                                if (nm instanceof String && !((String) nm).isEmpty()) {
                                    String fieldName = ((String) nm).trim();
                                    requiredNames.add(fieldName);
                                }
                            }
                        }
                    }
                }
            } else {
                // 图表类（bar/line/pie/gauge/ranking/matchBlocks）：若未指定 fieldNames，需要所有字段
                needAllFields = true;
                break;
            }
        }
        // null tells queryReportWithConfig to fetch every index field; an empty set, for example
        // when only KPIs without names or field trends are present, has the same effect there.
        if (needAllFields) {
            requiredNames = null;
        }

        // Zero is passed as the workbench report ID for the config lookup.
        ReportResult rr = queryReportWithConfig(rptNumber, 0L, requiredNames, filters);
        // A report-level failure aborts the whole request: the reply carries the service's error
        // code and message and no widget data.
        if (rr.isError()) {
            result.put("success", false);
            result.put("errorCode", rr.getErrorCode());
            result.put("errorMsg", rr.getErrorMsg());
            return;
        }

        // 仅预查询实际需要对比期数据的月份，避免无意义查询
        Map<String, ReportResult> compCache = buildComparisonCache(rptNumber, filters, widgetItems);

        // 逐个构建 widget 数据
        Map<String, Object> data = new LinkedHashMap<>(10);
        for (Map<String, Object> item : widgetItems) {
            // Widget IDs key the reply's data map; two widgets with the same ID leave only the
            // later one's data.
            String widgetId = (String) item.getOrDefault("widgetId", "");
            String chartType = (String) item.getOrDefault("chartType", "kpi");
            String unit = (String) item.getOrDefault("unit", "");
            Object trendsRaw = item.get("trends");
            Object dimNameRaw = item.get("dimName");
            String dimName = dimNameRaw instanceof String ? (String) dimNameRaw : null;
            Object fieldNamesRaw = item.get("fieldNames");
            String fieldNames = fieldNamesRaw instanceof String ? (String) fieldNamesRaw : null;
            boolean horizontal = Boolean.TRUE.equals(item.get("horizontal"));

            Object widgetData = null;
            // When the main query returns no rows no widget gets data, so the reply succeeds with
            // an empty data map.
            if (rr.getRows().isEmpty()) {
                widgetData = null;
            } else {
                switch (chartType) {
                    case "kpi":
                        widgetData = extractKpiFromResult(rr, unit, fieldNames, trendsRaw,
                                filters, compCache);
                        break;
                    // Bar and line charts receive trends, the comparison cache and filters so
                    // their series can become growth series; orderDir here sorts by the dimension,
                    // not by a value.
                    case "bar":
                    case "line":
                        Object odRaw = item.get("orderDir");
                        String orderDir = odRaw instanceof String ? (String) odRaw : null;
                        Object rowFilterRaw = item.get("rowFilter");
                        widgetData = buildChartFromResult(rr, chartType, dimName, fieldNames,
                                horizontal, orderDir, trendsRaw, compCache, filters, rowFilterRaw);
                        break;
                    // Pie and gauge charts get no trend inputs, so their series always hold raw
                    // values.
                    case "pie":
                    case "gauge":
                        Object odRaw2 = item.get("orderDir");
                        String orderDir2 = odRaw2 instanceof String ? (String) odRaw2 : null;
                        Object rowFilterRaw2 = item.get("rowFilter");
                        widgetData = buildChartFromResult(rr, chartType, dimName, fieldNames,
                                horizontal, orderDir2, null, null, null, rowFilterRaw2);
                        break;
                    case "matchBlocks":
                        // At least two comma-separated field names are required and only the first
                        // two are compared; with fewer, the widget gets no data and is left out of
                        // the reply.
                        String[] fnArr = fieldNames != null ? fieldNames.split(",") : new String[0];
                        if (fnArr.length >= 2) {
                            String field1 = fnArr[0].trim();
                            String field2 = fnArr[1].trim();
                            // 从 trends 取第一条 type（mom/yoy）和 compareMode
                            String compareType = extractFirstTrendType(trendsRaw, "mom");
                            String compareMode = extractCompareMode(trendsRaw);
                            Object quadrantsRaw = item.get("quadrants");
                            // The popup setting decides whether per-quadrant detail tables are
                            // built; a missing value means no detail.
                            boolean needDetail = toBoolean(item.get("popup"), false);
                            widgetData = buildMatchBlocksCompare(rr, filters, field1, field2,
                                    dimName, compareType, compareMode, quadrantsRaw, compCache, needDetail);
                        }
                        break;
                    case "ranking":
                        // Ranking sorts all rows by the orderBy index, descending by default,
                        // keeps pageSize rows (default 10), then renders them as a bar chart with
                        // no dimension sort, trends or row filter.
                        int rPageSize = item.get("pageSize") instanceof Number
                                ? ((Number) item.get("pageSize")).intValue() : 10;
                        String rOrderBy = item.get("orderBy") instanceof String
                                ? (String) item.get("orderBy") : null;
                        String rOrderDir = item.get("orderDir") instanceof String
                                ? (String) item.get("orderDir") : "desc";
                        // A new ReportResult wraps the truncated rows with the same config, so
                        // buildChartFromResult works on the ranked subset only.
                        ReportResult rRanked = new ReportResult(rr.getConfig(),
                                applyOrderAndLimit(rr.getRows(), rr.getConfig(),
                                        rOrderBy, rOrderDir, rPageSize));
                        widgetData = buildChartFromResult(rRanked, "bar", dimName, fieldNames,
                                horizontal, null, null, null, null, null);
                        break;
                    case "table":
                        // Tables use the same ordering defaults as ranking and add trend and
                        // computed columns inside buildTableFromResult.
                        int tPageSize = item.get("pageSize") instanceof Number
                                ? ((Number) item.get("pageSize")).intValue() : 10;
                        String tOrderBy = item.get("orderBy") instanceof String
                                ? (String) item.get("orderBy") : null;
                        String tOrderDir = item.get("orderDir") instanceof String
                                ? (String) item.get("orderDir") : "desc";
                        Object tCcRaw = item.get("computedColumns");
                        widgetData = buildTableFromResult(rr, tPageSize, tOrderBy, tOrderDir,
                                fieldNames, trendsRaw, dimName, filters, compCache, tCcRaw);
                        break;
                    // An unknown chart type yields no data, and the widget is omitted.
                    default:
                        widgetData = null;
                        break;
                }
            }

            // Widgets without data are left out of the map rather than sent with a null value.
            if (widgetData != null) {
                data.put(widgetId, widgetData);
            }
        }

        // The reply counts as successful even when every widget was skipped.
        result.put("success", true);
        result.put("data", data);
    }

    /**
     * 从对比数据（某月报表结果）中查找与当前行同维度值对应的字段值。
     * <p>维度值以 yyyy-MM 开头时，先按偏移后的月份匹配，再按原维度值匹配。</p>
     */
    @SuppressWarnings("unchecked")
    private BigDecimal lookupFieldFromCompRow(Map<String, Map<String, Object>> compMap,
                                               Map<String, Object> curRow,
                                               String dimKey, String compFieldKey, int monthOffset) {
        // No comparison index or no key in the comparison config means no comparison value.
        if (compMap == null || compFieldKey == null) {
            return null;
        }
        // With a dimension, the current row's value picks the comparison row; a current row with
        // no value for that dimension gets null.
        if (dimKey != null) {
            Object dimVal = curRow.get(dimKey);
            if (dimVal != null) {
                String dimStr = String.valueOf(dimVal);
                Matcher m = YYYY_MM_PATTERN.matcher(dimStr);
                // Month-like values are shifted first. Example: a row whose dimension reads
                // "Y-05..." with offset -12 looks up the key "(Y-1)-05"; this only hits when the
                // comparison index is keyed by bare year-month strings.
                if (m.find()) {
                    String shifted = shiftMonth(m.group(0), monthOffset);
                    if (shifted != null) {
                        Map<String, Object> compRow = compMap.get(shifted);
                        if (compRow != null) {
                            return toBigDecimal(compRow.get(compFieldKey));
                        }
                    }
                }
                // Falling back to the unshifted value covers dimensions such as unit names that
                // are the same in both periods, and month values whose shifted key was absent.
                Map<String, Object> compRow = compMap.get(dimStr);
                return compRow != null ? toBigDecimal(compRow.get(compFieldKey)) : null;
            }
            return null;
        }
        // 无维度/原始日期：直接取对比期第一行该字段值
        if (!compMap.isEmpty()) {
            Map<String, Object> first = compMap.values().iterator().next();
            return toBigDecimal(first.get(compFieldKey));
        }
        return null;
    }

    /**
     * 预查询对比期（同比/环比）数据。仅查询实际需要对比数据的月份，避免无意义查询。
     * <p>返回 Map&lt;yyyy-MM, ReportResult&gt;，key 为需要查询的月份。</p>
     */
    private Map<String, ReportResult> buildComparisonCache(String rptNumber,
                                                            Map<String, Object> filters,
                                                            List<Map<String, Object>> widgetItems) {
        // Every comparison month is derived from the stat month; if it cannot be read, nothing is
        // fetched and trends later show "--".
        String currentMonth = extractStatMonth(filters);
        if (currentMonth == null) {
            return Collections.emptyMap();
        }

        // 收集实际需要对比数据的月份集合（按 widget 类型分别判断）
        Set<String> neededMonths = new LinkedHashSet<>(10);
        for (Map<String, Object> item : widgetItems) {
            String ct = (String) item.getOrDefault("chartType", "kpi");
            // Pie, gauge and ranking widgets never use comparison data, so they add no months.
            boolean usesTrends = "kpi".equals(ct) || "line".equals(ct) || "bar".equals(ct) || "matchBlocks".equals(ct) || "table".equals(ct);
            if (!usesTrends) {
                continue;
            }
            Object trendsRaw = item.get("trends");
            boolean isLineOrBar = "line".equals(ct) || "bar".equals(ct);
            boolean isMatchBlocks = "matchBlocks".equals(ct);
            // 1) 有 trends：从中提取 type
            if (trendsRaw instanceof List && !((List<?>) trendsRaw).isEmpty()) {
                for (Object tr : (List<?>) trendsRaw) {
                    if (!(tr instanceof Map)) {
                        continue;
                    }
                    String type = (String) ((Map<?, ?>) tr).get("type");
                    // A year-over-year trend on a line or bar chart needs one comparison per month
                    // of the filter range. Example: a range covering months 01 to 03 of year Y
                    // adds months 01 to 03 of year Y-1.
                    if (isLineOrBar && "yoy".equals(type)) {
                        // line/bar yoy：对筛选范围内每个月预查询对应同比月
                        List<String> currentMonths = extractAllMonthsFromFilters(filters);
                        for (String cm : currentMonths) {
                            String m = shiftMonth(cm, -12);
                            if (m != null) {
                                neededMonths.add(m);
                            }
                        }
                        continue;
                    }
                    // Any type other than yoy, including field or a missing type, maps to the
                    // previous month. Example: stat month 01 of year Y with mom gives month 12 of
                    // year Y-1.
                    int offset = "yoy".equals(type) ? -12 : -1;
                    String m = shiftMonth(currentMonth, offset);
                    if (m != null) {
                        neededMonths.add(m);
                    }
                }
            } else if (isMatchBlocks) {
                // 2) matchBlocks 未配置 trends 时，默认需要环比对比数据
                String m = shiftMonth(currentMonth, -1);
                if (m != null) {
                    neededMonths.add(m);
                }
            }
        }

        if (neededMonths.isEmpty()) {
            return Collections.emptyMap();
        }

        // One full-field query per month; failed results are cached too, and every reader checks
        // isError before using the rows.
        Map<String, ReportResult> cache = new HashMap<>(neededMonths.size());
        for (String month : neededMonths) {
            Map<String, Object> compFilters = buildFiltersForMonth(filters, month);
            ReportResult compRR = queryReportWithConfig(rptNumber, 0L, null, compFilters);
            cache.put(month, compRR);
            logger.info("WageDashboardPlugin: 对比期预查询 rptNumber=" + rptNumber + " month=" + month
                    + " rows=" + (compRR.isError() ? "ERROR:" + compRR.getErrorMsg() : compRR.getRows().size()));
        }
        return cache;
    }

    /**
     * 复制原 filters Map，将 statMonth 的 value 替换为对比期月份的起止日期串。
     * <p>buildQFiltersFromMap 要求 statMonth 的 value 必须是 "yyyy-MM-dd,yyyy-MM-dd" 格式才能正确
     * 构建日期过滤。</p>
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> buildFiltersForMonth(Map<String, Object> originalFilters, String yyyyMM) {
        Map<String, Object> newFilters = new LinkedHashMap<>(16);
        // A null map gives an empty map, so the comparison query then runs with no filters at all.
        if (originalFilters == null) {
            return newFilters;
        }
        for (Map.Entry<String, Object> entry : originalFilters.entrySet()) {
            if ("statMonth".equals(entry.getKey())) {
                // The statMonth entry is copied before its value is replaced, so the caller's
                // filters keep the current month; all other entries are shared by reference. The
                // cast relies on handleQueryReport having already confirmed statMonth is a map.
                Map<String, Object> fc = new LinkedHashMap<>((Map<String, Object>) entry.getValue());
                // The whole comparison month replaces the value; for example month 02 of a leap
                // year becomes its first day through its 29th.
                fc.put("value", toMonthRange(yyyyMM));
                newFilters.put(entry.getKey(), fc);
            } else {
                newFilters.put(entry.getKey(), entry.getValue());
            }
        }
        return newFilters;
    }

    /**
     * 查询报表数据，返回 ReportResult（含配置信息 + 数据行）。
     * <p>后端自动分批：先查数量，若 > 1000 则按 BATCH_SIZE 分批拉取并合并。</p>
     * @param requiredNames 本次请求所需的指标字段配置名称/显示名；为 null 则拉取全部字段
     */
    private ReportResult queryReportWithConfig(String rptNumber, long workRptId,
                                               Set<String> requiredNames, Map<String, Object> filters) {
        // 1. 从 rptNumber 查报表管理主键
        DynamicObject rptManage = BusinessDataServiceHelper.loadSingle(
                "hrptmc_reportmanage", "id",
                new QFilter[]{ new QFilter("number", "=", rptNumber) });
        // An unknown report number is reported as REPORT_NOT_FOUND; callers check isError and stop
        // or fall back.
        if (rptManage == null) {
            logger.warn("WageDashboardPlugin: 未找到报表编码=" + rptNumber);
            return ReportResult.error("REPORT_NOT_FOUND", "Report not found: " + rptNumber);
        }
        long rptManageId = rptManage.getLong("id");

        // 2. 调用报表核心获取配置
        WorkBenchCfgResultInfo configInfo = (WorkBenchCfgResultInfo) DispatchServiceHelper.invokeBizService(
                HRPTMC_APP, HRPTMC_MODULE, HRPTMC_SERVICE,
                "getWorkBenchConfigInfo", new Object[]{ rptManageId, workRptId });
        // A missing, unsuccessful or empty config response ends the query with QUERY_FAILED.
        if (configInfo == null || !configInfo.isSuccess() || configInfo.getData() == null) {
            logger.warn("WageDashboardPlugin: 获取报表配置为空，rptManageId=" + rptManageId);
            return ReportResult.error("QUERY_FAILED", "Failed to get report config: " + rptNumber);
        }
        WorkBenchConfigInfo configData = configInfo.getData();

        // 3. 收集 fieldNumbers：requiredNames 非空时按名称精确匹配；为 null 时拉取全部
        boolean filterByName = requiredNames != null && !requiredNames.isEmpty();
        List<String> fieldNumbers = new ArrayList<>(10);
        // Dimension keys are always requested, so rows can be labelled and aligned across periods
        // whatever subset of indexes is fetched.
        if (configData.getDimensionList() != null) {
            // 维度字段始终全部拉取
            configData.getDimensionList().forEach(dim -> fieldNumbers.add(dim.getDimKey()));
        }
        if (configData.getIndexList() != null) {
            configData.getIndexList().forEach(idx -> {
                if (!filterByName) {
                    // requiredNames 为空：拉取全部指标字段
                    fieldNumbers.add(idx.getIndexKey());
                } else {
                    // Either the show name or the internal name may match; comparison is exact
                    // after trimming, with case significant.
                    String showName = idx.getIndexShowName() != null ? idx.getIndexShowName().toString().trim() : "";
                    String name = idx.getIndexName() != null ? idx.getIndexName().toString().trim() : "";
                    // 按显示名或字段名精确匹配 requiredNames，其余字段不拉取
                    if (requiredNames.contains(showName) || requiredNames.contains(name)) {
                        fieldNumbers.add(idx.getIndexKey());
                    }
                }
            });
        }

        // Empty only when the report has no dimensions and no index matched the requested names.
        if (fieldNumbers.isEmpty()) {
            logger.warn("WageDashboardPlugin: 报表配置无可用字段，rptManageId=" + rptManageId);
            return ReportResult.error("QUERY_FAILED", "No available fields in report config: " + rptNumber);
        }

        // 4. 构建查询条件（从前端传入的 filters Map 构建 QFilter）
        WorkBenchQueryInfo queryInfo = new WorkBenchQueryInfo();
        queryInfo.setRptManageId(rptManageId);
        queryInfo.setFieldNumbers(fieldNumbers);
        // The count request starts without a limit; start and limit are set again for the data
        // requests below.
        queryInfo.setLimit(-1);

        List<QFilter> qFilters = new ArrayList<>(2);
        // The filters map is turned into QFilters by display-name lookup, and filters are attached
        // only when at least one was built.
        if (filters != null && !filters.isEmpty()) {
            qFilters = buildQFiltersFromMap(configData, filters);
        }
        if (!qFilters.isEmpty()) {
            queryInfo.setFilters(qFilters);
        }

        // 5. 先查数量
        long totalCount = getReportCount(queryInfo);
        logger.info("WageDashboardPlugin: 报表数据量 rptNumber=" + rptNumber + " totalCount=" + totalCount);
        // Zero rows is not an error: the config comes back with an empty row list and the widgets
        // get no data.
        if (totalCount == 0) {
            return new ReportResult(configData, Collections.emptyList());
        }

        // 6. 按需分批拉取数据
        List<Map<String, Object>> rows;
        // Above 1000 rows the data is paged. Example: a count of 2500 issues three requests
        // starting at 0, 1000 and 2000, each limited to 1000, and the last returns the remaining
        // 500.
        if (totalCount > BATCH_SIZE) {
            rows = new ArrayList<>((int) totalCount);
            for (int start = 0; start < totalCount; start += BATCH_SIZE) {
                queryInfo.setStart(start);
                queryInfo.setLimit(BATCH_SIZE);
                List<Map<String, Object>> batchRows = executeReportQuery(rptNumber, queryInfo);
                // Any failed page fails the whole query rather than returning a partial set.
                if (batchRows == null) {
                    return ReportResult.error("QUERY_FAILED", "Report query failed: " + rptNumber);
                }
                // An empty page ends paging early when fewer rows arrive than the count promised.
                if (batchRows.isEmpty()) break;
                rows.addAll(batchRows);
            }
        } else {
            // At or below 1000 rows, including the fallback count from getReportCount, one unpaged
            // request fetches everything.
            queryInfo.setStart(0);
            queryInfo.setLimit(-1);
            rows = executeReportQuery(rptNumber, queryInfo);
            if (rows == null) {
                return ReportResult.error("QUERY_FAILED", "Report query failed: " + rptNumber);
            }
        }

        return new ReportResult(configData, rows);
    }

    /**
     * 调用 getReportCount 查询数据总量（仅返回 count，不拉取数据行）。
     * <p>若 getReportCount 调用失败，降级返回 BATCH_SIZE，调用方按一次性查询处理。</p>
     */
    private long getReportCount(WorkBenchQueryInfo queryInfo) {
        try {
            WorkBenchCountResultInfo countResult = (WorkBenchCountResultInfo) DispatchServiceHelper.invokeBizService(
                    HRPTMC_APP, HRPTMC_MODULE, HRPTMC_SERVICE,
                    "getReportCount", new Object[]{ queryInfo });
            // A null, unsuccessful or negative count is treated as unknown.
            if (countResult != null && countResult.isSuccess() && countResult.getCount() >= 0) {
                return countResult.getCount();
            }
            // The raw response is logged, then the fallback below applies.
            logger.warn("WageDashboardPlugin: getReportCount 返回异常: " + countResult);
        } catch (Exception ex) {
            logger.warn("WageDashboardPlugin: getReportCount 调用失败，将按一次性查询处理", ex);
        }
        // 降级：返回 BATCH_SIZE，调用方按一次性查询处理
        return BATCH_SIZE;
    }

    /**
     * 单次调用报表服务查询数据行，失败时返回 null。
     */
    private List<Map<String, Object>> executeReportQuery(String rptNumber, WorkBenchQueryInfo queryInfo) {
        WorkBenchDataResultInfo dataResult = (WorkBenchDataResultInfo) DispatchServiceHelper.invokeBizService(
                HRPTMC_APP, HRPTMC_MODULE, HRPTMC_SERVICE,
                "getReportInfo", new Object[]{ queryInfo });
        // null signals failure so the caller can tell it apart from an empty page.
        if (dataResult == null || !dataResult.isSuccess() || dataResult.getData() == null) {
            logger.error("WageDashboardPlugin: 报表查询失败，编码=" + rptNumber
                    + "，errorCode=" + (dataResult != null ? dataResult.getErrorCode() : "null")
                    + "，message=" + (dataResult != null ? dataResult.getMessage() : "null"));
            return null;
        }
        WorkBenchDataInfo dataInfo = dataResult.getData();
        // Rows come back as lists of cell arrays aligned with headKeys, and each cell's first
        // element is the value. Example: headKeys [a, b] and a row [[x], [y, z]] become {a: x, b:
        // y}.
        List<Map<String, Object>> rows = new ArrayList<>(dataInfo.getData().size());
        List<String> headKeys = dataInfo.getHeadKeys();
        for (List<Object[]> row : dataInfo.getData()) {
            Map<String, Object> rowMap = new LinkedHashMap<>(headKeys.size());
            // Cells beyond the header list are ignored and missing trailing cells leave their keys
            // absent; a null or empty cell stores null.
            for (int i = 0; i < headKeys.size() && i < row.size(); i++) {
                Object[] cell = row.get(i);
                rowMap.put(headKeys.get(i), cell != null && cell.length > 0 ? cell[0] : null);
            }
            rows.add(rowMap);
        }
        return rows;
    }

    /**
     * 从前端传入的 filters Map 构建 QFilter 列表。
     * <p>filters 结构：Map{ filterName → Map{ fieldName(显示名), op, value } }</p>
     * <p>通过显示名在 WorkBenchConfigInfo 过滤器列表中匹配取真实字段 key，用于构建 QFilter；
     * 找不到则跳过（无法安全匹配字段）。</p>
     */
    private List<QFilter> buildQFiltersFromMap(WorkBenchConfigInfo configData, Map<String, Object> filters) {
        List<QFilter> qFilters = new ArrayList<>(10);
        if (filters == null || filters.isEmpty()) {
            return qFilters;
        }
        // Each entry is keyed by a filter name the page chose; only the inner fieldName, op and
        // value are read.
        for (Map.Entry<String, Object> entry : filters.entrySet()) {
            Object valObj = entry.getValue();
            if (!(valObj instanceof Map)) {
                continue;
            }
            Map<String, Object> cfg = (Map<String, Object>) valObj;
            String fieldName = cfg.get("fieldName") instanceof String ? (String) cfg.get("fieldName") : null;
            // A missing op means equality; value must be a non-empty string, so numeric or list
            // values are skipped.
            String op = cfg.get("op") instanceof String ? (String) cfg.get("op") : "=";
            String val = cfg.get("value") instanceof String ? (String) cfg.get("value") : null;
            if (fieldName == null || val == null || val.isEmpty()) {
                continue;
            }
            // 通过显示名在 configData.filter 列表中匹配取真实字段 key
            WorkBenchFilterInfo filterInfo = resolveFilterInfoByName(configData, fieldName);
            if (filterInfo == null) {
                logger.warn("WageDashboardPlugin: 未在过滤器列表匹配到字段：" + fieldName);
                continue;
            }
            String qfKey = filterInfo.getFilterKey();
            // 根据 op 决定如何构建 QFilter
            // range 操作：value 为 "startDate,endDate" 格式，拆分为 >= 和 <= 两个日期条件
            if ("range".equals(op) && val.contains(",")) {
                String[] parts = val.split(",");
                if (parts.length == 2) {
                    try {
                        Date startDate = HRDateTimeUtils.parseDateLocal(parts[0].trim());
                        Date endDate = HRDateTimeUtils.parseDateLocal(parts[1].trim());
                        qFilters.add(new QFilter(qfKey, ">=", startDate));
                        qFilters.add(new QFilter(qfKey, "<=", endDate));
                    } catch (ParseException ex) {
                        logger.warn("WageDashboardPlugin: range 日期格式非法 fieldName=" + fieldName + " val=" + val, ex);
                    }
                }
            } else if ("in".equals(op)) {
                // An in filter sends the comma-separated parts, untrimmed, as a string array.
                qFilters.add(new QFilter(qfKey, "in", val.split(",")));
            } else {
                // Any other op, including range without a comma, is passed to QFilter as given
                // with the raw string value.
                qFilters.add(new QFilter(qfKey, op, val));
            }
        }
        return qFilters;
    }

    /**
     * 在 WorkBenchConfigInfo 的过滤器列表中，通过显示名（filterShowName）匹配取得 WorkBenchFilterInfo 对象。
     */
    private WorkBenchFilterInfo resolveFilterInfoByName(WorkBenchConfigInfo configData, String fieldName) {
        // Returns the first filter whose show name matches; no match gives null and the caller
        // skips that filter.
        if (configData == null || configData.getFilter() == null || fieldName == null) {
            return null;
        }
        for (WorkBenchFilterInfo f : configData.getFilter()) {
            if (matchName(fieldName, f.getFilterShowName())) {
                return f;
            }
        }
        return null;
    }

    /**
     * 在 WorkBenchConfigInfo 的维度列表中，通过显示名（dimShowName）匹配取得 dimKey。
     */
    private String resolveDimKeyByName(WorkBenchConfigInfo configData, String fieldName) {
        // The first dimension with a matching show name wins; dimensions are not matched by
        // internal name here.
        if (configData == null || configData.getDimensionList() == null || fieldName == null) {
            return null;
        }
        for (WorkBenchDimFieldInfo dim : configData.getDimensionList()) {
            if (matchName(fieldName, dim.getDimShowName())) {
                return dim.getDimKey();
            }
        }
        return null;
    }

    /**
     * 在 WorkBenchConfigInfo 的指标列表中，通过显示名（indexShowName）匹配取得 indexKey，
     * 仅按显示名匹配，找不到时返回 null。
     */
    private String resolveKeyByName(WorkBenchConfigInfo configData, String indexName) {
        if (configData == null || configData.getIndexList() == null || indexName == null) {
            return null;
        }
        for (WorkBenchIdxFieldInfo idx : configData.getIndexList()) {
            if (matchName(indexName, idx.getIndexShowName())) {
                return idx.getIndexKey();
            }
        }
        // Each unresolved name logs a warning; callers then show "--", skip the column or fall
        // back.
        logger.warn("WageDashboardPlugin: 未在报表配置中匹配到名称: " + indexName);
        return null;
    }

    /**
     * 判断 target 与 showName（对象形式）在忽略大小写+去首尾空格后是否相等。
     */
    private boolean matchName(String target, Object showName) {
        // target must be non-null, which every caller checks first. A null show name compares as
        // the empty string, so only a blank target matches it.
        String t = target.trim();
        String sn = showName != null ? showName.toString().trim() : "";
        return t.equalsIgnoreCase(sn);
    }

    /**
     * 优先取 showName 非空值，否则返回 fallback
     */
    private String displayName(Object showName, String fallback) {
        // Blank show names fall back too, so a column always gets a title when a key is available.
        if (showName != null && !showName.toString().trim().isEmpty()) {
            return showName.toString().trim();
        }
        return fallback;
    }

    // ─── 卡片值 / 走势构建 ──────────────────────────────────────────────────────

    /**
     * 从报表结果中提取 KPI 卡片值。
     * <p>单个字段：返回 {value, unit, trends}；多个字段：逐个聚合，返回 {items: [{value, unit, trends, name}]} 格式。</p>
     * <p>若 fieldNames 未配置，返回值为 "--" 的 KPI。</p>
     */
    private Object extractKpiFromResult(ReportResult rr, String unit, String fieldNames,
                                       Object trendsRaw, Map<String, Object> filters,
                                       Map<String, ReportResult> compCache) {
        // The card value is "--" with no trends when no field is configured.
        if (fieldNames == null || fieldNames.isEmpty()) {
            // 未配置 fieldNames：返回空 KPI
            return buildKpi("--", unit, Collections.emptyList());
        }
        // Blank entries between commas are dropped, so "A,,B" names two fields.
        List<String> names = new ArrayList<>(fieldNames.split(",").length);
        for (String s : fieldNames.split(",")) {
            String t = s.trim();
            if (!t.isEmpty()) names.add(t);
        }
        if (names.isEmpty()) {
            return buildKpi("--", unit, Collections.emptyList());
        }
        if (names.size() == 1) {
            String name = names.get(0);
            // The key comes from the index show name only; an unmatched name leaves the value "--"
            // but trends are still built.
            String valueKey = resolveKeyByName(rr.getConfig(), name);
            String value = "--";
            if (valueKey != null) {
                // Values are summed over every row with thousands separators removed. Example:
                // "100" and "2,000.50" sum to 2100.50, shown as "2100.5". A non-numeric value is
                // shown as text only when no numeric value was found at all.
                BigDecimal sum = BigDecimal.ZERO;
                boolean hasValue = false;
                for (Map<String, Object> row : rr.getRows()) {
                    Object raw = row.get(valueKey);
                    if (raw != null) {
                        try {
                            sum = sum.add(new BigDecimal(String.valueOf(raw).replaceAll(",", "")));
                            hasValue = true;
                        } catch (NumberFormatException ignored) {
                            value = String.valueOf(raw);
                        }
                    }
                }
                if (hasValue) {
                    // stripTrailingZeros drops trailing zeros after the point, and toPlainString
                    // keeps a whole number like 3000 from appearing as 3E+3.
                    value = sum.stripTrailingZeros().toPlainString();
                }
            }
            // Trends receive the resolved key, possibly null, and the original fieldNames for the
            // comparison lookups.
            List<Map<String, Object>> trendsList = resolveTrends(trendsRaw, rr, valueKey, filters, fieldNames, compCache);
            return buildKpi(value, unit, trendsList);
        } else {
            // 多字段返回 items 格式（name + value + unit）
            List<Map<String, Object>> items = new ArrayList<>(names.size());
            for (String name : names) {
                String key = resolveKeyByName(rr.getConfig(), name);
                String val = "--";
                if (key != null) {
                    BigDecimal sum = BigDecimal.ZERO;
                    boolean hasValue = false;
                    for (Map<String, Object> row : rr.getRows()) {
                        Object raw = row.get(key);
                        if (raw != null) {
                            try {
                                sum = sum.add(new BigDecimal(String.valueOf(raw).replaceAll(",", "")));
                                hasValue = true;
                            } catch (NumberFormatException ignored) {
                                val = String.valueOf(raw);
                            }
                        }
                    }
                    if (hasValue) {
                        val = sum.stripTrailingZeros().toPlainString();
                    }
                }
                // 多字段不计算 trends
                Map<String, Object> kpi = buildKpi(val, unit, Collections.emptyList());
                kpi.put("name", name);
                items.add(kpi);
            }
            Map<String, Object> result = new LinkedHashMap<>(2);
            result.put("items", items);
            return result;
        }
    }

    /**
     * 根据 trends 配置构建走势列表（同比 / 环比计算，字段映射）。
     * <p>mom：取 compCache 中上月数据，计算当前月 vs 上月增长率；未命中时显示 "--"。</p>
     * <p>yoy：取 compCache 中同比月数据，计算当前月 vs 去年同月增长率。</p>
     */
    private List<Map<String, Object>> resolveTrends(Object trendsRaw, ReportResult rr,
                                                     String valueKey, Map<String, Object> filters,
                                                     String fieldNames,
                                                     Map<String, ReportResult> compCache) {
        List<Map<String, Object>> trendsList = new ArrayList<>(10);
        // No trend configuration gives an empty list, so the card shows no trend rows.
        if (!(trendsRaw instanceof List)) {
            return trendsList;
        }

        // 当前报表数据：按 valueKey 求和（用于同环比比较）
        BigDecimal currentValue = BigDecimal.ZERO;
        if (valueKey != null) {
            for (Map<String, Object> row : rr.getRows()) {
                Object raw = row.get(valueKey);
                if (raw != null) {
                    try {
                        currentValue = currentValue.add(new BigDecimal(String.valueOf(raw).replaceAll(",", "")));
                    } catch (NumberFormatException ignored) {}
                }
            }
        }

        // null when statMonth is absent or unreadable; shiftMonth then returns null and both
        // comparisons show "--".
        String currentMonth = extractStatMonth(filters);
        // 取 fieldNames 第一个字段名用于从对比缓存中查值
        String firstFieldName = fieldNames != null ? fieldNames.split(",")[0].trim() : null;

        for (Object tr : (List<?>) trendsRaw) {
            if (!(tr instanceof Map)) {
                continue;
            }
            Map<String, Object> ti = (Map<String, Object>) tr;
            String type = ti.get("type") instanceof String ? (String) ti.get("type") : "";
            String label = ti.get("label") instanceof String ? (String) ti.get("label") : null;

            // Month-over-month reads the previous month from the cache that buildComparisonCache
            // filled for this widget.
            if ("mom".equals(type)) {
                if (label == null) label = "MoM";
                // 用 compCache 中的上月数据（与当前 filters 权限一致）
                String prevMonth = shiftMonth(currentMonth, -1);
                BigDecimal prevValue = sumFieldFromCache(compCache, prevMonth, firstFieldName);
                // buildTrendItem turns the pair into a signed percent string, or "--" when the
                // previous value is missing or zero.
                trendsList.add(buildTrendItem(label, currentValue, prevValue));
            } else if ("yoy".equals(type)) {
                if (label == null) label = "YoY";
                // 用 compCache 中的同比月数据
                String yoyMonth = shiftMonth(currentMonth, -12);
                // Year-over-year compares with the same month a year earlier, for example month 05
                // of year Y against month 05 of year Y-1.
                BigDecimal yoyValue = sumFieldFromCache(compCache, yoyMonth, firstFieldName);
                trendsList.add(buildTrendItem(label, currentValue, yoyValue));
            } else if ("field".equals(type)) {
                // 从当前报表数据中读取指定字段值作为趋势显示
                String fieldName = ti.get("name") instanceof String ? (String) ti.get("name") : null;
                if (fieldName != null && !fieldName.isEmpty()) {
                    if (label == null) label = fieldName;
                    String trendKey = resolveKeyByName(rr.getConfig(), fieldName);
                    String trendVal = "--";
                    String trendType = "up";
                    // 直接取第一行该字段值
                    if (trendKey != null && !rr.getRows().isEmpty()) {
                        // Only the first row is read, not a sum. Example: "-3.2%" is shown as is
                        // with type down; any text not starting with a minus, including "0", is
                        // up.
                        Object rawTrend = rr.getRows().get(0).get(trendKey);
                        if (rawTrend != null) {
                            trendVal = String.valueOf(rawTrend);
                            // 负数为 down，其他为 up
                            trendType = trendVal.startsWith("-") ? "down" : "up";
                        }
                    }
                    Map<String, Object> item = new LinkedHashMap<>(4);
                    item.put("label", label);
                    item.put("value", trendVal);
                    item.put("type", trendType);
                    trendsList.add(item);
                }
                // name 为空时，不添加 trend item（跳过）
            }
        }
        return trendsList;
    }

    /**
     * 从预查询缓存中对指定月份的已过滤数据按字段求和，用于卡片 trend 计算（mom/yoy）。
     * <p>compCache 未命中或返回空时返回 null，由 buildTrendItem 渲染为 "--"。</p>
     */
    private BigDecimal sumFieldFromCache(Map<String, ReportResult> compCache,
                                          String month, String fieldName) {
        if (month == null || fieldName == null || compCache == null) {
            return null;
        }
        ReportResult compRR = compCache.get(month);
        // A cache miss, an error result or an empty period all give null, which is kept distinct
        // from a real zero.
        if (compRR == null || compRR.isError() || compRR.getRows().isEmpty()) {
            return null;
        }
        // The key is looked up in the comparison result's own config, fetched separately from the
        // current one.
        String key = resolveKeyByName(compRR.getConfig(), fieldName);
        if (key == null) {
            return null;
        }
        BigDecimal sum = BigDecimal.ZERO;
        boolean hasValue = false;
        for (Map<String, Object> row : compRR.getRows()) {
            Object raw = row.get(key);
            if (raw != null) {
                try {
                    sum = sum.add(new BigDecimal(String.valueOf(raw).replaceAll(",", "")));
                    hasValue = true;
                } catch (NumberFormatException ignored) {}
            }
        }
        // null when no row held a parsable number, so buildTrendItem shows "--" rather than a
        // growth against zero.
        return hasValue ? sum : null;
    }

    /** 从 filters Map 中提取统计月份字符串（yyyy-MM） */
    @SuppressWarnings("unchecked")
    private String extractStatMonth(Map<String, Object> filters) {
        if (filters == null) {
            return null;
        }
        // statMonth is expected as a map whose value is a string: a year-month or a "start,end"
        // date range.
        Object smObj = filters.get("statMonth");
        if (!(smObj instanceof Map)) {
            return null;
        }
        Object val = ((Map<String, Object>) smObj).get("value");
        if (!(val instanceof String)) {
            return null;
        }
        String v = (String) val;
        // 若是日期范围（yyyy-MM-dd,...）则取月份部分；否则原样返回
        if (v.contains(",")) {
            String startDate = v.split(",")[0].trim();
            if (startDate.length() >= 7) {
                return startDate.substring(0, 7);
            }
        }
        // Anything else is returned unchanged; shiftMonth rejects values not shaped as yyyy-MM, so
        // comparisons then fall back to "--".
        return v;
    }

    /**
     * 从 filters Map 中解析全部待查月份列表（yyyy-MM 格式），用于 line/bar 同比类型预查询。
     * <p>若 value 为日期范围（yyyy-MM-dd,yyyy-MM-dd），逐月展开；单月则直接返回；解析失败返回空列表。</p>
     */
    @SuppressWarnings("unchecked")
    private List<String> extractAllMonthsFromFilters(Map<String, Object> filters) {
        if (filters == null) {
            return Collections.emptyList();
        }
        Object smObj = filters.get("statMonth");
        if (!(smObj instanceof Map)) {
            return Collections.emptyList();
        }
        Object val = ((Map<String, Object>) smObj).get("value");
        if (!(val instanceof String)) {
            return Collections.emptyList();
        }
        String v = (String) val;
        if (v.contains(",")) {
            String[] parts = v.split(",");
            try {
                // Both ends are parsed as local dates; a parse failure is caught below and gives
                // an empty list.
                Date startDate = HRDateTimeUtils.parseDateLocal(parts[0].trim());
                Date endDate   = HRDateTimeUtils.parseDateLocal(parts[1].trim());
                if (startDate == null || endDate == null) {
                    return Collections.emptyList();
                }
                List<String> months = new ArrayList<>(10);
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                // Both calendars are moved to the first of their month so the loop compares whole
                // months.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(endDate);
                endCal.set(Calendar.DAY_OF_MONTH, 1);
                // 逐月展开，最多 120 个月
                for (int guard = 0; guard < 120; guard++) {
                    months.add(String.format("%d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1));
                    if (!cal.before(endCal)) {
                        break;
                    }
                    cal.add(Calendar.MONTH, 1);
                }
                return months;
            } catch (ParseException ex) {
                logger.warn("WageDashboardPlugin: extractAllMonthsFromFilters 日期格式非法 val=" + v, ex);
                return Collections.emptyList();
            }
        }
        // 单月：yyyy-MM 补齐为月初日期再解析
        try {
            // A seven-character value gets "-01" appended so it parses as a date; the result is
            // formatted back as yyyy-MM.
            Date singleDate = HRDateTimeUtils.parseDateLocal(v.length() == 7 ? v + "-01" : v);
            if (singleDate == null) {
                return Collections.emptyList();
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(singleDate);
            return Collections.singletonList(
                    String.format("%d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1));
        } catch (ParseException ex) {
            logger.warn("WageDashboardPlugin: extractAllMonthsFromFilters 单月格式非法 val=" + v, ex);
            return Collections.emptyList();
        }
    }

    /**
     * 将 yyyy-MM 格式字符串前移/后移 N 个月（支持负数实现减法）。
     * 非法输入返回 null。
     */
    private String shiftMonth(String yyyyMM, int offset) {
        // Only exact yyyy-MM strings are accepted; a full date or a range returns null.
        if (yyyyMM == null || !yyyyMM.matches("\\d{4}-\\d{2}")) {
            return null;
        }
        try {
            int year = Integer.parseInt(yyyyMM.substring(0, 4));
            int month = Integer.parseInt(yyyyMM.substring(5, 7));
            month += offset;
            // Normalises any offset. Example: month 01 with offset -1 becomes 0, then month 12 of
            // the previous year; month 03 with offset -12 becomes -9, then month 03 of the
            // previous year.
            while (month <= 0) { month += 12; year--; }
            while (month > 12)  { month -= 12; year++; }
            return String.format("%d-%02d", year, month);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 将 yyyy-MM 格式转换为对比期日期范围字符串（格式：yyyy-MM-dd,yyyy-MM-dd）。
     * <p>始终使用该月的月初至月末完整范围；非 yyyy-MM 格式原样返回。</p>
     */
    private String toMonthRange(String yyyyMM) {
        // Values not in yyyy-MM form pass through, so an already formatted range is left alone.
        if (yyyyMM == null || !yyyyMM.matches("\\d{4}-\\d{2}")) {
            return yyyyMM;
        }
        int year = Integer.parseInt(yyyyMM.substring(0, 4));
        int month = Integer.parseInt(yyyyMM.substring(5, 7));
        Calendar cal = Calendar.getInstance();
        // Setting day 1 of the target month before asking for the actual maximum gives the true
        // month length, 28 or 29 for month 02 depending on the leap year.
        cal.set(year, month - 1, 1);
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Produces the first and last day of the month joined by a comma, the range form that
        // buildQFiltersFromMap splits into two bounds.
        return String.format("%d-%02d-01,%d-%02d-%02d", year, month, year, month, lastDay);
    }

    /** 构建同比/环比趋势项（计算增长率） */
    private Map<String, Object> buildTrendItem(String label, BigDecimal current, BigDecimal comparison) {
        Map<String, Object> item = new LinkedHashMap<>(4);
        item.put("label", label);
        // A missing or zero comparison cannot give a rate, so the item shows "--" with type flat.
        if (comparison != null && comparison.compareTo(BigDecimal.ZERO) != 0) {
            // The rate is (current - comparison) / |comparison|, rounded to four decimals, then
            // scaled to a percent with two decimals. Example: 110 against 100 gives 0.1000, then
            // 10.00, shown as "+10%". Dividing by the absolute value keeps the sign meaning up or
            // down when the comparison is negative: 90 against -100 gives "+190%".
            BigDecimal rate = current.subtract(comparison)
                    .divide(comparison.abs(), 4, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal("100"))
                    .setScale(2, RoundingMode.HALF_UP)
                    .stripTrailingZeros();
            // Zero counts as up and is shown as "+0%".
            String sign = rate.compareTo(BigDecimal.ZERO) >= 0 ? "+" : "";
            item.put("value", sign + rate.toPlainString() + "%");
            item.put("type", rate.compareTo(BigDecimal.ZERO) >= 0 ? "up" : "down");
        } else {
            item.put("value", "--");
            item.put("type", "flat");
        }
        return item;
    }

    /** 构建卡片值对象 */
    private Map<String, Object> buildKpi(String value, String unit, List<Map<String, Object>> trends) {
        // Key order value, unit, trends is the order in which the card's keys are serialized.
        Map<String, Object> kpi = new LinkedHashMap<>(4);
        kpi.put("value", value);
        kpi.put("unit", unit);
        kpi.put("trends", trends);
        return kpi;
    }

    /**
     * 匹配块：当前月 vs 对比期（环比/同比）象限对比。
     * <p>复用 compCache 中预查询的对比期数据，不再发起额外查询。</p>
     * <p>每象限返回格式：{@code {value:"count", label, desc, color, bg, border}}</p>
     * <p>{@code growth: {field1: "±xx.xx%", field2: "±xx.xx%"}} 供块顶显示</p>
     */
    private Map<String, Object> buildMatchBlocksCompare(ReportResult rr, Map<String, Object> filters,
                                                         String field1Name, String field2Name,
                                                         String unitDimName,
                                                         String compareType, String compareMode,
                                                         Object quadrantsRaw,
                                                         Map<String, ReportResult> compCache,
                                                         boolean needDetail) {
        WorkBenchConfigInfo cfg = rr.getConfig();
        // Both fields and the aligning dimension are resolved against the current month's config;
        // an empty dimension name falls back to the first dimension.
        String f1Key = resolveKeyByName(cfg, field1Name);
        String f2Key = resolveKeyByName(cfg, field2Name);
        String dimKey = unitDimName != null && !unitDimName.isEmpty()
                ? resolveDimKeyByName(cfg, unitDimName) : resolveFirstDimKey(cfg);

        // Unmatched fields give the fallback: four blocks with zero counts and no growth.
        if (f1Key == null || f2Key == null) {
            logger.warn("WageDashboardPlugin: matchBlocks 字段未匹配, field1=" + field1Name
                    + " field2=" + field2Name);
            return buildMatchBlocksFallback(quadrantsRaw);
        }

        String currentMonth = extractStatMonth(filters);
        // Only yoy shifts by a year; any other compare type uses the previous month.
        int offset = "yoy".equals(compareType) ? -12 : -1;
        String compMonth = shiftMonth(currentMonth, offset);
        if (compMonth == null) {
            logger.warn("WageDashboardPlugin: matchBlocks 无法派生对比期, currentMonth=" + currentMonth);
            return buildMatchBlocksFallback(quadrantsRaw);
        }

        // 从缓存取对比期数据
        ReportResult compRR = compCache != null ? compCache.get(compMonth) : null;
        if (compRR == null || compRR.isError()) {
            logger.warn("WageDashboardPlugin: matchBlocks 对比期缓存未命中, compMonth=" + compMonth);
            return buildMatchBlocksFallback(quadrantsRaw);
        }

        WorkBenchConfigInfo compCfg = compRR.getConfig();
        // Keys are resolved again against the comparison result's own config, which was fetched
        // separately.
        String compF1Key = resolveKeyByName(compCfg, field1Name);
        String compF2Key = resolveKeyByName(compCfg, field2Name);
        String compDimKey = unitDimName != null && !unitDimName.isEmpty()
                ? resolveDimKeyByName(compCfg, unitDimName) : resolveFirstDimKey(compCfg);

        // Rows are indexed by dimension value; if either dimension key is missing no rows can be
        // paired, all counts stay zero and rate-mode growth shows "--" because the previous totals
        // are zero.
        Map<String, Map<String, Object>> currentMap = dimKey != null
                ? indexByDim(rr.getRows(), dimKey) : null;
        Map<String, Map<String, Object>> compMap = compDimKey != null
                ? indexByDim(compRR.getRows(), compDimKey) : null;

        // [0]=Q1, [1]=Q2, [2]=Q3, [3]=Q4
        int[] counts = new int[4];
        // 累加当前月与对比期字段总量，供块顶显示增幅
        BigDecimal sumCurF1 = BigDecimal.ZERO;
        BigDecimal sumCurF2 = BigDecimal.ZERO;
        BigDecimal sumPreF1 = BigDecimal.ZERO;
        BigDecimal sumPreF2 = BigDecimal.ZERO;
        // Totals and the match count cover only rows that land in a quadrant, so the growth
        // figures describe the same set the counts do.
        int matchCount = 0;
        // 详情表格数据：按象限索引分组，每个象限独立 List
        List<List<Map<String, Object>>> detailRowsList = new ArrayList<>(4);
        if (needDetail) {
            for (int i = 0; i < 4; i++) {
                detailRowsList.add(new ArrayList<>());
            }
        }

        if (currentMap != null && compMap != null) {
            for (Map.Entry<String, Map<String, Object>> e : currentMap.entrySet()) {
                Map<String, Object> curRow = e.getValue();
                // Only dimension values present in both periods are compared; units found in one
                // month only are left out.
                Map<String, Object> preRow = compMap.get(e.getKey());
                if (preRow == null) {
                    continue;
                }
                BigDecimal curF1 = toBigDecimal(curRow.get(f1Key));
                BigDecimal curF2 = toBigDecimal(curRow.get(f2Key));
                BigDecimal preF1 = toBigDecimal(preRow.get(compF1Key));
                BigDecimal preF2 = toBigDecimal(preRow.get(compF2Key));
                // A row is skipped if any of its four values is missing or not numeric.
                if (curF1 == null || curF2 == null || preF1 == null || preF2 == null) {
                    continue;
                }
                int quadrant;
                // Rate mode sorts by growth rates. Same sign (zero counts as positive): index 0
                // when the first grew faster, else index 1; opposite signs: index 2 when the first
                // is positive, else index 3. Example: 0.20 and 0.05 go to index 0, 0.05 and 0.20
                // to index 1, 0.10 and -0.10 to index 2.
                if ("rate".equals(compareMode)) {
                    // 增速模式：按两字段增速大小分象限
                    BigDecimal g1 = calcGrowthRate(curF1, preF1);
                    BigDecimal g2 = calcGrowthRate(curF2, preF2);
                    // A zero previous value gives a null rate and skips the row; two rates of
                    // exactly zero are skipped as unchanged.
                    if (g1 == null || g2 == null
                            || (g1.compareTo(BigDecimal.ZERO) == 0 && g2.compareTo(BigDecimal.ZERO) == 0)) {
                        continue;
                    }
                    boolean g1Positive = g1.compareTo(BigDecimal.ZERO) >= 0;
                    boolean g2Positive = g2.compareTo(BigDecimal.ZERO) >= 0;
                    boolean sameDirection = (g1Positive && g2Positive) || (!g1Positive && !g2Positive);
                    if (sameDirection) {
                        quadrant = g1.compareTo(g2) > 0 ? 0 : 1;
                    } else {
                        quadrant = g1Positive ? 2 : 3;
                    }
                } else {
                    // 方向模式：按两字段升降方向分象限
                    if (curF1.compareTo(preF1) == 0 && curF2.compareTo(preF2) == 0) {
                        continue;
                    }
                    boolean f1Up = curF1.compareTo(preF1) >= 0;
                    boolean f2Up = curF2.compareTo(preF2) >= 0;
                    if (f1Up && f2Up) {
                        quadrant = 1;
                    } else if (!f1Up && !f2Up) {
                        quadrant = 2;
                    } else if (f1Up) {
                        quadrant = 0;
                    } else {
                        quadrant = 3;
                    }
                }
                counts[quadrant]++;
                matchCount++;
                sumCurF1 = sumCurF1.add(curF1);
                sumCurF2 = sumCurF2.add(curF2);
                sumPreF1 = sumPreF1.add(preF1);
                sumPreF2 = sumPreF2.add(preF2);
                if (needDetail) {
                    // Detail rows hold the dimension value plus either both growth ratios or both
                    // absolute differences, matching the columns built below.
                    Map<String, Object> detailRow = new LinkedHashMap<>(4);
                    detailRow.put("dim", e.getKey());
                    if ("rate".equals(compareMode)) {
                        BigDecimal g1 = calcGrowthRate(curF1, preF1);
                        BigDecimal g2 = calcGrowthRate(curF2, preF2);
                        detailRow.put("g1", g1);
                        detailRow.put("g2", g2);
                    } else {
                        detailRow.put("diff1", curF1.subtract(preF1));
                        detailRow.put("diff2", curF2.subtract(preF2));
                    }
                    detailRowsList.get(quadrant).add(detailRow);
                }
            }
        }

        List<Map<String, Object>> items = new ArrayList<>(4);
        // Configured quadrants are read in order; missing ones get labels Q1 to Q4 by position,
        // and unset display properties take the grey defaults.
        List<Map<String, Object>> quadrants = parseQuadrants(quadrantsRaw);
        for (int i = 0; i < 4; i++) {
            Map<String, Object> q = quadrants.get(i);
            Map<String, Object> block = new LinkedHashMap<>(8);
            // Counts are sent as strings, the same form the fallback uses.
            block.put("value", String.valueOf(counts[i]));
            block.put("label", q.getOrDefault("label", "Q" + (i + 1)));
            block.put("desc", q.getOrDefault("desc", ""));
            block.put("color", q.getOrDefault("color", "#333"));
            block.put("bg", q.getOrDefault("bg", "#f5f5f5"));
            block.put("border", q.getOrDefault("border", "#ddd"));
            items.add(block);
        }

        Map<String, Object> result = new LinkedHashMap<>(4);
        result.put("items", items);
        // Growth is filled only in rate mode; direction mode sends an empty map.
        result.put("growth", buildGrowthMap(sumCurF1, sumPreF1, sumCurF2, sumPreF2, compareMode));
        result.put("compareType", compareType);
        result.put("compareMode", compareMode);

        // 详情表格：按象限分组返回 detailTables，每个象限一张独立表格
        if (needDetail) {
            List<Map<String, Object>> detailTables = new ArrayList<>(4);
            // One column list is shared by all four tables, which differ only in their rows.
            List<Map<String, Object>> columns = new ArrayList<>();
            // The dimension column takes the configured dimension name as its title, or a
            // localized default when none was set.
            String dimTitle = unitDimName != null && !unitDimName.isEmpty()
                    ? unitDimName : ResManager.loadKDString("维度", "WageDashboardPlugin_2", RES_MODULE);
            columns.add(buildCol("dim", dimTitle, "text"));
            if ("rate".equals(compareMode)) {
                String rateSuffix = ResManager.loadKDString("增幅", "WageDashboardPlugin_4", RES_MODULE);
                columns.add(buildCol("g1", field1Name + rateSuffix, "percent"));
                columns.add(buildCol("g2", field2Name + rateSuffix, "percent"));
            } else {
                String diffSuffix = ResManager.loadKDString("差额", "WageDashboardPlugin_3", RES_MODULE);
                columns.add(buildCol("diff1", field1Name + diffSuffix, "number"));
                columns.add(buildCol("diff2", field2Name + diffSuffix, "number"));
            }

            // Tables follow quadrant index order, so detailTables[i] lists the dimension values
            // counted in items[i].
            for (int i = 0; i < 4; i++) {
                Map<String, Object> table = new LinkedHashMap<>(2);
                table.put("columns", columns);
                table.put("rows", detailRowsList.get(i));
                detailTables.add(table);
            }
            result.put("detailTables", detailTables);
        }

        return result;
    }

    /** 解析 quadrantsRaw 为 List<Map>，不足 4 项时补入仅含默认 label 的 Map */
    private List<Map<String, Object>> parseQuadrants(Object quadrantsRaw) {
        // Non-map entries are dropped and each map is copied, so the caller's settings are not
        // modified; entries beyond four are kept but callers read only the first four.
        List<Map<String, Object>> list = new ArrayList<>(4);
        if (quadrantsRaw instanceof List) {
            for (Object o : (List<?>) quadrantsRaw) {
                if (o instanceof Map) {
                    list.add(new LinkedHashMap<>((Map<String, Object>) o));
                }
            }
        }
        // Padding labels follow the list size: with two configured quadrants the third and fourth
        // are labelled Q3 and Q4.
        while (list.size() < 4) {
            Map<String, Object> q = new LinkedHashMap<>(6);
            q.put("label", "Q" + (list.size() + 1));
            list.add(q);
        }
        return list;
    }

    /**
     * 构建 growth（块顶增速）Map。
     * <p>增速模式：返回 field1/field2 增幅字符串；方向模式：growth 为空 Map（块顶不显示）。</p>
     */
    private Map<String, String> buildGrowthMap(BigDecimal sumCurF1, BigDecimal sumPreF1,
                                                BigDecimal sumCurF2, BigDecimal sumPreF2,
                                                String compareMode) {
        Map<String, String> map = new LinkedHashMap<>(4);
        // Growth uses the summed totals of matched rows only; totals of 1100 against 1000 give
        // "+10%".
        if ("rate".equals(compareMode)) {
            map.put("field1", formatGrowth(calcGrowthRate(sumCurF1, sumPreF1)));
            map.put("field2", formatGrowth(calcGrowthRate(sumCurF2, sumPreF2)));
        }
        return map;
    }

    /** 格式化增长率为百分比字符串（如 "+15.23%" / "-8.5%"） */
    private String formatGrowth(BigDecimal rate) {
        // rate is a ratio and is scaled by 100 here. Example: 0.1523 gives "+15.23%" and -0.0850
        // gives "-8.5%" after trailing zeros are stripped; zero shows as "+0%".
        if (rate == null) {
            return "--";
        }
        String sign = rate.compareTo(BigDecimal.ZERO) >= 0 ? "+" : "";
        return sign + rate.multiply(new BigDecimal("100"))
                .setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + "%";
    }

    /** 从 trendsRaw 首条提取 type（mom/yoy），缺省用 defaultType */
    @SuppressWarnings("unchecked")
    private String extractFirstTrendType(Object trendsRaw, String defaultType) {
        // Only the first entry is examined; a first entry without mom or yoy yields the default
        // even if a later entry has one.
        if (trendsRaw instanceof List && !((List<?>) trendsRaw).isEmpty()) {
            Object first = ((List<?>) trendsRaw).get(0);
            if (first instanceof Map) {
                String type = (String) ((Map<?, ?>) first).get("type");
                if ("mom".equals(type) || "yoy".equals(type)) {
                    return type;
                }
            }
        }
        return defaultType;
    }

    /** 从 trendsRaw 首条提取 compareMode（rate/direction），缺省返回 "rate" */
    @SuppressWarnings("unchecked")
    private String extractCompareMode(Object trendsRaw) {
        if (trendsRaw instanceof List && !((List<?>) trendsRaw).isEmpty()) {
            Object first = ((List<?>) trendsRaw).get(0);
            if (first instanceof Map) {
                String mode = (String) ((Map<?, ?>) first).get("compareMode");
                // Only "direction" is recognised; any other or missing value means rate mode.
                if ("direction".equals(mode)) {
                    return "direction";
                }
            }
        }
        return "rate";
    }

    /** matchBlocks 降级：对比期数据获取失败时所有象限填 "0" */
    private Map<String, Object> buildMatchBlocksFallback(Object quadrantsRaw) {
        List<Map<String, Object>> items = new ArrayList<>(4);
        List<Map<String, Object>> quadrants = parseQuadrants(quadrantsRaw);
        for (int i = 0; i < 4; i++) {
            Map<String, Object> q = quadrants.get(i);
            Map<String, Object> block = new LinkedHashMap<>(8);
            block.put("value", "0");
            block.put("label", q.getOrDefault("label", "Q" + (i + 1)));
            block.put("desc", q.getOrDefault("desc", ""));
            block.put("color", q.getOrDefault("color", "#333"));
            block.put("bg", q.getOrDefault("bg", "#f5f5f5"));
            block.put("border", q.getOrDefault("border", "#ddd"));
            items.add(block);
        }
        // Unlike the normal result there is no growth, compareType or detail data, only the four
        // zero blocks.
        Map<String, Object> result = new LinkedHashMap<>(2);
        result.put("items", items);
        return result;
    }

    /** 将 Object 转为 BigDecimal（null-safe，非数字返回 null） */
    private BigDecimal toBigDecimal(Object raw) {
        if (raw == null) {
            return null;
        }
        try {
            // Thousands separators are removed first: "1,234.5" becomes 1234.5, while "abc" or a
            // date object gives null.
            return new BigDecimal(String.valueOf(raw).replaceAll(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 将 Object 安全转换为 boolean，支持 Boolean / Number（0 为 false）/ String（"true"/"false"）。
     * 与 String.valueOf 不同，不会把非空 String 错误转为 true。
     */
    private boolean toBoolean(Object raw, boolean defaultValue) {
        if (raw == null) {
            return defaultValue;
        }
        if (raw instanceof Boolean) {
            return (Boolean) raw;
        }
        if (raw instanceof Number) {
            // Numbers go through intValue, so 0.5 counts as false; strings are true only for
            // "true" ignoring case, so "yes" and "1" are false; other types take the default.
            return ((Number) raw).intValue() != 0;
        }
        if (raw instanceof String) {
            return Boolean.parseBoolean((String) raw);
        }
        return defaultValue;
    }

    /** 从报表配置中取第一个维度字段 key（用于默认按第一维度对齐） */
    private String resolveFirstDimKey(WorkBenchConfigInfo cfg) {
        if (cfg != null && cfg.getDimensionList() != null && !cfg.getDimensionList().isEmpty()) {
            // The first dimension in the config's order; null when the report has no dimensions.
            return cfg.getDimensionList().get(0).getDimKey();
        }
        return null;
    }

    /** 将 rows 按维度字段值建索引（dimValue → row Map） */
    private Map<String, Map<String, Object>> indexByDim(List<Map<String, Object>> rows, String dimKey) {
        // Keys are the string forms of the dimension values; rows without a value are left out,
        // and when two rows share a value the later row replaces the earlier one while keeping its
        // position.
        Map<String, Map<String, Object>> map = new LinkedHashMap<>(rows.size());
        if (dimKey == null) {
            return map;
        }
        for (Map<String, Object> row : rows) {
            Object val = row.get(dimKey);
            if (val != null) {
                map.put(String.valueOf(val), row);
            }
        }
        return map;
    }

    /**
     * 计算增长率：(current - previous) / abs(previous)
     * @return 比率值（0.15 表示 15%），previous=0 时返回 null
     */
    private BigDecimal calcGrowthRate(BigDecimal current, BigDecimal previous) {
        if (current == null || previous == null) {
            return null;
        }
        if (previous.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }
        // Rounded half-up to four decimals. Example: 120 against 100 gives 0.2000, and 80 against
        // -100 gives 1.8000 because the divisor is the absolute previous value.
        return current.subtract(previous)
                .divide(previous.abs(), 4, RoundingMode.HALF_UP);
    }

    /**
     * 按 rowFilter 过滤 rows（后端预过滤）。
     * <p>rowFilter 格式：{fieldName: {op: ">=", value: 5000}} 或 {fieldName: 直接值}；
     * fieldName 既可以是中文显示名（如"应发工资"、"部门"），也可以是英文 key（如 "basicSalary"）。
     * 后端先从 config 中建立 {显示名 → key} 映射，统一转为 key 再过滤。</p>
     * <p>op 支持：">", ">=", "<", "<=", "==", "!="</p>
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> applyRowFilter(List<Map<String, Object>> rows,
                                                      Map<String, Object> rowFilter,
                                                      WorkBenchConfigInfo cfg) {
        if (rows == null || rows.isEmpty() || rowFilter == null || rowFilter.isEmpty()) {
            // With nothing to filter the same list instance is returned, not a copy.
            return rows;
        }
        // 建立 {显示名 → key} 映射：
        // 1. indexList：indexShowName/indexName → indexKey
        // 2. dimensionList：dimShowName/dimName → dimKey
        Map<String, String> nameToKey = new LinkedHashMap<>();
        if (cfg.getIndexList() != null) {
            for (WorkBenchIdxFieldInfo idx : cfg.getIndexList()) {
                String key = idx.getIndexKey();
                String name = idx.getIndexShowName() != null ? idx.getIndexShowName().toString()
                        : (idx.getIndexName() != null ? idx.getIndexName().toString() : key);
                nameToKey.put(name, key);
            }
        }
        if (cfg.getDimensionList() != null) {
            for (WorkBenchDimFieldInfo dim : cfg.getDimensionList()) {
                String key = dim.getDimKey();
                String name = dim.getDimShowName() != null ? dim.getDimShowName().toString()
                        : (dim.getDimName() != null ? dim.getDimName().toString() : key);
                nameToKey.put(name, key);
            }
        }

        List<Map<String, Object>> filtered = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            boolean pass = true;
            // Every condition must pass and the first failing one rejects the row; name lookup
            // here is exact and case-sensitive, unlike matchName.
            for (Map.Entry<String, Object> entry : rowFilter.entrySet()) {
                String fieldNameOrKey = entry.getKey();
                // 将 fieldName（可能是显示名）转换为 key；找不到则直接用原 key 兜底
                String actualKey = nameToKey.getOrDefault(fieldNameOrKey, fieldNameOrKey);

                Object rawVal = row.get(actualKey);
                Object condVal = entry.getValue();

                // Map conditions compare numerically. Example: {op: ">=", value: 5000} rejects a
                // row holding 4800 and keeps one holding "5,000"; a missing or non-numeric value
                // on either side, or an unknown op, rejects the row, and a missing op means
                // equality.
                if (condVal instanceof Map) {
                    // 条件为 {op: ">=", value: 5000} 格式
                    Map<String, Object> cond = (Map<String, Object>) condVal;
                    String op = (String) cond.get("op");
                    Object val = cond.get("value");
                    BigDecimal rv = toBigDecimal(rawVal);
                    BigDecimal cv = toBigDecimal(val);
                    if (rv == null || cv == null) {
                        pass = false;
                        break;
                    }
                    int cmp = rv.compareTo(cv);
                    boolean match;
                    switch (op != null ? op : "==") {
                        case ">":  match = cmp > 0;  break;
                        case ">=": match = cmp >= 0; break;
                        case "<":  match = cmp < 0;  break;
                        case "<=": match = cmp <= 0; break;
                        case "==": match = cmp == 0; break;
                        case "!=": match = cmp != 0; break;
                        default:   match = false;    break;
                    }
                    if (!match) { pass = false; break; }
                } else {
                    // 条件为直接值：精确匹配（字符串比较）
                    String rv = rawVal != null ? String.valueOf(rawVal) : null;
                    String cv = condVal != null ? String.valueOf(condVal) : null;
                    if (!Objects.equals(rv, cv)) {
                        pass = false;
                        break;
                    }
                }
            }
            if (pass) {
                filtered.add(row);
            }
        }
        return filtered;
    }

    /**
     * 将报表结果构建为图表数据格式。
     * <p>categories：从 dimName 指定的维度字段取值；dimName 未配置或未匹配时，将指标转置为类目。</p>
     * <p>fieldNames 空：展示所有 indexList 指标字段；非空则按显示名过滤。</p>
     * <p>sortByDim 非空且 dimName 已匹配维度字段时，按该维度字段 asc/desc 对 categories/series 重排。</p>
     * <p>trends（line/bar 类型）：取第一条 mom/yoy 配置，将每条指标序列替换为对应的同/环比增长率序列。</p>
     */
    private Map<String, Object> buildChartFromResult(ReportResult rr, String chartType, String dimName,
                                                      String fieldNames, boolean horizontal, String sortByDim,
                                                      Object trendsRaw,
                                                      Map<String, ReportResult> compCache,
                                                      Map<String, Object> filters,
                                                      Object rowFilterRaw) {
        WorkBenchConfigInfo cfg = rr.getConfig();
        List<Map<String, Object>> rows = rr.getRows();

        // 按 rowFilter 后端预过滤 rows
        if (rowFilterRaw instanceof Map && !((Map<?, ?>) rowFilterRaw).isEmpty()) {
            // A non-empty filter over non-empty rows builds a new list, so the shared result rows
            // are not altered.
            rows = applyRowFilter(rows, (Map<String, Object>) rowFilterRaw, cfg);
        }

        // 通过显示名匹配维度字段取 X 轴值；dimName 为空或未匹配时，不使用维度
        String dimKey = null;
        if (dimName != null && !dimName.isEmpty()) {
            // An unmatched dimension name is logged and the chart is built as if none were set,
            // which leads to the transposed form below.
            dimKey = resolveDimKeyByName(cfg, dimName);
            if (dimKey == null) {
                logger.warn("WageDashboardPlugin: 图表配置的 dimName 未匹配到维度：" + dimName);
            }
        }

        // sortByDim：当 dimName 已匹配到维度字段时，按维度字段排序 asc/desc
        if (dimKey != null && sortByDim != null && !sortByDim.isEmpty()) {
            final String dk = dimKey;
            // Any non-empty value other than "desc" (ignoring case) sorts ascending.
            final boolean sortDesc = "desc".equalsIgnoreCase(sortByDim);
            // Sorting a copy keeps the shared row list in query order for the other widgets built
            // from it.
            rows = new ArrayList<>(rows);
            rows.sort((a, b) -> {
                Object rawA = a.get(dk);
                Object rawB = b.get(dk);
                int cmp;
                // 日期类型优先按时间值比较（getTime()），避免 "Wed Apr 01..." 字符串字典序错误
                if (rawA instanceof Date && rawB instanceof Date) {
                    cmp = Long.compare(((Date) rawA).getTime(), ((Date) rawB).getTime());
                } else {
                    // Mixed or non-date values compare by their string forms, and a missing value
                    // sorts as the empty string.
                    String va = rawA != null ? String.valueOf(rawA) : "";
                    String vb = rawB != null ? String.valueOf(rawB) : "";
                    cmp = va.compareTo(vb);
                }
                return sortDesc ? -cmp : cmp;
            });
        }

        // Categories are filled only when a dimension matched, one per row, so they stay aligned
        // with the series values by index.
        List<String> categories = new ArrayList<>(rows.size());
        if (dimKey != null) {
            final String dk = dimKey;
            rows.forEach(row -> {
                Object v = row.get(dk);
                categories.add(v != null ? String.valueOf(v) : "");
            });
        }

        // fieldNames 空：展示所有 indexList；非空：按显示名过滤
        Set<String> requiredIndexNames = parseColumns(fieldNames);
        List<Map<String, Object>> seriesList = new ArrayList<>(
                cfg.getIndexList() != null ? cfg.getIndexList().size() : 10);
        if (cfg.getIndexList() != null) {
            for (WorkBenchIdxFieldInfo idx : cfg.getIndexList()) {
                String key = idx.getIndexKey();
                // The series name prefers the show name, then the internal name, then the key, and
                // the fieldNames filter compares against that same name exactly, with case
                // significant.
                String name = idx.getIndexShowName() != null ? idx.getIndexShowName().toString()
                        : (idx.getIndexName() != null ? idx.getIndexName().toString() : key);
                if (requiredIndexNames != null && !requiredIndexNames.isEmpty()
                        && !requiredIndexNames.contains(name)) {
                    continue;
                }
                // Values stay as the raw row objects, one per row, so each series lines up with
                // the categories.
                List<Object> values = new ArrayList<>(rows.size());
                for (Map<String, Object> row : rows) {
                    values.add(row.get(key));
                }
                Map<String, Object> s = new LinkedHashMap<>(2);
                s.put("name", name);
                s.put("values", values);
                seriesList.add(s);
            }
        }

        // Only the first mom or yoy entry applies, and it replaces every series with its growth
        // series, so raw values are no longer sent.
        if (("line".equals(chartType) || "bar".equals(chartType)) && trendsRaw instanceof List && !seriesList.isEmpty()) {
            // 找到第一条 type=mom 或 type=yoy 的 trend，将每条 series 替换为趋势序列
            for (Object tr : (List<?>) trendsRaw) {
                if (!(tr instanceof Map)) {
                    continue;
                }
                Map<String, Object> ti = (Map<String, Object>) tr;
                String trendType = ti.get("type") instanceof String ? (String) ti.get("type") : "";
                String trendLabel = ti.get("label") instanceof String ? (String) ti.get("label") : null;
                if (!"mom".equals(trendType) && !"yoy".equals(trendType)) {
                    continue;
                }
                // A configured label becomes the suffix; otherwise the localized default for the
                // trend type is used.
                String suffix = trendLabel != null && !trendLabel.isEmpty()
                        ? trendLabel
                        : ("mom".equals(trendType) ? ResManager.loadKDString("环比", "WageDashboardPlugin_0", RES_MODULE) : ResManager.loadKDString("同比", "WageDashboardPlugin_1", RES_MODULE));
                List<Map<String, Object>> trendSeriesList = new ArrayList<>(seriesList.size());
                for (Map<String, Object> s : seriesList) {
                    String sName = (String) s.get("name");
                    List<Object> sValues = (List<Object>) s.get("values");
                    List<Object> trendValues = new ArrayList<>(sValues.size());
                    // Year-over-year with several points compares each point with the cached month
                    // a year before its own category. Example: category "Y-04" reads month 04 of
                    // year Y-1; a category that is not month-like, such as a unit name, uses the
                    // stat month shifted by a year instead.
                    if (sValues.size() > 1 && "yoy".equals(trendType) && compCache != null) {
                        // yoy：每个数据点从同比月取对应 index 字段（当前月同比去年同月）
                        String srcKey = resolveKeyByName(cfg, sName);
                        for (int i = 0; i < sValues.size(); i++) {
                            BigDecimal trendVal = null;
                            // 从 categories[i]（当前月 yyyy-MM）计算同比月
                            String catStr = i < categories.size() ? categories.get(i) : null;
                            String monthStr = catStr != null && catStr.length() >= 7 ? catStr.substring(0, 7) : null;
                            String compMonth = monthStr != null ? shiftMonth(monthStr, -12) : null;
                            if (compMonth == null) {
                                // 维度非月份（如单位）时，取统计月份的同比月
                                compMonth = shiftMonth(extractStatMonth(filters), -12);
                            }
                            ReportResult compRR = compMonth != null ? compCache.get(compMonth) : null;
                            if (compRR != null && !compRR.isError() && !compRR.getRows().isEmpty()) {
                                if (srcKey != null) {
                                    String compSrcKey = resolveKeyByName(compRR.getConfig(), sName);
                                    if (compSrcKey != null) {
                                        BigDecimal curVal = toBigDecimal(sValues.get(i));
                                        BigDecimal prevVal;
                                        // With a dimension the comparison row is found by
                                        // dimension value through lookupFieldFromCompRow; without
                                        // one, the comparison's first row is used.
                                        if (dimKey != null) {
                                            String compDimKey = resolveDimKeyByName(compRR.getConfig(), dimName);
                                            Map<String, Map<String, Object>> compMap = compDimKey != null
                                                    ? indexByDim(compRR.getRows(), compDimKey) : null;
                                            prevVal = lookupFieldFromCompRow(compMap, rows.get(i), dimKey, compSrcKey, -12);
                                        } else {
                                            // 无维度/原始日期：直接取第一行对比值
                                            prevVal = toBigDecimal(compRR.getRows().get(0).get(compSrcKey));
                                        }
                                        // Rates are sent as numbers in percent with two decimals,
                                        // so 0.1234 becomes 12.34; a missing or zero previous
                                        // value leaves null for that point.
                                        BigDecimal rate = calcGrowthRate(curVal, prevVal);
                                        if (rate != null) {
                                            trendVal = rate.multiply(BigDecimal.valueOf(100))
                                                    .setScale(2, RoundingMode.HALF_UP);
                                        }
                                    }
                                }
                            }
                            trendValues.add(trendVal);
                        }
                    } else if (sValues.size() > 1) {
                        // mom 或兜底：序列内相邻点（本期 vs 上一期）
                        for (int i = 0; i < sValues.size(); i++) {
                            if (i == 0 || sValues.get(i) == null || sValues.get(i - 1) == null) {
                                trendValues.add(null);
                            } else {
                                BigDecimal cur = toBigDecimal(sValues.get(i));
                                BigDecimal prev = toBigDecimal(sValues.get(i - 1));
                                BigDecimal rate = calcGrowthRate(cur, prev);
                                trendValues.add(rate != null
                                        ? rate.multiply(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP)
                                        : null);
                            }
                        }
                    } else if (sValues.size() == 1 && compCache != null && filters != null) {
                        // 单数据指标：用当期值对比对比期值，计算环比/同比增长率
                        // 通过字段名在对比期 config 中重新查 key
                        String currentMonth = extractStatMonth(filters);
                        BigDecimal trendVal = null;
                        if (currentMonth != null) {
                            int offset = "yoy".equals(trendType) ? -12 : -1;
                            String compMonth = shiftMonth(currentMonth, offset);
                            ReportResult compRR = compMonth != null ? compCache.get(compMonth) : null;
                            if (compRR != null && !compRR.isError() && !compRR.getRows().isEmpty()) {
                                String srcKey = resolveKeyByName(cfg, sName);
                                String compSrcKey = resolveKeyByName(compRR.getConfig(), sName);
                                if (srcKey != null && compSrcKey != null) {
                                    BigDecimal curVal = toBigDecimal(sValues.get(0));
                                    BigDecimal prevVal;
                                    if (dimKey != null) {
                                        // 有维度：按当前行维度值从对比期 map 匹配同维度行
                                        String compDimKey = resolveDimKeyByName(compRR.getConfig(), dimName);
                                        Map<String, Map<String, Object>> compMap = compDimKey != null
                                                ? indexByDim(compRR.getRows(), compDimKey) : null;
                                        prevVal = lookupFieldFromCompRow(compMap, rows.get(0), dimKey, compSrcKey, offset);
                                    } else {
                                        // 无维度或原始日期：直接取对比期第一行该字段值
                                        prevVal = toBigDecimal(compRR.getRows().get(0).get(compSrcKey));
                                    }
                                    BigDecimal rate = calcGrowthRate(curVal, prevVal);
                                    if (rate != null) {
                                        trendVal = rate.multiply(BigDecimal.valueOf(100))
                                                .setScale(2, RoundingMode.HALF_UP);
                                    }
                                }
                            }
                        }
                        trendValues.add(trendVal);
                    } else {
                        // 兜底：补 null 保持 values 长度与 categories 一致
                        for (int i = 0; i < sValues.size(); i++) {
                            trendValues.add(null);
                        }
                    }
                    Map<String, Object> ts = new LinkedHashMap<>(2);
                    // The growth series keeps the source name with the suffix appended.
                    ts.put("name", sName + suffix);
                    ts.put("values", trendValues);
                    trendSeriesList.add(ts);
                }
                seriesList.clear();
                seriesList.addAll(trendSeriesList);
                break;
            }
        }

        // 无维度字段时：将 seriesList 转置为"扁平单序列"结构，
        // categories=指标名，series=1条（values=每个指标的第一个值）
        if (dimKey == null && !rows.isEmpty() && !seriesList.isEmpty()) {
            // 按指标顺序重建 categories（指标名）和 values（每个指标的单一值）
            List<String> transposedCategories = new ArrayList<>(seriesList.size());
            List<Object> transposedValues = new ArrayList<>(seriesList.size());
            for (Map<String, Object> s : seriesList) {
                String sName = (String) s.get("name");
                List<Object> sValues = (List<Object>) s.get("values");
                transposedCategories.add(sName);
                transposedValues.add(sValues != null && !sValues.isEmpty() ? sValues.get(0) : null);
            }
            // 重建为单序列：categories=指标名，series=1条
            Map<String, Object> series0 = new LinkedHashMap<>(2);
            series0.put("name", "");  // 序列名为空，因为每个 X 点已有指标名标注
            series0.put("values", transposedValues);
            Map<String, Object> chart = new LinkedHashMap<>(4);
            chart.put("categories", transposedCategories);
            chart.put("series", Collections.singletonList(series0));
            // Only bar charts carry the horizontal flag.
            if ("bar".equals(chartType)) {
                chart.put("horizontal", horizontal);
            }
            return chart;
        }

        // With a dimension the chart has one category per row and one series per selected index.
        Map<String, Object> chart = new LinkedHashMap<>(4);
        chart.put("categories", categories);
        chart.put("series", seriesList);
        if ("bar".equals(chartType)) {
            chart.put("horizontal", horizontal);
        }
        return chart;
    }

    /**
     * 将报表结果构建为表格数据格式。
     * <p>columns 数组每项：{@code {key, title, type}}，
     *   dim→text、index→number；trend→percent；computedColumns 使用配置的 type（缺省 number）。</p>
     * <p>computedColumns：{@code [{name, op, fields:[字段1, 字段2], type:"percent"}]}</p>
     * <p>trends：{@code [{type:"mom", fields:"字段,..."}, ...]}</p>
     */
    private Map<String, Object> buildTableFromResult(ReportResult rr, int pageSize, String orderBy,
                                                      String orderDir, String fieldNames,
                                                      Object trendsRaw, String dimName,
                                                      Map<String, Object> filters,
                                                      Map<String, ReportResult> compCache,
                                                      Object ccRaw) {
        WorkBenchConfigInfo cfg = rr.getConfig();

        // 1. 构建列定义（fieldNames 为显示名列表；空时取全部维度+指标字段）
        List<String> columnNames = parseColumnNames(fieldNames);
        // 维度列 type=text，指标列 type=number
        List<Map<String, Object>> colDefs = new ArrayList<>(columnNames != null ? columnNames.size() : 10);
        if (columnNames != null) {
            for (String colName : columnNames) {
                // Dimension names are tried first, so a name matching both a dimension and an
                // index becomes a text column; names matching neither are logged and left out.
                String key = resolveDimKeyByName(cfg, colName);
                String type = "text";
                if (key == null) {
                    key = resolveKeyByName(cfg, colName);
                    type = "number";
                }
                if (key != null) {
                    colDefs.add(buildCol(key, colName, type));
                } else {
                    logger.warn("WageDashboardPlugin: fieldNames 未匹配到字段: " + colName);
                }
            }
        } else {
            // fieldNames 为空：取所有维度字段（text）+ 所有指标字段（number）
            if (cfg.getDimensionList() != null) {
                cfg.getDimensionList().forEach(dim ->
                        colDefs.add(buildCol(dim.getDimKey(),
                                displayName(dim.getDimShowName(), dim.getDimKey()), "text")));
            }
            if (cfg.getIndexList() != null) {
                cfg.getIndexList().forEach(idx ->
                        colDefs.add(buildCol(idx.getIndexKey(),
                                displayName(idx.getIndexShowName(), idx.getIndexKey()), "number")));
            }
        }

        // 2. 排序 + pageSize 截断
        List<Map<String, Object>> rows = applyOrderAndLimit(rr.getRows(), cfg, orderBy, orderDir, pageSize);

        // 3. 同/环比数据填充（内联）
        if (trendsRaw instanceof List && compCache != null && filters != null) {
            // Trend columns need a readable stat month; otherwise none are added.
            String currentMonth = extractStatMonth(filters);
            if (currentMonth != null) {
                for (Object tr : (List<?>) trendsRaw) {
                    if (!(tr instanceof Map)) continue;
                    Map<String, Object> ti = (Map<String, Object>) tr;
                    String trendType = ti.get("type") instanceof String ? (String) ti.get("type") : "";
                    String trendFields = ti.get("fields") instanceof String ? (String) ti.get("fields") : null;
                    // Table trends list their fields under fields, not name; entries of other
                    // types or without fields add nothing.
                    if (!("mom".equals(trendType) || "yoy".equals(trendType))
                            || trendFields == null || trendFields.isEmpty()) {
                        continue;
                    }
                    // 取对应月的对比缓存
                    int offset = "yoy".equals(trendType) ? -12 : -1;
                    String compMonth = shiftMonth(currentMonth, offset);
                    // 显示后缀始终为默认文字，与 trends 的 label 配置无关
                    String suffix = "mom".equals(trendType)
                            ? ResManager.loadKDString("环比", "WageDashboardPlugin_0", RES_MODULE) : ResManager.loadKDString("同比", "WageDashboardPlugin_1", RES_MODULE);
                    ReportResult compRR = compMonth != null ? compCache.get(compMonth) : null;
                    // When the comparison month is absent from the cache or failed, this trend
                    // adds no columns.
                    if (compRR == null || compRR.isError()) continue;

                    // 维度 key（用于与对比期 map 对齐）
                    String dimKey = dimName != null && !dimName.isEmpty()
                            ? resolveDimKeyByName(cfg, dimName) : resolveFirstDimKey(cfg);
                    String compDimKey = dimName != null && !dimName.isEmpty()
                            ? resolveDimKeyByName(compRR.getConfig(), dimName) : resolveFirstDimKey(compRR.getConfig());
                    Map<String, Map<String, Object>> compMap = dimKey != null && compDimKey != null
                            ? indexByDim(compRR.getRows(), compDimKey) : null;

                    // 为每个 trend field 注册列 + 填充数据（trend 列 type=percent）
                    for (String fieldName : trendFields.split(",")) {
                        fieldName = fieldName.trim();
                        String srcKey = resolveKeyByName(cfg, fieldName);
                        if (srcKey == null) continue;
                        // The source key plus the trend type keeps mom and yoy columns for the
                        // same field apart, such as key_mom and key_yoy.
                        String trendColKey = srcKey + "_" + trendType; // 唯一 key 避免冲突
                        colDefs.add(buildCol(trendColKey, fieldName + suffix, "percent"));
                        String compSrcKey = resolveKeyByName(compRR.getConfig(), fieldName);
                        for (Map<String, Object> row : rows) {
                            BigDecimal curVal = toBigDecimal(row.get(srcKey));
                            BigDecimal prevVal = lookupFieldFromCompRow(compMap, row, dimKey, compSrcKey, offset);
                            BigDecimal rate = calcGrowthRate(curVal, prevVal);
                            // The stored value is the raw ratio at four decimals, such as 0.1523,
                            // under a percent-typed column; null when the previous value is
                            // missing or zero.
                            row.put(trendColKey, rate);
                        }
                    }
                }
            }
        }

        // 4. 自定义计算字段
        if (ccRaw instanceof List) {
            // Computed columns run in order and each is registered in colDefs before the next, so
            // a later one can refer to an earlier one's title, and also to trend column titles
            // made of a field name followed by the localized suffix.
            for (Object cc : (List<?>) ccRaw) {
                if (!(cc instanceof Map)) continue;
                Map<String, Object> ci = (Map<String, Object>) cc;
                String ccName = ci.get("name") instanceof String ? (String) ci.get("name") : null;
                String ccOp   = ci.get("op")   instanceof String ? (String) ci.get("op")   : null;
                Object ccFields = ci.get("fields"); // 列标题列表
                String ccType = ci.get("type") instanceof String ? (String) ci.get("type") : "number";
                if (ccName == null || ccOp == null || !(ccFields instanceof List)) continue;
                List<?> fieldList = (List<?>) ccFields;
                // Only the first two listed titles are used; fewer than two skips the column.
                if (fieldList.size() < 2) continue;
                String title1 = String.valueOf(fieldList.get(0));
                String title2 = String.valueOf(fieldList.get(1));
                // 通过列标题在当前 colDefs 中匹配 key
                String colKey1 = findColKeyByTitle(colDefs, title1);
                String colKey2 = findColKeyByTitle(colDefs, title2);
                if (colKey1 == null || colKey2 == null) {
                    logger.warn("WageDashboardPlugin: computedColumns 字段未匹配: "
                            + title1 + "=" + colKey1 + ", " + title2 + "=" + colKey2);
                    continue;
                }
                // 注册列（唯一 key + 名称 title + 用户指定 type）
                String ccKey = "cc_" + Math.abs((long) ccName.hashCode());
                colDefs.add(buildCol(ccKey, ccName, ccType));
                // 填充数据
                for (Map<String, Object> row : rows) {
                    BigDecimal v1 = toBigDecimal(row.get(colKey1));
                    BigDecimal v2 = toBigDecimal(row.get(colKey2));
                    // A missing or non-numeric operand gives null for that row.
                    if (v1 == null || v2 == null) {
                        row.put(ccKey, null);
                        continue;
                    }
                    BigDecimal result;
                    switch (ccOp) {
                        case "+": result = v1.add(v2); break;
                        case "-": result = v1.subtract(v2); break;
                        case "*": result = v1.multiply(v2); break;
                        // Division rounds half-up to four decimals and a zero divisor gives null;
                        // 1 / 3 gives 0.3333.
                        case "/": result = v2.compareTo(BigDecimal.ZERO) != 0
                                ? v1.divide(v2, 4, RoundingMode.HALF_UP) : null; break;
                        // An unrecognised op stores null in every row whose operands were both
                        // present.
                        default:  result = null;
                    }
                    row.put(ccKey, result);
                }
            }
        }

        Map<String, Object> table = new LinkedHashMap<>(4);
        table.put("columns", colDefs);
        table.put("rows", rows);
        table.put("total", rr.getRows().size()); // 截断前的总行数
        return table;
    }

    /**
     * 按 orderBy 指标排序（缺省降序）并截取前 pageSize 行（pageSize<=0 时取 10）。
     */
    private List<Map<String, Object>> applyOrderAndLimit(List<Map<String, Object>> rows,
                                                          WorkBenchConfigInfo cfg,
                                                          String orderBy, String orderDir, int pageSize) {
        // A non-positive page size falls back to 10.
        if (pageSize <= 0) {
            pageSize = 10;
        }
        // Sorting a copy leaves the caller's row list in its original order.
        List<Map<String, Object>> result = new ArrayList<>(rows);

        // 排序
        if (orderBy != null && !orderBy.isEmpty()) {
            // orderBy is an index show name; if it does not resolve, rows keep query order and are
            // only truncated.
            String orderKey = resolveKeyByName(cfg, orderBy);
            if (orderKey != null) {
                // Descending unless orderDir is "asc" ignoring case, so a missing direction sorts
                // descending.
                final boolean desc = !"asc".equalsIgnoreCase(orderDir);
                result.sort((a, b) -> {
                    Object va = a.get(orderKey);
                    Object vb = b.get(orderKey);
                    BigDecimal da;
                    // Missing or non-numeric values sort as zero. Example: descending over 300,
                    // "abc", 200 gives 300, 200, "abc", and a negative value would still sort
                    // below the "abc" row.
                    try {
                        da = new BigDecimal(String.valueOf(va).replaceAll(",", ""));
                    } catch (Exception e) {
                        da = BigDecimal.ZERO;
                    }
                    BigDecimal db;
                    try {
                        db = new BigDecimal(String.valueOf(vb).replaceAll(",", ""));
                    } catch (Exception e) {
                        db = BigDecimal.ZERO;
                    }
                    return desc ? db.compareTo(da) : da.compareTo(db);
                });
            }
        }

        // pageSize 截断
        return result.size() > pageSize ? result.subList(0, pageSize) : result;
    }

    /** 构建列定义 Map（key 唯一，title 列标题，type 列类型） */
    private Map<String, Object> buildCol(String key, String title, String type) {
        Map<String, Object> col = new LinkedHashMap<>(4);
        col.put("key", key);
        col.put("title", title);
        col.put("type", type);
        return col;
    }

    /** 在已构建的 colDefs 中按 title 查找对应 key */
    private String findColKeyByTitle(List<Map<String, Object>> colDefs, String title) {
        for (Map<String, Object> col : colDefs) {
            // The first column whose title is exactly equal wins.
            if (title.equals(col.get("title"))) {
                return (String) col.get("key");
            }
        }
        return null;
    }

    /**
     * 解析 fieldNames → 显示名 Set（空返回 null，表示全部）。
     * <p>fieldNames 传显示名（与 label 一致），非空时过滤 series。</p>
     */
    private Set<String> parseColumns(String fieldNames) {
        // Used for chart series filtering, where order does not matter, unlike parseColumnNames,
        // which keeps order for table columns; blank input or only blank entries give null,
        // meaning all.
        if (fieldNames == null || fieldNames.trim().isEmpty()) {
            return null;
        }
        Set<String> set = new HashSet<>(fieldNames.split(",").length);
        for (String s : fieldNames.split(",")) {
            String t = s.trim();
            if (!t.isEmpty()) set.add(t);
        }
        return set.isEmpty() ? null : set;
    }

    /**
     * 解析 fieldNames → 列名列表（表格专用，保留顺序，用于构建 columns）。
     * <p>fieldNames 空返回 null（表示全部字段）。</p>
     */
    private List<String> parseColumnNames(String fieldNames) {
        if (fieldNames == null || fieldNames.trim().isEmpty()) {
            return null;
        }
        // Duplicates are kept, so a name listed twice yields two columns.
        List<String> list = new ArrayList<>(fieldNames.split(",").length);
        for (String s : fieldNames.split(",")) {
            String t = s.trim();
            if (!t.isEmpty()) list.add(t);
        }
        return list.isEmpty() ? null : list;
    }

    // ─── SDK 辅助方法 ──────────────────────────────────────────────────────────

    /** 向自定义控件推送数据（附加 _ts 时间戳） */
    private void push(Map<String, Object> data) {
        // The timestamp differs on every reply, and the map passed in is modified in place.
        data.put("_ts", System.currentTimeMillis());
        // Replies go to the single control under CONTROL_KEY; a missing control drops the reply
        // without error.
        CustomControl control = (CustomControl) getView().getControl(CONTROL_KEY);
        if (control != null) {
            control.setData(data);
        }
    }

    /** 解析事件参数 Map */
    private Map<String, Object> getEventParams(CustomEventArgs evt) {
        String args = evt.getEventArgs();
        if (args != null && !args.isEmpty()) {
            // A payload that parses to something other than an object, such as an array, gives an
            // empty map, while malformed text throws out of customEvent.
            Object parsed = JSON.parse(args);
            if (parsed instanceof Map) {
                return (Map<String, Object>) parsed;
            }
        }
        return Collections.emptyMap();
    }

    /** 从事件参数中提取 filters Map */
    @SuppressWarnings("unchecked")
    private Map<String, Object> extractFilters(Map<String, Object> params) {
        Object raw = params.get("filters");
        // The map is returned as parsed, not copied; buildFiltersForMonth copies before altering
        // statMonth.
        if (raw instanceof Map) {
            return (Map<String, Object>) raw;
        }
        return Collections.emptyMap();
    }

    /** 判断某项过滤器是否为空（用于前端未选择单位/日期时跳过查询） */
    @SuppressWarnings("unchecked")
    private boolean isFilterEmpty(Map<String, Object> filters, String key) {
        if (filters == null) {
            return true;
        }
        Object obj = filters.get(key);
        if (!(obj instanceof Map)) {
            return true;
        }
        Object val = ((Map<String, Object>) obj).get("value");
        // A present non-string value such as a number or list counts as filled; only a missing
        // entry, a non-map entry, a null value or an empty string count as empty.
        return val == null || (val instanceof String && ((String) val).isEmpty());
    }
}
