/*
 * Renders the dark variant of the home-screen widget from widget_main_negro. Apart from the
 * layout, the update action and the AppConfiguracionTool flag it sets, its code matches
 * WidgetMain_blanco. The widget shows cell id, technology, a signal value in dBm and a six-level
 * bar, and it wires buttons to app activities, system settings screens and direct calls to fixed
 * codes. System broadcasts reach onUpdate, which ensures the service is running and draws
 * defaults. The custom UPDATE action carries "cid", "tec" and "senal" extras and redraws every
 * instance through refreshWidgets.
 */
package com.jalveza.etk.Views.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Servicio;
import com.jalveza.etk.Views.Llamadas.Llamadas;
import com.jalveza.etk.Views.Main.MainActivity;
import com.jalveza.etk.Views.Nauta.Nauta;
import com.jalveza.etk.Views.Planes.Planes;
import com.jalveza.etk.Views.Saldo.SaldoEnviar;
import com.jalveza.etk.Views.Sms.Sms;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;

public class WidgetMain_negro extends AppWidgetProvider {

    /**
     * Collects the ids of all instances bound to this provider class, so one custom broadcast
     * refreshes each placed widget.
     */
    private void refreshWidgets(Context context,Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
        updateWidgetViews(context,intent, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds one RemoteViews tree from dataIntent's extras and pushes a copy to each id.
     */
    public void updateWidgetViews(Context context, Intent dataIntent,
                                  AppWidgetManager appWidgetManager,
                                  int[] appWidgetIds) {
        //load la virificacion de signal

        String cid = "00";
        // These are the fallbacks when no readings arrive. The -113 value later maps to an empty
        // bar.
        String tec = "--";
        int senalDb = -113;


        // When onUpdate passes an empty Intent, getExtras is null and the first getString throws.
        // The exception is dropped, leaving "00", "--" and "-113 dbm" on screen. A present bundle
        // missing "cid" or "tec" gives null text, and a missing "senal" gives 0.
        Bundle bundle= dataIntent.getExtras();


        try {

            cid = bundle.getString("cid");
            tec = bundle.getString("tec");
            senalDb = bundle.getInt("senal");
        }catch (Exception e){
         //ignore
        }


        for (int appWidgetId : appWidgetIds) {

            // All PendingIntents share request code 0. They remain distinct because their wrapped
            // intents differ in component, action or data, and extras are ignored in that match.
            PendingIntent mainIntent = PendingIntent.getActivity(
                    context, 0, new Intent(context, MainActivity.class), 0);

            Intent dataUsageIntent = new Intent(Intent.ACTION_MAIN);
            dataUsageIntent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.Settings$DataUsageSummaryActivity"));
            dataUsageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent UsoDatosIntent = PendingIntent.getActivity(
                    context, 0, dataUsageIntent, 0);

            Intent intent = new Intent("android.settings.APN_SETTINGS");
            PendingIntent apnIntent = PendingIntent.getActivity(
                    context, 0, intent, 0);

            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent WifiIntent = PendingIntent.getActivity(
                    context, 0, intent, 0);

            // llamadas
            intent = new Intent(context, Llamadas.class);
            intent.putExtra("intencion", 1);

            // With FLAG_UPDATE_CURRENT, a matching PendingIntent already held by the system is
            // updated with this intent's "intencion" extra. The Sms intent below uses flags 0 and
            // keeps its first extras.
            PendingIntent llamadasIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent SendSaldoIntent = PendingIntent.getActivity(
                    context, 0, new Intent(context, SaldoEnviar.class), 0);


            //envir SMS
            intent = new Intent(context, Sms.class);
            intent.putExtra("intencion", 1);

            PendingIntent SmsIntent = PendingIntent.getActivity(
                    context, 0, intent, 0);


            PendingIntent PlanesIntent = PendingIntent.getActivity(
                    context, 0, new Intent(context, Planes.class), 0);

            //red
            PendingIntent NautaIntent = PendingIntent.getActivity(
                    context, 0, new Intent(context, Nauta.class), 0);

            //Pedir saldo
            intent = new Intent(Intent.ACTION_CALL);
            // Uri.encode turns "#" into "%23" so it is dialed rather than parsed as a fragment.
            // The codes below are the same ones ShortcutsManager dials for its keys.
            intent.setData(Uri.parse("tel:" + "*222" + Uri.encode("#")));
            PendingIntent SaldoIntent = PendingIntent.getActivity(
                    context, 0, intent, 0);

            //PedirBono
            intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + "*222*266" + Uri.encode("#")));
            PendingIntent BonoIntent = PendingIntent.getActivity(
                    context, 0, intent, 0);


            intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + "*222*328" + Uri.encode("#")));
            PendingIntent SaldoDatosIntent = PendingIntent.getActivity(
                    context, 0, intent, 0);

            intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + "*222*869" + Uri.encode("#")));
            PendingIntent SaldoVozIntent = PendingIntent.getActivity(
                    context, 0, intent, 0);

            intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + "*222*767" + Uri.encode("#")));
            PendingIntent SaldoSmsIntent = PendingIntent.getActivity(
                    context, 0, intent, 0);


            // Get the layout for the App Widget and attach an on-click listener
            // to the button
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_negro);

            // progreso de la bariilla en nuestro widget
            if (senalDb >= -80 && senalDb != 0) {
                // Each band spans 5 dB: -80 and above (except 0) is level 6, down through level 2
                // at -96 to -100, and level 1 for -101 to -112. Example: -93 fails ">= -90" and
                // meets ">= -95", so the bar shows 3 of 6.
                views.setProgressBar(R.id.widget_senal_bar, 6, 6, false); // actualizar bariilla con un nivel 6
            }else if (senalDb < -80 && senalDb >= -85) {
                views.setProgressBar(R.id.widget_senal_bar, 6, 5, false); // actualizar bariilla con un nivel 5
            }else if (senalDb < -85 && senalDb >= -90) {
                views.setProgressBar(R.id.widget_senal_bar, 6, 4, false); // actualizar bariilla con un nivel 4
            }else if (senalDb < -90 && senalDb >= -95) {
                views.setProgressBar(R.id.widget_senal_bar, 6, 3, false); // actualizar bariilla con un nivel 3
            }else if (senalDb < -95 && senalDb >= -100) {
                views.setProgressBar(R.id.widget_senal_bar, 6, 2, false);// actualizar bariilla con un nivel 2
            }else if (senalDb < -100 && senalDb > -113) {
                views.setProgressBar(R.id.widget_senal_bar, 6, 1, false);// actualizar bariilla con un nivel 1
            }
            // This check follows the chain, so a 0 reading from a missing "senal" extra and the
            // -113 default both set the bar to 0.
            if(senalDb == 0 || senalDb == -113)views.setProgressBar(R.id.widget_senal_bar, 6, 0, false);


            // tecnologia
            views.setTextViewText(R.id.widget_text_cid, cid);
            views.setTextViewText(R.id.widget_text_tec, tec);
            // The number is printed as received, with a " dbm" suffix, whatever band it fell in.
            views.setTextViewText(R.id.widget_text_senal, senalDb+" dbm");


            // Each button id in widget_main_negro gets its click target here.
            views.setOnClickPendingIntent(R.id.widget_button_etk, mainIntent);

            views.setOnClickPendingIntent(R.id.widget_button_net_datos, UsoDatosIntent);
            views.setOnClickPendingIntent(R.id.widget_button_net_apn, apnIntent);
            views.setOnClickPendingIntent(R.id.widget_button_net_wifi, WifiIntent);

            views.setOnClickPendingIntent(R.id.widget_button_call99, llamadasIntent);

            views.setOnClickPendingIntent(R.id.widget_button_sendSaldo, SendSaldoIntent);

            views.setOnClickPendingIntent(R.id.widget_button_sendcontact, SmsIntent);

            views.setOnClickPendingIntent(R.id.widget_button_bolsas, PlanesIntent);

            views.setOnClickPendingIntent(R.id.widget_button_red, NautaIntent);

            views.setOnClickPendingIntent(R.id.widget_button_saldo, SaldoIntent);

            views.setOnClickPendingIntent(R.id.widget_button_bonos, BonoIntent);

            views.setOnClickPendingIntent(R.id.widget_button_saldo_datos, SaldoDatosIntent);
            views.setOnClickPendingIntent(R.id.widget_button_saldo_voz, SaldoVozIntent);
            views.setOnClickPendingIntent(R.id.widget_button_saldo_sms, SaldoSmsIntent);


            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // Called when the last dark widget is removed, so the stored flag becomes false.
        AppConfiguracionTool.setWidgetOnNegro(context, false);
    }

    @Override
    public void onEnabled(Context context) {
        // Called when the first dark widget is placed.
        AppConfiguracionTool.setWidgetOnNegro(context, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dark variant listens for its own action string, so blanco update broadcasts do not
        // redraw it. Other actions go to super, which dispatches to onUpdate, onEnabled or
        // onDisabled.
        if("com.jalveza.widget.negro.action.UPDATE".equals(intent.getAction())) {
            refreshWidgets(context,intent);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // On each system update request, the service is started if Servicio reports it is not
        // running.
        if (!Servicio.isRunning()){
            ToolbarHelper.startServiceCompat(context);
        }

        // The Intent passed here is empty, so the widget is drawn with default readings. Real
        // values come only from the custom broadcast handled in onReceive.
        updateWidgetViews(context,new Intent(), appWidgetManager, appWidgetIds);
    }
}
