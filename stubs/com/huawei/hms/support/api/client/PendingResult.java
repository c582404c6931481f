// Stand-in for Huawei Mobile Services' PendingResult (push service; no HMS here).
// With no HMS no result ever comes, so the callback is never called.
package com.huawei.hms.support.api.client;

public class PendingResult<R> {

    public void setResultCallback(ResultCallback<R> callback) {
    }
}
