package com.tallelix.prudent_plus.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;

/**
 * Rows of the network hospital list: the group row (hospital name and expand icon) and the
 * child row (address, phone, fax and map button). Views a row does not hold stay null.
 */
public class HelpCenterHolder {

    public TextView title;
    public ImageView icon;
    public TextView addressView;
    public TextView contactView;
    public TextView faxView;
    public ImageView mapButton;

    public HelpCenterHolder(View view) {
        title = (TextView) view.findViewById(R.id.tvGroupTitle);
        icon = (ImageView) view.findViewById(R.id.ivGroupIcon);
        addressView = (TextView) view.findViewById(R.id.tvHospitalAddress);
        contactView = (TextView) view.findViewById(R.id.tvHospitalContact);
        faxView = (TextView) view.findViewById(R.id.tvHospitalFax);
        mapButton = (ImageView) view.findViewById(R.id.ivHospitalMap);
    }
}
