/*
 * Checks the screen that lists the current serving cell with its signal, fed by a shadowed
 * TelephonyManager whose cell location and signal strength the tests set. Signal changes only
 * reach the screen after the main looper is idled, which is why each one is followed by an idle.
 * An unknown reading makes the screen offer to close. A cell id of 65535 shows as dashes. Once the
 * screen is destroyed, new readings must no longer reach its list.
 */
package com.jalveza.etk.Views.Red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalveza.etk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RadiobasesCercanasTest {

    /**
     * This is the same TelephonyManager the activity obtains from the application, so values set
     * on its shadow are what the activity reads.
     */
    private final TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

    /** A GSM reading as the modem reports it: ASU = (rssi + 113) / 2, 99 when unknown. */
    private static SignalStrength gsm(int asu) {
        // Worked example: ASU 15 gives 2 * 15 - 113 = -83 dBm. ASU 99 maps to Integer.MAX_VALUE,
        // the value used here for an unknown RSSI.
        int rssi = asu == 99 ? Integer.MAX_VALUE : 2 * asu - 113;
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build();
    }

    @Test
    public void listsTheCurrentCellWithItsSignalAndClosesWhenThereIsNone() {
        // Coarse location is granted so the screen may read the cell location set just below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(20, 1111);
        shadowOf(tm).setCellLocation(location);
        RadiobasesCercanas activity = Robolectric.buildActivity(RadiobasesCercanas.class).setup().get();

        // The signal is set after setup, so the screen receives it as a change. The idle delivers
        // it before the row is inspected.
        shadowOf(tm).setSignalStrength(gsm(15));
        shadowOf(Looper.getMainLooper()).idle();

        View row = row(activity, 0);
        assertEquals("1111", ((TextView) row.findViewById(R.id.red_radiobasescercanas_list_CeldaId_text)).getText().toString());
        assertEquals("20", ((TextView) row.findViewById(R.id.red_radiobasescercanas_list_CeldaLAC_text)).getText().toString());
        // ASU 15 becomes -83 dBm, which the bar must show as level 5.
        assertEquals("-83 dbm", ((TextView) row.findViewById(R.id.red_radiobasescercanas_list_SignalDBM_text)).getText().toString());
        assertEquals(5, ((ProgressBar) row.findViewById(R.id.red_radiobasesusadas_list_senalbar)).getProgress());

        // An unknown reading must raise the explanatory dialog. Its positive button has to finish
        // the activity.
        shadowOf(tm).setSignalStrength(gsm(99));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.red_radiobasescercanas_dialogo_text), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBarFallsOneStepPerFiveDbmAndAnUnknownCellShowsDashes() {
        GsmCellLocation location = new GsmCellLocation();
        // A cell id of 65535 is expected to be shown as "--" rather than as a number.
        location.setLacAndCid(20, 65535);
        shadowOf(tm).setCellLocation(location);
        RadiobasesCercanas activity = Robolectric.buildActivity(RadiobasesCercanas.class).setup().get();

        // ASU -> dBm: 17 -> -79, 16 -> -81, 14 -> -85, 13 -> -87, 11 -> -91, 9 -> -95, 8 -> -97,
        // 6 -> -101, 1 -> -111, 0 -> -113.
        int[][] asuAndLevel = {{17, 6}, {16, 5}, {14, 5}, {13, 4}, {11, 3}, {9, 3}, {8, 2}, {6, 1}, {1, 1}, {0, 0}};
        // Each reading is applied and delivered in turn. For example, ASU 13 gives 2 * 13 - 113 =
        // -87 dBm, which must give bar level 4. The id column must stay "--" throughout.
        for (int[] pair : asuAndLevel) {
            shadowOf(tm).setSignalStrength(gsm(pair[0]));
            shadowOf(Looper.getMainLooper()).idle();
            View row = row(activity, 0);
            assertEquals("ASU " + pair[0], pair[1], ((ProgressBar) row.findViewById(R.id.red_radiobasesusadas_list_senalbar)).getProgress());
            assertEquals("--", ((TextView) row.findViewById(R.id.red_radiobasescercanas_list_CeldaId_text)).getText().toString());
        }
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheSignal() {
        // No location permission is granted here; the test only concerns what happens to signal
        // updates after destruction.
        ActivityController<RadiobasesCercanas> controller = Robolectric.buildActivity(RadiobasesCercanas.class).setup();
        shadowOf(tm).setSignalStrength(gsm(15));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = controller.get().findViewById(R.id.red_radiobasescercanas_list_recyclerview);
        RecyclerView.Adapter<?> shown = list.getAdapter();

        controller.pause().stop().destroy();
        shadowOf(tm).setSignalStrength(gsm(10));
        shadowOf(Looper.getMainLooper()).idle();
        // If a reading arriving after destroy were still handled, the list could receive a new
        // adapter. The same instance proves it does not.
        assertSame(shown, list.getAdapter());
    }

    /**
     * Measuring and laying out at 480x800 makes the RecyclerView create child views. Without this
     * pass, getChildAt returns null.
     */
    private static View row(RadiobasesCercanas activity, int position) {
        RecyclerView list = activity.findViewById(R.id.red_radiobasescercanas_list_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }
}
