/*
 * Stand-in for the platform: a filter field of a report: key and show name.
 */
package kd.hr.hbp.common.workbench.model;

import kd.bos.dataentity.entity.LocaleString;

public class WorkBenchFilterInfo {

    private final String filterKey;
    private final LocaleString filterShowName;

    public WorkBenchFilterInfo(String filterKey, LocaleString filterShowName) {
        this.filterKey = filterKey;
        this.filterShowName = filterShowName;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public LocaleString getFilterShowName() {
        return filterShowName;
    }
}
