/*
 * Accounts, recharge codes and sessions live in memory only until stop(), unlike the live portal,
 * whose accounts and codes outlast any one run. The answer to each captcha can be read back
 * through captcha(session), which the live portal never offers to its clients.
 */
package com.jalveza.etk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Local stand-in of the operator's web user portal (https://portal.nauta.cu), which can't be reached
 * here. Own code, written from what the app's NautaPortal and PortalLoginFragment send and read: a
 * JDK HTTP server on a free loopback port keeping accounts, one-use recharge codes and sessions
 * (cookies "session" and "nauta_lang", a csrf token and a captcha each). Every page is computed from
 * that state and the request. A form that is done answers with a redirect and no body (a short
 * page to the app), a refused one with the form and the reason (a long page). Each captcha is drawn
 * as digits in a PNG and printed. Point the app at it: System.setProperty("etk.portal.url", start()).
 */
public class UserPortalServer {

    static final String LOGIN = "/index.php/user/login/es-es";
    static final String[] ADSL_LABELS = {"Cuota mensual", "Velocidad de bajada", "Velocidad de subida",
            "Teléfono", "Identificador del enlace", "Estado del enlace", "Fecha de activación",
            "Fecha de bloqueo", "Fecha de expiración", "Fondo de cuota", "Bono"};
    // Each form: its path, its title and the fields that the app posts besides csrf
    static final String[][] FORMS = {
            {"/useraaa/change_password", "Cambiar contraseña de la cuenta", "old_password", "new_password", "repeat_new_password"},
            {"/email/change_password", "Cambiar contraseña del correo", "old_password", "new_password", "repeat_new_password"},
            {"/useraaa/recharge_account", "Recargar cuenta", "recharge_code"},
            {"/useraaa/transfer_balance", "Transferir saldo", "transfer", "password_user", "id_cuenta"}};
    // Digits 0-9 on a 3x5 grid, row by row
    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** An account; adsl is null or the link's values in ADSL_LABELS order. */
    public static class Account {
        final String user;
        String password;
        String mailPassword;
        BigDecimal balance;
        String time;
        String balanceExpiry;
        String accountExpiry;
        public String[] adsl;
        final Map<YearMonth, long[]> usage = new HashMap<>();
        final List<String> messages = new ArrayList<>();

        Account(String user, String password, String mailPassword, String balance, String time,
                String balanceExpiry, String accountExpiry) {
            this.user = user;
            this.password = password;
            this.mailPassword = mailPassword;
            this.balance = new BigDecimal(balance);
            this.time = time;
            this.balanceExpiry = balanceExpiry;
            this.accountExpiry = accountExpiry;
        }

        /** A month's use: connections, seconds online, cents spent, kB sent and received. */
        public Account usage(YearMonth month, long connections, long seconds, long cents, long upKb, long downKb) {
            usage.put(month, new long[]{connections, seconds, cents, upKb, downKb});
            return this;
        }
    }

    static class Session {
        final String id = token();
        final String csrf = token();
        String captcha;
        String user;
    }

    static final SecureRandom RANDOM = new SecureRandom();
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, BigDecimal> codes = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    HttpServer server;

