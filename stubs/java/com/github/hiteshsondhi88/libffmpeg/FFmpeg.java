// Stand-in for the FFmpeg-Android wrapper, which ships only Android binaries and is not served by
// the registries reachable here. It runs this machine's own `ffmpeg` (found on PATH) with the same
// arguments instead. loadBinary answers at once on the calling thread; execute runs the command
// on a background thread and posts every callback to the main looper.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;

    private boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Checks that `ffmpeg -version` runs; the callbacks are made before this returns. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        handler.onStart();
        boolean ok;
        try {
            Process process = start(Arrays.asList(BINARY, "-version"));
            readAll(process, null, null);
            ok = process.waitFor() == 0;
        } catch (IOException e) {
            ok = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            ok = false;
        }
        if (ok) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
        handler.onFinish();
    }

    /**
     * Runs `ffmpeg` with cmd on a background thread. onStart, each output line as onProgress,
     * then onSuccess or onFailure with the whole output, then onFinish are posted to the main
     * looper. A new command may start as soon as the process has exited.
     */
    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
            }
            running = true;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        final List<String> command = new ArrayList<>();
        command.add(BINARY);
        command.addAll(Arrays.asList(cmd));

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                StringBuilder output = new StringBuilder();
                boolean ok;
                try {
                    Process process = start(command);
                    readAll(process, output, new LineSink() {
                        @Override
                        public void onLine(final String line) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    handler.onProgress(line);
                                }
                            });
                        }
                    });
                    ok = process.waitFor() == 0;
                } catch (IOException e) {
                    output.append(e.toString());
                    ok = false;
                } catch (InterruptedException e) {
                    output.append(e.toString());
                    ok = false;
                }
                synchronized (FFmpeg.this) {
                    running = false;
                }
                final String message = output.toString();
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(message);
                        } else {
                            handler.onFailure(message);
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg-stand-in");
        worker.setDaemon(true);
        worker.start();
    }

    private interface LineSink {
        void onLine(String line);
    }

    private static Process start(List<String> command) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.redirectErrorStream(true);
        builder.redirectInput(new File("/dev/null"));
        return builder.start();
    }

    /** Reads the process output to its end, one line at a time (\r also ends a line). */
    private static void readAll(Process process, StringBuilder output, LineSink sink)
            throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (output != null) {
                    output.append(line).append('\n');
                }
                if (sink != null) {
                    sink.onLine(line);
                }
            }
        } finally {
            reader.close();
        }
    }
}
