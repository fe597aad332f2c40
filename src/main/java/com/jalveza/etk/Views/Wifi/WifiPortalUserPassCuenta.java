/*
 * Changes the login password of a stored portal account and saves it locally on success. onCreate
 * loads one Wifiportalonlinedb row, and the form takes the new password twice.
 * ChangeAccountPasswordTask calls NautaPortal.changePassword on a worker thread and publishes a
 * result code. onProgressUpdate, on the UI thread, closes the shared progressDialog and shows the
 * outcome; on success it writes the new password into the row through portalDao before clearing
 * the form. A CloseReceiver, registered in onCreate and unregistered in onDestroy, lets a
 * broadcast ask the user to close the screen.
 */
package com.jalveza.etk.Views.Wifi;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.Wifiportalonlinedb;
import com.jalveza.etk.Dao.WifiportalonlinedbDao;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;
import com.jalveza.etk.portal.NautaPortal;
import com.jalveza.etk.portal.PortalTool;

public class WifiPortalUserPassCuenta extends AppCompatActivity {

    /**
     * Created with the activity so that the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    CloseReceiver closeReceiver = new CloseReceiver();
    WifiportalonlinedbDao portalDao = null;
    /**
     * The account sent to the portal and, after a success, updated in the database; the activity
     * finishes if it is null after onCreate.
     */
    Wifiportalonlinedb portalUser = null;
    /**
     * Shared by showProgressDialog and the task callbacks; only onPostExecute sets it back to
     * null.
     */
    ProgressDialog progressDialog = null;
    AppCompatEditText newPasswordField;
    AppCompatEditText repeatPasswordField;
    AppCompatCheckBox showPasswordCheckBox;

    private boolean checkboxEnabled = true;
    private SlidingMenu slidingMenu;
    /**
     * Result codes from doInBackground to the UI side. As final fields with constant initializers
     * they are compile-time constants, so they can be case labels. resultNoNetwork is chosen only
     * in onProgressUpdate, never published by the task.
     */
    private final int resultFailed = 2;
    private final int resultOk = 3;
    private final int resultPortalError = 4;
    private final int resultNoNetwork = 5;

