// Stand-in for FFmpeg-Android-Java's ExecuteBinaryResponseHandler: hears the start, each output line and the end of
// an ffmpeg command.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    /** The command exited with 0; its whole output. */
    public void onSuccess(String message) {
    }

    /** The command failed; its whole output. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
