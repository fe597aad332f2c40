/*
 * Talks to the account portal web site through jsoup, one chain of HTTP requests per static
 * method, and turns the returned HTML into Java values. Login runs in a fixed order: openLoginPage
 * opens a session and buffers the page, getCaptchaImage fetches the captcha with that response's
 * cookies, and login posts the credentials with the csrf scraped from the same response, returning
 * the user info page that parseUserInfo reads. Later calls rely only on the session and nauta_lang
 * cookies held by a Wifiportalonlinedb; the recharge, transfer and password actions first GET a
 * form page, pull its hidden csrf through extractCsrfToken, then POST. Service details take two
 * steps: fetchServiceDetailForm returns month choices and a token in ConfigArrays, and
 * getServiceDetails posts one of them back to get the card figures. Failures are reported through
 * return values (0, -1, false or null) rather than thrown.
 */
package com.jalveza.etk.portal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalveza.etk.Dao.Wifiportalonlinedb;
import com.jalveza.etk.core.model.ConfigArrays;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds no fields: every request is built fresh, so the session lives only in the cookies that
 * callers pass in, either through a response or through a Wifiportalonlinedb.
 */
public class NautaPortal {

    // The portal's address: the JVM property etk.portal.url when set (a local stand-in), else the real portal
    public static String portalUrl() {
        return System.getProperty("etk.portal.url", "https://portal.nauta.cu");
    }

    // Returns 1 when the portal answers with a short page, -1 when it answers with a longer one, 0 on failure
    public static int rechargeAccount(Wifiportalonlinedb account, String rechargeCode) {
        Connection.Response res;
        String CSRFToken;

        try {
            // A GET of the recharge form comes first, only to scrape its csrf value. The same
            // session cookies go on both requests, so the token belongs to the session that then
            // posts it.
            res = Jsoup.connect(portalUrl() + "/useraaa/recharge_account")
                    .header("Accept-Encoding", "gzip, deflate")
                    .validateTLSCertificates(true)
                    .followRedirects(false)
                    .timeout(25000)
                    .cookie("session", account.getCoockieSession())
                    .cookie("nauta_lang", account.getCoockieNauta_lang())
                    .execute();

            if (res == null)
                return 0;

        } catch (IOException ex) {
            Log.w("WebPortalNewTool", "USERINFO: Excepción al iniciar conexion " + ex.getMessage());
            return 0;
        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "USERINFO: Excepción: " + ex.getMessage());
            return 0;
        }

        CSRFToken = extractCsrfToken(res);
        Connection.Response resRecharge;

