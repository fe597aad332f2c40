/*
 * Turns a floating action button into a shortcut to one screen, chosen in the settings by a code
 * from 0 to 5. setupFab hides the button when the shortcut is off or when the caller's code equals
 * the configured one. Otherwise it sets the icon from getFabDrawable and sends taps to
 * openFabTarget. Both helpers read the code from AppConfiguracionTool again on each call.
 */
package com.jalveza.etk.Servicios.Arranque;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.R;
import com.jalveza.etk.Views.Llamadas.Llamadas;
import com.jalveza.etk.Views.Nauta.Nauta;
import com.jalveza.etk.Views.Red.RadiobasesCercanas;
import com.jalveza.etk.Views.Red.RadiobasesUsadas;
import com.jalveza.etk.Views.Saldo.SaldoEnviar;

public class FabHelper {

    public static void setupFab(final Context context, final FloatingActionButton fab, final int fabCode) {
        if (!AppConfiguracionTool.getShowFab(context)) {
            fab.setVisibility(View.GONE);
            return;
        }

        // fabCode names the calling screen, so that screen gets no button when it is the
        // configured target. For example, configured 2 with fabCode 2 hides the button.
        if (AppConfiguracionTool.getFab(context) == fabCode) {
            fab.setVisibility(View.GONE);
            return;
        }

        // The icon is fixed here, but the target is read at tap time. A setting changed after
        // setup therefore changes where a tap goes, but the icon stays until setupFab runs again.
        fab.setImageDrawable(getFabDrawable(context));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFabTarget(context);
            }
        });
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The button stays hidden until setupFab is called again. Returning false reports
                // the long press as not consumed.
                fab.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * Activities are started with no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
     */
    public static void openFabTarget(Context context) {
        switch (AppConfiguracionTool.getFab(context)) {
            case 0:
                Intent si = new Intent();
                si.setComponent(new ComponentName(context, SaldoEnviar.class));
                context.startActivity(si);
                break;
            case 1:
                Intent ili = new Intent();
                ili.setComponent(new ComponentName(context, Llamadas.class));
                // Only code 1 adds an extra, "intencion" set to 1. Codes 4 and 5 both open Nauta
                // with no extras, and codes outside 0 to 5 start nothing.
                ili.putExtra("intencion", 1);
                context.startActivity(ili);
                break;
            case 2:
                Intent ri = new Intent();
                ri.setComponent(new ComponentName(context, RadiobasesUsadas.class));
                context.startActivity(ri);
                break;
            case 3:
                Intent rcli = new Intent();
                rcli.setComponent(new ComponentName(context, RadiobasesCercanas.class));
                context.startActivity(rcli);
                break;
            case 4:
                Intent nfli = new Intent();
                nfli.setComponent(new ComponentName(context, Nauta.class));
                context.startActivity(nfli);
                break;
            case 5:
                Intent nfti = new Intent();
                nfti.setComponent(new ComponentName(context, Nauta.class));
                context.startActivity(nfti);
                break;
            default:
                break;
        }
    }

    public static Drawable getFabDrawable(Context context) {
        Drawable d = null;
        switch (AppConfiguracionTool.getFab(context)) {
            case 0:
                d = context.getResources().getDrawable(R.mipmap.ic_saldo_list_item3);
                break;
            case 1:
                d = context.getResources().getDrawable(R.mipmap.ic_llamadas_list_item1);
                break;
            case 2:
                d = context.getResources().getDrawable(R.mipmap.ic_red_list_item3);
                break;
            case 3:
                d = context.getResources().getDrawable(R.mipmap.ic_red_list_item2);
                break;
            case 4:
                d = context.getResources().getDrawable(R.mipmap.ic_wifi_list_item1);
                break;
            case 5:
                d = context.getResources().getDrawable(R.mipmap.ic_wifi_list_item2);
                break;
            default:
                break;
        }
        // Codes outside 0 to 5 leave d null, so they fall back to the icon used for code 0. For
        // example, code 7 shows ic_saldo_list_item3.
        if(d==null){
            d = context.getResources().getDrawable(R.mipmap.ic_saldo_list_item3);
        }
        return d;
    }
}
