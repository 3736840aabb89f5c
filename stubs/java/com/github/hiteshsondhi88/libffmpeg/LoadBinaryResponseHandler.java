// Stand-in for FFmpeg-Android-Java's LoadBinaryResponseHandler: hears whether the ffmpeg binary can run.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
