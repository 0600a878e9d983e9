/*
 * Fills a ListView with flexible benefits, one row each with the benefit name, the employee amount
 * with thousands grouping, an include checkbox and a read link. getView inflates a new row on
 * every call, picks pink or default styling from the country code and sets the checkbox from the
 * benefit's optFlexi flag. It then reports each later check change to ItemCheckListener with a
 * status string chosen from the benefit's allowAllMembers flag. The read link opens the benefit's
 * brochure URI with ACTION_VIEW when it is not empty.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.FlexiBenefit;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FlexiDetailsAdapter extends BaseAdapter {
    ArrayList<FlexiBenefit> details;
    ItemCheckListener listener;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Groups thousands and keeps no decimals, rounding half-even; for example, 1234567.6 formats
     * as "1,234,568".
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");
    String countryCode;

    /**
     * position is the row index in details, status is "CALL_API" or "ADD_DATA", and status1 is the
     * checkbox's new checked state.
     */
    public interface ItemCheckListener{
        public void onItemChecked(int position, String status, boolean status1);
    }

    public FlexiDetailsAdapter(ArrayList<FlexiBenefit> details, Activity activity, String countryCode,
                               ItemCheckListener listener) {
        this.details = details;
        this.activity = activity;

        inflater = activity.getLayoutInflater();
        this.countryCode = countryCode;
        this.listener = listener;
        // debugFlag is compared as text and must not be null; the size is printed only when it
        // reads "true" in any letter case.
        if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
            System.out.println("list size in adapter "+details.size());
        }
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The passed convertView is replaced by a fresh inflation with no parent, so each call
        // builds a new row and a new holder.
        convertView = inflater.inflate(R.layout.enr_flexidetailsadapter,null);
        final DetailViewHolder holder = new DetailViewHolder();
        holder.insuredName = (TextView) convertView
                .findViewById(R.id.tvinsuredname);
        holder.price = (TextView) convertView
                .findViewById(R.id.tvPrice);
        holder.readLink = (TextView) convertView
                .findViewById(R.id.tvRead);
        holder.includeCheckBox = (CheckBox) convertView
                .findViewById(R.id.checkboxinclude);
        holder.topupBackground = (LinearLayout) convertView
                .findViewById(R.id.linear_topupbagkclor);
        holder.userIcon = (ImageView) convertView
                .findViewById(R.id.ivUserIcon);

        // The typeface is loaded from assets again for every row built.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),
                "font/OpenSans-Regular.ttf");
        holder.insuredName.setTypeface(tf);
        holder.price.setTypeface(tf);

        // "ES" in any letter case gets the pink icon and checkbox selector, and every other code
        // gets the default ones. Both branches set the checked state the same way.
        if (countryCode.equalsIgnoreCase("ES")) {
            holder.userIcon
                    .setImageDrawable(activity.getResources()
                            .getDrawable(R.mipmap.uncheck_pink));
            holder.includeCheckBox
                    .setButtonDrawable(activity.getResources()
                            .getDrawable(R.drawable.checkbox_selector_pink));

            // The checked state is set before the change listener is attached below, so restoring
            // it does not call onItemChecked. Only "Y" in any letter case counts as checked, and
            // getOptFlexi() must not be null.
            if(details.get(position).getOptFlexi().equalsIgnoreCase("Y")) {
                holder.includeCheckBox.setChecked(true);
            } else {
                holder.includeCheckBox.setChecked(false);
            }
        } else {
            holder.userIcon
                    .setImageDrawable(activity.getResources()
                            .getDrawable(R.mipmap.uncheck));
            holder.includeCheckBox
                    .setButtonDrawable(activity.getResources()
                            .getDrawable(R.drawable.checkbox_selector));
            if(details.get(position).getOptFlexi().equalsIgnoreCase("Y")) {
                holder.includeCheckBox.setChecked(true);
            } else {
                holder.includeCheckBox.setChecked(false);
            }
        }

        // This fires only for changes after the row is built. The parameter b and isChecked()
        // carry the same state here.
        holder.includeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (holder.includeCheckBox.isChecked()) {

                    holder.includeCheckBox.setChecked(true);

                    // Only "N" in any letter case gives "ADD_DATA"; any other value, including an
                    // empty one, gives "CALL_API". getAllowAllMembers() must not be null.
                    if (!details.get(position).getAllowAllMembers().equalsIgnoreCase("N")) {
                        listener.onItemChecked(position, "CALL_API", true);
                    } else {

                        listener.onItemChecked(position, "ADD_DATA", true);
                    }

                } else {

                    holder.includeCheckBox.setChecked(false);

                    if (!details.get(position).getAllowAllMembers().equalsIgnoreCase("N")) {
                        listener.onItemChecked(position, "CALL_API", false);
                    } else {

                        listener.onItemChecked(position, "ADD_DATA", false);
                    }

                }
            }
        });

        holder.readLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty brochure string makes the tap do nothing; the brochure must not be
                // null. Any other text is parsed as a URI and handed to whatever activity handles
                // ACTION_VIEW.
                if (!details.get(position).getBrochure().equalsIgnoreCase("")) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(details.get(position).getBrochure()));
                    activity.startActivity(i);
                }
            }
        });

        holder.insuredName.setText(details.get(position).getBenefitName());
        // The employee amount must be numeric text, or parseDouble throws NumberFormatException.
        // For example, "2500.0" is shown as "2,500".
        double price = Double.parseDouble(details.get(position).getEmployeeAmount());
        holder.price.setText(amountFormat.format(price));

        return convertView;
    }

    /**
     * Holds one row's views; it lives only for one getView call and is not stored on the row.
     */
    class DetailViewHolder {
        LinearLayout topupBackground;

        TextView insuredName;

        TextView price;

        ImageView userIcon;

        TextView readLink;

        CheckBox includeCheckBox;
    }
}
