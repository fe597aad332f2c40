/*
 * Tests WifiNautaOnLine, the screen shown while a Nauta Wi-Fi session is logged in, and
 * ConnectionTimerService, which ends the session after a set time. setUp starts
 * CaptivePortalServer with one account, sets its properties, and reports an active Wi-Fi network.
 * It then logs in through PortalTool and stores the parsed session before the screen is built, and
 * it waits until the shown time has loaded. The helpers read the latest AlertDialog, click its
 * buttons with a looper idle, and find the last time value the screen broadcast.
 */
package com.jalveza.etk.Views.Wifi;

import static com.jalveza.etk.Waits.poolThreads;
import static com.jalveza.etk.Waits.seconds;
import static com.jalveza.etk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.Dao.WifionlinedbDao;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.ConnectionTimerService;
import com.jalveza.etk.Views.Nauta.Nauta;
import com.jalveza.etk.portal.PortalTool;
import com.jalveza.etk.stubs.CaptivePortalServer;
import com.jalveza.etk.wifi.region.ConnectionStatus;

import org.jsoup.Connection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Calendar;

/** WifiNautaOnLine and its auto-disconnect timer against the captive portal's stand-in, logged in. */
@RunWith(RobolectricTestRunner.class)
public class WifiNautaOnLineTest {

