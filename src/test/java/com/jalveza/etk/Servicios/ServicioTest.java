/*
 * Drives Servicio under Robolectric through the shadows of TelephonyManager, NotificationManager
 * and AlarmManager. Each test sets a cell location with a signal reading, or a service state, then
 * advances the main looper's clock and reads back the stored Radiobases rows, the no-coverage
 * notification (id 201588) and the scheduled alarms. The cell tests check that a row is written
 * only when the phone leaves a cell, with its first-seen date and the time spent there. The alert
 * tests check the wait before the notification, its sound and vibration, its repeat alarm and its
 * removal when service returns.
 */
package com.jalveza.etk.Servicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.Dao.Radiobases;
import com.jalveza.etk.Dao.RadiobasesDao;
import com.jalveza.etk.Receiver.alarmRepeatNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicioTest {

    private final ApplicationETK app = (ApplicationETK) RuntimeEnvironment.getApplication();
    private final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Used to read, inspect and fire the alarms Servicio schedules.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void noNetwork() {
        // No network: the service's Wi-Fi check stays off.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void startService() {
        // Runs create() and then startCommand(flags 0, startId 1), so the service is running
        // before any state or reading is set.
        Robolectric.buildService(Servicio.class).create().startCommand(0, 1);
    }

    /** The phone moves to the given cell and reports a GSM reading of ASU 15. */
    private void readingOn(int cid) {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(20, cid);
        // The location is set before the reading, so whatever the reading triggers sees the new
        // cell id and LAC 20.
        shadowOf(tm).setCellLocation(location);
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).build())).build());
    }

    private void serviceState(int state) {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(state);
        // Setting the state on the shadow is how the service receives a service-state change.
        shadowOf(tm).setServiceState(serviceState);
    }

    private List<Radiobases> stored() {
        // Detaches the cached entities so rows are read back from the database; sorting by cid
        // puts the lowest cell id at index 0.
        app.getDaoSession().getRadiobasesDao().detachAll();
        return app.getDaoSession().getRadiobasesDao().queryBuilder().orderAsc(RadiobasesDao.Properties.Cid).list();
    }

    @Test
    public void aCellChangeStoresThePreviousCellWithItsTime() throws Exception {
        // Set before the first reading, so the stored row records EDGE as its type.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        startService();
        // The timestamps bracket each reading: 1111 is first seen between before and seen, and it
        // is left between left and after.
        long before = System.currentTimeMillis();
        readingOn(1111);
        long seen = System.currentTimeMillis();
        Thread.sleep(30);
        long left = System.currentTimeMillis();
        readingOn(2222);
        long after = System.currentTimeMillis();

        List<Radiobases> cells = stored();
        // Only the cell that was left is stored; 2222 is still the current cell.
        assertEquals(1, cells.size());
        Radiobases first = cells.get(0);
        assertEquals(Integer.valueOf(1111), first.getCid());
        assertEquals(Integer.valueOf(20), first.getLac());
        assertEquals(Integer.valueOf(TelephonyManager.NETWORK_TYPE_EDGE), first.getType());
        assertTrue(first.getDate().getTime() >= before && first.getDate().getTime() <= seen);
        // The time on 1111 is at least the 30 ms sleep (left - seen) and at most the whole span,
        // after - before.
        assertTrue(first.getTimeInMillisecondsUso() >= left - seen && first.getTimeInMillisecondsUso() <= after - before);
    }

    @Test
    public void lostServiceAlertsAfterTheWaitRepeatsAndClearsWhenServiceReturns() {
        AppConfiguracionTool.setIsCoberturaAlertShow(app, true);
        AppConfiguracionTool.setCoberturaAlarmTime(app, 1);   // 1 minute
        AppConfiguracionTool.setCoberturaAlarmRepeat(app, 2); // every 10 minutes
        startService();

        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        // 50 s is still inside the 1-minute wait, so nothing is posted yet; 15 s more makes 65 s
        // and the alert appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertNull(posted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNotNull(posted());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 600000 ms is the 10-minute repeat, and the alarm's PendingIntent targets
        // alarmRepeatNotification.
        assertEquals(600000L, alarm.getIntervalMs());
        assertEquals(alarmRepeatNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The user clears it; the alarm's firing posts it again.
        notifications.cancel(201588);
        // Firing delivers the broadcast, and idling the looper runs onReceive, which posts the
        // notification again.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(posted());

        // No idle is needed: the return of service removes the notification and the alarm at once.
        serviceState(ServiceState.STATE_IN_SERVICE);
        assertNull(posted());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void timeOnACellAddsUpOverVisitsAndAnUnknownCellIsNoChange() throws Exception {
        startService();
        // The sequence is 1111, 2222, unknown, 1111, 3333. The unknown id (-1) changes nothing, so
        // the visit to 2222 lasts until 1111 comes back; leaving 2222 and leaving 1111 twice are
        // the changes.
        readingOn(1111);
        Thread.sleep(20);
        readingOn(2222);
        readingOn(-1);   // no cell id: not a change
        readingOn(1111);
        Thread.sleep(20);
        readingOn(3333);

        List<Radiobases> cells = stored();
        // Two rows, not three: the second visit to 1111 updates its existing row, and 3333 is
        // still current.
        assertEquals(2, cells.size());
        Radiobases first = cells.get(0);
        Radiobases second = cells.get(1);
        assertEquals(Integer.valueOf(1111), first.getCid());
        assertEquals(Integer.valueOf(2222), second.getCid());
        // Both visits to 1111 count, and its date is that of the last visit.
        assertTrue(first.getTimeInMillisecondsUso() >= 40);
        assertTrue(first.getDate().getTime() >= second.getDate().getTime());
    }

    @Test
    public void theAlertWaitsTheChosenTimeAndIsDroppedWhenServiceComesBackFirst() {
        AppConfiguracionTool.setCoberturaAlarmTime(app, 4);   // 5 minutes
        startService();
        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        // The alert display has not been turned on yet, so 10 minutes out of service post nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertNull("alert off", posted());

        AppConfiguracionTool.setIsCoberturaAlertShow(app, true);
        serviceState(ServiceState.STATE_EMERGENCY_ONLY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // Service comes back after 4 minutes, before the 5-minute wait ends, so the pending alert
        // is dropped and the next 10 minutes post nothing.
        serviceState(ServiceState.STATE_IN_SERVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertNull("service came back", posted());

        AppConfiguracionTool.setIsCoberturaVibrar(app, true);
        AppConfiguracionTool.setIsCoberturaSonar(app, true);
        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        // The wait restarts at this loss of service: 290 s is under 300 s, and 305 s is past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        assertNull(posted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Notification notification = posted();
        assertNotNull(notification);
        // Vibration gives the notification a vibrate pattern, and sound sets the DEFAULT_SOUND bit
        // in defaults.
        assertNotNull(notification.vibrate);
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults & Notification.DEFAULT_SOUND);
        // No repeat was set in this test, so no alarm is scheduled.
        assertTrue("no repeat chosen", alarms.getScheduledAlarms().isEmpty());
    }

    private Notification posted() {
        // Null when no notification with the no-coverage id is posted.
        return shadowOf(notifications).getNotification(201588);
    }
}
