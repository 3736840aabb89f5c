// Stand-in for NoHttp's OkHttpNetworkExecutor (com.yanzhenjie.nohttp), a library no registry serves here:
// it hands each request to OkHttp, with the configured timeouts and cookie store.
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpNetworkExecutor {
    private OkHttpClient client;

    Response execute(Request request, InitializationConfig config) throws IOException {
        OkHttpClient okHttpClient;
        synchronized (this) {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(config.connectionTimeout, TimeUnit.MILLISECONDS)
                        .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                        .cookieJar(config.cookieStore != null ? config.cookieStore : CookieJar.NO_COOKIES)
                        .build();
            }
            okHttpClient = client;
        }
        return okHttpClient.newCall(request).execute();
    }
}
