// Stand-in for the FFmpeg-Android wrapper, which ships only Android binaries. The callbacks of
// FFmpeg.execute, all made on the main thread; callers override the ones they need.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /** One line of FFmpeg's output (stdout and stderr together). */
    public void onProgress(String message) {
    }

    /** The whole output, when FFmpeg exited with 0. */
    public void onSuccess(String message) {
    }

    /** The whole output, when FFmpeg failed or could not be started. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
