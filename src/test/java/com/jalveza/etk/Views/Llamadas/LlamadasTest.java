/*
 * Checks Llamadas' call rows by answering the contact picker with phone rows from
 * ContactsProviderStandIn and reading the tel: URI of the call the screen starts. Fields
 * initialise in order for each test: the provider is registered, two contacts get rows 1 and 2,
 * and only then is the screen built. The h1000dp qualifier makes the screen tall enough for the
 * rows clicked by position to be laid-out children.
 */
package com.jalveza.etk.Views.Llamadas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.jalveza.etk.R;
import com.jalveza.etk.Views.ContactsProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LlamadasTest {

    private final ContactsProviderStandIn contacts = ContactsProviderStandIn.register();
    private final Uri mobile = contacts.add("Ana", "+53 5123-4567", null);
    private final Uri landline = contacts.add("Casa", "7 123 4567", null);
    private Llamadas screen = Robolectric.buildActivity(Llamadas.class).setup().get();

    private void clickRow(int position) {
        RecyclerView list = screen.findViewById(R.id.llamadas_list_recyclerview);
        // Idling first lets the RecyclerView lay out its rows before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(position).performClick();
    }

    /** Answers the contact picker that the screen has just opened with the given phone row. */
    private void answerPicker(Uri contact) {
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, picker.intent.getType());
        // Delivers RESULT_OK to the screen's onActivityResult with the phone row as data, as the
        // picker would.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
    }

    /** The tel: URI of the next activity the screen started, which must be a call. */
    private String dialed() {
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().toString();
    }

    @Test
    public void collectCallToPickedContactDials99OrPlus99BySetting() {
        // Row 0 turns "+53 5123-4567" into 51234567 by dropping the country code and separators,
        // then prefixes *99. When config_pref_llamadas_99 is "1", the prefix becomes *+99.
        clickRow(0);
        answerPicker(mobile);
        assertEquals("tel:*9951234567", dialed());

        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("config_pref_llamadas_99", "1").commit();
        clickRow(0);
        answerPicker(mobile);
        assertEquals("tel:*+9951234567", dialed());
    }

    @Test
    public void hiddenNumberCallToPickedContactDials31() {
        clickRow(1);
        answerPicker(mobile);
        // Row 1 dials #31#51234567; each # appears as %23 in the URI string.
        assertEquals("tel:%2331%2351234567", dialed());
    }

    @Test
    public void pickedNumberThatIsNoMobileShowsTheErrorToastAndDialsNothing() {
        // "7 123 4567" is not a mobile number, so each row shows its own error toast and starts no
        // call.
        clickRow(0);
        answerPicker(landline);
        assertEquals(screen.getString(R.string.llamadas_99_select_error), ShadowToast.getTextOfLatestToast());
        clickRow(1);
        answerPicker(landline);
        assertEquals(screen.getString(R.string.llamadas_oculto_select_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivity().getAction()); // no call after it
    }

    @Test
    public void intentionOneOpensThePickerAtOnceAndClosesAfterTheCall() {
        // With the extra intencion set to 1, the picker opens on create without a click, and the
        // screen finishes once it has dialled.
        screen = Robolectric.buildActivity(Llamadas.class, new Intent().putExtra("intencion", 1)).setup().get();
        answerPicker(mobile);
        assertEquals("tel:*9951234567", dialed());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void freeNumbersListDialsTheChosenNumber() {
        // Row 2 opens a list dialog; the item at index 4 must dial 106.
        clickRow(2);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(list.getListView()).performItemClick(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:106", dialed());
    }
}
