// Replacement for versionchecklib 2.0.x's HttpRequestMethod (the update-check library).
package com.allenliu.versionchecklib.core.http;

public enum HttpRequestMethod {
    GET, POST
}
