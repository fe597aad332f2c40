package com.jalveza.etk.Views.Main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;

/**
 * Static screen. It only applies the theme, layout, toolbar and slide menu.
 */
public class MainActionPolicy extends AppCompatActivity {
    private SlidingMenu slideMenu;

    //region Menu Inferior
    public void onClick_slideMenu(View v) {
        // slideMenu is null until onCreate assigns it.
        ToolbarHelper.onClick_slideMenu(this, v, slideMenu);
    }
    //endregion

    //region Ciclo de vida
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Aplica el tema, el layout, la barra y el menu lateral
        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_main_action_policy);
        ToolbarHelper.setupToolbar(this);
        slideMenu = ToolbarHelper.createSlideMenu(this);
    }
    //endregion
}
