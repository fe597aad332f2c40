/*
 * Tests the dialogs the home screen raises at launch: the terms of use until they are accepted, a
 * notice once the operator name is not CUBACEL, and a donation prompt after enough counted opens.
 * open() builds a fresh activity and keeps only the dialogs that this launch showed and that are
 * still showing. Each test can therefore reopen the screen several times and assert on just the
 * newest dialogs. State stored through AppConfiguracionTool carries over between opens within a
 * test, which is what makes the "once" checks work.
 */
package com.jalveza.etk.Views.Main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.R;
import com.jalveza.etk.Views.Saldo.SaldoEnviar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<AlertDialog> dialogs = new ArrayList<>();

    /** Opens the home screen as the launcher does; dialogs then holds the dialogs it shows. */
    private MainActivity open() {
        // ShadowDialog's list only grows, so the count taken before the build lets subList skip
        // dialogs from earlier launches.
        int before = ShadowDialog.getShownDialogs().size();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Dialog> all = ShadowDialog.getShownDialogs();
        dialogs.clear();
        for (Dialog d : all.subList(before, all.size())) {
            // Every new dialog that is still showing is assumed to be an AlertDialog; any other
            // kind throws ClassCastException here.
            if (d.isShowing()) dialogs.add((AlertDialog) d);
        }
        return home;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Button handlers may post work to the main looper. Idling runs that work before the test
        // asserts on finishing, flags or started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setOperator(String name) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName(name);
    }

    @Test
    public void termsShowUntilAcceptedAndDecliningCloses() {
        setOperator("CUBACEL");
        MainActivity home = open();
        assertEquals(1, dialogs.size());
        assertEquals(app.getString(R.string.main_isprimera_ejecucion_terminosuso), message(dialogs.get(0)));
        // Declining the terms finishes the activity and leaves the first-run flag false.
        click(dialogs.get(0), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());
        assertFalse(AppConfiguracionTool.getIsPrimeraEjecucion(app));

        // Because the terms were declined, the next launch shows them again as its first dialog.
        open();
        click(dialogs.get(0), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppConfiguracionTool.getIsPrimeraEjecucion(app));
        open();
        assertTrue(dialogs.isEmpty());
    }

    @Test
    public void operatorNoticeShowsOnceForAnotherOperator() {
        // The flag is set in advance so the terms dialog does not appear and no dialog is expected
        // with CUBACEL.
        AppConfiguracionTool.setIsPrimeraEjecucion(app, true);
        setOperator("CUBACEL");
        open();
        assertTrue(dialogs.isEmpty());

        // Any other operator name raises the notice on the first open, and the open after that
        // does not repeat it.
        setOperator("OTRA RED");
        open();
        assertEquals(1, dialogs.size());
        assertEquals(app.getString(R.string.main_iscubacel), message(dialogs.get(0)));
        open();
        assertTrue(dialogs.isEmpty());
    }

    @Test
    public void donationPromptOnThe25thOpenOpensSaldoEnviarToDonate() {
        AppConfiguracionTool.setIsPrimeraEjecucion(app, true);
        setOperator("CUBACEL");
        // 24 opens are recorded in advance. The launch right after that still shows no prompt, and
        // the following launch shows it.
        for (int i = 0; i < 24; i++) AppConfiguracionTool.donateAddOneOpen(app);
        open();
        assertTrue(dialogs.isEmpty());

        MainActivity home = open();
        assertEquals(1, dialogs.size());
        // The positive button must start SaldoEnviar with donar set to true, the same intent the
        // about screen's donate button sends.
        click(dialogs.get(0), DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SaldoEnviar.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("donar", false));
    }
}
