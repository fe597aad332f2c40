/*
 * Shows the preference screen: applies the stored theme, then puts a SettingsFragment in place of
 * the activity's root content.
 */
package com.jalveza.etk.Views.Main.Configuracion;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalveza.etk.Dao.AppConfiguracionTool;

public class Configuracion extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Estilo del tema de la aplicacion
        int theme = AppConfiguracionTool.getThemeConfig(this);
        // Set before the fragment builds any views, so they pick up this theme.
        setTheme(theme);


        //Mostrar el fragmento de preferencias
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
