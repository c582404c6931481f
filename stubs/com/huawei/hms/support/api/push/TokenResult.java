// Stand-in for Huawei Mobile Services' TokenResult (push service; no HMS here).
package com.huawei.hms.support.api.push;

public class TokenResult {
}
