/*
 * Drives the Titulares screen. A list row opens a choice dialog, the chosen option opens a notice,
 * and accepting the notice sends a fixed SMS while progressDialog waits for the radio's answer.
 * pickAndAccept runs that path and returns the notice text, idling the main looper after each
 * click so the next dialog is the latest one. The tests then check the recorded message and what a
 * sent-intent result does to the toasts and the progress dialog.
 */
package com.jalveza.etk.Views.Sms;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.jalveza.etk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TitularesTest {

    /** Taps the list row, picks the option and accepts the notice; returns the notice's text. */
    private static String pickAndAccept(Titulares screen, int row, int option) {
        RecyclerView list = screen.findViewById(R.id.sms_titulares_list_recyclerview);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // android.R.id.message is the TextView that AlertDialog uses for its message.
        String text = ((TextView) notice.findViewById(android.R.id.message)).getText().toString();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    private static void assertSent(String number, String text) {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(number, sms.getDestinationAddress());
        assertEquals(text, sms.getText());
    }

    @Test
    public void subscribeSendsTo8100AndCancelTo8000() {
        Titulares screen = Robolectric.buildActivity(Titulares.class).setup().get();
        // Row 0 with option 0 shows the pagar notice and sends PL to 8100. Row 1 with option 1
        // shows the cancelar notice and sends GRANMA BAJA to 8000.
        assertEquals(screen.getString(R.string.servicios_titulares_sms_pagar), pickAndAccept(screen, 0, 0));
        assertSent("8100", "PL");
        assertEquals(screen.getString(R.string.servicios_titulares_sms_cancelar), pickAndAccept(screen, 1, 1));
        assertSent("8000", "GRANMA BAJA");
    }

    @Test
    public void eachRadioAnswerShowsOneToastAndARefusedShortCodeEndsTheWait() throws Exception {
        Titulares screen = Robolectric.buildActivity(Titulares.class).setup().get();
        pickAndAccept(screen, 0, 0);
        pickAndAccept(screen, 1, 1);
        // Only the last message's sent intent is fired, but both sends came before it.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        sms.getSentIntent().send(screen, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 1 after two sends and one result shows that sending alone shows no toast and
        // one result shows exactly one.
        assertEquals(1, ShadowToast.shownToastCount());

        // A short code that is not allowed falls to the general failure text and also hides
        // progressDialog.
        sms.getSentIntent().send(screen, SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.sms_envido_ko), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.progressDialog.isShowing());
    }
}
