package com.tallelix.prudent_plus.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;

/**
 * Group row of the help-center and claim-checklist lists: title, expand icon and background.
 */
public class GroupViewHolder {

    public TextView titleView;
    public ImageView iconView;
    public View background;

    public GroupViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.tvGroupTitle);
        iconView = (ImageView) view.findViewById(R.id.ivGroupIcon);
        background = view.findViewById(R.id.llGroupBackground);
    }
}