        // followRedirects(false) keeps the answer to the POST itself rather than a page it
        // redirects to, and the length of that answer decides the result.
        try {
            resRecharge = Jsoup.connect(portalUrl() + "/useraaa/recharge_account")
                    .header("Accept-Encoding", "gzip, deflate")
                    .method(Connection.Method.POST)
                    .validateTLSCertificates(true)
                    .followRedirects(false)
                    .timeout(25000)
                    .cookie("session", account.getCoockieSession())
                    .cookie("nauta_lang", account.getCoockieNauta_lang())
                    .data("csrf", CSRFToken)
                    .data("recharge_code", rechargeCode)
                    .data("btn_submit", "")
                    .execute();

            if (resRecharge == null)
                return 0;

        } catch (IOException ex) {
            Log.w("WebPortalNewTool", "POST LOGIN: Excepción al iniciar conexion " + ex.getMessage());
            return 0;
        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "POST LOGIN: Excepción: " + ex.getMessage());
            return 0;
        }
        // A parse failure only prints the stack trace; html stays null and the method falls
        // through to 0.
        Document html = null;
        try {
            html = resRecharge.parse();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int correcto = 0;
        if (html != null) {
            try {
                // html() serializes the whole document, tags included. Example: a serialized
                // answer of 45 characters gives 1, one of 300 characters gives -1.
                correcto = html.html().length() > 60 ? -1 : 1;
            } catch (Exception ex) {
                Log.w("WebPortalNewTool", "Excepción al buscar los datos del res ");
            }
        }
        return correcto;
    }

    /**
     * Starts a login. The returned response carries the session cookies and the form whose csrf
     * login() reads, and getCaptchaImage() must be given the same response so the captcha is
     * fetched in that session. Null when the request fails.
     */
    @Nullable
    public static Connection.Response openLoginPage() {
        Connection.Response res = null;
        try {
            res = Jsoup.connect(portalUrl() + "/index.php/user/login/es-es")
                    .header("Accept-Encoding", "gzip, deflate")
                    .validateTLSCertificates(true)
                    .followRedirects(false)
                    .timeout(25000)
                    .execute();

            if (res == null)
                return null;

        } catch (IOException ex) {
            Log.w("WebPortalTool", "Login: Excepción al iniciar conexion " + ex.getMessage());
            return null;
        } catch (Exception ex) {
            Log.w("WebPortalTool", "Login: Excepción: " + ex.getMessage());
            return null;
        }

        // The body is buffered, so login can parse it again for the csrf. Parsing here only logs
        // the title. A parse failure still returns the response.
        try {
            Document doc = res.bufferUp().parse();
            Log.w("kaka", doc.title());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Posts the login form and then loads two pages, returning the user info page. Null when the
     * form has no csrf, since nothing is posted then, or when any request throws. Nothing in
     * resLogin is read beyond it being non-null.
     */
    @Nullable
    public static Connection.Response login(Connection.Response res, String user, String password, String captcha) {
        Connection.Response resLogin = null;
        Connection.Response resUserInfo = null;

        // res must be the buffered response from openLoginPage, because its body was already
        // parsed once there and is parsed again here.
        String CSRFToken = extractCsrfToken(res);
        if (CSRFToken != null) {
            try {
                resLogin = Jsoup.connect(portalUrl() + "/index.php/user/login/es-es")
                        .header("Accept-Encoding", "gzip, deflate")
                        .method(Connection.Method.POST)
                        .validateTLSCertificates(true)
                        .followRedirects(false)
                        .timeout(25000)
                        .cookies(res.cookies())
                        .data("csrf", CSRFToken)
                        .data("login_user", user)
                        .data("password_user", password)
                        .data("captcha", captcha)
                        .data("btn_submit", "")
                        .execute();
            } catch (IOException ex) {
                Log.w("WebPortalNewTool", "POST LOGIN: Excepción al iniciar conexion " + ex.getMessage());
                return null;
            } catch (Exception ex) {
                Log.w("WebPortalNewTool", "POST LOGIN: Excepción: " + ex.getMessage());
                return null;
            }
        }

        if (resLogin != null) {
            try {
                // The response to this GET is discarded; only an exception here changes the
                // outcome, aborting with null.
                Jsoup.connect(portalUrl() + "/Nauta/index")
                        .header("Accept-Encoding", "gzip, deflate")
                        .validateTLSCertificates(true)
                        .followRedirects(false)
                        .timeout(25000)
                        .cookies(res.cookies())
                        .execute();
            } catch (IOException ex) {
                Log.w("WebPortalTool", "USERINFO: Excepción al iniciar conexion " + ex.getMessage());
                return null;
            } catch (Exception ex) {
                Log.w("WebPortalTool", "USERINFO: Excepción: " + ex.getMessage());
                return null;
            }
        }

        if (resLogin != null) {
            try {
                resUserInfo = Jsoup.connect(portalUrl() + "/useraaa/user_info")
                        .header("Accept-Encoding", "gzip, deflate")
                        .validateTLSCertificates(true)
                        .followRedirects(false)
                        .timeout(25000)
                        .cookies(res.cookies())
                        .execute();
            } catch (IOException ex) {
                Log.w("WebPortalTool", "USERINFO: Excepción al iniciar conexion " + ex.getMessage());
                return null;
            } catch (Exception ex) {
                Log.w("WebPortalTool", "USERINFO: Excepción: " + ex.getMessage());
                return null;
            }
        }
        return resUserInfo;
    }

    /**
     * True only when the page reached after logging out has one of the two expected titles; a
     * request or parse failure gives false.
     */
    public static boolean logout(Wifiportalonlinedb account) {
        Connection.Response res = null;
        boolean logout = false;

        try {
            res = Jsoup.connect(portalUrl() + "/user/logout")
                    .header("Accept-Encoding", "gzip, deflate")
                    .validateTLSCertificates(true)
                    .followRedirects(true)
                    .timeout(25000)
                    .cookie("session", account.getCoockieSession())
                    .cookie("nauta_lang", account.getCoockieNauta_lang())
                    .execute();

            if (res == null)
                return false;

        } catch (IOException ex) {
            Log.w("WebPortalTool", "Logout: Excepción al iniciar conexion " + ex.getMessage());
            return false;
        } catch (Exception ex) {
            Log.w("WebPortalTool", "Logout: Excepción: " + ex.getMessage());
            return false;
        }

        try {
            Document html = res.parse();
            String ok = "User portal";
            String ok2 = "Portal de usuario";
            // Titles are compared ignoring case, in English and in Spanish, so either portal
            // language counts as a successful logout.
            if (html.title().equalsIgnoreCase(ok) || html.title().equalsIgnoreCase(ok2)) {
                logout = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return logout;
    }

    /**
     * Posts one month's choice to the summary endpoint and returns the card figures through
     * parseCardStats. serviceDetail is one of the option values and CSRFToken the token from the
     * ConfigArrays that fetchServiceDetailForm built, so that call comes first in the same
     * session. Null when the request fails or the figures cannot be read.
     */
    @Nullable
    public static String[] getServiceDetails(Wifiportalonlinedb account, String serviceDetail, String CSRFToken) {
        Connection.Response res = null;
        try {
            res = Jsoup.connect(portalUrl() + "/useraaa/service_detail_summary")
                    .header("Accept-Encoding", "gzip, deflate")
                    .method(Connection.Method.POST)
                    .validateTLSCertificates(true)
                    .followRedirects(false)
                    .timeout(25000)
                    .cookie("session", account.getCoockieSession())
                    .cookie("nauta_lang", account.getCoockieNauta_lang())
                    .data("csrf", CSRFToken)
                    .data("year_month", serviceDetail)
                    .data("list_type", "service_detail")
                    .execute();

            if (res == null)
                return null;

        } catch (IOException ex) {
            Log.w("WebPortalNewTool", "DETALLES: Excepción al iniciar conexion " + ex.getMessage());
            return null;
        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "DETALLES: Excepción: " + ex.getMessage());
            return null;
        }
        return parseCardStats(res);
    }

    // 1 when the message pool page has content, 0 when it is (nearly) empty, -1 on failure
    public static int hasMessages(Wifiportalonlinedb account) {
        Connection.Response res;

        try {
            // Uses a 10 second timeout, shorter than the 25 seconds used by every other request
            // here.
            res = Jsoup.connect(portalUrl() + "/msgpool/render")
                    .header("Accept-Encoding", "gzip, deflate")
                    .validateTLSCertificates(true)
                    .followRedirects(false)
                    .timeout(10000)
                    .cookie("session", account.getCoockieSession())
                    .cookie("nauta_lang", account.getCoockieNauta_lang())
                    .execute();

            if (res == null)
                return -1;

        } catch (IOException ex) {
            Log.w("WebPortalNewTool", "MSGPOOL: Excepción al iniciar conexion " + ex.getMessage());
            return -1;
        } catch (Exception ex) {
            Log.w("WebPortalTool", "MSGPOOL: Excepción: " + ex.getMessage());
            return -1;
        }

        Document html = null;
        try {
            // A parse failure returns -1 here, so 0 only ever means a page that parsed and was
            // short.
            html = res.parse();
        } catch (IOException ex) {
            Log.w("WebPortalNewTool", "MSGPOOL: Excepción al iniciar conexion " + ex.getMessage());
            return -1;
        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "MSGPOOL: Excepción: " + ex.getMessage());
            return -1;
        }
        // Example: a serialized page of 45 characters gives 0, one of 200 characters gives 1.
        return html.html().length() > 60 ? 1 : 0;
    }

    /**
     * Same two-step flow as rechargeAccount: GET the form for its csrf, then POST it. The old
     * password comes from account.getPassword() and the new one fills both the new and the repeat
     * fields, so those two always agree. Returns 1 for an answer of at most 60 characters, -1 for
     * a longer one, 0 on any failure.
     */
    public static int changePassword(Wifiportalonlinedb account, String password) {
        Connection.Response res;
        String CSRFToken;

        try {
            res = Jsoup.connect(portalUrl() + "/useraaa/change_password")
                    .header("Accept-Encoding", "gzip, deflate")
                    .validateTLSCertificates(true)
                    .followRedirects(false)
                    .timeout(25000)
                    .cookie("session", account.getCoockieSession())
                    .cookie("nauta_lang", account.getCoockieNauta_lang())
                    .execute();

            if (res == null)
                return 0;

        } catch (IOException ex) {
            Log.w("WebPortalNewTool", "USERINFO: Excepción al iniciar conexion " + ex.getMessage());
            return 0;
        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "USERINFO: Excepción: " + ex.getMessage());
            return 0;
        }

        CSRFToken = extractCsrfToken(res);
        Connection.Response resChangepass;

        try {
            resChangepass = Jsoup.connect(portalUrl() + "/useraaa/change_password")
                    .header("Accept-Encoding", "gzip, deflate")
                    .method(Connection.Method.POST)
                    .validateTLSCertificates(true)
                    .followRedirects(false)
                    .timeout(25000)
                    .cookie("session", account.getCoockieSession())
                    .cookie("nauta_lang", account.getCoockieNauta_lang())
                    .data("csrf", CSRFToken)
                    .data("old_password", account.getPassword())
                    .data("new_password", password)
                    .data("repeat_new_password", password)
                    .data("btn_submit", "")
                    .execute();

            if (resChangepass == null)
                return 0;

        } catch (IOException ex) {
            Log.w("WebPortalNewTool", "POST LOGIN: Excepción al iniciar conexion " + ex.getMessage());
            return 0;
        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "POST LOGIN: Excepción: " + ex.getMessage());
            return 0;
        }
        Document html = null;
        try {
            html = resChangepass.parse();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int correcto = 0;
        if (html != null) {
            try {
                correcto = html.html().length() > 60 ? -1 : 1;
            } catch (Exception ex) {
                Log.w("WebPortalNewTool", "Excepción al buscar los datos del res ");
            }
        }
        return correcto;
    }

    /**
     * The csrf is scraped from the recharge page, not a transfer page, then posted to
     * transfer_balance with the amount, the target account id, the account's stored password and
     * action checkdata. Unlike rechargeAccount, no POST is made when no token was found; that path
     * returns 0.
     */
    public static int transferBalance(Wifiportalonlinedb account, String cash, String Idtransfer) {
        Connection.Response res;
        String CSRFToken;

        try {
            res = Jsoup.connect(portalUrl() + "/useraaa/recharge_account")
                    .header("Accept-Encoding", "gzip, deflate")
                    .validateTLSCertificates(true)
                    .followRedirects(false)
                    .timeout(25000)
                    .cookie("session", account.getCoockieSession())
                    .cookie("nauta_lang", account.getCoockieNauta_lang())
                    .execute();

            if (res == null)
                return 0;

        } catch (IOException ex) {
            Log.w("WebPortalNewTool", "USERINFO: Excepción al iniciar conexion " + ex.getMessage());
            return 0;
        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "USERINFO: Excepción: " + ex.getMessage());
            return 0;
        }

        CSRFToken = extractCsrfToken(res);


        Connection.Response resTransfer;
        if (CSRFToken != null) {
            try {
                resTransfer = Jsoup.connect(portalUrl() + "/useraaa/transfer_balance")
                        .header("Accept-Encoding", "gzip, deflate")
                        .method(Connection.Method.POST)
                        .validateTLSCertificates(true)
                        .followRedirects(false)
                        .timeout(25000)
                        .cookie("session", account.getCoockieSession())
                        .cookie("nauta_lang", account.getCoockieNauta_lang())
                        .data("csrf", CSRFToken)
                        .data("transfer", cash)
                        .data("password_user", account.getPassword())
                        .data("id_cuenta", Idtransfer)
                        .data("action", "checkdata")
                        .execute();

                if (resTransfer == null)
                    return 0;

            } catch (IOException ex) {
                Log.w("WebPortalNewTool", "POST LOGIN: Excepción al iniciar conexion " + ex.getMessage());
                return 0;
            } catch (Exception ex) {
                Log.w("WebPortalNewTool", "POST LOGIN: Excepción: " + ex.getMessage());
                return 0;
            }
            // A parse failure leaves html null, so the result stays 0; otherwise the same 60
            // character split as the other form posts gives 1 or -1.
            Document html = null;
            try {
                html = resTransfer.parse();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            int correcto = 0;
            if (html != null) {
                try {
                    correcto = html.html().length() > 60 ? -1 : 1;
                } catch (Exception ex) {
                    Log.w("WebPortalNewTool", "Excepción al buscar los datos del res ");
                }
            }
            return correcto;
        }

        return 0;
    }

    /**
     * Reads the first three options of the year_month select: their texts for display and their
     * values for posting, plus the page csrf. bufferUp is needed because extractCsrfToken parses
     * res a second time. No such select, fewer than three options, or an empty first label all
     * give null.
     */
    @Nullable
    public static ConfigArrays parseServiceDetailForm(Connection.Response res) {
        Document html;
        try {
            html = res.bufferUp().parse();
        } catch (IOException ex) {
            Log.w("WebPortalTool", "Excepción al parse el res ");
            return null;
        } catch (Exception ex) {
            Log.w("WebPortalTool", "Excepción: " + ex.getMessage());
            return null;
        }

        String[] select_list = new String[3];
        String[] values_list = new String[3];
        try {
            // first() yields null when the select is missing, and get(2) throws with fewer than
            // three options; both land in the catch below and give null.
            Elements selectdata = html.select("select[name=year_month]").first().select("option");
            select_list[0] = selectdata.get(0).text();
            values_list[0] = selectdata.get(0).val();
            select_list[1] = selectdata.get(1).text();
            values_list[1] = selectdata.get(1).val();
            select_list[2] = selectdata.get(2).text();
            values_list[2] = selectdata.get(2).val();
        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "Excepción al buscar los datos del res ");
            return null;
        }
        if (select_list[0].length() > 0) {
            String CSFRToken = extractCsrfToken(res);
            return new ConfigArrays(select_list, values_list, CSFRToken);
        }
        return null;
    }

    /**
     * Same flow as changePassword, but against the mail password form, and the old password is
     * passed in rather than read from account.
     */
    public static int changeEmailPassword(Wifiportalonlinedb account, String oldPassword, String newPassword) {
        Connection.Response res;
        String CSRFToken;

        try {
            res = Jsoup.connect(portalUrl() + "/email/change_password")
                    .header("Accept-Encoding", "gzip, deflate")
                    .validateTLSCertificates(true)
                    .followRedirects(false)
                    .timeout(25000)
                    .cookie("session", account.getCoockieSession())
                    .cookie("nauta_lang", account.getCoockieNauta_lang())
                    .execute();

            if (res == null)
                return 0;

        } catch (IOException ex) {
            Log.w("WebPortalNewTool", "USERINFO: Excepción al iniciar conexion " + ex.getMessage());
            return 0;
        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "USERINFO: Excepción: " + ex.getMessage());
            return 0;
        }

        CSRFToken = extractCsrfToken(res);
        Connection.Response resChangepass;

        try {
            resChangepass = Jsoup.connect(portalUrl() + "/email/change_password")
                    .header("Accept-Encoding", "gzip, deflate")
                    .method(Connection.Method.POST)
                    .validateTLSCertificates(true)
                    .followRedirects(false)
                    .timeout(25000)
                    .cookie("session", account.getCoockieSession())
                    .cookie("nauta_lang", account.getCoockieNauta_lang())
                    .data("csrf", CSRFToken)
                    .data("old_password", oldPassword)
                    .data("new_password", newPassword)
                    .data("repeat_new_password", newPassword)
                    .data("btn_submit", "")
                    .execute();

            if (resChangepass == null)
                return 0;

        } catch (IOException ex) {
            Log.w("WebPortalNewTool", "POST LOGIN: Excepción al iniciar conexion " + ex.getMessage());
            return 0;
        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "POST LOGIN: Excepción: " + ex.getMessage());
            return 0;
        }
        Document html = null;
        try {
            html = resChangepass.parse();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int correcto = 0;
        if (html != null) {
            try {
                correcto = html.html().length() > 60 ? -1 : 1;
            } catch (Exception ex) {
                Log.w("WebPortalNewTool", "Excepción al buscar los datos del res ");
            }
        }
        return correcto;
    }

    /**
     * First step of the service detail flow: loads the month form with the session cookies and
     * hands the response to parseServiceDetailForm. The ConfigArrays it returns supplies the
     * values and the csrf that getServiceDetails posts.
     */
    @Nullable
    public static ConfigArrays fetchServiceDetailForm(Wifiportalonlinedb account) {
        Connection.Response res;

        try {
            res = Jsoup.connect(portalUrl() + "/useraaa/service_detail")
                    .header("Accept-Encoding", "gzip, deflate")
                    .validateTLSCertificates(true)
                    .followRedirects(false)
                    .timeout(25000)
                    .cookie("session", account.getCoockieSession())
                    .cookie("nauta_lang", account.getCoockieNauta_lang())
                    .execute();

            if (res == null)
                return null;

        } catch (IOException ex) {
            Log.w("WebPortalNewTool", "DETALLES: Excepción al iniciar conexion " + ex.getMessage());
            return null;
        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "DETALLES: Excepción: " + ex.getMessage());
            return null;
        }

        return parseServiceDetailForm(res);
    }

    /**
     * Downloads the captcha with the cookies of the login page response, so the image is drawn for
     * that session. captcha_url is used as given, not prefixed with portalUrl(). ignoreContentType
     * lets jsoup accept the non-HTML image body, and redirects are not turned off here.
     */
    public static Bitmap getCaptchaImage(Connection.Response res, String captcha_url) {
        Bitmap webImage = null;
        Connection.Response _res = null;

        try {
            _res = Jsoup.connect(captcha_url)
                    .header("Accept-Encoding", "gzip, deflate")
                    .validateTLSCertificates(true)
                    .ignoreContentType(true)
                    .timeout(25000)
                    .cookies(res.cookies())
                    .execute();

            if (_res == null)
                return null;

        } catch (IOException ex) {
            Log.w("WebPortalTool", "GetCaptcha: " + ex.getMessage());
            return null;

        } catch (Exception ex) {
            Log.w("WebPortalTool", "GetCaptcha: " + ex.getMessage());
            return null;
        }

        try {
            // BitmapFactory.decodeStream returns null for bytes it cannot decode, so an unreadable
            // body also ends as a null result.
            InputStream inputStream = new ByteArrayInputStream(_res.bodyAsBytes());
            webImage = BitmapFactory.decodeStream(inputStream);
        } catch (Exception ex) {
            Log.w("WebPortalTool", "decodeCaptcha: " + ex.getMessage());
        }

        return webImage;

    }

    /**
     * The result is a new object filled only from the page. Only the cookies of account are used.
     */
    @Nullable
    public static Wifiportalonlinedb fetchUserInfo(Wifiportalonlinedb account) {
        Connection.Response res;

        try {
            res = Jsoup.connect(portalUrl() + "/useraaa/user_info")
                    .header("Accept-Encoding", "gzip, deflate")
                    .validateTLSCertificates(true)
                    .followRedirects(false)
                    .timeout(25000)
                    .cookie("session", account.getCoockieSession())
                    .cookie("nauta_lang", account.getCoockieNauta_lang())
                    .execute();

            if (res == null)
                return null;

        } catch (IOException ex) {
            Log.w("WebPortalNewTool", "ACTUALIZAR: Excepción al iniciar conexion " + ex.getMessage());
            return null;
        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "ACTUALIZAR: Excepción: " + ex.getMessage());
            return null;
        }
        // parseUserInfo gives null when any of the six core account fields cannot be read from the
        // page.
        return parseUserInfo(res);
    }

    /**
     * Collects the text of each element with class card-stats-number, in document order, into a
     * six-slot array. With fewer than six matches the rest stay null; a seventh match overflows
     * the array, which the catch turns into a null result.
     */
    @Nullable
    public static String[] parseCardStats(Connection.Response res) {
        Document html;
        try {
            html = res.parse();
            // The parsed document is serialized and parsed again, so the search below runs on a
            // fresh Document built from that markup.
            html = Jsoup.parse(html.outerHtml());
        } catch (IOException ex) {
            Log.w("WebPortalTool", "Excepción al parse el res ");
            return null;
        } catch (Exception ex) {
            Log.w("WebPortalTool", "Excepción: " + ex.getMessage());
            return null;
        }

        String[] select_list = null;
        try {
            Elements selectdata = html.getElementsByClass("card-stats-number");
            select_list = new String[6];

            int i = 0;
            for (Element data : selectdata) {
                select_list[i] = data.text();
                i++;
            }

        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "Excepción al buscar los datos del res ");
            select_list = null;
        }

        return select_list;
    }

    /**
     * Returns the value attribute of the first input named csrf. parse reads the body, so a second
     * parse of the same response needs bufferUp() beforehand, as openLoginPage and
     * parseServiceDetailForm do. Null on a parse failure or when no such input exists, because
     * first() then yields null and the attr call throws into the catch.
     */
    @Nullable
    public static String extractCsrfToken(Connection.Response res) {
        Document html;
        String CSFRToken = null;
        try {
            html = res.parse();
            if (html == null)
                return null;
        } catch (IOException ex) {
            Log.w("WebPortalNewTool", "Excepción al parse el res ");
            return null;
        } catch (Exception ex) {
            Log.w("WebPortalNewTool", "Excepción: " + ex.getMessage());
            return null;
        }

        try {
            CSFRToken = html.select("input[name=csrf]").first().attr("value");
        } catch (Exception ex) {
            Log.w("LT_postLogin", "Excepción al buscar los datos del res ");
        }

        return CSFRToken;
    }

    /**
     * Reads the account page by position: the second element with class s12 holds the p fields,
     * where index 0 is the user, 1 and 2 the two expiry dates, 5 the balance, 6 the time and 7 the
     * mail, while 9 to 19 hold link data when present. A new Wifiportalonlinedb comes back only
     * when all six core fields were read, otherwise null.
     */
    @Nullable
    public static Wifiportalonlinedb parseUserInfo(Connection.Response res) {
        Document html;
        int adslService = 0;
        String adslFechActivacion = null;
        String adslFechaExpiracion = null;
        String adslUltimoMesPagado = null;
        String adslIdentificadorEnlace = null;

        String adslEstado = null;
        String adslVelocidadBajada = null;
        String adslVelocidadSubida = null;
        String adslTelefono = null;

        String adslCuotaMensual = null;
        String adslFechaBloqueo = null;
        String adslFondoCuota = null;
        String adslBono = null;

        String usuario = null;
        String correo = null;
        String saldo = null;
        String tiempo = null;

        String expiraSaldo = null;
        String expiraCuenta = null;

        try {
            html = res.parse();
        } catch (IOException ex) {
            Log.w("WebPortalTool", "Excepción al parse el res ");
            return null;
        } catch (Exception ex) {
            Log.w("WebPortalTool", "Excepción: " + ex.getMessage());
            return null;
        }

        try {
            Elements selecinfo = html.getElementsByClass("s12");
            Elements infoData = selecinfo.get(1).select("p");
            usuario = infoData.get(0).text();
            correo = infoData.get(7).text();
            saldo = infoData.get(5).text();
            // Drops the first character of the balance text; '$12.50' would become '12.50'.
            saldo = saldo.substring(1);
            tiempo = infoData.get(6).text();
            expiraSaldo = infoData.get(1).text();
            expiraCuenta = infoData.get(2).text();

            // The tenth heading reads "ENLACE" only when the account has an ADSL link
            String validateADSL = selecinfo.get(1).select("h5").get(9).text();
            if (validateADSL.equalsIgnoreCase("ENLACE")) {
                adslService = 1;
                adslFechActivacion = infoData.get(15).text();
                adslFechaExpiracion = infoData.get(17).text();
                adslIdentificadorEnlace = infoData.get(13).text();
                adslEstado = infoData.get(14).text();
                adslVelocidadBajada = infoData.get(10).text();
                adslVelocidadSubida = infoData.get(11).text();
                adslTelefono = infoData.get(12).text();
                adslCuotaMensual = infoData.get(9).text();
                adslFechaBloqueo = infoData.get(16).text();
                adslFondoCuota = infoData.get(18).text();
                adslBono = infoData.get(19).text();
            }

        } catch (Exception ex) {
            // An exception keeps every field read before it. The null check below then decides
            // whether an object is built, so a failure inside the link block still returns the
            // core fields and, if adslService was already set, a partly filled link section.
            Log.w("WebPortalNewTool", "Excepción al buscar los datos del res ");
        }

        Wifiportalonlinedb portal = null;
        // All six core fields must be present; the link fields are optional and only copied when
        // the ENLACE heading was found.
        if (usuario != null && correo != null && saldo != null && tiempo != null && expiraSaldo != null && expiraCuenta != null) {
            portal = new Wifiportalonlinedb();
            portal.setUsuario(usuario);
            portal.setCorreo(correo);
            portal.setSaldo(saldo);
            portal.setTiempo(tiempo);
            portal.setExpiraSaldo(expiraSaldo);
            portal.setExpiraCuenta(expiraCuenta);

            if (adslService != 0) {
                portal.setAdsl(true);
                portal.setAdslFechActivacion(adslFechActivacion);
                portal.setAdslFechaExpiracion(adslFechaExpiracion);
                portal.setAdslUltimoMesPagado(adslUltimoMesPagado);
                portal.setAdslIdentificadorEnlace(adslIdentificadorEnlace);

                portal.setAdslEstadoEnlace(adslEstado);
                portal.setAdslVelocidadBajada(adslVelocidadBajada);
                portal.setAdslVelocidadSubida(adslVelocidadSubida);
                portal.setAdslTelefono(adslTelefono);

                portal.setAdslCuotaMensual(adslCuotaMensual);
                portal.setAdslFechaBloqueo(adslFechaBloqueo);
                portal.setAdslFondoCuota(adslFondoCuota);
                portal.setAdslBono(adslBono);
            } else {
                portal.setAdsl(false);
            }
        }

        return portal;
    }

}
