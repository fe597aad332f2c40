/*
 * Takes the current password and a new one entered twice, checks them, and dials them as one call
 * string so the change goes through the phone network. onCreate stores the three fields and the
 * checkbox before bindListeners wires the button and checkbox, so the handlers rely on onCreate
 * having run. A press on the change button runs onClick_cambiar. It shows an error dialog for a
 * blank or unmatched entry; otherwise it starts an ACTION_CALL and closes. If that start throws,
 * requestCallPermission asks for CALL_PHONE, and onRequestPermissionsResult asks again on refusal.
 * The toolbar, slide menu and floating button come from shared helpers, and the options menu opens
 * the app's common screens.
 */
package com.jalveza.etk.Views.Saldo;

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
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;

@SuppressWarnings("ConstantConditions")
public class SaldoEnviarChangePass extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; it must
     * stay a compile-time constant to serve as a switch case label.
     */
    private final int requestCode = 41;

    /**
     * Built in onCreate by ToolbarHelper and handed back to it on every slide-menu click.
     */
    private SlidingMenu slidingMenu;
    /**
     * The three password fields and the checkbox stay null until onCreate finds them, so every
     * handler below depends on onCreate having run first.
     */
    AppCompatEditText oldPasswordField;
    AppCompatEditText newPasswordField;
    AppCompatEditText repeatPasswordField;
    AppCompatCheckBox showPasswordCheckBox;

    //Dialogo de error
    public void showEmptyFieldsDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog d = dialog.create();
        d.setMessage(getResources().getText(R.string.saldo_enviar_contrasena_blanco));
        d.setCancelable(false);
        d.show();
    }
    //Dialogo de error
    public void showPasswordMismatchDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog d = dialog.create();
        d.setMessage(getResources().getText(R.string.saldo_enviar_contrasena_nueva_error));
        d.setCancelable(false);
        d.show();
    }


    /**
     * Both listeners only forward to the public handlers below, so all the logic lives in those
     * handlers.
     */
    public void bindListeners(){
        AppCompatButton changeButton = findViewById(R.id.saldo_enviar_contrasena_cambiar_button);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_cambiar(v);
            }
        });
        AppCompatCheckBox showPassCheckbox = findViewById(R.id.saldo_enviar_contrasena_showpass_checkbox);
        showPassCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckboxClicked(v);
            }
        });
    }

    /**
     * isChecked is read after the click has toggled the box, so checked shows the text and
     * unchecked masks it. Each field gets the same transformation, then its cursor is put after
     * the last character so typing continues at the end.
     */
    public void onCheckboxClicked(View view){
        if (!showPasswordCheckBox.isChecked()){
            oldPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            oldPasswordField.setSelection(oldPasswordField.getText().length());

            newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPasswordField.setSelection(newPasswordField.getText().length());

            repeatPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            repeatPasswordField.setSelection(repeatPasswordField.getText().length());

        } else {
            // HideReturnsTransformationMethod displays the characters unmasked.
            oldPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            oldPasswordField.setSelection(oldPasswordField.getText().length());

            newPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            newPasswordField.setSelection(newPasswordField.getText().length());

            repeatPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            repeatPasswordField.setSelection(repeatPasswordField.getText().length());

        }
    }

    /**
     * All three entries are read at once; a blank in any of them stops at the blank-entry dialog
     * before the match test, so a blank new password never reaches the dial string.
     */
    public void onClick_cambiar(View view){
        String oldPass = oldPasswordField.getText().toString();
        String newPass = newPasswordField.getText().toString();
        String renewPass = repeatPasswordField.getText().toString();

        if (oldPass.equalsIgnoreCase("") || newPass.equalsIgnoreCase("") || renewPass.equalsIgnoreCase("")){
            showEmptyFieldsDialog();
        } else {
            if (newPass.equalsIgnoreCase(renewPass)){
                // Example: old "abc" with new and repeat "xyz" gives "*234*2*abc*xyz" followed by
                // "%23". The hash is encoded because a bare # in a tel: URI would begin a fragment
                // and be dropped from the number.
                String data = "*234*2*" + oldPass + "*" + renewPass;
                data+=Uri.encode("#");
                // ACTION_CALL needs CALL_PHONE. Without it startActivity throws, and that failure
                // is turned into a permission request here, with the screen and its input kept.
                try{
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data));
                    startActivity(intent);
                    // Closes only once the call was started.
                    finish();
                } catch (Exception e) {
                    requestCallPermission(requestCode);
                }
            } else {
                showPasswordMismatchDialog();
            }
        }
    }

    /**
     * The explanation dialog appears only on API 23 and later, and only while CALL_PHONE is not
     * yet granted; once granted, a message says the call could not start. Earlier versions grant
     * the permission at install, so nothing is asked there.
     */
    public void requestCallPermission(final int code){
        // Any exception while checking or building the dialog is only logged, and the user stays
        // on the screen with no message.
        try{
            if (Build.VERSION.SDK_INT>=23){
                if (ContextCompat.checkSelfPermission(SaldoEnviarChangePass.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                    //Dialogo
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The system prompt is raised only after the user accepts the
                            // explanation; cancel closes the dialog and requests nothing.
                            ActivityCompat.requestPermissions(SaldoEnviarChangePass.this,
                                    new String[]{Manifest.permission.CALL_PHONE},code);
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog d = dialog.create();
                    d.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    d.setCancelable(false);
                    d.show();
                } else {
                    // The permission is held, so the call failed for another reason: no app could place it
                    Toast.makeText(this, R.string.llamada_no_iniciada, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e){
            Log.e("SaldoEnviarChangePass", "ERROR en los permisos");
        }
    }

    /**
     * A grant does nothing more, so the user must press the change button again to dial. An empty
     * result array or a refusal goes back to requestCallPermission, which shows the explanation
     * again while the permission is still missing.
     */
    @Override
    public void onRequestPermissionsResult(int code, String permisos[], int[] result){
        switch (code){
            case requestCode:
                if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED){
                    //Se acepto
                }else{
                    //No se acepto el permiso
                    requestCallPermission(requestCode);
                }
                break;
            default:break;
        }
    }


    @Override
    protected void onResume() {
        // Set up on every resume, not only in onCreate, with 0 as the last argument to FabHelper.
        FabHelper.setupFab(SaldoEnviarChangePass.this, (FloatingActionButton)
                findViewById(R.id.saldo_enviar_contrasena_fab), 0);
        super.onResume();
    }


    /**
     * Passes the menu built in onCreate, so this must not run before onCreate has set slidingMenu.
     */
    public void onClick_slideMenu(View view){
        ToolbarHelper.onClick_slideMenu(SaldoEnviarChangePass.this, view, slidingMenu);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme helper runs before setContentView, and the toolbar and menu helpers run after
        // it, once the layout's views exist.
        super.onCreate(savedInstanceState);

        //Fondo
        ToolbarHelper.applyTheme(this);

        //Creacion del layout
        setContentView(R.layout.activity_saldo_enviar_changepass);

        //Barra de herramientas
        ToolbarHelper.setupToolbar(SaldoEnviarChangePass.this);

        //Slidemenu
        slidingMenu = ToolbarHelper.createSlideMenu(SaldoEnviarChangePass.this);

        //Para el boton de la Toolbar
        try{
            // getSupportActionBar returns null when no action bar is set; the empty catch lets the
            // screen open without the up arrow in that case.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e){

        }

        //Campo de texto 1:
        oldPasswordField = findViewById(R.id.saldo_enviar_contrasena_actual_edittext);
        //Campo de texto 2:
        newPasswordField = findViewById(R.id.saldo_enviar_contrasena_nueva_edittext);
        //Campo de texto 3:
        repeatPasswordField = findViewById(R.id.saldo_enviar_contrasena_renueva_edittext);
        //Checkbox
        showPasswordCheckBox = findViewById(R.id.saldo_enviar_contrasena_showpass_checkbox);

        //Bind listeners
        bindListeners();

    }

    /**
     * Uses the same menu resource as the other screens; returning true makes it shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    /**
     * Each item opens a screen by explicit component, and only the info item adds an extra,
     * infomsg 24. Every case ends at the superclass call, whose result is returned, and so does
     * any other item, such as home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.main_action_about:
                // Action sobre
                Intent in = new Intent();
                in.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(in);
                break;
            case R.id.main_action_changes:
                // Action cambios
                in = new Intent();
                in.setComponent(new ComponentName(this, MainChanges.class));
                startActivity(in);
                break;
            case R.id.main_action_info:
                // Action info
                in = new Intent();
                in.setComponent(new ComponentName(this, MainActionInfo.class));
                in.putExtra("infomsg", 24);
                startActivity(in);
                break;
            case R.id.main_action_config:
                // Action configuracion
                in = new Intent();
                in.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(in);
                break;
            case R.id.main_action_policy:
                // Action Policy
                in = new Intent();
                in.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(in);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
