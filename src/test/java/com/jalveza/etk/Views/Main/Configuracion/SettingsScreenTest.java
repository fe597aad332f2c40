/*
 * Opens the settings screen the way a user does, from the home screen's options menu, and then
 * checks that every key in KEYS is a preference on the screen that opens.
 */
package com.jalveza.etk.Views.Main.Configuracion;

import android.content.Intent;
import android.preference.PreferenceFragment;

import com.jalveza.etk.R;
import com.jalveza.etk.Views.Main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /** Every setting the code reads (AppConfiguracionTool, SettingsFragment) under its key. */
    private static final String[] KEYS = {
            "config_pref_general_theme", "config_pref_general_idioma",
            "config_pref_general_showslidemenu", "config_pref_general_slidemenuposition",
            "config_pref_general_showfab", "config_pref_general_fab", "config_pref_llamadas_99",
            "config_pref_wifi_captiveportal", "config_pref_wifi_nologininsecure",
            "config_pref_wifi_offafterdisconected", "config_pref_wifi_burbuja",
            "config_pref_wifi_burbujatraffic", "config_pref_show_burbuja_wifi",
            "config_pref_show_burbuja_data"};

    @Test
    public void settingsOpenFromTheMenuWithEverySetting() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.main_action_config);
        // getNextStartedActivity removes the intent from the shadow's queue, so the settings
        // screen is built from the exact intent the menu click produced.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Configuracion.class.getName(), intent.getComponent().getClassName());

        Configuracion screen = Robolectric.buildActivity(Configuracion.class, intent).setup().get();
        // The fragment is looked up by the android.R.id.content container. The test therefore
        // depends on Configuracion putting a PreferenceFragment there; anything else fails this
        // cast.
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : KEYS) {
            // The key is passed as the assertion message, so a failure names the setting that is
            // missing.
            assertNotNull(key, settings.findPreference(key));
        }
    }
}
