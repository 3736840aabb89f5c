// Stand-in for NoHttp's RequestMethod (com.yanzhenjie.nohttp), a library no registry serves here.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    /**
     * Only GET and POST exist in this stub; the real NoHttp enum also has PUT, DELETE, HEAD and
     * other methods.
     */
    GET, POST
}
