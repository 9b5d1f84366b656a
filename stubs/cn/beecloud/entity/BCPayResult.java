// Stand-in for BeeCloud's BCPayResult: how a payment request ended.
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public class BCPayResult implements BCResult {
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_CANCEL = "CANCEL";
    public static final String RESULT_FAIL = "FAIL";

    /** errMsg of a FAIL: BeeCloud's server could not be reached. */
    public static final String FAIL_NETWORK_ISSUE = "FAIL_NETWORK_ISSUE";
    /** errMsg of a FAIL: the request itself was incomplete. */
    public static final String FAIL_INVALID_PARAMS = "FAIL_INVALID_PARAMS";

    private final String result;
    private final String errMsg;
    private final String detailInfo;

    public BCPayResult(String result, String errMsg, String detailInfo) {
        this.result = result;
        this.errMsg = errMsg;
        this.detailInfo = detailInfo;
    }

    /** RESULT_SUCCESS, RESULT_CANCEL or RESULT_FAIL. */
    public String getResult() {
        return result;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getDetailInfo() {
        return detailInfo;
    }
}
