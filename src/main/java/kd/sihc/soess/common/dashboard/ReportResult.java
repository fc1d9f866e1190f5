/*
 * The outcome of one report query for the dashboard: the report's configuration with its rows, or
 * an error code and message (then with no rows).
 */
package kd.sihc.soess.common.dashboard;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.workbench.model.WorkBenchConfigInfo;

/**
 * 报表查询结果（配置 + 数据行，或错误信息）
 */
public final class ReportResult {

    private final WorkBenchConfigInfo config;
    private final List<Map<String, Object>> rows;
    private final String errorCode;
    private final String errorMsg;

    public ReportResult(WorkBenchConfigInfo config, List<Map<String, Object>> rows) {
        this(config, rows, null, null);
    }

    private ReportResult(WorkBenchConfigInfo config, List<Map<String, Object>> rows,
                         String errorCode, String errorMsg) {
        this.config = config;
        this.rows = rows != null ? rows : Collections.emptyList();
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /** 构建错误结果 */
    public static ReportResult error(String errorCode, String errorMsg) {
        return new ReportResult(null, null, errorCode, errorMsg);
    }

    public boolean isError() {
        return errorCode != null;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public WorkBenchConfigInfo getConfig() {
        return config;
    }
}
