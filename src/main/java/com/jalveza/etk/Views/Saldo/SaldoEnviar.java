/*
 * Builds and dials a USSD code that sends balance to an 8-digit number starting with 5. The number
 * is typed or picked from contacts, the password must be 4 characters, and the user either types
 * an amount or ticks a checkbox that leaves the amount out. onCreate binds the views, the click
 * listeners and a text watcher; once the number reaches 8 characters, lookupContactName queries
 * the contacts and ContactPhotoLoader loads the photo off the main thread. onClick_enviar
 * validates every field and starts an ACTION_CALL. When a contact query or call fails, the
 * permission helpers ask for access, and onRequestPermissionsResult reruns the lookup or the send
 * once access is granted.
 */
package com.jalveza.etk.Views.Saldo;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.Servicios.Datos.SecretStore;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;

import java.io.ByteArrayInputStream;

public class SaldoEnviar extends AppCompatActivity {
    /**
     * Both request codes are compile-time constants (final fields with constant initializers),
     * which lets onRequestPermissionsResult use them as switch case labels; the contact picker
     * uses the separate literal 43.
     */
    private final int contactsRequestCode = 40;
    private final int callRequestCode = 42;
    /**
     * Created by ToolbarHelper in onCreate and handed back to it on every slide-menu click.
     */
    private SlidingMenu slidingMenu;
    /**
     * These views are bound in onCreate and are null before it, so listeners, callbacks and the
     * photo task rely on onCreate having run first.
     */
    AppCompatEditText contactNumberField;
    AppCompatEditText amountField;
    AppCompatEditText passwordField;
    TextView contactNameView;
    ImageView contactPickButton;
    TextView centsLabel;
    AppCompatCheckBox centsCheckBox;
    ImageView contactPhotoView;
    LinearLayout placeholderLayout;

