// Stand-in for Chinaums UnifyPay's UnifyPayRequest (billing; no service here).
package com.chinaums.pppay.unify;

public class UnifyPayRequest {

    public static final String CHANNEL_WEIXIN = "01";

    public String payChannel;
    public String payData;
}
