/*
 * Lets the user type or pick a phone number and sends a code containing that number through an
 * ACTION_CALL intent. Once the input is longer than 7 characters, each edit looks up a matching
 * contact name in the contacts provider and shows it under the field. Choosing a contact starts
 * the phone picker with request 43, and onActivityResult cleans the returned number and keeps its
 * last 8 characters. Contacts and call failures each go through a dialog that asks for permission
 * with their own request code, and onRequestPermissionsResult retries the lookup or the send when
 * permission is granted.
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

public class PlanesAmigosAddFriend extends AppCompatActivity {

    /**
     * These views are bound in onCreate; the TextWatcher, loadContactName, onActivityResult and
     * onClick_AddFriend all use them afterwards.
     */
    AppCompatEditText phoneInput;
    TextView contactNameView;
    ImageView contactButton;
    private SlidingMenu slidingMenu;

    /**
     * The contact picker uses a literal 43 both in onClick_contacto and in onActivityResult, and
     * the two must match. 43 must also stay different from these two codes.
     */
    private final int requestCodeReadContacts = 40;
    private final int requestCodeCall = 42;

    /**
     * The click handler passes the view straight through; onClick_AddFriend does not read it,
     * which lets the permission callback call it with null.
     */
    public void setupSendButton(){
        AppCompatButton sendButton = (AppCompatButton) findViewById(R.id.planes_amigos_add_enviar_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_AddFriend(v);
            }
        });
    }

    /**
     * Works like requestCallPermission but for READ_CONTACTS. It has no else branch, so when the
     * permission is already held a failed lookup gives the user no message.
     */
    public void requestContactsPermission(final int requestCode) {
        try {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= 23) { // Marshmallow
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(getResources().getText(R.string.aceptar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(PlanesAmigosAddFriend.this,
                                            new String[]{android.Manifest.permission.READ_CONTACTS},
                                            requestCode);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(getResources().getText(R.string.cancelar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    alert.setCancelable(false);
                    alert.show();
                }
            }
        }catch (Exception e){
            Log.e("PlanesAmigosAdd", "ERROR en los permisos");
        }
    }

    /**
     * Puts '%' after every typed character and one in front, so "1234" becomes "%1%2%3%4%". LIKE
     * then matches stored numbers that hold those characters in that order with anything between
     * them, such as "12 34" or "(1) 234-".
     */
    public void loadContactName(){
        String number = "";
        char[] c = phoneInput.getText().toString().toCharArray();
        for (char ch: c
                ) {
            number += ch + "%";
        }
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };

        try {

            // Without READ_CONTACTS the query throws SecurityException, and the catch below turns
            // that into a permission request that retries this lookup on grant.
            Cursor cur = getContentResolver()
                    .query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                            ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?", new String[] { "%" + number }, null);

            // Only the first matching row is used. With no match, the label shows the
            // unknown-contact text.
            if (cur.moveToFirst()) {
                contactNameView.setText(cur.getString(0));
            } else {
                contactNameView.setText(getResources().getString(R.string.saldo_enviar_contacto_contacto_desconocido));
            }
            cur.close();

        } catch (Exception e){

            requestContactsPermission(requestCodeReadContacts);

        }


    }

    public void requestCallPermission(final int requestCode) {
        try {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= 23) { // Marshmallow
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(getResources().getText(R.string.aceptar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(PlanesAmigosAddFriend.this,
                                            new String[]{Manifest.permission.CALL_PHONE},
                                            requestCode);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(getResources().getText(R.string.cancelar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    alert.setCancelable(false);
                    alert.show();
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
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        if (res == RESULT_OK) {
            switch(req){
                case (43):
                {
                    Uri contactData = data.getData();
                    String number = null;
                    Cursor c = null;
                    try {
                        // "data1" is the column that holds the phone number for the phone row the
                        // picker returns.
                        c = getContentResolver().query(contactData, new String[]{ "data1" }, null, null, null);
                        if (c != null && c.moveToFirst()) {
                            number = c.getString(0);
                            //use only numbers, no dashes or whitespaces
                        }
                    }
                    finally
                    {
                        if (c != null) {
                            c.close();
                        }
                    }
                    // A picked entry without a number leaves the field as it was
                    if (number == null) break;
                    // Removes dashes, spaces and parentheses; other characters, such as a leading
                    // '+', are kept.
                    number = number.replace("-", "");
                    number = number.replace(" ", "");
                    number = number.replace("(", "");
                    number = number.replace(")", "");

                    try {
                        // Keeps the last 8 characters, so "12-34 56 789" becomes "123456789" and
                        // then "23456789". A shorter number makes the start index negative; the
                        // exception is caught and the number is kept whole.
                        number = number.substring(number.length() - 8);
                    } catch (Exception e){

                    }

                    // setText fires the TextWatcher, so an 8-character result also runs the
                    // contact-name lookup.
                    phoneInput.setText(number);
                    // Puts the cursor at the end of the inserted number.
                    phoneInput.setSelection(number.length());

                    // Numbers of 7 or 8 characters pass without a warning. Any other length still
                    // stays in the field, but the user is told it is not valid.
                    if (number.length() < 7 || number.length() > 8){
                        Toast.makeText(this, getResources().getText(R.string.saldo_enviar_contacto_agregar_error_numero), Toast.LENGTH_LONG).show();
                    }


                }break;
                default:break;
            }
        }
    }

    /**
     * With "12345678" typed, this gives "*133*4*2*1*12345678%23". The input is not checked, so an
     * empty field gives "*133*4*2*1*%23". The '#' is encoded so the tel: URI keeps it.
     */
    public void onClick_AddFriend(View v){
        String ussdPrefix = "*133";
        String ussdMiddle = "*4";
        String ussdMiddle2 = "*2";
        String ussdMiddle3 = "*1";
        String ussdMiddle4 = "*" + phoneInput.getText().toString();
        String uri = Uri.encode("#");
        String ussdPostfix = ussdPrefix + ussdMiddle + ussdMiddle2 + ussdMiddle3 + ussdMiddle4 + uri;

        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdPostfix));
            startActivity(intent);

        } catch (Exception ex) {

            // Uses requestCodeCall so a grant calls this method again with the current input.
            requestCallPermission(requestCodeCall);

        }
    }

    public void onClick_contacto(View v){
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
        // This MIME type limits the picker to phone-number rows, so the returned URI points to a
        // row whose "data1" column is the number read in onActivityResult.
        contactPickerIntent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(contactPickerIntent, 43);
    }

    public void onClick_slideMenu(View v) {
        ToolbarHelper.onClick_slideMenu(this, v, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_planes_amigos_add_friend);
        ToolbarHelper.setupToolbar(this);
        //Sets left Sliding Menu
        slidingMenu = ToolbarHelper.createSlideMenu(this);

        //Sets back arrow
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e){

        }

        phoneInput = (AppCompatEditText) findViewById(R.id.planes_amigos_add_edittext);
        contactNameView = (TextView) findViewById(R.id.planes_amigos_add_contacto_nombrecontacto_textview);
        contactButton = (ImageView) findViewById(R.id.planes_amigos_add_contacto_button);

        // Reads colorPrimary from the current theme so the 48dp contacts icon is drawn in the
        // theme's color.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;
        contactButton.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_contacts).color(color).sizeDp(48));


        setupSendButton();

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The lookup runs only when there are more than 7 characters, and again on every
                // further edit. Shorter input resets the label to the unknown-contact text.
                if (s.length() > 7){
                    loadContactName();
                } else {
                    contactNameView.setText(getResources().getString(R.string.saldo_enviar_contacto_contacto_desconocido));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case requestCodeReadContacts:{

                // A grant reruns the lookup on the current input; a denial or an empty result
                // shows the explanation dialog again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadContactName();
                } else {
                    requestContactsPermission(requestCodeReadContacts);
                }

            } break;

            case  requestCodeCall:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Passes null because onClick_AddFriend never reads its view; the number comes
                    // from phoneInput as it is now.
                    onClick_AddFriend(null);
                } else {
                    requestCallPermission(requestCodeCall);
                }

            } break;

            default:break;
        }

    }

    @Override
    protected void onResume() {
        // Looked up and set up again on each resume before super.onResume(); this screen passes 0,
        // while the list screens pass -1.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.planes_amigos_add_friend_fab);
        FabHelper.setupFab(this,fab,0);
        super.onResume();
    }
}
