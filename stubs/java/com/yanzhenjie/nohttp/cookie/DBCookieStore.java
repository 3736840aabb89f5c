// Stand-in for NoHttp's DBCookieStore (com.yanzhenjie.nohttp.cookie), a library no registry serves here.
// It keeps the cookies of the running process in memory, as OkHttp's cookie jar, while enabled.
package com.yanzhenjie.nohttp.cookie;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class DBCookieStore implements CookieJar {
    private final List<Cookie> cookies = new ArrayList<>();
    private boolean enable = true;

    /**
     * The context goes unused and no database is opened, so cookies live only in this list,
     * whereas NoHttp's store writes them to a database.
     */
    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        if (!enable) {
            return;
        }
        for (Cookie cookie : list) {
            for (int i = cookies.size() - 1; i >= 0; i--) {
                Cookie old = cookies.get(i);
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                    cookies.remove(i);
                }
            }
            cookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (enable && cookie.matches(url) && cookie.expiresAt() > System.currentTimeMillis()) {
                result.add(cookie);
            }
        }
        return result;
    }
}
