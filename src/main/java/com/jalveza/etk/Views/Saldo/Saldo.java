/*
 * Activity that shows a vertical menu of options and turns each tap into an action. An action can
 * dial a fixed code string with ACTION_CALL, open a dialog that collects a 16-character code and
 * dials it, start SaldoEnviar, or send a fixed SMS body to 2266. When a dial or send throws, the
 * matching request method asks for CALL_PHONE or SEND_SMS under one of the request code constants.
 * onRequestPermissionsResult then uses that code to retry the same action on a grant, or to ask
 * again on a denial. The SMS path shares state with the two inner receivers: sendSms registers
 * them once and shows progressDialog, SentSmsReceiver dismisses it when the send result arrives,
 * and onDestroy unregisters them.
 */
package com.jalveza.etk.Views.Saldo;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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

public class Saldo extends AppCompatActivity {

    /**
     * These codes are case labels in onRequestPermissionsResult and sendSms, so they must stay
     * distinct constants.
     */
    private final int balanceRequestCode = 30;
    private final int rechargeRequestCode = 31;
    private final int bonusRequestCode = 32;
    private final int offersRequestCode = 33;
    private final int ratesRequestCode = 34;
    private final int promoRequestCode = 35;
    private RecyclerView recyclerView;
    private MainAdapter menuAdapter;
    private SlidingMenu slidingMenu;
    /**
     * Receives the "SMS_ENVIADO" broadcast carrying the send result. It is created with the
     * activity so the same instance can be registered in sendSms and unregistered in onDestroy.
     */
    SentSmsReceiver sentReceiver = new SentSmsReceiver();
    /**
     * Receives the "SMS_RECIVIDO" delivery report. It is registered and unregistered together with
     * sentReceiver.
     */
    ReceivedSmsReceiver receivedReceiver = new ReceivedSmsReceiver();
    /**
     * Set after the first registration, so repeated sends do not register the same receivers
     * twice.
     */
    boolean receiversRegistered = false;
    /**
     * Replaced by each sendSms call and dismissed by SentSmsReceiver. It is null until the first
     * send, which is why the receiver checks it before dismissing.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_saldo);
        ToolbarHelper.setupToolbar(this);
        // The menu is kept in a field because onClick_slideMenu passes it back to ToolbarHelper on
        // each click.
        slidingMenu = ToolbarHelper.createSlideMenu(this);
        //Para poder usar la flecha Atras
        try {
            //Crear boton de back-
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        recyclerView = (RecyclerView) findViewById(R.id.saldo_list_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The two string arrays give each row its title and subtitle. Their order fixes the row
        // positions that dispatchOption switches on.
        List firstTitleList = Arrays.asList(getResources().getStringArray(R.array.saldo_list_title_array));
        List secondTitleList = Arrays.asList(getResources().getStringArray(R.array.saldo_list_title_sub_array));
        menuAdapter = new MainAdapter(this, firstTitleList, secondTitleList, 2);
        menuAdapter.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getChildAdapterPosition maps the clicked row view back to its adapter index. For
                // a view that is no longer bound it returns RecyclerView.NO_POSITION (-1), which
                // matches no case in dispatchOption.
                dispatchOption(recyclerView.getChildAdapterPosition(view));
            }
        });
        recyclerView.setAdapter(menuAdapter);
    }

    /**
     * Forwards the click, together with the menu created in onCreate, to ToolbarHelper.
     */
    public void onClick_slideMenu(View v) {
        ToolbarHelper.onClick_slideMenu(this, v, slidingMenu);
    }

    /**
     * Row positions 0 to 6 select the action; any other position, including -1, does nothing.
     * Reordering the title arrays changes which action a row triggers unless these cases change
     * with them.
     */
    private void dispatchOption(int i) {
        switch (i) {
            case 0:
                callBalance();
                break;
            case 1:
                showRechargeDialog();
                break;
            case 2:
                Intent intent_saldo_enviar = new Intent();
                intent_saldo_enviar.setComponent(new ComponentName(this, SaldoEnviar.class));
                startActivity(intent_saldo_enviar);
                break;
            case 3:
                callBonus();
                break;
            case 4:
                showOffers();
                break;
            case 5:
                showRates();
                break;
            case 6:
                callPromo();
                break;
        }
    }

    /**
     * "#" is percent-encoded because in a tel: URI it would otherwise start a fragment and be cut
     * from the dialed number. Any exception from startActivity, including one from a missing
     * CALL_PHONE permission, starts the permission flow under balanceRequestCode.
     */
    public void callBalance() {
        String phone = "*222" + Uri.encode("#");
        try {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } catch (Exception e) {
            requestCallPermission(balanceRequestCode);
        }
    }

