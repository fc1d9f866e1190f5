/*
 * Stand-in for the platform: one granted dimension value, with or without its subordinates.
 */
package kd.hr.hbp.common.model;

public class DimValueSubInfo {

    private final String value;
    private final boolean containSub;

    public DimValueSubInfo(String value, boolean containSub) {
        this.value = value;
        this.containSub = containSub;
    }

    public String getValue() {
        return value;
    }

    public boolean isContainSub() {
        return containSub;
    }
}
