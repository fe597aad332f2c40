/*
 * Walks the app's navigation through its real UI. List rows are laid out and clicked, toolbar menu
 * items are clicked, and each started intent is popped and used to build the next screen. That
 * screen's views are then checked against its layout resource. The helpers form one chain: openRow
 * lays out a list and clicks a row, show asserts the popped intent and builds the activity from
 * it, and assertMenuOpens clicks the five common items in MENU order. Pending intents are drained
 * before every click, because getNextStartedActivity returns the oldest one and an intent left
 * over from opening a screen would otherwise be taken as the click's result.
 */
package com.jalveza.etk.Views.Main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalveza.etk.R;
import com.jalveza.etk.Views.Llamadas.Llamadas;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Nauta.Nauta;
import com.jalveza.etk.Views.Planes.Planes;
import com.jalveza.etk.Views.Planes.PlanesAmigos;
import com.jalveza.etk.Views.Planes.PlanesAmigosAddFriend;
import com.jalveza.etk.Views.Planes.PlanesAmigosRemoveFriend;
import com.jalveza.etk.Views.Planes.PlanesDatos;
import com.jalveza.etk.Views.Planes.PlanesSms;
import com.jalveza.etk.Views.Planes.PlanesVoz;
import com.jalveza.etk.Views.Red.Cobertura;
import com.jalveza.etk.Views.Red.MiLinea;
import com.jalveza.etk.Views.Red.RadiobasesCercanas;
import com.jalveza.etk.Views.Red.RadiobasesUsadas;
import com.jalveza.etk.Views.Red.Red;
import com.jalveza.etk.Views.Saldo.Saldo;
import com.jalveza.etk.Views.Saldo.SaldoEnviar;
import com.jalveza.etk.Views.Saldo.SaldoEnviarChangePass;
import com.jalveza.etk.Views.Sms.Entumovil;
import com.jalveza.etk.Views.Sms.Sms;
import com.jalveza.etk.Views.Sms.Titulares;
import com.jalveza.etk.Views.Widgets.ShortcutsManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Walks the app from the home screen: every list row that opens a screen, the options menu of each
 * screen, the slide menu, and every Activity of the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenWalkTest {

    /**
     * MENU and MENU_SCREENS are parallel. Index 0 is info, whose screen is built and whose title
     * is checked; the other four are only checked for the activity they start.
     */
    private static final int[] MENU = {R.id.main_action_info, R.id.main_action_policy,
            R.id.main_action_about, R.id.main_action_changes, R.id.main_action_config};
    private static final Class<?>[] MENU_SCREENS = {MainActionInfo.class, MainActionPolicy.class,
            MainActionAbout.class, MainChanges.class, Configuracion.class};

    private static final String[] PORTALS = {"etk.captive.url", "etk.secure.url", "etk.probe.url", "etk.portal.url"};

    /**
     * The Nauta tabs and the Wi-Fi screens reach for the portals as soon as they open, on
     * background threads. The walk needs no answer from them: every portal address is a loopback
     * port where nothing listens, so no test here reaches outside.
     */
    @BeforeClass
    public static void portalsOnAClosedPort() throws Exception {
        String closed;
        // Port 0 lets the system pick a free loopback port. The socket closes at the end of the
        // try, so afterwards nothing listens on that port.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            closed = "http://127.0.0.1:" + socket.getLocalPort();
        }
        for (String portal : PORTALS) {
            // System properties are JVM-wide, so they also reach other test classes in the same
            // JVM until clearPortals runs.
            System.setProperty(portal, closed);
        }
    }

    @AfterClass
    public static void clearPortals() {
        for (String portal : PORTALS) {
            System.clearProperty(portal);
        }
    }

    @Test
    public void homeRowsAndMenuOpenTheirScreens() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows 0 to 5 of the home list map in order to Llamadas, Saldo, Nauta, Planes, Red and
        // Sms. The same home activity serves every row, and openRow drains it before each click.
        openRow(home, R.id.main_list_recyclerview, 0, Llamadas.class, R.layout.activity_llamadas);
        openRow(home, R.id.main_list_recyclerview, 1, Saldo.class, R.layout.activity_saldo);
        openRow(home, R.id.main_list_recyclerview, 2, Nauta.class, R.layout.activity_nauta);
        openRow(home, R.id.main_list_recyclerview, 3, Planes.class, R.layout.activity_planes);
        openRow(home, R.id.main_list_recyclerview, 4, Red.class, R.layout.activity_red);
        openRow(home, R.id.main_list_recyclerview, 5, Sms.class, R.layout.activity_sms);

        assertMenuOpens(home, R.string.action_info_main_title);
        // assertMenuOpens only checks which screen is started, so policy, about and changes are
        // clicked again here to build them and check their layouts.
        clickMenu(home, R.id.main_action_policy);
        assertShowsLayout(show(home, MainActionPolicy.class), R.layout.activity_main_action_policy);
        clickMenu(home, R.id.main_action_about);
        assertShowsLayout(show(home, MainActionAbout.class), R.layout.activity_main_action_about);
        clickMenu(home, R.id.main_action_changes);
        assertShowsLayout(show(home, MainChanges.class), R.layout.activity_main_changes);
    }

    @Test
    public void llamadasMenuOpensItsScreens() {
        // fromHome passes layout 0, because homeRowsAndMenuOpenTheirScreens already checks each of
        // these layouts.
        assertMenuOpens(fromHome(0, Llamadas.class), R.string.action_info_llamadas_title);
    }

    @Test
    public void saldoOpensTransferAndPinChange() {
        Activity saldo = fromHome(1, Saldo.class);
        assertMenuOpens(saldo, R.string.action_info_saldo_title);

        // Row 2 of the Saldo list opens the transfer screen.
        Activity enviar = openRow(saldo, R.id.saldo_list_recyclerview, 2, SaldoEnviar.class, R.layout.activity_saldo_enviar);
        assertMenuOpens(enviar, R.string.action_info_saldoenviar_title);
        ArrayList<View> buttons = new ArrayList<>();
        enviar.getWindow().getDecorView().findViewsWithText(buttons,
                enviar.getText(R.string.saldo_enviar_cambiar_contrasena_text), View.FIND_VIEWS_WITH_TEXT);
        // Draining here makes the password-change intent the next one in the queue when the button
        // is clicked.
        drainStarted(enviar);
        // Takes the first view containing the button's text; findViewsWithText matches substrings
        // regardless of case.
        buttons.get(0).performClick();
        Activity changePass = show(enviar, SaldoEnviarChangePass.class);
        assertShowsLayout(changePass, R.layout.activity_saldo_enviar_changepass);
        assertMenuOpens(changePass, R.string.action_info_saldoenviarcontrasena_title);
    }

    @Test
    public void nautaMenuOpensItsScreens() {
        assertMenuOpens(fromHome(2, Nauta.class), R.string.action_info_wifi_login_title);
    }

    @Test
    public void planesRowsOpenThePlanScreens() {
        Activity planes = fromHome(3, Planes.class);
        assertMenuOpens(planes, R.string.action_info_planes_title);
        assertMenuOpens(openRow(planes, R.id.planes_list_recyclerview, 0, PlanesDatos.class, R.layout.activity_planes_datos),
                R.string.action_info_planes_title);
        assertMenuOpens(openRow(planes, R.id.planes_list_recyclerview, 1, PlanesVoz.class, R.layout.activity_planes_voz),
                R.string.action_info_planes_title);
        assertMenuOpens(openRow(planes, R.id.planes_list_recyclerview, 2, PlanesSms.class, R.layout.activity_planes_sms),
                R.string.action_info_planes_title);
        Activity amigos = openRow(planes, R.id.planes_list_recyclerview, 3, PlanesAmigos.class, R.layout.activity_planes_amigos);
        assertMenuOpens(amigos, R.string.action_info_planes_amigos_title);

        // Only rows 3 and 4 of the friends list are walked here; they open the add and remove
        // screens.
        openRow(amigos, R.id.planes_amigos_list_recyclerview, 3, PlanesAmigosAddFriend.class, R.layout.activity_planes_amigos_add_friend);
        openRow(amigos, R.id.planes_amigos_list_recyclerview, 4, PlanesAmigosRemoveFriend.class, R.layout.activity_planes_amigos_remove_friend);
    }

    @Test
    public void redRowsOpenTheNetworkScreens() {
        Activity red = fromHome(4, Red.class);
        assertMenuOpens(red, R.string.action_info_red_title);
        assertMenuOpens(openRow(red, R.id.red_list_recyclerview, 0, MiLinea.class, R.layout.activity_red_milinea),
                R.string.action_info_milinea_title);
        assertMenuOpens(openRow(red, R.id.red_list_recyclerview, 1, RadiobasesCercanas.class, R.layout.activity_red_radiobases_cercanas),
                R.string.action_info_radiobasescercanas_title);
        Activity usadas = openRow(red, R.id.red_list_recyclerview, 2, RadiobasesUsadas.class, R.layout.activity_red_radiobases_usadas);
        // Its menu holds the history filters and, of the common items, only info.
        clickMenu(usadas, R.id.main_action_info);
        assertInfoTitle(show(usadas, MainActionInfo.class), R.string.action_info_radiobasesusadas_title);
        assertMenuOpens(openRow(red, R.id.red_list_recyclerview, 3, Cobertura.class, R.layout.activity_red_cobertura),
                R.string.action_info_covertura_title);
    }

    @Test
    public void smsRowsOpenTheSmsServices() {
        Activity sms = fromHome(5, Sms.class);
        assertMenuOpens(sms, R.string.action_info_sms_title);
        assertMenuOpens(openRow(sms, R.id.sms_list_recyclerview, 0, Entumovil.class, R.layout.activity_sms_entumovil),
                R.string.action_info_smsentumovil_title);
        assertMenuOpens(openRow(sms, R.id.sms_list_recyclerview, 1, Titulares.class, R.layout.activity_sms_titulares),
                R.string.action_info_smstitulares_title);
    }

    @Test
    public void slideMenuOpensFromHomeButtonAndItsIconsNavigate() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Home icon belongs to the slide menu and must be hidden until the toolbar's
        // navigation button opens that menu.
        View homeIcon = home.findViewById(R.id.slideMenu_image_home);
        assertFalse(homeIcon.isShown());
        navigationButton(home).performClick();
        assertTrue(homeIcon.isShown());

        int[] icons = {R.id.slideMenu_image_call, R.id.slideMenu_image_saldo, R.id.slideMenu_image_nauta,
                R.id.slideMenu_image_planes, R.id.slideMenu_image_red, R.id.slideMenu_image_sms};
        Class<?>[] screens = {Llamadas.class, Saldo.class, Nauta.class, Planes.class, Red.class, Sms.class};
        for (int i = 0; i < icons.length; i++) {
            // Pending intents are drained before each icon, so assertStarted sees only the intent
            // that icon started.
            drainStarted(home);
            home.findViewById(icons[i]).performClick();
            assertStarted(home, screens[i]);
        }
        // On its own screen the Home icon only closes the menu.
        homeIcon.performClick();
        // Clicking the Home icon while on the home screen starts nothing and hides the menu again.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(homeIcon.isShown());
    }

    @Test
    public void slideMenuSettingOffLeavesNoMenuNorHomeButton() {
        // commit() writes synchronously, so the setting is stored before the activity reads it
        // while being built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("config_pref_general_showslidemenu", false).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // null rather than hidden: with the setting off, the slide menu's views are not in the
        // activity at all.
        assertNull(home.findViewById(R.id.slideMenu_image_home));
        // With the DISPLAY_HOME_AS_UP bit clear, the action bar shows no home button.
        assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void everyManifestActivityIsCreatedAndResumed() throws Exception {
        // Reads the list of activities from the installed package's manifest through the package
        // manager.
        ActivityInfo[] declared = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.jalveza.etk", PackageManager.GET_ACTIVITIES).activities;
        List<String> failures = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (ActivityInfo info : declared) {
            names.add(info.name);
            // The launcher opens the shortcut screen to create a shortcut.
            Intent intent = ShortcutsManager.class.getName().equals(info.name)
                    ? new Intent(Intent.ACTION_CREATE_SHORTCUT) : new Intent();
            // An explicit component makes each intent start exactly the declared class.
            intent.setClassName(RuntimeEnvironment.getApplication(), info.name);
            try {
                // setup() takes the activity through create, start, post-create, resume and
                // visible. Any exception thrown along the way counts as a failure.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
            } catch (Throwable t) {
                // Catching Throwable records every failing activity instead of stopping at the
                // first one. Comparing the list with an empty one then prints all of them in the
                // assertion message.
                failures.add(info.name + ": " + t);
            }
        }
        assertEquals(new ArrayList<String>(), failures);

        // The manifest declares every Activity of the code.
        Path app = Paths.get(MainActivity.class.getResource("MainActivity.class").toURI()).getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(app)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String path = app.relativize(file).toString();
                // Names containing '$' are nested or anonymous classes and are skipped.
                if (path.endsWith(".class") && !path.contains("$")) {
                    // Removing ".class" (6 characters) and turning separators into dots maps
                    // Views/Main/MainActivity.class to com.jalveza.etk.Views.Main.MainActivity.
                    String name = "com.jalveza.etk." + path.substring(0, path.length() - 6).replace(File.separatorChar, '.');
                    // Any class that can be assigned to Activity must be declared, including ones
                    // that are only base classes for other screens.
                    if (Activity.class.isAssignableFrom(Class.forName(name))) {
                        assertTrue(name + " is not in the manifest", names.contains(name));
                    }
                }
            }
        }
    }

    // --- helpers ---

    /** Opens row `row` of the home screen and returns the screen it started. */
    private static Activity fromHome(int row, Class<? extends Activity> screen) {
        // Each call builds a fresh home screen, so rows opened in different tests never share an
        // activity.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return openRow(home, R.id.main_list_recyclerview, row, screen, 0);
    }

    /**
     * Clicks the real row of a screen's list; asserts it starts `screen`, starts that from the
     * intent and asserts the views of `layout` are on it (0: not checked here).
     */
    private static Activity openRow(Activity from, int listId, int row, Class<? extends Activity> screen, int layout) {
        RecyclerView list = from.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        drainStarted(from);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Activity opened = show(from, screen);
        // A layout of 0 means the caller does not check this screen's views.
        if (layout != 0) {
            assertShowsLayout(opened, layout);
        }
        return opened;
    }

    /** Asserts the next started activity is `screen` and starts it from its intent. */
    private static <T extends Activity> T show(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, assertStarted(from, screen)).setup().get();
    }

    private static Intent assertStarted(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent means the click started nothing; the message names the screen that was
        // expected.
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Forgets what was started before (a screen may ask for a permission page as it opens). */
    private static void drainStarted(Activity from) {
        // Pops intents until the queue is empty.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Each of the five common items is in the toolbar's menu and opens its screen; info with the screen's help. */
    private static void assertMenuOpens(Activity screen, int infoTitle) {
        for (int i = 0; i < MENU.length; i++) {
            clickMenu(screen, MENU[i]);
            if (i == 0) {
                // Only the info item is built into a screen, because its title depends on which
                // screen asked; the other items are only checked for what they start.
                assertInfoTitle(show(screen, MainActionInfo.class), infoTitle);
            } else {
                assertStarted(screen, MENU_SCREENS[i]);
            }
        }
    }

    private static void clickMenu(Activity screen, int item) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        // clickMenuItem dispatches by id whether or not the item exists, so this findItem check is
        // what proves the toolbar's menu really offers the item.
        assertNotNull(screen.getClass().getSimpleName() + " menu lacks " + screen.getResources().getResourceEntryName(item),
                menu.findItem(item));
        drainStarted(screen);
        shadowOf(screen).clickMenuItem(item);
    }

    private static void assertInfoTitle(Activity info, int title) {
        assertEquals(info.getString(title), ((TextView) info.findViewById(R.id.action_info_title)).getText().toString());
    }

    /** Every view of `layout` with an id is on the screen, and every fixed text of it is shown. */
    private static void assertShowsLayout(Activity screen, int layout) {
        // Inflating with a null parent builds a separate copy of the layout's view tree, which
        // serves as the expected list of views and texts.
        assertViewsOf(screen, screen.getLayoutInflater().inflate(layout, null));
    }

    private static void assertViewsOf(Activity screen, View expected) {
        String where = screen.getClass().getSimpleName() + ": ";
        // A view with an id must be findable by that id on the screen. A view without an id is
        // checked by its text instead, and only if it is a TextView with text. Other views without
        // an id are not checked themselves, but their children still are.
        if (expected.getId() != View.NO_ID) {
            assertNotNull(where + screen.getResources().getResourceEntryName(expected.getId()),
                    screen.findViewById(expected.getId()));
        } else if (expected instanceof TextView && ((TextView) expected).getText().length() > 0) {
            ArrayList<View> found = new ArrayList<>();
            screen.getWindow().getDecorView().findViewsWithText(found, ((TextView) expected).getText(), View.FIND_VIEWS_WITH_TEXT);
            assertFalse(where + ((TextView) expected).getText(), found.isEmpty());
        }
        // Recurses over every child, so views nested at any depth in the layout are checked.
        if (expected instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) expected).getChildCount(); i++) {
                assertViewsOf(screen, ((ViewGroup) expected).getChildAt(i));
            }
        }
    }

    /** The toolbar's home (navigation) button. */
    private static View navigationButton(AppCompatActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The first ImageButton child of the toolbar is taken to be the navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        // Reached only when the toolbar has no ImageButton child, such as when the home button is
        // switched off.
        throw new AssertionError("no home button on the toolbar");
    }
}
