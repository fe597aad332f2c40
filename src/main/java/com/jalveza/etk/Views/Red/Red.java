/*
 * Entry screen for the network section: a RecyclerView of titles and subtitles read from two
 * string arrays, where tapping a row opens one of four screens. The click listener maps the tapped
 * view to its adapter position, and openSection turns that position into an explicit Intent. The
 * options menu opens the shared app screens.
 */
package com.jalveza.etk.Views.Red;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.MainAdapter;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;

import java.util.Arrays;
import java.util.List;

public class Red extends AppCompatActivity {

    private SlidingMenu slidingMenu;

    private RecyclerView recyclerView;

    private MainAdapter menuAdapter;

    /**
     * Positions follow the order of red_list_title_array: 0 to 3 open MiLinea, RadiobasesCercanas,
     * RadiobasesUsadas and Cobertura. Any other value, including the -1 that RecyclerView reports
     * for a view no longer attached to the adapter, does nothing.
     */
    private void openSection(int position) {
        switch (position){
            case 0: //Tu linea
                Intent intentMiLinea = new Intent();
                intentMiLinea.setComponent(new ComponentName(this, MiLinea.class));
                startActivity(intentMiLinea);
                break;
            case 1: //Radiobases cercanas
                Intent intentRadiobasesCercanas = new Intent();
                intentRadiobasesCercanas.setComponent(new ComponentName(this, RadiobasesCercanas.class));
                startActivity(intentRadiobasesCercanas);
                break;
            case 2: //Radiobases usadas
                Intent intentRadiobasesUsadas = new Intent();
                intentRadiobasesUsadas.setComponent(new ComponentName(this, RadiobasesUsadas.class));
                startActivity(intentRadiobasesUsadas);
                break;
            case 3: //Cobertura
                Intent intentCobertura = new Intent();
                intentCobertura.setComponent(new ComponentName(this, Cobertura.class));
                startActivity(intentCobertura);
                break;
        }
    }

    public void onClick_slideMenu(View view){ ToolbarHelper.onClick_slideMenu(Red.this,view,slidingMenu); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_red);
        ToolbarHelper.setupToolbar(this);
        slidingMenu = ToolbarHelper.createSlideMenu(this);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){}


        recyclerView = (RecyclerView) findViewById(R.id.red_list_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Titles and subtitles are read as parallel arrays, so entry i of each describes the same
        // row, and i is also the case openSection runs for it.
        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.red_list_title_array));
        List<String> subTitles = Arrays.asList(getResources().getStringArray(R.array.red_list_title_sub_array));

        menuAdapter = new MainAdapter(this, titles,subTitles, 6);
        menuAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is looked up from the RecyclerView at tap time rather than stored
                // when the row is created.
                openSection(recyclerView.getChildAdapterPosition(v));
            }
        });
        recyclerView.setAdapter(menuAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Opens the matching shared screen and passes infomsg 5 to the info screen; the return value
     * comes from the superclass for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        Intent intent = new Intent();

        switch (item.getItemId()){
            case R.id.main_action_about:
                intent.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(intent);
                break;
            case R.id.main_action_changes:
                intent.setComponent(new ComponentName(this, MainChanges.class));
                startActivity(intent);
                break;
            case R.id.main_action_policy:
                intent.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(intent);
                break;
            case R.id.main_action_config:
                intent.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(intent);
                break;
            case R.id.main_action_info:
                intent.setComponent(new ComponentName(this,MainActionInfo.class));
                intent.putExtra("infomsg",5);
                startActivity(intent);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the floating button with -1 before the superclass call, each time the screen comes
     * to the foreground.
     */
    @Override
    protected void onResume() {
        FabHelper.setupFab(Red.this,(FloatingActionButton) findViewById(R.id.red_fab),-1);
        super.onResume();
    }
}
