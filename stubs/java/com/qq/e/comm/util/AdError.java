/* Stand-in for the TX ad SDK (com.qq.e): only the members this library calls. */
package com.qq.e.comm.util;

public class AdError {
    public static final int NO_POS_ID = 4001;
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * The error for an empty position id, or null when the id is set.
     */
    public static AdError check(String posId) {
        return posId == null || posId.isEmpty() ? new AdError(NO_POS_ID, "pos id is empty") : null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
