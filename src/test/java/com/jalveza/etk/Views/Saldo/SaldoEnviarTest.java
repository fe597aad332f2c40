/*
 * Checks the balance-transfer screen: its validation dialogs, the call it dials, the cents mode
 * that omits the amount, picking a contact and the name lookup for a typed number, and the
 * donation launch mode. Contacts are served through the provider registered by
 * ContactsProviderStandIn, and READ_CONTACTS is granted before the screen is built. A contact's
 * photo loads on AsyncTask's serial executor. finishPhotoLoad() waits for that executor and then
 * idles the main looper, so assertions on the photo only run after the load completes.
 */
package com.jalveza.etk.Views.Saldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalveza.etk.R;
import com.jalveza.etk.Views.ContactsProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SaldoEnviarTest {

    /**
     * Field initializers and the instance block run in textual order. That means the provider is
     * registered and the permission granted before the screen on the next field is built.
     */
    private final ContactsProviderStandIn contacts = ContactsProviderStandIn.register();
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }
    private SaldoEnviar screen = Robolectric.buildActivity(SaldoEnviar.class).setup().get();

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private void fill(String number, String amount, String pin) {
        field(R.id.saldo_enviar_contacto_edittext).setText(number);
        field(R.id.saldo_enviar_cantidad_edittext).setText(amount);
        field(R.id.saldo_enviar_contrasena_edittext).setText(pin);
    }

    private void send() {
        screen.findViewById(R.id.saldo_enviar_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tel: URI of the next activity the screen started, which must be a call. */
    private String dialed() {
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().toString();
    }

    /** Messages of the dialogs still showing, oldest first; all are closed after reading. */
    private List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                messages.add(((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
                dialog.dismiss();
            }
        }
        return messages;
    }

    /**
     * Typing one character at a time makes the text listener react per keystroke, unlike a single
     * setText.
     */
    private void typeNumber(String digits) {
        EditText number = field(R.id.saldo_enviar_contacto_edittext);
        number.setText("");
        for (char digit : digits.toCharArray()) {
            number.append(String.valueOf(digit));
        }
    }

    private String contactName() {
        return ((TextView) screen.findViewById(R.id.saldo_enviar_contacto_nombrecontacto_textview)).getText().toString();
    }

    /** Waits (bounded) for the contact photo task, then runs its result on the main thread. */
    private void finishPhotoLoad() throws InterruptedException {
        // AsyncTask.SERIAL_EXECUTOR runs tasks one after another. Once this latch counts down, the
        // photo task queued before it has finished, and the idle then delivers its result on the
        // main thread.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The contact button must start an ACTION_PICK. The picked contact's Uri is then returned as
     * an OK result.
     */
    private void pick(Uri contact) {
        screen.findViewById(R.id.saldo_enviar_contacto_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
    }

    @Test
    public void transferDialsNumberPinAndAmount() {
        fill("51234567", "10", "1234");
        send();
        // The dialed URI is "*234*1*" followed by number, PIN and amount, ending in "%23".
        assertEquals("tel:*234*1*51234567*1234*10%23", dialed());
    }

    @Test
    public void eachFailedCheckShowsItsDialogAndNothingIsDialed() {
        // Three sends, each failing one check: a number starting with 6, an empty amount, and a
        // three-digit PIN. Each leaves its own dialog open, and the dialogs are read back in the
        // same order.
        fill("61234567", "10", "1234");
        send();
        fill("51234567", "", "1234");
        send();
        fill("51234567", "10", "123");
        send();
        List<String> expected = new ArrayList<>();
        expected.add(screen.getString(R.string.saldo_enviar_contacto_dialog_error_numero));
        expected.add(screen.getString(R.string.saldo_enviar_contacto_dialog_error_cantidad));
        expected.add(screen.getString(R.string.saldo_enviar_contacto_dialog_error_pass));
        assertEquals(expected, shownMessages());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void centsBoxOrAmountWithCentsDialsWithoutTheAmount() {
        fill("51234567", "10", "1234");
        // Ticking the cents box hides the amount field, shows the cents note, and makes the send
        // omit the amount.
        screen.findViewById(R.id.saldo_enviar_cantidad_checkbox).performClick();
        assertEquals(View.GONE, field(R.id.saldo_enviar_cantidad_edittext).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saldo_enviar_cantidad_encentavos_textview).getVisibility());
        send();
        assertEquals("tel:*234*1*51234567*1234%23", dialed());

        screen.findViewById(R.id.saldo_enviar_cantidad_checkbox).performClick();
        fill("51234567", "10.50", "1234");
        // An amount with cents does not dial straight away. It shows a dialog, and only its
        // positive button dials without the amount.
        send();
        assertNull(shadowOf(screen).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:*234*1*51234567*1234%23", dialed());
    }

    @Test
    public void pickedContactFillsTheNumberAndItsNameAndPhotoShow() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri ana = contacts.add("Ana", "+53 5123-4567", png.toByteArray());

        pick(ana);
        // "+53 5123-4567" must become "51234567", dropping the country prefix, spaces and dash,
        // and the contact's name is shown.
        assertEquals("51234567", field(R.id.saldo_enviar_contacto_edittext).getText().toString());
        assertEquals("Ana", contactName());
        finishPhotoLoad();
        assertEquals(View.GONE, screen.findViewById(R.id.saldo_enviar_icontop_sinimage).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saldo_enviar_icontop_conimage).getVisibility());

        // A typed number matching no contact resets the name to the unknown-contact text and
        // brings back the placeholder icon.
        typeNumber("59876543");
        assertEquals(screen.getString(R.string.saldo_enviar_contacto_contacto_desconocido), contactName());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saldo_enviar_icontop_sinimage).getVisibility());

        pick(contacts.add("Fijo", "7 123 4567", null));
        // "7 123 4567" is still copied in as "71234567", but a toast reports it as an unsuitable
        // number.
        assertEquals("71234567", field(R.id.saldo_enviar_contacto_edittext).getText().toString());
        assertEquals(screen.getString(R.string.saldo_enviar_contacto_agregar_error_numero), ShadowToast.getTextOfLatestToast());

        // An entry without a number leaves the field as it was.
        pick(contacts.add("Sin número", null, null));
        // The entry here has no number, so the field keeps the previous "71234567".
        assertEquals("71234567", field(R.id.saldo_enviar_contacto_edittext).getText().toString());
    }

    @Test
    public void lookupWithoutContactsPermissionAsksAndShowsTheNameOnGrant() throws Exception {
        // The permission is revoked after the screen was built, so typing a number triggers the
        // explanation dialog instead of a lookup.
        shadowOf(screen.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        contacts.add("Ana", "+53 5123-4567", null);
        typeNumber("51234567");
        assertEquals(screen.getString(R.string.saldo_enviar_contacto_contacto_desconocido), contactName());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);

        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Once the grant is reported with the recorded request code, the lookup runs again and
        // finds "Ana". finishPhotoLoad then drains the photo task it starts.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Ana", contactName());
        finishPhotoLoad();
    }

    @Test
    public void donationModeFocusesTheAmountAndLeavesTheHiddenNumberEmpty() {
        // The "donar" extra switches the screen into donation mode: the amount field gets focus
        // and the number field stays empty.
        screen = Robolectric.buildActivity(SaldoEnviar.class, new Intent().putExtra("donar", true)).setup().get();
        assertTrue(field(R.id.saldo_enviar_cantidad_edittext).hasFocus());
        assertEquals("", field(R.id.saldo_enviar_contacto_edittext).getText().toString());
    }
}
