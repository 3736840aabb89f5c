// Stand-in for NoHttp's Response (com.yanzhenjie.nohttp.rest), a library no registry serves here: the
// result of a request. get() is the body, or on a failure without a body the error's text.
package com.yanzhenjie.nohttp.rest;

/**
 * Holds only the body, unlike NoHttp's Response interface, which also gives responseCode(),
 * getException() and the headers.
 */
public class Response<T> {
    private final T result;

    Response(T result) {
        this.result = result;
    }

    public T get() {
        return result;
    }
}
