/*
 * Lazily builds and caches two Retrofit service proxies, one for the mall API and one for the
 * YouZan SSO API, each on the first call of its getter. Each proxy gets its own OkHttp client with
 * 15-second connect and read timeouts and the same two interceptors, in this order: common form
 * fields first, then the Authorization header.
 */
package com.mirito.shinkong.api;

import retrofit2.Retrofit;

import com.mirito.shinkong.url.WebUrls;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ApiClient {

    static ApiService apiService;
    static YouZanApiService youZanApiService;


    private static OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new CommonHeaderInterceptor())
                .addInterceptor(new AuthInterceptor())
                .build();
    }

    public static ApiService getApiService() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(appendSlash(WebUrls.server("https://www.mall.example/api/v1")))
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .client(createHttpClient())
                    .build().create(ApiService.class);
        }
        return apiService;
    }

    public static YouZanApiService getYouZanApiService() {
        if (youZanApiService == null) {
            youZanApiService = new Retrofit.Builder()
                    .baseUrl(WebUrls.server("https://uic.youzan.com/sso/open/"))
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .client(createHttpClient())
                    .build().create(YouZanApiService.class);
        }
        return youZanApiService;
    }

    /**
     * Retrofit rejects a base URL that lacks a trailing slash, so a mall URL ending in v1 gains a
     * final slash here. A null URL passes through unchanged.
     */
    private static String appendSlash(String url) {
        return (url != null && !url.endsWith("/")) ? (url + "/") : url;
    }

}
