/*
 * Lets the user type or pick a phone number, shows the matching contact name while typing, and
 * dials a fixed service code with that number appended. onCreate wires the views. The text watcher
 * calls lookupContactName once the field holds 8 or more characters, and the contact picker
 * (request code 43) fills the field through onActivityResult, which in turn fires the watcher.
 * Work that needs READ_CONTACTS or CALL_PHONE is simply attempted: a thrown exception leads to an
 * explanation dialog and a permission request, and onRequestPermissionsResult repeats the lookup
 * or the call once the permission is granted.
 */
package com.jalveza.etk.Views.Planes;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.ColorInt;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;

/**
 * Clase para el manejo de la actividad de quitar un amigo de la lista.
 */
public class PlanesAmigosRemoveFriend extends AppCompatActivity{
    /**
     * Built in onCreate and handed to ToolbarHelper each time the side-menu button is clicked.
     */
    private SlidingMenu slidingMenu;    //Menu lateral
    TextView contactNameText;           //Nombre de contacto
    AppCompatEditText phoneEditText;    //Teléfono a eliminar
    ImageView contactButton;            //Contactos

    /**
     * Final int fields with literal initializers are constant expressions, which is what lets
     * onRequestPermissionsResult use them as case labels. The two values must differ so that a
     * permission result is routed back to the right retry.
     */
    private final int contactsPermissionRequest = 40;       //ID para el permiso de agenda
    private final int callPermissionRequest = 42;           //ID para el permiso de llamar


