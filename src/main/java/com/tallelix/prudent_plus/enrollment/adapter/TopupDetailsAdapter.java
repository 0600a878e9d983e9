/*
 * Builds one row per CoveragePlan showing its type, its sum insured and a premium, plus either a
 * delete control or, on the base plan's row, a spinner of base sum insured options. User actions
 * go to the ByteIntListener as an event code and an int. A delete click reports the row position.
 * A spinner choice reports the chosen index, marked as changed or the same by comparing it with
 * coverages.get(0).getSelectedPosition(). Because the current base selection is read from the
 * first coverage, the base plan is expected at index 0.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.callbacks.ByteIntListener;
import com.tallelix.prudent_plus.enrollment.model.CoveragePlan;
import com.tallelix.prudent_plus.enrollment.model.SumInsuredDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TopupDetailsAdapter extends BaseAdapter {

    ArrayList<CoveragePlan> coverages;
    ArrayList<CoveragePlan> plans;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Language code: "ES", in any case, tints the delete icon with the sponsored colour, and every
     * other value uses the voluntary colour. It must not be null.
     */
    String language;
    /**
     * Options for the base spinner. When the list is empty, the base row shows its sum insured as
     * plain text instead.
     */
    ArrayList<SumInsuredDetail> baseSumInsuredOptions;
    /**
     * Receives delete and selection events. The click handlers call it without a null check, so it
     * must be set.
     */
    ByteIntListener actionListener;
    // Event codes passed to the action listener
    byte SELECT_CHANGED = 0, DELETE_CLICKED = 1, SELECT_SAME = 2;
    /**
     * Groups thousands with no fraction digits. The premium is rounded half-up first, so 1250.5
     * shows as "1,251".
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");


    public TopupDetailsAdapter(Activity activity, ArrayList<CoveragePlan> coverages, ArrayList<SumInsuredDetail> baseSumInsuredOptions, ArrayList<CoveragePlan> plans, String language,ByteIntListener actionListener) {
        this.activity = activity;
        this.coverages = coverages;
        this.baseSumInsuredOptions = baseSumInsuredOptions;
        this.plans = plans;
        this.language = language;
        inflater = activity.getLayoutInflater();
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        return coverages.size();
    }


    @Override
    public Object getItem(int position) {
        return coverages.get(position);
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so the listeners attached below are bound to this
        // row's position only.
        View v = inflater.inflate(R.layout.gpa_topup_details, null);
        TopupViewHolder topupViewHolder = new TopupViewHolder();
        topupViewHolder.coveragesLabel = (TextView) v.findViewById(R.id.txtCoverages);
        topupViewHolder.coveragesValue = (TextView) v.findViewById(R.id.edtCoverages);
        topupViewHolder.sumInsuredLabel = (TextView) v.findViewById(R.id.txtSumInsured);
        topupViewHolder.sumInsuredValue = (TextView) v.findViewById(R.id.edtSumInsured);
        topupViewHolder.premiumLabel = (TextView) v.findViewById(R.id.txtPremium);
        topupViewHolder.premiumValue = (TextView) v.findViewById(R.id.edtPremium);
        topupViewHolder.deleteLayout = (LinearLayout) v.findViewById(R.id.deleteTopUp);
        topupViewHolder.baseSumInsuredSpinner = (Spinner) v.findViewById(R.id.spBaseSuminsured);
        topupViewHolder.premiumLayout = (RelativeLayout) v.findViewById(R.id.premiumLayout);
        topupViewHolder.deleteImage = (ImageView) v.findViewById(R.id.img_delete);

        Typeface tv = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
        topupViewHolder.coveragesLabel.setTypeface(tv);
        topupViewHolder.coveragesValue.setTypeface(tv);
        topupViewHolder.sumInsuredLabel.setTypeface(tv);
        topupViewHolder.sumInsuredValue.setTypeface(tv);
        topupViewHolder.premiumLabel.setTypeface(tv);
        topupViewHolder.premiumValue.setTypeface(tv);

        if(language.equalsIgnoreCase("ES")){
            ViewCompat.setBackgroundTintList(topupViewHolder.deleteImage, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
        }else{
            ViewCompat.setBackgroundTintList(topupViewHolder.deleteImage, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
        }

        // "Topup Sum Insured" is relabelled "Voluntary Plan". Other names get a leading space.
        // getType() must not be null.
        if(coverages.get(position).getType().equalsIgnoreCase("Topup Sum Insured")){
            topupViewHolder.coveragesValue.setText("Voluntary Plan");
        }else{
            topupViewHolder.coveragesValue.setText(" "+ coverages.get(position).getType());
        }

        // A null or empty display name falls back to the raw sum insured, and both cases are
        // prefixed with a space.
        if (coverages.get(position).getSumInsuredNameDisplay() ==null || coverages.get(position).getSumInsuredNameDisplay().equalsIgnoreCase("")) {
            topupViewHolder.sumInsuredValue.setText(" "+coverages.get(position).getSumInsured());
        } else {
            topupViewHolder.sumInsuredValue.setText(" "+coverages.get(position).getSumInsuredNameDisplay());
        }

        // The base row never offers delete. When options exist, the spinner replaces the sum
        // insured text.
        if(coverages.get(position).getType().equalsIgnoreCase("Base Sum Insured")){
            topupViewHolder.deleteLayout.setVisibility(View.GONE );
            if(baseSumInsuredOptions.size()>0 ){
                topupViewHolder.baseSumInsuredSpinner.setVisibility(View.VISIBLE);
                topupViewHolder.sumInsuredValue.setVisibility(View.GONE);
                PolicyListAdapter policyListAdapter = new PolicyListAdapter(activity, baseSumInsuredOptions);
                topupViewHolder.baseSumInsuredSpinner.setAdapter(policyListAdapter);
                // The spinner's selection is set before its listener is attached below, so the
                // initial onItemSelected callback that Spinner delivers after layout reports
                // SELECT_SAME rather than SELECT_CHANGED.
                topupViewHolder.baseSumInsuredSpinner.setSelection(coverages.get(0).getSelectedPosition());
            }
        }else{
            topupViewHolder.deleteLayout.setVisibility(View.VISIBLE);
        }

        // A null premium leaves the premium layout at the visibility it has in the inflated
        // layout.
        if (coverages.get(position).getPremium() != null) {
            String premium = coverages.get(position).getPremium()+"";
            if(premium.equalsIgnoreCase("null") || premium.equalsIgnoreCase("")) {
                premium = "0";
            }
            // At this point the premium must be comma-free numeric text, because this parse sees
            // it unstripped; for example "1250.5" parses to 1250.5.
            double prem = Double.parseDouble(premium);
            // Only a positive premium is shown. Zero or a negative value hides the layout with
            // GONE.
            if (premium != null && !premium.equalsIgnoreCase("") && prem>0) {
                if (premium.equalsIgnoreCase("null")) {
                    premium = " ";
                }
                topupViewHolder.premiumLayout.setVisibility(View.VISIBLE);
                double premiumValue = Double.parseDouble(premium.replace(",", "") + "");
                premiumValue = Math.round(premiumValue);
                // Here the currency string and the amount have no space between them, unlike
                // CoverageSummaryAdapter.
                topupViewHolder.premiumValue.setText(" "+activity.getResources().getString(R.string.RS) + amountFormat.format(premiumValue));
            } else {
                topupViewHolder.premiumLayout.setVisibility(View.GONE);
            }

        }
        // Reports the row position, not a plan id, so the caller must remove that index from the
        // same list it passed in.
        topupViewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.onByteEvent(DELETE_CLICKED,position);
            }
        });
        // The listener is attached on every row, but it only fires for a row where the spinner
        // received an adapter, which is the base row.
        topupViewHolder.baseSumInsuredSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, with a stored position of 2, choosing 3 sends SELECT_CHANGED with
                // 3, and choosing 2 sends SELECT_SAME with 2. Both events carry the spinner index,
                // not a row position.
                if(coverages.get(0).getSelectedPosition()!= i) {
                    actionListener.onByteEvent(SELECT_CHANGED, i);
                }else{
                    actionListener.onByteEvent(SELECT_SAME, i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return v;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    /**
     * Holds the row's views for a single getView call; it is not kept as a view tag.
     */
    class TopupViewHolder {
        TextView coveragesLabel,coveragesValue ,premiumLabel,premiumValue,sumInsuredLabel,sumInsuredValue;
        Spinner baseSumInsuredSpinner;
        RelativeLayout premiumLayout;
        LinearLayout deleteLayout;
        ImageView deleteImage;

        }

}
