// Stand-in for the FFmpeg-Android wrapper, which ships only Android binaries. Thrown by
// FFmpeg.loadBinary when the device cannot run FFmpeg; never thrown on this host.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
