/*
 * Shows a list of data plan options and dials a fixed service code for the one tapped, after a
 * confirmation dialog for most of them. onCreate fills a RecyclerView from two string arrays, and
 * the list position of a tap goes to handlePlanOption. That method either dials at once (position
 * 0) or opens a dialog whose buttons call one of the dial methods. Each dial method builds a tel:
 * URI and starts ACTION_CALL; if that throws, it calls requestCallPermission with its own request
 * code, and onRequestPermissionsResult uses that code to repeat the same dial once CALL_PHONE is
 * granted. The options menu opens the about, info, changes, policy and settings screens.
 */
package com.jalveza.etk.Views.Planes;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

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

/**
 * Clase para el manejo de la actividad 'Planes de Datos'
 */
public class PlanesDatos extends AppCompatActivity {
    /**
     * Built in onCreate and handed to ToolbarHelper each time the side-menu button is clicked.
     */
    private SlidingMenu slidingMenu;     //Menu lateral
    private RecyclerView recyclerView;
    /**
     * Kept as a field so the click listener set in onCreate stays attached for the life of the
     * activity.
     */
    private MainAdapter adapter;

    /**
     * There are eight distinct request codes, one per dial method, so a permission result can be
     * matched to the exact call to retry. As final ints with literal values they are constants
     * usable as case labels. A new dial option needs its own code here and its own case in
     * onRequestPermissionsResult.
     */
    private final int requestCodeDataCall = 30;             //ID para el permiso de llamar - plan de datos
    private final int requestCodeTxcActivate = 31;          //ID para el permiso de llamar - txc activar
    private final int requestCodeTxcDeactivate = 32;        //ID para el permiso de llamar - txc desactivar
    private final int requestCodeBolsa = 33;                //ID para el permiso de llamar - bolsa
    private final int requestCodePaquete600 = 34;           //ID para el permiso de llamar - paquete 600
    private final int requestCodePaquete1 = 35;             //ID para el permiso de llamar - paquete 1
    private final int requestCodePaquete25 = 36;           //ID para el permiso de llamar - paquete 25
    private final int requestCodePaquete4 = 37;             //ID para el permiso de llamar - paquete 4

    /**
     * Atiende el item seleccionado de los planes segun el parametro
     *
     * @param which Item seleccionado
     */
    private void handlePlanOption(int which){
        // Positions follow the order of the planes_datos_list_title_array resource, so reordering
        // that array without this switch changes which code is dialed. Positions outside 0 to 6,
        // including RecyclerView.NO_POSITION (-1), do nothing.
        switch (which){
            case 0:     //plan datos
                dialDataPlan();
                break;
            case 1:     //TXC
                showTxcDialog();
                break;
            case 2:     //bolsa
                showBolsaNautaDialog();
                break;
            case 3:     //paquete 600
                showPaquete600Dialog();
                break;
            case 4:     //paquete 1
                showPaquete1Dialog();
                break;
            case 5:     //paquete 25
                showPaquete25Dialog();
                break;
            case 6:     //paquete 4
                showPaquete4Dialog();
                break;
        }
    }

