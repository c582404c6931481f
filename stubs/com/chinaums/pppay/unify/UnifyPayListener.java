// Stand-in for Chinaums UnifyPay's UnifyPayListener (billing; no service here).
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
