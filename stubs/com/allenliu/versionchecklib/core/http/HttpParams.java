// Replacement for versionchecklib 2.0.x's HttpParams (the update-check library): the request
// parameters, in the order they were put.
package com.allenliu.versionchecklib.core.http;

import java.util.LinkedHashMap;

public class HttpParams extends LinkedHashMap<String, Object> {
}