    /**
     * Non-cancelable so back or an outside touch cannot close it during the portal call.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setMessage(getResources().getString(R.string.wifi_portal_user_pass_cuenta_dialog_cambiando));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The portal-error text is set first, so an unmatched code keeps it; the switch overrides it.
     * For instance, 3 shows the account success text and accepting finishes the activity, while 2,
     * 4 or 5 leave the form open for a retry.
     */
    public void showResultDialog(final int result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wifi_portal_user_pass_cuenta_dialog_title).
                setMessage(R.string.wifi_portal_login_dialogoError_error0).
                setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (result == resultOk) {
                            finish();
                        }
                    }
                });

        switch (result) {
            case resultFailed:
                builder.setMessage(R.string.wifi_portal_user_pass_cuenta_dialog_ko);
                break;
            case resultOk:
                builder.setMessage(R.string.wifi_portal_user_pass_cuenta_dialog_ok);
                break;
            case resultPortalError:
                builder.setMessage(R.string.wifi_portal_login_dialogoError_error0);
                break;
            case resultNoNetwork:
                builder.setMessage(R.string.wifi_loginnauta_dialogoError_error1);
                break;
        }

        AlertDialog dialog;
        dialog = builder.create();
        // Cancel is disabled so the button is the only exit, which is where success finishes the
        // activity.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opened by CloseReceiver; accepting finishes the activity.
     */
    public void showCloseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wifi_portal_userinfo_dialog_cerrar_userinfo_title)
                .setMessage(R.string.wifi_portal_userinfo_dialog_cerrar_userinfo_mensaje).
                setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Relies on findViewById, so it must be called after setContentView.
     */
    public void bindListeners(){
        AppCompatButton changebutton = (AppCompatButton) findViewById(R.id.wifi_portal_user_passcuenta_change_button);
        AppCompatCheckBox showButton = (AppCompatCheckBox) findViewById(R.id.wifi_portal_user_passcuenta_showpass_checkbox);

        changebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_cambiar(v);
            }
        });

        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckboxClicked(v);
            }
        });
    }

    /**
     * Runs after the click has toggled the box: unchecked masks both fields, checked shows their
     * text.
     */
    public void onCheckboxClicked(View view){
        if(checkboxEnabled) {
            if (!showPasswordCheckBox.isChecked()) {
                newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                repeatPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                newPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                repeatPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
    }

    /**
     * The change runs only if both entries are equal strings; two empty fields also pass. A
     * mismatch shows a toast. Only the new password is sent, as params[0]. The pool executor keeps
     * the task from queueing behind other AsyncTasks.
     */
    public void onClick_cambiar(View view){
        if(newPasswordField.getText().toString().equals(repeatPasswordField.getText().toString())){
            ChangeAccountPasswordTask task = new ChangeAccountPasswordTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newPasswordField.getText().toString());
        }
        else{
            Toast.makeText(this, getResources().getText(R.string.wifi_portal_user_pass_cuenta_error_password), Toast.LENGTH_LONG).show();
        }
    }

    public void onClick_slideMenu(final View view) {
        // Relies on onCreate having created slidingMenu.
        ToolbarHelper.onClick_slideMenu(this, view, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be applied before setContentView for the inflated views to use it.
        ToolbarHelper.applyTheme(this);

        setContentView(R.layout.activity_wifi_portal_user_passcuenta);

        //Configura el toolbar
        ToolbarHelper.setupToolbar(this);

        //Creando el menú
        slidingMenu = ToolbarHelper.createSlideMenu(this);

        //Habilitando el botón de la izquierda
        try{
            // The catch absorbs a null action bar.
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception ignored){

        }

        // Assigned before bindListeners, because the handlers use these fields without null
        // checks.
        newPasswordField = (AppCompatEditText) findViewById(R.id.wifi_portal_user_passcuenta_nueva_edittext);
        repeatPasswordField = (AppCompatEditText) findViewById(R.id.wifi_portal_user_passcuenta_renueva_edittext);
        showPasswordCheckBox = (AppCompatCheckBox) findViewById(R.id.wifi_portal_user_passcuenta_showpass_checkbox);

        bindListeners();

        // The DAO comes from the session held by ApplicationETK.
        portalDao = ((ApplicationETK)getApplication()).getDaoSession().getWifiportalonlinedbDao();

        String user = null;

        // Missing extras make extras null and getString throw; user then stays null and the
        // table-wide query runs.
        Bundle extras = getIntent().getExtras();
        try{
            user = extras.getString("user");
        }
        catch (Exception ignored){
        }

        if(user != null){
            try {// Solo debe encontrar un único usuario
                // greenDAO's unique() gives null for no match and throws for several; both leave
                // portalUser null.
                portalUser = portalDao.queryBuilder().where(WifiportalonlinedbDao.Properties.Usuario.eq(user)).unique();
            }
            catch (Exception ignored){
            }
        }
        else{
            try{
                // Without a user name, an account is found only if the table holds exactly one
                // row.
                portalUser = portalDao.queryBuilder().unique();
            }
            catch (Exception ignored){
            }
        }

        // finish() does not stop onCreate, so the receiver is still registered and onDestroy's
        // unregister stays balanced.
        if(portalUser == null){ //Si no encontró el usuario
            finish();  //Fuera esta vuelta
        }

        // Any broadcast with this action and no category, or the default one, reaches
        // CloseReceiver.
        IntentFilter intentFilter = new IntentFilter("com.jalveza.wifi.portal.userinfo.close");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        registerReceiver(closeReceiver, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Balances the registration that onCreate always makes.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One intent for whichever item matched; other ids start nothing and go to the superclass.
        Intent intent = new Intent();

        switch(item.getItemId()){
            case R.id.main_action_about:
                intent.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(intent);
                break;

            case R.id.main_action_config:
                intent.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(intent);
                break;

            case R.id.main_action_info:
                intent.setComponent(new ComponentName(this, MainActionInfo.class));
                intent.putExtra("infomsg", 19);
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
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the FAB is set up each time the screen comes back.
        FabHelper.setupFab(this, (FloatingActionButton) findViewById(R.id.wifi_portal_user_passcuenta_fab), -1);
        super.onResume();
    }

    /**
     * Clase que cambia la contraseña del usuario de forma asíncrona
     */
    private class ChangeAccountPasswordTask extends AsyncTask<String, Integer, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog shows before the network
            // call.
            showProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Closed before the result dialog so the two do not stack; the catch absorbs a failing
            // dismiss.
            if(progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                }
            }

            switch(values[0]){
                case resultFailed:
                    showResultDialog(resultFailed);
                    break;

                case resultOk:
                    // The new password is read and saved before the fields are cleared; reading it
                    // after setText("") would store an empty password. portalUser is the object
                    // the task sends, so later portal calls from this instance use the new
                    // password.
                    portalUser.setPassword(newPasswordField.getText().toString());
                    portalDao.update(portalUser);
                    newPasswordField.setText("");
                    repeatPasswordField.setText("");
                    showResultDialog(resultOk);
                    break;

                case resultPortalError:
                    // With no network, a portal error is reported as no network rather than as the
                    // generic portal message.
                    if(!PortalTool.isNetworkAvailable(WifiPortalUserPassCuenta.this)){
                        showResultDialog(resultNoNetwork);
                    }
                    else {
                        showResultDialog(resultPortalError);
                    }
                    break;
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after any published update. When the portal returns a code other than -1, 0 or
            // 1, nothing is published, and only this closes the dialog, with no result shown.
            try{
                progressDialog.dismiss();
                progressDialog = null;
            }
            catch (Exception e){
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs off the UI thread. -1 maps to resultFailed, 0 to resultPortalError and 1 to
            // resultOk; for example, 1 publishes 3, and onProgressUpdate then saves the password.
            int result = NautaPortal.changePassword(portalUser, params[0]);

            switch(result){
                case -1:
                    publishProgress(resultFailed);
                    break;

                case 0:
                    publishProgress(resultPortalError);
                    break;

                case 1:
                    publishProgress(resultOk);
                    break;
            }
            return null;
        }
    }

    //Broadcast Receivers
    public class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Delivered on the main thread because no handler was given at registration, so a
            // dialog can be shown directly.
            showCloseDialog();
        }
    }
}
