/*
 * Serves every page over plain HTTP from one host and port, so the entry page, the login site and
 * the probe differ only by path. Accounts, sessions and past-session traces last only until
 * stop(), unlike the live portal, whose accounts outlast any one run. passTime shifts the clock
 * that session time is counted against, which the live portal has no way to do from outside.
 */
package com.jalveza.etk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Wi-Fi captive portal (the app's http://2.2.2.2 entry page and its secure login
 * site), which can't be reached here. A JDK HTTP server on a free loopback port with in-memory
 * accounts (user, password, remaining time) and sessions; every page is computed from that state
 * and the request, in the shape that PortalTool and ConnectionStatus read. Paths: /captive (entry
 * page, etk.captive.url), / (login page, the portalurl = etk.secure.url), /LoginServlet,
 * /EtecsaQueryServlet (time left, account page), /LogoutServlet and /probe (etk.probe.url: 204
 * while the client has an open session, the login page otherwise). Own code, for runs and tests.
 */
public class CaptivePortalServer {

    /** The stand-in's own tariff: the credit shown is the account's remaining time at this price. */
    private static final long CENTS_PER_HOUR = 100;

    private static class Account {
        String password;
        long seconds;
        Date expiry;
        List<long[]> trace = new ArrayList<>();
    }

    private static class Session {
        String user, csrf, uuid, clientIp;
        long start;
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> loginPages = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private String clientIp = "10.190.0.2";
    private long clockOffset;

