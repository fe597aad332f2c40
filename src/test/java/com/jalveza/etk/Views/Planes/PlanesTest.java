/*
 * Robolectric tests for the plans screens: tapping a list row either dials a tel: code at once,
 * asks for confirmation first, or opens another screen, and the friend screens look the typed or
 * picked number up in contacts. clickRow, press and started are the shared steps; started consumes
 * the latest intent, so each check sees only what the last action launched. A contacts provider
 * holding "Ana" is registered afresh for each test, and one test goes through the CALL_PHONE
 * permission request and the redial that follows the grant.
 */
package com.jalveza.etk.Views.Planes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalveza.etk.R;
import com.jalveza.etk.Views.ContactsProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The plans screens: Planes, PlanesDatos, PlanesVoz, PlanesSms, PlanesAmigos and its friend screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PlanesTest {

    /**
     * JUnit makes a new test instance for each test, so these fields register a fresh contacts
     * provider holding Ana before every test.
     */
    private final ContactsProviderStandIn contacts = ContactsProviderStandIn.register();
    /**
     * Ana's "+53 5123-4567" is expected back in the friend screens as "51234567", without the
     * prefix, the space or the dash.
     */
    private final Uri ana = contacts.add("Ana", "+53 5123-4567", null);

    /**
     * getChildAt takes a child index, so this only works while the child index equals the adapter
     * position; the tall h1000dp configuration leaves room to lay out every row up to position 5.
     */
    private static void clickRow(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // Idling first lets the RecyclerView finish its layout, so the row exists as a child.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(position).performClick();
    }

    /** Presses a button of the dialog in front. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the screen started last: the tel: URI of a call, or the class name of a screen. */
    private static String started(Activity screen) {
        // Taking the intent removes it, so the next call sees only what starts later; null means
        // nothing was started.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        return Intent.ACTION_CALL.equals(next.getAction()) ? next.getData().toString() : next.getComponent().getClassName();
    }

    @Test
    public void planesListOpensTheFourPlanScreens() {
        Planes planes = Robolectric.buildActivity(Planes.class).setup().get();
        Class<?>[] screens = {PlanesDatos.class, PlanesVoz.class, PlanesSms.class, PlanesAmigos.class};
        for (int row = 0; row < screens.length; row++) {
            clickRow(planes, R.id.planes_list_recyclerview, row);
            assertEquals(screens[row].getName(), started(planes));
        }
    }

    /** Opens a plans screen: row 0 dials its query at once, the plan row only after its confirmation. */
    private static <T extends Activity> T queryAndPlan(Class<T> type, int listId, String query, int planRow, String plan) {
        T screen = Robolectric.buildActivity(type).setup().get();
        clickRow(screen, listId, 0);
        assertEquals(query, started(screen));
        clickRow(screen, listId, planRow);
        // Tapping the plan row only opens a confirmation dialog, so no call is started yet.
        assertNull(started(screen));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(plan, started(screen));
        return screen;
    }

    @Test
    public void datosQueryDialsAtOnceAndPurchasesOnlyAfterConfirmation() {
        PlanesDatos datos = queryAndPlan(PlanesDatos.class, R.id.planes_datos_list_recyclerview,
                "tel:*222*328%23", 3, "tel:*133*1*3*1%23");
        clickRow(datos, R.id.planes_datos_list_recyclerview, 3);
        // Refusing row 3's confirmation dials nothing.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(started(datos));

        clickRow(datos, R.id.planes_datos_list_recyclerview, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        // Row 1's dialog offers two codes: the positive button dials the one ending 1*1 and the
        // negative button the one ending 1*2, so for this row the negative button dials rather
        // than cancels.
        assertEquals("tel:*133*1*1*1%23", started(datos));
        clickRow(datos, R.id.planes_datos_list_recyclerview, 1);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("tel:*133*1*1*2%23", started(datos));
    }

    @Test
    public void vozAndSmsQueryDialsAtOnceAndPlanAfterConfirmation() {
        queryAndPlan(PlanesVoz.class, R.id.planes_voz_list_recyclerview, "tel:*222*869%23", 5, "tel:*133*3*5%23");
        queryAndPlan(PlanesSms.class, R.id.planes_sms_list_recyclerview, "tel:*222*767%23", 2, "tel:*133*2*2%23");
    }

    @Test
    public void amigosRowsDialTheirCodesOrOpenTheFriendScreens() {
        PlanesAmigos amigos = Robolectric.buildActivity(PlanesAmigos.class).setup().get();
        // Rows 1 and 2 are not checked here.
        int[] rows = {0, 3, 4, 5};
        String[] expected = {"tel:*222*264%23", PlanesAmigosAddFriend.class.getName(),
                PlanesAmigosRemoveFriend.class.getName(), "tel:*133*4*3*1*1%23"};
        for (int i = 0; i < rows.length; i++) {
            clickRow(amigos, R.id.planes_amigos_list_recyclerview, rows[i]);
            assertEquals(expected[i], started(amigos));
        }
    }

    @Test
    public void amigosRefusedPlanCallIsRedialedAfterTheGrant() {
        PlanesAmigos amigos = Robolectric.buildActivity(PlanesAmigos.class).setup().get();
        shadowOf(amigos.getApplication()).checkActivities(true); // the call fails, as without CALL_PHONE
        clickRow(amigos, R.id.planes_amigos_list_recyclerview, 5);
        // Activity checking is switched off again so that the permission prompt and the redial can
        // start.
        shadowOf(amigos.getApplication()).checkActivities(false);
        // The positive button of the dialog shown after the failed call asks for CALL_PHONE.
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(amigos).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // The prompt's intent is taken first, so that started() afterwards returns the redial.
        shadowOf(amigos).getNextStartedActivity(); // the system's permission prompt

        shadowOf(amigos.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result callback is invoked directly with a grant; it must redial the same code that
        // failed, ...*4*3*1*1.
        amigos.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:*133*4*3*1*1%23", started(amigos));
    }

    @Test
    public void addFriendFromPickedContactShowsItsNameAndDialsItsNumber() {
        // With READ_CONTACTS granted, the screens look the number up and show the contact's name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PlanesAmigosAddFriend add = Robolectric.buildActivity(PlanesAmigosAddFriend.class).setup().get();
        add.findViewById(R.id.planes_amigos_add_contacto_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The picker's result carries Ana's URI: the field gets 51234567 and the label shows
        // "Ana".
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(ana));
        assertEquals("51234567", ((EditText) add.findViewById(R.id.planes_amigos_add_edittext)).getText().toString());
        assertEquals("Ana", ((TextView) add.findViewById(R.id.planes_amigos_add_contacto_nombrecontacto_textview)).getText().toString());

        add.findViewById(R.id.planes_amigos_add_enviar_button).performClick();
        // Adding a friend dials 4*2*1 followed by the number; removing one uses 4*2*2.
        assertEquals("tel:*133*4*2*1*51234567%23", started(add));

        // One more digit makes a number of no contact.
        ((EditText) add.findViewById(R.id.planes_amigos_add_edittext)).append("8");
        // Nine digits, 512345678, match no contact.
        assertEquals(add.getString(R.string.saldo_enviar_contacto_contacto_desconocido),
                ((TextView) add.findViewById(R.id.planes_amigos_add_contacto_nombrecontacto_textview)).getText().toString());
    }

    @Test
    public void removeFriendWithTypedNumberShowsItsNameAndDialsIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        PlanesAmigosRemoveFriend remove = Robolectric.buildActivity(PlanesAmigosRemoveFriend.class).setup().get();
        EditText number = remove.findViewById(R.id.planes_amigos_remove_edittext);
        TextView name = remove.findViewById(R.id.planes_amigos_remove_contacto_nombrecontacto_textview);
        // Digits are appended one at a time so that the lookup runs after each; the seven digits
        // 5123456 match nobody, and the eighth makes 51234567, Ana's number.
        for (char digit : "5123456".toCharArray()) {
            number.append(String.valueOf(digit));
        }
        assertEquals(remove.getString(R.string.saldo_enviar_contacto_contacto_desconocido), name.getText().toString());
        number.append("7");
        assertEquals("Ana", name.getText().toString());

        remove.findViewById(R.id.planes_amigos_remove_enviar_button).performClick();
        assertEquals("tel:*133*4*2*2*51234567%23", started(remove));

        number.append("8");
        assertEquals(remove.getString(R.string.saldo_enviar_contacto_contacto_desconocido), name.getText().toString());
    }

    @Test
    public void aPickedEntryWithoutANumberLeavesEachFriendFieldAsItWas() {
        // A contact with no number, for picking on both friend screens.
        Uri none = contacts.add("Sin número", null, null);
        Activity[] screens = {Robolectric.buildActivity(PlanesAmigosAddFriend.class).setup().get(),
                Robolectric.buildActivity(PlanesAmigosRemoveFriend.class).setup().get()};
        int[] fields = {R.id.planes_amigos_add_edittext, R.id.planes_amigos_remove_edittext};
        int[] pickers = {R.id.planes_amigos_add_contacto_button, R.id.planes_amigos_remove_contacto_button};
        for (int i = 0; i < 2; i++) {
            screens[i].findViewById(pickers[i]).performClick();
            // Both fields start empty, so "" shows that a pick without a number writes nothing
            // into the field.
            shadowOf(screens[i]).receiveResult(shadowOf(screens[i]).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(none));
            assertEquals("", ((EditText) screens[i].findViewById(fields[i])).getText().toString());
        }
    }

    @Test
    public void aDataPlanCallThatCannotStartSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission is granted, but with activity checking on no activity resolves the call,
        // so the start fails and the screen shows the llamada_no_iniciada toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PlanesDatos datos = Robolectric.buildActivity(PlanesDatos.class).setup().get();
        clickRow(datos, R.id.planes_datos_list_recyclerview, 0);
        assertEquals(datos.getString(R.string.llamada_no_iniciada), ShadowToast.getTextOfLatestToast());
    }
}
