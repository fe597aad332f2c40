/*
 * Checks ShortcutsManager in both of its roles. Started with ACTION_CREATE_SHORTCUT, it shows
 * buttons and returns a launcher shortcut made of a name, a bitmap icon and an intent for the
 * button tapped. Started with that returned intent, it places the call and finishes. Each table
 * row pairs a label resource with the expected name and tel: URI, and a fresh picker is built for
 * each row because every tap finishes it.
 */
package com.jalveza.etk.Views.Widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalveza.etk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsManagerTest {

    @Test
    public void eachButtonMakesAShortcutThatDialsItsCode() {
        // In these URIs the # is percent-encoded as %23, because a raw # would start the URI
        // fragment.
        Object[][] buttons = {
                {R.string.launcher_shortcut_saldo, "saldo", "tel:*222%23"},
                {R.string.launcher_shortcut_bono, "bono", "tel:*222*266%23"},
                {R.string.launcher_shortcut_dato, "dato", "tel:*222*328%23"},
                {R.string.launcher_shortcut_voz, "voz", "tel:*222*869%23"},
                {R.string.launcher_shortcut_sms, "sms", "tel:*222*767%23"},
                {R.string.launcher_shortcut_min, "min", "tel:*222%23"}};
        for (Object[] button : buttons) {
            ShortcutsManager picker = Robolectric.buildActivity(ShortcutsManager.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
            // The label is read from resources, so the lookup matches whatever text the layout
            // shows.
            buttonWithText(picker, picker.getString((Integer) button[0])).performClick();

            assertTrue(picker.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            Intent result = shadowOf(picker).getResultIntent();
            assertEquals(button[1], result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            assertTrue(result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
            Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

            // The launcher starts the shortcut's intent when it is tapped.
            ShortcutsManager tapped = Robolectric.buildActivity(ShortcutsManager.class, shortcut).setup().get();
            Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals(button[2], call.getData().toString());
            assertTrue(tapped.isFinishing());
        }

        ShortcutsManager picker = Robolectric.buildActivity(ShortcutsManager.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        // Cancelar returns RESULT_CANCELED and finishes as well.
        buttonWithText(picker, picker.getString(R.string.cancelar)).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    private static Button buttonWithText(Activity activity, String text) {
        // Only the direct children of the content view's first child are searched, so a button
        // nested deeper is not found and the search ends in the AssertionError.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