    /**
     * Crea el diálogo para TXC
     */
    private void showTxcDialog(){
        // Unlike the other dialogs, this one has no cancel button: positive activates and negative
        // deactivates. Leaving it with back or an outside tap, which a default cancelable dialog
        // allows, dials nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.planes_datos_dialog_txc_title)
                .setMessage(R.string.planes_datos_dialog_txc_msg)

                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_txc_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialTxcActivate();
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(getResources().getText(R.string.planes_datos_dialog_txc_ko), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialTxcDeactivate();
                        dialog.dismiss();
                    }
                })
        ;

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Crea el diálogo para el plan de datos de la Bolsa NAUTA
     */
    private void showBolsaNautaDialog(){
        // Confirm dials through dialBolsa; cancel only closes the dialog without dialing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.planes_datos_dialog_bolsanauta_title)
                .setMessage(R.string.planes_datos_dialog_bolsanauta_msg)

                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialBolsa();
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
        ;

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Crea el diálogo para el paquete 600
     */
    private void showPaquete600Dialog(){
        // Same confirm-then-dial shape as showBolsaNautaDialog, reusing its confirm label; only
        // the message and the dial method differ. showPaquete1Dialog, showPaquete25Dialog and
        // showPaquete4Dialog repeat this pattern with their own message and dial method.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.planes_datos_dialog_paquete_title)
                .setMessage(R.string.planes_datos_dialog_paquete_600_msg)

                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialPaquete600();
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
        ;

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Crea el diálogo para el paquete 1
     */
    private void showPaquete1Dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.planes_datos_dialog_paquete_title)
                .setMessage(R.string.planes_datos_dialog_paquete_1_msg)

                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialPaquete1();
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
        ;

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Crea el diálogo para el paquete 25
     */
    private void showPaquete25Dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.planes_datos_dialog_paquete_title)
                .setMessage(R.string.planes_datos_dialog_paquete_25_msg)

                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialPaquete25();
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
        ;

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Crea el diálogo para el paquete 4
     */
    private void showPaquete4Dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.planes_datos_dialog_paquete_title)
                .setMessage(R.string.planes_datos_dialog__paquete_4_msg)

                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialPaquete4();
                        dialog.dismiss();
                    }
                })

                .setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
        ;

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Hace la llamada al plan de datos
     */
    public void dialDataPlan(){
        // Option 0 is dialed directly with no confirmation dialog, unlike the other options. The #
        // is percent-encoded so that the tel: URI keeps it in the number instead of treating it as
        // the start of a fragment.
        String message = "*222*328";
        message = message + Uri.encode("#");
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + message));
            startActivity(intent);
        }catch (Exception e){
            // Without CALL_PHONE, startActivity throws a SecurityException. The catch hands over
            // this method's own request code, so a later grant redials this same code.
            requestCallPermission(requestCodeDataCall);
        }
    }

    /**
     * Solicita el permiso de hacer llamadas
     *
     * @param code  ID del request
     */
    public void requestCallPermission(final int code){
        // Shows nothing below Android 6.0. When CALL_PHONE is already granted, only a message that
        // the call could not start. The dialog can only be closed with its buttons.
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(getResources().getText(R.string.aceptar),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The code passed in comes back unchanged in
                                    // onRequestPermissionsResult, which is how the granted
                                    // permission is tied to the dial that failed.
                                    ActivityCompat.requestPermissions(PlanesDatos.this,
                                            new String[]{Manifest.permission.CALL_PHONE},
                                            code);
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton(getResources().getText(R.string.cancelar),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    // The permission is held, so the call failed for another reason: no app could place it
                    Toast.makeText(this, R.string.llamada_no_iniciada, Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception e){
            // Any failure while building the dialog is only logged, so the tapped option then does
            // nothing visible.
            Log.e("Main", "ERROR en los permisos");
        }
    }

    /**
     * Hace la llamada para activar TXC
     */
    public void dialTxcActivate(){
        // Same build-and-dial steps as dialDataPlan. Only the fixed code and the request code used
        // on failure differ, and that holds for each dial method below.
        String message = "*133*1*1*1";
        message = message + Uri.encode("#");

        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + message));
            startActivity(intent);
        }catch (Exception e){
            requestCallPermission(requestCodeTxcActivate);
        }
    }

    /**
     * Hace la llamada para desactivar TXC
     */
    public void dialTxcDeactivate(){
        String message = "*133*1*1*2";
        message = message + Uri.encode("#");

        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + message));
            startActivity(intent);
        }catch (Exception e){
            requestCallPermission(requestCodeTxcDeactivate);
        }
    }

    /**
     * Hace la llamada para contratar la bolsa
     */
    public void dialBolsa(){
        // The toast is shown each time this runs, including the redial after a grant, before the
        // call is attempted.
        Toast.makeText(this, "bolsa", Toast.LENGTH_LONG).show();
        String message = "*133*1*2";
        message = message + Uri.encode("#");

        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + message));
            startActivity(intent);
        }catch (Exception e){
            requestCallPermission(requestCodeBolsa);
        }
    }

    /**
     * Hace la llamada para contratar el paquete 600
     */
    public void dialPaquete600(){
        String message = "*133*1*3*1";
        message = message + Uri.encode("#");

        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + message));
            startActivity(intent);
        }catch (Exception e){
            requestCallPermission(requestCodePaquete600);
        }
    }

    /**
     * Hace la llamada para contratar el paquete 1
     */
    public void dialPaquete1(){
        String message = "*133*1*3*2";
        message = message + Uri.encode("#");

        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + message));
            startActivity(intent);
        }catch (Exception e){
            requestCallPermission(requestCodePaquete1);
        }
    }

    /**
     * Hace la llamada para contratar el paquete 25
     */
    public void dialPaquete25(){
        String message = "*133*1*3*3";
        message = message + Uri.encode("#");

        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + message));
            startActivity(intent);
        }catch (Exception e){
            requestCallPermission(requestCodePaquete25);
        }
    }

    /**
     * Hace la llamada para contratar el paquete 4
     */
    public void dialPaquete4(){
        String message = "*133*1*3*4";
        message = message + Uri.encode("#");

        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + message));
            startActivity(intent);
        }catch (Exception e){
            requestCallPermission(requestCodePaquete4);
        }
    }

    /**
     * Maneja el click del menu lateral
     */
    public void onClick_slideMenu(View view){
        ToolbarHelper.onClick_slideMenu(this, view, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be applied before setContentView for the inflated views to use it.
        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_planes_datos);

        ToolbarHelper.setupToolbar(this);
        slidingMenu = ToolbarHelper.createSlideMenu(this);
        try {
            // If there is no support action bar, this throws a NullPointerException, which is
            // ignored, and the Up button stays hidden.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);   //Mostrar el boton Up
        }catch (Exception ignored){

        }

        recyclerView = findViewById(R.id.planes_datos_list_recyclerview);

        // A vertical LinearLayoutManager lays the options out as a single column. The cast below
        // is needed because manager is declared as the base LayoutManager type.
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        ((LinearLayoutManager) manager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // Titles and subtitles come from two resource arrays. The order of the title array defines
        // the positions that handlePlanOption switches on.
        List<String> titulos = Arrays.asList(getResources().getStringArray(R.array.planes_datos_list_title_array));
        List<String> titulos_s = Arrays.asList(getResources().getStringArray(R.array.planes_datos_list_title_sub_array));
        adapter = new MainAdapter(this, titulos, titulos_s, 10);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getChildAdapterPosition turns the clicked row view into its adapter position,
                // which is the index handlePlanOption expects.
                handlePlanOption(recyclerView.getChildAdapterPosition(view));
            }
        });
        recyclerView.setAdapter(adapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case starts one screen by explicit component, and the info screen also receives the
        // infomsg extra. Every item, matched here or not, then goes on to the superclass, whose
        // result is returned.
        switch (item.getItemId()){
            case R.id.main_action_about: {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(intent);
                break;
            }

            case R.id.main_action_info: {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionInfo.class));
                intent.putExtra("infomsg", 25);
                startActivity(intent);
                break;
            }

            case R.id.main_action_changes: {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this, MainChanges.class));
                startActivity(intent);
                break;
            }

            case R.id.main_action_policy: {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(intent);
                break;
            }

            case R.id.main_action_config: {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(intent);
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each code declared above maps back to its dial method. On a grant the same dial is
        // repeated; on a denial or an empty result array, requestCallPermission shows the
        // explanation dialog again.
        switch (requestCode) {
            case requestCodeDataCall: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialDataPlan();
                } else {
                    requestCallPermission(requestCodeDataCall);
                }
                break;
            }

            case requestCodeTxcActivate: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialTxcActivate();
                } else {
                    requestCallPermission(requestCodeTxcActivate);
                }
                break;
            }

            case requestCodeTxcDeactivate: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialTxcDeactivate();
                } else {
                    requestCallPermission(requestCodeTxcDeactivate);
                }
                break;
            }

            case requestCodeBolsa: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialBolsa();
                } else {
                    requestCallPermission(requestCodeBolsa);
                }
                break;
            }

            case requestCodePaquete600: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPaquete600();
                } else {
                    requestCallPermission(requestCodePaquete600);
                }
                break;
            }

            case requestCodePaquete1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPaquete1();
                } else {
                    requestCallPermission(requestCodePaquete1);
                }
                break;
            }

            case requestCodePaquete25: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPaquete25();
                } else {
                    requestCallPermission(requestCodePaquete25);
                }
                break;
            }

            case requestCodePaquete4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPaquete4();
                } else {
                    requestCallPermission(requestCodePaquete4);
                }
                break;
            }


        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so the floating button is set up again each time
        // the activity resumes.
        FabHelper.setupFab(this, (FloatingActionButton) findViewById(R.id.planes_datos_fab), -1);
        super.onResume();
    }

}