    /**
     * Configura el botón de enviar
     */
    public void setupSendButton(){
        // The click is forwarded to onClick_removeFriend, so the button and the retry after a
        // granted call permission share one dialing path.
        AppCompatButton mAppCompatButton = findViewById(R.id.planes_amigos_remove_enviar_button);
        mAppCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick_removeFriend(view);
            }
        });
    }

    /**
     * Solicita el permiso de leer la agenda
     *
     * @param code  ID del request
     */
    public void requestContactsPermission(final int code){
        // Below Android 6.0 permissions are granted at install, so nothing is shown. The dialog
        // appears only while READ_CONTACTS is missing, and its accept button starts the system
        // request, whose answer arrives in onRequestPermissionsResult under the given code. Any
        // exception while building the dialog is only logged.
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(getResources().getText(R.string.aceptar),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(PlanesAmigosRemoveFriend.this,
                                            new String[]{Manifest.permission.READ_CONTACTS},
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
                }
            }
        }catch (Exception e){
            Log.e("PlanesAmigosRemove", "ERROR en los permisos");
        }
    }

    /**
     * Busca el nombre del contacto segun el teléfono
     */
    public void lookupContactName(){
        // For an entry 52123456 the loop yields 5%2%1%2%3%4%5%6%, and with the leading % the LIKE
        // argument becomes %5%2%1%2%3%4%5%6%. Any stored number containing those digits in that
        // order matches, whatever spaces, dashes or prefix sit between or around them.
        String s = "";
        char[] characters = phoneEditText.getText().toString().toCharArray();

        //Patrón que admite cualquier caracter entre los dígitos
        for(char c : characters){
            s = s.concat(c+"%");
        }

        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

        try {
            // Querying without READ_CONTACTS throws a SecurityException. That failure, or any
            // other in this block, lands in the catch, which asks for the permission instead of
            // updating the name.
            Cursor phones = this.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    ContactsContract.Contacts.Data.DATA1+" LIKE ?",
                    new String[]{"%"+s},
                    null);

            // With several matches the first row returned wins. With none, the unknown-contact
            // text is shown.
            if (phones.moveToFirst()) {
                contactNameText.setText(phones.getString(0));
            } else {
                contactNameText.setText(getResources().getString(R.string.saldo_enviar_contacto_contacto_desconocido));
            }
            phones.close();
        }catch(Exception e){
            requestContactsPermission(contactsPermissionRequest);
        }
    }

    /**
     * Solicita el permiso de llamar por teléfono
     *
     * @param code  ID del request
     */
    public void requestCallPermission(final int code){
        // Reached from the catch in onClick_removeFriend. Below Android 6.0 nothing is shown at
        // all.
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
                                    ActivityCompat.requestPermissions(PlanesAmigosRemoveFriend.this,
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
            Log.e("SaldoEnviar", "ERROR en los permisos");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and only for request code 43, the one
        // onClick_contacto uses. Any other code or a cancelled pick leaves the field unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case (43):
                    Uri mContactData = data.getData();
                    String phoneContact = null;

                    Cursor cursor = null;

                    try {
                        // The returned URI points at one phone row, so the NUMBER column of the
                        // first row is the picked number. The finally block closes the cursor even
                        // when the query throws.
                        cursor = this.getContentResolver().query(mContactData,
                                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            phoneContact = cursor.getString(0);
                        }
                    }finally {
                        if(cursor != null){
                            cursor.close();
                        }
                    }
                    // A picked entry without a number leaves the field as it was
                    if (phoneContact == null) break;

                    // Formatting characters are stripped, then the last 8 characters are kept: +53
                    // 5 212-3456 becomes +5352123456 and then 52123456. A shorter result makes
                    // substring get a negative index and throw; that is ignored, so the whole
                    // stripped number is kept.
                    phoneContact = phoneContact.replace("-","").replace(" ", "").replace("(", "").replace(")", "");
                    try {
                        phoneContact = phoneContact.substring(phoneContact.length() - 8);   //Se queda con los últimos 8 dígitos
                    }catch (Exception ignored) {

                    }

                    // setText fires the text watcher registered in onCreate, so an 8-character
                    // result also triggers the contact-name lookup.
                    phoneEditText.setText(phoneContact);
                    // Puts the cursor after the last character so further typing appends.
                    phoneEditText.setSelection(phoneContact.length());
                    // A number outside 7 to 8 characters is still placed in the field, but a toast
                    // warns the user that it looks wrong.
                    if(phoneContact.length() < 7 || phoneContact.length() > 8){
                        Toast.makeText(this, getResources().getText(R.string.saldo_enviar_contacto_agregar_error_numero), Toast.LENGTH_LONG).show();
                    }
                    break;

            }

        }
    }


    /**
     * Elige un contacto de la agenda
     */
    public void onClick_contacto(View v){
        // The Phone content type makes the picker list individual phone numbers. The URI it
        // returns can then be read for NUMBER in onActivityResult under request code 43.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(i, 43);

    }

    /**
     * Maneja el click del boton de remover
     */
    public void onClick_removeFriend(View v){
        // The field text is appended as it stands, with no length check, between the fixed prefix
        // and a final #. The # is percent-encoded because a bare # in a tel: URI would start a
        // fragment and be dropped from the dialed number.
        String message = "*133*4*2*2*";
        message = message + phoneEditText.getText().toString();
        message = message + Uri.encode("#");
        try {
            // Without CALL_PHONE, startActivity throws a SecurityException. That, or no app able
            // to handle the intent, leads to requestCallPermission, which tells the two cases
            // apart.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + message)));
        }catch (Exception e){
            requestCallPermission(callPermissionRequest);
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
        setContentView(R.layout.activity_planes_amigos_remove_friend);

        ToolbarHelper.setupToolbar(this);
        slidingMenu = ToolbarHelper.createSlideMenu(this);
        try {
            // If there is no support action bar, this throws a NullPointerException, which is
            // ignored, and the Up button stays hidden.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);   //Mostrar el boton Up
        }catch (Exception ignored){

        }

        phoneEditText = findViewById(R.id.planes_amigos_remove_edittext);
        contactNameText = findViewById(R.id.planes_amigos_remove_contacto_nombrecontacto_textview);
        contactButton = findViewById(R.id.planes_amigos_remove_contacto_button);

        setupSendButton();

        // colorPrimary is read from the theme applied above, so the contacts icon is tinted to
        // match whichever theme is active.
        TypedValue color = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, color, true);
        @ColorInt int primaryColor = color.data;
        contactButton.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_contacts).color(primaryColor).sizeDp(48));


        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than 7 characters, that is 8 or more, triggers a contacts query on every
                // keystroke. Shorter text resets the name to the unknown-contact string without
                // querying.
                if(s.length() > 7) {
                    lookupContactName();
                }else{
                    contactNameText.setText(getResources().getString(R.string.saldo_enviar_contacto_contacto_desconocido));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // On a grant the failed action is repeated: the lookup for contacts, or the call for
        // CALL_PHONE. onClick_removeFriend ignores its View argument, so passing null is fine. On
        // a denial or an empty result array, the explanation dialog is shown again.
        switch (requestCode) {
            case contactsPermissionRequest: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    lookupContactName();
                } else {
                    requestContactsPermission(contactsPermissionRequest);
                }
                break;
            }

            case callPermissionRequest: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onClick_removeFriend(null);
                } else {
                    requestCallPermission(callPermissionRequest);
                }
                break;
            }

        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, not only at creation.
        FabHelper.setupFab(this, (FloatingActionButton) findViewById(R.id.planes_amigos_remove_friend_fab), 0);
        super.onResume();
    }


}
