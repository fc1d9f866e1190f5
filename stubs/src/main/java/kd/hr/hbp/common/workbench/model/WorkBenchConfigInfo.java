/*
 * Stand-in for the platform: a report's configuration: its dimensions, indexes and filters.
 */
package kd.hr.hbp.common.workbench.model;

import java.util.ArrayList;
import java.util.List;

public class WorkBenchConfigInfo {

    private final List<WorkBenchDimFieldInfo> dimensionList = new ArrayList<>();
    private final List<WorkBenchIdxFieldInfo> indexList = new ArrayList<>();
    private final List<WorkBenchFilterInfo> filter = new ArrayList<>();

    public List<WorkBenchDimFieldInfo> getDimensionList() {
        return dimensionList;
    }

    public List<WorkBenchIdxFieldInfo> getIndexList() {
        return indexList;
    }

    public List<WorkBenchFilterInfo> getFilter() {
        return filter;
    }
}
