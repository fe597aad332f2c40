package com.jalveza.etk.Views.Main.Configuracion;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.R;

import java.util.Locale;

/**
 * Settings screen loaded from config_main. While resumed, it reacts to preference changes by
 * switching language, restarting for a theme change, or broadcasting changes to the bubble
 * settings.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    //Cambiar idioma de la aplicacion
    public static void applyLocale(Context context, String language) {
        Configuration conf = new Configuration();

        // An empty or null language falls back to the device default locale.
        if (!TextUtils.isEmpty(language)) {
            conf.locale = new Locale(language);
        } else {
            conf.locale = Locale.getDefault();
        }

        Resources res = context.getResources();
        // Only the resources of the given context are updated. Passing null keeps the current
        // display metrics.
        res.updateConfiguration(conf, null);
    }

    //Enviar actualizacion en modificacion de valores configurables
    public void sendConfigChangeBroadcast(Context context) {
        Intent intent = new Intent();
        // Receivers must filter on this exact action string to hear about bubble setting changes.
        intent.setAction("com.jalveza.config.change");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.sendBroadcast(intent);
    }

    //Cargar fichero XML de configuracion
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.config_main);
    }

    @Override
    public void onPause() {
        SharedPreferences sp = getPreferenceManager().getSharedPreferences();
        // Unregistering here pairs with the registration in onResume. Changes made while this
        // screen is not in front do not trigger restarts or broadcasts.
        sp.unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sp = getPreferenceManager().getSharedPreferences();
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        //Actualizar el idioma de la aplicacion en caliente
        if (key.equalsIgnoreCase("config_pref_general_idioma")) {
            // The locale is applied before the restart so the relaunched activity loads strings in
            // the new language.
            applyLocale(getActivity(), AppConfiguracionTool.getIdioma(getActivity()));
            //Obtener la intencion de la actividad actual
            Intent restartConfig = getActivity().getIntent();
            //Cerrar la actividad actual
            getActivity().finish();
            //Reiniciar la misma actividad
            startActivity(restartConfig);
        }

        //Actualizar el tema de la aplicacion en caliente
        if (key.equalsIgnoreCase("config_pref_general_theme")) {
            //Borrar completamente la pila de intent y reiniciar la aplicacion
            Intent mStartActivity = getActivity().getApplicationContext().getPackageManager().getLaunchIntentForPackage(getActivity().getApplicationContext().getPackageName());
            // CLEAR_TOP drops any activities above the launcher activity if it is already in the
            // task, so those screens are rebuilt with the new theme.
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
        }


        //Broadcast - nos indica que se han modificado los valores de configuracion
        if (key.equalsIgnoreCase("config_pref_wifi_burbuja")
                || key.equalsIgnoreCase("config_pref_wifi_burbujatraffic")
                || key.equalsIgnoreCase("config_pref_show_burbuja_wifi")
                || key.equalsIgnoreCase("config_pref_show_burbuja_data")) {
            // Only these four bubble keys send the broadcast. Other keys change nothing outside
            // this screen.
            sendConfigChangeBroadcast(getActivity());
        }
    }


}
