/*
 * Schedules a one-shot close of the stored Wi-Fi portal session. onStartCommand posts closeSession
 * on a main-looper Handler after the requested delay, and the runnable moves the work to a new
 * thread that logs out, clears the stored session, broadcasts the end and may switch Wi-Fi off.
 * Each start replaces the pending close and onDestroy cancels it. closeStoredSession always resets
 * the saved programmed start time and stops the service, whether or not the logout succeeded.
 */
package com.jalveza.etk.Servicios;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.Dao.Wifionlinedb;
import com.jalveza.etk.Dao.WifionlinedbDao;
import com.jalveza.etk.portal.PortalTool;

/**
 * Auto-disconnect timer of WifiNautaOnLine: started with the long extra "timer" (milliseconds),
 * it closes the stored Wi-Fi session when that time runs out, as the Cerrar button does.
 * Stopping the service cancels it.
 */
public class ConnectionTimerService extends Service {

    /**
     * Holds the pending close; the same handler is used both to post and to remove it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * removeCallbacks matches this exact instance, so it must stay a single field for replacing
     * and cancelling to work.
     */
    private final Runnable closeSession = new Runnable() {
        @Override
        public void run() {
            // Logout and database work run on a fresh thread so the main looper behind the handler
            // is not held while they run; a close already running here is not stopped by
            // onDestroy.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    closeStoredSession();
                }
            }).start();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new start replaces the pending close instead of adding a second one, so the latest
        // timer wins.
        handler.removeCallbacks(closeSession);
        // A missing intent or extra gives 0, which closes at the next turn of the main looper;
        // e.g. a timer of 3600000 closes after one hour.
        long timer = intent != null ? intent.getLongExtra("timer", 0) : 0;
        handler.postDelayed(closeSession, timer);
        // The system does not recreate the service after killing it, so a killed timer is simply
        // lost.
        return START_NOT_STICKY;
    }

    private void closeStoredSession() {
        WifionlinedbDao wifionlinedbDao = ((ApplicationETK) getApplication()).getDaoSession().getWifionlinedbDao();
        // unique() expects at most one stored session row; null means there is nothing to close.
        Wifionlinedb wifionlinedb = wifionlinedbDao.queryBuilder().unique();
        // When the logout fails, the stored row is kept and nothing is broadcast.
        if (wifionlinedb != null && PortalTool.logout(wifionlinedb)) {
            wifionlinedbDao.deleteAll();

            Intent broadcastintent = new Intent();
            broadcastintent.setAction("com.jalveza.wifi.wifionline.time");
            broadcastintent.addCategory(Intent.CATEGORY_DEFAULT);
            // -1 in the time extra is the value sent once the session has been closed.
            broadcastintent.putExtra("time", (long) -1);
            sendBroadcast(broadcastintent);

            // Wi-Fi is switched off only when the setting asks for it; a failure there is logged
            // and does not stop the steps after it.
            if (AppConfiguracionTool.getWifiOffAfterDisconected(this)) {
                try {
                    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    wifi.setWifiEnabled(false);
                } catch (Exception ex) {
                    Log.w("ETK timer", "No se pudo apagar el Wi-Fi");
                }
            }
        }
        // Reached on every path: the programmed start time goes back to 0 and the service stops
        // itself.
        AppConfiguracionTool.setConnectiontimeProgramationStartInMillis(this, 0);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Cancels a close that is still waiting; one already running on its own thread finishes.
        handler.removeCallbacks(closeSession);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