    private CaptivePortalServer portal;
    private Application app;
    private ActivityController<WifiNautaOnLine> controller;
    private WifiNautaOnLine screen;
    /**
     * The remaining session time label, read as seconds by shown().
     */
    private TextView time;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        portal = CaptivePortalServer.start();
        portal.addAccount("ana@nauta.com.cu", "clave1", 3600);
        portal.setProperties();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Login goes through PortalTool against the server. The session is taken from the response
        // and the data of its first script element, then inserted so the screen finds it when it
        // starts.
        Connection.Response res = PortalTool.postLogin(PortalTool.fetchLoginPage(), "ana@nauta.com.cu", "clave1");
        dao().insert(PortalTool.extractSession(res, res.parse().getElementsByTag("script").first().data()));
        controller = Robolectric.buildActivity(WifiNautaOnLine.class).setup();
        screen = controller.get();
        time = screen.findViewById(R.id.wifi_online_time_textview);
        // waitFor polls until the shown time passes 3400, so every test starts from the time
        // loaded for the session and not from the label's first text.
        waitFor(() -> shown() > 3400);
    }

    private long shown() {
        return seconds(time.getText().toString());
    }

    @After
    public void tearDown() {
        // The properties are cleared before the server stops, so a later test does not pick them
        // up.
        CaptivePortalServer.clearProperties();
        portal.stop();
    }

    private WifionlinedbDao dao() {
        return ((ApplicationETK) app).getDaoSession().getWifionlinedbDao();
    }

    private static AlertDialog dialog() {
        // Returns null when there is no latest dialog or it is not an AlertDialog, so callers can
        // test it before use.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    private static boolean showing(int title) {
        // A dialog matches only while it is showing and its alertTitle text equals the given
        // string resource.
        return dialog() != null && dialog().isShowing()
                && ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString().equals(RuntimeEnvironment.getApplication().getString(title));
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long lastTimeBroadcast() {
        // Keeps the time extra of the last broadcast with the time action. 0 means none was sent,
        // which stays apart from the -1 the tests expect after a logout.
        long last = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.jalveza.wifi.wifionline.time".equals(intent.getAction())) {
                last = intent.getLongExtra("time", 0);
            }
        }
        return last;
    }

    /** Ticks "Cerrar la sesión automáticamente" and sets the time in "Fijar tiempo"'s dialog. */
    private void programTimer(int minutes) {
        // The checkbox is ticked before the time button, then the picker's minutes are stored by
        // the dialog's positive button.
        screen.findViewById(R.id.wifi_online_cconnectiontime_checkbox).performClick();
        screen.findViewById(R.id.wifi_online_connectiontime_settime_Button).performClick();
        ((NumberPicker) dialog().findViewById(R.id.dialog_nauta_online_connectiontimer_minutes)).setValue(minutes);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void actualizarReloadsTheTimeAndCerrarLogsOut() throws Exception {
        long before = shown();
        // Seventy-five seconds of looper time lowers the shown time by exactly 75, so the
        // countdown follows the main looper's clock between reloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        assertEquals(before - 75, shown());
        // After the portal advances by 30, Actualizar must reload a value between before - 45
        // (exclusive) and before - 30. This window allows for the time the asynchronous reload
        // takes.
        portal.passTime(30);
        screen.findViewById(R.id.wifi_online_actualizar_button).performClick();
        waitFor(() -> shown() <= before - 30 && shown() > before - 45);

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertTrue(wifi.isWifiEnabled());
        // With this preference set, closing the session also turns Wi-Fi off, as asserted below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("config_pref_wifi_offafterdisconected", true).commit();
        screen.findViewById(R.id.wifi_online_cerrar_button).performClick();
        waitFor(() -> showing(R.string.wifi_online_dialogclose_title));
        // checkCaptivePortal gives 1 once logged out and 0 while still logged in, as the timer
        // test also relies on.
        assertEquals(Integer.valueOf(1), ConnectionStatus.checkCaptivePortal());
        // Logging out removes the stored session and broadcasts -1 as the time.
        assertEquals(0, dao().count());
        assertEquals(-1, lastTimeBroadcast());
        assertFalse(wifi.isWifiEnabled());
        // Accepting the close dialog leads on to the Nauta screen.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Nauta.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void actualizarLeavesNoIdleThreadBehind() throws Exception {
        // Three quick reloads followed by a second of looper time must leave no more pool threads
        // than there were before.
        long before = poolThreads();
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.wifi_online_actualizar_button).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(poolThreads() <= before);
    }

    @Test
    public void cerrarWithoutPortalOffersToForgetTheSession() throws Exception {
        // With the server stopped, logging out fails and an error dialog appears. Its negative
        // button deletes the stored session locally, broadcasts -1 and still opens Nauta.
        portal.stop();
        screen.findViewById(R.id.wifi_online_cerrar_button).performClick();
        waitFor(() -> showing(R.string.wifi_online_dialogerrorclose_title));
        assertEquals(1, dao().count());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, dao().count());
        assertEquals(-1, lastTimeBroadcast());
        assertEquals(Nauta.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoDisconnectTimerClosesTheSessionWhenItRunsOut() throws Exception {
        programTimer(1);
        // One minute is stored as 60000 ms and passed to the started ConnectionTimerService in its
        // timer extra.
        assertEquals(60000, AppConfiguracionTool.getConnectiontimeProgramationTimeInMillis(app));
        Intent timer = shadowOf(app).getNextStartedService();
        assertEquals(60000, timer.getLongExtra("timer", 0));

        // The service is run from the very intent the screen started. The session must still be up
        // at 59 seconds and end within the 60th.
        Robolectric.buildService(ConnectionTimerService.class, timer).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(Integer.valueOf(0), ConnectionStatus.checkCaptivePortal());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The logout is waited for rather than checked at once, because the session row disappears
        // only when it completes.
        waitFor(() -> dao().count() == 0);
        assertEquals(Integer.valueOf(1), ConnectionStatus.checkCaptivePortal());
        assertEquals(-1, lastTimeBroadcast());

        // Unticking the checkbox stops the service and resets the stored time to 0.
        screen.findViewById(R.id.wifi_online_cconnectiontime_checkbox).performClick();
        assertEquals(ConnectionTimerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, AppConfiguracionTool.getConnectiontimeProgramationTimeInMillis(app));
    }

    @Test
    public void closingTheScreenStopsItsAutoDisconnectCountdown() {
        programTimer(1);
        TextView left = screen.findViewById(R.id.wifi_online_connectiontime_time_textview);
        // After destroy, 61 seconds of looper time must leave the countdown text unchanged and the
        // screen not finishing, even though the one-minute timer would have run out.
        controller.pause().stop().destroy();
        String shown = left.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(shown, left.getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void programmedTimerStaysWhenTheScreenIsOpenedTwiceMore() throws Exception {
        programTimer(3);
        // closes is the moment the timer ends, its stored start plus its stored length, and
        // reopening must not move it.
        long closes = AppConfiguracionTool.getConnectiontimeProgramationStartInMillis(app) + AppConfiguracionTool.getConnectiontimeProgramationTimeInMillis(app);

        for (int reopen = 0; reopen < 2; reopen++) {
            controller.pause().stop().destroy();
            // Each pass destroys the screen and builds a new one, as opening it again would.
            controller = Robolectric.buildActivity(WifiNautaOnLine.class).setup();
        }
        screen = controller.get();
        assertTrue(((CheckBox) screen.findViewById(R.id.wifi_online_cconnectiontime_checkbox)).isChecked());
        assertEquals(closes, AppConfiguracionTool.getConnectiontimeProgramationStartInMillis(app) + AppConfiguracionTool.getConnectiontimeProgramationTimeInMillis(app));
        long left = seconds(((TextView) screen.findViewById(R.id.wifi_online_connectiontime_time_textview)).getText().toString());
        // Three minutes is 180 seconds, so more than 170 left shows the timer was not restarted or
        // run down. The shown value must also match the real time left until closes to within a
        // second.
        assertTrue(left > 170 && Math.abs(left - (closes - Calendar.getInstance().getTimeInMillis()) / 1000) <= 1);
    }
}
