/*
 * Lists the voice plans and turns a tap on a row into a call to a service code, the same flow as
 * the SMS plans screen with six rows instead of five. Row 0 calls the activation code directly;
 * rows 1 to 5 show a confirmation dialog and dial only from its accept button. A failed
 * ACTION_CALL hands the dial's own request code (40 to 45) to requestCallPermission, and
 * onRequestPermissionsResult uses that code to choose which dial to repeat after a grant. Theme,
 * toolbar, sliding menu and floating button come from shared helpers, and the options menu opens
 * the app's other screens.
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
 * Every field below is assigned in onCreate, so the click handlers and the permission callback
 * assume it has already run.
 */
public class PlanesVoz extends AppCompatActivity {

    /**
     * Navegación lateral.
     */
    private SlidingMenu slidingMenu;

    /**
     * List: planes de voz.
     */
    private RecyclerView recyclerView;
    /**
     * Created in onCreate; the positions it reports decide the action in handlePlanSelection, so
     * the order of the title array fixes which plan each row buys.
     */
    private MainAdapter adapter;

    /**
     * Llamadas telefónicas
     */
    private final int requestCodeCall0 = 40;    // Activación
    /**
     * One request code per dial method (40 for activation, 41 to 45 for the plans) tells
     * onRequestPermissionsResult which dial to repeat. Every code must fit in the lower 16 bits, or
     * the support library rejects the permission request.
     */
    private final int requestCodeCall1 = 41;    // Plan 1
    /**
     * Codes 42 to 45 belong to dialVoicePlan2 to dialVoicePlan5; each needs a distinct value and a
     * matching case in onRequestPermissionsResult, or a grant would redo the wrong dial.
     */
    private final int requestCodeCall2 = 42;    // Plan 2
    private final int requestCodeCall3 = 43;    // Plan 3
    private final int requestCodeCall4 = 44;    // Plan 4
    private final int requestCodeCall5 = 45;    // Plan 5

    /**
     * Position 0 dials activation without asking; 1 to 5 open one confirmation dialog each.
     * Positions outside 0 to 5, such as -1 from an unbound row, match no case and nothing happens.
     * Worked case: the sixth row is position 5, so it opens showVoice40Dialog, whose accept button
     * runs dialVoicePlan5.
     */
    private void handlePlanSelection(int i){
        switch (i){
            case 0: dialVoiceActivation(); break;
            case 1: showVoice5Dialog(); break;
            case 2: showVoice10Dialog(); break;
            case 3: showVoice15Dialog(); break;
            case 4: showVoice25Dialog(); break;
            case 5: showVoice40Dialog(); break;
        }
    }

