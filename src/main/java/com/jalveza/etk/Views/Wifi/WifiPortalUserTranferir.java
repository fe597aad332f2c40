/*
 * Transfers balance from a stored portal account to another user and reports how the transfer
 * went. onCreate finds the account record, either by the "user" extra or as the only stored one,
 * shows its balance and fills the destination autocomplete from saved destinations. The button
 * handler normalizes the destination, parses balance and amount, and starts TransferTask off the
 * UI thread. The task turns the portal's result into a progress update, which closes the shared
 * progress dialog and opens a result dialog. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy; when it fires it asks the user to close the screen.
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
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.Usersendauto;
import com.jalveza.etk.Dao.UsersendautoDao;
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
import com.jalveza.etk.portal.LoginStore;
import com.jalveza.etk.portal.NautaPortal;
import com.jalveza.etk.portal.PortalTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen state is kept in fields shared by the UI handlers, the background task and the receiver,
 * so wifiPortalOnlineDb and progressDialog must be set before a transfer starts.
 */
public class WifiPortalUserTranferir extends AppCompatActivity {

    //region Atributos
    //atributos del activity
    /**
     * Saldo
     */
    TextView balanceTextView;
    /**
     * Cantidad a tranferir
     */
    AppCompatEditText amountEditText;
    /**
     * Usuario al cual se le va a transferir
     */
    AppCompatAutoCompleteTextView destinationEditText;
    /**
     * Boton transferir
     */
    AppCompatButton sendButton;

    // atributos internos
    private static final int codeNoAction = 1;
    /**
     * Result codes passed from TransferTask to the UI thread through publishProgress and used by
     * showResultDialog to choose a message.
     */
    private static final int codeTransferFailed = 2;
    private static final int codeTransferOk = 3;
    private static final int codeNoSession = 4;
    /**
     * Never produced by the portal call; onProgressUpdate substitutes it for codeNoSession when no
     * network is available.
     */
    private static final int codeNoNetwork = 5;

    private SlidingMenu slidingMenu;

    // database DAO
    UsersendautoDao userSendAutoDao=null;
    /**
     * Both DAOs come from the application's shared DAO session in onCreate.
     */
    WifiportalonlinedbDao wifiPortalOnlineDao=null;
    //database entidades
    Wifiportalonlinedb wifiPortalOnlineDb=null;

    /**
     * Progress Dialog
     */
    ProgressDialog progressDialog=null;

    //Close Receiver
    UserInfoCloseReceiver closeReceiver=new UserInfoCloseReceiver();
    //endregion

    //region Private Methods
    private boolean isNautaAddress(String user){
        boolean r = false;
        if (user.contains("@")) {
            if (user.endsWith("@nauta.com.cu")) r=true;
            if (user.endsWith("@nauta.co.cu")) r=true;
        }
        return r;
    }

    private String toNautaAddress(String user){
        String out = null;
        if (user.contains("@")){
            int posArroba = user.indexOf("@");
            if (posArroba!=-1)
                out = user.substring(0, posArroba) + "@nauta.com.cu" ;
        }
        else
            out = user + "@nauta.com.cu";
        return  out;
    }

    //endregion

