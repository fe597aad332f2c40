/*
 * Shows a vertical list of plan categories and opens a different activity for each tapped row,
 * chosen by the row's position. onCreate builds the sliding menu, the toolbar and the list, and
 * stores the menu for onClick_slideMenu. The toolbar menu opens the app's shared about, changes,
 * settings, info and policy screens. onResume sets up the floating button again each time the
 * activity returns to the foreground.
 */
package com.jalveza.etk.Views.Planes;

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

public class Planes extends AppCompatActivity {

    /**
     * Built in onCreate and handed to ToolbarHelper on every slide-menu click, so those clicks
     * rely on onCreate having run first.
     */
    private SlidingMenu slidingMenu;
    private RecyclerView recyclerView;
    private MainAdapter adapter;


    /**
     * Positions 0–3 open the data, voice, SMS and friends plan screens. Any other value matches no
     * case and does nothing, including RecyclerView.NO_POSITION (-1), which
     * getChildAdapterPosition returns for a view no longer bound to the adapter.
     */
    private void openPlanesActivity(int item){
        switch (item) {
            case 0:{
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this, PlanesDatos.class));
                startActivity(intent);
            }
            break;
            case 1:{
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this, PlanesVoz.class));
                startActivity(intent);
            }
            break;
            case 2:{
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this, PlanesSms.class));
                startActivity(intent);
            }
            break;
            case 3:{
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this, PlanesAmigos.class));
                startActivity(intent);
            }
            break;
        }
    }


    /**
     * Takes a View so it fits a click-handler signature, and passes the tap on to ToolbarHelper
     * together with the menu built in onCreate.
     */
    public void onClick_slideMenu(View v) {
        ToolbarHelper.onClick_slideMenu(this, v, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any theme it sets is in place when the layout is
        // inflated.
        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_planes);
        ToolbarHelper.setupToolbar(this);
        //Sets left Sliding Menu
        slidingMenu = ToolbarHelper.createSlideMenu(this);

        //Sets back arrow
        try {
            // getSupportActionBar() can return null when the theme has no action bar; the empty
            // catch then leaves the back arrow off and lets setup continue.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e){

        }

        //Sets main list
        recyclerView = (RecyclerView) findViewById(R.id.planes_list_recyclerview);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // Rows appear in the order of these resource arrays, and that order is what
        // openPlanesActivity switches on, so reordering planes_list_title_array means the cases
        // 0–3 must be reordered as well.
        List<String> texts = Arrays.asList(getResources().getStringArray(R.array.planes_list_title_array));
        List<String> texts2 = Arrays.asList(getResources().getStringArray(R.array.planes_list_title_sub_array));

        adapter = new MainAdapter(this, texts, texts2, 9);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Turns the tapped row view into its adapter position, which is the index used by
                // the switch in openPlanesActivity.
                int item = recyclerView.getChildAdapterPosition(v);
                openPlanesActivity(item);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.main_action_about:
                Intent intentA = new Intent();
                intentA.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(intentA);
                break;
            case R.id.main_action_changes:
                Intent intentC = new Intent();
                intentC.setComponent(new ComponentName(this, MainChanges.class));
                startActivity(intentC);
                break;
            case R.id.main_action_config:
                Intent intentF = new Intent();
                intentF.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(intentF);
                break;
            case R.id.main_action_info:
                Intent intentI = new Intent();
                intentI.setComponent(new ComponentName(this, MainActionInfo.class));
                // MainActionInfo receives 25 under the "infomsg" key; PlanesAmigos sends 26 here,
                // so the info screen can tell which list opened it.
                intentI.putExtra("infomsg", 25);
                startActivity(intentI);
                break;
            case R.id.main_action_policy:
                Intent intentP = new Intent();
                intentP.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(intentP);
                break;
        }

        // Every item, handled above or not, still reaches the base class, and its return value is
        // what this method returns; that is how the Home/Up arrow gets handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The button is looked up and set up again on every resume, before super.onResume(), so
        // any change FabHelper makes is redone each time the screen comes back.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.planes_fab);
        FabHelper.setupFab(this,fab,-1);
        super.onResume();
    }
}
