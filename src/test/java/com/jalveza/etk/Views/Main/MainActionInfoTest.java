/*
 * Checks that the help screen MainActionInfo shows the title and text of the screen that asked for
 * it. Sms is checked first, then the home screen once its first-run flag is set. helpOf clicks the
 * info item in the asking screen's menu, pops the started intent and builds MainActionInfo from
 * that intent. So whatever the asking screen puts on the intent decides which help appears.
 */
package com.jalveza.etk.Views.Main;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.R;
import com.jalveza.etk.Views.Sms.Sms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActionInfoTest {

    /** Picks Ayuda in the screen's options menu and opens the help screen it asks for. */
    private static MainActionInfo helpOf(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.main_action_info);
        Intent asked = shadowOf(screen).getNextStartedActivity();
        // Building the activity from the popped intent carries over any extras the asking screen
        // added.
        return Robolectric.buildActivity(MainActionInfo.class, asked).setup().get();
    }

    private static void assertShows(MainActionInfo info, int title, int text) {
        assertEquals(info.getString(title), ((TextView) info.findViewById(R.id.action_info_title)).getText().toString());
        assertEquals(info.getString(text), ((TextView) info.findViewById(R.id.action_info_text)).getText().toString());
    }

    @Test
    public void showsTheHelpOfTheScreenThatAsksAndTheHomeHelpWithoutInfomsg() {
        assertShows(helpOf(Robolectric.buildActivity(Sms.class).setup().get()),
                R.string.action_info_sms_title, R.string.action_info_sms);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag is set after the home screen is built and before its menu is used.
        // MainActivityTest shows that accepting the terms sets this flag to true.
        AppConfiguracionTool.setIsPrimeraEjecucion(home, true);
        assertShows(helpOf(home), R.string.action_info_main_title, R.string.action_info_main);
    }
}
