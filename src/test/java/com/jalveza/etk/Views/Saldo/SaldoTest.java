/*
 * Checks the balance menu screen. Its seven list rows either dial a code, open the transfer
 * screen, open a recharge dialog, or send an SMS whose sent and delivered reports are shown as
 * toasts. A tall screen qualifier keeps all seven rows laid out. Clicks and dialog buttons are
 * always followed by a main-looper idle. The last test covers a call that fails, the CALL_PHONE
 * request that follows, and what happens when that request is refused or granted.
 */
package com.jalveza.etk.Views.Saldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalveza.etk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The 1000 dp height lets the RecyclerView lay out every row, so getChildAt reaches index 6.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SaldoTest {

    private final Saldo saldo = Robolectric.buildActivity(Saldo.class).setup().get();

    private void clickRow(int position) {
        RecyclerView list = saldo.findViewById(R.id.saldo_list_recyclerview);
        // Idling first runs any pending layout, so the row exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tel: URI of the next activity the screen started, which must be a call. */
    private String dialed() {
        Intent call = shadowOf(saldo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().toString();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listRowsDialBalanceBonusAndPromoAndOpenTheTransfer() {
        clickRow(0);
        // Rows 0, 3 and 6 dial fixed codes ending in "%23", the URL-encoded "#", while row 2 opens
        // the transfer screen.
        assertEquals("tel:*222%23", dialed());
        clickRow(3);
        assertEquals("tel:*222*266%23", dialed());
        clickRow(6);
        assertEquals("tel:*111*666%23", dialed());
        clickRow(2);
        assertEquals(SaldoEnviar.class.getName(), shadowOf(saldo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rechargeDialogSpacesTheCodeAndDialsOnlySixteenDigits() {
        clickRow(1);
        EditText code = dialog().findViewById(R.id.saldo_recarga_editText);
        // Digits are appended one by one so the field's formatter runs per keystroke and inserts a
        // space after every four digits.
        for (char digit : "1234567890123456".toCharArray()) {
            code.append(String.valueOf(digit));
        }
        assertEquals("1234 5678 9012 3456", code.getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // The spaces are stripped before dialing, leaving exactly the 16 digits.
        assertEquals("tel:*662*1234567890123456%23", dialed());

        clickRow(1);
        ((EditText) dialog().findViewById(R.id.saldo_recarga_editText)).setText("123456789012345");
        // Fifteen digits are rejected with a toast, and no call is started.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(saldo.getString(R.string.saldo_recarga_code_incorrecto), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(saldo).getNextStartedActivity());
    }

    @Test
    public void offersAndRatesRowsSendTheirSmsTo2266AndToastItsStatus() throws Exception {
        // Both SMS rows send to 2266, with "ofertas" for row 4 and "tarifas" for row 5.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        clickRow(4);
        assertEquals("2266", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("ofertas", sms.getLastSentTextMessageParams().getText());
        clickRow(5);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals("2266", sent.getDestinationAddress());
        assertEquals("tarifas", sent.getText());

        // Firing the sent report with RESULT_OK must give the first toast of the test. A
        // shown-toast count of 1 proves the clicks themselves showed none.
        sent.getSentIntent().send(saldo, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(saldo.getString(R.string.sms_envido_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        sent.getDeliveryIntent().send(saldo, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(saldo.getString(R.string.sms_resivido_ok), ShadowToast.getTextOfLatestToast());

        // The system refuses a send to the short number.
        sent.getSentIntent().send(saldo, SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED, null);
        // A sent report with an error code must give the failure toast and hide the progress
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(saldo.getString(R.string.sms_envido_ko), ShadowToast.getTextOfLatestToast());
        assertFalse(saldo.progressDialog.isShowing());
    }

    @Test
    public void refusedCallAsksForThePermissionAgainOnDenialAndDialsOnGrant() {
        ShadowActivity screen = shadowOf(saldo);
        // Turning checking off again lets later starts be recorded, so the dial after the grant
        // can be seen.
        shadowOf(saldo.getApplication()).checkActivities(true); // the call fails, as without CALL_PHONE
        clickRow(0);
        shadowOf(saldo.getApplication()).checkActivities(false);
        assertNull(screen.getNextStartedActivity());
        assertEquals(saldo.getString(R.string.main_dialog_permissions),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // This discards the recorded permission prompt, so the next read only sees a call.
        screen.getNextStartedActivity(); // the system's permission prompt

        AlertDialog first = dialog();
        saldo.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal must show a new explanation dialog, distinct from the first one, and must not
        // dial.
        assertTrue(dialog() != first && dialog().isShowing());
        assertNull(screen.getNextStartedActivity());

        shadowOf(saldo.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        saldo.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the originally requested row-0 call is dialed.
        assertEquals("tel:*222%23", dialed());
    }
}
