/*
 * Stand-in for the platform: report rows, each a list of cells (Object[]{value}) in the order of
 * the head keys.
 */
package kd.hr.hbp.common.workbench.model;

import java.util.List;

public class WorkBenchDataInfo {

    private final List<String> headKeys;
    private final List<List<Object[]>> data;

    public WorkBenchDataInfo(List<String> headKeys, List<List<Object[]>> data) {
        this.headKeys = headKeys;
        this.data = data;
    }

    public List<String> getHeadKeys() {
        return headKeys;
    }

    public List<List<Object[]>> getData() {
        return data;
    }
}
