/*
 * An about screen that builds the shared themed layout with its toolbar and sliding menu, opens
 * external profile pages in whatever app handles a web link, and starts the balance-sending screen
 * in donation mode from a button. onCreate wires the menu and the donate button once, while
 * onResume sets up the floating button again every time the screen returns to the foreground.
 */
package com.jalveza.etk.Views.Main;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.Views.Saldo.SaldoEnviar;

public class MainActionAbout extends AppCompatActivity {
    /**
     * Built in onCreate and passed to ToolbarHelper on each menu click, so it is null until
     * onCreate has run.
     */
    private SlidingMenu slideMenu;

    //region Redes sociales
    public void onClickFacebook(View v) {
        Uri uri = Uri.parse("http://www.facebook.com/exampleapp");
        // ACTION_VIEW with an http URI lets the system choose a browser or app; if nothing on the
        // device can handle it, startActivity throws ActivityNotFoundException.
        Intent i = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(i);
    }

    public void onClickTwitter(View v) {
        Uri uri = Uri.parse("http://twitter.com/exampleapp");
        Intent i = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(i);
    }

    public void onClickInstagram(View v) {
        Uri uri = Uri.parse("http://www.instagram.com/exampleapp/");
        Intent i = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(i);
    }

    public void onClickGoogleplus(View v) {
        Uri uri = Uri.parse("http://plus.google.com/100000000000000000000");
        Intent i = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(i);
    }
    //endregion

    public void onClickEnviarDonacion(View v) {
        Intent intent = new Intent();
        // An explicit component starts only SaldoEnviar, with the extra "donar" passed as true.
        intent.setComponent(new ComponentName(this, SaldoEnviar.class));
        intent.putExtra("donar", true);
        startActivity(intent);
    }

    public void setupDonateButton() {
        // Needs setContentView to have inflated the layout first; otherwise findViewById returns
        // null and setOnClickListener throws.
        AppCompatButton appCompatButton = (AppCompatButton) findViewById(R.id.main_action_about_donar_button);
        appCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEnviarDonacion(v);
            }
        });
    }

    //region Menu Inferior
    public void onClick_slideMenu(View v) {
        ToolbarHelper.onClick_slideMenu(this, v, slideMenu);
    }
    //endregion

    //region Ciclo de vida
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Aplica el tema, el layout, la barra y el menu lateral
        ToolbarHelper.applyTheme(this);
        // The theme is applied before inflation so the inflated views pick it up.
        setContentView(R.layout.activity_main_action_about);
        ToolbarHelper.setupToolbar(this);
        slideMenu = ToolbarHelper.createSlideMenu(this);
        try {
            // getSupportActionBar returns null when the activity has no action bar; the resulting
            // exception is swallowed and the up arrow is simply not shown.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch(Exception ex){}

        // Configura el boton de donar
        setupDonateButton();
    }

    @Override
    protected void onResume() {

        // Configura el boton flotante
        FloatingActionButton mFloat = (FloatingActionButton) findViewById(R.id.main_action_about_fab);
        // Runs on every resume, before super.onResume.
        FabHelper.setupFab(this, mFloat, -1);

        // Continua al metodo sobrecargado
        super.onResume();
    }
    //endregion
}
