/*
 * Stand-in for the platform: a report query with the values of its filter panel.
 */
package kd.bos.entity.report;

import java.util.Map;

public class ReportQueryParam {

    private final FilterInfo filter;

    public ReportQueryParam(Map<String, Object> filterValues) {
        this.filter = new FilterInfo(filterValues);
    }

    public FilterInfo getFilter() {
        return filter;
    }
}