    /** Starts on a free loopback port and returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account addAccount(String user, String password, String mailPassword, String balance,
                                           String time, String balanceExpiry, String accountExpiry) {
        Account account = new Account(user, password, mailPassword, balance, time, balanceExpiry, accountExpiry);
        accounts.put(user, account);
        return account;
    }

    public synchronized void addRechargeCode(String code, String amount) {
        codes.put(code, new BigDecimal(amount));
    }

    public synchronized String balance(String user) {
        return accounts.get(user).balance.toPlainString();
    }

    public synchronized void setBalance(String user, String balance) {
        accounts.get(user).balance = new BigDecimal(balance);
    }

    /** The captcha last drawn for a session (its cookie value), null before any. */
    public synchronized String captcha(String session) {
        return sessions.containsKey(session) ? sessions.get(session).captcha : null;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = ex.getRequestMethod().equals("POST");
        Map<String, String> form = post ? form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                : new HashMap<>();
        Session session = sessions.get(form(ex.getRequestHeaders().getFirst("Cookie"), ";").get("session"));
        Account account = session == null ? null : accounts.get(session.user);
        if (path.equals(LOGIN)) {
            login(ex, post ? session : null, form);
        } else if (path.startsWith("/captcha") && session != null) {
            String text;
            do {
                text = String.format(Locale.ROOT, "%05d", RANDOM.nextInt(100000));
            } while (text.equals(session.captcha));
            session.captcha = text;
            System.out.println("Portal de usuario (stand-in): captcha " + session.captcha);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            send(ex, 200, captchaPng(session.captcha));
        } else if (path.equals("/user/logout") || account == null) {
            if (path.equals("/user/logout") && session != null) sessions.remove(session.id);
            redirect(ex, LOGIN);
        } else if (path.equals("/Nauta/index")) {
            send(ex, page("Portal de usuario", "<h4>Bienvenido, " + account.user + "</h4>"));
        } else if (path.equals("/useraaa/user_info")) {
            send(ex, userInfo(account));
        } else if (path.equals("/msgpool/render")) {
            String messages = account.messages.isEmpty() ? "" : "<ul><li>" + String.join("</li><li>", account.messages) + "</li></ul>";
            account.messages.clear();
            send(ex, messages);
        } else if (path.equals("/useraaa/service_detail")) {
            send(ex, serviceDetail(session));
        } else if (path.equals("/useraaa/service_detail_summary") && post && session.csrf.equals(form.get("csrf"))) {
            send(ex, summary(account, YearMonth.parse(form.get("year_month"))));
        } else {
            for (String[] f : FORMS) {
                if (f[0].equals(path)) {
                    String refusal = !post ? "" : !session.csrf.equals(form.get("csrf"))
                            ? "El formulario ha caducado." : apply(path, account, form);
                    if (refusal == null) redirect(ex, path);
                    else send(ex, formPage(f, session, refusal));
                    return;
                }
            }
            send(ex, 404, page("No encontrado", "<p>" + path + "</p>").getBytes(StandardCharsets.UTF_8));
        }
    }

    void login(HttpExchange ex, Session session, Map<String, String> form) throws IOException {
        String refusal = "";
        if (session == null) {
            session = new Session();
            sessions.put(session.id, session);
            ex.getResponseHeaders().add("Set-Cookie", "session=" + session.id + "; Path=/");
            ex.getResponseHeaders().add("Set-Cookie", "nauta_lang=es-es; Path=/");
        } else {
            Account account = accounts.get(form.get("login_user"));
            if (!session.csrf.equals(form.get("csrf"))) refusal = "El formulario ha caducado.";
            else if (session.captcha == null || !session.captcha.equals(form.get("captcha"))) refusal = "El código de la imagen no es correcto.";
            else if (account == null || !account.password.equals(form.get("password_user"))) refusal = "Usuario o contraseña incorrectos.";
            else {
                session.user = account.user;
                redirect(ex, "/Nauta/index");
                return;
            }
        }
        send(ex, page("Portal de usuario", "<form method=\"post\" action=\"" + LOGIN + "\">" + csrf(session)
                + "<input name=\"login_user\"><input type=\"password\" name=\"password_user\">"
                + "<img src=\"/captcha/\"><input name=\"captcha\"><button name=\"btn_submit\">Entrar</button>"
                + "<p class=\"error\">" + refusal + "</p></form>"));
    }

    // Null when done, else the reason shown on the refused form
    String apply(String path, Account account, Map<String, String> form) {
        if (path.endsWith("change_password")) {
            boolean mail = path.startsWith("/email");
            if (!form.get("old_password").equals(mail ? account.mailPassword : account.password))
                return "La contraseña actual no es correcta.";
            String password = form.get("new_password");
            if (password.isEmpty() || !password.equals(form.get("repeat_new_password")))
                return "Las contraseñas nuevas no coinciden.";
            if (mail) account.mailPassword = password;
            else account.password = password;
        } else if (path.endsWith("recharge_account")) {
            BigDecimal value = codes.remove(form.get("recharge_code"));
            if (value == null) return "El código de recarga no es válido.";
            account.balance = account.balance.add(value);
        } else {
            Account to = accounts.get(form.get("id_cuenta"));
            BigDecimal amount;
            try {
                amount = new BigDecimal(form.get("transfer").replace(",", "."));
            } catch (RuntimeException e) {
                return "El importe no es válido.";
            }
            if (!account.password.equals(form.get("password_user"))) return "La contraseña no es correcta.";
            if (to == null || to == account) return "La cuenta de destino no es válida.";
            if (amount.signum() <= 0 || amount.compareTo(account.balance) > 0) return "El importe no es válido.";
            account.balance = account.balance.subtract(amount);
            to.balance = to.balance.add(amount);
            to.messages.add("Ha recibido " + money(amount) + " de " + account.user);
        }
        return null;
    }