    /**
     * First plan dialog: a call happens only on the positive button; cancel just closes. The four
     * dialogs after it repeat this shape with their own message and dial method.
     */
    private void showVoice5Dialog(){
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(R.string.planes_voz_dialog_comprar_title)
                .setMessage(R.string.planes_voz_dialog_comprar_msg5)
                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dialing happens before dismiss; if it fails, the permission request
                        // below uses code 41, and the dialog still closes.
                        dialVoicePlan1();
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
     * Second plan confirmation, calling dialVoicePlan2 on accept.
     */
    private void showVoice10Dialog(){
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(R.string.planes_voz_dialog_comprar_title)
                .setMessage(R.string.planes_voz_dialog_comprar_msg10)
                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialVoicePlan2();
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
     * Third plan confirmation, calling dialVoicePlan3 on accept.
     */
    private void showVoice15Dialog(){
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(R.string.planes_voz_dialog_comprar_title)
                .setMessage(R.string.planes_voz_dialog_comprar_msg15)
                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialVoicePlan3();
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
     * Fourth plan confirmation, calling dialVoicePlan4 on accept.
     */
    private void showVoice25Dialog(){
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(R.string.planes_voz_dialog_comprar_title)
                .setMessage(R.string.planes_voz_dialog_comprar_msg25)
                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialVoicePlan4();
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
     * Fifth plan confirmation, calling dialVoicePlan5 on accept; its failure path uses code 45.
     */
    private void showVoice40Dialog(){
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(R.string.planes_voz_dialog_comprar_title)
                .setMessage(R.string.planes_voz_dialog_comprar_msg40)
                .setPositiveButton(getResources().getText(R.string.planes_datos_dialog_bolsanauta_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialVoicePlan5();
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
     * Activación del plan de voz.
     */
    public void dialVoiceActivation() {
        // The '#' is encoded to %23 because a raw '#' in the tel: URI would begin a fragment and
        // be dropped from the dialed string.
        String number = "*222*869" + Uri.encode("#");
        try {
            // ACTION_CALL dials immediately and needs CALL_PHONE at runtime from API 23 on; if the
            // permission is missing, startActivity throws a SecurityException caught below.
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
        }catch (Exception e){
            // Any exception ends here, including one for no app able to take the call;
            // requestCallPermission checks the permission to decide whether to ask for it or only
            // report the failure.
            requestCallPermission(requestCodeCall0);
        }
    }

    /**
     * Pedir permisos llamadas.
     */
    public void requestCallPermission (int request){
        // Before API 23 the permission comes with installation, so no request is made. If the
        // permission is already granted, no dialog is shown, only a message that the call could
        // not start.
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
                    dialogo.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request code given to this method is what
                            // onRequestPermissionsResult later receives, linking the system prompt
                            // back to the dial that failed.
                            ActivityCompat.requestPermissions(PlanesVoz.this,new String[]{Manifest.permission.CALL_PHONE}, request);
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
                    // Cannot be closed by back or an outside touch, so the user has to answer with
                    // one of the two buttons.
                    alert.setCancelable(false);
                    alert.show();
                } else {
                    // The permission is held, so the call failed for another reason: no app could place it
                    Toast.makeText(this, R.string.llamada_no_iniciada, Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception e){
            // A failure here is only written to the log; the user gets no dialog, no message and
            // no call.
            Log.e("Main","ERROR en los permisos");
        }
    }

    /**
     * Activación plan de voz 1.
     */
    public void dialVoicePlan1() {
        // Same pattern as dialVoiceActivation with the first plan code; failure goes through code
        // 41.
        String number = "*133*3*1" + Uri.encode("#");
        try {
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
        }catch (Exception e){
            requestCallPermission(requestCodeCall1);
        }
    }

    /**
     * Activación plan de voz 2.
     */
    public void dialVoicePlan2() {
        // Second plan code; failure goes through code 42.
        String number = "*133*3*2" + Uri.encode("#");
        try {
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
        }catch (Exception e){
            requestCallPermission(requestCodeCall2);
        }
    }

    /**
     * Activación plan de voz 3.
     */
    public void dialVoicePlan3() {
        // Third plan code; failure goes through code 43.
        String number = "*133*3*3" + Uri.encode("#");
        try {
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
        }catch (Exception e){
            requestCallPermission(requestCodeCall3);
        }
    }

    /**
     * Activación plan de voz 4.
     */
    public void dialVoicePlan4() {
        // Fourth plan code; failure goes through code 44.
        String number = "*133*3*4" + Uri.encode("#");
        try {
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
        }catch (Exception e){
            requestCallPermission(requestCodeCall4);
        }
    }

    /**
     * Activación plan de voz 5.
     */
    public void dialVoicePlan5() {
        // Fifth plan code; failure goes through code 45.
        String number = "*133*3*5" + Uri.encode("#");
        try {
            startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + number)));
        }catch (Exception e){
            requestCallPermission(requestCodeCall5);
        }
    }

    /**
     * [NAVIGATION_LATERAL] Botón acción
     */
    public void onClick_slideMenu(View view) {
        // Passes the view and the menu stored in onCreate to the shared helper; the public
        // single-View signature is the one a layout onClick attribute can bind to.
        ToolbarHelper.onClick_slideMenu(this, view, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_planes_voz);
        ToolbarHelper.setupToolbar(this);
        // Stored so that onClick_slideMenu can reach the same menu.
        slidingMenu = ToolbarHelper.createSlideMenu(this);
        try {
            // When no action bar exists this returns null and the call throws; the empty catch
            // lets onCreate go on, leaving the screen without the up arrow.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){    }

        // 🧱 Setup LIST
        recyclerView = (RecyclerView) findViewById(R.id.planes_voz_list_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The two arrays are read in parallel, title and subtitle by index, and that index is the
        // position later handed to handlePlanSelection; a new plan needs entries in both arrays
        // and a new case there.
        List<String> itemsNombre = Arrays.asList(getResources().getStringArray(R.array.planes_voz_list_title_array));
        List<String> itemsDescripcion = Arrays.asList(getResources().getStringArray(R.array.planes_voz_list_title_sub_array));

        // 🔌 Setup ADAPTER
        adapter = new MainAdapter(this, itemsNombre, itemsDescripcion, 11);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition maps the tapped view back to its array index, or -1 when
                // the view is not bound, a value handlePlanSelection skips.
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
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * [TOOLBAR] Pulsaciones del menú:
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each case opens one screen with an explicit intent; any other id goes on to the
            // superclass call below.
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
        // The superclass answer is returned even when a case above handled the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Método al rechazar o aceptar un permiso solicitado.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Picks the dial by request code. If the first result is a grant, that dial runs again;
        // otherwise, also when the result array is empty because the request was interrupted,
        // requestCallPermission shows the explanation dialog again. Unknown codes are ignored.
        switch (requestCode){
            case requestCodeCall0:
                // Checking the length first keeps an empty result array from being indexed.
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    dialVoiceActivation();
                }else{
                    requestCallPermission(requestCode);
                }
                break;
            case requestCodeCall1:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    dialVoicePlan1();
                }else{
                    requestCallPermission(requestCode);
                }
                break;
            case requestCodeCall2:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    dialVoicePlan2();
                }else{
                    requestCallPermission(requestCode);
                }
                break;
            case requestCodeCall3:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    dialVoicePlan3();
                }else{
                    requestCallPermission(requestCode);
                }
                break;
            case requestCodeCall4:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    dialVoicePlan4();
                }else{
                    requestCallPermission(requestCode);
                }
                break;
            case requestCodeCall5:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    dialVoicePlan5();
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
        // Set up on every resume, not only at creation, and before super.onResume is called.
        FabHelper.setupFab(this, (FloatingActionButton) findViewById(R.id.planes_voz_fab), -1);
        super.onResume();
    }
}
