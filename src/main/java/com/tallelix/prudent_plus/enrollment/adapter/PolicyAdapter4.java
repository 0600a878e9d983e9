package com.tallelix.prudent_plus.enrollment.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;

import java.util.ArrayList;

/**
 * One row per Enrollment that shows only the policy name in a custom font.
 */
public class PolicyAdapter4 extends BaseAdapter {
    Activity activity;
    ArrayList<Enrollment> policies;
    LayoutInflater inflater;

    public PolicyAdapter4(Activity activity, ArrayList<Enrollment> policies){
        this.activity = activity;
        this.policies = policies;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return policies.size();
    }

    @Override
    public Object getItem(int i) {
        return policies.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int item, View view, ViewGroup viewGroup) {

        View policyAdapterView = inflater.inflate(R.layout.row_policy,null);

        final PolicyViewHolder policyViewHolder=new PolicyViewHolder();
        policyViewHolder.policyNameText=(TextView)policyAdapterView.findViewById(R.id.tvPolicyName);
        policyViewHolder.policyNameText.setText(policies.get(item).getRatingValue());


        Typeface customFont = Typeface.createFromAsset(activity.getAssets(),"font/bahnschrift_0.ttf");
        policyViewHolder.policyNameText.setTypeface(customFont);

        return policyAdapterView;
    }

    class PolicyViewHolder{
        TextView policyNameText;
    }
}
