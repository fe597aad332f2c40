/*
 * Binds a list of CellInfo entries to RecyclerView rows. Each row shows a themed icon, the cell
 * id, the LAC, and the signal strength as text and as a six-step bar. RecyclerView calls
 * onCreateViewHolder to inflate a row and wrap it in NearbyCellViewHolder, which looks up the
 * child views once. It then calls onBindViewHolder for each position, which fills those views from
 * the entry at that index. The constructor keeps the list reference it was given, so later changes
 * to that list appear only after the adapter is told to refresh.
 */
package com.jalveza.etk.Views.Red;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.jalveza.etk.R;
import com.jalveza.etk.core.model.CellInfo;

import java.util.List;

public class NearbyCellAdapter extends RecyclerView.Adapter<NearbyCellAdapter.NearbyCellViewHolder> {
    /**
     * Backing list that getItemCount and every bind index into directly. A null entry at a bound
     * position throws on getCellId.
     */
    List<CellInfo> cells;
    /**
     * Used during binding to resolve the theme color and the color resources. An Activity context
     * gives that activity's theme colorPrimary.
     */
    Context contexto;

    public NearbyCellAdapter(Context contexto, List<CellInfo> cells) {
        this.contexto = contexto;
        this.cells = cells;
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public void onBindViewHolder(NearbyCellViewHolder viewHolder, int i) {
        bindItemViewHolder(viewHolder, i);
    }

    @Override
    public NearbyCellViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself. viewType is
     * ignored because every row uses the same layout.
     */
    public NearbyCellViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_red_radiobasescercanas, parent, false);
        return new NearbyCellViewHolder(mainView);
    }

    public void bindItemViewHolder(NearbyCellViewHolder viewHolder, final int i) {
        // Resolves the current theme's colorPrimary attribute. With resolveRefs true a reference
        // is followed, so data holds the final color used to tint the icon.
        TypedValue colores=new TypedValue();
        contexto.getTheme().resolveAttribute(R.attr.colorPrimary,colores,true);
        int color=colores.data;
        viewHolder.icon.setImageDrawable(new IconicsDrawable(contexto).icon(GoogleMaterial.Icon.gmd_wifi_tethering).color(color).sizeDp(48));
        // 65535 indica un identificador de celda no disponible
        if (!cells.get(i).getCellId().equalsIgnoreCase("65535")) {
            viewHolder.cellId.setText(cells.get(i).getCellId());
        } else {
            viewHolder.cellId.setText("--");
        }
        viewHolder.lac.setText(cells.get(i).getLac());

        // Maps dBm to bar steps. -80 or stronger gives 6 steps, and each 5 dB lower drops one
        // step, down to 1 for values above -113. Every two steps share a color bucket: high, then
        // medium, then low. For example, -92 falls in the range below -90 down to -95, so it shows
        // 3 steps in the medium color.
        int intensidad = cells.get(i).getSignal();
        viewHolder.signalDbm.setText(intensidad + " dbm");
        // Max is set on every bind so progress values 0 to 6 always map onto the same scale.
        viewHolder.signalBar.setMax(6);
        // Zero is excluded here and handled below, so a reading of 0 is not shown as a strong
        // signal.
        if (intensidad >= -80 && intensidad != 0) {
            viewHolder.signalBar.getProgressDrawable().
                    setColorFilter(contexto.getResources().getColor(R.color.progressbarHi), PorterDuff.Mode.SRC_IN);
            viewHolder.signalBar.setProgress(6);
        } else if (intensidad < -80 && intensidad >= -85) {
            viewHolder.signalBar.getProgressDrawable().setColorFilter(contexto.getResources().getColor(R.color.progressbarHi), PorterDuff.Mode.SRC_IN);
            viewHolder.signalBar.setProgress(5);
        } else if (intensidad < -85 && intensidad >= -90) {
            viewHolder.signalBar.getProgressDrawable().setColorFilter(contexto.getResources().getColor(R.color.progressbarMedio), PorterDuff.Mode.SRC_IN);
            viewHolder.signalBar.setProgress(4);
        } else if (intensidad < -90 && intensidad >= -95) {
            viewHolder.signalBar.getProgressDrawable().setColorFilter(contexto.getResources().getColor(R.color.progressbarMedio), PorterDuff.Mode.SRC_IN);
            viewHolder.signalBar.setProgress(3);
        } else if (intensidad < -95 && intensidad >= -100) {
            viewHolder.signalBar.getProgressDrawable().setColorFilter(contexto.getResources().getColor(R.color.progressbarLow), PorterDuff.Mode.SRC_IN);
            viewHolder.signalBar.setProgress(2);
        } else if (intensidad < -100 && intensidad > -113) {
            viewHolder.signalBar.getProgressDrawable().setColorFilter(contexto.getResources().getColor(R.color.progressbarLow), PorterDuff.Mode.SRC_IN);
            viewHolder.signalBar.setProgress(1);
        }
        // Runs after the range checks. 0 and exactly -113 match none of them, because -113 fails
        // the strict greater-than -113 test. This empties the bar instead of leaving it as the
        // recycled row last showed.
        if ((intensidad == 0)||(intensidad == -113)) {
            viewHolder.signalBar.setProgress(0);
        }


    }

    /**
     * Holds a row's views, found once per inflated row so rebinding a recycled row only sets
     * values.
     */
    public static class NearbyCellViewHolder extends RecyclerView.ViewHolder {
        public TextView cellId;
        public TextView lac;
        public TextView signalDbm;
        public ImageView icon;
        public ProgressBar signalBar;

        public NearbyCellViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.red_radiobasescercanas_list_imagen);
            cellId = (TextView) itemView.findViewById(R.id.red_radiobasescercanas_list_CeldaId_text);
            lac = (TextView) itemView.findViewById(R.id.red_radiobasescercanas_list_CeldaLAC_text);
            signalDbm = (TextView) itemView.findViewById(R.id.red_radiobasescercanas_list_SignalDBM_text);
            signalBar = (ProgressBar) itemView.findViewById(R.id.red_radiobasesusadas_list_senalbar);
        }
    }
}
