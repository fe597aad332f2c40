/*
 * Shows the serving GSM cell and the neighbouring cells as a list that is rebuilt each time the
 * telephony service reports new signal strengths. onCreate registers SignalStrengthListener, and
 * onDestroy unregisters it. The listener's callback rebuilds the shared cells list and hands it to
 * showCells, which puts a new NearbyCellAdapter on the RecyclerView. When the neighbour query
 * throws, requestLocationPermission explains and then asks for coarse location, and a denial in
 * onRequestPermissionsResult leads back to that explanation. An unknown serving signal opens a
 * dialog that closes the screen.
 */
package com.jalveza.etk.Views.Red;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;
import com.jalveza.etk.core.model.CellInfo;
import com.jalveza.etk.wifi.region.CellInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class RadiobasesCercanas extends AppCompatActivity {

    private SlidingMenu slidingMenu;

    private RecyclerView recyclerView;

    /**
     * Rebuilt by every signal callback and read by showCells; null until the first callback
     * arrives.
     */
    List<CellInfo> cells;

    TelephonyManager telephonyManager;

    SignalStrengthListener signalStrengthListener;

    /**
     * Last explanation dialog shown for the location permission, kept so that repeated callbacks
     * do not open a second one while it is still showing.
     */
    AlertDialog locationPermissionDialog = null;

    /**
     * Sent with the permission request and matched in onRequestPermissionsResult; as a final field
     * with a constant initializer it can serve as a switch case label.
     */
    private final int permissionRequestCode = 80;

    /**
     * Turns each signal-strength update into a complete list of cells for display.
     */
    private class SignalStrengthListener extends PhoneStateListener{

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // A new list per update means cells from earlier updates never carry over, and the
            // serving cell, when known, is always first.
            cells = new ArrayList<>();
            cells.clear();
            try {
                // 99 means the GSM signal strength is unknown
                if (signalStrength.getGsmSignalStrength() != 99) {
                    // Converts the GSM ASU reading (0 to 31) to dBm: for example 20 becomes
                    // 2*20-113 = -73 dBm, and 0 becomes -113.
                    int signal = (2 * signalStrength.getGsmSignalStrength()) - 113;
                    // The first and third values of the returned array fill the same two CellInfo
                    // fields that neighbours fill with cell id and location area code; the final
                    // true marks this entry as the serving cell.
                    int[] cell = CellInfoUtil.cellInfo(RadiobasesCercanas.this);
                    CellInfo cellInfo = new CellInfo(""+cell[0], ""+cell[2], signal, true);
                    cells.add(cellInfo);
                }else{
                    showNoSignalDialog();
                }
            }catch (Exception ee){
                Log.e("RadiobasesCercanas","ERROR en MyTelefonoStateListener");
            }
            // Starts empty, so the loop below runs zero times if the query throws or gives null
            // (no neighbour list, as newer phones answer).
            List<NeighboringCellInfo> neighboringCellInfoList = new ArrayList<>();
            try{
                List<NeighboringCellInfo> neighbours = telephonyManager.getNeighboringCellInfo();
                if (neighbours != null) neighboringCellInfoList = neighbours;
            }catch (Exception e){
                // A throw here is treated as missing location permission; this branch can run on
                // every update that fails, but requestLocationPermission opens no new prompt while
                // one is showing.
                requestLocationPermission(permissionRequestCode);
            }

            for (NeighboringCellInfo neighboringCellInfo: neighboringCellInfoList){
                int rssi = neighboringCellInfo.getRssi();
                // Applies the same ASU-to-dBm conversion to the neighbour RSSI. An unknown RSSI
                // (99) becomes 0, which the list shows as no reading.
                int signal = rssi == NeighboringCellInfo.UNKNOWN_RSSI ? 0 : (2 * rssi) - 113;
                // Neighbours are marked false, as opposed to the serving cell's true.
                CellInfo cellInfo = new CellInfo(""+neighboringCellInfo.getCid(), ""+neighboringCellInfo.getLac(), signal, false);
                cells.add(cellInfo);
            }
            // Runs on every update, even when no serving cell was added, so the list can show
            // neighbours only or be empty.
            showCells();
        }
    }

    /**
     * Blocks the screen with a message that cannot be cancelled; accepting closes the activity
     * with finish, since there is no signal to show.
     */
    public void showNoSignalDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setMessage(getResources().getText(R.string.red_radiobasescercanas_dialogo_text));
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Prompts only on API 23 and above when coarse location is not granted and no prompt is
     * showing yet. The system request is
     * made only after the user accepts the explanation dialog.
     */
    public void requestLocationPermission(final int PERMISSION_REQUEST_CODE){
        // Any failure while checking or building the dialog is logged here and does not reach the
        // signal callback that called this method.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(RadiobasesCercanas.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && (locationPermissionDialog == null || !locationPermissionDialog.isShowing())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(RadiobasesCercanas.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    // Stored after show so that the isShowing check above can tell a prompt is
                    // already on screen.
                    locationPermissionDialog = alertDialog;
                }
            }
        }catch (Exception e){
            Log.e("RadiobasesCercanas","ERROR en los permisos");
        }
    }


    /**
     * A denial, or an empty result from a cancelled request, re-opens the explanation dialog; a
     * grant needs no action because the next signal update queries neighbours again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case permissionRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }else{
                    requestLocationPermission(permissionRequestCode);
                }
                return;
            }
        }
    }

    /**
     * Builds a fresh adapter over the current cells list on each call rather than updating the
     * existing one.
     */
    public void showCells(){
        NearbyCellAdapter adapter = new NearbyCellAdapter(this,cells);
        recyclerView.setAdapter(adapter);
    }

    public void onClick_slideMenu(View view){ ToolbarHelper.onClick_slideMenu(RadiobasesCercanas.this,view,slidingMenu); }

    /**
     * Registration for signal updates comes after the RecyclerView setup because every callback
     * ends in showCells, which uses recyclerView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_red_radiobases_cercanas);
        ToolbarHelper.setupToolbar(this);
        slidingMenu = ToolbarHelper.createSlideMenu(this);

        // If the action bar is missing, the resulting exception is swallowed and the screen opens
        // without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){}

        recyclerView= findViewById(R.id.red_radiobasescercanas_list_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        signalStrengthListener = new SignalStrengthListener();
        telephonyManager.listen(signalStrengthListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Stops signal updates before the activity goes away; without this the listener would keep
     * rebuilding the list and opening dialogs for a finished screen.
     */
    @Override
    protected void onDestroy() {
        telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each known item opens its screen, and the info screen receives infomsg 3; the return value
     * is left to the superclass for every item.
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
                intent.putExtra("infomsg",3);
                startActivity(intent);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the floating button with the value 3 each time the screen returns to the foreground,
     * before the superclass call.
     */
    @Override
    protected void onResume() {
        FabHelper.setupFab(RadiobasesCercanas.this,(FloatingActionButton) findViewById(R.id.red_radiobasescercanas_fab),3);
        super.onResume();
    }
}