    private CaptivePortalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on a free loopback port. */
    public static CaptivePortalServer start() throws IOException {
        return new CaptivePortalServer();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addAccount(String user, String password, long seconds) {
        Account account = new Account();
        account.password = password;
        account.seconds = seconds;
        account.expiry = new Date(now() + 365L * 24 * 3600 * 1000);
        accounts.put(user, account);
    }

    /** The phone's address as the portal sees it (wlanuserip of its pages). */
    public synchronized void setClientIp(String ip) {
        clientIp = ip;
    }

    public String secureUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String captiveUrl() {
        return secureUrl() + "/captive";
    }

    public String probeUrl() {
        return secureUrl() + "/probe";
    }

    /** Moves the portal's clock forward, as if that much time had passed for its sessions. */
    public synchronized void passTime(long seconds) {
        clockOffset += seconds * 1000;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Points the app at this stand-in: etk.captive.url, etk.secure.url and etk.probe.url. */
    public void setProperties() {
        System.setProperty("etk.captive.url", captiveUrl());
        System.setProperty("etk.secure.url", secureUrl());
        System.setProperty("etk.probe.url", probeUrl());
    }

    public static void clearProperties() {
        System.clearProperty("etk.captive.url");
        System.clearProperty("etk.secure.url");
        System.clearProperty("etk.probe.url");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        expireSessions();
        Map<String, String> p = params(ex);
        String cookie = cookie(ex);
        Session session = cookie == null ? null : sessions.get(cookie);
        String path = ex.getRequestURI().getPath();
        switch (path) {
            case "/captive":
                send(ex, 200, "<html><head><title>Portal</title></head><body><form method=\"post\" action=\""
                        + secureUrl() + "\">" + input("wlanuserip", clientIp) + input("wlanacname", "")
                        + input("wlanparameter", Integer.toHexString(clientIp.hashCode()))
                        + input("portalurl", secureUrl()) + "</form></body></html>");
                break;
            case "/":
                loginPage(ex, "");
                break;
            case "/probe":
                if (openSessionOfClient()) {
                    send(ex, 204, null);
                } else {
                    loginPage(ex, "");
                }
                break;
            case "/LoginServlet":
            case "/EtecsaQueryServlet":
                if (path.equals("/EtecsaQueryServlet") && "getLeftTime".equals(p.get("op"))) {
                    boolean valid = session != null && session.csrf.equals(p.get("CSRFHW"));
                    send(ex, 200, valid ? hms(remaining(session)) : "error");
                    break;
                }
                String user = p.get("username"), csrf = cookie == null ? null : loginPages.remove(cookie);
                Account account = accounts.get(user);
                if (csrf == null || !csrf.equals(p.get("CSRFHW"))) {
                    loginPage(ex, "La página ha caducado, inténtelo de nuevo.");
                } else if (account == null || !account.password.equals(p.get("password"))) {
                    loginPage(ex, "Usuario o contraseña incorrectos.");
                } else if (path.equals("/EtecsaQueryServlet")) {
                    accountPage(ex, account);
                } else if (account.seconds <= 0) {
                    loginPage(ex, "La cuenta no tiene saldo.");
                } else {
                    openSession(ex, user, p.get("wlanuserip"), p.get("loggerId"));
                }
                break;
            case "/LogoutServlet":
                boolean valid = session != null && session.uuid.equals(p.get("ATTRIBUTE_UUID"));
                if (valid) {
                    close(session);
                }
                send(ex, 200, valid ? "logoutcallback('SUCCESS');" : "logoutcallback('FAILURE');");
                break;
            default:
                send(ex, 404, "<html><body>No encontrado</body></html>");
        }
    }

    private void loginPage(HttpExchange ex, String error) throws IOException {
        String id = token(), csrf = token();
        loginPages.put(id, csrf);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        send(ex, 200, "<html><head><title>Bienvenido</title></head><body><p>" + esc(error) + "</p>"
                + "<form id=\"formulario\" method=\"post\" action=\"" + secureUrl() + "/LoginServlet\">"
                + input("wlanuserip", clientIp) + input("gotopage", "/") + input("successpage", "/online")
                + input("loggerId", Long.toString(now())) + input("CSRFHW", csrf)
                + "<input name=\"username\"><input name=\"password\" type=\"password\"></form></body></html>");
    }

    private void openSession(HttpExchange ex, String user, String ip, String loggerId) throws IOException {
        Session s = new Session();
        s.user = user;
        s.csrf = token();
        s.uuid = token();
        s.clientIp = ip;
        s.start = now();
        String id = token();
        sessions.put(id, s);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        send(ex, 200, "<html><head><title>Conectado</title><script type=\"text/javascript\">\n"
                + "function cerrar() {\n  var req = new XMLHttpRequest();\n"
                + "  req.open(\"GET\", \"/LogoutServlet?\" + \"ATTRIBUTE_UUID=" + s.uuid + "\" + \"&CSRFHW=" + s.csrf
                + "\" + \"&wlanuserip=" + ip + "\" + \"&loggerId=" + loggerId + "\" + \"&username=" + user
                + "\");\n  req.send();\n}\nfunction tiempo() {\n"
                + "  $.post(\"/EtecsaQueryServlet?CSRFHW=" + s.csrf + "&op=getLeftTime&op1=" + user
                + "&op2=" + s.uuid + "\");\n}\n</script></head><body><p>Conectado como " + esc(user)
                + "</p></body></html>");
    }

    private void accountPage(HttpExchange ex, Account account) throws IOException {
        SimpleDateFormat dates = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        long cents = account.seconds * CENTS_PER_HOUR / 3600;
        StringBuilder html = new StringBuilder("<html><head><title>Cuenta</title></head><body><table id=\"sessioninfo\">"
                + row("Estado de la cuenta", account.seconds > 0 ? "Activa" : "Sin saldo")
                + row("Crédito", String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100))
                + row("Fecha de expiración", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(account.expiry))
                + "</table><table id=\"sesiontraza\"><tr><th>Inicio</th><th>Fin</th><th>Tiempo</th></tr>");
        for (int i = account.trace.size() - 1; i >= 0; i--) {
            long[] t = account.trace.get(i);
            html.append("<tr><td>").append(dates.format(new Date(t[0]))).append("</td><td>")
                    .append(dates.format(new Date(t[1]))).append("</td><td>").append(hms(t[2])).append("</td></tr>");
        }
        send(ex, 200, html.append("</table></body></html>").toString());
    }

    private long remaining(Session s) {
        return Math.max(0, accounts.get(s.user).seconds - (now() - s.start) / 1000);
    }

    private void close(Session s) {
        Account account = accounts.get(s.user);
        long left = remaining(s);
        account.trace.add(new long[]{s.start, now(), account.seconds - left});
        account.seconds = left;
        sessions.values().remove(s);
    }

    private void expireSessions() {
        for (Session s : new ArrayList<>(sessions.values())) {
            if (remaining(s) == 0) {
                close(s);
            }
        }
    }

    private boolean openSessionOfClient() {
        for (Session s : sessions.values()) {
            if (clientIp.equals(s.clientIp)) {
                return true;
            }
        }
        return false;
    }

    private static String hms(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    private static String row(String label, String value) {
        return "<tr><td>" + label + ":</td><td>" + esc(value) + "</td></tr>";
    }

    private static String input(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\">";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private String token() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    private static String cookie(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** Query and form parameters together (the first value of a name wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] kv = part.split("=", 2);
            if (kv[0].length() > 0) {
                params.putIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, String html) throws IOException {
        if (html == null) {
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
