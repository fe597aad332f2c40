/*
 * Opens Agregados and checks that its RecyclerView holds one row per entry of
 * agregados_list_title_array, and that the first row shows the first entry.
 */
package com.jalveza.etk.Views.Agregados;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalveza.etk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AgregadosTest {

    @Test
    public void listsTheAddedComponents() {
        Agregados screen = Robolectric.buildActivity(Agregados.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.agregados_list_recyclerview);
        String[] titles = screen.getResources().getStringArray(R.array.agregados_list_title_array);
        assertEquals(titles.length, list.getAdapter().getItemCount());
        // setup has laid out the list, so child 0 is the bound first row.
        TextView first = list.getChildAt(0).findViewById(R.id.main_lista_texttitle);
        assertEquals(titles[0], first.getText().toString());
    }
}
