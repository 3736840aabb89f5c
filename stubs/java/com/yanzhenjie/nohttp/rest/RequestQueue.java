// Stand-in for NoHttp's RequestQueue (com.yanzhenjie.nohttp.rest), a library no registry serves here:
// each request added runs on a worker thread; its listener hears the answer on the main thread.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;

public class RequestQueue {

    /**
     * Takes only a StringRequest, where NoHttp's add is generic over Request<T>; nothing here can
     * stop or cancel a request once added.
     */
    public void add(final int what, final StringRequest request, final OnResponseListener<String> listener) {
        NoHttp.runInBackground(new Runnable() {
            @Override
            public void run() {
                String body;
                boolean succeed;
                try (okhttp3.Response response = NoHttp.execute(request.toRequest())) {
                    body = response.body().string();
                    succeed = response.isSuccessful();
                    if (!succeed && body.isEmpty()) {
                        body = "HTTP " + response.code();
                    }
                } catch (Exception e) {
                    Logger.e(e);
                    body = e.toString();
                    succeed = false;
                }
                final Response<String> result = new Response<>(body);
                final boolean ok = succeed;
                NoHttp.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onSucceed(what, result);
                        } else {
                            listener.onFailed(what, result);
                        }
                    }
                });
            }
        });
    }
}
