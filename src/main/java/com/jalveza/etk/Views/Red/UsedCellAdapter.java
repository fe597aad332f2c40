/*
 * Binds stored Radiobases records to RecyclerView rows. Each row shows a themed icon, the cell id,
 * the LAC, a network type name, the record's date relative to now, and a formatted total usage
 * time. onCreateViewHolder inflates the row layout and UsedCellViewHolder caches its views;
 * onBindViewHolder fills them from the record at the bound position. The constructor keeps the
 * list reference as given, so edits to that list need the adapter to be notified.
 */
package com.jalveza.etk.Views.Red;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.jalveza.etk.Dao.Radiobases;
import com.jalveza.etk.R;
import com.jalveza.etk.wifi.region.CellInfoUtil;
import com.jalveza.etk.wifi.region.DurationFormatter;

import java.util.List;

public class UsedCellAdapter extends RecyclerView.Adapter<UsedCellAdapter.UsedCellViewHolder> {
    /**
     * Backing list read by getItemCount and bindItemViewHolder. bindItemViewHolder sets no text
     * for a null item.
     */
    List<Radiobases> cells;
    Context contexto;

    public UsedCellAdapter(Context contexto, List<Radiobases> cells) {
        this.contexto = contexto;
        this.cells = cells;
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public void onBindViewHolder(UsedCellViewHolder viewHolder, int i) {
        bindItemViewHolder(viewHolder, i);
    }

    @Override
    public UsedCellViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself. Every row
     * uses one layout, so viewType is unused.
     */
    public UsedCellViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_red_radiobasesusadas, parent, false);
        return new UsedCellViewHolder(mainView);
    }

    public void bindItemViewHolder(UsedCellViewHolder viewHolder, final int i) {
        TypedValue colores=new TypedValue();
        // Resolves the theme's colorPrimary with resolveRefs true, so data holds a concrete color
        // for tinting the icon.
        contexto.getTheme().resolveAttribute(R.attr.colorPrimary,colores,true);
        int color=colores.data;
        viewHolder.icon.setImageDrawable(new IconicsDrawable(contexto).icon(GoogleMaterial.Icon.gmd_wifi_tethering).color(color).sizeDp(48));
        Radiobases cellInfo = cells.get(i);
        if (cellInfo != null) {
            // getCid, getLac, getDate and getTimeInMillisecondsUso are dereferenced without
            // checks. A non-null record with any of them null throws here.
            viewHolder.cellId.setText(cellInfo.getCid().toString());
            viewHolder.lac.setText(cellInfo.getLac().toString());
            viewHolder.cellType.setText(CellInfoUtil.networkTypeName(cellInfo.getType()));
            // The record's timestamp is formatted by DateUtils relative to the current time, so
            // the text depends on when the row is bound.
            viewHolder.lastUseTime.setText(DateUtils.getRelativeTimeSpanString(contexto, cellInfo.getDate().getTime()));
            viewHolder.totalUseTime.setText(DurationFormatter.formatDuration(cellInfo.getTimeInMillisecondsUso()));
        }
    }

    /**
     * Caches a row's views once per inflated row so rebinding a recycled row only sets text.
     */
    public static class UsedCellViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView cellId;
        public TextView lac;
        public TextView cellType;
        public TextView lastUseTime;
        public TextView totalUseTime;

        public UsedCellViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.red_radiobasesusadas_list_imagen);
            cellId = (TextView) itemView.findViewById(R.id.red_radiobasesusadas_list_CeldaId_text);
            lac = (TextView) itemView.findViewById(R.id.red_radiobasesusadas_list_CeldaLac_text);
            cellType = (TextView) itemView.findViewById(R.id.red_radiobasesusadas_list_CeldaType_text);
            lastUseTime = (TextView) itemView.findViewById(R.id.red_radiobasesusadas_list_ultimouso_text);
            totalUseTime = (TextView) itemView.findViewById(R.id.red_radiobasesusadas_list_tiempototaluso_text);
        }
    }
}
