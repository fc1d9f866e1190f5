/*
 * Stand-in for the platform: the answer to a report configuration request.
 */
package kd.hr.hbp.common.workbench.model;

public class WorkBenchCfgResultInfo {

    private final boolean success;
    private final WorkBenchConfigInfo data;

    public WorkBenchCfgResultInfo(boolean success, WorkBenchConfigInfo data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public WorkBenchConfigInfo getData() {
        return data;
    }
}
