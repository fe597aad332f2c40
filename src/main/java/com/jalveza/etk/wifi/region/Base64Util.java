/*
 * Converts between text and Base64 using UTF-8 on both sides, so decodeBase64(encodeBase64(s))
 * gives back s.
 */
package com.jalveza.etk.wifi.region;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Base64 of the login passwords kept in the database. */
public class Base64Util {

    public static String encodeBase64(String text) {
        // NO_WRAP keeps the result on one line, with no line breaks.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeBase64(String text) {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
