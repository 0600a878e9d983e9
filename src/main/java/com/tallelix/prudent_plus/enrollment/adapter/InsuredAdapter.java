/*
 * Renders each GmcInsuredItem as a card with sum insured, claim figures, premium and a nested list
 * of members, with extra visibility rules when mode is M. getView builds a fresh row per position,
 * derives what to show from the item's string fields, and gives the embedded ListView a
 * DependentAdapter3 built from the item's members. Tapping the premium link calls showFadePopup
 * and then showPremiumNote. The first stores a full-screen overlay in the fadePopup field, which
 * the note's close image later dismisses along with the note, so the two must run in that order.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.GmcInsuredItem;
import com.tallelix.prudent_plus.model.Member;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class InsuredAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<GmcInsuredItem> insureds;
	LayoutInflater inflater;
	String insuredTitle;
	String mode = "";
	ArrayList<Member> relations;
	/**
	 * Rounded premiums are formatted with grouping and no decimals in default locale symbols, e.g.
	 * 1234567 becomes 1,234,567.
	 */
	DecimalFormat amountFormat = new DecimalFormat("#,###,###");
	/**
	 * Shared between showFadePopup and the note's close handler; it stays null until showFadePopup
	 * runs.
	 */
	private PopupWindow fadePopup;
	
	public InsuredAdapter(Activity activity, ArrayList<GmcInsuredItem> insureds,String mode,ArrayList<Member> relations,String insuredTitle) {
		this.activity = activity;
		this.insureds = insureds;
		inflater = activity.getLayoutInflater();
		this.mode = mode;
		this.relations = relations;
		this.insuredTitle = insuredTitle;
	}
	
	@Override
	public int getCount() {
		return insureds.size();
	}

	@Override
	public Object getItem(int position) {
		return insureds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row and holder are built per call and convertView is ignored, so every bind also
		// builds a new nested adapter.
		View row = inflater.inflate(R.layout.enr_row_gmc_insured, null);
		InsuredHolder insuredHolder = new InsuredHolder();
		Typeface face = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

		insuredHolder.sumInsuredLabel = (TextView) row.findViewById(R.id.lbSumInsuredGmc);
		
		insuredHolder.premiumLabel = (TextView) row.findViewById(R.id.lbPrimiumGmc);

		insuredHolder.insuredView = (TextView) row.findViewById(R.id.tvInsured);
		
		insuredHolder.claimApprovedView = (TextView) row.findViewById(R.id.tvClaimApprovedAmmount);
		
		insuredHolder.balanceView = (TextView) row.findViewById(R.id.tvBalanceSumInsured);
		
		insuredHolder.premiumView = (TextView) row.findViewById(R.id.tvPremium);

		insuredHolder.insuredList = (ListView) row.findViewById(R.id.lvInsured);

		insuredHolder.spLayout = (LinearLayout) row.findViewById(R.id.llSp);

		insuredHolder.premiumLayout = (LinearLayout) row.findViewById(R.id.llPremium);
		
		insuredHolder.balanceLayout = (LinearLayout) row.findViewById(R.id.ll_BalanceSumInsured);
		
		insuredHolder.claimLayout = (LinearLayout) row.findViewById(R.id.ll_claimApprovedAmmount);
		
		insuredHolder.designLayout = (LinearLayout) row.findViewById(R.id.llDesign);

		insuredHolder.insuredSpinner = (Spinner) row.findViewById(R.id.spInsured);
		
		insuredHolder.premiumLink = (TextView) row.findViewById(R.id.premiumtxt);
		// OR-ing in UNDERLINE_TEXT_FLAG underlines the link while keeping the view's other paint
		// flags.
		insuredHolder.premiumLink.setPaintFlags(insuredHolder.premiumLink.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		
		insuredHolder.sumInsuredLabel.setTypeface(face);
		insuredHolder.premiumLabel.setTypeface(face);
		insuredHolder.insuredView.setTypeface(face);
		insuredHolder.claimApprovedView.setTypeface(face);
		insuredHolder.balanceView.setTypeface(face);
		insuredHolder.premiumView.setTypeface(face);
		// A null typeface with ITALIC gives the default family in italic, so the link does not use
		// the asset font.
		insuredHolder.premiumLink.setTypeface(null, Typeface.ITALIC);
		
		
		
		// The display name wins when present; a null or empty one falls back to the raw sum
		// insured text.
		if(null==insureds.get(position).getSumInsuredDisplayName() || insureds.get(position).getSumInsuredDisplayName().equalsIgnoreCase("")){
			insuredHolder.insuredView.setText(" " + insureds.get(position).getSumInsured());
		}else{
			insuredHolder.insuredView.setText(" "+insureds.get(position).getSumInsuredDisplayName());
		}
		
		
		// Claim figures appear only for a Settled TPA status (any case) with a non-zero approved
		// amount, and only the exact strings 0.00, 0 and 00 count as zero. getTpaStatus and
		// getClaimApprovedAmount must not be null.
		if(insureds.get(position).getTpaStatus().equalsIgnoreCase("Settled")){
			
			if(insureds.get(position).getClaimApprovedAmount().equalsIgnoreCase("0.00") || insureds.get(position).getClaimApprovedAmount().equalsIgnoreCase("0") || insureds.get(position).getClaimApprovedAmount().equalsIgnoreCase("00")){
				
				insuredHolder.balanceLayout.setVisibility(View.GONE);
				insuredHolder.claimLayout.setVisibility(View.GONE);
				
			}else{
				insuredHolder.balanceView.setText(" "+insureds.get(position).getBalanceSumInsured());
				insuredHolder.claimApprovedView.setText(" "+insureds.get(position).getClaimApprovedAmount());
				insuredHolder.balanceLayout.setVisibility(View.VISIBLE);
				insuredHolder.claimLayout.setVisibility(View.VISIBLE);
				
			}
		}else{
			
			insuredHolder.balanceLayout.setVisibility(View.GONE);
			insuredHolder.claimLayout.setVisibility(View.GONE);
		}
		
		
		
		
		
		// The note link is hidden when the note is empty. getPolicyId must not be null.
		if(insureds.get(position).getPolicyId().equalsIgnoreCase("")){
			insuredHolder.premiumLink.setVisibility(View.GONE);
		}
		
		insuredHolder.premiumLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFadePopup();
				// The note shows the item's getPolicyId text; the overlay is created first so the
				// note's close handler can dismiss it.
				showPremiumNote(""+insureds.get(position).getPolicyId());
			}
		});
		
		// Commas are stripped before parsing, so getPremium must not be null; 12,345.6 becomes
		// 12345.6, and a literal null or empty premium becomes 0.
		String strPremium = ""+insureds.get(position).getPremium().replace(",", "");
		
		if(strPremium.equalsIgnoreCase("null") || strPremium.equalsIgnoreCase("")){
			
			strPremium = "0";
		}
		
		// Any other text that is not a decimal number makes parseDouble throw
		// NumberFormatException out of getView.
		double amt = Double.parseDouble(strPremium);
		
		// Only a positive premium shows the premium layout; zero or a negative value hides it.
		if(null == strPremium || strPremium.equalsIgnoreCase("") || amt<=0){
			insuredHolder.premiumLayout.setVisibility(View.GONE);
		}else{
			strPremium.equalsIgnoreCase("null");
			insuredHolder.premiumLayout.setVisibility(View.VISIBLE);
			// The premium is parsed again, rounded to a whole number and formatted: 12,345.6
			// becomes 12346 and shows as a space, the RS string, a space and 12,346.
			double amountAdd = Double.parseDouble("" + insureds.get(position).getPremium().replace(",", ""));
			amountAdd = Math.round(amountAdd);
			insuredHolder.premiumView.setText(" " + activity.getResources().getString(R.string.RS)+" "+amountFormat.format(amountAdd));
		}
		
		
		// Mode is compared ignoring case. In mode M any non-empty premium, including 0, makes the
		// premium layout visible again despite the check above; an empty premium keeps it hidden.
		if (mode.equalsIgnoreCase("M")) {
			if (insureds.get(position).getPremium().equalsIgnoreCase("") && insureds.get(position).getPremium().length()<=0) {
				insuredHolder.premiumLayout.setVisibility(View.GONE);
			} else {
				insuredHolder.premiumView.setVisibility(View.VISIBLE);
				insuredHolder.premiumLabel.setVisibility(View.VISIBLE);
				insuredHolder.premiumLayout.setVisibility(View.VISIBLE);
			}

			// In mode M an empty sum insured hides the whole design layout; getSumInsured must not
			// be null.
			if (insureds.get(position).getSumInsured().equalsIgnoreCase("") && insureds.get(position).getSumInsured().length()<=0) {
				insuredHolder.designLayout.setVisibility(View.GONE);
			} else {
				insuredHolder.designLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// Outside mode M the individual label and value views are hidden, but premiumLayout,
			// balanceLayout, claimLayout and the premium link keep the visibility chosen above.
			insuredHolder.sumInsuredLabel.setVisibility(View.GONE);
			insuredHolder.insuredView.setVisibility(View.GONE);
			insuredHolder.premiumLabel.setVisibility(View.GONE);
			insuredHolder.premiumView.setVisibility(View.GONE);
			insuredHolder.spLayout.setVisibility(View.GONE);
			insuredHolder.balanceView.setVisibility(View.GONE);
			insuredHolder.claimApprovedView.setVisibility(View.GONE);
		}
		
		// A new nested adapter is built on every bind from the item's members and this adapter's
		// title.
		DependentAdapter3 dependentAdapter = new DependentAdapter3(activity, insureds.get(position).getMembers(),insuredTitle);
		insuredHolder.insuredList.setAdapter(dependentAdapter);

		return row;
	}
	
	/**
	 * Covers the window with a non-focusable view from fadepopup, stores it in fadePopup and
	 * returns it. Each call replaces the field, so only the latest overlay can be dismissed
	 * through it.
	 */
	public PopupWindow showFadePopup() {
		
	    // We need to get the instance of the LayoutInflater
	    LayoutInflater inflater = (LayoutInflater) activity
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.fadepopup,               
	                                   null);             
	    fadePopup = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
	    fadePopup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
	    fadePopup.setOutsideTouchable(false);
		return fadePopup;
	    
	}
	
	
	
	/**
	 * Shows premiumNote in a 700 by 700 pixel popup centred in the window. A fresh InsuredHolder
	 * carries the popup and its views so the close listener can reach them. Closing dismisses this
	 * popup and fadePopup, which showFadePopup must already have set.
	 */
	public void showPremiumNote(String premiumNote){

		// We need to get the instance of the LayoutInflater
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.premiumtextpopup,null);
		
		final InsuredHolder insuredHolder = new InsuredHolder();
		
		insuredHolder.premiumNoteView = (TextView) layout.findViewById(R.id.tvpremiumnote);
		insuredHolder.closeView = (ImageView) layout.findViewById(R.id.close);
		
		insuredHolder.premiumNoteView.setText(""+premiumNote);
		
		// The popup is created focusable, then setFocusable(false) is applied before
		// showAtLocation so the change holds for this showing.
		insuredHolder.notePopup = new PopupWindow(layout, 700, 700, true);
		insuredHolder.notePopup.setOutsideTouchable(false);
		insuredHolder.notePopup.setFocusable(false);
		insuredHolder.notePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		insuredHolder.closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				insuredHolder.notePopup.dismiss();
				fadePopup.dismiss();
				
			}
		});
	}
	
	
	/**
	 * Serves both grid rows and the note popup: rows fill the view fields, while showPremiumNote
	 * fills only premiumNoteView, closeView and notePopup.
	 */
	class InsuredHolder {
		TextView sumInsuredLabel;
		TextView premiumLabel;
		TextView insuredView;
		TextView premiumView;
		TextView premiumLink;
		TextView claimApprovedView;
        TextView balanceView;
		public TextView premiumNoteView;
		LinearLayout spLayout;
		LinearLayout premiumLayout;
		LinearLayout designLayout;
		LinearLayout balanceLayout;
        LinearLayout claimLayout;
		private PopupWindow notePopup;
		Spinner insuredSpinner;
		ListView insuredList;
		ImageView closeView;
	}

}