    // The account data: the second "s12" block holds one h5 heading and one p value per field
    static String userInfo(Account a) {
        String[][] fields = {{"Usuario", a.user}, {"Fecha de expiración del saldo", a.balanceExpiry},
                {"Fecha de expiración de la cuenta", a.accountExpiry},
                {"Tipo de cuenta", a.adsl == null ? "Navegación" : "Navegación y enlace"}, {"Estado", "Activa"},
                {"Saldo", money(a.balance)}, {"Tiempo disponible", a.time}, {"Correo", a.user}, {"Tipo de pago", "Prepago"}};
        StringBuilder body = new StringBuilder("<div class=\"col s12\"><h4>Información de la cuenta</h4></div><div class=\"col s12\">");
        for (String[] field : fields) body.append("<h5>").append(field[0]).append("</h5><p>").append(field[1]).append("</p>");
        if (a.adsl != null) {
            body.append("<h5>Enlace</h5>");
            for (int i = 0; i < ADSL_LABELS.length; i++)
                body.append("<h5>").append(ADSL_LABELS[i]).append("</h5><p>").append(a.adsl[i]).append("</p>");
        }
        return page("Portal de usuario", body + "</div>");
    }

    // The usage form: this month and the two before
    static String serviceDetail(Session session) {
        StringBuilder options = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            YearMonth month = YearMonth.now().minusMonths(i);
            options.append("<option value=\"").append(month).append("\">")
                    .append(month.getMonth().getDisplayName(TextStyle.FULL, new Locale("es"))).append(' ')
                    .append(month.getYear()).append("</option>");
        }
        return page("Detalle de servicios", "<form method=\"post\" action=\"/useraaa/service_detail_summary\">"
                + csrf(session) + "<select name=\"year_month\">" + options + "</select>"
                + "<input type=\"hidden\" name=\"list_type\" value=\"service_detail\"><button>Ver</button></form>");
    }

    // A month's six figures: connections, time, amount, kB up, down and both
    static String summary(Account account, YearMonth month) {
        long[] u = account.usage.getOrDefault(month, new long[5]);
        String[] figures = {String.valueOf(u[0]), String.format(Locale.ROOT, "%02d:%02d:%02d", u[1] / 3600, u[1] / 60 % 60, u[1] % 60),
                money(BigDecimal.valueOf(u[2], 2)), megabytes(u[3]), megabytes(u[4]), megabytes(u[3] + u[4])};
        StringBuilder body = new StringBuilder("<h4>" + month + "</h4>");
        for (String figure : figures) body.append("<div class=\"card\"><span class=\"card-stats-number\">").append(figure).append("</span></div>");
        return page("Detalle de servicios", body.toString());
    }

    static String formPage(String[] f, Session session, String refusal) {
        StringBuilder inputs = new StringBuilder();
        for (int i = 2; i < f.length; i++) inputs.append("<input name=\"").append(f[i]).append("\">");
        return page(f[1], "<h4>" + f[1] + "</h4><form method=\"post\" action=\"" + f[0] + "\">" + csrf(session) + inputs
                + "<button name=\"btn_submit\">Aceptar</button><p class=\"error\">" + refusal + "</p></form>");
    }

    static byte[] captchaPng(String text) throws IOException {
        int cell = 6;
        BufferedImage image = new BufferedImage((text.length() * 4 + 1) * cell, 7 * cell, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int col = x / cell - 1, row = y / cell - 1;
                boolean ink = col >= 0 && row >= 0 && row < 5 && col % 4 < 3 && col / 4 < text.length()
                        && DIGITS[text.charAt(col / 4) - '0'].charAt(row * 3 + col % 4) == '1';
                image.setRGB(x, y, ink ? 0x202020 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String money(BigDecimal amount) {
        return "$" + amount.setScale(2) + " CUC";
    }

    static String megabytes(long kb) {
        return String.format(Locale.ROOT, "%.2f MB", kb / 1024.0);
    }

    static String csrf(Session session) {
        return "<input type=\"hidden\" name=\"csrf\" value=\"" + session.csrf + "\">";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    static String token() {
        return new BigInteger(128, RANDOM).toString(16);
    }

    static Map<String, String> form(String body) {
        return form(body, "&");
    }

    static Map<String, String> form(String text, String separator) {
        Map<String, String> values = new HashMap<>();
        if (text != null) {
            for (String pair : text.split(separator)) {
                int eq = pair.indexOf('=');
                if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq).trim(), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static void redirect(HttpExchange ex, String path) throws IOException {
        ex.getResponseHeaders().set("Location", path);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    static void send(HttpExchange ex, String html) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, 200, html.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
