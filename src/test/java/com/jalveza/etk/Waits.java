/*
 * Helpers that the tests share: polling until background work shows up on the main thread,
 * counting executor threads, and turning shown times into seconds.
 */
package com.jalveza.etk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waiting, in tests, for the app's background tasks against the portal stand-ins, and reading the times they show. */
public final class Waits {

    private Waits() {
    }

    /**
     * Runs the main looper every 20 ms until done holds, for 10 s at most. Done is asked once a
     * round, so it may take what it looks at, such as the next started activity.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms make the 10 s limit; a timeout fails the test with no message.
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            // idle runs whatever background tasks posted to the main looper, so their results
            // reach the views.
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail();
    }

    /** Live threads of executors made with Executors' default thread factory ("pool-N-thread-M"). */
    public static long poolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    /** A shown "hh:mm:ss" in seconds; 0 while the screen still shows its "--:--:--" placeholder. */
    public static long seconds(String shown) {
        String[] hms = shown.split(":");
        // For "01:02:05" this gives 1 × 3600 + 2 × 60 + 5 = 3725.
        return !shown.matches("\\d+:\\d+:\\d+") ? 0 : Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
    }
}
