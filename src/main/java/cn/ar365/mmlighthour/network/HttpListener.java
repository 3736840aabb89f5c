/*
 * what is always 0 from NetTool.add, so calls are told apart by their listener rather than by
 * what.
 */
package cn.ar365.mmlighthour.network;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * Answer of a NetTool call, on the main thread. response.get() is the body as a String: the JSON
 * answer on success, the server's answer or the error's text on failure.
 */
public interface HttpListener {
    void onSucceed(int what, Response response);

    void onFailed(int what, Response response);
}
