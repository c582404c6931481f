// Stand-in for Chinaums UnifyPay's UnifyPayPlugin (billing; no service here).
// Every payment answers unpaid: the listener gets "1000" (cancelled). Only a test may set
// another answer for the next payment, with setNextResultForTest; nothing in the app calls it.
package com.chinaums.pppay.unify;

import android.content.Context;

public class UnifyPayPlugin {

    private static final String UNPAID_CODE = "1000";
    private static final String UNPAID_INFO = "cancelled";

    private static final UnifyPayPlugin INSTANCE = new UnifyPayPlugin();
    private static String nextCode = UNPAID_CODE;
    private static String nextInfo = UNPAID_INFO;

    private UnifyPayListener listener;

    public static UnifyPayPlugin getInstance(Context context) {
        return INSTANCE;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    /**
     * Answers before returning and opens no pay app, where the real plugin starts the payment app
     * and reports the result later.
     */
    public void sendPayRequest(UnifyPayRequest request) {
        String code = nextCode;
        String info = nextInfo;
        nextCode = UNPAID_CODE;
        nextInfo = UNPAID_INFO;
        if (listener != null) {
            listener.onResult(code, info);
        }
    }

    /** For tests only: the answer to the next payment; later ones answer unpaid again. */
    public static void setNextResultForTest(String resultCode, String resultInfo) {
        nextCode = resultCode;
        nextInfo = resultInfo;
    }
}
