package com.jalveza.etk.Receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.R;

/**
 * The repeating alarm that Servicio sets while there is no coverage: each firing posts the
 * no-coverage notification (id 201588) again, with the sound and vibration of the settings.
 */
public class alarmRepeatNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_notification_outsignal)
                .setContentTitle(context.getString(R.string.servicio_notificacion_coberturaoff_title))
                .setContentText(context.getString(R.string.servicio_notificacion_coberturaoff_text))
                .setLights(Color.RED, 3000, 3000);
        if (AppConfiguracionTool.getIsCoberturaVibrar(context)) {
            builder.setVibrate(new long[]{0, 100, 100, 100, 100, 100, 400, 300, 100, 300, 100, 300, 400, 100, 100, 100, 100, 100, 300});
        }
        if (AppConfiguracionTool.getIsCoberturaSonar(context)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(201588, builder.build());
    }
}
