/*
 * Shows each FlexiBenefit as one tab-layout row with its premium, benefit and partner name, in
 * list order; the item id is the position.
 */
package com.tallelix.prudent_plus.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.FlexiBenefit;

import java.util.List;

public class BenefitTabAdapter extends BaseAdapter {
    Activity activity;
    List<FlexiBenefit> benefits;
    LayoutInflater inflater;

    public BenefitTabAdapter(Activity activity, List<FlexiBenefit> list) {
        this.activity = activity;
        this.benefits = list;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return benefits.size();
    }

    @Override
    public Object getItem(int position) {
        return benefits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so no row state carries
        // over between positions.
        View view = inflater.inflate(R.layout.flexyadapter_tablayout, null);

        BenefitViewHolder holder = new BenefitViewHolder();
        holder.premiumView = (TextView) view.findViewById(R.id.tv_primium);
        holder.benefitView = (TextView) view.findViewById(R.id.tv_mybenifit);
        holder.partnerView = (TextView) view.findViewById(R.id.tv_partnername);

        // Concatenating with "" turns the value into text; a null object prints as "null" instead
        // of throwing.
        holder.premiumView.setText(""+benefits.get(position).getPremium());

        holder.benefitView.setText(""+benefits.get(position).getBenefit());

        // toString() runs before the concatenation, so a null partner name throws a
        // NullPointerException here rather than showing "null".
        holder.partnerView.setText(""+benefits.get(position).getPartnerName().toString());
        return view;
    }

    static class BenefitViewHolder {
        TextView premiumView, benefitView, partnerView;
    }
}
