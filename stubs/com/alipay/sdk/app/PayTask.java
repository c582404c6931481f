// Stand-in for the Alipay SDK's PayTask (billing; no service here).
// Every payment answers unpaid: resultStatus "6001" (cancelled). Only a test may set another
// answer for the next payment, with setNextResultForTest; nothing in the app calls it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String UNPAID_STATUS = "6001";
    private static final String UNPAID_MEMO = "cancelled";

    private static String nextStatus = UNPAID_STATUS;
    private static String nextMemo = UNPAID_MEMO;
    private static String nextResult = "";

    public PayTask(Activity activity) {
    }

    /**
     * orderInfo and showLoading are ignored, and no payment screen appears; the library's payV2
     * runs the payment and blocks until it ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<String, String>();
        synchronized (PayTask.class) {
            answer.put("resultStatus", nextStatus);
            answer.put("memo", nextMemo);
            answer.put("result", nextResult);
            nextStatus = UNPAID_STATUS;
            nextMemo = UNPAID_MEMO;
            nextResult = "";
        }
        return answer;
    }

    /** For tests only: the answer to the next payment; later ones answer unpaid again. */
    public static synchronized void setNextResultForTest(String resultStatus, String memo, String result) {
        nextStatus = resultStatus;
        nextMemo = memo;
        nextResult = result;
    }
}
