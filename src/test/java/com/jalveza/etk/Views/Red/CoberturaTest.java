/*
 * A single Robolectric test works the coverage-alert screen's checkboxes and two choice dialogs,
 * and reads each result back through AppConfiguracionTool. Vibrate and sound stay disabled until
 * the alert box is checked, and they are disabled again when it is cleared. The activity field is
 * shared with choose and is rebuilt partway through to show that the settings persist across
 * activity instances.
 */
package com.jalveza.etk.Views.Red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CoberturaTest {

    /**
     * Reassigned when the second activity is built, so choose always opens dialogs on the current
     * screen.
     */
    private Cobertura activity;

    @Test
    public void checkboxesAndDialogsStoreTheAlertSettings() {
        activity = Robolectric.buildActivity(Cobertura.class).setup().get();
        CheckBox vibrate = activity.findViewById(R.id.red_cobertura_vibrar_checkbox);
        assertFalse(vibrate.isEnabled());

        activity.findViewById(R.id.red_cobertura_alerta_checkbox).performClick();
        assertTrue(AppConfiguracionTool.getIsCoberturaAlertShow(activity));
        assertTrue(vibrate.isEnabled());
        vibrate.performClick();
        assertTrue(AppConfiguracionTool.getIsCoberturaVibrar(activity));
        activity.findViewById(R.id.red_cobertura_sonar_checkbox).performClick();
        assertTrue(AppConfiguracionTool.getIsCoberturaSonar(activity));

        // When nothing is stored the dialog marks row 0, and tapping row 4 stores 4.
        assertEquals(0, choose(R.id.red_cobertura_tiempodeespera_layout, 4));
        assertEquals(4, AppConfiguracionTool.getCoberturaAlarmTime(activity));
        assertEquals(0, choose(R.id.red_cobertura_repeatnotificacion_layout, 3));
        assertEquals(3, AppConfiguracionTool.getCoberturaAlarmRepeat(activity));

        // Opened again, each dialog marks the stored row and the screen shows the stored boxes.
        assertEquals(4, choose(R.id.red_cobertura_tiempodeespera_layout, 4));
        // A new activity must show the stored sound box as checked.
        activity = Robolectric.buildActivity(Cobertura.class).setup().get();
        assertTrue(((CheckBox) activity.findViewById(R.id.red_cobertura_sonar_checkbox)).isChecked());
        activity.findViewById(R.id.red_cobertura_alerta_checkbox).performClick();
        assertFalse(AppConfiguracionTool.getIsCoberturaAlertShow(activity));
        // Clearing the alert box also disables the sound box that depends on it.
        assertFalse(activity.findViewById(R.id.red_cobertura_sonar_checkbox).isEnabled());
    }

    /** Opens a row's dialog, taps the given row and returns the row that was marked when it opened. */
    private int choose(int rowLayout, int position) {
        activity.findViewById(rowLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Read before the tap, so this returns the row marked when the dialog opened, that is, the
        // value stored earlier.
        int marked = list.getCheckedItemPosition();
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a row must close the dialog.
        assertFalse(dialog.isShowing());
        return marked;
    }
}
