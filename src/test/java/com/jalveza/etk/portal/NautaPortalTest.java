/*
 * Checks the portal page parsers on hand-built HTML that a real HTTP round trip turns into jsoup
 * responses. A loopback HttpServer serves whatever body the test last set, wrapped in a fixed page
 * shell, and page() fetches it. The builders below produce the user info block, the month form and
 * the card figures. They are varied to reach rejection cases such as an empty balance, too few
 * months or too many figures.
 */
package com.jalveza.etk.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.jalveza.etk.Dao.Wifiportalonlinedb;
import com.jalveza.etk.core.model.ConfigArrays;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The portal page parsers on pages of the edge shapes that the portal stand-in never serves. */
@RunWith(RobolectricTestRunner.class)
public class NautaPortalTest {

    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile String body;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port, which page() reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets the same page, with the current body inside it.
            byte[] html = ("<html><head><title>Portal</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void parseUserInfoTakesEachFieldFromItsParagraph() throws IOException {
        String[] values = new String[20];
        for (int i = 0; i < 20; i++) {
            values[i] = "v" + i;
        }
        // The balance paragraph carries a dollar sign that parseUserInfo drops, as the expected
        // "7.50 CUC" shows.
        values[5] = "$7.50 CUC";
        Wifiportalonlinedb adsl = NautaPortal.parseUserInfo(page(userInfo(values, "Enlace")));
        // Expected mapping by paragraph: user 0, balance expiry 1, account expiry 2, balance 5,
        // time 6 and mail 7. Paragraphs 3, 4 and 8 feed none of the fields checked here.
        assertArrayEquals(new Object[]{"v0", "v7", "7.50 CUC", "v6", "v1", "v2", true},
                new Object[]{adsl.getUsuario(), adsl.getCorreo(), adsl.getSaldo(), adsl.getTiempo(),
                        adsl.getExpiraSaldo(), adsl.getExpiraCuenta(), adsl.getAdsl()});
        // With the link heading present, the eleven paragraphs 9 to 19 fill the ADSL fields in
        // this order.
        assertArrayEquals(new String[]{"v9", "v10", "v11", "v12", "v13", "v14", "v15", "v16", "v17", "v18", "v19"},
                new String[]{adsl.getAdslCuotaMensual(), adsl.getAdslVelocidadBajada(), adsl.getAdslVelocidadSubida(),
                        adsl.getAdslTelefono(), adsl.getAdslIdentificadorEnlace(), adsl.getAdslEstadoEnlace(),
                        adsl.getAdslFechActivacion(), adsl.getAdslFechaBloqueo(), adsl.getAdslFechaExpiracion(),
                        adsl.getAdslFondoCuota(), adsl.getAdslBono()});

        // Any other tenth heading leaves the account as non-link, with its ADSL fields unset.
        Wifiportalonlinedb plain = NautaPortal.parseUserInfo(page(userInfo(values, "Otros")));
        assertFalse(plain.getAdsl());
        assertNull(plain.getAdslTelefono());

        // An empty balance makes the whole parse give null.
        values[5] = "";
        assertNull(NautaPortal.parseUserInfo(page(userInfo(values, "Enlace"))));
    }

    @Test
    public void parseServiceDetailFormKeepsTheFirstThreeMonthsAndThePageToken() throws IOException {
        // Four months are offered and only the first three are kept, with option values as ids and
        // the hidden csrf value as the token.
        ConfigArrays form = NautaPortal.parseServiceDetailForm(page(detailForm("Marzo", "Febrero", "Enero", "Diciembre")));
        assertArrayEquals(new String[]{"Marzo", "Febrero", "Enero"}, form.getMonthNames());
        assertArrayEquals(new String[]{"m0", "m1", "m2"}, form.getMonthIds());
        assertEquals("tok", form.getCsrf());

        // Fewer than three months, or an empty first month name, gives null.
        assertNull(NautaPortal.parseServiceDetailForm(page(detailForm("Marzo", "Febrero"))));
        assertNull(NautaPortal.parseServiceDetailForm(page(detailForm("", "Febrero", "Enero"))));
    }

    @Test
    public void parseCardStatsFillsSixSlotsInPageOrder() throws IOException {
        // Six numbers fill the slots in page order. Four numbers leave the last two slots null,
        // and seven are rejected outright.
        assertArrayEquals(new String[]{"1", "2", "3", "4", "5", "6"}, NautaPortal.parseCardStats(page(cards(6))));
        assertArrayEquals(new String[]{"1", "2", "3", "4", null, null}, NautaPortal.parseCardStats(page(cards(4))));
        assertNull(NautaPortal.parseCardStats(page(cards(7))));
    }

    private Connection.Response page(String html) throws IOException {
        body = html;
        // A real fetch yields a Connection.Response, the type the parsers take.
        return Jsoup.connect("http://127.0.0.1:" + server.getAddress().getPort() + "/").execute();
    }

    // The account block is the second "s12" element: one heading per paragraph, the tenth heading
    // (before paragraph 9) names the link section
    private static String userInfo(String[] values, String tenthHeading) {
        // The first s12 block holds only a heading, so the parser has to use the second one.
        StringBuilder html = new StringBuilder("<div class=\"col s12\"><h4>Cuenta</h4></div><div class=\"col s12\">");
        for (int i = 0; i < values.length; i++) {
            html.append(i == 9 ? "<h5>" + tenthHeading + "</h5>" : "").append("<h5>h").append(i).append("</h5><p>")
                    .append(values[i]).append("</p>");
        }
        return html.append("</div>").toString();
    }

    private static String detailForm(String... months) {
        // The hidden csrf input and the year_month select are what parseServiceDetailForm reads;
        // option values run m0, m1 and so on.
        StringBuilder html = new StringBuilder("<form><input type=\"hidden\" name=\"csrf\" value=\"tok\"><select name=\"year_month\">");
        for (int i = 0; i < months.length; i++) {
            html.append("<option value=\"m").append(i).append("\">").append(months[i]).append("</option>");
        }
        return html.append("</select></form>").toString();
    }

    private static String cards(int count) {
        StringBuilder html = new StringBuilder();
        // Numbers start at 1, so each slot's expected value is its position plus one.
        for (int i = 1; i <= count; i++) {
            html.append("<span class=\"card-stats-number\">").append(i).append("</span>");
        }
        return html.toString();
    }
}
