// Stand-in for NoHttp's OnResponseListener (com.yanzhenjie.nohttp.rest), a library no registry serves
// here. Both methods are called on the main thread.
package com.yanzhenjie.nohttp.rest;

/**
 * Declares only onSucceed and onFailed; NoHttp's listener also has onStart(int what) and
 * onFinish(int what).
 */
public interface OnResponseListener<T> {
    /** The server answered with a 2xx status. */
    void onSucceed(int what, Response<T> response);

    /** The request failed, or the server answered with another status. */
    void onFailed(int what, Response<T> response);
}
