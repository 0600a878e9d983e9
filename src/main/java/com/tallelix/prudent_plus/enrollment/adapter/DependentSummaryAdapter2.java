/*
 * Shows insured members as summary rows with beneficiary name, relation and one amount column
 * whose content depends on claimType. getView builds a fresh enr_dependent_newsummary row per
 * position, picks the amount text from claimType and the member's TPA status and SA name, then
 * hides the amount when the SA name is empty. Tapping a name opens showDetailsDialog for that
 * position, which reads the same list and keeps the dialog in the shared field until its close
 * image is tapped.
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
import com.tallelix.prudent_plus.enrollment.model.InsuredMember;

import java.util.ArrayList;

public class DependentSummaryAdapter2 extends BaseAdapter {
	Activity activity;
	ArrayList<InsuredMember> dependents;
	LayoutInflater inflater;
	Dialog dialog;
	String sectionName = "";

	/**
	 * claimType is matched ignoring case against SUM INSURED, Claim Approved Amount and Balance
	 * Sum Insured; any other value leaves the amount text unset.
	 */
	public DependentSummaryAdapter2(Activity activity, ArrayList<InsuredMember> dependents,String sectionName,String claimType) {
		this.activity = activity;
		this.dependents = dependents;
		inflater = activity.getLayoutInflater();
		this.sectionName = sectionName;
		this.claimType = claimType;
	}

	@Override
	public int getCount() {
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

	/**
	 * The field initialiser runs before the constructor body, so the constructor's value wins; a
	 * null claimType would make getView throw on equalsIgnoreCase.
	 */
	String claimType = "";
	
	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated each time and convertView is not used, which is what the
		// ViewHolder lint suppression covers.
		View row = inflater.inflate(R.layout.enr_dependent_newsummary, null);
		DependentSummaryHolder dependentHolder = new DependentSummaryHolder();

		dependentHolder.nameView = (TextView) row.findViewById(R.id.tvDepName);

		dependentHolder.relationView = (TextView) row.findViewById(R.id.tvDepRel);
		
		dependentHolder.sumInsuredView = (TextView) row.findViewById(R.id.tvSumInsured);
		
		dependentHolder.groupView = row.findViewById(R.id.viewGroup);
		
		dependentHolder.nameView = (TextView) row.findViewById(R.id.tvDepName);
		dependentHolder.spLayout = (LinearLayout) row.findViewById(R.id.llSp);

		dependentHolder.sumInsuredLayout = (LinearLayout) row.findViewById(R.id.llSuminsured);
		
		dependentHolder.premiumLayout = (LinearLayout) row.findViewById(R.id.llPremium);

		Typeface face = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
		dependentHolder.nameView.setTypeface(face);
		dependentHolder.relationView.setTypeface(face);
		dependentHolder.sumInsuredView.setTypeface(face);

		String firstName = dependents.get(position).getBeneficiary();
		dependentHolder.nameView.setText(firstName);
		dependentHolder.relationView.setText(dependents.get(position).getRelation());
		
		if(claimType.equalsIgnoreCase("SUM INSURED")){
			dependentHolder.sumInsuredView.setText(" " + dependents.get(position).getSaName());
			
		}
		// Only one branch of this chain runs per claimType; in SUM INSURED mode the SA name itself
		// is the amount text.
		if(claimType.equalsIgnoreCase("SUM INSURED")){
			dependentHolder.sumInsuredView.setText(" " + dependents.get(position).getSaName());
			
		}else if(claimType.equalsIgnoreCase("Claim Approved Amount")){
			
			// In both claim modes the figure is shown only when TPA status and SA name are both
			// non-empty, else a dash; both getters must be non-null here.
			if (!dependents.get(position).getTpaStatus().equalsIgnoreCase("") && !dependents.get(position).getSaName().equalsIgnoreCase("")) {
				dependentHolder.sumInsuredView.setText(" " + dependents.get(position).getClaimApprovedAmount());
			} else {
				dependentHolder.sumInsuredView.setText("-");
			}
		}else if(claimType.equalsIgnoreCase("Balance Sum Insured")){
			if (!dependents.get(position).getTpaStatus().equalsIgnoreCase("") && !dependents.get(position).getSaName().equalsIgnoreCase("")) {
				dependentHolder.sumInsuredView.setText(" " + dependents.get(position).getBalanceSumInsured());
			} else {
				dependentHolder.sumInsuredView.setText("-");
			}
		}
		
		// Only the name view opens the details dialog, bound to this row's position.
		dependentHolder.nameView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 showDetailsDialog(position);
			}
		});
		
		// An empty SA name hides the amount view entirely, so in the claim modes the dash set
		// above is never seen for such rows. getSaName must not be null here, unlike in
		// showDetailsDialog, which checks for null.
		if(dependents.get(position).getSaName().equalsIgnoreCase("")){
			dependentHolder.sumInsuredView.setVisibility(View.GONE);
		}else{
			dependentHolder.sumInsuredView.setVisibility(View.VISIBLE);
			
			// The group view is set visible only for rows after the first that have an SA name;
			// the first row never sets it here.
			if(position>0){
				dependentHolder.groupView.setVisibility(View.VISIBLE);
			}
		}
		
		
		
		return row;
	
}



