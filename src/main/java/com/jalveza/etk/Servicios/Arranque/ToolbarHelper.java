/*
 * Shared screen setup for activities. It installs the layout's toolbar as the action bar, adds an
 * optional sliding side menu, and routes taps on the menu icons to the matching screens. It also
 * applies the saved theme and starts the background service. All methods are static and read
 * settings from AppConfiguracionTool on each call. The toolbar and menu builders catch exceptions,
 * log them and return what they built so far, so callers must handle a null toolbar or menu.
 */
package com.jalveza.etk.Servicios.Arranque;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Servicio;
import com.jalveza.etk.Views.Llamadas.Llamadas;
import com.jalveza.etk.Views.Main.MainActivity;
import com.jalveza.etk.Views.Nauta.Nauta;
import com.jalveza.etk.Views.Planes.Planes;
import com.jalveza.etk.Views.Red.Red;
import com.jalveza.etk.Views.Saldo.Saldo;
import com.jalveza.etk.Views.Sms.Sms;

public class ToolbarHelper {

    public static Toolbar setupToolbar(AppCompatActivity activity){
        Toolbar toolbar = null;
        try {
            // The view with id toolbar must be a Toolbar. A view of another type throws
            // ClassCastException, which is logged, and null is returned.
            toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);
        }
        catch (Exception ex){
            Log.e("ETK: setToolBar: ", ex.getMessage());
        }
        return toolbar;
    }
    public static Toolbar setupToolbarWithHome(AppCompatActivity activity){
        Toolbar toolbar = null;
        try {
            toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);
            // The home indicator is added only when the sliding menu is enabled. The toolbar is
            // still returned if these calls throw after it was found.
            if (AppConfiguracionTool.getShowSlideMenu(activity)) {
                activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_main_home);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        catch (Exception ex){
            Log.e("ETK: setToolBar: ", ex.getMessage());
        }
        return toolbar;
    }
    public static SlidingMenu createSlideMenu(AppCompatActivity activity){
        SlidingMenu menu = null;
        // Returns null when the menu is turned off in the settings. onClick_slideMenu checks for a
        // null menu before toggling.
        if(AppConfiguracionTool.getShowSlideMenu(activity)){
            try {
                menu = new SlidingMenu(activity);
                // The saved position must be a SlidingMenu mode (LEFT, RIGHT or LEFT_RIGHT). Any
                // other value makes the library throw, and the catch logs it and returns the
                // partly built menu.
                menu.setMode(AppConfiguracionTool.getSlideMenuPosition(activity));
                menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                // A fixed 170 pixels, not scaled for screen density.
                menu.setBehindWidth(170);

                // SLIDING_CONTENT slides only the content area, not the whole window with the
                // action bar.
                menu.attachToActivity(activity,
                        SlidingMenu.SLIDING_CONTENT);
                menu.setMenu(R.layout.content_slidemenu);
            }
            catch (Exception ex){
                Log.e("ETK: setSlideMenu: ", ex.getMessage());
            }
        }
        return menu;
    }
    /**
     * Compares the context's simple class name with each target. A different screen starts that
     * activity, and the current screen calls menu.toggle() instead. c should be an Activity, since
     * starting from another context needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void onClick_slideMenu(final Context c, final View v, final SlidingMenu menu){
        // Ids not listed here do nothing.
        switch (v.getId()){
            case R.id.slideMenu_image_call:
                if(!c.getClass().getSimpleName().equals(Llamadas.class.getSimpleName())) {
                    Intent si = new Intent();
                    si.setComponent(new ComponentName(c, Llamadas.class));
                    c.startActivity(si);
                }
                else {
                    if(menu!=null) {
                        menu.toggle();
                    }
                }
                break;
            case R.id.slideMenu_image_home:
                if(!c.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())){
                    Intent si = new Intent();
                    si.setComponent(new ComponentName(c, MainActivity.class));
                    c.startActivity(si);
                }
                else {
                    if(menu!=null) {
                        menu.toggle();
                    }
                }
                break;
            case R.id.slideMenu_image_nauta:
                if(!c.getClass().getSimpleName().equals(Nauta.class.getSimpleName())){
                    Intent si = new Intent();
                    si.setComponent(new ComponentName(c, Nauta.class));
                    c.startActivity(si);
                }
                else {
                    if(menu!=null) {
                        menu.toggle();
                    }
                }
                break;
            case R.id.slideMenu_image_planes:
                if(!c.getClass().getSimpleName().equals(Planes.class.getSimpleName())){
                    Intent si = new Intent();
                    si.setComponent(new ComponentName(c, Planes.class));
                    c.startActivity(si);
                }
                else {
                    if(menu!=null) {
                        menu.toggle();
                    }
                }
                break;
            case R.id.slideMenu_image_red:
                if(!c.getClass().getSimpleName().equals(Red.class.getSimpleName())) {
                    Intent si = new Intent();
                    si.setComponent(new ComponentName(c, Red.class));
                    c.startActivity(si);
                }
                else {
                    if(menu!=null) {
                        menu.toggle();
                    }
                }
                break;
            case R.id.slideMenu_image_saldo:
                if(!c.getClass().getSimpleName().equals(Saldo.class.getSimpleName())) {
                    Intent si = new Intent();
                    si.setComponent(new ComponentName(c, Saldo.class));
                    c.startActivity(si);
                }
                else {
                    if(menu!=null) {
                        menu.toggle();
                    }
                }
                break;
            case R.id.slideMenu_image_sms:
                if(!c.getClass().getSimpleName().equals(Sms.class.getSimpleName())) {
                    Intent si = new Intent();
                    si.setComponent(new ComponentName(c, Sms.class));
                    c.startActivity(si);
                }
                else {
                    if(menu!=null) {
                        menu.toggle();
                    }
                }
                break;
        }
    }
    public static void applyTheme(AppCompatActivity activity) {
        // Must run before the activity's setContentView, because setTheme only affects views
        // inflated after it.
        activity.setTheme(AppConfiguracionTool.getTheme(activity));
    }

    public static void startServiceCompat(Context context){
        try {
            Intent si = new Intent(context, Servicio.class);
            // From Android O on, a background start must use startForegroundService. The service
            // must then call startForeground within a few seconds, or the system raises an error.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(si);
            } else {
                context.startService(si);
            }
        } catch (Exception ex) {
            // A refused start is logged as a warning and not rethrown, so the caller is not told
            // that the service failed to start.
            Log.w("ETK helpers S.A.", ex.getMessage());
        }
    }
}