    /**
     * When CALL_PHONE is not granted, shows an explanation dialog before the system prompt. Accept
     * requests the permission with the caller's code, so onRequestPermissionsResult can resume
     * that same action. Permissions are granted at install time below API 23, so nothing is shown
     * on those releases.
     */
    public void requestCallPermission(final int requestCode) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(Saldo.this,
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    requestCode);

                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Create the AlertDialog object
                    AlertDialog alert = builder.create();
                    alert.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    // Not cancelable, so only Accept or Cancel closes it.
                    alert.setCancelable(false);
                    alert.show();
                } else {
                    // The permission is held, so the call failed for another reason: no app could place it
                    Toast.makeText(this, R.string.llamada_no_iniciada, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception exc) {
            // Any failure while building or showing the dialog is only logged, and the user sees
            // nothing.
            Log.e("Main", "ERROR en los permisos");
        }
    }

    /**
     * Sends smsBody to scNumber. Sent and delivery status come back as the broadcasts
     * "SMS_ENVIADO" and "SMS_RECIVIDO". The progress text is picked by request code; any code
     * other than offersRequestCode or ratesRequestCode leaves it empty.
     */
    public void sendSms(String scNumber, String smsBody, int requestCode) {
        String mensaje = "";

        switch (requestCode) {
            case offersRequestCode:
                mensaje = getResources().getString(R.string.saldo_progresdialog_text);
                break;
            case ratesRequestCode:
                mensaje = getResources().getString(R.string.saldo_progresdialog_text);
                break;
        }

        // A new dialog is created on every call and replaces the field, so the receiver only
        // dismisses the latest one.
        progressDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(mensaje);

        SmsManager sm = SmsManager.getDefault();

        // Both PendingIntents use request code 0 but have different actions, so the system keeps
        // them as two separate broadcasts. SmsManager fires the first with the send result code
        // and the second when a delivery report arrives.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                new Intent("SMS_ENVIADO"), 0);

        PendingIntent pi2 = PendingIntent.getBroadcast(this, 0,
                new Intent("SMS_RECIVIDO"), 0);

        // The receivers are registered before the first send, so the status broadcasts are not
        // missed; later sends reuse them.
        if (!receiversRegistered) {
            registerReceiver(sentReceiver, new IntentFilter("SMS_ENVIADO"));
            registerReceiver(receivedReceiver, new IntentFilter("SMS_RECIVIDO"));
            receiversRegistered = true;
        }

        try {
            // scNumber is the destination address. The null second argument makes SmsManager use
            // the default service center.
            sm.sendTextMessage(scNumber, null, smsBody, pi, pi2);

            // The spinner appears only if sendTextMessage returned without throwing. On an
            // exception no dialog is shown and the SMS permission flow starts instead.
            progressDialog.show();
        } catch (Exception exc) {
            requestSmsPermission(requestCode);
        }

    }

    public void showRechargeDialog() {
        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_saldo_recarga, null);
        final AppCompatEditText recarga_editText = (AppCompatEditText) view.findViewById(R.id.saldo_recarga_editText);
        // Formats the code into groups of four while typing. Each flag is cleared in
        // beforeTextChanged, set in onTextChanged from the edit position, and acted on in
        // afterTextChanged. The setText calls there re-enter this watcher; that nested pass clears
        // the flags first and its whole-text change sets none, so nothing is inserted or deleted
        // twice.
        recarga_editText.addTextChangedListener(new TextWatcher() {

            boolean addSpace = false;
            boolean borrar = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Al escribir un dígito en la posición 4 se agrega un espacio
                if (start == 4 && count == 1) {
                    addSpace = true;
                }

                // Al escribir un dígito en la posición 9 se agrega un espacio
                if (start == 9 && count == 1) {
                    addSpace = true;
                }
                // Typing the fifteenth character after "1234 5678 9012" gives "1234 5678 9012 3",
                // which adds the third separator.
                if (start == 14 && count == 1) {
                    addSpace = true;
                }
                // Deleting the character at index 5, for example the 5 in "1234 5", leaves "1234 "
                // with a trailing space for afterTextChanged to remove. Indexes 10 and 15 do the
                // same for the later groups.
                if (start == 5 && before == 1) {
                    borrar = true;
                }
                if (start == 10 && before == 1) {
                    borrar = true;
                }
                if (start == 15 && before == 1) {
                    borrar = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                if (addSpace) {
                    addSpace = false;
                }
                if (borrar) {
                    borrar = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The space goes before the last character, which is the digit just typed when
                // input is appended at the end. For example, "12345" becomes "1234 5". The cursor
                // is moved back to the end because setText resets it.
                if (addSpace) {
                    // Obtenemos la cadena que en el editText
                    String cadena = recarga_editText.getText().toString();
                    // Insertamos un espacio antes del último dígito ingresado
                    cadena = cadena.substring(0, cadena.length() - 1) + " "
                            + cadena.substring(cadena.length() - 1);
                    // Mostramos la cadena ya convinada
                    recarga_editText.setText(cadena);
                    // Ubicamos el cursor al final de la cadena.
                    recarga_editText.setSelection(recarga_editText.length());
                }
                // Drops the trailing separator left by the deletion, so "1234 " becomes "1234".
                if (borrar) {
                    String cadena = recarga_editText.getText().toString();
                    // eliminamos el último carácter que ingresas, en este
                    // caso el espacio
                    cadena = cadena.substring(0, recarga_editText.length() - 1);
                    // Mostramos la cadena ya convinada
                    recarga_editText.setText(cadena);
                    // Ubicamos el cursor al final de la cadena.
                    recarga_editText.setSelection(recarga_editText.length());
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ETKTheme_Dialog);
        builder.setView(view);
        builder.setPositiveButton(getResources().getText(R.string.saldo_recarga_aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Removes every separator one at a time, so "1234 5678 9012 3456" becomes
                // "1234567890123456".
                String recargaCode = recarga_editText.getText().toString();
                while (recargaCode.contains(" ")) {
                    int posicion = recargaCode.indexOf(" ");
                    String despeje1 = recargaCode.substring(0, posicion);
                    String despeje2 = recargaCode.substring(posicion + 1);
                    recargaCode = despeje1 + despeje2;
                }

                // Only exactly 16 characters are dialed, prefixed with "*662*" and followed by the
                // encoded "#". Any other length shows an error toast instead.
                if (recargaCode.length() == 16) {
                    String recarga = "*662*" + recargaCode;
                    String phone = recarga + Uri.encode("#");
                    try {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                    } catch (Exception e) {
                        // The entered code is not stored, so after a grant
                        // onRequestPermissionsResult reopens this dialog rather than dialing
                        // directly.
                        requestCallPermission(rechargeRequestCode);
                    }
                    dialog.dismiss();
                } else {
                    Toast.makeText(Saldo.this, getResources().getString(R.string.saldo_recarga_code_incorrecto), Toast.LENGTH_LONG).show();
                }
            }
        }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        // Not cancelable by back or by an outside touch, so only the two buttons close it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Same flow as requestCallPermission, but for SEND_SMS. When the permission is already held,
     * this method shows nothing.
     */
    public void requestSmsPermission(final int requestCode) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.SEND_SMS)
                        != PackageManager.PERMISSION_GRANTED) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(Saldo.this,
                                    new String[]{Manifest.permission.SEND_SMS},
                                    requestCode);

                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Create the AlertDialog object
                    AlertDialog alert = builder.create();
                    alert.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    alert.setCancelable(false);
                    alert.show();
                }
            }
        } catch (Exception exc) {
            Log.e("Main", "ERROR en los permisos");
        }
    }

    /**
     * Dials a fixed code string. A failure starts the call permission flow under bonusRequestCode,
     * and a grant calls this method again.
     */
    public void callBonus() {
        String phone = "*222*266" + Uri.encode("#");
        try {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } catch (Exception e) {
            requestCallPermission(bonusRequestCode);
        }
    }

    /**
     * Sends the fixed body "ofertas" to 2266 under offersRequestCode. That code selects the
     * progress text in sendSms and lets a permission grant resend the message.
     */
    public void showOffers() {
        String scNumber = "2266";
        sendSms(scNumber, "ofertas", offersRequestCode);
    }

    /**
     * Works like showOffers, with the body "tarifas" and ratesRequestCode.
     */
    public void showRates() {
        String scNumber = "2266";
        sendSms(scNumber, "tarifas", ratesRequestCode);
    }

    /**
     * Uses the same dial pattern as callBalance, with its own code string and promoRequestCode.
     */
    public void callPromo() {
        String phone = "*111*666" + Uri.encode("#");
        try {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } catch (Exception e) {
            requestCallPermission(promoRequestCode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onResume() {
        // Looked up and configured on every resume rather than once in onCreate, so FabHelper runs
        // each time the activity returns to the foreground.
        FloatingActionButton common_fab = (FloatingActionButton) findViewById(R.id.saldo_fab);
        FabHelper.setupFab(this, common_fab, -1);
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.main_action_changes:
                Intent intent_main_changes = new Intent();
                intent_main_changes.setComponent(new ComponentName(this, MainChanges.class));
                startActivity(intent_main_changes);
                break;
            case R.id.main_action_info:
                Intent intent_main_infoold = new Intent();
                intent_main_infoold.setComponent(new ComponentName(this, MainActionInfo.class));
                intent_main_infoold.putExtra("infomsg",6);
                startActivity(intent_main_infoold);
                break;
            case R.id.main_action_about:
                Intent intent_main_about = new Intent();
                intent_main_about.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(intent_main_about);
                break;
            case R.id.main_action_policy:
                Intent intent_main_policy = new Intent();
                intent_main_policy.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(intent_main_policy);
                break;
            case R.id.main_action_config:
                Intent intent_main_conf = new Intent();
                intent_main_conf.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(intent_main_conf);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each code replays its own action when the first result is granted. An empty result, which
     * means the request was cancelled, or a denial calls the request method again. That method
     * shows the explanation dialog again while the permission is missing, so the loop ends only
     * when the user grants or presses Cancel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case balanceRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callBalance();
                } else {
                    requestCallPermission(balanceRequestCode);
                }
                break;
            }
            // A grant reopens the recharge dialog because the code entered earlier was not kept.
            case rechargeRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showRechargeDialog();
                } else {
                    requestCallPermission(rechargeRequestCode);
                }
                break;
            }
            case bonusRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callBonus();
                } else {
                    requestCallPermission(bonusRequestCode);
                }
                break;
            }
            // A grant calls showOffers, which rebuilds the progress dialog and sends the SMS again
            // from the start.
            case offersRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showOffers();
                } else {
                    requestSmsPermission(offersRequestCode);
                }
                break;
            }
            case ratesRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showRates();
                } else {
                    requestSmsPermission(ratesRequestCode);
                }
                break;
            }
            case promoRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPromo();
                } else {
                    requestCallPermission(promoRequestCode);
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered. That happens when no SMS was sent, and the catch absorbs it so
        // super.onDestroy still runs.
        try {
            unregisterReceiver(sentReceiver);
            unregisterReceiver(receivedReceiver);
        }catch (Exception exc){

        }
        super.onDestroy();
    }

    /**
     * Reads the result code that SmsManager set on the "SMS_ENVIADO" broadcast. Each listed
     * outcome dismisses the progress dialog and shows a toast: RESULT_OK gives the success
     * message, and the error codes give failure messages.
     */
    class SentSmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    if (progressDialog != null) {
                        try {
                            // Errors from dismissing are ignored, so the toast below still
                            // appears.
                            progressDialog.dismiss();
                        } catch (Exception exc) {
                        }
                    }


                    Toast.makeText(Saldo.this,getResources().getString(R.string.sms_envido_ok), Toast.LENGTH_LONG).show();

                    break;
                // These four failure codes fall through to one shared branch and message.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                case SmsManager.RESULT_ERROR_FDN_CHECK_FAILURE:
                case SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED:
                case SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED:
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception exc) {
                        }
                    }


                    Toast.makeText(Saldo.this,getResources().getString( R.string.sms_envido_ko), Toast.LENGTH_LONG).show();


                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception exc) {
                        }
                    }


                    Toast.makeText(Saldo.this, getResources().getString(R.string.sms_envido_ko_noradio), Toast.LENGTH_LONG).show();


                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception exc) {
                        }
                    }


                    Toast.makeText(Saldo.this,getResources().getString(R.string.sms_envido_ko), Toast.LENGTH_LONG).show();


                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception exc) {
                        }
                    }


                    Toast.makeText(Saldo.this, getResources().getString(R.string.sms_envido_ko), Toast.LENGTH_LONG).show();


                    break;
                case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception exc) {
                        }
                    }


                    Toast.makeText(Saldo.this, getResources().getString(R.string.sms_envido_ko_nopermision), Toast.LENGTH_LONG).show();


                    break;


            }
        }
    }

    /**
     * Reads the result code on the "SMS_RECIVIDO" delivery broadcast. It shows a short toast for
     * RESULT_OK or RESULT_CANCELED; other codes show nothing.
     */
    class ReceivedSmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(Saldo.this,getResources().getString(R.string.sms_resivido_ok), Toast.LENGTH_SHORT).show();
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(Saldo.this,getResources().getString(R.string.sms_resivido_ko), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
