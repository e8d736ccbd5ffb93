// Stand-in for the FFmpeg-Android wrapper, which ships only Android binaries. The callbacks of
// FFmpeg.loadBinary; callers override the ones they need.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
