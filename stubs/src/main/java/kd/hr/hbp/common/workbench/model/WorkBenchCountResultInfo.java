/*
 * Stand-in for the platform: the answer to a report row count request.
 */
package kd.hr.hbp.common.workbench.model;

public class WorkBenchCountResultInfo {

    private final boolean success;
    private final long count;

    public WorkBenchCountResultInfo(boolean success, long count) {
        this.success = success;
        this.count = count;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "WorkBenchCountResultInfo{success=" + success + ", count=" + count + "}";
    }
}
