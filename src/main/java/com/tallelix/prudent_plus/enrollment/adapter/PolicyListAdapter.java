/*
 * Supplies one text row per SumInsuredDetail. TopupDetailsAdapter uses it to fill the base sum
 * insured spinner. Each getView call inflates a new row_policy view, chooses the label and sets
 * the bundled font. Items are the list entries, and ids are their positions.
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
import com.tallelix.prudent_plus.enrollment.model.SumInsuredDetail;

import java.util.ArrayList;

public class PolicyListAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<SumInsuredDetail> policies;
    LayoutInflater inflater;

    public PolicyListAdapter(Activity activity, ArrayList<SumInsuredDetail> policies) {
        this.activity = activity;
        this.policies = policies;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return policies.size();
    }


    @Override
    public Object getItem(int position) {
        return policies.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.row_policy, null);
        PolicyListViewHolder policyListViewHolder = new PolicyListViewHolder();
        policyListViewHolder.policyName = (TextView) v.findViewById(R.id.tvPolicyName);

        // getSumInsured() must not be null, and the comparison ignores case, so "Select" matches.
        // Both branches use the same rule: a non-null, non-empty display name wins, otherwise the
        // sum insured text is shown.
        if (!policies.get(position).getSumInsured().equalsIgnoreCase("select")) {

            if(policies.get(position).getDisplayName() != null && !policies.get(position).getDisplayName().equalsIgnoreCase("")){
                policyListViewHolder.policyName.setText(policies.get(position).getDisplayName() + "");
            }else{
                policyListViewHolder.policyName.setText(policies.get(position).getSumInsured() + "");
            }



        } else {
            // Unlike PolicyChoiceAdapter, this branch checks the display name for null, so a
            // placeholder entry with no display name falls back to its sum insured text.
            if (policies.get(position).getDisplayName() != null && !policies.get(position).getDisplayName().equalsIgnoreCase("")) {
                policyListViewHolder.policyName.setText(policies.get(position).getDisplayName() + "");
            } else {
                policyListViewHolder.policyName.setText(policies.get(position).getSumInsured() + "");
            }

        }


        // The font asset is loaded again on each call, including every time the spinner redraws
        // its rows.
        Typeface tv = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
        policyListViewHolder.policyName.setTypeface(tv);
        return v;
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so a spinner index maps straight to an index into policies.
        return i;
    }

    class PolicyListViewHolder {
        TextView policyName;
    }
}
