/*
 * Renders each MemberDetail as a row with nominee name, relation and share percentage, and reports
 * row actions through a ByteIntListener. getView builds a fresh enr_dependent_row for every
 * position and fills it from the list entry. The edit and delete images send a byte code plus the
 * row position to the listener. Tapping the name opens showNomineeDialog for the same position,
 * which reads the same backing list and keeps the dialog in the shared dialog field until it is
 * closed.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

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
import com.tallelix.prudent_plus.callbacks.ByteIntListener;
import com.tallelix.prudent_plus.enrollment.model.MemberDetail;

import java.util.ArrayList;

public class DependentAdapter2 extends BaseAdapter {
	Activity activity;
	ArrayList<MemberDetail> dependents;
	LayoutInflater inflater;
	String depTitle = "";
	String groupName = "";
	/**
	 * Receives row actions as (code, position) pairs from the edit and delete images.
	 */
	ByteIntListener listener;
	/**
	 * These codes are what the listener uses to tell actions apart: edit sends 1 and delete sends
	 * 0.
	 */
	byte deleteCode = 0;
	byte editCode = 1;
	byte undoCode = 2;
	byte lockCode = 3;
	/**
	 * Holds the most recently built nominee dialog; its close image dismisses whatever this field
	 * holds at tap time.
	 */
	Dialog dialog;
	
	/**
	 * Keeps the caller's list reference rather than a copy, and takes the inflater from the
	 * activity once so every getView call can use it.
	 */
	public DependentAdapter2(Activity activity,String depTitle,String groupName,ArrayList<MemberDetail> dependents,ByteIntListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.depTitle = depTitle;
		this.groupName = groupName;
		this.dependents = dependents;
		inflater = activity.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return dependents.size();
	}

	@Override
	public Object getItem(int location) {
		return dependents.get(location);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so an entry's id changes when entries are added or removed
		// before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DependentHolder dependentHolder;
		
		final int pos = position;
		
			// convertView is ignored: a new row and holder are built on every call, so nothing
			// from an earlier bind carries over.
			View row = inflater.inflate(R.layout.enr_dependent_row, null);
			dependentHolder = new DependentHolder();
			// The font is read from assets on each bind; font/OpenSans-Regular.ttf must exist
			// there or createFromAsset throws.
			Typeface face = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

			dependentHolder.depNameView = (TextView) row.findViewById(R.id.tvDepName);

			dependentHolder.labelNameView =  (TextView) row.findViewById(R.id.lblName);
			
			dependentHolder.relationView = (TextView) row.findViewById(R.id.tvDepRel);

			dependentHolder.editView = (ImageView) row.findViewById(R.id.tvEdit);

			dependentHolder.undoView = (ImageView) row.findViewById(R.id.tvUndo);
			
			dependentHolder.deleteView = (ImageView) row.findViewById(R.id.tvDelete);

			dependentHolder.divider = row.findViewById(R.id.view);

			dependentHolder.whiteView = row.findViewById(R.id.viewWhite);

			dependentHolder.sumInsuredLayout = (LinearLayout) row.findViewById(R.id.llSuminsured);
			
			dependentHolder.sumInsureLabel = (TextView) row.findViewById(R.id.lblSumInsure);

			dependentHolder.sumInsuredView = (TextView) row.findViewById(R.id.tvSumInsured);
			
			dependentHolder.lockInView = (TextView) row.findViewById(R.id.tvlockin);

			dependentHolder.lockOutView = (TextView) row.findViewById(R.id.tvlockout);

			dependentHolder.lockOutLayout = (LinearLayout) row.findViewById(R.id.ll_lock_out);
			
			dependentHolder.lockInLayout = (LinearLayout) row.findViewById(R.id.ll_lock_in);
			
			dependentHolder.sumInsuredLayout.setVisibility(View.VISIBLE);
			
			
			//Currently sum insured used for displaying share
			
			dependentHolder.sumInsureLabel.setText("Share (%)");
			
			// Concatenating with an empty string turns the share into text whatever its type, so a
			// share of 25 shows as 25.
			dependentHolder.sumInsuredView.setText("" + dependents.get(position).getSharePercent());
			
			dependentHolder.depNameView.setTypeface(face);
			dependentHolder.labelNameView.setTypeface(face);
			dependentHolder.relationView.setTypeface(face);
			dependentHolder.sumInsureLabel.setTypeface(face);
			dependentHolder.sumInsuredView.setTypeface(face);
			
			dependentHolder.depNameView.setTypeface(face);
			
	// The listeners capture the bound position, so a tap reports the row it was built for; tapping
	// edit on the third row calls onByteEvent(1, 2).
	dependentHolder.editView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			listener.onByteEvent(editCode, pos);
		}
	});
	
	dependentHolder.deleteView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			listener.onByteEvent(deleteCode, pos);
			
		}
	});
	
	// Only the name view opens the read-only nominee details for this position.
	dependentHolder.depNameView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showNomineeDialog(position);
		}
	});
	
		dependentHolder.depNameView.setText(dependents.get(position).getNomineeName());
		dependentHolder.relationView.setText(dependents.get(position).getRelationName());
		
		return row;
	
}
	
	
/**
 * Builds and shows a modal nominee dialog for one list position. It has no title and ignores Back
 * and outside touches, so the ivClose image is the only dismissal wired here. Values get a leading
 * space, and concatenation renders a null value as the text null. Label views only receive the
 * font; value views receive font and text.
 */
