/*
 * Stand-in for the platform: the answer to a report data request.
 */
package kd.hr.hbp.common.workbench.model;

public class WorkBenchDataResultInfo {

    private final boolean success;
    private final WorkBenchDataInfo data;
    private final String errorCode;
    private final String message;

    public WorkBenchDataResultInfo(boolean success, WorkBenchDataInfo data, String errorCode, String message) {
        this.success = success;
        this.data = data;
        this.errorCode = errorCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public WorkBenchDataInfo getData() {
        return data;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
