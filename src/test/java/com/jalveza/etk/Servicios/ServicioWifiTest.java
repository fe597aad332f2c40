/*
 * Drives Servicio under Robolectric against a CaptivePortalServer and checks what the service
 * shows as the network changes. It covers three things: the portal login notification, the session
 * bubble that counts a stored session down, and the traffic bubble fed from ShadowTrafficStats.
 * Every test starts on connected Wi-Fi with overlay drawing allowed. A network change is made by
 * replacing the shadowed active network and sending the CONNECTIVITY_CHANGE broadcast, then idling
 * the main looper so the service's handlers run before the assertions.
 */
package com.jalveza.etk.Servicios;

import static com.jalveza.etk.Waits.poolThreads;
import static com.jalveza.etk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.WifionlinedbDao;
import com.jalveza.etk.R;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Wifi.WifiNautaOnLine;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** Servicio's Wi-Fi parts: the captive portal notification and the floating bubble. */
@RunWith(RobolectricTestRunner.class)
public class ServicioWifiTest {

    /**
     * One server per test: setProperties after start points the app at it, and tearDown clears the
     * properties before stopping it so no later test reaches a stopped server.
     */
    private CaptivePortalServer portal;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        portal = CaptivePortalServer.start();
        portal.setProperties();
        // Overlay permission is reported as granted, which the bubble tests rely on to find
        // Servicio's views among the window manager's views.
        ShadowSettings.setCanDrawOverlays(true);
        // Tests that need mobile data call network again after this.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        CaptivePortalServer.clearProperties();
        portal.stop();
    }

    /**
     * A negative type leaves no active network (null); any other type sets a connected, available
     * NetworkInfo of that type, as network(ConnectivityManager.TYPE_MOBILE) does for data.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private WindowManager windows() {
        return (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The views Servicio added through the WindowManager, read from its Robolectric shadow; the
     * tests treat the first of them as the bubble.
     */
    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(windows())).getViews();
    }

    /**
     * Sends a single event at (x, y) with meta state 0, then runs the main looper so whatever the
     * bubble posts in reply, such as starting an activity or removing itself, has happened before
     * the caller asserts.
     */
    private static void touch(View bubble, int action, int x, int y) {
        bubble.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiWithThePortalInFrontPostsTheLoginNotificationAndLeavingWifiCancelsIt() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is only created; the broadcast makes it check the portal, and waitFor polls
        // until a notification with id 201587 is posted.
        Robolectric.buildService(Servicio.class).create();
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> shadowOf(notifications).getNotification(201587) != null);

        // Moving to mobile data and broadcasting again must cancel the notification with that same
        // id.
        network(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(201587));
    }

    // Stores an hour's session opened on the stand-in, starts Servicio and returns the bubble once it counts it down
    private View bubbleOfAStoredSession() throws Exception {
        // Logs in with PortalTool as the app does and stores the session it extracts from the
        // first script element of the reply page, so Servicio finds it in WifionlinedbDao when
        // created.
        portal.addAccount("ana@nauta.com.cu", "clave1", 3600);
        Connection.Response res = PortalTool.postLogin(PortalTool.fetchLoginPage(), "ana@nauta.com.cu", "clave1");
        ((ApplicationETK) app).getDaoSession().getWifionlinedbDao()
                .insert(PortalTool.extractSession(res, res.parse().getElementsByTag("script").first().data()));

        Robolectric.buildService(Servicio.class).create();
        // The 00:5x:xx pattern means 50 to 59 minutes left of the 3600 seconds, which proves the
        // countdown started from the stored session and not merely that a bubble appeared.
        waitFor(() -> !overlays().isEmpty()
                && ((TextView) overlays().get(0).findViewById(R.id.burbuja_text)).getText().toString().matches("00:5\\d:\\d\\d"));
        return overlays().get(0);
    }

    @Test
    public void bubbleCountsTheStoredSessionDownOpensItsScreenAndTellsWhenItIsOver() throws Exception {
        View bubble = bubbleOfAStoredSession();
        WifionlinedbDao dao = ((ApplicationETK) app).getDaoSession().getWifionlinedbDao();
        // A DOWN and an UP at the same point with no MOVE between them is a tap, which must start
        // WifiNautaOnLine.
        touch(bubble, MotionEvent.ACTION_DOWN, 0, 0);
        touch(bubble, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(WifiNautaOnLine.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The server is made to treat the hour as spent, and checkCaptivePortal returning 1
        // confirms that before the looper is advanced an hour. The bubble's countdown then reaches
        // zero, the end-of-time toast is shown and the stored session is deleted (count 0).
        portal.passTime(3600);
        assertEquals(Integer.valueOf(1), ConnectionStatus.checkCaptivePortal());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        waitFor(() -> app.getString(R.string.wifi_online_burbuja_fintiempo).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, dao.count());
    }

    @Test
    public void turningTheBubbleOffInTheSettingsRemovesTheShownBubble() throws Exception {
        View bubble = bubbleOfAStoredSession();
        // The switch is turned off through the settings screen rather than written to preferences,
        // because the fragment broadcasts bubble setting changes (see SettingsFragmentTest) and
        // Servicio must react to that broadcast.
        Configuracion settings = Robolectric.buildActivity(Configuracion.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) fragment.findPreference("config_pref_wifi_burbuja")).setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(overlays().contains(bubble));
    }

    // Starts Servicio with the traffic bubble turned on, 5000 bytes in and 1000 out so far
    private static ServiceController<Servicio> trafficBubble() {
        // commit writes the preference synchronously, so the value is in place when create runs.
        // The counters start at 5000 and 1000 so that later readings can be checked as
        // differences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("config_pref_wifi_burbujatraffic", true).commit();
        ShadowTrafficStats.setTotalRxBytes(5000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        return Robolectric.buildService(Servicio.class).create();
    }

    // More bytes come in and two seconds pass: a bubble whose updates stopped keeps its figure
    private static void assertTrafficUpdatesStopped(View bubble) {
        TextView download = bubble.findViewById(R.id.burbuja_trafic_download_text);
        String shown = download.getText().toString();
        // 9096 is 4096 bytes more than the starting 5000, so a bubble still updating would show a
        // new figure after the two seconds.
        ShadowTrafficStats.setTotalRxBytes(9096);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, download.getText().toString());
    }

    @Test
    public void trafficBubbleShowsEachSecondsBytesAndDroppingItOnTheDeleteZoneRemovesIt() throws Exception {
        trafficBubble();
        View bubble = overlays().get(0);
        // After one second the bubble must show 7048 − 5000 = 2048 bytes down and 1512 − 1000 =
        // 512 up. Both are formatted with the same formatShortFileSize call, so the expected
        // strings follow the test locale.
        ShadowTrafficStats.setTotalRxBytes(7048);
        ShadowTrafficStats.setTotalTxBytes(1512);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Formatter.formatShortFileSize(app, 2048), ((TextView) bubble.findViewById(R.id.burbuja_trafic_download_text)).getText().toString());
        assertEquals(Formatter.formatShortFileSize(app, 512), ((TextView) bubble.findViewById(R.id.burbuja_trafic_upload_text)).getText().toString());

        // The drag ends at two fifths of the width and nine tenths of the height of the default
        // display, where the delete zone must be; on a 480 by 800 display that is (192, 720).
        Point size = new Point();
        windows().getDefaultDisplay().getSize(size);
        touch(bubble, MotionEvent.ACTION_DOWN, 0, 0);
        touch(bubble, MotionEvent.ACTION_MOVE, size.x * 2 / 5, size.y * 9 / 10);
        touch(bubble, MotionEvent.ACTION_UP, size.x * 2 / 5, size.y * 9 / 10);
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void stoppingTheServiceTakesTheBubbleAndItsTrafficUpdatesDown() {
        ServiceController<Servicio> service = trafficBubble();
        View bubble = overlays().get(0);
        // destroy must both remove the overlay and cancel the per-second updates; the second part
        // is checked on the detached view.
        service.destroy();
        assertTrue(overlays().isEmpty());
        assertTrafficUpdatesStopped(bubble);
    }

    @Test
    public void leavingWifiForDataWithoutItsBubbleStopsTheTrafficUpdates() {
        trafficBubble();
        View bubble = overlays().get(0);
        // config_pref_show_burbuja_data is unset here, so on mobile data the bubble is removed and
        // its updates must stop too.
        network(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(overlays().contains(bubble));
        assertTrafficUpdatesStopped(bubble);
    }

    @Test
    public void tappingTheDataBubbleOnAPhoneWithoutTheUsageScreenOpensNothing() {
        // With config_pref_show_burbuja_data on, the bubble is shown on mobile data.
        // checkActivities(true) makes startActivity throw for intents that no activity resolves,
        // so the tap must neither crash the test nor record a started activity.
        network(ConnectivityManager.TYPE_MOBILE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("config_pref_show_burbuja_data", true).commit();
        trafficBubble();
        shadowOf(app).checkActivities(true);
        touch(overlays().get(0), MotionEvent.ACTION_DOWN, 0, 0);
        touch(overlays().get(0), MotionEvent.ACTION_UP, 0, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wifiChangesLeaveNoIdleThreadBehind() {
        Robolectric.buildService(Servicio.class).create();
        // Three broadcasts in a row each trigger a check; afterwards poolThreads must not be above
        // its value from before them.
        long before = poolThreads();
        for (int i = 0; i < 3; i++) {
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(poolThreads() <= before);
    }
}
