// Stand-in for Huawei Mobile Services' ResultCallback (push service; no HMS here).
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
