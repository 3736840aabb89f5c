// Stand-in for NoHttp's DBCacheStore (com.yanzhenjie.nohttp.cache), a library no registry serves here.
// It takes the switch the application sets; responses are not cached.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

public class DBCacheStore {

    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        return this;
    }
}
