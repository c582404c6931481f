/*
 * Sets one fixed HTTP Basic Authorization header, built once when the class loads, on every
 * request, replacing any Authorization value already there.
 */
package com.mirito.shinkong.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.Credentials;

public class AuthInterceptor implements Interceptor {

    public static final String AUTH_TOKEN = Credentials.basic("YOUR_API_USER", "YOUR_API_PASSWORD");

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Authorization", AUTH_TOKEN).build());
    }
}
