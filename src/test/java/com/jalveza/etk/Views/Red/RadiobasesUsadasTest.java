/*
 * Checks the screen that lists stored cells from the app's Radiobases DAO. It covers the time
 * filters (week, month, year), the ordering by use, and deleting everything, all driven through
 * the toolbar menu. Setup inserts four cells of increasing age before the activity is built, so
 * the first load already sees them. Each menu action and lifecycle change is followed by a
 * main-looper idle, and only then are the rows read back by laying out the list.
 */
package com.jalveza.etk.Views.Red;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.Radiobases;
import com.jalveza.etk.Dao.RadiobasesDao;
import com.jalveza.etk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadiobasesUsadasTest {

    /**
     * One hour in milliseconds, matching the milliseconds expected by Date.
     */
    private static final long HOUR = 3600L * 1000;
    /**
     * The DAO comes from the application's DaoSession, the same store the activity reads, so rows
     * inserted here appear on screen.
     */
    private final RadiobasesDao dao = ((ApplicationETK) RuntimeEnvironment.getApplication()).getDaoSession().getRadiobasesDao();
    private ActivityController<RadiobasesUsadas> controller;
    private RadiobasesUsadas activity;

    @Before
    public void cellsAsServicioStoresThem() {
        // The four cells are 1 hour, 72 hours, 20 days and 60 days old, with total use times of
        // 60000, 3725000, 1800000 and 5000 ms. The fourth constructor argument 2 is expected to
        // show as EDGE and 3 as UMTS.
        long now = System.currentTimeMillis();
        dao.insert(new Radiobases(null, 1111, 20, 2, new Date(now - HOUR), 60000L));
        dao.insert(new Radiobases(null, 2222, 21, 3, new Date(now - 72 * HOUR), 3725000L));
        dao.insert(new Radiobases(null, 3333, 22, 13, new Date(now - 20 * 24 * HOUR), 1800000L));
        dao.insert(new Radiobases(null, 4444, 23, 1, new Date(now - 60 * 24 * HOUR), 5000L));
        // The activity is built only after the inserts. The idle lets the initial load posted to
        // the main looper finish.
        controller = Robolectric.buildActivity(RadiobasesUsadas.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsStoredCellsByFilterAndByUseAndDeletesThemAll() {
        // Before any menu choice, only the one-hour-old cell is listed.
        assertEquals(Arrays.asList("1111"), column(R.id.red_radiobasesusadas_list_CeldaId_text));

        menu(R.id.red_radiobases_usadas_action_semana);
        assertEquals(Arrays.asList("1111", "2222"), column(R.id.red_radiobasesusadas_list_CeldaId_text));
        assertEquals(Arrays.asList("EDGE", "UMTS"), column(R.id.red_radiobasesusadas_list_CeldaType_text));
        // Durations show as hours, minutes and seconds. 3725000 ms is 3725 s, which is 1 h 2 min 5
        // s, hence "01:02:05".
        assertEquals(Arrays.asList("00:01:00", "01:02:05"), column(R.id.red_radiobasesusadas_list_tiempototaluso_text));

        menu(R.id.red_radiobases_usadas_action_ordenUso);
        // Ordering by use lists all four stored cells, not just the week's, from the longest total
        // time down: 3725000, 1800000, 60000, 5000 ms.
        assertEquals(Arrays.asList("2222", "3333", "1111", "4444"), column(R.id.red_radiobasesusadas_list_CeldaId_text));

        menu(R.id.red_radiobases_usadas_action_borrar);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the deletion must empty both the store and the visible list.
        assertEquals(0, dao.count());
        assertEquals(0, column(R.id.red_radiobasesusadas_list_CeldaId_text).size());
    }

    @Test
    public void monthFilterStopsAMonthBackAndYearFilterAYearBack() {
        // This extra cell is 400 days old, so neither the month nor the year filter may list it.
        dao.insert(new Radiobases(null, 6666, 25, 2, new Date(System.currentTimeMillis() - 400 * 24 * HOUR), 1000L));
        menu(R.id.red_radiobases_usadas_action_mes);
        // The month filter stops before the 60-day cell, while the year filter reaches it.
        assertEquals(Arrays.asList("1111", "2222", "3333"), column(R.id.red_radiobasesusadas_list_CeldaId_text));
        menu(R.id.red_radiobases_usadas_action_anho);
        assertEquals(Arrays.asList("1111", "2222", "3333", "4444"), column(R.id.red_radiobasesusadas_list_CeldaId_text));

        // Coming back to the screen reloads it under the chosen filter.
        menu(R.id.red_radiobases_usadas_action_semana);
        dao.insert(new Radiobases(null, 5555, 24, 2, new Date(), 1000L));
        // The cell inserted just before this line is newest. After the resume it must lead the
        // list, ahead of the older week entries.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("5555", "1111", "2222"), column(R.id.red_radiobasesusadas_list_CeldaId_text));
    }

    /**
     * performIdentifierAction dispatches the item as if tapped. The idle then runs the reload it
     * posts.
     */
    private void menu(int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> column(int textId) {
        RecyclerView list = activity.findViewById(R.id.red_radiobasesusadas_list_recyclerview);
        // The list is laid out 4000 px tall so every row gets a child view. The returned texts are
        // in on-screen order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
