// Stand-in for NoHttp's InitializationConfig (com.yanzhenjie.nohttp), a library no registry serves here:
// the timeouts, stores and network executor that NoHttp.initialize is given.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

public class InitializationConfig {
    final int connectionTimeout;
    final int readTimeout;
    final DBCookieStore cookieStore;
    final OkHttpNetworkExecutor networkExecutor;

    private InitializationConfig(Builder builder) {
        connectionTimeout = builder.connectionTimeout;
        readTimeout = builder.readTimeout;
        cookieStore = builder.cookieStore;
        networkExecutor = builder.networkExecutor != null ? builder.networkExecutor : new OkHttpNetworkExecutor();
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored in this stub, whereas NoHttp's builder keeps it.
        return new Builder();
    }

    public static class Builder {
        private int connectionTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;
        private DBCookieStore cookieStore;
        private OkHttpNetworkExecutor networkExecutor;

        public Builder connectionTimeout(int timeout) {
            connectionTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        /** Responses are not cached (see DBCacheStore). */
        public Builder cacheStore(DBCacheStore store) {
            // The store passed in is dropped here, whereas NoHttp's builder keeps it for the
            // config it builds.
            return this;
        }

        public Builder cookieStore(DBCookieStore store) {
            cookieStore = store;
            return this;
        }

        public Builder networkExecutor(OkHttpNetworkExecutor executor) {
            networkExecutor = executor;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
