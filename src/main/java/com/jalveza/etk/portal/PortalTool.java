/*
 * Drives a captive-portal Wi-Fi session over HTTP with jsoup. fetchLoginPage follows the open
 * entry page to the login server's form, and postLogin submits the user's credentials with that
 * form's hidden fields and cookies. extractSession then scrapes the page reached after login into
 * a Wifionlinedb holding the session cookie and the parameters for the time-left query and the
 * logout call. getSessionSeconds and logout later replay those stored values against the login
 * server, while postQuery and parseSessionInfo fetch and read the account table and session trace.
 * Every method is static and keeps no state; network or parse failures are logged and become null,
 * false, 0 or -1 rather than exceptions.
 */
package com.jalveza.etk.portal;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalveza.etk.Dao.Wifionlinedb;
import com.jalveza.etk.core.model.ServerConfig;
import com.jalveza.etk.core.model.TraceEntry;
import com.jalveza.etk.wifi.region.ConnectionStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PortalTool {

    // The login server's address: the JVM property etk.secure.url when set (a local stand-in), else the real server
    private static String secureUrl() {
        return System.getProperty("etk.secure.url", "https://secure.etecsa.net:8443");
    }

    /**
     * Makes two requests. First a GET of the entry page (JVM property etk.captive.url, else a
     * fixed address), whose hidden inputs wlanuserip, portalurl and wlanparameter are copied into
     * a POST to the login server. The POST's response, holding the login form and its cookies, is
     * what postLogin and checkSameIp parse. Returns null when either request or any other step
     * throws.
     */
    @Nullable
    public static Connection.Response fetchLoginPage() {
        try {
            Document document = Jsoup.connect(System.getProperty("etk.captive.url", "http://2.2.2.2"))
                    .header("Accept-Encoding", "gzip, deflate")
                    .timeout(25000)
                    .get();
            if (document == null)
                return null;
            String portalUrl;
            // A missing wlanuserip or wlanparameter input leaves its value empty rather than
            // aborting, so the POST still goes out with a blank field.
            String userip = "";
            String wlanParameter = "";
            try {
                userip = document.select("input[name=wlanuserip]").first().attr("value");//ip
            } catch (Exception e) {/* ignored */}
            try {
                portalUrl = document.select("input[name=portalurl]").first().attr("value");
                // the entry page comes over plain HTTP: the user's login goes to the login server alone
                if (!(portalUrl + "/").startsWith(secureUrl() + "/"))
                    portalUrl = secureUrl();
            } catch (Exception e) {
                // A missing portalurl input, where first() returns null, also lands here, so the
                // POST always targets the login server.
                portalUrl = secureUrl();
            }
            try {
                wlanParameter = document.select("input[name=wlanparameter]").first().attr("value");
            } catch (Exception e) {/* ignored */}
            try {
                // portalurl is echoed back as the value that passed the check above, which may
                // differ from the one the page held.
                return Jsoup.connect(portalUrl)
                        .method(Connection.Method.POST)
                        .header("Accept-Encoding", "gzip, deflate")
                        .timeout(25000)
                        .data("wlanuserip", userip)
                        .data("wlanacname", "")
                        .data("portalurl", portalUrl)
                        .data("wlanparameter", wlanParameter)
                        .execute();
            } catch (IOException ex) {
                Log.w("WebNautaTool", "Excepción al obtener la Web Login " + ex.getMessage());
            } catch (Exception e) {
                Log.w("WebNautaTool", "Excepción: " + e.getMessage());
            }
        } catch (IOException ifo) {
            Log.w("WebNautaTool", "Excepción al iniciar conexion " + ifo.getMessage());
        } catch (Exception e) {
            Log.w("WebNautaTool", "Excepción: " + e.getMessage());
        }
        return null;
    }

    /**
     * Scans raw HTML for the first link to the query servlet and splits it. Slot 0 is the path
     * with its query string, cut at the next double quote, and slots 1 to 4 hold the CSRFHW, op,
     * op1 and op2 values. For ...?CSRFHW=abc&op=t&op1=u&op2=v" the slots become abc, t, u and v.
     * The first three values must be followed by an ampersand, and an absent key leaves its slot
     * null.
     */
    private static String[] parseTimeParams(String timehtml) {
        String[] Params = new String[5];
        String temp;

        int t = timehtml.indexOf("/EtecsaQueryServlet?CSRFHW=");
        if (t != -1) {
            temp = timehtml.substring(t);

            t = temp.indexOf("\"");

            if (t != -1) {
                Params[0] = temp.substring(0, t);
            }
        }

        // When no link was found, slot 0 is null and this call throws; extractSession catches that
        // and returns null.
        t = Params[0].indexOf("CSRFHW=");

        if (t != -1) {
            temp = Params[0].substring(t);

            t = temp.indexOf("&");

            if (t != -1)
                Params[1] = temp.substring("CSRFHW=".length(), t);
        }

        t = Params[0].indexOf("op=");

        if (t != -1) {
            temp = Params[0].substring(t);

            t = temp.indexOf("&");
            if (t != -1)
                Params[2] = temp.substring("op=".length(), t);
        }

        t = Params[0].indexOf("op1=");
        if (t != -1) {
            temp = Params[0].substring(t);
            t = temp.indexOf("&");

            if (t != -1)
                Params[3] = temp.substring("op1=".length(), t);
        }

        t = Params[0].indexOf("op2=");
        // op2 has no closing delimiter, so it takes everything after it in slot 0 and must come
        // last in the link.
        if (t != -1)
            Params[4] = Params[0].substring(t).substring("op2=".length());

        return Params;
    }

    /**
     * Replays the stored time query against the login server, posting the session cookie and the
     * four values from parseTimeParams, and returns the text of the reply's body. Any failed
     * request or parse gives null. The stored path already carries its query string.
     */
    private static String getSessionTime(Wifionlinedb wifionlinedb) {
        Connection.Response timedata;
        try {
            timedata = Jsoup.connect(secureUrl() + wifionlinedb.getTimeUrl())
                    .method(Connection.Method.POST)
                    .header("Accept-Encoding", "gzip, deflate")
                    .timeout(25000)
                    .cookie("JSESSIONID", wifionlinedb.getCookieJSESSIONID())
                    .data("CSRFHW", wifionlinedb.getTimeCSRFToken_HW())
                    .data("op", wifionlinedb.getTimeOp())
                    .data("op1", wifionlinedb.getTimeOp1())
                    .data("op2", wifionlinedb.getTimeOp2())
                    .execute();
        } catch (IOException e) {
            Log.w("WebNautaTool", "Excepción al obtener la Web" + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.w("WebNautaTool", "Excepción: " + e.getMessage());
            return null;
        }
        Document document;
        try {
            document = timedata.parse();
            if (document == null)
                return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            Log.w("WebNautaTool", "Excepción: " + e.getMessage());
            return null;
        }
        return document.select("body").first().text();
    }

    /**
     * Reads the reply as HH:MM:SS at fixed positions: 01:30:15 gives 1*3600 + 30*60 + 15 = 5415. A
     * null reply, a shorter string or non-digits throw inside the try and leave the result at 0,
     * so 0 also stands for an unknown time.
     */
    public static long getSessionSeconds(Wifionlinedb wifionlinedb) {
        long seconds = 0L;
        String sessionTime = getSessionTime(wifionlinedb);
        try {
            long hour = Long.parseLong(sessionTime.substring(0, 2));
            long minutes = Long.parseLong(sessionTime.substring(3, 5));
            long sec = Long.parseLong(sessionTime.substring(6));
            if (hour != -1L && minutes != -1L && sec != -1L)
                seconds = (hour * 60L * 60L) + (minutes * 60L) + sec;
        } catch (Exception ignored) {
        }
        return seconds;
    }

    /**
     * Pulls the logout request out of the page's script text. Slot 0 takes the URL argument of the
     * first "GET", " call, and slots 1, 2, 4 and 6 take the ATTRIBUTE_UUID, wlanuserip, loggerId
     * and username values, each cut at the next double quote. Slots 3, 5, 7 and 8 are fixed empty
     * and slot 9 is "1". The slot order matches the setter order in extractSession.
     */
    private static String[] parseLogoutParams(String conectadohtml) {
        String[] Params = new String[10];
        String temp;
        int t;

        t = conectadohtml.indexOf("\"GET\", \"");
        if (t != -1) {
            // Skipping the marker's length keeps only the URL argument, up to its closing quote.
            temp = conectadohtml.substring(t + "\"GET\", \"".length());
            t = temp.indexOf("\"");

            if (t != -1)
                Params[0] = temp.substring(0, t);
        }

        t = conectadohtml.indexOf("ATTRIBUTE_UUID=");
        if (t != -1) {
            temp = conectadohtml.substring(t + "ATTRIBUTE_UUID=".length());
            t = temp.indexOf("\"");
            if (t != -1)
                Params[1] = temp.substring(0, t);
        }

        // The markers include the + " of string concatenation, so they match only the pieces the
        // script appends to its URL.
        t = conectadohtml.indexOf("+ \"&wlanuserip=");
        if (t != -1) {
            temp = conectadohtml.substring(t + "+ \"&wlanuserip=".length());
            t = temp.indexOf("\"");
            if (t != -1)
                Params[2] = temp.substring(0, t);
        }

        Params[3] = "";
        t = conectadohtml.indexOf("+ \"&loggerId=");
        if (t != -1) {
            temp = conectadohtml.substring(t + "+ \"&loggerId=".length());
            t = temp.indexOf("\"");

            if (t != -1)
                Params[4] = temp.substring(0, t);
        }

        Params[5] = "";
        t = conectadohtml.indexOf("+ \"&username=");
        if (t != -1) {
            temp = conectadohtml.substring(t + "+ \"&username=".length());
            t = temp.indexOf("\"");
            if (t != -1)
                Params[6] = temp.substring(0, t);
        }

        Params[7] = "";
        Params[8] = "";
        Params[9] = "1";
        // Slot 0 becomes the full logout path with a query string. A URL of /x? with UUID u1 and
        // username a gives
        // /x?ATTRIBUTE_UUID=u1&wlanuserip=...&ssid=&loggerId=...&domain=&username=a&wlanacname=&wlanmac=&remove=1.
        Params[0] += "ATTRIBUTE_UUID=" + Params[1] + "&wlanuserip=" + Params[2] + "&ssid=" + Params[3] + "&loggerId=" + Params[4] + "&domain=" + Params[5] + "&username=" + Params[6] + "&wlanacname=" + Params[7] + "&wlanmac=" + Params[8] + "&remove=" + Params[9];

        return Params;
    }

    /**
     * Builds the stored session from the page reached after login. The JSESSIONID cookie comes
     * from response, while the time-query and logout parameters are scraped from body, which the
     * caller supplies as that page's HTML. Any exception in either parser yields null, so a page
     * without the expected script gives no session. A cookie absent from response only leaves the
     * cookie field null.
     */
    public static Wifionlinedb extractSession(Connection.Response response, String body) {
        String JSESSIONID = response.cookie("JSESSIONID");
        String[] timeParams;
        String[] logoutParams;
        try {
            timeParams = parseTimeParams(body);
            logoutParams = parseLogoutParams(body);

            if (timeParams == null || logoutParams == null)
                return null;
        } catch (Exception e) {
            return null;
        }

        Wifionlinedb wifionlinedb = new Wifionlinedb();

        // The setter calls follow the array slots in order: time slots 0 to 4, then logout slots 0
        // to 9.
        wifionlinedb.setCookieJSESSIONID(JSESSIONID);
        wifionlinedb.setTimeUrl(timeParams[0]);
        wifionlinedb.setTimeCSRFToken_HW(timeParams[1]);
        wifionlinedb.setTimeOp(timeParams[2]);
        wifionlinedb.setTimeOp1(timeParams[3]);
        wifionlinedb.setTimeOp2(timeParams[4]);

        wifionlinedb.setCloseURL(logoutParams[0]);
        wifionlinedb.setCloseATTRIBUTE_UUID(logoutParams[1]);
        wifionlinedb.setClosewlanuserip(logoutParams[2]);
        wifionlinedb.setClosessid(logoutParams[3]);
        wifionlinedb.setCloseloggerId(logoutParams[4]);
        wifionlinedb.setClosedomain(logoutParams[5]);
        wifionlinedb.setCloseusername(logoutParams[6]);
        wifionlinedb.setClosewlanacname(logoutParams[7]);
        wifionlinedb.setClosewlanmac(logoutParams[8]);
        wifionlinedb.setCloseremove(logoutParams[9]);
        return wifionlinedb;
    }

    /**
     * Delegates to ConnectionStatus without adding any check of its own.
     */
    public static boolean isNetworkAvailable(Context _context) {
        return ConnectionStatus.isNetworkAvailable(_context);
    }

    /**
     * Sends the stored logout request as a GET with the session cookie; for a GET, jsoup adds the
     * data pairs to the URL's query. The CSRFHW token is the one stored for the time query.
     * Success is only a body whose text equals logoutcallback('SUCCESS'); ignoring case. Any other
     * reply, an empty document or a failed request gives false.
     */
    public static boolean logout(Wifionlinedb conectadodb) {
        Connection.Response logoutResponse;
        try {
            logoutResponse = Jsoup.connect(secureUrl() + conectadodb.getCloseURL())
                    .method(Connection.Method.GET)
                    .header("Accept-Encoding", "gzip, deflate")
                    .timeout(25000)
                    .cookie("JSESSIONID", conectadodb.getCookieJSESSIONID())
                    .data("CSRFHW", conectadodb.getTimeCSRFToken_HW())
                    .data("ATTRIBUTE_UUID", conectadodb.getCloseATTRIBUTE_UUID())
                    .data("wlanuserip", conectadodb.getClosewlanuserip())
                    .data("ssid", conectadodb.getClosessid())
                    .data("loggerId", conectadodb.getCloseloggerId())
                    .data("domain", conectadodb.getClosedomain())
                    .data("username", conectadodb.getCloseusername())
                    .data("wlanacname", conectadodb.getClosewlanacname())
                    .data("wlanmac", conectadodb.getClosewlanmac())
                    .data("remove", conectadodb.getCloseremove())
                    .execute();
        } catch (IOException ifo) {
            Log.w("LoginTool_cerrar", "Excepción al obtener la Web" + ifo.getMessage());
            return false;
        } catch (Exception e) {
            Log.w("WebNautaTool", "Excepción: " + e.getMessage());
            return false;
        }
        Document document;
        try {
            document = logoutResponse.parse();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Log.w("WebNautaTool", "Excepción: " + e.getMessage());
            return false;
        }
        String pageSource = "";
        if (document != null)
            pageSource = document.select("body").first().text();
        return pageSource.equalsIgnoreCase("logoutcallback('SUCCESS');");
    }

    /**
     * Fetches the login form afresh through fetchLoginPage and compares the wlanuserip it reports
     * with the device's local address, ignoring case. Returns 1 when they match and 0 when both
     * are known and differ. Returns -1 when either is unknown, including when the fetch returned
     * null. Returns null when the form could not be parsed or lacks that input.
     */
    public static Integer checkSameIp(Context context) {
        String userip = null;
        Connection.Response operaciones_response = PortalTool.fetchLoginPage();
        if (operaciones_response != null) {
            Document document;
            try {
                document = operaciones_response.parse();
            } catch (IOException e) {
                Log.w("LT_checkSameIp", "Excepción al parse el res ");
                return null;
            } catch (Exception e) {
                Log.w("LT_checkSameIp", "Excepción: " + e.getMessage());
                return null;
            }
            try {
                userip = document.select("input[name=wlanuserip]").first().attr("value");//ip
            } catch (Exception e) {
                Log.w("LT_checkSameIp", "Excepción al buscar los datos del res ");
                return null;
            }
        }
        String localip = ConnectionStatus.getLocalIpAddress(context);
        Integer result = -1;
        if (userip != null && localip != null)
            if (userip.equalsIgnoreCase(localip))
                result = 1;
            else
                result = 0;
        return result;
    }

    /**
     * Submits the credentials through the form in the page from fetchLoginPage. The form's action
     * (element id formulario) is the target, five hidden inputs are copied, and the page's cookies
     * are sent back so the POST stays in the session the server started. If the form or any of
     * those inputs is missing, nothing is sent and null is returned. null also means the POST
     * failed or the action was blank. The returned response is the page extractSession reads.
     */
    @Nullable
    public static Connection.Response postLogin(Connection.Response response, String user, String pass) {
        Connection.Response operaciones_response = null;
        Document document;
        try {
            document = response.parse();
        } catch (IOException e) {
            Log.w("LT_postLogin", "Excepción al parse el res ");
            return null;
        } catch (Exception e) {
            Log.w("WebNautaTool", "Excepción: " + e.getMessage());
            return null;
        }

        String urlauth = "";
        String userip = "";
        String gotopage = "";
        String successpage = "";
        String loggerId = "";
        String csrfhw = "";
        try {
            urlauth = document.getElementById("formulario").attr("action");
            userip = document.select("input[name=wlanuserip]").first().attr("value");//ip
            gotopage = document.select("input[name=gotopage]").first().attr("value");
            successpage = document.select("input[name=successpage]").first().attr("value");
            loggerId = document.select("input[name=loggerId]").first().attr("value");
            csrfhw = document.select("input[name=CSRFHW]").first().attr("value");

        } catch (Exception e) {
            Log.w("LT_postLogin", "Excepción al buscar los datos del res ");
            return null;
        }
        if (!urlauth.equalsIgnoreCase("")) {
            try {
                // wlanacname, wlanmac and ssid are sent blank, and usertype, lang and firsturl are
                // fixed, rather than read from the form.
                operaciones_response = Jsoup.connect(urlauth)
                        .method(Connection.Method.POST)
                        .header("Accept-Encoding", "gzip, deflate")
                        .timeout(25000)
                        .cookies(response.cookies())
                        .data("wlanuserip", userip)
                        .data("wlanacname", "")
                        .data("wlanmac", "")
                        .data("firsturl", "notFound.jsp")
                        .data("ssid", "")
                        .data("usertype", "1")
                        .data("gotopage", gotopage)
                        .data("successpage", successpage)
                        .data("loggerId", loggerId)
                        .data("lang", "es_ES")
                        .data("username", user)
                        .data("password", pass)
                        .data("CSRFHW", csrfhw)
                        .execute();
            } catch (IOException ifo) {
                Log.w("LT_postLogin", "Excepción al obtener la Web" + ifo.getMessage());
            } catch (Exception e) {
                Log.w("WebNautaTool", "Excepción: " + e.getMessage());
            }
        }
        return operaciones_response;
    }

    /**
     * Does the same form scrape and POST as postLogin, but the target is the parsed page's own
     * location with the fixed query-servlet path appended directly, instead of the form's action.
     * Its response is what parseSessionInfo reads.
     */
    @Nullable
    public static Connection.Response postQuery(Connection.Response response, String user, String pass) {
        Connection.Response operaciones_response = null;
        Document document;
        try {
            document = response.parse();
        } catch (IOException e) {
            Log.w("LoginTool_postInfo", "Excepción al parse el res ");
            return null;
        } catch (Exception e) {
            Log.w("WebNautaTool", "Excepción: " + e.getMessage());
            return null;
        }

        String urlauth = "";
        String userip = "";
        String gotopage = "";
        String successpage = "";
        String loggerId = "";
        String csrfhw = "";
        try {
            // For a parsed response, location() is the URL the response came from, so the query
            // goes to the same host and path as the page.
            urlauth = document.location();
            userip = document.select("input[name=wlanuserip]").first().attr("value");//ip
            gotopage = document.select("input[name=gotopage]").first().attr("value");
            successpage = document.select("input[name=successpage]").first().attr("value");
            loggerId = document.select("input[name=loggerId]").first().attr("value");
            csrfhw = document.select("input[name=CSRFHW]").first().attr("value");

        } catch (Exception e) {
            Log.w("LoginTool_postInfo", "Excepción al buscar los datos del res ");
            return null;
        }
        if (!urlauth.equalsIgnoreCase("")) {
            try {
                operaciones_response = Jsoup.connect(urlauth + "/EtecsaQueryServlet")
                        .method(Connection.Method.POST)
                        .header("Accept-Encoding", "gzip, deflate")
                        .timeout(25000)
                        .cookies(response.cookies())
                        .data("wlanuserip", userip)
                        .data("wlanacname", "")
                        .data("wlanmac", "")
                        .data("firsturl", "notFound.jsp")
                        .data("ssid", "")
                        .data("usertype", "1")
                        .data("gotopage", gotopage)
                        .data("successpage", successpage)
                        .data("loggerId", loggerId)
                        .data("lang", "es_ES")
                        .data("username", user)
                        .data("password", pass)
                        .data("CSRFHW", csrfhw)
                        .execute();
            } catch (IOException ifo) {
                Log.w("WebNautaTool", "Excepción al obtener la Web" + ifo.getMessage());
            } catch (Exception e) {
                Log.w("WebNautaTool", "Excepción: " + e.getMessage());
            }
        }
        return operaciones_response;
    }

    /**
     * Reads the account page into a ServerConfig. The sessioninfo table's rows give account,
     * credit and expiry, and the sesiontraza table gives one TraceEntry per row. Either table
     * missing, or any parse failure, returns null, so a partial page never yields a partial
     * result.
     */
    @Nullable
    public static ServerConfig parseSessionInfo(Connection.Response response, String user) {
        Document document;
        try {
            try {
                document = response.parse();
                if (document == null) return null;
            } catch (IOException e) {
                Log.w("LoginTool_UserInfoData", "Excepción al parse el res ");
                return null;
            }
        } catch (Exception e) {
            Log.w("WebNautaTool", "Excepción: " + e.getMessage());
            return null;
        }

        Elements tabledatos, filasdatos, celdas, sessiontrans;
        String cuenta = "";
        String credito = "";
        String expira = "";
        String dato;
        // x counts only rows with at least two td cells, so header rows do not shift the mapping.
        // The first such row's second cell is the account, the second row's is the credit and the
        // third row's is the expiry. Later rows are read and ignored.
        int x = 0;
        try {
            tabledatos = document.select("table[id=sessioninfo]");
            filasdatos = tabledatos.first().select("tr");
            for (Element filas : filasdatos) {
                celdas = filas.select("td");
                if (celdas.size() > 1) {
                    dato = celdas.get(1).text();
                    switch (x) {
                        case 0:
                            cuenta = dato;
                            break;
                        case 1:
                            credito = dato;
                            break;
                        case 2:
                            expira = dato;
                            break;
                    }
                    x++;
                }
            }
        } catch (Exception e) {
            Log.w("LoginTool_UserInfoData", "Error al parsear datos");
            return null;
        }

        List<TraceEntry> traceData = new ArrayList<>();
        try {
            sessiontrans = document.select("table[id=sesiontraza]");
            filasdatos = sessiontrans.first().select("tr");
            for (Element filas : filasdatos) {
                celdas = filas.select("td");
                // Rows with fewer than three td cells, such as a header row of th cells, are
                // skipped. The first three cells become the TraceEntry in column order.
                if (celdas.size() > 2)
                    traceData.add(new TraceEntry(celdas.get(0).text(), celdas.get(1).text(), celdas.get(2).text()));
            }
        } catch (Exception e) {
            Log.w("LoginTool_UserInfoData", "Error al parsear datos 2");
            return null;
        }
        // user is the name the caller passed in, not a value read from the page.
        return new ServerConfig(user, cuenta, credito, expira, traceData);
    }
}
