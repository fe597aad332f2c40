/*
 * Receives each firing of the repeating no-coverage alarm and hands it straight to
 * Servicio.notifyCoberturaOff, which posts the alert again.
 */
package com.jalveza.etk.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveza.etk.Servicios.Servicio;

/**
 * The repeating alarm that Servicio sets while there is no coverage: each firing posts the
 * no-coverage notification (id 201588) again, with the sound and vibration of the settings.
 */
public class alarmRepeatNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A static call, so no Servicio instance is needed for the alert to be reposted.
        Servicio.notifyCoberturaOff(context);
    }
}
