/*
 * Formats elapsed milliseconds as a clock-style hours:minutes:seconds string.
 */
package com.jalveza.etk.wifi.region;

import java.util.Locale;

public class DurationFormatter {

    /** A duration in milliseconds as hours:minutes:seconds, e.g. 3725000 as "01:02:05". */
    public static String formatDuration(long millis) {
        // Integer division drops leftover milliseconds, so 1999 gives 00:00:01; hours do not wrap
        // at 24.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
