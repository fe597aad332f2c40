/*
 * Checks the password-change screen reached from the transfer screen. Its button validates three
 * fields and, on success, places a call carrying the old and new password. A separate screen is
 * built for each test, and change() fills the fields and presses the button. Empty or mismatched
 * input must only show a dialog, while a call that cannot start must keep the screen open.
 */
package com.jalveza.etk.Views.Saldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalveza.etk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaldoEnviarChangePassTest {

    /**
     * JUnit makes a new test instance per test method, so every test gets a freshly set-up screen.
     */
    private final SaldoEnviarChangePass screen = Robolectric.buildActivity(SaldoEnviarChangePass.class).setup().get();

    private void change(String old, String fresh, String repeat) {
        ((EditText) screen.findViewById(R.id.saldo_enviar_contrasena_actual_edittext)).setText(old);
        ((EditText) screen.findViewById(R.id.saldo_enviar_contrasena_nueva_edittext)).setText(fresh);
        ((EditText) screen.findViewById(R.id.saldo_enviar_contrasena_renueva_edittext)).setText(repeat);
        screen.findViewById(R.id.saldo_enviar_contrasena_cambiar_button).performClick();
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void transferScreenButtonOpensThePasswordChange() {
        SaldoEnviar transfer = Robolectric.buildActivity(SaldoEnviar.class).setup().get();
        View send = transfer.findViewById(R.id.saldo_enviar_button);
        ViewGroup buttons = (ViewGroup) send.getParent();
        // The password-change button is found as the sibling right after the send button in their
        // shared parent.
        buttons.getChildAt(buttons.indexOfChild(send) + 1).performClick();
        assertEquals(SaldoEnviarChangePass.class.getName(), shadowOf(transfer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrMismatchedPasswordsShowTheirDialogAndDialNothing() {
        change("1234", "", "5678");
        assertEquals(screen.getString(R.string.saldo_enviar_contrasena_blanco), dialogMessage());
        change("1234", "5678", "5679");
        assertEquals(screen.getString(R.string.saldo_enviar_contrasena_nueva_error), dialogMessage());
        // No call was started and the screen is still open after both failed checks.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aCallThatCannotStartSaysSoAndKeepsTheScreen() {
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        // With activity checking on, starting an intent that no installed activity handles throws.
        // That is how a call that cannot start is produced here.
        shadowOf(screen.getApplication()).checkActivities(true);
        change("1234", "5678", "5678");
        assertEquals(screen.getString(R.string.llamada_no_iniciada), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void matchingPasswordsDialTheChangeAndCloseTheScreen() {
        change("1234", "5678", "5678");
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialed URI is "*234*2*" followed by the old password, then the new one, then "%23",
        // which is the URL-encoded "#".
        assertEquals("tel:*234*2*1234*5678%23", call.getData().toString());
        assertTrue(screen.isFinishing());
    }
}
