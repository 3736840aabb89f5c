// Stand-in for NoHttp's DBCacheStore (com.yanzhenjie.nohttp.cache), a library no registry serves here.
// It only holds the switch the application sets; responses are not cached.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

public class DBCacheStore {
    private boolean enable = true;

    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }
}
