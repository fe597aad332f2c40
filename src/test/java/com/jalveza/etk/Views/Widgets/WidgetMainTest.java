/*
 * Exercises the white and black home-screen widget providers through Robolectric's
 * AppWidgetManager shadow. A widget is placed, then enabled by sending the system's ENABLED action
 * to its provider, which must set that colour's flag in AppConfiguracionTool. Readings reach the
 * widget either from Servicio, fed by shadowed telephony and connectivity state, or from a direct
 * UPDATE broadcast with cid, tec and senal extras. The views read back with getViewFor are
 * checked, each button's started intent is inspected, and DISABLED must clear the flag again.
 */
package com.jalveza.etk.Views.Widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Servicio;
import com.jalveza.etk.Views.Llamadas.Llamadas;
import com.jalveza.etk.Views.Main.MainActivity;
import com.jalveza.etk.Views.Nauta.Nauta;
import com.jalveza.etk.Views.Planes.Planes;
import com.jalveza.etk.Views.Saldo.SaldoEnviar;
import com.jalveza.etk.Views.Sms.Sms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class WidgetMainTest {

    private final ApplicationETK app = (ApplicationETK) RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void whiteWidgetShowsTheServicesReadingAndOpensItsTargets() {
        widgetJob(WidgetMain_blanco.class, R.layout.widget_main_blanco, AppConfiguracionTool::getWidgetOnBlanco);
    }

    @Test
    public void blackWidgetShowsTheServicesReadingAndOpensItsTargets() {
        widgetJob(WidgetMain_negro.class, R.layout.widget_main_negro, AppConfiguracionTool::getWidgetOnNegro);
    }

    @Test
    public void theBarFallsOneStepPerFiveDbm() {
        int white = placeAndEnable(WidgetMain_blanco.class, R.layout.widget_main_blanco);
        int black = placeAndEnable(WidgetMain_negro.class, R.layout.widget_main_negro);
        // Each pair is a dBm reading and its expected bar level. -80 gives 6, and each 5 dBm lower
        // drops one step, so -81 to -85 give 5 and -101 down to -112 give 1. Both -113 and a zero
        // reading give 0.
        int[][] dbmAndLevel = {{-80, 6}, {-81, 5}, {-85, 5}, {-86, 4}, {-90, 4}, {-91, 3}, {-95, 3},
                {-96, 2}, {-100, 2}, {-101, 1}, {-112, 1}, {-113, 0}, {0, 0}};
        for (int[] pair : dbmAndLevel) {
            // Both providers get the same reading through their own UPDATE action, and each assert
            // message carries the dBm so a failing pair can be found.
            update(WidgetMain_blanco.class, "com.jalveza.widget.blanco.action.UPDATE", pair[0]);
            update(WidgetMain_negro.class, "com.jalveza.widget.negro.action.UPDATE", pair[0]);
            assertEquals(pair[0] + " dbm", pair[1], ((ProgressBar) widgets.getViewFor(white).findViewById(R.id.widget_senal_bar)).getProgress());
            assertEquals(pair[0] + " dbm", pair[1], ((ProgressBar) widgets.getViewFor(black).findViewById(R.id.widget_senal_bar)).getProgress());
        }
    }

    /** The launcher places the widget; the system then tells the provider that the first one is enabled. */
    private int placeAndEnable(Class<? extends AppWidgetProvider> provider, int layout) {
        // The returned id is what getViewFor needs later to read this widget's current views.
        int id = widgets.createWidget(provider, layout);
        systemSays(AppWidgetManager.ACTION_APPWIDGET_ENABLED, provider);
        return id;
    }

    private void systemSays(String action, Class<? extends AppWidgetProvider> provider) {
        // Setting the component sends the broadcast to this provider alone, the way the system
        // addresses widget lifecycle actions.
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, provider)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void update(Class<? extends AppWidgetProvider> provider, String action, int dbm) {
        // senal is an int in dBm, while cid and tec are strings shown as they are.
        app.sendBroadcast(new Intent(app, provider).setAction(action).putExtra("cid", "1").putExtra("tec", "GSM").putExtra("senal", dbm));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void widgetJob(Class<? extends AppWidgetProvider> provider, int layout, Predicate<Context> flag) {
        int id = placeAndEnable(provider, layout);
        // Enabling must have turned the provider's flag on.
        assertTrue(flag.test(app));

        // Servicio hears an ASU 15 reading on cell 1111 over EDGE.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(20, 1111);
        shadowOf(tm).setCellLocation(location);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        // Servicio is started before the signal strength is set. The idle afterwards lets that
        // change reach the placed widget.
        Robolectric.buildService(Servicio.class).create().startCommand(0, 1);
        // An RSSI of -83 falls in the -81 to -85 band, so the bar level expected below is 5.
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).build())).build());
        shadowOf(Looper.getMainLooper()).idle();

        View view = widgets.getViewFor(id);
        assertEquals("1111", ((TextView) view.findViewById(R.id.widget_text_cid)).getText().toString());
        assertEquals("EDGE", ((TextView) view.findViewById(R.id.widget_text_tec)).getText().toString());
        assertEquals("-83 dbm", ((TextView) view.findViewById(R.id.widget_text_senal)).getText().toString());
        assertEquals(5, ((ProgressBar) view.findViewById(R.id.widget_senal_bar)).getProgress());

        // Button, what it opens (screen, settings action or number dialled), its "intencion" extra.
        Object[][] buttons = {
                {R.id.widget_button_etk, MainActivity.class.getName(), 0},
                {R.id.widget_button_net_datos, "com.android.settings.Settings$DataUsageSummaryActivity", 0},
                {R.id.widget_button_net_apn, "android.settings.APN_SETTINGS", 0},
                {R.id.widget_button_net_wifi, Settings.ACTION_WIFI_SETTINGS, 0},
                {R.id.widget_button_call99, Llamadas.class.getName(), 1},
                {R.id.widget_button_sendSaldo, SaldoEnviar.class.getName(), 0},
                {R.id.widget_button_sendcontact, Sms.class.getName(), 1},
                {R.id.widget_button_bolsas, Planes.class.getName(), 0},
                {R.id.widget_button_red, Nauta.class.getName(), 0},
                {R.id.widget_button_saldo, "tel:*222%23", 0},
                {R.id.widget_button_bonos, "tel:*222*266%23", 0},
                {R.id.widget_button_saldo_datos, "tel:*222*328%23", 0},
                {R.id.widget_button_saldo_voz, "tel:*222*869%23", 0},
                {R.id.widget_button_saldo_sms, "tel:*222*767%23", 0}};
        for (Object[] button : buttons) {
            view.findViewById((Integer) button[0]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            // The target is the intent's data URI if it has one, else its component class, else
            // its action, matching the three kinds of entry in the table.
            String target = started.getData() != null ? started.getData().toString()
                    : started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
            assertEquals(button[1], target);
            // Only the tel: targets may use ACTION_CALL, and every other button must start
            // something else.
            assertEquals(target.startsWith("tel:"), Intent.ACTION_CALL.equals(started.getAction()));
            // A missing intencion extra reads as 0, so 0 in the table also covers a button that
            // sets no extra.
            assertEquals(button[2], started.getIntExtra("intencion", 0));
        }

        // DISABLED must clear the same flag that ENABLED set.
        systemSays(AppWidgetManager.ACTION_APPWIDGET_DISABLED, provider);
        assertFalse(flag.test(app));
    }
}
