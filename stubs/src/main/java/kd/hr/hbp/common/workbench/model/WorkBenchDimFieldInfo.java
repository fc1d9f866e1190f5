/*
 * Stand-in for the platform: a dimension field of a report: key, show name and name.
 */
package kd.hr.hbp.common.workbench.model;

import kd.bos.dataentity.entity.LocaleString;

public class WorkBenchDimFieldInfo {

    private final String dimKey;
    private final LocaleString dimShowName;
    private final LocaleString dimName;

    public WorkBenchDimFieldInfo(String dimKey, LocaleString dimShowName, LocaleString dimName) {
        this.dimKey = dimKey;
        this.dimShowName = dimShowName;
        this.dimName = dimName;
    }

    public String getDimKey() {
        return dimKey;
    }

    public LocaleString getDimShowName() {
        return dimShowName;
    }

    public LocaleString getDimName() {
        return dimName;
    }
}