/**
 * Builds a modal, title-less member dialog that Back and outside touches can't close; the ivClose
 * image dismisses it. Name, relation, gender, date of birth and SA name are shown after a colon
 * prefix.
 */
public void showDetailsDialog(final int position) {

	Typeface face = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
	dialog = new Dialog(activity);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setCanceledOnTouchOutside(false);
	dialog.setCancelable(false);
		
		dialog.setContentView(R.layout.enr_popup_gmc);
	
	TextView txtAddressItem = (TextView) dialog.findViewById(R.id.tvDetails);
	TextView dobView = (TextView) dialog.findViewById(R.id.tvDateOfBirth);
	TextView dobLabel = (TextView) dialog.findViewById(R.id.lbDob);
	TextView relationView = (TextView) dialog.findViewById(R.id.tvRelation);
	TextView relationLabel = (TextView) dialog.findViewById(R.id.lbRelation);
	TextView txtName = (TextView) dialog.findViewById(R.id.txtName);
	TextView edtName = (TextView) dialog.findViewById(R.id.edtName);
	TextView txtGender = (TextView) dialog.findViewById(R.id.txtGender);
	TextView edtGender = (TextView) dialog.findViewById(R.id.edtGender);
	TextView txtSuminsured = (TextView) dialog.findViewById(R.id.txtSuminsured);
	TextView edtSuminsured = (TextView) dialog.findViewById(R.id.edtSuminsured);
	TextView txtpremium = (TextView) dialog.findViewById(R.id.txtPremium);
	TextView edtpremium = (TextView) dialog.findViewById(R.id.edtPremium);
	
	ImageView btnOk = (ImageView) dialog.findViewById(R.id.ivClose);
	
	LinearLayout lv = (LinearLayout) dialog.findViewById(R.id.suminsuedLayout);
	LinearLayout pl = (LinearLayout) dialog.findViewById(R.id.premiumLayout);
	
	// Both containers are hidden, and nothing in this class makes them visible again.
	lv.setVisibility(View.GONE);
	pl.setVisibility(View.GONE);
	
	
	txtAddressItem.setTypeface(face);
	dobView.setTypeface(face);
	relationView.setTypeface(face);
	dobLabel.setTypeface(face);
	relationLabel.setTypeface(face);
	txtName.setTypeface(face);
	edtName.setTypeface(face);
	txtGender.setTypeface(face);
	edtGender.setTypeface(face);
	txtSuminsured.setTypeface(face);
	edtSuminsured.setTypeface(face);
	txtpremium.setTypeface(face);
	edtpremium.setTypeface(face);	
	
	edtName.setText(": " + dependents.get(position).getBeneficiary());
	relationView.setText(": " + dependents.get(position).getRelation());
	edtGender.setText(": " + dependents.get(position).getGender());
	dobView.setText(": " + dependents.get(position).getDob());
	edtSuminsured.setText(": " + dependents.get(position).getSaName());
	
	// Null is checked before equalsIgnoreCase, so a missing SA name hides its label and value
	// rather than throwing; edtSuminsured already holds ": null" but is hidden.
	if(null==dependents.get(position).getSaName() || dependents.get(position).getSaName().equalsIgnoreCase("")){
		edtSuminsured.setVisibility(View.GONE);
		txtSuminsured.setVisibility(View.GONE);
	}
	
	// Premium label and value are always hidden in this dialog.
	edtpremium.setVisibility(View.GONE);
	txtpremium.setVisibility(View.GONE);
	
	btnOk.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			dialog.dismiss();
		}
	});
	dialog.show();
}

	/**
	 * Groups one bind's view lookups; the click listener captures only the position, not this
	 * holder.
	 */
	class DependentSummaryHolder {
		TextView nameView;
		TextView relationView;
		TextView sumInsuredView;
		LinearLayout spLayout;
		LinearLayout sumInsuredLayout;
		LinearLayout premiumLayout;
		View groupView;
	}
}
