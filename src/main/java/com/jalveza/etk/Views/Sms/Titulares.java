/*
 * Lists three SMS headline-news services. When the user picks a service, chooses subscribe or
 * cancel and confirms, the activity sends a fixed text to a short number with SmsManager. A tap
 * travels from the RecyclerView through showServiceDialog to a per-service option dialog, then to
 * confirmPayment or confirmCancellation, and finally to sendSms. Two inner receivers turn the sent
 * and delivery broadcasts into toasts, and the sent one also closes the progress dialog that
 * sendSms stores in a shared field. When sending throws, the SEND_SMS runtime permission is
 * requested with a code tied to the option, and onRequestPermissionsResult uses that code to
 * reopen the matching confirmation.
 */
package com.jalveza.etk.Views.Sms;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.telephony.SmsManager;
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

public class Titulares extends AppCompatActivity {

    private SlidingMenu slideMenu;
    private MainAdapter serviceAdapter;
    private RecyclerView recyclerView;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     * Each PL and Granma option has its own code, while all eight Cubadebate options share
     * requestCodeCubadebate.
     */
    private final int requestCodePl = 60;
    private final int requestCodePlCancel = 61;
    private final int requestCodeGranma = 62;
    private final int requestCodeGranmaCancel = 63;
    private final int requestCodeCubadebate = 64;
    /**
     * Created once with the activity and reused by every send, so registerReceiver and
     * unregisterReceiver always work on the same two instances.
     */
    SentSmsReceiver sentReceiver = new SentSmsReceiver();
    ReceivedSmsReceiver receivedReceiver = new ReceivedSmsReceiver();
    /**
     * Set by the first sendSms and never cleared; onDestroy does not read it and relies on
     * catching the unregister exception instead.
     */
    boolean receiversRegistered = false;
    /**
     * Holds only the dialog of the most recent sendSms call; SentSmsReceiver dismisses whatever
     * this field holds when a sent status arrives.
     */
    ProgressDialog progressDialog = null;

