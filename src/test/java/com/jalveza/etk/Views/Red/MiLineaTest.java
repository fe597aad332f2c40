/*
 * Checks the screen that shows the phone's line and connection details, driving it entirely
 * through Robolectric shadows of the telephony, connectivity and Wi-Fi services. Each test seeds
 * those shadows before building the activity, because the values are read while the activity is
 * being set up. One test covers filled fields and tap-to-copy. The other two cover the
 * READ_PHONE_STATE permission: it is asked for, granted, or refused and then explained again.
 */
package com.jalveza.etk.Views.Red;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.jalveza.etk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class MiLineaTest {

    @Test
    public void showsTheLineAndCopiesATappedField() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the activity is built, so the IMEI and IMSI reads
        // succeed and no permission dialog interrupts the first test.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Every value set on the shadow below is expected verbatim in its text view. The exception
        // is the country ISO "cu", which the screen must render as the name "Cuba".
        shadowOf(tm).setNetworkOperatorName("CUBACEL");
        shadowOf(tm).setLine1Number("+5352123456");
        shadowOf(tm).setNetworkCountryIso("cu");
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setSubscriberId("368010123456789");
        shadowOf(tm).setNetworkOperator("36801");
        // The phone is on Wi-Fi with 10.0.0.7; there is no mobile data network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The Wi-Fi field takes its address from this connection info. The mobile-data field is
        // expected to fall back to the "not connected" string, because the only active network is
        // of type Wi-Fi.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("10.0.0.7"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        // setup() drives create, start and resume, so all fields are filled by the time the
        // assertions read them.
        MiLinea activity = Robolectric.buildActivity(MiLinea.class).setup().get();

        assertEquals("CUBACEL", text(activity, R.id.red_milinea_operador_textview));
        assertEquals("+5352123456", text(activity, R.id.red_milinea_numero_textview));
        assertEquals("Cuba", text(activity, R.id.red_milinea_pais_textview));
        assertEquals("356938035643809", text(activity, R.id.red_milinea_imei_textview));
        assertEquals("368010123456789", text(activity, R.id.red_milinea_imsi_textview));
        assertEquals("36801", text(activity, R.id.red_milinea_mccmnc_textview));
        assertEquals("10.0.0.7", text(activity, R.id.red_milinea_wifi_textview));
        assertEquals(activity.getString(R.string.red_milinea_ipnoconectado), text(activity, R.id.red_milinea_datos_textview));

        ((View) activity.findViewById(R.id.red_milinea_imei_textview).getParent()).performClick();

        // The tap just above lands on the IMEI row, which is the parent of the IMEI text view. It
        // must put exactly that IMEI on the clipboard and confirm it with the matching toast.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("356938035643809", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.red_milinea_copiar_imei), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutThePhonePermissionItAsksAndFillsImeiOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With this flag off, the shadow refuses reads guarded by the phone permission. The
        // operator name still shows, while the IMEI field stays empty and an explanation dialog
        // appears.
        shadowOf(tm).setReadPhoneStatePermission(false);
        shadowOf(tm).setNetworkOperatorName("CUBACEL");
        shadowOf(tm).setDeviceId("356938035643809");
        MiLinea activity = Robolectric.buildActivity(MiLinea.class).setup().get();
        assertEquals("CUBACEL", text(activity, R.id.red_milinea_operador_textview));
        assertEquals("", text(activity, R.id.red_milinea_imei_textview));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.main_dialog_permissions), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted to the main looper, so the permission
        // request is recorded before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(android.Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        // The user allows it and the system answers with the same request code.
        shadowOf(tm).setReadPhoneStatePermission(true);
        // The recorded request code and permission array are handed back unchanged. The activity
        // can only match this answer to its own request through that code, and then it re-reads
        // the now-permitted IMEI.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("356938035643809", text(activity, R.id.red_milinea_imei_textview));
    }

    @Test
    public void aRefusedPermissionIsExplainedAgainOnceNotOnTopOfItself() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setReadPhoneStatePermission(false);
        // The controller is kept so the test can later pause and resume the same activity
        // instance.
        ActivityController<MiLinea> controller = Robolectric.buildActivity(MiLinea.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();

        // The user refuses, and the screen comes back to the front.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Counts dialogs still showing right after the refusal. That count is the baseline the
        // resume must not raise.
        long showing = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        // Pause then resume stands for the screen returning to the front. If resume stacked
        // another explanation on an open one, the showing count would grow by one.
        controller.pause().resume();
        assertEquals(showing, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    /**
     * Reads the current text of a view by id, assuming the id belongs to a TextView.
     */
    private static String text(MiLinea activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
