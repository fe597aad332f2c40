/*
 * Robolectric tests drive the Nauta activity, and the screens it opens, against a
 * CaptivePortalServer that is started again for every test, then check the dialogs, started
 * intents and rows in the app's DaoSession. setUp registers ana's account, sets the client IP the
 * portal reports, and makes Robolectric's shadows report a connected Wi-Fi network with that same
 * address, SSID and BSSID. The dialog helpers always act on the newest dialog and idle the main
 * looper after each click, so that posted callbacks run before anything is asserted. Work that
 * runs in the background is awaited by polling with Waits.waitFor.
 */
package com.jalveza.etk.Views.Nauta;

import static com.jalveza.etk.Waits.seconds;
import static com.jalveza.etk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.DaoSession;
import com.jalveza.etk.Dao.Loginuser;
import com.jalveza.etk.Dao.LoginuserDao;
import com.jalveza.etk.Dao.Wifionlinedb;
import com.jalveza.etk.R;
import com.jalveza.etk.Views.Wifi.WifiNautaOnLine;
import com.jalveza.etk.Views.Wifi.WifiNautaUserInfo;
import com.jalveza.etk.portal.LoginStore;
import com.jalveza.etk.portal.PortalTool;
import com.jalveza.etk.stubs.CaptivePortalServer;
import com.jalveza.etk.wifi.region.Base64Util;
import com.jalveza.etk.wifi.region.ConnectionStatus;

import org.jsoup.Connection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

