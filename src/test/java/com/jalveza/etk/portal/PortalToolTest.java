/*
 * Runs PortalTool against a local CaptivePortalServer. Login pages are fetched and posted for
 * real, the session is pulled from the first script of the answer, and its time left, logout and
 * account query are checked. The server clock can be moved forward with passTime to create past
 * sessions of known length. One test feeds a hand-written page through a proxy to reach a table
 * shape the server does not produce.
 */
package com.jalveza.etk.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalveza.etk.Dao.Wifionlinedb;
import com.jalveza.etk.core.model.ServerConfig;
import com.jalveza.etk.stubs.CaptivePortalServer;
import com.jalveza.etk.wifi.region.ConnectionStatus;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/** The parsing rules of the captive portal's pages, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PortalToolTest {

    private CaptivePortalServer portal;

    @Before
    public void startPortal() throws Exception {
        portal = CaptivePortalServer.start();
        // 12 h 34 min 56 s is 45296 seconds of time left.
        portal.addAccount("ana@nauta.com.cu", "clave1", 12 * 3600 + 34 * 60 + 56);
        // The client address set here has to come back in the logout URL.
        portal.setClientIp("10.190.5.7");
        // setProperties points the app's captive portal calls at this server; clearProperties in
        // stopPortal undoes it.
        portal.setProperties();
    }

    @After
    public void stopPortal() {
        CaptivePortalServer.clearProperties();
        portal.stop();
    }

    private Wifionlinedb login(String user, String pass) throws Exception {
        Connection.Response res = PortalTool.postLogin(PortalTool.fetchLoginPage(), user, pass);
        // extractSession reads the session values from the first script block of the page returned
        // after login.
        String script = res.parse().getElementsByTag("script").first().data();
        return PortalTool.extractSession(res, script);
    }

    @Test
    public void sessionIsExtractedAndItsTimeAndLogoutWork() throws Exception {
        Wifionlinedb session = login("ana@nauta.com.cu", "clave1");
        assertEquals("getLeftTime", session.getTimeOp());
        assertEquals("ana@nauta.com.cu", session.getTimeOp1());
        // The logout URL is built from the session's own UUID and logger id, the client address
        // and the user.
        assertTrue(session.getCloseURL().startsWith("/LogoutServlet?ATTRIBUTE_UUID=" + session.getCloseATTRIBUTE_UUID()
                + "&wlanuserip=10.190.5.7&ssid=&loggerId=" + session.getCloseloggerId() + "&domain=&username=ana@nauta.com.cu"));
        long seconds = PortalTool.getSessionSeconds(session);
        // A few seconds may pass between login and the time query, hence the range 45291 to 45296.
        assertTrue(seconds + " s", seconds <= 45296 && seconds > 45290);
        assertEquals(Integer.valueOf(0), ConnectionStatus.checkCaptivePortal());

        // After logout the portal check reports 1 and the time left reads 0. A second logout on
        // the same session fails.
        assertTrue(PortalTool.logout(session));
        assertEquals(Integer.valueOf(1), ConnectionStatus.checkCaptivePortal());
        assertEquals(0, PortalTool.getSessionSeconds(session));
        assertTrue(!PortalTool.logout(session));
    }

    @Test
    public void accountPageGivesStateCreditExpiryAndPastSessions() throws Exception {
        // Two sessions of one and two minutes, each ended by logout, make up the trace that the
        // account page lists.
        for (int minutes = 1; minutes <= 2; minutes++) {
            Wifionlinedb session = login("ana@nauta.com.cu", "clave1");
            // passTime moves the server clock forward, so each session lasts a known length.
            portal.passTime(minutes * 60);
            assertTrue(PortalTool.logout(session));
        }

        ServerConfig info = PortalTool.parseSessionInfo(PortalTool.postQuery(PortalTool.fetchLoginPage(), "ana@nauta.com.cu", "clave1"), "ana@nauta.com.cu");
        assertEquals("ana@nauta.com.cu", info.getUser());
        assertEquals("Activa", info.getAccount());
        assertEquals("$12.53", info.getCredit());
        assertTrue(info.getExpiry(), info.getExpiry().matches("\\d\\d/\\d\\d/\\d{4}"));
        // The newest session comes first: the two minute one, then the one minute one. Only the
        // prefix is checked, to allow some seconds of drift.
        assertEquals(2, info.getItems().size());
        assertTrue(info.getItems().get(0).getDuration().startsWith("00:02:0"));
        assertTrue(info.getItems().get(1).getDuration().startsWith("00:01:0"));

        // A wrong password gives null instead of account info.
        assertNull(PortalTool.parseSessionInfo(PortalTool.postQuery(PortalTool.fetchLoginPage(), "ana@nauta.com.cu", "mala"), "ana@nauta.com.cu"));
    }

    @Test
    public void aTraceRowOfTwoCellsIsSkippedAndTheOtherSessionsStay() {
        String page = "<table id=\"sessioninfo\"><tr><td>Estado:</td><td>Activa</td></tr></table><table id=\"sesiontraza\">"
                + "<tr><td>Total:</td><td>00:03:00</td></tr><tr><td>01/06/2030 10:00</td><td>01/06/2030 10:03</td><td>00:03:00</td></tr></table>";
        // Every call on the proxy answers with the parsed page. This works as long as
        // parseSessionInfo calls only parse() on the response.
        Connection.Response response = (Connection.Response) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Connection.Response.class}, (proxy, method, args) -> Jsoup.parse(page));
        ServerConfig info = PortalTool.parseSessionInfo(response, "ana@nauta.com.cu");
        // The two-cell Total row is skipped. The three-cell row stays, with its duration taken
        // from the third cell.
        assertEquals(1, info.getItems().size());
        assertEquals("00:03:00", info.getItems().get(0).getDuration());
    }
}
