/*
 * Shows an active Wi-Fi portal session and lets the user end it. In onCreate the single stored
 * Wifionlinedb record is loaded; if there is none, an error dialog sends the user to Nauta, and if
 * there is one, a background task asks PortalTool for the remaining seconds. Those seconds drive
 * SessionCountdown and are broadcast to other components. A separate user-set connection timer is
 * saved through AppConfiguracionTool and mirrored by ConnectionTimerService, so restoreTimer can
 * resume it after the activity is recreated. The views must be found before the listeners and
 * restoreTimer run, and the disconnect receiver registered in onCreate must be unregistered in
 * onDestroy.
 */
package com.jalveza.etk.Views.Wifi;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.Dao.Loginuser;
import com.jalveza.etk.Dao.LoginuserDao;
import com.jalveza.etk.Dao.Wifionlinedb;
import com.jalveza.etk.Dao.WifionlinedbDao;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.Servicios.ConnectionTimerService;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;
import com.jalveza.etk.Views.Nauta.Nauta;
import com.jalveza.etk.portal.LoginStore;
import com.jalveza.etk.portal.PortalTool;
import com.jalveza.etk.wifi.region.Base64Util;
import com.jalveza.etk.wifi.region.ConnectionStatus;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class WifiNautaOnLine extends AppCompatActivity{
    private SlidingMenu slideMenu = null;
    ProgressDialog progressDlg = null;
    /**
     * Counts down the portal session time into tv_countDown. It is replaced whenever a new
     * remaining-time value arrives, and it is set to null once cancelled by a status check, the
     * disconnect broadcast or onDestroy.
     */
    private SessionCountdown sessionCountdown = null;
    /**
     * The one stored session record. While it is null, onClick_actualizar and onClick_close do
     * nothing, and onCreate shows the error dialog instead of querying the portal.
     */
    Wifionlinedb wifionlinedb = null;
    WifionlinedbDao wifionlinedbDao = null;
    /**
     * The last seconds value received from the portal, -1 before any arrives; a repeated value is
     * ignored so a refresh does not restart the countdown.
     */
    long lastSessionSeconds = -1;
    /**
     * Set on each SessionCountdown tick and reset to -1 on finish; -1 makes OnClick_TimePantalla
     * send nothing.
     */
    long secondsUntilFinished = -1;
    TextView tv_countDown = null;
    AppCompatButton bt_actualizar = null;
    AppCompatButton bt_close = null;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
     */
    disconnectReceiver disconnectreceiver = new disconnectReceiver();
    /**
     * Once true, disconnectReceiver stops finishing the activity, so the close dialog stays on
     * screen after Wi-Fi is switched off.
     */
    boolean wifiOFF = false;


    //TIEMPO CONEXION
    AppCompatCheckBox checkboxConnectionTime = null;
    ImageView icontimer =null;
    TextView textviewConnectionTime = null;
    AppCompatButton bt_setconnectiontime = null;
    /**
     * Seconds left on the connection timer, updated every tick and -1 when none has run or it has
     * finished.
     */
    long connectionTimeSeconds=-1;
    private ConnectionCountdown connectionCountdown = null;
    /**
     * Start time and duration read back from preferences by restoreTimer; both are in epoch
     * milliseconds and milliseconds.
     */
    long connectTimeStart = 0;
    long connectTimeLeft = 0;

    /**
     * The Loginuser is built before the dialog is shown, but it is saved only if the positive
     * button is pressed; cancelling discards it.
     */
    private void showRecordarUsuarioDialog(String user, String pass){
        final Loginuser loginuser = new Loginuser();
        loginuser.setUser(user);
        // The record keeps the Base64 form of the password, not the string passed in.
        String passBase64 = Base64Util.encodeBase64(pass);
        loginuser.setPassword(passBase64);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wifi_dialogrecordarusuario_title)
                .setMessage(R.string.wifi_dialogrecordarusuario_text)
                .setPositiveButton(this.getResources().getText(R.string.wifi_dialogrecordarusuario_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        LoginuserDao loginuserDao = ((ApplicationETK)getApplication()).getDaoSession().getLoginuserDao();
                        LoginStore.saveLoginUser(loginuserDao, loginuser);
                    }
                })
                .setNegativeButton(this.getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        // Because the dialog cannot be cancelled, the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Démarre le service (savoir si la connexion est passée )
     * @param timemillis le temps après qu'on va envoyer l'intent
     */
    private void startTimerService(long timemillis){
        Intent intent = new Intent(WifiNautaOnLine.this, ConnectionTimerService.class);
        // The duration is passed in milliseconds under the extra "timer".
        intent.putExtra("timer", timemillis);
        WifiNautaOnLine.this.startService(intent);
    }

    /**
     * Arrête le service de connexion
     */
    private void stopTimerService(){
        // Mets à 0 le temps de démarrage de la programmation
        AppConfiguracionTool.setConnectiontimeProgramationStartInMillis(this, 0);
        Intent intent = new Intent(WifiNautaOnLine.this, ConnectionTimerService.class);
        // Because the start is zeroed first, restoreTimer will not revive the timer: with start 0
        // and a duration such as 3,600,000 ms, the sum is far below the current epoch millis.
        WifiNautaOnLine.this.stopService(intent);
    }

    /**
     * Click sur le bouton du compteur - si le compteur est fini, cela ne sert à rien
     */
    public void OnClick_TimePantalla(View view) {
        // -1 means the session countdown has finished or has not ticked yet, so no stale time is
        // broadcast.
        if (secondsUntilFinished != -1) {
            sendTimeBroadcast(secondsUntilFinished);
        }
    }

    /**
     * Affiche le dialog d'une erreur
     */
    public void showErrorDialog(){
        // Shown from onCreate when no session record exists. The only exit goes to Nauta, clears
        // every stored record and finishes this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(WifiNautaOnLine.this);
        builder.setTitle(R.string.wifi_online_dialogerror_title)
                .setMessage(R.string.wifi_online_dialogerror_text)
                .setPositiveButton(this.getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(WifiNautaOnLine.this, Nauta.class));
                        WifiNautaOnLine.this.startActivity(intent);

                        // Supprime le dernier connexion record
                        wifionlinedbDao.deleteAll();
                        WifiNautaOnLine.this.finish();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        // Not cancelable, so the OK path always runs and the record deletion and navigation are
        // never skipped.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Commence le compteur du connexion
     */
    public void startConnectionTimer(long millsec){
        // Mets le moment ou le compteur commence pour rapporter (si ferme l'application et ouvre de nouveau)
        long currentTimeInMilis = Calendar.getInstance().getTimeInMillis();
        // The start moment and the duration are both persisted, so restoreTimer can later work out
        // the time that remains. For example, 1 h 30 min is stored as 5,400,000 ms, and the
        // service then starts with that full duration.
        AppConfiguracionTool.setConnectiontimeProgramationStartInMillis(WifiNautaOnLine.this, currentTimeInMilis);
        AppConfiguracionTool.setConnectiontimeProgramationTimeInMillis(WifiNautaOnLine.this, millsec);
        startTimerService(millsec);
    }

    /**
     * Envoie un broadcast avec le temps restant
     */
    public void sendTimeBroadcast(Long secondsLeft){
        Intent broadcastintent = new Intent();
        // Receivers filter on this action with the default category. Every session-ending path in
        // this class sends -1 as the "time" extra.
        broadcastintent.setAction("com.jalveza.wifi.wifionline.time");
        broadcastintent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastintent.putExtra("time", secondsLeft);
        sendBroadcast(broadcastintent);
    }
    /**
     * Affiche un dialog de progression
     */
    public void showProgressDialog(){
        // The dialog is kept in progressDlg so CloseSessionTask can dismiss it once the logout
        // result arrives.
        progressDlg = new ProgressDialog(WifiNautaOnLine.this, ProgressDialog.STYLE_SPINNER);
        progressDlg.setMessage(getResources().getString(R.string.wifi_portal_userinfo_dialog_cerrar));
        progressDlg.setCancelable(false);
        progressDlg.show();
    }

    /**
     * Affiche le dialog - session fermée
     */
    public void showCloseDialog(){
        // Shown after a successful logout. Its OK button follows the same exit path as the error
        // dialog: Nauta, delete the records, finish.
        AlertDialog.Builder builder = new AlertDialog.Builder(WifiNautaOnLine.this);
        builder.setTitle(R.string.wifi_online_dialogclose_title)
                .setMessage(R.string.wifi_online_dialogclose_text)
                .setPositiveButton(this.getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(WifiNautaOnLine.this, Nauta.class));
                        WifiNautaOnLine.this.startActivity(intent);

                        // Supprime le dernier connexion record
                        wifionlinedbDao.deleteAll();
                        WifiNautaOnLine.this.finish();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Affiche le dialog d'erreur de fermeture
     */
    public void showErrorCloseDialog(){
        // Shown when logout fails. The positive button only dismisses the dialog, leaving the
        // session screen in place. The negative button abandons the session locally: it broadcasts
        // -1, deletes the record and finishes, without contacting the portal again.
        AlertDialog.Builder builder = new AlertDialog.Builder(WifiNautaOnLine.this);
        builder.setTitle(R.string.wifi_online_dialogerrorclose_title)
                .setMessage(R.string.wifi_online_dialogerrorclose_text)
                .setPositiveButton(this.getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(this.getResources().getText(R.string.wifi_online_dialogerrorclose_olvidar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(WifiNautaOnLine.this, Nauta.class));
                        WifiNautaOnLine.this.startActivity(intent);
                        WifiNautaOnLine.this.sendTimeBroadcast((long) -1);
                        // Supprime le dernier connexion record
                        wifionlinedbDao.deleteAll();
                        WifiNautaOnLine.this.finish();
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Mets les listeners du boutton à la code
     */
    public void setButtonListeners(){
        // Must run after bt_actualizar and bt_close are assigned in onCreate; otherwise these
        // calls hit null fields.
        bt_actualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_actualizar(v);
            }
        });
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_close(v);
            }
        });
    }

    /**
     * Fermer le wifi (l'option à préference)
     */
    public void turnOffWifi(){
        // Acts only if the preference is on. wifiOFF is set before the attempt, so the receiver
        // ignores later disconnects even if setWifiEnabled throws and the exception is swallowed.
        if (AppConfiguracionTool.getWifiOffAfterDisconected(this)){
            wifiOFF = true;
            try {
                WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifi.setWifiEnabled(false);
            }catch (Exception ex){

            }
        }
    }

    /**
     * Restaure le timer (d'un fermeture de l'application par exemple)
     */
    public void restoreTimer(){
        // Example: with start 1,000,000, duration 600,000 and now 1,300,000, the end of 1,600,000
        // is still ahead, so the rest is 600,000 − 300,000 = 300,000 ms. An expired or zeroed
        // timer leaves the checkbox unchecked and the controls disabled.
        connectTimeStart = AppConfiguracionTool.getConnectiontimeProgramationStartInMillis(this);
        connectTimeLeft = AppConfiguracionTool.getConnectiontimeProgramationTimeInMillis(this);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (connectTimeStart + connectTimeLeft > currentTime){
            checkboxConnectionTime.setChecked(true);
            // A null view skips the restart branch, so this call only restyles the timer controls
            // as enabled.
            onClickConnectionTimerOnCheck(null);
            long restTime = connectTimeLeft - (currentTime-connectTimeStart);
            if (connectionCountdown != null) connectionCountdown.cancel();
            connectionCountdown = new ConnectionCountdown(restTime, 1000);
            connectionCountdown.start();
            // The service gets the remaining time, not the original duration. The stored start and
            // duration stay unchanged, so the next restore repeats the same calculation.
            startTimerService(restTime);
        }
    }

    /**
     * Un clic sur le checkbox,
     * Si le temps crée est indiqué - commencer le compteur
     * Si c'est pas comme ca - mettre des autres élements à ne droit de cliquer
     */
    public void onClickConnectionTimerOnCheck(View view){
        // The checkbox has already toggled when the click listener calls this, so isChecked
        // reflects the new state.
        if (checkboxConnectionTime.isChecked()) {
            Context context = this;
            // A new timer starts only on a real click after a previous timer has counted.
            // connectionTimeSeconds is still -1 on the first check, so that click only enables the
            // set-time button.
            if (view != null && connectionTimeSeconds!=-1){
                startConnectionTimer(connectionTimeSeconds * 1000);
                if (connectionCountdown != null) connectionCountdown.cancel();
                connectionCountdown = new ConnectionCountdown(connectionTimeSeconds * 1000, 1000);
                connectionCountdown.start();
            }
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            // The colour is resolved from the current theme attribute at runtime, so the icon
            // follows whichever theme was applied.
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int colorPrimary = typedValue.data;

            icontimer.setImageDrawable(
                    new IconicsDrawable(context)
                            .icon(GoogleMaterial.Icon.gmd_timer)
                            .color(colorPrimary)
                            .sizeDp(36));

            textviewConnectionTime.setTextColor(getResources().getColor(R.color.progressbarHi));
            bt_setconnectiontime.setTextColor(getResources().getColor(R.color.buttonText));
            bt_setconnectiontime.setEnabled(true);
        }
        else{
            // Unchecking cancels the countdown, zeroes both stored values so restoreTimer will not
            // revive the timer, and stops the service. connectionTimeSeconds keeps its last tick
            // value, so checking again resumes from that point.
            if (connectionCountdown != null){
                connectionCountdown.cancel();
            }
            // Mets à 0 le temps de démarrage de la programmation
            AppConfiguracionTool.setConnectiontimeProgramationStartInMillis(this, 0);
            AppConfiguracionTool.setConnectiontimeProgramationTimeInMillis(this, 0);
            stopTimerService();

            icontimer.setImageDrawable(
                    new IconicsDrawable(this)
                            .icon(GoogleMaterial.Icon.gmd_timer)
                            .color(getResources().getColor(R.color.textDisable))
                            .sizeDp(36));

            textviewConnectionTime.setTextColor(getResources().getColor(R.color.textDisable));
            bt_setconnectiontime.setTextColor(getResources().getColor(R.color.textDisable));
            bt_setconnectiontime.setEnabled(false);
        }
    }

    /**
     * Affiche le dialog pour mettre la temps du connexion et commence le timer
     */
    public void onClickConnectionTimerSetTime(View view){
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogcontent = inflater.inflate(R.layout.dialog_nauta_online_connectiontimer, null);

        final NumberPicker np_hours = (NumberPicker) dialogcontent.findViewById(R.id.dialog_nauta_online_connectiontimer_hours);
        final NumberPicker np_minutes = (NumberPicker) dialogcontent.findViewById(R.id.dialog_nauta_online_connectiontimer_minutes);

        // Hours range from 0 to 99 and minutes from 0 to 59. The largest total, 99 h 59 min =
        // 359,940 s, fits the int arithmetic below.
        np_hours.setMaxValue(99); // max value 99
        np_hours.setMinValue(0);   // min value 0
        np_minutes.setMaxValue(59);
        np_minutes.setMinValue(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ETKTheme_Dialog);
        builder.setTitle(R.string.wifi_online_connectiontime_dialog_picker_title);
        builder.setView(dialogcontent);
        builder.setPositiveButton(this.getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: 1 h 30 min gives 3600 + 1800 = 5400 s, then 5,400,000 ms. Choosing 0 h
                // 0 min gives 0 ms, and the CountDownTimer then finishes at once, which finishes
                // the activity.
                long totalTime = np_hours.getValue() * 60 * 60 ;
                totalTime += np_minutes.getValue() * 60;
                // Preferences and the service are set before the local countdown replaces any
                // earlier one, so all three share the same duration.
                startConnectionTimer(totalTime*1000);
                if (connectionCountdown != null) connectionCountdown.cancel();
                connectionCountdown = new ConnectionCountdown(totalTime*1000, 1000);
                connectionCountdown.start();
            }
        });
        builder.setNegativeButton(this.getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Le clic du boutton d'actualisation
     */
    public void onClick_actualizar(View view) {
        if(wifionlinedb!=null) {
            RemainingTimeTask task = new RemainingTimeTask();
            // The thread pool executor lets this run alongside a status check or close task
            // instead of waiting in the serial default queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Le clic du boutton de fermer
     */
    public void onClick_close(View view) {
        if(wifionlinedb!=null) {
            CloseSessionTask task = new CloseSessionTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * La fonction onClick qui ouvre le slideMenu
     */
    public void onClick_slideMenu(View view){
        ToolbarHelper.onClick_slideMenu(this, view, slideMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so any change it makes to the theme is in place when the
        // layout inflates.
        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_wifi_online);
        // le toolbar (en remplaçant del classique)
        ToolbarHelper.setupToolbar(this);
        // Creation du slideMenu
        slideMenu = ToolbarHelper.createSlideMenu(this);
        // Affiche le bouton retour dans le toolbar
        try {
            // Any exception here, such as a missing support action bar, is ignored and the screen
            // simply has no up button.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex){}

        tv_countDown =(TextView) findViewById(R.id.wifi_online_time_textview);
        tv_countDown.setText(this.getResources().getString(R.string.wifi_online_tiempo_time));

        bt_actualizar = (AppCompatButton) findViewById(R.id.wifi_online_actualizar_button);
        bt_close = (AppCompatButton) findViewById(R.id.wifi_online_cerrar_button);
        setButtonListeners();

        //RECUPERE LES INFORMATIONS DE L'APPLICATION (wifionlinedbDao= db des conexions record)
        wifionlinedbDao = ((ApplicationETK) getApplication()).getDaoSession().getWifionlinedbDao();
        try {
            // unique() expects at most one row. Any exception leaves wifionlinedb null, which
            // leads to the error dialog below.
            wifionlinedb = wifionlinedbDao.queryBuilder().unique();
        }catch (Exception ex){ }

        // Opérations sur les informations
        // S'il n'y a pas de conexion record, affiche l'erreur
        if (wifionlinedb != null){
            RemainingTimeTask task = new RemainingTimeTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }else{
            showErrorDialog();
        }

        // Regarde si l'intent a reçu une demande de souviennent
        Bundle bundle = getIntent().getExtras();
        boolean recordarParametro = false;
        try {
             // getExtras can be null when the activity starts without extras; the exception is
             // swallowed and recordarParametro stays false.
             recordarParametro = bundle.getBoolean("recordar");
        }catch (Exception ex){}
        if (recordarParametro){
            try {
                String user = bundle.getString("user");
                String pass = bundle.getString("pass");
                // The remember-user dialog appears only when both the user and the password were
                // supplied.
                if (user != null && pass != null){
                    showRecordarUsuarioDialog(user, pass);
                }
            }catch (Exception ex){

            }
        }

        // Mets la receive qui s'occupera du event de disconnectWifi
        IntentFilter intentFilterDisconnect = new IntentFilter("com.jalveza.wifi.desconectada");
        intentFilterDisconnect.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(disconnectreceiver, intentFilterDisconnect);



        //============CONEXION AUTOMATIC================
        checkboxConnectionTime = (AppCompatCheckBox) findViewById(R.id.wifi_online_cconnectiontime_checkbox);
        icontimer = (ImageView) findViewById(R.id.wifi_online_connectiontime_time_ImageView);
        textviewConnectionTime = (TextView) findViewById(R.id.wifi_online_connectiontime_time_textview);
        bt_setconnectiontime = (AppCompatButton) findViewById(R.id.wifi_online_connectiontime_settime_Button);

        // The icon starts in the disabled colour; restoreTimer may switch it to the enabled style
        // a few lines later.
        icontimer.setImageDrawable(
                new IconicsDrawable(this)
                        .icon(GoogleMaterial.Icon.gmd_timer)
                        .color(getResources().getColor(R.color.textDisable))
                        .sizeDp(36));

        checkboxConnectionTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickConnectionTimerOnCheck(v);
            }
        });
        bt_setconnectiontime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickConnectionTimerSetTime(v);
            }
        });
        // Restaure le timer
        restoreTimer();
        try {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears any posted notification with this id; failures are ignored.
            notificationManager.cancel(201587);
        }catch(Exception ex){}
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The countdowns are cancelled so no tick updates views after destruction.
        unregisterReceiver(disconnectreceiver);
        if (sessionCountdown != null){
            sessionCountdown.cancel();
            sessionCountdown = null;
        }
        // Only the local countdown stops; the stored values and the service remain, so
        // restoreTimer resumes the timer on the next creation.
        if (connectionCountdown != null) connectionCountdown.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.main_action_info:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionInfo.class));
                intent.putExtra("infomsg", 13);
                this.startActivity(intent);
                break;
            case R.id.main_action_policy:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionPolicy.class));
                this.startActivity(intent);
                break;
            case R.id.main_action_about:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionAbout.class));
                this.startActivity(intent);
                break;
            case R.id.main_action_changes:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainChanges.class));
                this.startActivity(intent);
                break;
            case R.id.main_action_config:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, Configuracion.class));
                this.startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.wifi_online_fab);
        FabHelper.setupFab(this, fab, -1);
        // The portal status is checked every time the activity returns to the foreground, not just
        // at creation.
        StatusCheckTask statusCheck = new StatusCheckTask();
        statusCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        super.onResume();
    }

    /**
     * Fetches the session's remaining seconds from PortalTool off the UI thread, then updates the
     * countdown on the UI thread.
     */
    private class RemainingTimeTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return getRemainingTimeTask((Void[])params);
        }
        @Override
        protected void onPostExecute(Object result) {
            onRemainingTimeTaskResult((Long)result);
        }

        protected Long getRemainingTimeTask(Void... params) {
         return PortalTool.getSessionSeconds(wifionlinedb);
        }

        protected void onRemainingTimeTaskResult(Long segundos) {
            // A result of 0 leaves the label and countdown untouched. Example: the portal returns
            // 3600, so a 3,600,000 ms countdown starts and 3600 is broadcast; a later refresh that
            // also returns 3600 changes nothing.
            if (segundos != 0) {
                    if (segundos != lastSessionSeconds) {
                        lastSessionSeconds = segundos;
                        if (sessionCountdown != null) sessionCountdown.cancel();
                        sessionCountdown = new SessionCountdown(segundos*1000, 1000);
                        sessionCountdown.start();
                        sendTimeBroadcast(segundos);
                    }
            }
        }
    }

    /**
     * Shows the progress dialog in onPreExecute, calls PortalTool.logout in the background and
     * handles its Boolean result on the UI thread.
     */
    private class CloseSessionTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return closeSessionTask((Void[])params);
        }
        @Override
        protected void onPostExecute(Object result) {
            onCloseSessionTaskResult((Boolean)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        protected Boolean closeSessionTask(Void... params) {
            return PortalTool.logout(wifionlinedb);
        }

        protected void onCloseSessionTaskResult(Boolean cerrado) {
            try {
                // Dismissal is wrapped so a dialog whose window is already gone does not stop the
                // result handling.
                progressDlg.dismiss();
            } catch (Exception ex){}
            // On success the record is deleted, the close dialog is shown, -1 is broadcast, Wi-Fi
            // is optionally switched off (setting wifiOFF) and the timer service is stopped.
            if (cerrado) {
                // Supprime le dernier connexion record
                wifionlinedbDao.deleteAll();
                showCloseDialog();
                WifiNautaOnLine.this.sendTimeBroadcast((long) -1);
                turnOffWifi();
                stopTimerService();
            }else {
                // Affiche le Dialog d'erreur
                showErrorCloseDialog();
            }
        }
    }
    /**
     * Asks ConnectionStatus.checkCaptivePortal for an integer code. Only code 1 triggers the local
     * session teardown below; any other code leaves everything as it is.
     */
    private class StatusCheckTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return getConnectionState((Void[])params);
        }
        @Override
        protected void onPostExecute(Object result) {
            onConnectionStatusCheckResult((Integer)result);
        }

        protected Integer getConnectionState(Void... params) {
            return ConnectionStatus.checkCaptivePortal();
        }

        protected void onConnectionStatusCheckResult(Integer code) {
            // Tears down locally: stops the session countdown, shows zeros, deletes the stored
            // record and broadcasts -1, but leaves the activity open.
            if (code == 1) {
                    if (sessionCountdown != null) {
                    sessionCountdown.cancel();
                    sessionCountdown = null;
                }
                tv_countDown.setText("00:00:00");
                wifionlinedbDao.deleteAll();
                WifiNautaOnLine.this.sendTimeBroadcast((long) -1);
            }
        }
    }

    /**
     * Counts down the user-set connection timer into textviewConnectionTime, and when it ends it
     * finishes the activity.
     */
    public class ConnectionCountdown extends CountDownTimer{
        public ConnectionCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long millis = millisUntilFinished;
            // Hours are not wrapped, but minutes and seconds are. Example: 5,400,000 ms gives 1 h,
            // 90 % 60 = 30 min and 5400 % 60 = 0 s, shown as "01:30:00".
            String total = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
            textviewConnectionTime.setText(total);
            // Integer division truncates, so 5,399,400 ms is stored as 5399 s.
            connectionTimeSeconds = millisUntilFinished/1000;

        }
        @Override
        public void onFinish() {
            // The stored start and duration are not cleared here; their sum is already in the
            // past, so restoreTimer will not restart the timer.
            textviewConnectionTime.setText("00:00:00");
            connectionTimeSeconds=-1;
            WifiNautaOnLine.this.finish();
        }
    }


    /**
     * Uses the same hh:mm:ss formatting as ConnectionCountdown, but writes to the session label
     * and secondsUntilFinished.
     */
    public class SessionCountdown extends CountDownTimer{
        public SessionCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long millis = millisUntilFinished;
            String total = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
            tv_countDown.setText(total);
            secondsUntilFinished = millisUntilFinished/1000;
        }
        @Override
        public void onFinish() {
            tv_countDown.setText("00:00:00");
            // When the session time runs out, the portal status is checked again. This call uses
            // execute, the serial default executor, unlike the other task launches in this class.
            StatusCheckTask statusCheckTask = new StatusCheckTask();
            statusCheckTask.execute(new Void[0]);
            // Reset after the check is launched; from then on OnClick_TimePantalla broadcasts
            // nothing.
            secondsUntilFinished=-1;
        }
    }

    /**
     * Handles the "com.jalveza.wifi.desconectada" broadcast registered in onCreate. It always
     * stops the session countdown, and it finishes the activity only while wifiOFF is false.
     */
    public class disconnectReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sessionCountdown != null) {
                sessionCountdown.cancel();
                sessionCountdown = null;
            }
            if (!wifiOFF)
                WifiNautaOnLine.this.finish();
        }
    }
}
