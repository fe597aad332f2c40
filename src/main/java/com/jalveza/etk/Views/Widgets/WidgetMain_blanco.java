/*
 * Draws a home-screen widget from widget_main_blanco. The widget shows a cell id, a technology
 * label and a signal reading with a six-step bar, plus buttons that open app screens, system
 * settings or dial fixed codes. System widget broadcasts pass through AppWidgetProvider to
 * onUpdate, which starts the background service if it is not running and draws every instance with
 * default readings. A broadcast with the custom UPDATE action instead redraws all instances of
 * this provider from the "cid", "tec" and "senal" extras it carries. onEnabled and onDisabled
 * record through AppConfiguracionTool whether any instance of this widget exists.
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

public class WidgetMain_blanco  extends AppWidgetProvider {

    /**
     * Looks up every placed instance of this provider by its own class name, so a redraw from the
     * custom broadcast reaches all of them rather than a single id.
     */
    private void refreshWidgets(Context context,Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), getClass().getName()));
        updateWidgetViews(context,intent, appWidgetManager, appWidgetIds);
    }


    /**
     * The readings come from dataIntent's extras. An identical RemoteViews tree is rebuilt and
     * pushed for each id in appWidgetIds.
     */
    public void updateWidgetViews(Context context,Intent dataIntent ,
                                  AppWidgetManager appWidgetManager,
                                  int[] appWidgetIds) {


        //load la virificacion de signal

        String cid = "00";
        // These are the values shown when the intent carries no readings. -113 also selects the
        // empty bar below.
        String tec = "--";
        int senalDb = -113;


        // For the empty Intent from onUpdate, getExtras returns null, so the first getString
        // throws. The catch absorbs it and all three defaults remain, so the widget shows "00",
        // "--" and "-113 dbm". A bundle that lacks a key instead yields null text, or 0 for
        // "senal".
        Bundle bundle= dataIntent.getExtras();


        try {

            cid = bundle.getString("cid");
            tec = bundle.getString("tec");
            senalDb = bundle.getInt("senal");
        }catch (Exception e){
            //ignore
        }

        for (int appWidgetId : appWidgetIds) {

            // Every PendingIntent here uses request code 0. The system still keeps them apart
            // because each wraps an intent with a different component, action or data. Extras play
            // no part in that comparison.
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

            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
            // extras, so "intencion" is refreshed. The Sms one below passes flags 0 and keeps
            // whatever extras it was first created with.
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
            // "#" is percent-encoded so it stays part of the number instead of opening a URI
            // fragment. The five call intents differ only in the code dialed, and they use the
            // same codes ShortcutsManager dials for saldo, bono, dato, voz and sms.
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
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_blanco);

            // progreso de la bariilla en nuestro widget
            if (senalDb >= -80 && senalDb!= 0) {
                // The bands are 5 dB wide from -80 down to -100, giving levels 6 to 2. Anything
                // below -100 and above -113 is level 1. Example: -87 fails ">= -85" but meets ">=
                // -90", giving level 4. Any non-zero value at or above -80 is level 6.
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
            // This runs after the chain, so 0 (what getInt returns when "senal" is absent) and the
            // -113 default both leave the bar empty.
            if(senalDb == 0 || senalDb== -113)views.setProgressBar(R.id.widget_senal_bar, 6, 0, false);


            // tecnologia
            views.setTextViewText(R.id.widget_text_cid, cid);
            views.setTextViewText(R.id.widget_text_tec, tec);
            // The raw number is shown with a " dbm" suffix, whatever band it fell in.
            views.setTextViewText(R.id.widget_text_senal, senalDb+" dbm");


            // Wires each button id in widget_main_blanco to the PendingIntent built above for it.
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
        // Called when the last instance of this widget is removed, so the stored flag becomes
        // false.
        AppConfiguracionTool.setWidgetOnBlanco(context, false);
    }

    @Override
    public void onEnabled(Context context) {
        // Called when the first instance is placed.
        AppConfiguracionTool.setWidgetOnBlanco(context, true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The custom action carries fresh readings, so it skips the base dispatch. Every other
        // action, including the system's update, enable and disable broadcasts, goes to super,
        // which calls the matching on method.
        if("com.jalveza.widget.blanco.action.UPDATE".equals(intent.getAction())) {
            refreshWidgets(context,intent);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Each time the system requests an update, the service is started if Servicio reports it
        // is not running.
        if (!Servicio.isRunning()){
            ToolbarHelper.startServiceCompat(context);
        }

        // A fresh Intent has no extras, so this always draws the default readings. Live values
        // reach the widget only through onReceive's custom action.
        updateWidgetViews(context,new Intent(), appWidgetManager, appWidgetIds);
    }

}
