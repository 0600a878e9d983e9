/*
 * Maps a list of DrawerItem entries onto RecyclerView rows. onCreateViewHolder inflates
 * row_nav_drawer, and DrawerViewHolder looks up the title and icon views once per row.
 * onBindViewHolder then fills those views from the item at the bound position.
 */
package com.tallelix.prudent_plus.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.DrawerItem;

import java.util.List;

/**
 * RecyclerView adapter for the old drawer: one row per DrawerItem with its icon and title. It
 * handles no taps; FragmentDrawer reads them from the list through its own touch listener, by
 * adapter position.
 */
public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.DrawerViewHolder> {
    Context context;
    List<DrawerItem> items;
    LayoutInflater inflater;

    public NavDrawerAdapter(Context context, List<DrawerItem> items) {
        this.context = context;
        this.items = items;
        // The inflater is built once from the context and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still gives the row its layout params.
        View view = inflater.inflate(R.layout.row_nav_drawer, parent, false);
        return new DrawerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder holder, int position) {
        DrawerItem item = items.get(position);
        holder.titleText.setText(item.getTitle());
        // getIcon() is used here as a drawable resource id.
        holder.iconImage.setImageResource(item.getIcon());
    }

    @Override
    public int getItemCount() {
        // The list is read by reference, so edits to it appear only after the caller notifies the
        // adapter.
        return items.size();
    }

    class DrawerViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView iconImage;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tvDrawerTitle);
            iconImage = (ImageView) itemView.findViewById(R.id.ivDrawerIcon);
        }
    }
}
