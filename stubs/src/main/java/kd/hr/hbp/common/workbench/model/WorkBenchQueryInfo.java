/*
 * Stand-in for the platform: a report data request: the report, the fields wanted, the conditions
 * and the slice (start, limit; limit -1 for all).
 */
package kd.hr.hbp.common.workbench.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class WorkBenchQueryInfo {

    private long rptManageId;
    private List<String> fieldNumbers = new ArrayList<>();
    private List<QFilter> filters = new ArrayList<>();
    private int start;
    private int limit = -1;

    public long getRptManageId() {
        return rptManageId;
    }

    public void setRptManageId(long rptManageId) {
        this.rptManageId = rptManageId;
    }

    public List<String> getFieldNumbers() {
        return fieldNumbers;
    }

    public void setFieldNumbers(List<String> fieldNumbers) {
        this.fieldNumbers = fieldNumbers;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<QFilter> filters) {
        this.filters = filters;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
