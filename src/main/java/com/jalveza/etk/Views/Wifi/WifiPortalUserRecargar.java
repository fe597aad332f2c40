/*
 * Lets the user recharge a stored Wi-Fi portal account with a prepaid code. onCreate loads the
 * account, either the row matching the "user" extra or the single stored row, and wires the
 * recharge button and a watcher that formats the code field. It also registers a receiver that
 * offers to close the screen. A button press strips spaces from the code, checks its length, shows
 * a spinner that cannot be dismissed and starts RechargeTask. The task's published state then
 * picks the result dialog. progressDialog is shared between showProgressDialog and the task's
 * UI-thread callbacks, and closeReceiver is registered in onCreate and unregistered in onDestroy.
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
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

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

public class WifiPortalUserRecargar extends AppCompatActivity {

    /**
     * States shared by the spinner, the task's publishProgress calls and showResultDialog.
     * STATE_CONNECTING only selects the spinner message.
     */
    private final int STATE_CONNECTING = 1;
    private final int STATE_CODE_ERROR = 2;
    private final int STATE_RECHARGE_OK = 3;
    private final int STATE_LOGIN_ERROR = 4;
    private final int STATE_NO_NETWORK = 5;

    /**
     * wifiPortalDao is set in onCreate. wifiPortalUser stays null when no row is found, and
     * onCreate then finishes the screen.
     */
    WifiportalonlinedbDao wifiPortalDao = null;
    Wifiportalonlinedb wifiPortalUser = null;
    /**
     * Replaced on every showProgressDialog call, so the task dismisses whichever spinner was shown
     * last.
     */
    ProgressDialog progressDialog = null;

    /**
     * Built with the activity, so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    UserInfoCloseReceiver closeReceiver = new UserInfoCloseReceiver();

    AppCompatEditText codeEditText = null;

    private SlidingMenu slidingMenu;

    /**
     * doInBackground runs off the UI thread and only publishes a state. onProgressUpdate and
     * onPostExecute run on the UI thread, which is why every dialog work happens there.
     */
    private class RechargeTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... strings) {

            // rechargeAccount results map as -1 to a bad code, 0 to a login failure and 1 to
            // success. Any other value publishes nothing, so onPostExecute only dismisses the
            // spinner and no result dialog appears.
            switch(NautaPortal.rechargeAccount(wifiPortalUser, strings[0])) {
                case -1:
                    publishProgress(STATE_CODE_ERROR);
                    break;
                case 0:
                    publishProgress(STATE_LOGIN_ERROR);
                    break;
                case 1:
                    publishProgress(STATE_RECHARGE_OK);
                    break;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            showRechargeResult(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after doInBackground in every case. When a state was published,
            // showRechargeResult has already dismissed the spinner; this call covers the case
            // where nothing was published.
            dismissProgress(aVoid);
        }

        protected void showRechargeResult(Integer... values) {

            // Any exception from dismissing, for example when the window is already gone, is
            // swallowed so the result can still be handled.
            try {
                progressDialog.dismiss();
            }catch (Exception e) {
            }

            // A screen closed or recreated meanwhile has no window left for the result dialog
            if (isFinishing() || getSupportFragmentManager().isDestroyed())
                return;

            // Exactly one state is published per run, so only values[0] is read.
            switch (values[0]) {
                case STATE_LOGIN_ERROR:
                    // A login failure with no network available is reported as
                    // STATE_NO_NETWORK. The task never publishes that state itself.
                    if(!PortalTool.isNetworkAvailable(WifiPortalUserRecargar.this))
                        showResultDialog(STATE_NO_NETWORK);
                    else
                        showResultDialog(STATE_LOGIN_ERROR);
                    break;
                case STATE_RECHARGE_OK:
                    // The used code is cleared on success; pressing OK on the success dialog then
                    // finishes the screen.
                    codeEditText.setText("");
                    showResultDialog(STATE_RECHARGE_OK);
                    break;
                case STATE_CODE_ERROR:
                    showResultDialog(STATE_CODE_ERROR);
                break;
            }
        }

        protected void dismissProgress(Void aVoid) {

            try {
                progressDialog.dismiss();
            }catch (Exception e) {
            }
        }
    }

    public class UserInfoCloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            showCloseDialog();
        }
    }

    /**
     * Shown for a code that fails the local length check, before any network call. Unlike the
     * result dialog, it is left cancelable.
     */
    public void showCodeErrorDialog() {

        AlertDialog.Builder dialogoBuilder = new AlertDialog.Builder(this);
        dialogoBuilder.setTitle(R.string.wifi_portal_user_recargar_dialog_codeerror_title)
                .setMessage(R.string.wifi_portal_user_recargar_dialog_codeerror)
                .setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo, int which) {

                        dialogo.dismiss();
                    }
                });
        AlertDialog dialog = dialogoBuilder.create();
        dialog.show();
    }

    /**
     * Only STATE_CONNECTING sets a message; any other state shows a spinner without text. Cancel
     * is disabled, so the spinner closes only when the task dismisses it.
     */
    public void showProgressDialog(int state) {

        progressDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);

        switch (state) {
            case STATE_CONNECTING:
                progressDialog.setMessage(getResources().getString(R.string.wifi_portal_user_recargar_dialog_conectar));
                break;
        }

        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void setRechargeButtonListener() {

        AppCompatButton button = (AppCompatButton) findViewById(R.id.wifi_portal_user_recargar_recargar_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_recargar(v);
            }
        });
    }

    /**
     * The message defaults to the login-error string, and the switch replaces it per state, so an
     * unknown result keeps that default. The dialog cannot be cancelled, so only OK closes it, and
     * OK finishes the activity only when result is STATE_RECHARGE_OK.
     */
    public void showResultDialog(int result) {

        AlertDialog.Builder dialogoBuilder = new AlertDialog.Builder(this);
        dialogoBuilder.setTitle(R.string.wifi_portal_user_recargar_dialog_msg_title)
                .setMessage(R.string.wifi_portal_login_dialogoError_error0)
                .setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo, int which) {

                        dialogo.dismiss();

                        if(result == STATE_RECHARGE_OK) {

                            finish();
                        }
                    }
                });

        switch(result) {

            case STATE_CODE_ERROR:
                dialogoBuilder.setMessage(R.string.wifi_portal_user_recargar_dialog_codeerror);
                break;
            case STATE_RECHARGE_OK:
                dialogoBuilder.setMessage(R.string.wifi_portal_user_recargar_dialog_recargaok);
                break;
            case STATE_LOGIN_ERROR:
                dialogoBuilder.setMessage(R.string.wifi_portal_login_dialogoError_error0);
                break;
            case STATE_NO_NETWORK:
                dialogoBuilder.setMessage(R.string.wifi_loginnauta_dialogoError_error1);
                break;
        }

        AlertDialog dialog = dialogoBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown when the close broadcast arrives; OK finishes the activity, and the dialog is then
     * dismissed.
     */
    public void showCloseDialog() {

        AlertDialog.Builder dialogoBuilder = new AlertDialog.Builder(this);
        dialogoBuilder.setTitle(R.string.wifi_portal_userinfo_dialog_cerrar_userinfo_title)
                .setMessage(R.string.wifi_portal_userinfo_dialog_cerrar_userinfo_mensaje)
                .setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogo, int which) {
                        WifiPortalUserRecargar.this.finish();
                        dialogo.dismiss();
                    }
                });
        AlertDialog dialog = dialogoBuilder.create();
        dialog.show();
    }

    /**
     * Reads the field as displayed, including the spaces the watcher inserted.
     */
    public void onClick_recargar(View view) {

        String code = codeEditText.getText().toString();

        // Removes one space per pass until none are left. For example, "1234 5678 9012" becomes
        // "123456789012". Only the space character is removed; other whitespace is kept.
        while(code.contains(" ")) {

            int index = code.indexOf(" ");

            code = code.substring(0, index) + code.substring(index + 1);
        }

        // Only 12 or 16 characters are sent. A 15-character code, for example, gets the code-error
        // dialog and no task is started.
        if(code.length() == 12 || code.length() == 16) {

            showProgressDialog(STATE_CONNECTING);
            // Every recharge runs on AsyncTask's shared thread pool, and the code travels as
            // strings[0].
            new RechargeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);

        }else {

            showCodeErrorDialog();

        }
    }

    /**
     * Delegates the side menu toggle to ToolbarHelper with the menu built in onCreate.
     */
    public void onClick_slideMenu(View view) {

        ToolbarHelper.onClick_slideMenu(this, view,slidingMenu);
    }

    /**
     * The theme is applied before the layout is inflated, and the toolbar is set up before
     * createSlideMenu and getSupportActionBar use the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_wifi_portal_user_recargar);
        ToolbarHelper.setupToolbar(this);
        slidingMenu= ToolbarHelper.createSlideMenu(this);
        // If there is no support action bar, the exception is swallowed and the up arrow is simply
        // missing.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e) {
        }

        codeEditText = ((AppCompatEditText) findViewById(R.id.wifi_portal_user_recargar_contenido_codigo_edittext));

        setRechargeButtonListener();

        // Groups the code in blocks of four characters separated by spaces
        codeEditText.addTextChangedListener(new TextWatcher() {

            // Flags set in onTextChanged and acted on in afterTextChanged. beforeTextChanged
            // clears them at the start of each edit, including the edits made by setText inside
            // afterTextChanged. Those setText calls replace the whole text from start 0, so no
            // flag is raised again and the watcher does not loop.
            boolean insertSpace = false;
            boolean removeSpace = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if(insertSpace)
                    insertSpace = false;

                if(removeSpace)
                    removeSpace = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Indices 4, 9 and 14 are where spaces fall in "XXXX XXXX XXXX XXXX". Typing a
                // fifth character into "1234" gives start 4 and count 1, so "12345" becomes "1234
                // 5".
                if(start == 4 && count == 1)
                    insertSpace = true;

                if(start == 9 && count == 1)
                    insertSpace = true;

                if(start == 14 && count == 1)
                    insertSpace = true;

                // Deleting the first character after a space raises removeSpace. For example,
                // deleting "5" from "1234 5" leaves "1234 ", and afterTextChanged trims the
                // trailing space to give "1234".
                if(start == 5 && before == 1)
                    removeSpace = true;

                if(start == 10 && before == 1)
                    removeSpace = true;

                if(start == 15 && before == 1)
                    removeSpace = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

                if(insertSpace) {

                    String text = codeEditText.getText().toString();

                    // Puts the space before the last character, so this assumes typing happens at
                    // the end. The cursor is then moved to the end to match.
                    text = text.substring(0, text.length() - 1) + " " + text.substring(text.length() - 1);

                    codeEditText.setText(text);
                    codeEditText.setSelection(codeEditText.length());
                }

                if(removeSpace) {
                    // Drops the last character, which is the space left behind by the deletion,
                    // and moves the cursor to the end.
                    codeEditText.setText(codeEditText.getText().toString().substring(0, codeEditText.length() - 1));
                    codeEditText.setSelection(codeEditText.length());
                }
            }
        });

        // The DAO comes from the application-wide session.
        wifiPortalDao = ((ApplicationETK)getApplication()).getDaoSession().getWifiportalonlinedbDao();

        Bundle bundle = this.getIntent().getExtras();

        String userName = null;

        // With no extras, bundle is null; the exception is swallowed and userName stays null, so
        // the unfiltered query below is used instead.
        try {
            userName = bundle.getString("user");
        }catch (Exception e) {
        }

        if(userName != null) {
            try{
                wifiPortalUser = wifiPortalDao.queryBuilder().where(WifiportalonlinedbDao.Properties.Usuario.eq(userName)).unique();
            }catch (Exception e) {
            }

        }else {
            try {
                // Without a user name, the single stored account is expected. If the query throws,
                // wifiPortalUser stays null.
                wifiPortalUser = wifiPortalDao.queryBuilder().unique();
            }catch (Exception e) {
            }

        }

        // finish() does not end onCreate, so the receiver below is still registered, which keeps
        // the unregister call in onDestroy balanced.
        if(wifiPortalUser == null)
            finish();

        // Any broadcast with this action and the default category triggers showCloseDialog through
        // closeReceiver.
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

        // Unregisters the receiver before the superclass tears the activity down.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // One explicit Intent is reused; the switch only sets its target component and extras.
        Intent i = new Intent();

        switch (item.getItemId()) {

            case R.id.main_action_info:

                i.setComponent(new ComponentName(this, MainActionInfo.class));
                // The info screen receives "infomsg" with the value 20.
                i.putExtra("infomsg", 20);
                startActivity(i);

                break;
            case R.id.main_action_policy:

                i.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(i);

                break;
            case R.id.main_action_config:

                i.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(i);

                break;
            case R.id.main_action_about:

                i.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(i);

                break;
            case R.id.main_action_changes:

                i.setComponent(new ComponentName(this, MainChanges.class));
                startActivity(i);

                break;
        }

        // Handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        // The FAB is set up again on every resume, before super.onResume.
        FabHelper.setupFab(this, (FloatingActionButton) findViewById(R.id.wifi_portal_user_recargar_fab), -1);
        super.onResume();
    }
}