    /**
     * Passes the sliding menu built in onCreate to ToolbarHelper.
     */
    public void onClick_slideMenu(View v) {
        ToolbarHelper.onClick_slideMenu(this, v, slideMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView inflates the layout, otherwise the
        // views are built with the previous theme.
        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_sms_titulares);

        ToolbarHelper.setupToolbar(this);
        slideMenu = ToolbarHelper.createSlideMenu(this);

        //Poner la flecha de regreso en la barra superior
        try {
            // getSupportActionBar returns null when there is no action bar; the empty catch keeps
            // onCreate running in that case and leaves the up arrow off.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
        }

        recyclerView = (RecyclerView) findViewById(R.id.sms_titulares_list_recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The order of these string arrays fixes which row reaches which case in
        // showServiceDialog: row 0 Prensa Latina, row 1 Granma, row 2 Cubadebate.
        List<String> title = Arrays.asList(getResources().getStringArray(R.array.sms_titulares_list_title_array));
        List<String> titleSub = Arrays.asList(getResources().getStringArray(R.array.sms_titulares_list_title_sub_array));
        serviceAdapter = new MainAdapter(this, title, titleSub, 5);

        serviceAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition gives the clicked row's index, or
                // RecyclerView.NO_POSITION (-1) when the view is no longer bound, which falls to
                // the empty default case.
                showServiceDialog(recyclerView.getChildAdapterPosition(v));
            }
        });
        recyclerView.setAdapter(serviceAdapter);

    }

    /**
     * Maps a list row to its option dialog; any position outside 0 to 2 does nothing.
     */
    private void showServiceDialog(int position) {
        switch (position) {
            case 0:
                showPrensaLatinaDialog();
                break;
            case 1:
                showGranmaDialog();
                break;
            case 2:
                showCubadebateDialog();
                break;
            default:
        }
    }

    /**
     * Shows a two-item list. Index 0 subscribes by sending PL to 8100, and index 1 cancels by
     * sending CANCELAR PL to 8000, each after a confirmation. The request code travels along so
     * that a missing permission can be retried for the same option.
     */
    public void showPrensaLatinaDialog() {
        final CharSequence[] options = {getResources().getText(R.string.servicios_titulares_prensalatina_lista_alta), getResources().getText(R.string.servicios_titulares_prensalatina_lista_baja)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.servicios_titulares_prensalatina_lista_title));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // PL
                        confirmPayment("8100", "PL", requestCodePl);
                        break;
                    case 1:
                        // CANCELAR PL
                        confirmCancellation("8000", "CANCELAR PL", requestCodePlCancel);
                        break;
                    default:

                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Nothing is sent until the positive button is pressed. The number, text and request code are
     * final so the listener can hand them to sendSms later. It matches confirmCancellation except
     * for the message resource shown.
     */
    public void confirmPayment(final String numberOut, final String message, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendSms(numberOut, message, requestCode);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setMessage(getResources().getText(R.string.servicios_titulares_sms_pagar));
        dialog.show();

    }

    /**
     * Same flow as confirmPayment, with the cancellation warning as the dialog message.
     */
    public void confirmCancellation(final String numberOut, final String message, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendSms(numberOut, message, requestCode);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setMessage(getResources().getText(R.string.servicios_titulares_sms_cancelar));
        dialog.show();
    }

    /**
     * Builds a new progress dialog on every call, with 0 selecting the default dialog theme. The
     * dialog is shown only after sendTextMessage returns without throwing, so a send that throws
     * never leaves it on screen.
     */
    public void sendSms(String numberOut, String message, int requestCode) {

        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setMessage(getResources().getString(R.string.saldo_progresdialog_text));

        SmsManager smsManager = SmsManager.getDefault();
        // The sent and delivered PendingIntents differ only by action. The system fires them with
        // a result code that SentSmsReceiver and ReceivedSmsReceiver read through getResultCode.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent("SMS_ENVIADO"), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent("SMS_RECIVIDO"), 0);

        // Registration happens on the first send, not in onCreate. Until then, the receivers are
        // not registered at all; later sends reuse them.
        if (!receiversRegistered) {
            registerReceiver(sentReceiver, new IntentFilter("SMS_ENVIADO"));
            registerReceiver(receivedReceiver, new IntentFilter("SMS_RECIVIDO"));
            receiversRegistered = true;
        }

        try {

            // The null service-center argument uses the device default. Without SEND_SMS this call
            // throws SecurityException, which is the usual way control reaches the catch below.
            smsManager.sendTextMessage(numberOut, null, message, sentPI,
                    deliveredPI);
            progressDialog.show();

        } catch (Exception ex) {

            // Any exception leads here, not only a permission one. requestSmsPermission acts only
            // when SEND_SMS is missing on Android M or later; for other causes it shows nothing.
            requestSmsPermission(requestCode);
        }

    }

    //Metodo para las peticiones de permiso despues de M
    public void requestSmsPermission(final int requestCode) {
        try {

            //Si es M o mayor
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Si NO esta dado permiso
                if (ContextCompat.checkSelfPermission(Titulares.this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Titulares.this);
                    builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The answer to the system dialog arrives later in
                            // onRequestPermissionsResult, not in this listener.
                            ActivityCompat.requestPermissions(Titulares.this, new String[]{Manifest.permission.SEND_SMS}, requestCode);
                            dialog.dismiss();

                        }
                    }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    // Not cancelable, so the user has to press Accept or Cancel; Cancel only
                    // closes the dialog and makes no request.
                    alert.setCancelable(false);
                    alert.show();

                }
            }
        } catch (Exception e) {

            Log.e("Titulares", "ERROR en los permisos");
        }
    }

    /**
     * Handles the SMS_ENVIADO broadcast fired through sentPI once the radio has tried to send.
     * Each listed result closes the progress dialog and shows a toast; result codes not listed
     * leave both untouched.
     */
    class SentSmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            // getResultCode returns the outcome the system set on the PendingIntent, for example
            // Activity.RESULT_OK (-1) for a successful send.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    if (progressDialog != null) {
                        try {
                            // Exceptions from dismiss are swallowed so the toast below is still
                            // shown.
                            progressDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    Toast.makeText(Titulares.this, getResources().getString(R.string.sms_envido_ok),
                            Toast.LENGTH_LONG).show();

                    break;
                // These four failures share the generic not-sent message.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                case SmsManager.RESULT_ERROR_FDN_CHECK_FAILURE:
                case SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED:
                case SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED:
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    Toast.makeText(Titulares.this, getResources().getString(R.string.sms_envido_ko),
                            Toast.LENGTH_LONG).show();

                    break;
                // Radio off gets its own message; NULL_PDU and NO_SERVICE below reuse the generic
                // one.
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    Toast.makeText(Titulares.this, getResources().getString(R.string.sms_envido_ko_noradio),
                            Toast.LENGTH_LONG).show();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    Toast.makeText(Titulares.this, getResources().getString(R.string.sms_envido_ko),
                            Toast.LENGTH_LONG).show();
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    Toast.makeText(Titulares.this, getResources().getString(R.string.sms_envido_ko),
                            Toast.LENGTH_LONG).show();
                    break;
                // The send limit was hit, or the send was not allowed: the not-allowed message.
                case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    Toast.makeText(Titulares.this, getResources().getString(R.string.sms_envido_ko_nopermision),
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Handles SMS_RECIVIDO through deliveredPI, which fires only if the network returns a delivery
     * report. It leaves the progress dialog alone, since SentSmsReceiver has already handled it.
     */
    class ReceivedSmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Only RESULT_OK and RESULT_CANCELED produce a toast; other codes are ignored.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(Titulares.this,
                            getResources().getString(R.string.sms_resivido_ok), Toast.LENGTH_SHORT)
                            .show();

                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(Titulares.this,
                            getResources().getString(R.string.sms_resivido_ko), Toast.LENGTH_SHORT)
                            .show();

                    break;
            }
        }
    }

    /**
     * Same shape as showPrensaLatinaDialog: GRANMA goes to 8100 and GRANMA BAJA to 8000, each
     * option with its own request code.
     */
    public void showGranmaDialog() {
        final CharSequence[] options = {getResources().getText(R.string.servicios_titulares_granma_lista_alta), getResources().getText(R.string.servicios_titulares_prensalatina_lista_baja)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.servicios_titulares_granma_lista_title));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Granma
                        confirmPayment("8100", "GRANMA", requestCodeGranma);
                        break;
                    case 1:
                        // CANCELAR Granma
                        confirmCancellation("8000", "GRANMA BAJA", requestCodeGranmaCancel);
                        break;
                    default:

                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Eight options in subscribe and cancel pairs. Even indexes send a subscribe text to 8100 and
     * odd indexes a cancel text to 8000, for the general, sports, culture and health feeds. For
     * example, index 5 confirms and then sends CANCELAR Ccultura to 8000. The order of the options
     * array must stay in step with the case numbers.
     */
    public void showCubadebateDialog() {
        final CharSequence[] options = {
                getResources().getText(R.string.servicios_titulares_cubadebate_lista_alta),
                getResources().getText(R.string.servicios_titulares_cubadebate_lista_baja),
                getResources().getText(R.string.servicios_titulares_cubadebate_lista_deportes_alta),
                getResources().getText(R.string.servicios_titulares_cubadebate_lista_deportes_baja),
                getResources().getText(R.string.servicios_titulares_cubadebate_lista_culturales_alta),
                getResources().getText(R.string.servicios_titulares_cubadebate_lista_culturales_baja),
                getResources().getText(R.string.servicios_titulares_cubadebate_lista_salud_alta),
                getResources().getText(R.string.servicios_titulares_cubadebate_lista_salud_baja)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.servicios_titulares_cubadebate_lista_title));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // CUBADEBATE
                        confirmPayment("8100", "CUBADEBATE", requestCodeCubadebate);
                        break;
                    case 1:
                        // CANCELAR CUBADEBATE
                        confirmCancellation("8000", "BAJA CD", requestCodeCubadebate);
                        break;
                    case 2:
                        // DEPORTES
                        confirmPayment("8100", "CDEPORTES", requestCodeCubadebate);
                        break;
                    case 3:
                        // CANCELAR DEPORTES
                        confirmCancellation("8000", "CANCELAR Cdeportes", requestCodeCubadebate);
                        break;
                    case 4:
                        // CULTURALES
                        confirmPayment("8100", "CCULTURA", requestCodeCubadebate);
                        break;
                    case 5:
                        // CANCELAR CULTURALES
                        confirmCancellation("8000", "CANCELAR Ccultura", requestCodeCubadebate);
                        break;

                    case 6:
                        // Salud
                        confirmPayment("8100", "CSALUD", requestCodeCubadebate);
                        break;
                    case 7:
                        // CANCELAR Salud
                        confirmCancellation("8000", "CANCELAR Csalud", requestCodeCubadebate);
                        break;

                    default:

                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which is the case when no SMS was sent while this activity lived. Both
        // receivers are registered together in sendSms, so either both are registered or neither
        // is.
        try {
            unregisterReceiver(sentReceiver);
            unregisterReceiver(receivedReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item opens its screen through an explicit component, and the result of super
        // is returned for every item, handled or not.
        switch (item.getItemId()) {
            // Item 1 - ACERCA DE
            case R.id.main_action_about:
                Intent intentMainInfo = new Intent();
                intentMainInfo.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(intentMainInfo);
                break;
            // Item 2 - CAMBIOS DE ESTA VERSION
            case R.id.main_action_changes:
                Intent intentMainNotes = new Intent();
                intentMainNotes.setComponent(new ComponentName(this, MainChanges.class));
                startActivity(intentMainNotes);
                break;
            // Item 3 - MENU AYUDA
            case R.id.main_action_info:
                Intent intentHelp = new Intent();
                intentHelp.setComponent(new ComponentName(this, MainActionInfo.class));
                intentHelp.putExtra("infomsg", 10);
                startActivity(intentHelp);
                break;

            // Item 4 - ACTIVIDAD POLITICA
            case R.id.main_action_policy:
                Intent policyI = new Intent();
                policyI.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(policyI);
                break;
            // Item 5 - CONFIGURACION GENERAL
            case R.id.main_action_config:
                Intent configI = new Intent();
                configI.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(configI);
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the FAB is set up again each time the activity comes back to
        // the foreground.
        FloatingActionButton fb = (FloatingActionButton) findViewById(R.id.sms_titulares_fab);
        FabHelper.setupFab(this, fb, -1);
        super.onResume();
    }

    //Resultados de los permisos
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a grant, each case reopens the confirmation instead of sending directly, so the user
        // confirms once more before the SMS goes out. On a denial or an empty result, it asks
        // again through requestSmsPermission, which shows the explanation dialog while SEND_SMS is
        // still missing.
        switch (requestCode) {

            case requestCodePl: {
                // Si la petición es cancelada el arreglo esta vacío
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Se le ha dado al permiso, así que lanzar acción
                    // PL
                    confirmPayment("8100", "PL", requestCodePl);
                } else {
                    // El usuario sigue sin darnos el permiso
                    //Repetir petición de permiso
                    requestSmsPermission(requestCodePl);
                }
            }
            break;

            case requestCodePlCancel: {
                // Si la petición es cancelada el arreglo esta vacío
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Se le ha dado al permiso, así que lanzar acción
                    // CANCELAR PL
                    confirmCancellation("8000", "CANCELAR PL", requestCodePlCancel);
                } else {
                    // El usuario sigue sin darnos el permiso
                    //Repetir petición de permiso
                    requestSmsPermission(requestCodePlCancel);
                }
            }
            break;


            case requestCodeGranma: {
                // Si la petición es cancelada el arreglo esta vacío
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Se le ha dado al permiso, así que lanzar acción
                    // GRANMA
                    confirmPayment("8100", "GRANMA", requestCodeGranma);

                } else {
                    // El usuario sigue sin darnos el permiso
                    //Repetir petición de permiso
                    requestSmsPermission(requestCodeGranma);
                }
            }
            break;
            case requestCodeGranmaCancel: {
                // Si la petición es cancelada el arreglo esta vacío
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Se le ha dado al permiso, así que lanzar acción
                    // CANCELAR GRANMA

                    confirmCancellation("8000", "GRANMA BAJA", requestCodeGranmaCancel);
                } else {
                    // El usuario sigue sin darnos el permiso
                    //Repetir petición de permiso
                    requestSmsPermission(requestCodeGranmaCancel);
                }
            }
            break;
            // The eight Cubadebate options share this code, so the chosen option is unknown here
            // and the full list is shown again instead of one confirmation.
            case requestCodeCubadebate: {
                // Si la petición es cancelada el arreglo esta vacío
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Se le ha dado al permiso, así que lanzar acción
                    showCubadebateDialog();
                } else {
                    // El usuario sigue sin darnos el permiso
                    //Repetir petición de permiso
                    requestSmsPermission(requestCodeCubadebate);
                }
            }
            break;

        }
    }

}
