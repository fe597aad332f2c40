/*
 * Checks that the overlay window type helper picks TYPE_APPLICATION_OVERLAY on the Android level
 * Robolectric runs.
 */
package com.jalveza.etk.overlay;

import static org.junit.Assert.assertEquals;

import android.view.WindowManager;

import com.jalveza.etk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverlayTypesTest {

    @Test
    public void bubbleUsesApplicationOverlayOnCurrentAndroid() {
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, OverlayTypes.getOverlayWindowType());
        // Also confirms that the app's resources load.
        assertEquals("ETK", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
