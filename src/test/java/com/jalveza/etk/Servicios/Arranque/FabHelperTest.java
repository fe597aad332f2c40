/*
 * Checks that the general settings for the floating button and the slide menu, changed on the
 * Configuracion screen, take effect on screens built afterwards. The test toggles the preferences,
 * builds Sms and inspects its views, then enables both with a list value of 2 and follows the
 * button's click to RadiobasesUsadas. Each change is made before the next activity is built, so
 * the order matters: change first, then build.
 */
package com.jalveza.etk.Servicios.Arranque;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.jalveza.etk.R;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Red.RadiobasesUsadas;
import com.jalveza.etk.Views.Sms.Sms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FabHelperTest {

    /** Changes settings on the settings screen, the way the user does, and leaves it. */
    private static PreferenceFragment settings() {
        Configuracion c = Robolectric.buildActivity(Configuracion.class).setup().get();
        // Idling the main looper lets the settings fragment be attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment sits in the activity's content view.
        return (PreferenceFragment) c.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void fabAndSlideMenuSettingsShowOnTheNextScreenAndFabTargetChanges() {
        PreferenceFragment f = settings();
        ((CheckBoxPreference) f.findPreference("config_pref_general_showfab")).setChecked(false);
        ((CheckBoxPreference) f.findPreference("config_pref_general_showslidemenu")).setChecked(false);
        // Built after the change, so it reads the new values: no button is shown and no slide-menu
        // view is inflated.
        Sms sms = Robolectric.buildActivity(Sms.class).setup().get();
        assertEquals(View.GONE, sms.findViewById(R.id.sms_fab).getVisibility());
        assertNull(sms.findViewById(R.id.slideMenu_image_home));

        // A fresh settings screen is used for the second round of changes.
        f = settings();
        ((CheckBoxPreference) f.findPreference("config_pref_general_showfab")).setChecked(true);
        ((CheckBoxPreference) f.findPreference("config_pref_general_showslidemenu")).setChecked(true);
        ((ListPreference) f.findPreference("config_pref_general_fab")).setValue("2");
        sms = Robolectric.buildActivity(Sms.class).setup().get();
        assertNotNull(sms.findViewById(R.id.slideMenu_image_home));
        View fab = sms.findViewById(R.id.sms_fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        // The click starts the screen chosen by the list value; with 2 that is RadiobasesUsadas.
        fab.performClick();
        // Robolectric records the started intent instead of launching it.
        Intent next = shadowOf(sms).getNextStartedActivity();
        assertEquals(RadiobasesUsadas.class.getName(), next.getComponent().getClassName());

        // Built from the recorded intent, the target screen shows no button of its own.
        RadiobasesUsadas target = Robolectric.buildActivity(RadiobasesUsadas.class, next).setup().get();
        assertEquals(View.GONE, target.findViewById(R.id.red_radiobasesusadas_fab).getVisibility());
    }
}
