// Stand-in for FFmpeg-Android-Java's FFmpegNotSupportedException: ffmpeg can't run on this device.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