/** The Nauta screen (Wi-Fi tab, security card and menus) against the captive portal's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NautaTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so no account, session or elapsed time
     * carries over from one test to the next.
     */
    private CaptivePortalServer portal;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server must be running before accounts, the client IP or the properties are set on
        // it.
        portal = CaptivePortalServer.start();
        // The third argument is the account's time in seconds: 3 * 3600 = 10800, and the countdown
        // test expects the shown time to be just under this.
        portal.addAccount("ana@nauta.com.cu", "clave1", 3 * 3600);
        portal.setClientIp("10.190.5.7");
        // tearDown undoes this with CaptivePortalServer.clearProperties before the server stops.
        portal.setProperties();
        ShadowSettings.setCanDrawOverlays(true);
        // A connected TYPE_WIFI network lets the screen treat the phone as being on Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.190.5.7"));
        shadowOf(wifi).setSSID("WIFI_PARQUE");
        // This BSSID is the MAC that the trusted-networks test expects to find stored in the
        // Apsecures table.
        shadowOf(wifi).setBSSID("00:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void tearDown() {
        CaptivePortalServer.clearProperties();
        portal.stop();
    }

    /**
     * The DaoSession that ApplicationETK holds, so the tests read and write the same tables the
     * screens use.
     */
    private DaoSession db() {
        return ((ApplicationETK) app).getDaoSession();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idling the main looper after the click runs whatever the button's listener posted, for
     * example the next dialog or a database write.
     */
    private static void click(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a row of the newest dialog's list through its adapter, without going through its
     * views.
     */
    private static Object item(int position) {
        return ((AlertDialog) dialog()).getListView().getAdapter().getItem(position);
    }

    /**
     * There is no row view to pass, so the click is sent with a null view and the position doubles
     * as the id.
     */
    private static void clickItem(int position) {
        ((AlertDialog) dialog()).getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh Nauta activity and fills only the user and password fields; nothing is
     * submitted until a test clicks a button.
     */
    private static Nauta type(String user, String pass) {
        Nauta nauta = Robolectric.buildActivity(Nauta.class).setup().get();
        ((TextView) nauta.findViewById(R.id.nauta_login_usuario_edittext)).setText(user);
        ((TextView) nauta.findViewById(R.id.nauta_login_pass_edittext)).setText(pass);
        return nauta;
    }

    /**
     * Logs in straight through PortalTool rather than the UI: it fetches the login page, posts the
     * credentials, and builds a session from the response together with the text of its first
     * script element.
     */
    private Wifionlinedb login(String user, String pass) throws Exception {
        Connection.Response res = PortalTool.postLogin(PortalTool.fetchLoginPage(), user, pass);
        return PortalTool.extractSession(res, res.parse().getElementsByTag("script").first().data());
    }

    /**
     * Polls until the security card is visible and its text equals the given string resource,
     * since the check runs in the background.
     */
    private static void waitForCard(Nauta nauta, int text) throws InterruptedException {
        waitFor(() -> nauta.findViewById(R.id.nauta_seguridad_cardview).getVisibility() == View.VISIBLE
                && text(nauta, R.id.nauta_seguridad_text).equals(nauta.getString(text)));
    }

    @Test
    public void wifiTabShowsTheFormOrTheOnlinePanelAndFillsSavedLogins() throws Exception {
        LoginStore.saveLoginUser(db().getLoginuserDao(), new Loginuser(null, "ana@nauta.com.cu", Base64Util.encodeBase64("clave1")));
        // An empty session row is inserted first; the test then waits for the screen to empty the
        // table and expects the login form rather than the online panel.
        db().getWifionlinedbDao().insert(new Wifionlinedb());
        Nauta nauta = Robolectric.buildActivity(Nauta.class).setup().get();
        waitFor(() -> db().getWifionlinedbDao().count() == 0);
        assertEquals(View.VISIBLE, nauta.findViewById(R.id.nauta_login_layout).getVisibility());
        AutoCompleteTextView user = nauta.findViewById(R.id.nauta_login_usuario_edittext);
        // Choosing the first suggestion and firing the item listener fills the password field with
        // the decoded stored password, "clave1".
        user.setText(user.getAdapter().getItem(0).toString());
        user.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("clave1", text(nauta, R.id.nauta_login_pass_edittext));

        // A real session from the portal is stored instead, so the next Nauta activity shows the
        // online panel and a dialog whose positive button opens WifiNautaOnLine.
        db().getWifionlinedbDao().insert(login("ana@nauta.com.cu", "clave1"));
        Nauta online = Robolectric.buildActivity(Nauta.class).setup().get();
        waitFor(() -> online.findViewById(R.id.nauta_login_haveinternet_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, online.findViewById(R.id.nauta_login_layout).getVisibility());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(WifiNautaOnLine.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void entrarNormalisesTheUserStoresTheSessionCountsDownAndOffersToRemember() throws Exception {
        Nauta nauta = type("Ana", "clave1");
        nauta.findViewById(R.id.nauta_login_entrar_button).performClick();
        // peek leaves the intent in place, so the following getNextStartedActivity still returns
        // it.
        waitFor(() -> shadowOf(nauta).peekNextStartedActivity() != null);
        Intent online = shadowOf(nauta).getNextStartedActivity();
        assertEquals(WifiNautaOnLine.class.getName(), online.getComponent().getClassName());
        assertEquals(1, db().getWifionlinedbDao().count());

        WifiNautaOnLine screen = Robolectric.buildActivity(WifiNautaOnLine.class, online).setup().get();
        // Waits until the countdown shows more than 10800 − 300 = 10500 seconds, that is, within
        // five minutes of the time the account was given.
        waitFor(() -> seconds(text(screen, R.id.wifi_online_time_textview)) > 3 * 3600 - 300);
        long shown = seconds(text(screen, R.id.wifi_online_time_textview));
        // Moving the looper clock on 60 seconds must lower the display by exactly 60, for example
        // from 10795 to 10735.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(shown - 60, seconds(text(screen, R.id.wifi_online_time_textview)));

        // The positive button of the remember dialog saves the login with its password encoded by
        // Base64Util.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("clave1", Base64Util.decodeBase64(db().getLoginuserDao().queryBuilder()
                .where(LoginuserDao.Properties.User.eq("ana@nauta.com.cu")).unique().getPassword()));
        // A newly built Nauta activity offers the remembered user as its first suggestion.
        AutoCompleteTextView user = Robolectric.buildActivity(Nauta.class).setup().get().findViewById(R.id.nauta_login_usuario_edittext);
        assertEquals("ana@nauta.com.cu", user.getAdapter().getItem(0));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStoresNothing() throws Exception {
        Nauta nauta = type("ana@nauta.com.cu", "mala");
        nauta.findViewById(R.id.nauta_login_entrar_button).performClick();
        // The dialog and its message view may not exist yet while the login runs, so both are
        // checked before the text is compared.
        waitFor(() -> dialog().isShowing() && dialog().findViewById(android.R.id.message) != null
                && message().equals(app.getString(R.string.wifi_loginnauta_dialogoError_error3)));
        assertEquals(0, db().getWifionlinedbDao().count());
        assertNull(shadowOf(nauta).getNextStartedActivity());
    }

    @Test
    public void infoShowsAccountCreditExpiryAndLastSessions() throws Exception {
        // luis gets 10820 seconds; the sessions below use 600 and 1200 of them.
        portal.addAccount("luis@nauta.com.cu", "clave2", 3 * 3600 + 20);
        Wifionlinedb first = login("luis@nauta.com.cu", "clave2");
        // passTime between login and logout makes the first session last 10 minutes and the second
        // 20, which is why tiempo3 starts with 00:20:0 and tiempo2 with 00:10:0.
        portal.passTime(600);
        assertTrue(PortalTool.logout(first));
        Wifionlinedb second = login("luis@nauta.com.cu", "clave2");
        portal.passTime(1200);
        assertTrue(PortalTool.logout(second));
        Nauta nauta = type("luis", "clave2");
        nauta.findViewById(R.id.nauta_login_info_button).performClick();
        waitFor(() -> shadowOf(nauta).peekNextStartedActivity() != null);

        WifiNautaUserInfo info = Robolectric.buildActivity(WifiNautaUserInfo.class, shadowOf(nauta).getNextStartedActivity()).setup().get();
        assertEquals("luis@nauta.com.cu", text(info, R.id.wifi_userinfo_usuario_textview));
        assertEquals("Activa", text(info, R.id.wifi_userinfo_cuenta_textview));
        assertEquals("$2.50", text(info, R.id.wifi_userinfo_credito_textview));
        // Only the dd/dd/dddd shape of the expiry date is checked, because its value depends on
        // the server.
        assertTrue(text(info, R.id.wifi_userinfo_expira_textview).matches("\\d\\d/\\d\\d/\\d{4}"));
        assertTrue(text(info, R.id.wifi_userinfo_list_tiempo3_text).startsWith("00:20:0"));
        assertTrue(text(info, R.id.wifi_userinfo_list_tiempo2_text).startsWith("00:10:0"));
        // With only two sessions recorded, the third history slot stays empty.
        assertEquals("", text(info, R.id.wifi_userinfo_list_tiempo1_text));
    }

    @Test
    public void securityCardIsOkWhenThePortalSeesThePhonesIpAndKoBlocksLoginBySetting() throws Exception {
        // With the IP from setUp the portal sees the phone's own address, so the card reads ok.
        waitForCard(Robolectric.buildActivity(Nauta.class).setup().get(), R.string.wifi_loginnauta_seguridad_ok);

        portal.setClientIp("10.190.9.9");
        // The setting is committed synchronously so that the next activity already reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("config_pref_wifi_nologininsecure", true).commit();
        Nauta nauta = type("ana@nauta.com.cu", "clave1");
        waitForCard(nauta, R.string.wifi_loginnauta_seguridad_ko);
        // With the card at ko and the setting on, Entrar shows the insecure-network dialog and
        // does not log in.
        nauta.findViewById(R.id.nauta_login_entrar_button).performClick();
        assertEquals(nauta.getString(R.string.wifi_loginnauta_dialogoNoNautaInsegure_msg), message());
        assertEquals(Integer.valueOf(1), ConnectionStatus.checkCaptivePortal());
    }

    @Test
    public void trustedNetworksAreSavedListedAndDeletedAndSoAreSavedLogins() throws Exception {
        Nauta nauta = Robolectric.buildActivity(Nauta.class).setup().get();
        // The first positive answer goes on to a confirmation, and the second stores the current
        // BSSID as a trusted network.
        shadowOf(nauta).clickMenuItem(R.id.wifi_loginnauta_action_redesseguras);
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("00:11:22:33:44:55", db().getApsecuresDao().loadAll().get(0).getMac());
        waitForCard(nauta, R.string.wifi_loginnauta_action_redesseguras_loguin_text_ok);

        shadowOf(nauta).clickMenuItem(R.id.wifi_loginnauta_action_redesseguras);
        // On the second visit the negative button opens the list of saved networks, whose rows
        // show the MAC.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(item(0).toString().contains("MAC: 00:11:22:33:44:55"));
        clickItem(0);
        // Picking the row and confirming deletes it, leaving the table empty.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, db().getApsecuresDao().count());

        db().getLoginuserDao().insert(new Loginuser(null, "ana@nauta.com.cu", "Y2xhdmUx"));
        // The autocomplete menu lists stored users by name; picking one and confirming deletes
        // that Loginuser row.
        shadowOf(nauta).clickMenuItem(R.id.wifi_loginnauta_action_borrarautocompletamiento);
        assertEquals("ana@nauta.com.cu", item(0));
        clickItem(0);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, db().getLoginuserDao().count());
    }
}
