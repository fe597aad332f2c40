/*
 * Picks the window type for drawing over other apps: TYPE_APPLICATION_OVERLAY from Android O on,
 * and TYPE_PHONE before it.
 */
package com.jalveza.etk.overlay;

import android.os.Build;
import android.view.WindowManager;

public class OverlayTypes {

    public static int getOverlayWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }
}
