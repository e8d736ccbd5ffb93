/*
 * Turns a millisecond count into a clock string by integer division, so partial seconds are
 * dropped: 1999 gives "0:01".
 */
package com.alnetro.helpers;

/**
 * Formats playback times.
 */
public class PVMS_MiliSeconds {

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from an hour up: 65000 gives "1:05" and 3725000 gives
     * "1:02:05". Negative values count as 0.
     */
    public static String miliSecondsToTimer(long milliseconds) {
        if (milliseconds < 0) {
            milliseconds = 0;
        }
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        // Counts minutes within the hour: 3725 seconds is 62 minutes in total but prints 2.
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            return hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
        }
        return minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }
}
