/*
 * Reads and writes the app's settings and small pieces of saved state, each under its own key in
 * the default SharedPreferences, through a few private typed helpers. Values chosen on the
 * settings screen only get getters here. Counters, flags, clock position, coverage alarm choices,
 * widget flags and the connection timer each get a getter and a setter. Every getter falls back to
 * a fixed default when its key was never written, and every write goes through apply().
 */
package com.jalveza.etk.Dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalveza.etk.R;

/**
 * Every setting of the app, kept in the default SharedPreferences. The config_pref_* keys are the
 * ones of the settings screen (res/xml/config_main.xml), whose defaults match the ones below.
 */
public class AppConfiguracionTool {

    /**
     * Keys of values edited on the settings screen; the numeric list values among them are stored
     * as text and read through getListInt.
     */
    private static final String THEME = "config_pref_general_theme";
    private static final String IDIOMA = "config_pref_general_idioma";
    private static final String SHOW_FAB = "config_pref_general_showfab";
    private static final String FAB = "config_pref_general_fab";
    private static final String SHOW_SLIDEMENU = "config_pref_general_showslidemenu";
    private static final String SLIDEMENU_POSITION = "config_pref_general_slidemenuposition";
    private static final String LLAMADAS_99 = "config_pref_llamadas_99";
    private static final String BURBUJA = "config_pref_wifi_burbuja";
    private static final String BURBUJA_TRAFFIC = "config_pref_wifi_burbujatraffic";
    private static final String BURBUJA_WIFI = "config_pref_show_burbuja_wifi";
    private static final String BURBUJA_DATA = "config_pref_show_burbuja_data";
    private static final String CAPTIVE_PORTAL = "config_pref_wifi_captiveportal";
    private static final String NO_LOGIN_INSECURE = "config_pref_wifi_nologininsecure";
    private static final String WIFI_OFF = "config_pref_wifi_offafterdisconected";

    /**
     * Keys of state the app saves itself through the setters below.
     */
    private static final String PRIMERA_EJECUCION = "primera_ejecucion";
    private static final String CUBACEL_SHOW = "cubacel_show";
    private static final String DONATE_OPEN = "donate_main_open";
    private static final String CONCURSO = "concurso";
    private static final String RELOJ_X = "reloj_posicion_x";
    private static final String RELOJ_Y = "reloj_posicion_y";
    private static final String COBERTURA_ALERT = "cobertura_alert_show";
    private static final String COBERTURA_VIBRAR = "cobertura_vibrar";
    private static final String COBERTURA_SONAR = "cobertura_sonar";
    private static final String COBERTURA_TIME = "cobertura_alarm_time";
    private static final String COBERTURA_REPEAT = "cobertura_alarm_repeat";
    private static final String WIDGET_BLANCO = "widget_on_blanco";
    private static final String WIDGET_NEGRO = "widget_on_negro";
    private static final String CONNECTIONTIME_START = "connectiontime_start";
    private static final String CONNECTIONTIME_TIME = "connectiontime_time";

