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

/**
 * One row per GTL InsuredDetail showing the sum assured and premium, both rounded and grouped.
 * When rider rows (accident, critical illness, terminal illness) were merged into the list, each
 * row also shows its cover name, so base and rider rows can be told apart.
 */
public class InsuredGpaAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<InsuredDetail> items;
    LayoutInflater inflater;
    /**
     * True when the list holds rider rows as well as base rows. It only shows or hides the cover
     * name column.
     */
    boolean hasRider;
    /**
     * Groups thousands and drops decimals, e.g. 1234567 becomes "1,234,567", using the default
     * locale's separators.
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");

    public InsuredGpaAdapter(Activity activity, ArrayList<InsuredDetail> list, boolean hasRider) {
        this.activity = activity;
        this.items = list;
        this.hasRider = hasRider;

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
        View view = inflater.inflate(R.layout.row_gtl_insured, null);

        GtlInsuredViewHolder holder = new GtlInsuredViewHolder();
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

        holder.coverNameValue = (TextView) view.findViewById(R.id.tvInsuredDetails);
        holder.sumInsuredLabel = (TextView) view.findViewById(R.id.lbSumInsuredGTL);
        holder.premiumLabel = (TextView) view.findViewById(R.id.lbPremiumGTL);

        holder.sumInsuredValue = (TextView) view.findViewById(R.id.tvSumInsureValue);
        holder.premiumValue = (TextView) view.findViewById(R.id.tvPremiumValue);

        holder.coverNameValue.setTypeface(font);
        holder.sumInsuredLabel.setTypeface(font);
        holder.premiumLabel.setTypeface(font);
        holder.sumInsuredValue.setTypeface(font);
        holder.premiumValue.setTypeface(font);

        // The cover name is shown only when rider rows were merged in. A list of base rows alone
        // needs no name column.
        if (hasRider) {
            holder.coverNameValue.setText("" + items.get(position).getInsuredDetails());
            holder.coverNameValue.setVisibility(View.VISIBLE);
        } else {
            holder.coverNameValue.setVisibility(View.GONE);
        }

        try {
            // The text form is shown as is, without the currency prefix. Otherwise the amount is
            // parsed, rounded and prefixed with R.string.RS.
            if (items.get(position).getSumInsNameDisplay() != null && !items.get(position).getSumInsNameDisplay().equalsIgnoreCase("")) {
                holder.sumInsuredValue.setText(items.get(position).getSumInsNameDisplay());
            } else {
                int sumInsured = (int) Math.round(Double.parseDouble("" + items.get(position).getSumInsured().replace(",", "")));
                holder.sumInsuredValue.setText(" " + activity.getResources().getString(R.string.RS) + " " + amountFormat.format(sumInsured));
            }

            // This shares the try with the sum assured, so if that parse fails the premium value
            // is never set.
            int premium = (int) Math.round(Double.parseDouble("" + items.get(position).getEmpPremium().replace(",", "")));
            holder.premiumValue.setText(" " + activity.getResources().getString(R.string.RS) + " " + amountFormat.format(premium));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty premium hides its label and value; INVISIBLE keeps the space in the row, as for
        // GPA rows.
        if (items.get(position).getEmpPremium().equalsIgnoreCase("")) {
            holder.premiumLabel.setVisibility(View.INVISIBLE);
            holder.premiumValue.setVisibility(View.INVISIBLE);
        } else {
            holder.premiumLabel.setVisibility(View.VISIBLE);
            holder.premiumValue.setVisibility(View.VISIBLE);
        }

        return view;
    }

    class GtlInsuredViewHolder {
        TextView coverNameValue, sumInsuredValue, premiumValue, sumInsuredLabel, premiumLabel;
    }
}
