// Stand-in for NoHttp's DownloadRequest (com.yanzhenjie.nohttp.download), a library no registry serves
// here: what to fetch and where to write it. isRange resumes a partly written file; isDeleteOld fetches
// the file again when it is already there (otherwise the file there is the result).
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.RequestMethod;

public class DownloadRequest {
    final String url;
    final RequestMethod method;
    final String fileFolder;
    final String fileName;
    final boolean isRange;
    final boolean isDeleteOld;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.method = method;
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }
}
