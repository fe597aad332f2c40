/*
 * Checks how the Sms screen turns a picked contact into an SMS composer intent. A ContentProvider
 * registered under the contacts authority answers the query the screen makes on the picked URI, so
 * the test decides which entries have a number. The pick result is fed back through receiveResult,
 * and the next activity the screen started is read.
 */
package com.jalveza.etk.Views.Sms;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import com.jalveza.etk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    /** The phone's contacts: one number row, as the picker's result URI points at. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor.addRow needs exactly one value per column, so this single-value row
            // only works when the screen's query asks for one column, and that column gets the
            // number.
            MatrixCursor rows = new MatrixCursor(projection);
            // Entry 7 has a number; any other entry has none.
            rows.addRow(new Object[]{uri.getLastPathSegment().equals("7") ? "+53 5123 4567" : null});
            return rows;
        }
        /**
         * Reports the phone item type for any URI, so the picked URI resolves as a phone entry.
         */
        @Override public String getType(Uri uri) { return ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedContactOpensTheComposerWithItsNumberAndIntencionPicksAtOnce() {
        // Registered under ContactsContract.AUTHORITY so that queries on Phone URIs reach Contacts
        // instead of a real provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Sms screen = Robolectric.buildActivity(Sms.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.sms_list_recyclerview);
        // Row 2 starts the contact picker rather than sending anything itself.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());

        // Entry 7 yields "+53 5123 4567", and the body expects "51234567" after the
        // servicios_numerosms_sms text. So the screen drops the +53 prefix and the spaces before
        // it builds the sms: intent.
        Uri picked = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent composer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, composer.getAction());
        assertEquals("sms", composer.getData().getScheme());
        assertEquals(screen.getString(R.string.servicios_numerosms_sms) + " 51234567", composer.getStringExtra("sms_body"));

        // An entry whose number is null starts no composer.
        Uri noNumber = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "8");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(noNumber));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Launched with intencion 1, the screen opens the picker straight away without any row
        // tap.
        Sms fromShortcut = Robolectric.buildActivity(Sms.class, new Intent().putExtra("intencion", 1)).setup().get();
        assertEquals(Intent.ACTION_PICK, shadowOf(fromShortcut).getNextStartedActivity().getAction());
    }
}
