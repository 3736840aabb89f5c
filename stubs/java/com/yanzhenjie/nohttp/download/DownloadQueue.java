// Stand-in for NoHttp's DownloadQueue (com.yanzhenjie.nohttp.download), a library no registry serves
// here: each download runs on a worker thread, writes into a temporary file beside the target and
// renames it when complete; its listener hears start, progress, finish or error on the main thread.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

public class DownloadQueue {

    /**
     * Nothing in this stub ever calls onCancel, and a queued download can't be cancelled, unlike
     * the real DownloadQueue.
     */
    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        NoHttp.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(what, request, listener);
                    NoHttp.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(what, file.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    Logger.e(e);
                    NoHttp.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadError(what, e);
                        }
                    });
                }
            }
        });
    }

    private File download(final int what, DownloadRequest request, final DownloadListener listener) throws IOException {
        File folder = new File(request.fileFolder);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create folder " + folder);
        }
        File file = new File(folder, request.fileName);
        if (file.exists() && !request.isDeleteOld) {
            return file;
        }
        File temp = new File(folder, request.fileName + ".nohttp");
        final long rangeSize = request.isRange && temp.exists() ? temp.length() : 0;
        Request.Builder builder = new Request.Builder().url(request.url).method(request.method.name(), null);
        if (rangeSize > 0) {
            builder.header("Range", "bytes=" + rangeSize + "-");
        }
        try (Response response = NoHttp.execute(builder.build())) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url);
            }
            final boolean isResume = rangeSize > 0 && response.code() == 206;
            final long start = isResume ? rangeSize : 0;
            long length = response.body().contentLength();
            final long allCount = length < 0 ? 0 : start + length;
            // The listener always gets an empty Headers in this stub, not the response's headers
            // as in the real NoHttp.
            final Headers headers = new Headers();
            NoHttp.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(what, isResume, start, headers, allCount);
                }
            });
            long count = start;
            long begin = System.currentTimeMillis();
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp, isResume)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    count += n;
                    final int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long speed = (count - start) * 1000 / Math.max(1, System.currentTimeMillis() - begin);
                        NoHttp.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(what, progress, allCount, speed);
                            }
                        });
                    }
                }
            }
        }
        if (file.exists() && !file.delete() || !temp.renameTo(file)) {
            throw new IOException("Can't write " + file);
        }
        return file;
    }
}
