/*
 * Shows one row per GPA insured detail with a sum insured and an employee premium, amounts in
 * rupee-prefixed grouped form. A display name, when present, replaces the formatted sum insured.
 * Each getView call inflates a new row and loads the font from assets.
 */
package com.tallelix.prudent_plus.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.InsuredDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GpaInsuredAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<InsuredDetail> items;
    LayoutInflater inflater;
    /**
     * Groups digits in thousands with no decimals, so 1500000 formats as "1,500,000".
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");

    public GpaInsuredAdapter(Activity activity, ArrayList<InsuredDetail> list) {
        this.activity = activity;
        this.items = list;

        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "ViewHolder"}) @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_gpa_insured, null);

        GpaInsuredViewHolder holder = new GpaInsuredViewHolder();
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

        holder.sumInsuredLabel = (TextView) view.findViewById(R.id.lbSumInsuredGPA);
        holder.premiumLabel = (TextView) view.findViewById(R.id.lbPremiumGPA);

        holder.sumInsuredValue = (TextView) view.findViewById(R.id.tvSumInsureValue);
        holder.premiumValue = (TextView) view.findViewById(R.id.tvPremiumValue);

        holder.sumInsuredLabel.setTypeface(font);
        holder.premiumLabel.setTypeface(font);
        holder.sumInsuredValue.setTypeface(font);
        holder.premiumValue.setTypeface(font);

        try {
            if (items.get(position).getSumInsNameDisplay() != null && !items.get(position).getSumInsNameDisplay().equalsIgnoreCase("")) {
                // The display name is shown as given, with no currency prefix or leading space.
                holder.sumInsuredValue.setText(items.get(position).getSumInsNameDisplay());
            } else {
                // Commas are stripped, then the value is parsed and rounded, so "250,000.50"
                // becomes 250001 and shows as " <RS> 250,001".
                int sumInsured = (int) Math.round(Double.parseDouble("" + items.get(position).getSumInsured().replace(",", "")));
                holder.sumInsuredValue.setText(" " + activity.getResources().getString(R.string.RS) + " " + amountFormat.format(sumInsured));
            }
            holder.sumInsuredLabel.setText("Sum Insured");

            // A failure here or in the sum insured parse is printed by the catch, and the later
            // text assignments in the block are skipped.
            int premium = (int) Math.round(Double.parseDouble("" + items.get(position).getEmpPremium().replace(",", "")));
            holder.premiumValue.setText(" " + activity.getResources().getString(R.string.RS) + " " + amountFormat.format(premium));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both tests pass only for an empty premium. INVISIBLE keeps the row's layout space,
        // unlike the GONE used in GmcInsuredAdapter.
        if (items.get(position).getEmpPremium().equalsIgnoreCase("")
                && items.get(position).getEmpPremium().length() <= 0) {
            holder.premiumLabel.setVisibility(View.INVISIBLE);
            holder.premiumValue.setVisibility(View.INVISIBLE);
        } else {
            holder.premiumLabel.setVisibility(View.VISIBLE);
            holder.premiumValue.setVisibility(View.VISIBLE);
        }

        return view;
    }

    class GpaInsuredViewHolder {
        TextView sumInsuredValue, premiumValue, sumInsuredLabel, premiumLabel;
    }
}
