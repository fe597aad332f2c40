/*
 * Checks the network menu screen: each list row must carry the title from the string array at its
 * index. Tapping that row must start the matching screen, in the order MiLinea,
 * RadiobasesCercanas, RadiobasesUsadas, Cobertura.
 */
package com.jalveza.etk.Views.Red;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalveza.etk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RedTest {

    @Test
    public void eachRowOpensItsNetworkScreen() {
        Red activity = Robolectric.buildActivity(Red.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.red_list_recyclerview);
        // The list is laid out 2000 px tall so all four rows exist as child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        Class<?>[] screens = {MiLinea.class, RadiobasesCercanas.class, RadiobasesUsadas.class, Cobertura.class};
        String[] titles = activity.getResources().getStringArray(R.array.red_list_title_array);
        assertEquals(screens.length, list.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.main_lista_texttitle)).getText().toString());
            row.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
