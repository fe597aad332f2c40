/*
 * Lists the cell records stored in the app's database in one of two ways. One way limits them to
 * the last day, week, month or year, newest first; the other lists all of them ordered by stored
 * usage time. The options menu picks the view: each filter handler checks exactly one of five
 * items and calls loadRadiobases with the matching constant, and onResume reloads whichever item
 * is checked. A delete option wipes the table after confirmation and reuses onResume to refresh.
 * onCreate shows the last day before the menu exists.
 */
package com.jalveza.etk.Views.Red;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.Radiobases;
import com.jalveza.etk.Dao.RadiobasesDao;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.Views.Main.MainActionInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RadiobasesUsadas extends AppCompatActivity {

    private SlidingMenu slidingMenu;

    private RecyclerView recyclerView;

    /**
     * The five menu items below stay null until onCreateOptionsMenu runs; onResume tests
     * item24Horas for null to detect that case.
     */
    MenuItem item24Horas;

    MenuItem itemWeek;

    MenuItem itemMonth;

    MenuItem itemYear;
    MenuItem itemOrderByUse;

    /**
     * Filter codes for loadRadiobases; because they are constant variables they can serve as
     * switch labels.
     */
    private final int filterDay = 0;
    private final int filterWeek = 1;
    private final int filterMonth = 2;
    private final int filterYear = 3;
    private final int sortByUse = 5;

    /**
     * Removes every stored record only after the user accepts; the dialog cannot be cancelled, so
     * one of the two buttons must be pressed.
     */
    private void showDeleteAllDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ApplicationETK global = (ApplicationETK) getApplication();
                // Deletes through the shared DaoSession held by ApplicationETK, the same session
                // that loadRadiobases reads from.
                global.getDaoSession().getRadiobasesDao().deleteAll();
                dialog.dismiss();
                // Calling onResume directly reloads the list under the checked filter and sets up
                // the floating button again; if the menu is not built yet, the deleted rows stay
                // on screen until the next load.
                onResume();
            }
        });
        builder.setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setMessage(getResources().getText(R.string.red_radiobasesusadas_spinnermenu5_dialog_text));
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Each time-window filter computes a cutoff from the current time and keeps records whose Date
     * is at or after it, newest first. sortByUse skips the cutoff and sorts all records by
     * TimeInMillisecondsUso, largest first. A new UsedCellAdapter replaces the old one only when a
     * query ran, so an unknown code leaves the screen unchanged.
     */
    public void loadRadiobases(int filter){
        List<Radiobases> radiobasesList = null;
        switch (filter){
            case filterDay://dia
                Calendar dayAgo = Calendar.getInstance();
                // Subtracting one calendar day from now gives the window behind the day filter.
                dayAgo.add(Calendar.DAY_OF_MONTH, -1);
                Date day = new Date(dayAgo.getTimeInMillis());
                RadiobasesDao radiobasesDaoDay = ((ApplicationETK) getApplication()).getDaoSession().getRadiobasesDao();
                radiobasesList = radiobasesDaoDay.queryBuilder()
                        .where(RadiobasesDao.Properties.Date.ge(day))
                        .orderDesc(RadiobasesDao.Properties.Date)
                        .list();
                break;
            case filterWeek://semana
                Calendar weekAgo = Calendar.getInstance();
                weekAgo.add(Calendar.DAY_OF_MONTH, -7);
                Date week = new Date(weekAgo.getTimeInMillis());
                RadiobasesDao radiobasesDaoWeek = ((ApplicationETK) getApplication()).getDaoSession().getRadiobasesDao();
                radiobasesList = radiobasesDaoWeek.queryBuilder()
                        .where(RadiobasesDao.Properties.Date.ge(week))
                        .orderDesc(RadiobasesDao.Properties.Date)
                        .list();
                break;
            case filterMonth://mes
                Calendar monthAgo = Calendar.getInstance();
                // Calendar clamps the day when the earlier month is shorter, so on the 31st the
                // cutoff lands on the previous month's last day.
                monthAgo.add(Calendar.MONTH, -1);
                Date month = new Date(monthAgo.getTimeInMillis());
                RadiobasesDao radiobasesDaoMonth = ((ApplicationETK) getApplication()).getDaoSession().getRadiobasesDao();
                radiobasesList = radiobasesDaoMonth.queryBuilder()
                        .where(RadiobasesDao.Properties.Date.ge(month))
                        .orderDesc(RadiobasesDao.Properties.Date)
                        .list();
                break;
            case filterYear://ANHO
                Calendar yearAgo = Calendar.getInstance();
                // Keeps records from the last year, newest first.
                yearAgo.add(Calendar.YEAR, -1);
                Date year = new Date(yearAgo.getTimeInMillis());
                RadiobasesDao radiobasesDaoYear = ((ApplicationETK) getApplication()).getDaoSession().getRadiobasesDao();
                radiobasesList = radiobasesDaoYear.queryBuilder()
                        .where(RadiobasesDao.Properties.Date.ge(year))
                        .orderDesc(RadiobasesDao.Properties.Date)
                        .list();
                break;
            // No date condition here: every stored record is listed, highest usage time first.
            case sortByUse:
                RadiobasesDao radiobasesDaoUse = ((ApplicationETK) getApplication()).getDaoSession().getRadiobasesDao();
                radiobasesList = radiobasesDaoUse.queryBuilder()
                        .orderDesc(RadiobasesDao.Properties.TimeInMillisecondsUso)
                        .list();
                break;
        }
        // radiobasesList is null only when filter matched no case; an empty query result still
        // replaces the adapter and clears the list.
        if(radiobasesList!=null) {
            UsedCellAdapter adapter = new UsedCellAdapter(RadiobasesUsadas.this, radiobasesList);
            recyclerView.setAdapter(adapter);
        }
    }

    public void onClick_slideMenu(View view){ ToolbarHelper.onClick_slideMenu(RadiobasesUsadas.this,view,slidingMenu); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_red_radiobases_usadas);
        ToolbarHelper.setupToolbar(this);
        slidingMenu = ToolbarHelper.createSlideMenu(this);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){}

        recyclerView= findViewById(R.id.red_radiobasesusadas_list_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Loads the one-day view at once, because the onResume that follows cannot reload while
        // the menu items are still null.
        loadRadiobases(filterDay);
    }

    /**
     * Keeps references to the five view items so the handlers and onResume can set and read their
     * checked state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_radiobases_usadas, menu);

        item24Horas = menu.findItem(R.id.red_radiobases_usadas_action_24horas);
        itemWeek = menu.findItem(R.id.red_radiobases_usadas_action_semana);
        itemMonth = menu.findItem(R.id.red_radiobases_usadas_action_mes);
        itemYear = menu.findItem(R.id.red_radiobases_usadas_action_anho);
        itemOrderByUse = menu.findItem(R.id.red_radiobases_usadas_action_ordenUso);

        return true;
    }

    /**
     * Handled items return true; the info item and every other unlisted item defer to the
     * superclass. The info screen receives infomsg 4.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        Intent intent = new Intent();

        boolean toReturn = true;

        switch (item.getItemId()){
            case R.id.main_action_info:
                intent.setComponent(new ComponentName(this, MainActionInfo.class));
                intent.putExtra("infomsg",4);
                startActivity(intent);
                toReturn = super.onOptionsItemSelected(item);
                break;
            case R.id.red_radiobases_usadas_action_borrar:
                showDeleteAllDialog();
                break;
            // Each filter case unchecks the other four before loading, so exactly one item stays
            // checked and onResume reloads only that view.
            case R.id.red_radiobases_usadas_action_24horas:
                item24Horas.setChecked(true);
                itemWeek.setChecked(false);
                itemMonth.setChecked(false);
                itemYear.setChecked(false);
                itemOrderByUse.setChecked(false);
                loadRadiobases(filterDay);
                break;
            case R.id.red_radiobases_usadas_action_semana:
                item24Horas.setChecked(false);
                itemWeek.setChecked(true);
                itemMonth.setChecked(false);
                itemYear.setChecked(false);
                itemOrderByUse.setChecked(false);
                loadRadiobases(filterWeek);
                break;
            case R.id.red_radiobases_usadas_action_mes:
                item24Horas.setChecked(false);
                itemWeek.setChecked(false);
                itemMonth.setChecked(true);
                itemYear.setChecked(false);
                itemOrderByUse.setChecked(false);
                loadRadiobases(filterMonth);
                break;
            case R.id.red_radiobases_usadas_action_anho:
                item24Horas.setChecked(false);
                itemWeek.setChecked(false);
                itemMonth.setChecked(false);
                itemYear.setChecked(true);
                itemOrderByUse.setChecked(false);
                loadRadiobases(filterYear);
                break;
            case R.id.red_radiobases_usadas_action_ordenUso:
                item24Horas.setChecked(false);
                itemWeek.setChecked(false);
                itemMonth.setChecked(false);
                itemYear.setChecked(false);
                itemOrderByUse.setChecked(true);
                loadRadiobases(sortByUse);
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    /**
     * Reloads on every return to the foreground so changes to the stored records since the last
     * load appear. Before the menu is built nothing is reloaded here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FabHelper.setupFab(RadiobasesUsadas.this,(FloatingActionButton) findViewById(R.id.red_radiobasesusadas_fab),2);
        if(item24Horas!=null){
            if(item24Horas.isChecked()){
                loadRadiobases(filterDay);
            }
            if(itemWeek.isChecked()){
                loadRadiobases(filterWeek);
            }
            if(itemMonth.isChecked()){
                loadRadiobases(filterMonth);
            }
            if(itemYear.isChecked()){
                loadRadiobases(filterYear);
            }
            if(itemOrderByUse.isChecked()){
                loadRadiobases(sortByUse);
            }
        }
    }
}
