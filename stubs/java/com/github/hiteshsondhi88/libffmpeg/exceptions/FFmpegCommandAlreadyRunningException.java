// Stand-in for FFmpeg-Android-Java's FFmpegCommandAlreadyRunningException: an ffmpeg command is still running.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