    //Listeners
    public void bindButtonListeners() {

        // Must run after setContentView because both buttons are looked up in the inflated layout;
        // onCreate calls it once.
        final AppCompatButton enviarButton = (AppCompatButton) findViewById(R.id.saldo_enviar_button);
        enviarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick_enviar(v);
            }
        });

        // This is a click listener, not a checked-change one; by the time it fires the box has
        // already toggled, so onCheckboxClicked reads the new state.
        final AppCompatCheckBox centsbox = (AppCompatCheckBox) findViewById(R.id.saldo_enviar_cantidad_checkbox);
        centsbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckboxClicked(v);
            }
        });

    }

    //Permisos
    public void requestContactsPermission(final int requestCode) {
        // The explanation dialog appears only on API 23 and above and only while READ_CONTACTS is
        // missing; on older versions, or when the permission is already granted, nothing happens.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(ContextCompat.checkSelfPermission(SaldoEnviar.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(SaldoEnviar.this, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    // Non-cancelable, so the user must choose: accept opens the system prompt with
                    // the given requestCode, and cancel just closes the dialog.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only logged.
            Log.e("SaldoEnviar", "ERROR en los permisos");
        }
    }

    /**
     * Turns the number field into a LIKE pattern and shows the name of the first matching phone
     * row, then starts loading that contact's photo; with no match the label stays as it was.
     */
    public void lookupContactName () {
        String phoneNumber = contactNumberField.getText().toString();
        char array[] = phoneNumber.toCharArray();
        phoneNumber = "";
        // Comodín tras cada dígito para que coincida con números guardados con formato
        for (char c : array) {
            // For "51234567" the loop yields "5%1%2%3%4%5%6%7%", and the query prepends "%", so
            // the digits match in order with anything, such as spaces, dashes or a prefix, before
            // or between them.
            phoneNumber += (c + "%");
        }
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        };
        try {
            // data1 is the column that phone rows store the number in. A SecurityException from a
            // missing READ_CONTACTS permission, or any other failure, goes to the catch and opens
            // the permission dialog.
            Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "data1 LIKE ?", new String[] {"%" + phoneNumber}, null);
            if (cursor.moveToFirst()) {
                String name = cursor.getString(0);
                String contactId = cursor.getString(1);
                contactNameView.setText(name);
                // The contact id travels as a string, and ContactPhotoLoader parses it back to a
                // long.
                new ContactPhotoLoader().execute(contactId);
            }
            cursor.close();
        } catch (Exception e) {
            requestContactsPermission(contactsRequestCode);
        }
    }
    /**
     * Loads the contact thumbnail on a background thread, then switches between the round photo
     * and the placeholder on the UI thread; only slot 0 of the result is ever filled.
     */
    private class ContactPhotoLoader extends AsyncTask<String, Void, Bitmap[]> {
        @Override
        protected Bitmap[] doInBackground(String... params) {
            Bitmap[] bitmaps = { null, null };

            // Appends the contact id and then the photo directory to the contacts URI, giving the
            // thumbnail entry of that contact.
            Uri photoUri = Uri.withAppendedPath(
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(params[0])),
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            Cursor cursor = getContentResolver().query(photoUri,
                    new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO},null,null,null);
            // The finally block closes the cursor even if decoding throws; a contact without a
            // photo row or with a null blob leaves slot 0 null.
            try {
                if (cursor.moveToFirst()) {
                    byte[] data = cursor.getBlob(0);
                    if (data != null) {
                        bitmaps[0] = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                    }
                }
            } finally {
                cursor.close();
            }
            return bitmaps;
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            showContactPhoto(bitmaps);
        }

        protected void showContactPhoto(Bitmap[] bitmaps) {
            // A missing bitmap, for example a contact with no photo, shows the placeholder instead
            // of the image.
            if (bitmaps != null && bitmaps[0] != null) {
                placeholderLayout.setVisibility(View.GONE);
                contactPhotoView.setVisibility(View.VISIBLE);
                RoundedBitmapDrawable imagen = RoundedBitmapDrawableFactory.create(getResources(), bitmaps[0]);
                // A radius equal to the full height makes the corners as large as they can be, so
                // a square thumbnail appears round.
                imagen.setCornerRadius(bitmaps[0].getHeight());
                contactPhotoView.setImageDrawable(imagen);
            } else {
                contactPhotoView.setVisibility(View.GONE);
                placeholderLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same dialog flow as requestContactsPermission, but for CALL_PHONE; it is reached after a
     * failed call start, and below API 23 it gives no feedback at all.
     */
    public void requestCallPermission(final int requestCode) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(ContextCompat.checkSelfPermission(SaldoEnviar.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(SaldoEnviar.this, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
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
        } catch (Exception e) {
            Log.e("SaldoEnviar", "ERROR en los permisos");
        }
    }

    //Acciones del menú
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the main screen's menu; each item in onOptionsItemSelected opens another activity
        // through an explicit component.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Configuración
            case R.id.main_action_config:
                Intent intentconfig = new Intent();
                intentconfig.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(intentconfig);
                break;
            //Ayuda
            case R.id.main_action_info:
                Intent intentinfo = new Intent();
                intentinfo.setComponent(new ComponentName(this, MainActionInfo.class));
                intentinfo.putExtra("infomsg", 7);
                startActivity(intentinfo);
                break;
            //Novedades
            case R.id.main_action_changes:
                Intent intentchanges = new Intent();
                intentchanges.setComponent(new ComponentName(this, MainChanges.class));
                startActivity(intentchanges);
                break;
            //Acerca de
            case R.id.main_action_about:
                Intent intentabout = new Intent();
                intentabout.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(intentabout);
                break;
            //Política de privacidad
            case R.id.main_action_policy:
                Intent intentpolicy = new Intent();
                intentpolicy.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(intentpolicy);
                break;
            default:
                break;
        }
        // Every case, handled or not, returns the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }
    //FAB
    @Override
    protected void onResume() {
        // Runs on each resume, so the floating button is set up again whenever the screen returns
        // to the foreground.
        FabHelper.setupFab(this, (FloatingActionButton) findViewById(R.id.saldo_enviar_fab), 0);
        super.onResume();
    }
    //Iniciar
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so any theme it applies affects the views that are
        // inflated next.
        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_saldo_enviar);
        ToolbarHelper.setupToolbar(this);
        slidingMenu = ToolbarHelper.createSlideMenu(this);
        // Any failure here is ignored, and the screen then just has no up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        contactNumberField = (AppCompatEditText) findViewById(R.id.saldo_enviar_contacto_edittext);
        amountField = (AppCompatEditText) findViewById(R.id.saldo_enviar_cantidad_edittext);
        passwordField = (AppCompatEditText) findViewById(R.id.saldo_enviar_contrasena_edittext);
        contactNameView = (TextView) findViewById(R.id.saldo_enviar_contacto_nombrecontacto_textview);
        contactPickButton = (ImageView) findViewById(R.id.saldo_enviar_contacto_button);
        centsLabel = (TextView) findViewById(R.id.saldo_enviar_cantidad_encentavos_textview);
        centsCheckBox = (AppCompatCheckBox) findViewById(R.id.saldo_enviar_cantidad_checkbox);
        contactPhotoView = (ImageView) findViewById(R.id.saldo_enviar_icontop_conimage);
        placeholderLayout = (LinearLayout) findViewById(R.id.saldo_enviar_icontop_sinimage);

        bindButtonListeners();

        // Resolves the theme's primary colour so the contacts icon matches it; for a colour
        // attribute, data holds the ARGB value.
        TypedValue colorprimary = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, colorprimary, true);
        int colorprimary_int = colorprimary.data;
        final IconicsDrawable im = new IconicsDrawable(this);
        contactPickButton.setImageDrawable(im.icon(GoogleMaterial.Icon.gmd_contacts).color(colorprimary_int).sizeDp(48));

        // If the extras are null, the getBoolean call throws and the catch keeps false; a missing
        // key also gives false.
        boolean donar = false;
        Bundle extras = getIntent().getExtras();
        try {
            donar = extras.getBoolean("donar");
        } catch (Exception e) {
            donar = false;
        }
        if (donar) {
            // This runs before the TextWatcher is attached, so the setText does not start a lookup
            // and the fixed name label stays.
            contactNumberField.setText(SecretStore.getToken());
            amountField.requestFocus();
            contactNameView.setText("Sample Team");
        }
        contactNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit that leaves exactly 8 characters runs a lookup; typing "5123456" and
                // then "7" triggers it, and any other length resets the name and shows the
                // placeholder.
                if (s.length()==8) {
                    lookupContactName();
                } else {
                    contactNameView.setText(getResources().getString(R.string.saldo_enviar_contacto_contacto_desconocido));
                    contactPhotoView.setVisibility(View.GONE);
                    placeholderLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Only request 43, from onClick_contacto, is handled; cancelled picks and other codes change
     * nothing.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        String phoneNumber = null;
        if (resultCode == RESULT_OK) {
            switch (reqCode) {
                case (43):
                    Uri contactData = data.getData();
                    Cursor c = null;
                    try {
                        // Reads the number of the picked phone row, and the finally block closes
                        // the cursor even if the query fails partway.
                        c = getContentResolver().query(contactData, new String[] {
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                        }, null, null, null);
                        if ((c != null) && (c.moveToFirst())) {
                            phoneNumber = c.getString(0);
                        }
                    } finally {
                        if (c!=null) {
                            c.close();
                        }
                    }
                    // A picked entry without a number leaves the field as it was
                    if (phoneNumber == null) break;
                    // Strips dashes, spaces and parentheses, then keeps the last 8 characters: "+1
                    // (555) 123-4567" becomes "+15551234567" and then "51234567". A shorter string
                    // makes substring throw, which is caught, so the string is kept whole.
                    phoneNumber = phoneNumber.replace("-", "");
                    phoneNumber = phoneNumber.replace(" ", "");
                    phoneNumber = phoneNumber.replace("(", "");
                    phoneNumber = phoneNumber.replace(")","");
                    try {
                        phoneNumber = phoneNumber.substring(phoneNumber.length() - 8);
                    } catch (Exception e) {
                    }
                    // setText fires the TextWatcher, so an 8-character result also runs
                    // lookupContactName.
                    contactNumberField.setText(phoneNumber);
                    contactNumberField.setSelection(phoneNumber.length());
                    // Same rule as onClick_enviar; a bad number still stays in the field, and only
                    // a toast warns about it.
                    if ((phoneNumber.startsWith("5") == false) || (phoneNumber.length() != 8)) {
                        Toast.makeText(SaldoEnviar.this, getResources().getText(R.string.saldo_enviar_contacto_agregar_error_numero), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }
    public void onClick_cambiarContrasena(View view) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, SaldoEnviarChangePass.class));
        startActivity(intent);
    }
    /**
     * Opens the system phone-number picker; the chosen row returns to onActivityResult under code
     * 43.
     */
    public void onClick_contacto(View view) {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(i, 43);
    }
    /**
     * The three checks run independently, so one tap can stack several error dialogs; view is
     * never read, which lets onRequestPermissionsResult call this with null.
     */
    public void onClick_enviar(View view) {
        boolean validNumber = false;
        if ((contactNumberField.getText().toString().startsWith("5") == false) || (contactNumberField.getText().toString().length() != 8)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setMessage(getResources().getText(R.string.saldo_enviar_contacto_dialog_error_numero));
            dialog.show();
        } else {
            validNumber = true;
        }
        boolean validAmount = false;
        // The amount counts as given when text is typed or when the checkbox is ticked, even if
        // the hidden field is empty.
        if ((amountField.getText().length()>0) || (centsCheckBox.isChecked())) {
            validAmount = true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setMessage(getResources().getText(R.string.saldo_enviar_contacto_dialog_error_cantidad));
            dialog.show();
        }
        boolean validPass = false;
        boolean hasCents = false;
        // A dot anywhere in the amount, such as "2.5", sets hasCents; the field keeps its text
        // while hidden, so this can also be true with the checkbox ticked.
        if (amountField.getText().toString().contains(".")) {
            hasCents = true;
        }
        // Only the length is checked: the password must be exactly 4 characters.
        if (passwordField.getText().length()!=4) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setMessage(getResources().getText(R.string.saldo_enviar_contacto_dialog_error_pass));
            dialog.show();
        } else {
            validPass = true;
        }

        // With cents, a confirmation dialog comes first; accepting dials the code without an
        // amount segment, the same string as the checkbox path.
        if (hasCents && validNumber && validAmount && validPass) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String ussdCall = "*234*1*" + contactNumberField.getText().toString() + "*" + passwordField.getText().toString();
                    // The '#' is sent percent-encoded as "%23", because a raw '#' in the URI would
                    // start a fragment and be cut from the dialled string.
                    ussdCall += Uri.encode("#");
                    try {
                        // Without CALL_PHONE, or with no app to handle the intent, startActivity
                        // throws; requestCallPermission then either asks for the permission or
                        // shows the toast.
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCall)));
                    } catch (Exception e) {
                        requestCallPermission(callRequestCode);
                    }
                }
            });
            builder.setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setMessage(getResources().getText(R.string.saldo_enviar_cantidad_dialog_centavos_text));
            dialog.show();
        } else if (validNumber && validAmount && validPass) {
            if (centsCheckBox.isChecked()) {
                String ussdCall = "*234*1*" + contactNumberField.getText().toString() + "*" + passwordField.getText().toString();
                ussdCall += Uri.encode("#");
                try {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCall)));
                } catch (Exception e) {
                    requestCallPermission(callRequestCode);
                }
            } else {
                // For number 51234567, password 1234 and amount 10 this builds
                // "*234*1*51234567*1234*10" before the encoded '#'.
                String ussdCall = "*234*1*" + contactNumberField.getText().toString() + "*" + passwordField.getText().toString() + "*" + amountField.getText().toString();
                ussdCall += Uri.encode("#");
                try {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCall)));
                } catch (Exception e) {
                    requestCallPermission(callRequestCode);
                }
            }
        }
    }

    public void onClick_slideMenu(View view) {
        ToolbarHelper.onClick_slideMenu(this, view, slidingMenu);
    }
    /**
     * A grant for contacts reruns the lookup, and a grant for calls reruns the whole send from the
     * current fields. A denial reopens the explanation dialog, which keeps coming back until the
     * user cancels it or grants the permission.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case contactsRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    lookupContactName();
                } else {
                    requestContactsPermission(contactsRequestCode);
                }
                break;
            }
            case callRequestCode: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onClick_enviar(null);
                } else {
                    requestCallPermission(callRequestCode);
                }
                break;
            }
        }
    }
    /**
     * Ticking hides the amount field and shows the cents label instead; the field's text is kept,
     * not cleared.
     */
    public void onCheckboxClicked(View view) {
        if (centsCheckBox.isChecked()) {
            amountField.setVisibility(View.GONE);
            centsLabel.setVisibility(View.VISIBLE);
        } else {
            amountField.setVisibility(View.VISIBLE);
            centsLabel.setVisibility(View.GONE);
        }
    }
}
