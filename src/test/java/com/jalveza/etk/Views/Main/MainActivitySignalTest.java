/*
 * Tests the home screen's signal header: the cell id, the network type name, the dBm text and the
 * progress bar. The shadow TelephonyManager is given a cell location, a network type and a GSM
 * signal strength. reading() then pushes a new strength and idles the main looper before the views
 * are read back. startHome runs before each test: it grants coarse location and sets a GSM cell
 * with CID 1111 on EDGE before the activity is built, so every test starts from the same known
 * cell.
 */
package com.jalveza.etk.Views.Main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalveza.etk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySignalTest {

    private final TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    private MainActivity activity;

    @Before
    public void startHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        GsmCellLocation location = new GsmCellLocation();
        // LAC 20 and CID 1111; the CID is the value the header is expected to show as "1111".
        location.setLacAndCid(20, 1111);
        shadowOf(tm).setCellLocation(location);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A GSM reading as the modem reports it: ASU = (rssi + 113) / 2, 99 when unknown. */
    private void reading(int asu) {
        // Inverts the ASU formula. ASU 15 gives 2*15-113 = -83, which is the "-83 dbm" asserted
        // below. ASU 99 maps to Integer.MAX_VALUE, the framework's value for an unavailable
        // reading.
        int rssi = asu == 99 ? Integer.MAX_VALUE : 2 * asu - 113;
        SignalStrength signal = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build();
        shadowOf(tm).setSignalStrength(signal);
        // Idling the main looper runs the callbacks the new strength posted, so the views are up
        // to date before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int bar() {
        return ((ProgressBar) activity.findViewById(R.id.main_top_senalbar)).getProgress();
    }

    @Test
    public void aSignalReadingShowsTheCellItsTypeAndTheBar() {
        reading(15);
        assertEquals("1111", text(R.id.main_top_CeldaId_text));
        assertEquals("EDGE", text(R.id.main_top_CeldaType_text));
        assertEquals("-83 dbm", text(R.id.main_top_SignalDBM_text));
        // 5 is the bar level the activity derives for -83 dBm; theBarFallsOneStepPerFiveDbm tests
        // the full mapping.
        assertEquals(5, bar());

        // An unknown reading resets the cell id and type to dashes, shows -113 dBm and empties the
        // bar. This happens even though the cell location and network type are unchanged.
        reading(99);
        assertEquals("--", text(R.id.main_top_CeldaId_text));
        assertEquals("--", text(R.id.main_top_CeldaType_text));
        assertEquals("-113 dbm", text(R.id.main_top_SignalDBM_text));
        assertEquals(0, bar());
    }

    @Test
    public void theTypeNamesTheNetworkAndANonGsmCellShowsDashes() {
        // Pairs each network type with the label the header must show; NETWORK_TYPE_UNKNOWN must
        // show "--".
        Object[][] typeAndName = {{TelephonyManager.NETWORK_TYPE_GPRS, "GPRS"}, {TelephonyManager.NETWORK_TYPE_EDGE, "EDGE"},
                {TelephonyManager.NETWORK_TYPE_UMTS, "UMTS"}, {TelephonyManager.NETWORK_TYPE_HSDPA, "HSDPA"},
                {TelephonyManager.NETWORK_TYPE_HSUPA, "HSUPA"}, {TelephonyManager.NETWORK_TYPE_HSPA, "HSPA"},
                {TelephonyManager.NETWORK_TYPE_HSPAP, "HSPA+"}, {TelephonyManager.NETWORK_TYPE_LTE, "LTE"},
                {TelephonyManager.NETWORK_TYPE_GSM, "GSM"}, {TelephonyManager.NETWORK_TYPE_UNKNOWN, "--"}};
        for (Object[] pair : typeAndName) {
            // The type changes first and a fresh reading follows; the label is read only after
            // that reading has been delivered.
            shadowOf(tm).setNetworkType((Integer) pair[0]);
            reading(15);
            assertEquals(pair[1], text(R.id.main_top_CeldaType_text));
        }

        // A CDMA location has no GSM CID, so the id shows dashes while the dBm text still follows
        // the signal.
        shadowOf(tm).setCellLocation(new CdmaCellLocation());
        reading(15);
        assertEquals("--", text(R.id.main_top_CeldaId_text));
        assertEquals("-83 dbm", text(R.id.main_top_SignalDBM_text));
    }

    @Test
    public void unknownCellsWithoutTheLocationPermissionAskOnceWhileTheAskShows() {
        // Without coarse location, and with a cell that is not GSM, the first reading may raise a
        // dialog asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(tm).setCellLocation(new CdmaCellLocation());
        reading(15);
        // ShadowDialog keeps every dialog ever shown, so only the ones still showing are counted.
        // The two later readings must leave that count unchanged, meaning no second request while
        // the first is still open.
        long showing = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        reading(14);
        reading(13);
        assertEquals(showing, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void theBarFallsOneStepPerFiveDbm() {
        // ASU -> dBm: 17 -> -79, 16 -> -81, 14 -> -85, 13 -> -87, 11 -> -91, 9 -> -95, 8 -> -97,
        // 6 -> -101, 1 -> -111, 0 -> -113.
        int[][] asuAndLevel = {{17, 6}, {16, 5}, {14, 5}, {13, 4}, {11, 3}, {9, 3}, {8, 2}, {6, 1}, {1, 1}, {0, 0}};
        for (int[] pair : asuAndLevel) {
            reading(pair[0]);
            // The ASU is put in the message so a failure shows which reading broke.
            assertEquals("ASU " + pair[0], pair[1], bar());
        }
    }
}