    /**
     * Every helper goes through the default preferences of the given context, so any Context of
     * the app reaches the same store.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    private static void setInt(Context context, String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    private static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Unlike the other helpers there is no default parameter; a missing long reads as 0.
     */
    private static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    private static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** A list setting of the settings screen: stored as text, read as a number. */
    private static int getListInt(Context context, String key, int defValue) {
        // The default is passed as text, so a missing key parses cleanly: with no FAB entry the
        // lookup gives "0" and then 0. Stored text that is not a number, such as "abc", throws and
        // lands in the catch, which returns the default as well.
        try {
            return Integer.parseInt(prefs(context).getString(key, String.valueOf(defValue)));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /** Style of the app's screens; the stored name picks one of the ETKTheme_* styles. */
    public static int getTheme(Context context) {
        // Any name not listed, including "blue" itself and a missing key, falls to the default
        // branch and gives the Blue style.
        switch (prefs(context).getString(THEME, "blue")) {
            case "dark": return R.style.ETKTheme_Dark;
            case "red": return R.style.ETKTheme_Red;
            case "pink": return R.style.ETKTheme_Pink;
            case "purple": return R.style.ETKTheme_Purple;
            case "indigo": return R.style.ETKTheme_Indigo;
            case "green": return R.style.ETKTheme_Green;
            case "amber": return R.style.ETKTheme_Amber;
            case "orange": return R.style.ETKTheme_Orange;
            case "grey": return R.style.ETKTheme_Grey;
            default: return R.style.ETKTheme_Blue;
        }
    }

    /** Style of the settings screen: the stored theme with an action bar, as that screen has no toolbar. */
    public static int getThemeConfig(Context context) {
        // Lists the same names as getTheme so both screens agree on the color; a name added to
        // only one switch would show blue on the other.
        switch (prefs(context).getString(THEME, "blue")) {
            case "dark": return R.style.ETKThemeConfig_Dark;
            case "red": return R.style.ETKThemeConfig_Red;
            case "pink": return R.style.ETKThemeConfig_Pink;
            case "purple": return R.style.ETKThemeConfig_Purple;
            case "indigo": return R.style.ETKThemeConfig_Indigo;
            case "green": return R.style.ETKThemeConfig_Green;
            case "amber": return R.style.ETKThemeConfig_Amber;
            case "orange": return R.style.ETKThemeConfig_Orange;
            case "grey": return R.style.ETKThemeConfig_Grey;
            default: return R.style.ETKThemeConfig_Blue;
        }
    }

    /** Language code of the app; empty means the device's language. */
    public static String getIdioma(Context context) {
        return prefs(context).getString(IDIOMA, "");
    }

    public static boolean getShowFab(Context context) {
        return getBoolean(context, SHOW_FAB, true);
    }

    /** Target of the floating button, in FabHelper's codes 0 to 5. */
    public static int getFab(Context context) {
        return getListInt(context, FAB, 0);
    }

    public static boolean getShowSlideMenu(Context context) {
        return getBoolean(context, SHOW_SLIDEMENU, true);
    }

    /** Side of the slide menu, as a SlidingMenu mode (LEFT or RIGHT). */
    public static int getSlideMenuPosition(Context context) {
        return getListInt(context, SLIDEMENU_POSITION, 0);
    }

    /** Collect call prefix: 0 dials *99, 1 dials *+99. */
    public static int get99(Context context) {
        return getListInt(context, LLAMADAS_99, 0);
    }

    /** True once the terms of use have been accepted. */
    public static boolean getIsPrimeraEjecucion(Context context) {
        // Defaults to false, so a fresh install reports the terms as not accepted until
        // setIsPrimeraEjecucion(context, true) is called.
        return getBoolean(context, PRIMERA_EJECUCION, false);
    }

    public static void setIsPrimeraEjecucion(Context context, boolean value) {
        setBoolean(context, PRIMERA_EJECUCION, value);
    }

    /** True once the notice for other operators has been shown. */
    public static boolean getIsCubacelShow(Context context) {
        return getBoolean(context, CUBACEL_SHOW, false);
    }

    public static void setIsCubacelShow(Context context, boolean value) {
        setBoolean(context, CUBACEL_SHOW, value);
    }

    /** How many times the home screen has been opened (-1: not counted). */
    public static int getDonateMainOpen(Context context) {
        return getInt(context, DONATE_OPEN, 0);
    }

    public static void donateAddOneOpen(Context context) {
        // Reads the stored count and writes it back plus one, e.g. 4 becomes 5; with nothing
        // stored the count starts from 0 and becomes 1.
        setInt(context, DONATE_OPEN, getDonateMainOpen(context) + 1);
    }

    public static void setConcurso(Context context, int value) {
        setInt(context, CONCURSO, value);
    }

    /**
     * Bubble defaults differ: the bubble itself and its Wi-Fi case start on, while traffic display
     * and the mobile data case start off.
     */
    public static boolean getShowBurbuja(Context context) {
        return getBoolean(context, BURBUJA, true);
    }

    public static boolean getShowBurbujaTraffic(Context context) {
        return getBoolean(context, BURBUJA_TRAFFIC, false);
    }

    public static boolean getShowBurbujaInWIFI(Context context) {
        return getBoolean(context, BURBUJA_WIFI, true);
    }

    public static boolean getShowBurbujaInDATA(Context context) {
        return getBoolean(context, BURBUJA_DATA, false);
    }

    public static boolean getShowCaptivePortal(Context context) {
        return getBoolean(context, CAPTIVE_PORTAL, true);
    }

    /**
     * Both clock coordinates read 0 until the setters store a position.
     */
    public static int getRelojPosicionX(Context context) {
        return getInt(context, RELOJ_X, 0);
    }

    public static void setRelojPosicionX(Context context, int value) {
        setInt(context, RELOJ_X, value);
    }

    public static int getRelojPosicionY(Context context) {
        return getInt(context, RELOJ_Y, 0);
    }

    public static void setRelojPosicionY(Context context, int value) {
        setInt(context, RELOJ_Y, value);
    }

    public static boolean getIsCoberturaAlertShow(Context context) {
        return getBoolean(context, COBERTURA_ALERT, false);
    }

    public static void setIsCoberturaAlertShow(Context context, boolean value) {
        setBoolean(context, COBERTURA_ALERT, value);
    }

    public static boolean getIsCoberturaVibrar(Context context) {
        return getBoolean(context, COBERTURA_VIBRAR, false);
    }

    public static void setIsCoberturaVibrar(Context context, boolean value) {
        setBoolean(context, COBERTURA_VIBRAR, value);
    }

    public static boolean getIsCoberturaSonar(Context context) {
        return getBoolean(context, COBERTURA_SONAR, false);
    }

    public static void setIsCoberturaSonar(Context context, boolean value) {
        setBoolean(context, COBERTURA_SONAR, value);
    }

    /** Row of red_cobertura_tiempoespera_list_array: wait before the no-coverage alert. */
    public static int getCoberturaAlarmTime(Context context) {
        // Holds the array row index rather than a duration, so reordering that array changes what
        // a saved value means; 0 picks the first row.
        return getInt(context, COBERTURA_TIME, 0);
    }

    public static void setCoberturaAlarmTime(Context context, int value) {
        setInt(context, COBERTURA_TIME, value);
    }

    /** Row of red_cobertura_repetir_list_array: how often the alert repeats. */
    public static int getCoberturaAlarmRepeat(Context context) {
        // Same as the wait time: a row index, with 0 picking the first row of the repeat array.
        return getInt(context, COBERTURA_REPEAT, 0);
    }

    public static void setCoberturaAlarmRepeat(Context context, int value) {
        setInt(context, COBERTURA_REPEAT, value);
    }

    public static boolean getWidgetOnBlanco(Context context) {
        return getBoolean(context, WIDGET_BLANCO, false);
    }

    public static void setWidgetOnBlanco(Context context, boolean value) {
        setBoolean(context, WIDGET_BLANCO, value);
    }

    public static boolean getWidgetOnNegro(Context context) {
        return getBoolean(context, WIDGET_NEGRO, false);
    }

    public static void setWidgetOnNegro(Context context, boolean value) {
        setBoolean(context, WIDGET_NEGRO, value);
    }

    /**
     * Off by default, as is the Wi-Fi off after disconnection setting below.
     */
    public static boolean getWifiNoLoginInsecure(Context context) {
        return getBoolean(context, NO_LOGIN_INSECURE, false);
    }

    public static boolean getWifiOffAfterDisconected(Context context) {
        return getBoolean(context, WIFI_OFF, false);
    }

    /** When the auto-disconnect timer was set, in epoch milliseconds (0: none). */
    public static long getConnectiontimeProgramationStartInMillis(Context context) {
        return getLong(context, CONNECTIONTIME_START);
    }

    /**
     * Start and length live under separate keys and are written by separate apply() calls, so a
     * reader between the two calls can see one updated and not the other.
     */
    public static void setConnectiontimeProgramationStartInMillis(Context context, long value) {
        setLong(context, CONNECTIONTIME_START, value);
    }

    /** Length of the auto-disconnect timer, in milliseconds. */
    public static long getConnectiontimeProgramationTimeInMillis(Context context) {
        return getLong(context, CONNECTIONTIME_TIME);
    }

    public static void setConnectiontimeProgramationTimeInMillis(Context context, long value) {
        setLong(context, CONNECTIONTIME_TIME, value);
    }
}
