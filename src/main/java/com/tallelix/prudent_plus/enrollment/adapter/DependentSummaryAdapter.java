/*
 * Lists FlexiMember dependents as summary rows showing the benefit name, the relation and the
 * premium value, and opens a small details dialog when a name is tapped. getView builds each row
 * from the dependents list and fills it directly, and showDependentDialog reads the same list for
 * the chosen position. The dialog is modal and non-cancelable, and it closes only through its
 * close icon.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.FlexiMember;

import java.util.ArrayList;

public class DependentSummaryAdapter extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    String status = "";
    ArrayList<FlexiMember> dependents;
    /**
     * Holds the dialog most recently built by showDependentDialog; the close icon dismisses
     * whatever this field refers to.
     */
    Dialog popupDialog;

    public DependentSummaryAdapter(Activity activity, ArrayList<FlexiMember> dependents, String status) {
        this.activity = activity;
        this.dependents = dependents;
        this.inflater = activity.getLayoutInflater();
        this.status = status;
    }

    @Override
    public int getCount() {
        // The list is read by reference, so the count follows its current size and the list must
        // be non-null.
        return dependents.size();
    }

    @Override
    public Object getItem(int position) {
        return dependents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View view = inflater.inflate(R.layout.enr_dependent_newsummary, null);
        SummaryHolder summaryHolder = new SummaryHolder();
        summaryHolder.depName = (TextView) view.findViewById(R.id.tvDepName);
        summaryHolder.depRelation = (TextView) view.findViewById(R.id.tvDepRel);
        summaryHolder.sumInsured = (TextView) view.findViewById(R.id.tvSumInsured);
        summaryHolder.groupDivider = view.findViewById(R.id.viewGroup);
        summaryHolder.depName = (TextView) view.findViewById(R.id.tvDepName);
        summaryHolder.spLayout = (LinearLayout) view.findViewById(R.id.llSp);
        summaryHolder.sumInsuredLayout = (LinearLayout) view.findViewById(R.id.llSuminsured);
        summaryHolder.premiumLayout = (LinearLayout) view.findViewById(R.id.llPremium);

        Typeface face = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
        summaryHolder.depName.setTypeface(face);
        summaryHolder.depRelation.setTypeface(face);
        summaryHolder.sumInsured.setTypeface(face);

        summaryHolder.depName.setText(dependents.get(position).getBenefitName());
        summaryHolder.depRelation.setText(dependents.get(position).getRelation());
        // Despite the field name, this view shows the premium value, with a leading space.
        summaryHolder.sumInsured.setText(" " + dependents.get(position).getPremiumValue());

        summaryHolder.depName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDependentDialog(position);
            }
        });

        // The premium value must be non-null. An empty value hides the figure. Otherwise the
        // figure is shown, and the group divider appears above every row but the first; for
        // position 0 it keeps the layout's default visibility.
        if (dependents.get(position).getPremiumValue().equalsIgnoreCase("")) {
            summaryHolder.sumInsured.setVisibility(View.GONE);
        } else {
            summaryHolder.sumInsured.setVisibility(View.VISIBLE);
            if (position > 0) {
                summaryHolder.groupDivider.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Reuses the member popup layout but fills only name and relation from the dependent. The date
     * of birth and gender views keep the layout's text, and the sum insured, premium and their
     * layouts are hidden.
     */
    public void showDependentDialog(int position) {
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

        popupDialog = new Dialog(activity);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches and the back key cannot dismiss the dialog, so only the close icon ends
        // it.
        popupDialog.setCanceledOnTouchOutside(false);
        popupDialog.setCancelable(false);
        popupDialog.setContentView(R.layout.enr_popup_gmc);

        TextView details = (TextView) popupDialog.findViewById(R.id.tvDetails);
        TextView dob = (TextView) popupDialog.findViewById(R.id.tvDateOfBirth);
        TextView labelDOB = (TextView) popupDialog.findViewById(R.id.lbDob);
        TextView relation = (TextView) popupDialog.findViewById(R.id.tvRelation);
        TextView labelRelation = (TextView) popupDialog.findViewById(R.id.lbRelation);
        TextView labelName = (TextView) popupDialog.findViewById(R.id.txtName);
        TextView name = (TextView) popupDialog.findViewById(R.id.edtName);
        TextView labelGender = (TextView) popupDialog.findViewById(R.id.txtGender);
        TextView gender = (TextView) popupDialog.findViewById(R.id.edtGender);
        TextView labelSuminsured = (TextView) popupDialog.findViewById(R.id.txtSuminsured);
        TextView suminsured = (TextView) popupDialog.findViewById(R.id.edtSuminsured);
        TextView labelPremium = (TextView) popupDialog.findViewById(R.id.txtPremium);
        TextView premium = (TextView) popupDialog.findViewById(R.id.edtPremium);
        ImageView closeDialog = (ImageView) popupDialog.findViewById(R.id.ivClose);

        LinearLayout suminsuredLayout = (LinearLayout) popupDialog.findViewById(R.id.suminsuedLayout);
        LinearLayout premiumLayout = (LinearLayout) popupDialog.findViewById(R.id.premiumLayout);

        suminsuredLayout.setVisibility(View.GONE);
        premiumLayout.setVisibility(View.GONE);

        details.setTypeface(face);
        dob.setTypeface(face);
        relation.setTypeface(face);
        labelDOB.setTypeface(face);
        labelRelation.setTypeface(face);
        labelName.setTypeface(face);
        name.setTypeface(face);
        labelGender.setTypeface(face);
        gender.setTypeface(face);
        labelSuminsured.setTypeface(face);
        suminsured.setTypeface(face);
        labelPremium.setTypeface(face);
        premium.setTypeface(face);

        name.setText(": " + dependents.get(position).getBenefitName());
        relation.setText(": " + dependents.get(position).getRelation());

        premium.setVisibility(View.GONE);
        labelPremium.setVisibility(View.GONE);

        closeDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });
        popupDialog.show();
    }

    class SummaryHolder {

        TextView depName, depRelation;
        TextView sumInsured;
        View groupDivider;
        LinearLayout spLayout;
        LinearLayout sumInsuredLayout;
        LinearLayout premiumLayout;
    }
}
