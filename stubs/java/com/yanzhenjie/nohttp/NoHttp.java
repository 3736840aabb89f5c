// Stand-in for NoHttp's entry point (com.yanzhenjie.nohttp.NoHttp), a library no registry serves here.
// It keeps the configuration, makes requests and queues, and runs their HTTP work on a small pool of
// worker threads through OkHttp; results go back to the main thread.
package com.yanzhenjie.nohttp;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Request;
import okhttp3.Response;

public class NoHttp {
    private static InitializationConfig sConfig;
    /**
     * All queues share these three daemon threads in this stub, whereas the real NoHttp gives each
     * new queue its own worker threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NoHttp");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void initialize(InitializationConfig config) {
        sConfig = config;
    }

    public static StringRequest createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, RequestMethod.GET, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue();
    }

    /** Sends the request with the configured executor, timeouts and cookie store (called on a worker thread). */
    public static Response execute(Request request) throws IOException {
        if (sConfig == null) {
            throw new IllegalStateException("NoHttp.initialize() was not called");
        }
        return sConfig.networkExecutor.execute(request, sConfig);
    }

    public static void runInBackground(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
