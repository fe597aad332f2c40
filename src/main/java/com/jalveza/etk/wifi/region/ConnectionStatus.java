/*
 * Wraps ConnectivityManager and WifiManager queries, plus one HTTP probe. The network helpers each
 * fetch the active NetworkInfo afresh and treat a null one as no network, and the Wi-Fi helpers
 * read WifiInfo through the application context. checkCaptivePortal opens its own connection and
 * classifies the reply. getMac depends on getConnectionType, so it answers only while Wi-Fi is the
 * active, connected network.
 */
package com.jalveza.etk.wifi.region;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The state of the phone's connection: which network is up, the Wi-Fi's address, name and access
 * point, and whether the captive portal stands in front of the internet.
 */
public class ConnectionStatus {

    /**
     * Probes a plain internet address that answers 204 without content. 0: it answered so, the
     * session is open; 1: something else answered (the captive portal's page or redirect), a login
     * is needed; -1: nothing answered. The address is the setting etk.probe.url.
     */
    public static Integer checkCaptivePortal() {
        // Must run off the main thread: there Android throws NetworkOnMainThreadException, which
        // is not an IOException and so is not turned into -1.
        HttpURLConnection connection = null;
        try {
            // The system property, when set, replaces the default public connectivity-check
            // address.
            URL url = new URL(System.getProperty("etk.probe.url", "http://connectivitycheck.gstatic.com/generate_204"));
            connection = (HttpURLConnection) url.openConnection();
            // Redirects are not followed, so a portal's redirect shows up as its own non-204 code
            // and gives 1.
            connection.setInstanceFollowRedirects(false);
            // Connect and read may each wait up to 10 s, so a silent network gives -1 after
            // roughly 10 to 20 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            return connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT ? 0 : 1;
        } catch (IOException e) {
            // Covers an unreachable host, a timeout or a broken connection.
            return -1;
        } finally {
            if (connection != null) {
                // Runs on every return path, releasing the connection whichever result was given.
                connection.disconnect();
            }
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Available can be true while the network is not connected, so this method and isConnected
        // can disagree.
        return info != null && info.isAvailable();
    }

    /** ConnectivityManager type of the active network (TYPE_WIFI, TYPE_MOBILE...), -1 when there is none. */
    public static int getConnectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    private static WifiInfo wifiInfo(Context context) {
        // The application context keeps the manager independent of any activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /** The phone's IPv4 address on the Wi-Fi, dotted. */
    public static String getLocalIpAddress(Context context) {
        return Formatter.formatIpAddress(wifiInfo(context).getIpAddress());
    }

    public static String getSsid(Context context) {
        // Android returns the name in double quotes when it decodes as UTF-8, so callers comparing
        // names must allow for them.
        return wifiInfo(context).getSSID();
    }

    /** The access point's BSSID, null off Wi-Fi. */
    public static String getMac(Context context) {
        // Checked first because a BSSID read alone does not show whether Wi-Fi is the active
        // network.
        if (getConnectionType(context) != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        return wifiInfo(context).getBSSID();
    }
}
