// Stand-in for NoHttp's Headers (com.yanzhenjie.nohttp), a library no registry serves here: the
// response headers of a download, handed to DownloadListener.onStart.
package com.yanzhenjie.nohttp;

/**
 * Empty in this stub; it carries none of the response's headers, unlike NoHttp's Headers.
 */
public class Headers {
}
