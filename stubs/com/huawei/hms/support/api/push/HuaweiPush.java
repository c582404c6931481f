// Stand-in for Huawei Mobile Services' HuaweiPush (push service; no HMS here).
// getToken answers a PendingResult that never completes: tokens come only from HMS.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {

    public static final Object PUSH_API = "HuaweiPush.API";

    public static class HuaweiPushApi {
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<TokenResult>();
        }
    }
}
