/*
 * Builds Configuracion and changes preferences through its PreferenceFragment the way a user
 * would, then checks how the screen reacts. A theme change restarts MainActivity, a language
 * change finishes and reloads the settings screen, and only bubble settings send the config change
 * broadcast. openSettings idles the main looper after setup so the fragment is attached before
 * findFragmentById looks it up.
 */
package com.jalveza.etk.Views.Main.Configuracion;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.util.TypedValue;

import com.jalveza.etk.R;
import com.jalveza.etk.Views.Main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static ActivityController<Configuracion> openSettings(Intent intent) {
        ActivityController<Configuracion> c = Robolectric.buildActivity(Configuracion.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static PreferenceFragment fragment(Configuracion activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void themeChangeRestartsTheAppInTheNewTheme() {
        Configuracion settings = openSettings(null).get();
        ((ListPreference) fragment(settings).findPreference("config_pref_general_theme")).setValue("red");

        // The restart must carry FLAG_ACTIVITY_CLEAR_TOP. Building MainActivity from that same
        // intent and resolving colorPrimary to colorPrimaryRed shows the theme was stored before
        // the restart.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        TypedValue primary = new TypedValue();
        home.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(app.getResources().getColor(R.color.colorPrimaryRed), primary.data);
    }

    @Test
    public void languageChangeReloadsTheScreenInThatLanguage() {
        Configuracion settings = openSettings(new Intent(app, Configuracion.class)).get();
        ((ListPreference) fragment(settings).findPreference("config_pref_general_idioma")).setValue("es");

        // The screen finishes itself and starts a new Configuracion; opening that intent must give
        // resources in the "es" locale.
        assertTrue(settings.isFinishing());
        Intent reload = shadowOf(settings).getNextStartedActivity();
        assertEquals(Configuracion.class.getName(), reload.getComponent().getClassName());
        Configuracion again = openSettings(reload).get();
        assertEquals("es", again.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void bubbleSettingsBroadcastTheChangeOthersDoNot() {
        Configuracion settings = openSettings(null).get();
        PreferenceFragment f = fragment(settings);
        ((ListPreference) f.findPreference("config_pref_llamadas_99")).setValue("1");
        assertTrue(shadowOf(settings.getApplication()).getBroadcastIntents().isEmpty());

        ((CheckBoxPreference) f.findPreference("config_pref_wifi_burbujatraffic")).setChecked(true);
        Intent sent = shadowOf(settings.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.jalveza.config.change", sent.getAction());
    }
}
