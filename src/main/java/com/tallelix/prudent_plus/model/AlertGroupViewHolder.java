/*
 * Looks up the views of one alert group row once and keeps them, so a reused row needs no further
 * findViewById calls. The row has separate read and unread layouts, each with its own title and
 * expand icon, plus one alert icon. Each cast throws ClassCastException if the layout gives an id
 * a different view type.
 */
package com.tallelix.prudent_plus.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;

/**
 * Group row of the alert list: a layout for read alerts and one for unread alerts.
 */
public class AlertGroupViewHolder {

    public View readLayout;
    public TextView titleText;
    public ImageView expandIcon;
    public View unreadLayout;
    public TextView unreadTitleText;
    public ImageView unreadExpandIcon;
    public ImageView alertIcon;

    public AlertGroupViewHolder(View view) {
        readLayout = view.findViewById(R.id.llAlertRead);
        titleText = (TextView) view.findViewById(R.id.tvAlertTitle);
        expandIcon = (ImageView) view.findViewById(R.id.ivAlertExpand);
        unreadLayout = view.findViewById(R.id.llAlertUnread);
        unreadTitleText = (TextView) view.findViewById(R.id.tvAlertUnreadTitle);
        unreadExpandIcon = (ImageView) view.findViewById(R.id.ivAlertUnreadExpand);
        alertIcon = (ImageView) view.findViewById(R.id.ivAlertIcon);
    }
}
