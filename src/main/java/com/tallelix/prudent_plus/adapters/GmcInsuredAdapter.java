/*
 * Shows one row per GMC insured item, with sum insured, premium and the covered members in a
 * nested ListView driven by a DependentAdapter. Approved claim and balance amounts appear only for
 * settled claims with a non-zero approved amount. Each call to getView inflates a new row, loads
 * the font from assets and builds a new member adapter, and nothing is reused between positions.
 */
package com.tallelix.prudent_plus.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.GmcInsuredItem;

import java.util.ArrayList;

public class GmcInsuredAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<GmcInsuredItem> items;
    LayoutInflater inflater;

    public GmcInsuredAdapter(Activity activity, ArrayList<GmcInsuredItem> list) {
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

    @SuppressLint({"ViewHolder", "InflateParams"}) @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_gmc_insured, null);

        GmcInsuredViewHolder holder = new GmcInsuredViewHolder();
        // The typeface is loaded from assets on every getView call and applied to all six text
        // views below.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

        holder.sumInsuredView = (TextView) view.findViewById(R.id.lbSumInsuredGmc);
        holder.premiumLabelView = (TextView) view.findViewById(R.id.lbPrimiumGmc);

        holder.insuredView = (TextView) view.findViewById(R.id.tvInsured);
        holder.premiumView = (TextView) view.findViewById(R.id.tvPremium);

        holder.insuredList = (ListView) view.findViewById(R.id.lvInsured);

        holder.claimApprovedLayout = (LinearLayout) view.findViewById(R.id.llClaimApprovedAmount);
        holder.claimApprovedView = (TextView) view.findViewById(R.id.tvClaimApprovedAmount);

        holder.balanceLayout = (LinearLayout) view.findViewById(R.id.llBalanceSumInsured);
        holder.balanceView = (TextView) view.findViewById(R.id.tvBalanceSumInsured);

        holder.sumInsuredView.setTypeface(font);
        holder.premiumLabelView.setTypeface(font);
        holder.insuredView.setTypeface(font);
        holder.premiumView.setTypeface(font);
        holder.balanceView.setTypeface(font);
        holder.claimApprovedView.setTypeface(font);

        // Claim and balance lines show only when the TPA status is "Settled", ignoring case, and
        // the approved amount is not one of "0.00", "0" or "00". For example, "0.0" is not in that
        // list and still shows. All other statuses hide both lines.
        if (items.get(position).getTpaStatus().equalsIgnoreCase("Settled")) {
            if (items.get(position).getClaimApprovedAmount().equalsIgnoreCase("0.00")
                    || items.get(position).getClaimApprovedAmount().equalsIgnoreCase("0")
                    || items.get(position).getClaimApprovedAmount().equalsIgnoreCase("00")) {
                holder.balanceLayout.setVisibility(View.GONE);
                holder.claimApprovedLayout.setVisibility(View.GONE);
            } else {
                holder.balanceView.setText(" " + items.get(position).getBalanceSumInsured());
                holder.claimApprovedView.setText(" " + items.get(position).getClaimApprovedAmount());

                holder.claimApprovedLayout.setVisibility(View.VISIBLE);
                holder.balanceLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.claimApprovedLayout.setVisibility(View.GONE);
            holder.balanceLayout.setVisibility(View.GONE);
        }

        try {
            // A non-empty display name is preferred. Otherwise the raw sum insured is shown, with
            // a leading space and no currency prefix.
            if (items.get(position).getSumInsuredDisplayName() != null && !items.get(position).getSumInsuredDisplayName().equalsIgnoreCase("")) {
                holder.insuredView.setText(" " + items.get(position).getSumInsuredDisplayName());
            } else {
                holder.insuredView.setText(" " + items.get(position).getSumInsured());
            }

            // Commas are removed before parsing and the result is rounded, so "1,234.60" becomes
            // 1235 and shows as " <RS> 1235". A null or non-numeric premium throws, which the
            // catch prints, and the premium text stays as laid out.
            int premium = (int) Math.round(Double.parseDouble("" + items.get(position).getPremium().replace(",", "")));
            holder.premiumView.setText(" " + activity.getResources().getString(R.string.RS) + " " + premium);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both tests pass only for an empty string, which hides the label and value with GONE. A
        // null premium throws here, because this check is outside the try.
        if (items.get(position).getPremium().equalsIgnoreCase("")
                && items.get(position).getPremium().length() <= 0) {
            holder.premiumLabelView.setVisibility(View.GONE);
            holder.premiumView.setVisibility(View.GONE);
        } else {
            holder.premiumView.setVisibility(View.VISIBLE);
            holder.premiumLabelView.setVisibility(View.VISIBLE);
        }

        // A new DependentAdapter fills the nested list with this item's members on every bind.
        DependentAdapter insuredAdapter = new DependentAdapter(activity, items.get(position).getMembers());
        holder.insuredList.setAdapter(insuredAdapter);

        return view;
    }

    static class GmcInsuredViewHolder {
        TextView sumInsuredView, premiumLabelView, insuredView, premiumView;
        TextView claimApprovedView, balanceView;
        LinearLayout claimApprovedLayout, balanceLayout;
        ListView insuredList;
    }
}
