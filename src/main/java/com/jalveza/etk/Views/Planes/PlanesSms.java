/*
 * Shows the SMS plans as a vertical list and turns a tap on a row into a phone call to a service
 * code. Row 0 dials the activation code at once, while rows 1 to 4 first open a confirmation
 * dialog whose accept button dials that plan's code. Each dial starts an ACTION_CALL intent and,
 * if that throws, hands its own request code to requestCallPermission; onRequestPermissionsResult
 * later maps the code back to the same dial method and repeats it once the permission is granted.
 * The theme, toolbar, sliding menu and floating button are set up through shared helpers, and the
 * options menu opens the app's other screens.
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
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.MainAdapter;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;

import java.util.Arrays;
import java.util.List;

/**
 * The menu, list and adapter fields are only set in onCreate, so every handler below relies on
 * onCreate having run first.
 */
public class PlanesSms extends AppCompatActivity {

    /**
     * Navegación lateral.
     */
    private SlidingMenu slidingMenu;

    /**
     * List: planes de SMS.
     */
    private RecyclerView recyclerView;
    /**
     * Built in onCreate from two string arrays; the row positions it reports are what
     * handlePlanSelection switches on, so the order of the title array decides which action each
     * row runs.
     */
    private MainAdapter adapter;

    /**
     * Llamadas telefónicas
     */
    private final int requestCodeCall0 = 50;    // Activación
    /**
     * Each dial method owns one request code (50 for activation, 51 to 54 for the plans), so
     * onRequestPermissionsResult knows which dial to repeat. Values must fit in the lower 16 bits,
     * because the support library rejects larger permission request codes.
     */
    private final int requestCodeCall1 = 51;    // Plan 1
    /**
     * Codes 52 to 54 belong to dialSmsPlan2 to dialSmsPlan4; each must stay distinct and keep its
     * case in onRequestPermissionsResult, or a granted permission would repeat the wrong dial.
     */
    private final int requestCodeCall2 = 52;    // Plan 2
    private final int requestCodeCall3 = 53;    // Plan 3
    private final int requestCodeCall4 = 54;    // Plan 4

    /**
     * Maps an adapter position to an action: 0 dials activation with no dialog, 1 to 4 ask for
     * confirmation first. Any other value, including -1 for a view that is no longer bound,
     * matches no case and the tap does nothing. For example a tap on the third row gives position
     * 2 and opens the dialog for the second plan.
     */
    private void handlePlanSelection(int i){
        switch (i){
            case 0: dialSmsActivation(); break;
            case 1: showSms10Dialog(); break;
            case 2: showSms20Dialog(); break;
            case 3: showSms35Dialog(); break;
            case 4: showSms45Dialog(); break;
        }
    }

    /**
     * Confirmation for plan 1: only the positive button dials, and cancel places no call. The
     * three dialogs below follow the same shape and differ only in message and dial method.
     */
    private void showSms10Dialog(){
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(R.string.planes_sms_dialog_comprar_title)
                .setMessage(R.string.planes_sms_dialog_comprar_msgsms10)
                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On failure this dial asks for the permission with code 51; the dialog is
                        // dismissed afterwards whether or not the call started.
                        dialSmsPlan1();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = dialogo.create();
        alert.show();
    }

    /**
     * Same flow as the plan 1 dialog, with the second plan's message and dialSmsPlan2 behind the
     * accept button.
     */
    private void showSms20Dialog(){
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(R.string.planes_sms_dialog_comprar_title)
                .setMessage(R.string.planes_sms_dialog_comprar_msgsms20)
                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialSmsPlan2();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = dialogo.create();
        alert.show();
    }

    /**
     * Plan 3 confirmation; accept calls dialSmsPlan3.
     */
    private void showSms35Dialog(){
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(R.string.planes_sms_dialog_comprar_title)
                .setMessage(R.string.planes_sms_dialog_comprar_msgsms35)
                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialSmsPlan3();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = dialogo.create();
        alert.show();
    }

    /**
     * Plan 4 confirmation; accept calls dialSmsPlan4, whose failure path uses code 54.
     */
    private void showSms45Dialog(){
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(R.string.planes_sms_dialog_comprar_title)
                .setMessage(R.string.planes_sms_dialog_comprar_msgsms45)
                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialSmsPlan4();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = dialogo.create();
        alert.show();
    }

    /**
     * Activación del plan SMS.
     */
    public void dialSmsActivation() {
        // Uri.encode turns the '#' into %23; a bare '#' inside a tel: URI would be read as the
        // start of a fragment and would not reach the dialer.
        String number = "*222*767" + Uri.encode("#");
        try {
            // ACTION_CALL places the call without showing the dialer, so from API 23 on it needs
            // the CALL_PHONE runtime permission; without it startActivity throws a
            // SecurityException, which lands in the catch below.
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
        }catch (Exception e){
            // Every exception takes this path, not only a missing permission;
            // requestCallPermission tells the cases apart by checking the permission.
            requestCallPermission(requestCodeCall0);
        }
    }

    /**
     * Pedir permisos llamadas.
     */
    public void requestCallPermission (int request){
        // Below API 23 permissions are granted at install time, so nothing is requested there.
        // When the permission is already held, it only says that the call could not start.
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
                    dialogo.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request code passed in comes back in onRequestPermissionsResult,
                            // which is how the right dial is retried after the system prompt.
                            ActivityCompat.requestPermissions(PlanesSms.this,new String[]{Manifest.permission.CALL_PHONE},request);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = dialogo.create();
                    alert.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    // Not cancelable, so back or a touch outside does not close it; the user must
                    // choose accept or cancel.
                    alert.setCancelable(false);
                    alert.show();
                } else {
                    // The permission is held, so the call failed for another reason: no app could place it
                    Toast.makeText(this, R.string.llamada_no_iniciada, Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception e){
            // Any failure while building or showing the dialog is only logged; no call is made and
            // the user sees nothing.
            Log.e("Main","ERROR en los permisos");
        }
    }

