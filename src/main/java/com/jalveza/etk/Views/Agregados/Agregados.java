/*
 * Shows a screen with a vertical list built from two string-array resources through MainAdapter,
 * plus a toolbar, a sliding menu and a floating action button prepared by helper classes. onCreate
 * sets up the theme, layout, toolbar, sliding menu and list in that order. onResume prepares the
 * button each time the screen comes back. Row clicks are turned into adapter positions and passed
 * to onItemClick, and the options menu opens other screens by explicit class.
 */
package com.jalveza.etk.Views.Agregados;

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

public class Agregados extends AppCompatActivity {

    private RecyclerView recyclerView;
    private MainAdapter adapter;
    /**
     * Created once in onCreate and handed to ToolbarHelper on every menu-button click, so it is
     * null until onCreate has run.
     */
    private SlidingMenu slidingMenu;

    private void onItemClick(int pos) {
        switch(pos){
            default:
                break;
        }
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute requires; it
     * delegates to ToolbarHelper with the stored sliding menu.
     */
    public void onClick_slideMenu(View view) {
        ToolbarHelper.onClick_slideMenu(this, view, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.applyTheme(this);

        setContentView(R.layout.activity_agregados);

        ToolbarHelper.setupToolbar(this);

        slidingMenu = ToolbarHelper.createSlideMenu(this);

        // Any exception here, such as a null action bar, is ignored so that the rest of the screen
        // is still built.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            //bypass
        }

        recyclerView = (RecyclerView) findViewById(R.id.agregados_list_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.agregados_list_title_array));
        List<String> summaries = Arrays.asList(getResources().getStringArray(R.array.agregados_list_title_sub_array));
        adapter = new MainAdapter(this,titles, summaries, 8);

        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the clicked row view back to its adapter position, which is the value
                // onItemClick switches on.
                onItemClick(recyclerView.getChildAdapterPosition(view));
            }
        });

        // Setting the adapter to RecyclerView
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        // Each known item starts its screen by explicit class, and the info screen receives 22
        // under the key infomsg. Unknown ids start nothing, and every path still returns the
        // result of the superclass call.
        switch (item.getItemId()) {
            case R.id.main_action_about:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(intent);
                break;
            case R.id.main_action_info:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionInfo.class));
                intent.putExtra("infomsg", 22);
                startActivity(intent);
                break;
            case R.id.main_action_policy:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(intent);
                break;
            case R.id.main_action_changes:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainChanges.class));
                startActivity(intent);
                break;
            case R.id.main_action_config:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.agregados_fab);

        FabHelper.setupFab(this, fab, -1);

        super.onResume();
    }

}