    //region UI Handlers
    public void showProgressDialog(){
        // Replaces the field each time, and TransferTask dismisses whatever dialog the field holds
        // when it finishes.
        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setMessage(getResources().getString(R.string.wifi_portal_user_tranferir_dialog_tranferir));
        // Not cancelable, so the user can't dismiss it while the transfer is still running.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The default message is overwritten by the switch for every known code; codeNoAction and
     * unknown codes keep the default error text.
     */
    public void showResultDialog(final int resultCode){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wifi_portal_user_tranferir_dialog_tranferir)
                .setMessage(R.string.wifi_portal_login_dialogoError_error0)
                .setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a successful transfer closes the activity; after any failure the
                        // user stays on the form to retry.
                        dialog.dismiss();
                        // close if transfer is ok
                        if (resultCode==codeTransferOk)
                            finish();
                    }
                });
        switch (resultCode){
            case codeNoAction:
                break;
            case codeNoSession:
                builder.setMessage(R.string.wifi_portal_login_dialogoError_error0);
                break;
            case codeNoNetwork:
                builder.setMessage(R.string.wifi_loginnauta_dialogoError_error1);
                break;
            case codeTransferFailed:
                builder.setMessage(R.string.wifi_portal_user_tranferir_dialog_tranferir_ko);
                break;
            case codeTransferOk:
                builder.setMessage(R.string.wifi_portal_user_tranferir_dialog_tranferir_ok);
                break;
        }
        AlertDialog result = builder.create();
        // Non-cancelable, so the OK button is the only way out and the finish-on-success branch
        // can't be skipped.
        result.setCancelable(false);
        result.show();
    }

    // show no balance Dialog
    public void showNoBalanceDialog(){
        // Shown when the balance or amount is zero or unparsable, or when the amount is not below
        // the balance.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wifi_portal_user_tranferir_dialogerror_nosaldo_title)
                .setMessage(R.string.wifi_portal_user_tranferir_dialogerror_nosaldo_mensaje)
                .setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog result = builder.create();
        result.setCancelable(false);
        result.show();
    }

    //handler para el dialogo de cerrar userInfo
    public void showCloseDialog(){
        // Unlike the other dialogs this one stays cancelable; backing out of it leaves the
        // activity open, and only OK finishes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wifi_portal_userinfo_dialog_cerrar_userinfo_title)
                .setMessage(R.string.wifi_portal_userinfo_dialog_cerrar_userinfo_mensaje)
                .setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //set button transferir
    public void bindTransferButton(){
        // Needs sendButton already bound, which onCreate does just before calling this.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick_Transferir(view);
            }
        });
    }
    //endregion

    //region Code for slidingMenu and Toolbar
    public void onClick_slideMenu(View view){ToolbarHelper.onClick_slideMenu(this, view, slidingMenu);}
    //endregion

    //region Life Cycle OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the theme must be applied before setContentView, and the views are looked
        // up only after the layout is set.
        super.onCreate(savedInstanceState);

        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_wifi_portal_user_tranferir);

        ToolbarHelper.setupToolbar(this);
        this.slidingMenu = ToolbarHelper.createSlideMenu(this);

        // Any exception here, such as a missing action bar, is swallowed and the screen works
        // without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){}

        //Bind views

        balanceTextView=(TextView)findViewById(R.id.wifi_portal_user_tranferir_saldo_textview);
        amountEditText=(AppCompatEditText)findViewById(R.id.wifi_portal_user_tranferir_importe_edittext);
        destinationEditText=(AppCompatAutoCompleteTextView)findViewById(R.id.wifi_portal_user_tranferir_destino_edittext);
        userSendAutoDao= ((ApplicationETK) this.getApplication()).getDaoSession().getUsersendautoDao();

        // Every saved destination becomes an autocomplete entry, in the order the DAO loads them.
        List<Usersendauto> users = userSendAutoDao.loadAll();
        List<String> autoUsers = new ArrayList<String>();
        for (Usersendauto user:users)
            autoUsers.add(user.getUser());

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, autoUsers);
        // Suggestions appear after the first typed character.
        destinationEditText.setThreshold(1);
        destinationEditText.setAdapter(arrayAdapter);

        sendButton=(AppCompatButton)findViewById(R.id.wifi_portal_user_tranferir_enviar_button);
        bindTransferButton();// bind transfer button to onClick event
        wifiPortalOnlineDao = ((ApplicationETK) this.getApplication()).getDaoSession().getWifiportalonlinedbDao();

        //Get user to transfer balance
        Bundle bundle = getIntent().getExtras();
        String user=null;
        // With no extras the bundle is null; the exception is swallowed and user stays null, which
        // selects the unfiltered query.
        try{user=bundle.getString("user");}catch (Exception e){}
        if (user!=null)
            try {
                // Any exception from the query leaves the record null, and the null check below
                // then closes the screen.
                wifiPortalOnlineDb = wifiPortalOnlineDao.queryBuilder().where(WifiportalonlinedbDao.Properties.Usuario.eq(user)).unique();
            }catch (Exception e){}
        else
            try {
                // Without a user name the table is expected to hold a single online record; if
                // unique() fails or finds nothing, the record stays null.
                wifiPortalOnlineDb = wifiPortalOnlineDao.queryBuilder().unique();
            }catch (Exception e){}

        // finish() does not return, so the listener and receiver setup below still runs, which
        // keeps the unregister in onDestroy paired with this registration.
        if (wifiPortalOnlineDb==null)
            finish();
        else
            //set balance
            balanceTextView.setText(wifiPortalOnlineDb.getSaldo());

        // set event handler for destinationEditText focus lost
        destinationEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    //user don't have focus
                    //convert user to lower case
                    if (!destinationEditText.getText().toString().equalsIgnoreCase("")){
                        // convert string to lower case
                        destinationEditText.setText(destinationEditText.getText().toString().toLowerCase());
                        // Addresses already ending in either nauta domain are kept as they are;
                        // any other domain is replaced.
                        if (!isNautaAddress(destinationEditText.getText().toString())) {
                            //build nauta address
                            String address = toNautaAddress(destinationEditText.getText().toString());
                            if (address!=null)
                                destinationEditText.setText(address);
                        }
                    }
                }
            }
        });

        //register close broadcast receiver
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
        //unregister close broadcast receiver
        unregisterReceiver(closeReceiver);
        // The receiver is unregistered before super.onDestroy, matching the registration made in
        // onCreate.
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        // Each menu item starts its screen with an explicit component; unknown ids fall through to
        // the superclass.
        switch (item.getItemId()) {

            case R.id.main_action_about:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(intent);
                break;

            case R.id.main_action_changes:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainChanges.class));
                startActivity(intent);
                break;

            case R.id.main_action_config:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(intent);
                break;

            case R.id.main_action_info:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionInfo.class));
                // The info screen receives an "infomsg" extra.
                intent.putExtra("infomsg",21);
                startActivity(intent);
                break;
            case R.id.main_action_policy:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(intent);
                break;

        }
        // The superclass result is returned even for handled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The FAB is set up again on every resume, before super.onResume.
     */
    @Override
    protected void onResume() {
        // Setup FAB
        FabHelper.setupFab(this,(FloatingActionButton) findViewById(R.id.wifi_portal_user_tranferir_fab), -1);
        super.onResume();
    }
    //endregion

    //region OnClick Events
    public void onClick_Transferir(View view){

        // check data
        if (destinationEditText.getText().toString().equalsIgnoreCase("") || amountEditText.getText().toString().equalsIgnoreCase("")){
            // Only fully empty fields are rejected here; an amount that is not a number is
            // rejected later by the balance check.
            Toast.makeText(this, getResources().getText(R.string.wifi_portal_user_tranferir_error_campovacio), Toast.LENGTH_LONG).show();
            return ;
        }

        // check data
        // verify user
        // convert user to lower case
        destinationEditText.setText(destinationEditText.getText().toString().toLowerCase());
        // check user
        if (!isNautaAddress(destinationEditText.getText().toString())) {
            //build nauta address
            String address = toNautaAddress(destinationEditText.getText().toString());
            // Same normalization as the focus listener, repeated because the user can press send
            // while the field still has focus.
            if (address!=null)
                destinationEditText.setText(address);
        }

        // verify balance
        String textBalance=wifiPortalOnlineDb.getSaldo().substring(0, wifiPortalOnlineDb.getSaldo().indexOf(" "));
        // The stored balance is cut at its first space and its decimal comma is turned into a dot,
        // so "12,50" followed by a space and a unit parses to 12.5; -1 marks a value that failed
        // to parse.
        float balance=-1;
        float amount=-1;
        // The amount is parsed as typed, so "3.5" parses while "3,5" throws and leaves amount at
        // -1.
        try{
            balance=Float.valueOf(textBalance.replace(",","."));
            amount=Float.valueOf(amountEditText.getText().toString());
        }catch (Exception e){}

        // Zero or unparsable values in either field stop the transfer with the no-balance dialog.
        if (balance==-1 || balance==0 || amount==-1 || amount==0){
            //no balance
            showNoBalanceDialog();
            return ;
        }

        // Strictly greater: with a balance of 12.5, an amount of 10 is sent but 12.5 is refused.
        if (balance>amount){
            // do transfer
            //show progress dialog
            showProgressDialog();

            // Transferir saldo | Balance Transfer
            String[] params = new String[]{amountEditText.getText().toString(), destinationEditText.getText().toString()};
            // params holds the amount first and the destination second, the order doInBackground
            // passes to transferBalance.
            TransferTask task = new TransferTask();
            // Each transfer runs on AsyncTask's shared thread pool. The destination is
            // saved for autocomplete right after the task starts, whatever the transfer result
            // turns out to be.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

            // save autoSend user
            LoginStore.saveAutoSendUser(userSendAutoDao, params[1]);

        }else{
            //no balance
            showNoBalanceDialog();
            // Reached when the amount equals or exceeds the balance.
            return ;
        }
    }
    //endregion


    //region Async Tasks
    //region Transfer task
    private class TransferTask extends AsyncTask<String, Integer, Void>{
        /**
         * Runs off the UI thread and reports through publishProgress, because dialogs must be
         * shown on the UI thread.
         */
        @Override
        protected Void doInBackground(String... params) {
            // Transferir saldo | Balance Transfer
            int success = NautaPortal.transferBalance (wifiPortalOnlineDb, params[0], params[1]);

            // The portal returns -1 for a failed transfer, 0 for no session and 1 for success; any
            // other value publishes nothing, so onPostExecute only closes the progress dialog and
            // no result is shown.
            switch (success){
                case -1:
                    // codeTransfer Failed
                    publishProgress(codeTransferFailed);
                    break;
                case 0:
                    // code No Session
                    publishProgress(codeNoSession);
                    break;
                case 1:
                    // code transfer OK
                    publishProgress(codeTransferOk);
                    break;
            }
            return null;
        }

        /**
         * Runs after every transfer, including unmapped results; dismissing an already dismissed
         * or missing dialog is caught and ignored.
         */
        @Override
        protected void onPostExecute(Void param) {
            // Hide Progress Dialog
            try{progressDialog.dismiss();}catch (Exception e){}
        }

        /**
         * Runs on the UI thread, so the views and dialogs can be changed here.
         */
        @Override
        protected void onProgressUpdate(Integer... args) {
            // Hide Progress Dialog
            try{progressDialog.dismiss();}catch (Exception e){}
            switch (args[0]) {
                case codeTransferFailed:
                    showResultDialog(codeTransferFailed);
                    break;
                case codeTransferOk:
                    //clean amount and destination fields
                    amountEditText.setText("");
                    destinationEditText.setText("");
                    // show success transfer
                    showResultDialog(codeTransferOk);
                    break;
                case codeNoSession:
                    // A missing session with no network is reported with the no-network message
                    // instead of the no-session one.
                    if (!PortalTool.isNetworkAvailable(WifiPortalUserTranferir.this)){
                        showResultDialog(codeNoNetwork);
                        break;
                    }
                    showResultDialog(codeNoSession);
                    break;
                default:
                    break;
            }
        }
    }
    //endregion

    public class UserInfoCloseReceiver extends BroadcastReceiver{
        /**
         * Any matching broadcast, including repeated ones, opens a new close dialog.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            showCloseDialog();
        }
    }
    //endregion

}
