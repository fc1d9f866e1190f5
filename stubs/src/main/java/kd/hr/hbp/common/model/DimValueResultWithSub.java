/*
 * Stand-in for the platform: the dimension values a user is granted, or all of them.
 */
package kd.hr.hbp.common.model;

import java.util.List;

public class DimValueResultWithSub {

    private final boolean all;
    private final List<DimValueSubInfo> dimValues;

    public DimValueResultWithSub(boolean all, List<DimValueSubInfo> dimValues) {
        this.all = all;
        this.dimValues = dimValues;
    }

    public boolean isAll() {
        return all;
    }

    public List<DimValueSubInfo> getDimValues() {
        return dimValues;
    }
}