public void showNomineeDialog(final int position){
	
	Typeface face = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
	// Replaces the previous dialog in the field; position must be a valid index or the list reads
	// below throw.
	dialog = new Dialog(activity);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setCanceledOnTouchOutside(false);
	dialog.setCancelable(false);
	dialog.setContentView(R.layout.enr_popup_nominee);
	
	
	final LinearLayout llContactNominee = (LinearLayout) dialog.findViewById(R.id.llContactNominee);
	final LinearLayout llEmailNominee = (LinearLayout) dialog.findViewById(R.id.llEmailNominee);
	
	TextView txtNomineeName = (TextView) dialog.findViewById(R.id.txtName);
	TextView txtNomineeRelation = (TextView) dialog.findViewById(R.id.lbRelation);
	TextView txtDate = (TextView) dialog.findViewById(R.id.lbDob);
	TextView txtEmail = (TextView) dialog.findViewById(R.id.txtEmail);
	TextView txtContactNo = (TextView) dialog.findViewById(R.id.txtContactNo);
	TextView txtPerShare = (TextView) dialog.findViewById(R.id.txtShare);
	TextView txtAddress = (TextView) dialog.findViewById(R.id.txtAddress);
	
	
	final TextView nomineeNameView= (TextView) dialog.findViewById(R.id.edtName);
	final TextView nomineeRelationView= (TextView) dialog.findViewById(R.id.tvRelation);
	final TextView dateView= (TextView) dialog.findViewById(R.id.tvDateOfBirth);
	final TextView emailView= (TextView) dialog.findViewById(R.id.tvEmail);
	final TextView contactNoView= (TextView) dialog.findViewById(R.id.tvContact);
	final TextView perShareView= (TextView) dialog.findViewById(R.id.tvShare);
	final TextView tvAddress= (TextView) dialog.findViewById(R.id.tvAddress);
	
	// Tapping this image dismisses the dialog currently held in the dialog field.
	ImageView btnOk = (ImageView) dialog.findViewById(R.id.ivClose);
	
	nomineeNameView.setText(" " + dependents.get(position).getNomineeName());
	nomineeRelationView.setText(" " + dependents.get(position).getRelationName());
	dateView.setText(" " + dependents.get(position).getDob());
	perShareView.setText(" " + dependents.get(position).getSharePercent());
	tvAddress.setText(" " + dependents.get(position).getAddress());
	
	txtNomineeName.setTypeface(face);
	txtNomineeRelation.setTypeface(face);
	txtDate.setTypeface(face);
	txtEmail.setTypeface(face);
	txtContactNo.setTypeface(face);
	txtPerShare.setTypeface(face);
	txtAddress.setTypeface(face);
	
	
	nomineeNameView.setTypeface(face);
	nomineeRelationView.setTypeface(face);
	dateView.setTypeface(face);
	emailView.setTypeface(face);
	contactNoView.setTypeface(face);
	perShareView.setTypeface(face);
	tvAddress.setTypeface(face);

	// getContactNo fills the contact row and getEmailId the email row. Each row is hidden
	// when its value is blank after trim(). trim() is called directly, so neither value may be
	// null.
	if(dependents.get(position).getContactNo().trim().equalsIgnoreCase("")){
		llContactNominee.setVisibility(View.GONE);
	}else{
		llContactNominee.setVisibility(View.VISIBLE);
		contactNoView.setText("" + dependents.get(position).getContactNo());
	}
	
	if(dependents.get(position).getEmailId().trim().equalsIgnoreCase("")){
		llEmailNominee.setVisibility(View.GONE);
	}else{
		llEmailNominee.setVisibility(View.VISIBLE);
		emailView.setText("" + dependents.get(position).getEmailId());
	}
	
	
	btnOk.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			dialog.dismiss();
		}
	});
	
	
	dialog.show();
	
  }
	
	
	/**
	 * View references for one bind; getView makes a new holder each call and does not store it on
	 * the row.
	 */
	class DependentHolder {
		TextView labelNameView;
		TextView depNameView;
		TextView relationView;
		TextView sumInsureLabel;
		TextView sumInsuredView;
		TextView lockOutView;
		TextView lockInView;
		ImageView editView;
		ImageView deleteView;
		ImageView undoView;
		View divider;
		View whiteView;
		LinearLayout lockInLayout;
		LinearLayout lockOutLayout;
		LinearLayout sumInsuredLayout;
	}
}
