/*
 * Feeds a RecyclerView list in which each row shows a title, a subtitle and an icon. Rows come
 * from two parallel string lists indexed by adapter position. The icon is looked up by name at
 * bind time from an integer category and the row position. Every inflated row uses the adapter
 * itself as its click listener, and the adapter forwards to the one listener set by the screen.
 * The screen must therefore work out which row was tapped from the view it receives.
 */
package com.jalveza.etk.Servicios.Arranque;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveza.etk.R;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ItemViewHolder> implements View.OnClickListener {
    /**
     * Finds the three child views of list_item_main once, when the row is created, so binding does
     * not search the layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView subtitleView;
        private ImageView iconView;
        private ItemViewHolder(View itemView){
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.main_lista_texttitle);
            subtitleView = (TextView)itemView.findViewById(R.id.main_lista_texttitlesub);
            iconView = (ImageView)itemView.findViewById(R.id.main_list_image);
        }
    }

    /**
     * titles sets the row count through getItemCount. subtitles needs at least as many entries, or
     * binding throws IndexOutOfBoundsException.
     */
    private List<String> titles;
    private List<String> subtitles;
    private Context context;
    /**
     * Selects the icon name prefix in getIconResourceId. Values 0 to 13 are recognised; any other
     * value leaves resId at 0, so no icon is set.
     */
    private int iconCategory;
    /**
     * Stays null until setOnItemClickListener is called, and taps before then are ignored.
     */
    private View.OnClickListener clickListener;

    public MainAdapter(Context context, List<String> titles, List<String> subtitles, int iconCategory){
        this.context = context;
        this.titles = titles;
        this.subtitles = subtitles;
        this.iconCategory = iconCategory;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // gives the row its layout params.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.list_item_main, parent, false);
        // This one adapter listens to every row, so the clicked row view is what reaches the outer
        // listener.
        itemView.setOnClickListener(this);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onClick(View v) {
        if(clickListener!=null){
            clickListener.onClick(v);
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener){
        clickListener = listener;
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));
        holder.subtitleView.setText(subtitles.get(position));
        // A value of 0 means no mipmap matched the generated name, and the image is then not set.
        int resID = getIconResourceId(position);
        if(resID != 0)
            holder.iconView.setImageDrawable(context.getResources().getDrawable(resID));

    }

    // Resolves the mipmap icon for the item by category prefix and 1-based position
    private int getIconResourceId(int position){
        // For example, iconCategory 6 at position 2 looks up "ic_red_list_item3". getIdentifier
        // returns 0 when no resource has that name.
        int resId = 0;
        switch (iconCategory){
            case 0:
                resId = context.getResources()
                        .getIdentifier("ic_main_list_item" + (position+1), "mipmap", context.getPackageName());
                break;
            case 1:
                resId = context.getResources()
                        .getIdentifier("ic_llamadas_list_item" + (position+1), "mipmap", context.getPackageName());
                break;
            case 2:
                resId = context.getResources()
                        .getIdentifier("ic_saldo_list_item" + (position+1), "mipmap", context.getPackageName());
                break;
            case 3:
                resId = context.getResources()
                        .getIdentifier("ic_sms_list_item" + (position+1), "mipmap", context.getPackageName());
                break;
            case 4:
                resId = context.getResources()
                        .getIdentifier("ic_sms_entumovil_list_item" + (position+1), "mipmap", context.getPackageName());
                break;
            case 5:
                resId = context.getResources()
                        .getIdentifier("ic_sms_titulares_list_item" + (position+1), "mipmap", context.getPackageName());
                break;
            case 6:
                resId = context.getResources()
                        .getIdentifier("ic_red_list_item" + (position+1), "mipmap", context.getPackageName());
                break;
            case 7:
                resId = context.getResources()
                        .getIdentifier("ic_wifi_list_item" + (position+1), "mipmap", context.getPackageName());
                break;
            case 8:
                resId = context.getResources()
                        .getIdentifier("ic_agregados_list_item" + (position+1), "mipmap", context.getPackageName());
                break;
            case 9:
                resId = context.getResources()
                        .getIdentifier("ic_planes_list_item" + (position+1), "mipmap", context.getPackageName());
                break;
            case 10:
                resId = context.getResources()
                        .getIdentifier("ic_planes_datos_list_item" + (position+1), "mipmap", context.getPackageName());
                break;
            case 11:
                resId = context.getResources()
                        .getIdentifier("ic_planes_voz_list_item" + (position+1), "mipmap", context.getPackageName());
                break;
            case 12:
              resId = context.getResources()
                        .getIdentifier("ic_planes_sms_list_item" + (position+1), "mipmap", context.getPackageName());
              break;
            case 13:
              resId = context.getResources()
                      .getIdentifier("ic_planes_amigos_list_item" + (position+1), "mipmap", context.getPackageName());
              break;
        }
        return resId;
    }
}
