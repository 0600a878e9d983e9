package com.tallelix.prudent_plus.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.InsuredDetail;

import java.util.ArrayList;

/**
 * The GPA insured rows for GTL InsuredDetails. When rider rows (accident, critical illness,
 * terminal illness) were merged into the list, each row also shows its cover name, so base and
 * rider rows can be told apart.
 */
public class InsuredGpaAdapter extends GpaInsuredAdapter {
    /**
     * True when the list holds rider rows as well as base rows. It only shows or hides the cover
     * name column.
     */
    boolean hasRider;

    public InsuredGpaAdapter(Activity activity, ArrayList<InsuredDetail> list, boolean hasRider) {
        super(activity, list);
        this.hasRider = hasRider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (hasRider) {
            TextView coverNameValue = (TextView) view.findViewById(R.id.tvInsuredDetails);
            coverNameValue.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf"));
            coverNameValue.setText("" + items.get(position).getInsuredDetails());
            coverNameValue.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
