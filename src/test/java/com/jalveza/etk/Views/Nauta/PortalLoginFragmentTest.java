/*
 * Robolectric tests for the portal tab of the Nauta screen, run against a UserPortalServer whose
 * URL reaches the app through the etk.portal.url system property. openTab selects tab 1, takes the
 * fragment from the ViewPager's adapter and waits for its captcha bitmap; the tests then read and
 * fill the fragment's fields directly and follow the intents and dialogs it produces. The captcha
 * answer comes from the server, keyed by the fragment's session cookie. One further test counts a
 * private TextView list through reflection to check that pausing and resuming do not add watchers.
 */
package com.jalveza.etk.Views.Nauta;

import static com.jalveza.etk.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalveza.etk.R;
import com.jalveza.etk.Views.Wifi.WifiPortalUserInfo;
import com.jalveza.etk.stubs.CaptivePortalServer;
import com.jalveza.etk.stubs.UserPortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The Nauta screen's portal tab, selected in its ViewPager, against the user portal stand-in; the
 * captive portal stand-in answers the screen's own Wi-Fi checks.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalLoginFragmentTest {

    private UserPortalServer portal;
    private CaptivePortalServer captive;

    @Before
    public void startPortal() throws Exception {
        // The Nauta screen's own Wi-Fi checks still run when it opens, so the captive portal is
        // started and its properties set before any activity is built.
        captive = CaptivePortalServer.start();
        captive.setProperties();
        ShadowSettings.setCanDrawOverlays(true);
        portal = new UserPortalServer();
        // start returns the server's URL; stopPortal clears the property before stopping the
        // server.
        System.setProperty("etk.portal.url", portal.start());
        // The values after the password are shown later on the info screen; among the adsl
        // entries, "2048 kbps", "78123456", "ENL-0042", "15/07/2030" and "$40.00 CUC" are the ones
        // asserted.
        portal.addAccount("luis@nauta.com.cu", "clave1", "correo1", "25.00", "12:30:00", "01/06/2030", "01/12/2030")
                .adsl = new String[]{"$20.00 CUC", "2048 kbps", "512 kbps", "78123456", "ENL-0042", "Activo",
                "01/01/2024", "15/07/2030", "01/01/2031", "$40.00 CUC", "$5.00 CUC"};
    }

    @After
    public void stopPortal() {
        System.clearProperty("etk.portal.url");
        portal.stop();
        CaptivePortalServer.clearProperties();
        captive.stop();
    }

    @Test
    public void captchaImageLoadsAndRefreshes() throws Exception {
        PortalLoginFragment tab = openTab();
        Bitmap first = captcha(tab);
        assertEquals(126, first.getWidth());
        assertEquals(42, first.getHeight());
        // The fragment's session cookie is what the server keys the captcha text on, so
        // portal.captcha(session) returns the answer the image shows.
        String session = tab.sessionResponse.cookie("session");
        String shown = portal.captcha(session);

        tab.refreshCaptchaButton.performClick();
        // This compares object identity, so it waits for a new Bitmap rather than different
        // pixels.
        waitFor(() -> captcha(tab) != first);
        // Refreshing must also change the server-side answer for the same session.
        assertNotEquals(shown, portal.captcha(session));
    }

    @Test
    public void entrarOpensTheUserInfoOfTheAccountWithItsAdslBlock() throws Exception {
        PortalLoginFragment tab = openTab();
        enter(tab, "Luis", "clave1", portal.captcha(tab.sessionResponse.cookie("session")));
        Intent[] next = new Intent[1];
        // The array lets the lambda store the intent it finds, because a lambda can only capture
        // effectively final locals. The fragment starts the activity, so it is read from the
        // application's shadow.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(WifiPortalUserInfo.class.getName(), next[0].getComponent().getClassName());

        ActivityController<WifiPortalUserInfo> info = Robolectric.buildActivity(WifiPortalUserInfo.class, next[0]).setup();
        // The texts are collected before the activity is torn down.
        String texts = texts(info.get().getWindow().getDecorView());
        info.pause().stop().destroy();
        for (String shown : new String[]{"luis@nauta.com.cu", "25.00 CUC", "12:30:00", "01/06/2030", "01/12/2030",
                "2048 kbps", "78123456", "ENL-0042", "15/07/2030", "$40.00 CUC"}) {
            // Since every collected text ends in a newline, this requires some view's text to end
            // with the value; "25.00 CUC" therefore matches a view whose text finishes that way.
            assertTrue(shown + " in " + texts, texts.contains(shown + "\n"));
        }
    }

    @Test
    public void wrongCaptchaOrPasswordShowsTheLoginError() throws Exception {
        PortalLoginFragment tab = openTab();
        String captcha = portal.captcha(tab.sessionResponse.cookie("session"));
        String error = tab.getString(R.string.wifi_portal_login_dialogoError_error1);

        // Always sends a wrong captcha: "00000", or "11111" when the real one happens to be
        // "00000".
        enter(tab, "luis", "clave1", captcha.equals("00000") ? "11111" : "00000");
        waitFor(() -> dialogText().contains(error));
        // Dismissing it makes dialogText return "" until the second attempt shows its own error
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        enter(tab, "luis", "otra", captcha);
        waitFor(() -> dialogText().contains(error));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldBlocksTheLogin() throws Exception {
        PortalLoginFragment tab = openTab();
        // With an empty captcha the check fails before any request is made: only a toast appears,
        // never a dialog.
        enter(tab, "luis", "clave1", "");
        assertEquals(tab.getString(R.string.wifi_loginnauta_captcha_vacio), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resumingTheNautaScreenAddsNoSecondPasswordWatcher() {
        ActivityController<Nauta> nauta = Robolectric.buildActivity(Nauta.class).setup();
        TextView wifiPassword = nauta.get().findViewById(R.id.nauta_login_pass_edittext);
        TextView portalPassword = nauta.get().findViewById(R.id.nauta_portal_pass_edittext);
        // Both password fields are counted together, so a watcher added to either one on resume
        // changes the total.
        int watchers = watchers(wifiPassword) + watchers(portalPassword);
        nauta.pause().resume().pause().resume();
        assertEquals(watchers, watchers(wifiPassword) + watchers(portalPassword));
    }

    private static int watchers(TextView field) {
        // Reads TextView's private mListeners list through reflection; its size is the number of
        // TextWatchers attached.
        return ((List<?>) ReflectionHelpers.getField(field, "mListeners")).size();
    }

    private PortalLoginFragment openTab() throws Exception {
        Nauta nauta = Robolectric.buildActivity(Nauta.class).setup().get();
        ((TabLayout) nauta.findViewById(R.id.nauta_tabLayout)).getTabAt(1).select();
        ViewPager pager = nauta.findViewById(R.id.nauta_viewPager);
        assertEquals(1, pager.getCurrentItem());
        // Asks the adapter for position 1, which must be the fragment the pager already shows for
        // the selected tab.
        PortalLoginFragment tab = (PortalLoginFragment) pager.getAdapter().instantiateItem(pager, 1);
        // The captcha loads in the background, so the tab is only returned once an image is in
        // place.
        waitFor(() -> captcha(tab) != null);
        return tab;
    }

    private static void enter(PortalLoginFragment tab, String user, String password, String captcha) {
        tab.userField.setText(user);
        tab.passwordField.setText(password);
        tab.captchaField.setText(captcha);
        tab.loginButton.performClick();
    }

    private static Bitmap captcha(PortalLoginFragment tab) {
        // Returns null while the ImageView holds no BitmapDrawable, which is what openTab waits
        // on.
        return tab.captchaImage.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) tab.captchaImage.getDrawable()).getBitmap() : null;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog or it is no longer showing, so a dismissed error
        // cannot satisfy a wait.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and gives each TextView's text plus a newline. Hidden
     * ViewGroups are skipped along with their children, but a hidden TextView is still read,
     * because the visibility check applies only to groups.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
