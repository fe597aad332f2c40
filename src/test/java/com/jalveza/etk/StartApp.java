/*
 * Launches the app by hand for inspection rather than as a check. It starts both servers and sets
 * the system properties before MainActivity is built, then produces two outputs from the resulting
 * view tree: printTexts writes its text to standard output and save writes an image.
 */
package com.jalveza.etk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalveza.etk.Views.Main.MainActivity;
import com.jalveza.etk.stubs.UserPortalServer;
import com.jalveza.etk.stubs.CaptivePortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here (see README): starts the captive portal's and the user portal's stand-ins,
 * each with one account, points the app at them, opens MainActivity under Robolectric the way the
 * launcher does, prints the visible texts of the screen and of the dialogs in front of it, and
 * writes target/screens/MainActivity.png.
 * Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CaptivePortalServer captivePortal = CaptivePortalServer.start();
        // 5 * 3600 seconds gives the captive portal account five hours of time.
        captivePortal.addAccount("prueba@nauta.com.cu", "prueba123", 5 * 3600);
        captivePortal.setProperties();
        UserPortalServer portal = new UserPortalServer();
        // start returns the base URL, which goes into etk.portal.url before the activity is built.
        String portalUrl = portal.start();
        System.setProperty("etk.portal.url", portalUrl);
        // Same credentials as the captive portal account; the other arguments are the account
        // details the user portal reports.
        portal.addAccount("prueba@nauta.com.cu", "prueba123", "correo123", "25.00", "12:30:00", "31/12/2030", "31/12/2031");
        System.out.println("Portal de usuario: " + portalUrl + " (prueba@nauta.com.cu, prueba123)");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        save(screen, "MainActivity");
        System.out.println("== MainActivity");
        printTexts(screen);
        // getShownDialogs also lists dialogs that have since been dismissed, so only those still
        // showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== Diálogo");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }

    /**
     * Depth-first walk. A view that is not VISIBLE skips its whole subtree, a TextView with empty
     * text prints nothing, and TextView subclasses such as Button print their text too.
     */
    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /**
     * Measures and lays out at exactly 480 by 800 pixels whatever the emulated display is, so the
     * image always has that size. Real pixels come only because the class runs in NATIVE graphics
     * mode. PNG is lossless, so the quality value 100 has no effect.
     */
    static void save(View view, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Pantalla: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
