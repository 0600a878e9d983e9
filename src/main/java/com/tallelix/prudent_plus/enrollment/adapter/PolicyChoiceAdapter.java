/*
 * Supplies one text row per SumInsuredDetail, labelled with the entry's display name when it is
 * present and otherwise with its sum insured text. Each getView call inflates a new row_policy
 * view, picks the label and applies the bundled font. Items are the list entries themselves, and
 * ids are their positions.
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

public class PolicyChoiceAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<SumInsuredDetail> policies;
    LayoutInflater inflater;

    public PolicyChoiceAdapter(Activity activity, ArrayList<SumInsuredDetail> policies) {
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
        PolicyChoiceViewHolder policyListViewHolder = new PolicyChoiceViewHolder();
        policyListViewHolder.policyName = (TextView) v.findViewById(R.id.tvPolicyName);

        // getSumInsured() must not be null. The placeholder check ignores case, so "SELECT" and
        // "select" match too.
        if (!policies.get(position).getSumInsured().equalsIgnoreCase("Select")) {

            // For ordinary entries, a null or empty display name falls back to the raw sum insured
            // text.
            if(policies.get(position).getDisplayName() != null && !policies.get(position).getDisplayName().equalsIgnoreCase("")){
                policyListViewHolder.policyName.setText(policies.get(position).getDisplayName() + "");
            }else{
                policyListViewHolder.policyName.setText(policies.get(position).getSumInsured() + "");
            }
        } else {
            // In the placeholder branch the display name must not be null, because
            // equalsIgnoreCase is called on it directly. An empty name falls back to the sum
            // insured text, which is the placeholder word itself.
            if (policies.get(position).getDisplayName().equalsIgnoreCase("")) {
                policyListViewHolder.policyName.setText(policies.get(position).getSumInsured() + "");
            } else
                policyListViewHolder.policyName.setText(policies.get(position).getDisplayName() + "");

        }


        // The font is read again from the asset file for every row.
        Typeface tv = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
        policyListViewHolder.policyName.setTypeface(tv);
        return v;
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so they change whenever the list is reordered.
        return i;
    }

    class PolicyChoiceViewHolder {
        TextView policyName;

    }
}
