/*
 * Turns milliseconds into a clock text, with an hours part only from one hour on.
 */
package com.ixlerel.dev291430.app1199512;

import java.util.Locale;

/**
 * Formats a playback time in milliseconds as the screens show it: "m:ss" below one hour,
 * "h:mm:ss" from one hour on. For example 65000 gives "1:05" and 3723000 gives "1:02:03".
 * Negative times count as 0.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    static String format(int millis) {
        // Integer division drops parts of a second: 1999 gives 1 second and "0:01", and 59999
        // gives "0:59".
        int totalSeconds = Math.max(millis, 0) / 1000;
        int hours = totalSeconds / 3600;
        // The modulo keeps minutes below 60 for the hour form. Below one hour hours is 0, so the
        // modulo has no effect there.
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device's locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
