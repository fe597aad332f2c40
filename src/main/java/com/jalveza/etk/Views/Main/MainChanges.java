/*
 * Shows the activity_main_changes layout, opened from MainActivity's options menu, with the shared
 * theme, toolbar and sliding menu set up through ToolbarHelper.
 */
package com.jalveza.etk.Views.Main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;

public class MainChanges extends AppCompatActivity {

    private SlidingMenu slidingMenu;

    public void onClick_slideMenu(View view) {
        ToolbarHelper.onClick_slideMenu(this, view, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_main_changes);

        ToolbarHelper.setupToolbar(this);
        slidingMenu = ToolbarHelper.createSlideMenu(this);

        // Any exception here, such as having no action bar yet, is ignored.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception e) {}

        // Installs the layout's toolbar as the action bar after the up-arrow call above has run.
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
    }

}
