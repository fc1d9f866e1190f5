/*
 * Stand-in for the platform: the report centre's work bench service (IHRPTMCWorkBenchService of app
 * hrmp, module hrptmc). It serves the report definitions kept as hrptmc_reportmanage records in
 * the entity store, each with "dimensions" [{key, showName, name}], "indexes" [{key, showName,
 * name}], "filters" [{key, showName}] and data "rows". Queries keep the rows that meet every
 * condition, then the slice asked for, with only the fields asked for; a report without "rows" has
 * no data source, so its queries fail.
 */
package kd.hr.hrptmc.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.workbench.model.WorkBenchCfgResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchCountResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDataResultInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchDimFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchFilterInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchIdxFieldInfo;
import kd.hr.hbp.common.workbench.model.WorkBenchQueryInfo;

public class HRPTMCWorkBenchService {

    public WorkBenchCfgResultInfo getWorkBenchConfigInfo(long rptManageId, long workRptId) {
        DynamicObject report = findReport(rptManageId);
        if (report == null) {
            return new WorkBenchCfgResultInfo(false, null);
        }
        WorkBenchConfigInfo config = new WorkBenchConfigInfo();
        for (Map<String, Object> dim : list(report, "dimensions")) {
            config.getDimensionList().add(new WorkBenchDimFieldInfo((String) dim.get("key"),
                    text(dim.get("showName")), text(dim.get("name"))));
        }
        for (Map<String, Object> index : list(report, "indexes")) {
            config.getIndexList().add(new WorkBenchIdxFieldInfo((String) index.get("key"),
                    text(index.get("showName")), text(index.get("name"))));
        }
        for (Map<String, Object> filter : list(report, "filters")) {
            config.getFilter().add(new WorkBenchFilterInfo((String) filter.get("key"), text(filter.get("showName"))));
        }
        return new WorkBenchCfgResultInfo(true, config);
    }

    public WorkBenchCountResultInfo getReportCount(WorkBenchQueryInfo queryInfo) {
        List<Map<String, Object>> rows = matchingRows(queryInfo);
        return rows == null ? new WorkBenchCountResultInfo(false, -1) : new WorkBenchCountResultInfo(true, rows.size());
    }

    public WorkBenchDataResultInfo getReportInfo(WorkBenchQueryInfo queryInfo) {
        List<Map<String, Object>> rows = matchingRows(queryInfo);
        if (rows == null) {
            return new WorkBenchDataResultInfo(false, null, "DATA_UNAVAILABLE",
                    "No data of report " + queryInfo.getRptManageId());
        }
        int from = Math.min(Math.max(queryInfo.getStart(), 0), rows.size());
        int to = queryInfo.getLimit() < 0 ? rows.size() : Math.min(rows.size(), from + queryInfo.getLimit());
        List<List<Object[]>> data = new ArrayList<>();
        for (Map<String, Object> row : rows.subList(from, to)) {
            List<Object[]> cells = new ArrayList<>();
            for (String field : queryInfo.getFieldNumbers()) {
                cells.add(new Object[]{row.get(field)});
            }
            data.add(cells);
        }
        return new WorkBenchDataResultInfo(true,
                new WorkBenchDataInfo(new ArrayList<>(queryInfo.getFieldNumbers()), data), null, null);
    }

    private List<Map<String, Object>> matchingRows(WorkBenchQueryInfo queryInfo) {
        DynamicObject report = findReport(queryInfo.getRptManageId());
        if (report == null || !(report.get("rows") instanceof List)) {
            return null;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : list(report, "rows")) {
            boolean match = true;
            for (QFilter filter : queryInfo.getFilters()) {
                match = match && filter.test(row);
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static DynamicObject findReport(long rptManageId) {
        return BusinessDataServiceHelper.loadSingle("hrptmc_reportmanage",
                new QFilter[]{new QFilter("id", "=", rptManageId)});
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(DynamicObject report, String key) {
        Object value = report.get(key);
        return value instanceof List ? (List<Map<String, Object>>) value : Collections.emptyList();
    }

    private static LocaleString text(Object value) {
        return value == null ? null : new LocaleString(String.valueOf(value));
    }
}
