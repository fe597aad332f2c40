/*
 * Drives the Entumovil screen through Robolectric: it taps a row of the RecyclerView, works the
 * dialogs that open, and checks the SMS that SmsManager records and the toast shown when the sent
 * or delivery PendingIntent fires. The helpers chain row, choose and press, and each one idles the
 * main looper so the next dialog exists before ShadowDialog.getLatestDialog reads it. The Before
 * hook clears the recorded message so that assertNull can tell that nothing went out.
 */
package com.jalveza.etk.Views.Sms;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.jalveza.etk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntumovilTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity that is
     * already set up through resume.
     */
    private final Entumovil screen = Robolectric.buildActivity(Entumovil.class).setup().get();

    @Before
    public void noSmsYet() {
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    private AlertDialog row(int position) {
        RecyclerView list = screen.findViewById(R.id.sms_entumovil_list_recyclerview);
        // Scrolling and then idling lays out the holder for a row that may be off screen. Without
        // it, findViewHolderForAdapterPosition can return null for far rows such as 13.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Dialog choose(AlertDialog list, int item) {
        // The click runs the dialog's item listener as if entry item were tapped, with item used
        // as both position and id and no view.
        list.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private static void assertSent(String number, String text) {
        assertEquals(number, lastSms().getDestinationAddress());
        assertEquals(text, lastSms().getText());
    }

    /** The radio's answer: the PendingIntent's broadcast with the result code the system gives. */
    private void fire(PendingIntent pi, int resultCode) throws Exception {
        // The code passed here is the result code the receiver reads, which is how the system
        // reports the radio's outcome for a sent or delivered SMS.
        pi.send(screen, resultCode, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryChoiceAndConfirmationSendTheKeywordAndTheRadioAnswersShowToasts() throws Exception {
        // Entry 1 of row 1 leads to a confirmation dialog, and answering it negatively must leave
        // no recorded SMS.
        Dialog confirm = choose(row(1), 1);
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertNull(lastSms());

        // The same path, accepted, sends the keyword to 8888.
        press(choose(row(1), 1), DialogInterface.BUTTON_POSITIVE);
        assertSent("8888", "CAMBIO USD");

        // The one recorded PendingIntent is fired again with each code. Radio-off gets its own
        // toast, and another failure such as a never-allowed short code gets the general
        // sms_envido_ko text.
        fire(lastSms().getSentIntent(), Activity.RESULT_OK);
        assertEquals(screen.getString(R.string.sms_envido_ok), ShadowToast.getTextOfLatestToast());
        fire(lastSms().getSentIntent(), SmsManager.RESULT_ERROR_RADIO_OFF);
        assertEquals(screen.getString(R.string.sms_envido_ko_noradio), ShadowToast.getTextOfLatestToast());
        fire(lastSms().getSentIntent(), SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED);
        assertEquals(screen.getString(R.string.sms_envido_ko), ShadowToast.getTextOfLatestToast());
        // The delivery intent is checked with RESULT_OK and with RESULT_CANCELED, and each gives
        // its own toast.
        fire(lastSms().getDeliveryIntent(), Activity.RESULT_OK);
        assertEquals(screen.getString(R.string.sms_resivido_ok), ShadowToast.getTextOfLatestToast());
        fire(lastSms().getDeliveryIntent(), Activity.RESULT_CANCELED);
        assertEquals(screen.getString(R.string.sms_resivido_ko), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dhlAndEmbassySendTheTypedTextAndToastWhenEmpty() {
        // The two free-text rows run the same steps using parallel arrays indexed by i. Accepting
        // an empty field shows that row's empty-text toast, and typed text is sent after the row's
        // keyword once a second dialog is accepted.
        int[] rows = {3, 4};
        int[] fields = {R.id.sms_categoria_entumovil_dhl_editText, R.id.sms_categoria_entumovil_embajada_editText};
        int[] empty = {R.string.sms_entumovil_dhl_dialog_numero_vacio, R.string.sms_entumovil_embajada_dialog_pais_vacio};
        String[] typed = {"1234567890", "Canada"};
        String[] sent = {"DHL 1234567890", "EMBAJADA Canada"};
        for (int i = 0; i < rows.length; i++) {
            press(row(rows[i]), DialogInterface.BUTTON_POSITIVE);
            assertEquals(screen.getString(empty[i]), ShadowToast.getTextOfLatestToast());

            AlertDialog input = row(rows[i]);
            ((EditText) input.findViewById(fields[i])).setText(typed[i]);
            press(input, DialogInterface.BUTTON_POSITIVE);
            // The input dialog's positive button opens a confirmation dialog, which is accepted
            // here in turn.
            press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
            assertSent("8888", sent[i]);
        }
    }

    @Test
    public void singleKeywordMartiAndTurismoRowsSendToTheirNumbers() {
        // Row 7 offers no choices, so its dialog's positive button sends at once.
        press(row(7), DialogInterface.BUTTON_POSITIVE);
        assertSent("8888", "HAVANATUR");

        // Row 13's two entries go to different numbers: MARTI to 8100 and CANCELAR MARTI to 8000.
        press(choose(row(13), 0), DialogInterface.BUTTON_POSITIVE);
        assertSent("8100", "MARTI");
        press(choose(row(13), 1), DialogInterface.BUTTON_POSITIVE);
        assertSent("8000", "CANCELAR MARTI");

        // Entry 1 of row 8 sends with no confirmation, so the dialog that choose returns is not
        // pressed.
        choose(row(8), 1);
        assertSent("8000", "CANCELAR TURISMO");
    }
}