    /**
     * Activación plan SMS 1.
     */
    public void dialSmsPlan1() {
        // Same pattern as dialSmsActivation with the plan 1 code; a failed start goes through code
        // 51.
        String number = "*133*2*1" + Uri.encode("#");
        try {
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
        }catch (Exception e){
            requestCallPermission(requestCodeCall1);
        }
    }

    /**
     * Activación plan SMS 2.
     */
    public void dialSmsPlan2() {
        // Plan 2 code; a failed start goes through code 52.
        String number = "*133*2*2" + Uri.encode("#");
        try {
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
        }catch (Exception e){
            requestCallPermission(requestCodeCall2);
        }
    }

    /**
     * Activación plan SMS 3.
     */
    public void dialSmsPlan3() {
        // Plan 3 code; a failed start goes through code 53.
        String number = "*133*2*3" + Uri.encode("#");
        try {
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
        }catch (Exception e){
            requestCallPermission(requestCodeCall3);
        }
    }

    /**
     * Activación plan SMS 4.
     */
    public void dialSmsPlan4() {
        // Plan 4 code; a failed start goes through code 54.
        String number = "*133*2*4" + Uri.encode("#");
        try {
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
        }catch (Exception e){
            requestCallPermission(requestCodeCall4);
        }
    }

    /**
     * [NAVIGATION_LATERAL] Botón acción
     */
    public void onClick_slideMenu(View view) {
        // Hands the tapped view and the menu created in onCreate to the shared helper; public with
        // a single View parameter, the form a layout onClick attribute requires.
        ToolbarHelper.onClick_slideMenu(this, view, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_planes_sms);
        ToolbarHelper.setupToolbar(this);
        // Kept in a field because onClick_slideMenu needs the same menu later.
        slidingMenu = ToolbarHelper.createSlideMenu(this);
        try {
            // getSupportActionBar returns null when no action bar is set; the empty catch swallows
            // the resulting exception so the screen still opens, only without the up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){    }

        // 🧱 Setup LIST
        recyclerView = (RecyclerView) findViewById(R.id.planes_sms_list_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Titles and subtitles come from two parallel arrays; an entry's index is the position
        // handlePlanSelection receives, so adding or reordering entries needs a matching change
        // there.
        List<String> itemsNombre = Arrays.asList(getResources().getStringArray(R.array.planes_sms_list_title_array));
        List<String> itemsDescripcion = Arrays.asList(getResources().getStringArray(R.array.planes_sms_list_title_sub_array));

        // 🔌 Setup ADAPTER
        adapter = new MainAdapter(this, itemsNombre, itemsDescripcion, 12);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition turns the tapped row view back into its index in the
                // arrays; for a view that is not bound it returns -1, which handlePlanSelection
                // ignores.
                handlePlanSelection(recyclerView.getChildAdapterPosition(v));
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * [TOOLBAR] Mostrar menú:
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true keeps the inflated menu visible.
        return true;
    }

    /**
     * [TOOLBAR] Pulsaciones del menú:
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each case starts one screen through an explicit intent; ids not listed here fall
            // through to the superclass handling below.
            case R.id.main_action_about:
                Intent intentAbout = new Intent();
                intentAbout.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(intentAbout);
                break;
            case R.id.main_action_changes:
                Intent intentChanges = new Intent();
                intentChanges.setComponent(new ComponentName(this, MainChanges.class));
                startActivity(intentChanges);
                break;
            case R.id.main_action_config:
                Intent intentConf = new Intent();
                intentConf.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(intentConf);
                break;
            case R.id.main_action_info:
                Intent intentInfo = new Intent();
                intentInfo.setComponent(new ComponentName(this, MainActionInfo.class));
                intentInfo.putExtra("infomsg",25);
                startActivity(intentInfo);
                break;
            case R.id.main_action_policy:
                Intent intentPolicy = new Intent();
                intentPolicy.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(intentPolicy);
                break;
        }
        // The superclass result is returned even after a case matched, so a handled item still
        // reports whatever the default handling gives.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Método al rechazar o aceptar un permiso solicitado.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Routes the result by request code back to the dial that asked. A grant repeats that
        // dial; a denial, or an empty result array from an interrupted request, calls
        // requestCallPermission again and shows the explanation dialog once more. Codes not listed
        // are ignored.
        switch (requestCode){
            case requestCodeCall0:
                // The length check comes first so an empty result array is never indexed.
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    dialSmsActivation();
                }else{
                    requestCallPermission(requestCode);
                }
                break;
            case requestCodeCall1:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    dialSmsPlan1();
                }else{
                    requestCallPermission(requestCode);
                }
                break;
            case requestCodeCall2:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    dialSmsPlan2();
                }else{
                    requestCallPermission(requestCode);
                }
                break;
            case requestCodeCall3:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    dialSmsPlan3();
                }else{
                    requestCallPermission(requestCode);
                }
                break;
            case requestCodeCall4:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    dialSmsPlan4();
                }else{
                    requestCallPermission(requestCode);
                }
                break;
        }
    }

    /**
     * Se configura de nuevo el FAB al volver.
     */
    @Override
    protected void onResume() {
        // Runs on every return to this screen, not only after onCreate, and before super.onResume.
        FabHelper.setupFab(this, (FloatingActionButton) findViewById(R.id.planes_sms_fab), -1);
        super.onResume();
    }
}
