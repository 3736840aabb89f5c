// Stand-in for FFmpeg-Android-Java's FFmpeg: runs the machine's ffmpeg binary (Debian's `ffmpeg` on the PATH) with
// the given arguments on a background thread, and reports to the handlers on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** True from execute until the command has ended, before its result is posted. */
    private volatile boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Checks that `ffmpeg -version` runs; then onSuccess or onFailure, and onFinish. */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Unlike the library, which checks the CPU and throws FFmpegNotSupportedException on one
        // it can't serve, this never throws; it only tries running ffmpeg -version.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = runFFmpeg(new String[]{"-version"}, new StringBuilder(), null) == 0;
                if (handler == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            handler.onSuccess();
                        } else {
                            handler.onFailure();
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg-load").start();
    }

    /**
     * Runs `ffmpeg` with the arguments: onStart, each output line to onProgress, then onSuccess or onFailure with
     * the whole output by the exit code, and onFinish.
     */
    public void execute(final String[] args, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        // The library also refuses an empty argument array with IllegalArgumentException; here an
        // empty array just runs ffmpeg with no arguments.
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
        }
        running = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                final int exitCode = runFFmpeg(args, output, handler);
                running = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exitCode == 0) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg-execute").start();
    }

    /** Runs ffmpeg, collecting its output (each line also to onProgress); the exit code, -1 when it can't start. */
    private int runFFmpeg(String[] args, StringBuilder output, final ExecuteBinaryResponseHandler handler) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                if (handler != null) {
                    final String progress = line;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onProgress(progress);
                        }
                    });
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            output.append(e.getMessage());
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
