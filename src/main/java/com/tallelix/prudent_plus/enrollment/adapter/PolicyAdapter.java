/*
 * Lists the DocumentCategory entries it is given, one row each, with the entry's document type as
 * the row text in the app's regular font.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.DocumentCategory;

import java.util.ArrayList;

public class PolicyAdapter extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    ArrayList<DocumentCategory> policies;

    public PolicyAdapter(Activity activity, ArrayList<DocumentCategory> policies) {
        this.activity = activity;
        this.policies = policies;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // The list is kept by reference and must be non-null; the count follows its current size.
        return policies.size();
    }

    @Override
    public Object getItem(int position) {
        return policies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, and the font is loaded
        // from assets for each row.
        View view = inflater.inflate(R.layout.row_policy, null);
        PolicyHolder policyHolder = new PolicyHolder();
        policyHolder.nameView = (TextView) view.findViewById(R.id.tvPolicyName);
        policyHolder.nameView.setText(policies.get(position).getDocType());
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
        policyHolder.nameView.setTypeface(face);
        return view;
    }

    class PolicyHolder {
        TextView nameView;
    }
}
