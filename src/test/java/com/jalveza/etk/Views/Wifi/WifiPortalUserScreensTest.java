/*
 * Drives the portal account screens end to end under Robolectric. Each test signs in against a
 * local UserPortalServer the way the login tab does, stores the session row, opens
 * WifiPortalUserInfo for that user and presses its buttons by their labels. Screens that a button
 * starts are taken from the application's started-activity queue and built in turn, so one test
 * can walk from the info screen into Detalles, the password screens, Recargar or Transferir.
 * Background results are awaited with Waits.waitFor, which also runs the main looper, and outcomes
 * are read back from views, dialogs, toasts, the server's balances and the app's tables. Every
 * opened screen is recorded so teardown can destroy it.
 */
package com.jalveza.etk.Views.Wifi;

import static com.jalveza.etk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.DaoSession;
import com.jalveza.etk.Dao.Wifionlinedb;
import com.jalveza.etk.Dao.Wifiportalonlinedb;
import com.jalveza.etk.R;
import com.jalveza.etk.portal.NautaPortal;
import com.jalveza.etk.portal.PortalTool;
import com.jalveza.etk.stubs.CaptivePortalServer;
import com.jalveza.etk.stubs.UserPortalServer;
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
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

/** The portal screens behind the login tab, against the user portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiPortalUserScreensTest {

    /**
     * Two accounts on the server: ANA has a balance and usage history, and BETO is the transfer
     * target, starting at 3.00.
     */
    private static final String ANA = "ana@nauta.com.cu";
    private static final String BETO = "beto@nauta.com.cu";
    // The six figures of Detalles: connections, time, amount, upload, download and traffic
    private static final int[] FIGURES = {R.id.wifi_portal_user_detalles_conexiones_textview, R.id.wifi_portal_user_detalles_tiempo_textview,
            R.id.wifi_portal_user_detalles_importe_textview, R.id.wifi_portal_user_detalles_subida_textview,
            R.id.wifi_portal_user_detalles_descarga_textview, R.id.wifi_portal_user_detalles_trafico_textview};

    /**
     * Started fresh for every test in startPortal; its base address is kept in url for the captcha
     * request in signIn.
     */
    private UserPortalServer portal;
    /**
     * Only the conectar test starts the captive portal; elsewhere this stays null, and stopPortal
     * uses that to skip clearing its properties.
     */
    private CaptivePortalServer captive;
    private String url;
    /**
     * Every controller that open builds, kept in order so stopPortal can take each screen through
     * pause, stop and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startPortal() throws Exception {
        portal = new UserPortalServer();
        url = portal.start();
        // The portal address goes into this system property before any screen is opened;
        // stopPortal clears it again.
        System.setProperty("etk.portal.url", url);
        // The second and third strings are the account and mail passwords that the password tests
        // use, followed by balance 25.00 and time left. The usage rows are for this month and the
        // two before it, in the order that the Detalles spinner offers them.
        portal.addAccount(ANA, "clave1", "correo1", "25.00", "12:30:00", "01/06/2030", "01/12/2030")
                .usage(YearMonth.now(), 3, 3725, 150, 2048, 10240)
                .usage(YearMonth.now().minusMonths(1), 12, 36000, 1000, 512, 1536)
                .usage(YearMonth.now().minusMonths(2), 1, 59, 25, 100, 924);
        portal.addAccount(BETO, "clave2", "correo2", "3.00", "01:00:00", "01/06/2030", "01/12/2030");
        // One 16 digit code worth 10.00, so a good recharge takes ANA from 25.00 to 35.00.
        portal.addRechargeCode("1234567890123456", "10.00");
    }

    @After
    public void stopPortal() {
        // Each screen recorded by open is taken down in lifecycle order before the property is
        // cleared and the servers stop.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        System.clearProperty("etk.portal.url");
        portal.stop();
        if (captive != null) {
            CaptivePortalServer.clearProperties();
            captive.stop();
        }
    }

    @Test
    public void userInfoShowsTheAccountAndActualizarShowsTheNewBalance() throws Exception {
        Activity info = open(WifiPortalUserInfo.class, signIn(ANA, "clave1"));
        // ANA's account carries no link data, so the ADSL block stays hidden.
        assertEquals(View.GONE, info.findViewById(R.id.wifi_portal_userinfo_micuenta_layout_adsl).getVisibility());
        TextView balance = info.findViewById(R.id.wifi_portal_userinfo_micuenta_saldo_textview);
        assertEquals("25.00 CUC", balance.getText().toString());

        // The balance changes on the server only, so the screen has to fetch it again on
        // Actualizar. The stored row is updated as well and keeps the " CUC" suffix.
        portal.setBalance(ANA, "40.50");
        click(info, R.string.wifi_portal_userinfo_actualizar);
        waitFor(() -> balance.getText().toString().equals("40.50 CUC"));
        assertEquals("40.50 CUC", dao().queryBuilder().unique().getSaldo());
    }

    @Test
    public void cerrarEndsThePortalSession() throws Exception {
        Wifiportalonlinedb account = signIn(ANA, "clave1");
        Activity info = open(WifiPortalUserInfo.class, account);
        click(info, R.string.wifi_portal_userinfo_cerrar);
        // Cerrar finishes the screen after logging out. The session row is then gone, and the old
        // cookies no longer reach the user info page.
        waitFor(info::isFinishing);
        assertEquals(0, dao().count());
        assertNull(NautaPortal.fetchUserInfo(account));
    }

    @Test
    public void conectarLogsTheStoredAccountInToTheWifiPortal() throws Exception {
        // setProperties points the app's captive portal calls at this server; the account has two
        // hours left.
        captive = CaptivePortalServer.start();
        captive.setProperties();
        captive.addAccount(ANA, "clave1", 2 * 3600);
        Activity info = open(WifiPortalUserInfo.class, signIn(ANA, "clave1"));
        click(info, R.string.wifi_portal_userinfo_conectar);
        // Conectar hands the stored password to WifiNautaOnLine with recordar set, then closes the
        // info screen.
        Intent online = nextStarted();
        assertEquals(WifiNautaOnLine.class.getName(), online.getComponent().getClassName());
        assertTrue(online.getBooleanExtra("recordar", false));
        assertEquals("clave1", online.getStringExtra("pass"));
        waitFor(info::isFinishing);

        Wifionlinedb session = session().getWifionlinedbDao().queryBuilder().unique();
        assertEquals(ANA, session.getCloseusername());
        // checkCaptivePortal gives 0 while a session is open and 1 after logout, as PortalToolTest
        // shows. The time left may be up to a minute below 7200 s.
        assertEquals(Integer.valueOf(0), ConnectionStatus.checkCaptivePortal());
        assertTrue(PortalTool.getSessionSeconds(session) > 2 * 3600 - 60);
    }

    @Test
    public void aMessageInThePoolClosesThePortalScreen() throws Exception {
        Wifiportalonlinedb ana = signIn(ANA, "clave1");
        // transferBalance returns 1 on success. This transfer is what gives BETO's account the
        // message that the info screen reacts to once BETO opens it.
        assertEquals(1, NautaPortal.transferBalance(ana, "1", BETO));
        Activity info = open(WifiPortalUserInfo.class, signIn(BETO, "clave2"));
        String closed = info.getString(R.string.wifi_portal_userinfo_dialog_cerrar_userinfo_mensaje);
        // The close dialog comes up on its own, with no button pressed.
        waitFor(() -> dialogText().contains(closed));
    }

    @Test
    public void detallesShowsTheSixFiguresOfEachMonth() throws Exception {
        Activity info = open(WifiPortalUserInfo.class, signIn(ANA, "clave1"));
        click(info, R.string.wifi_portal_userinfo_detalles);
        Intent next = nextStarted();
        assertEquals(WifiPortalUserDetalles.class.getName(), next.getComponent().getClassName());
        Activity details = open(next);
        // The expected rows follow from the usage set in startPortal. 3725 s reads 01:02:05, 150
        // reads $1.50, and 2048 and 10240 read 2.00 MB and 10.00 MB. Traffic of 12.00 MB is their
        // 12288 sum, and 100 reads 0.10 MB after rounding.
        String[][] months = {
                {"3", "01:02:05", "$1.50 CUC", "2.00 MB", "10.00 MB", "12.00 MB"},
                {"12", "10:00:00", "$10.00 CUC", "0.50 MB", "1.50 MB", "2.00 MB"},
                {"1", "00:00:59", "$0.25 CUC", "0.10 MB", "0.90 MB", "1.00 MB"}};
        // Each round picks one spinner entry and presses Aceptar; index 0 is the current month.
        for (int month = 0; month < 3; month++) {
            ((AppCompatSpinner) details.findViewById(R.id.wifi_portal_user_detalles_meses_spinner)).setSelection(month);
            details.findViewById(R.id.wifi_portal_user_detalles_aceptar_button).performClick();
            String[] figures = months[month];
            // Waiting on the connections figure alone is enough because it differs in every month
            // (3, 12, 1), so a stale value from the previous round cannot pass.
            waitFor(() -> figures[0].equals(text(details, FIGURES[0])));
            for (int i = 0; i < 6; i++) {
                assertEquals(figures[i], text(details, FIGURES[i]));
            }
        }
    }

    @Test
    public void detallesClearsEveryFigureWhenAMonthFailsToLoad() throws Exception {
        Activity info = open(WifiPortalUserInfo.class, signIn(ANA, "clave1"));
        click(info, R.string.wifi_portal_userinfo_detalles);
        Activity details = open(nextStarted());
        // Stopping the server once the screen is open makes the Aceptar request fail. The generic
        // error dialog then shows, and all six figures fall back to "--".
        portal.stop();
        details.findViewById(R.id.wifi_portal_user_detalles_aceptar_button).performClick();
        waitFor(() -> dialogText().equals(details.getString(R.string.wifi_portal_login_dialogoError_error0)));
        for (int figure : FIGURES) {
            assertEquals("--", text(details, figure));
        }
    }

    @Test
    public void passCorreoChangesTheMailPasswordOnlyWithTheRightOldOne() throws Exception {
        Activity screen = openFromInfo(ANA, "clave1", R.string.wifi_portal_userinfo_passcorreo);
        int button = R.id.wifi_portal_user_passcorreo_change_button;
        int[] fields = {R.id.wifi_portal_user_passcorreo_old_edittext, R.id.wifi_portal_user_passcorreo_nueva_edittext,
                R.id.wifi_portal_user_passcorreo_renueva_edittext};
        // The new and repeated passwords differ, so the screen refuses at once with a toast and no
        // wait is needed; the message is shared with the account password screen.
        submit(screen, button, fields, "correo1", "nuevo1", "nuevo2");
        assertEquals(screen.getString(R.string.wifi_portal_user_pass_cuenta_error_password), ShadowToast.getTextOfLatestToast());

        submit(screen, button, fields, "correo1", "nuevo1", "nuevo1");
        waitFor(() -> dialogText().contains(screen.getString(R.string.wifi_portal_user_pass_correo_dialog_ok)));
        ShadowDialog.getLatestDialog().dismiss();

        // correo1 stopped being the mail password with the change above, so the portal now refuses
        // the same old value.
        submit(screen, button, fields, "correo1", "nuevo3", "nuevo3");
        waitFor(() -> dialogText().contains(screen.getString(R.string.wifi_portal_user_pass_cuenta_dialog_ko)));
    }

    @Test
    public void passCuentaChangesTheAccountPasswordForTheNextLogin() throws Exception {
        Activity screen = openFromInfo(ANA, "clave1", R.string.wifi_portal_userinfo_passcuenta);
        int button = R.id.wifi_portal_user_passcuenta_change_button;
        int[] fields = {R.id.wifi_portal_user_passcuenta_nueva_edittext, R.id.wifi_portal_user_passcuenta_renueva_edittext};
        submit(screen, button, fields, "clave9", "clave8");
        assertEquals(screen.getString(R.string.wifi_portal_user_pass_cuenta_error_password), ShadowToast.getTextOfLatestToast());

        submit(screen, button, fields, "clave9", "clave9");
        waitFor(() -> dialogText().contains(screen.getString(R.string.wifi_portal_user_pass_cuenta_dialog_ok)));
        // A successful change also rewrites the stored password. From then on the portal accepts
        // only the new one.
        assertEquals("clave9", dao().queryBuilder().unique().getPassword());
        assertNull(signIn(ANA, "clave1"));
        assertNotNull(signIn(ANA, "clave9"));
    }

    @Test
    public void recargarRaisesTheBalanceOnceForAValidCode() throws Exception {
        Activity screen = openFromInfo(ANA, "clave1", R.string.wifi_portal_userinfo_recargar);
        int button = R.id.wifi_portal_user_recargar_recargar_button;
        int[] code = {R.id.wifi_portal_user_recargar_contenido_codigo_edittext};
        String wrongCode = screen.getString(R.string.wifi_portal_user_recargar_dialog_codeerror);
        // A 10 digit code is turned down by the screen itself, so the dialog is already there
        // without waiting.
        submit(screen, button, code, "1234567890");
        assertTrue(dialogText().contains(wrongCode));
        ShadowDialog.getLatestDialog().dismiss();

        // The valid code adds 10.00 to ANA's 25.00.
        submit(screen, button, code, "1234567890123456");
        waitFor(() -> dialogText().contains(screen.getString(R.string.wifi_portal_user_recargar_dialog_recargaok)));
        assertEquals("35.00", portal.balance(ANA));
        ShadowDialog.getLatestDialog().dismiss();

        // The portal refuses the same code a second time and the balance stays put, so a code
        // counts once.
        submit(screen, button, code, "1234567890123456");
        waitFor(() -> dialogText().contains(wrongCode));
        assertEquals("35.00", portal.balance(ANA));
    }

    @Test
    public void recargarShowsNoResultOnAScreenClosedMeanwhile() throws Exception {
        WifiPortalUserRecargar screen = (WifiPortalUserRecargar) openFromInfo(ANA, "clave1", R.string.wifi_portal_userinfo_recargar);
        submit(screen, R.id.wifi_portal_user_recargar_recargar_button, new int[]{R.id.wifi_portal_user_recargar_contenido_codigo_edittext}, "1234567890123456");
        // The screen is finished right after submitting. The request still completes and the
        // balance rises, but no result dialog may show. progressDialog is read directly to know
        // when the task has ended.
        screen.finish();
        waitFor(() -> !screen.progressDialog.isShowing());
        assertEquals("35.00", portal.balance(ANA));
        assertEquals("", dialogText());
    }

    @Test
    public void transferirMovesTheAmountAndRemembersTheDestination() throws Exception {
        Activity screen = openFromInfo(ANA, "clave1", R.string.wifi_portal_userinfo_transferir);
        int button = R.id.wifi_portal_user_tranferir_enviar_button;
        int[] fields = {R.id.wifi_portal_user_tranferir_importe_edittext, R.id.wifi_portal_user_tranferir_destino_edittext};
        // 30 is more than ANA's 25.00, so the screen rejects it itself and the dialog is checked
        // without waiting.
        submit(screen, button, fields, "30", "Beto");
        assertTrue(dialogText().contains(screen.getString(R.string.wifi_portal_user_tranferir_dialogerror_nosaldo_mensaje)));
        ShadowDialog.getLatestDialog().dismiss();

        // Moving 5 from 25.00 to BETO's 3.00 gives 20.00 and 8.00. The destination typed as a bare
        // name is remembered as the full BETO user in the Usersendauto table.
        submit(screen, button, fields, "5", "Beto");
        waitFor(() -> dialogText().contains(screen.getString(R.string.wifi_portal_user_tranferir_dialog_tranferir_ok)));
        assertEquals("20.00", portal.balance(ANA));
        assertEquals("8.00", portal.balance(BETO));
        assertEquals(BETO, session().getUsersendautoDao().loadAll().get(0).getUser());
        ShadowDialog.getLatestDialog().dismiss();

        // The portal refuses an unknown destination, and ANA's balance stays at 20.00.
        submit(screen, button, fields, "5", "nadie");
        waitFor(() -> dialogText().contains(screen.getString(R.string.wifi_portal_user_tranferir_dialog_tranferir_ko)));
        assertEquals("20.00", portal.balance(ANA));
    }

    // Logs in the way the login tab does and keeps the session row it stores; null when refused
    private Wifiportalonlinedb signIn(String user, String password) {
        Connection.Response page = NautaPortal.openLoginPage();
        // The captcha image is fetched first for this page's session. The server's answer for that
        // session cookie is then read back through portal.captcha to fill the login.
        assertNotNull(NautaPortal.getCaptchaImage(page, url + "/captcha/?1"));
        Connection.Response info = NautaPortal.login(page, user, password, portal.captcha(page.cookie("session")));
        // parseUserInfo may also give null, so a page that is not a user info page counts as
        // refused too.
        Wifiportalonlinedb account = info == null ? null : NautaPortal.parseUserInfo(info);
        if (account != null) {
            // The password and both cookies are added before the insert, because the screens
            // receive only the user name and work from this stored row.
            account.setPassword(password);
            account.setCoockieSession(page.cookie("session"));
            account.setCoockieNauta_lang(page.cookie("nauta_lang"));
            dao().insert(account);
        }
        return account;
    }

    private Activity open(Class<? extends Activity> screen, Wifiportalonlinedb account) {
        return open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("user", account.getUsuario()));
    }

    private Activity open(Intent intent) {
        ActivityController<? extends Activity> controller;
        try {
            // The activity class is read from the intent's component, so an intent caught by
            // nextStarted can be opened as it is.
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        screens.add(controller);
        // The controller is recorded before setup, so stopPortal still tears the screen down if a
        // later step fails; setup runs create, start and resume.
        return controller.setup().get();
    }

    // Opens the user info screen and follows one of its buttons to the screen it starts
    private Activity openFromInfo(String user, String password, int button) throws Exception {
        // The click must start exactly one screen, which nextStarted then takes from the queue.
        click(open(WifiPortalUserInfo.class, signIn(user, password)), button);
        return open(nextStarted());
    }

    private static void click(Activity activity, int text) {
        click(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /**
     * Searches the view tree depth first for a TextView (buttons included) whose text equals the
     * label exactly. It clicks the first match and returns true to stop the search, or false when
     * no view matches.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Types the values into the fields, in order, and presses the button
    private static void submit(Activity screen, int button, int[] fields, String... values) {
        // values needs at least as many entries as fields; any extra values are ignored.
        for (int i = 0; i < fields.length; i++) {
            ((TextView) screen.findViewById(fields[i])).setText(values[i]);
        }
        screen.findViewById(button).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog was shown, when the latest one is dismissed, or when it has no
        // standard message view, so tests can run contains against it at any time.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static Intent nextStarted() throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so it is asked only inside the
        // wait and kept in this one-element array, which the lambda can write to.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static DaoSession session() {
        // The DaoSession held by the application, whose tables the screens under test read and
        // write.
        return ((ApplicationETK) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    private static com.jalveza.etk.Dao.WifiportalonlinedbDao dao() {
        return session().getWifiportalonlinedbDao();
    }
}
