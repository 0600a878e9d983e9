/*
 * Fills a ListView with coverages, one row per Coverage, and reports row events to a
 * ByteIntListener as a byte code plus an int. getView inflates a new row each time, shows the type
 * name, the display name or sum insured, and the total premium when it is above zero. On "Base Sum
 * Assured" rows with options present, the sum text is replaced by a spinner of SumInsuredDetail
 * choices. The spinner's selection is compared with the selected position stored on the first
 * coverage. Four other type names show a delete button whose tap is reported back with the row
 * position.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.annotation.TargetApi;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.callbacks.ByteIntListener;
import com.tallelix.prudent_plus.enrollment.model.Coverage;
import com.tallelix.prudent_plus.enrollment.model.SumInsuredDetail;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SumInsuredAdapter extends BaseAdapter {

	ArrayList<Coverage> coverages;

	ArrayList<Coverage> topupCoverages;

	ArrayList<SumInsuredDetail> options;

	Activity activity;

	LayoutInflater inflater;

	/**
	 * Holds the premium most recently parsed by any row; getView's later local int amount hides it
	 * inside that block.
	 */
	double amount;

	String countryCode, placeholder = "";

	ByteIntListener selectionListener;

	/**
	 * Event codes: SELECT_CHANGED and SELECT_SAME carry the spinner index, and CLICK_DELETE and
	 * INIT_LOAD carry the row position.
	 */
	byte SELECT_CHANGED = 0, CLICK_DELETE = 1, INIT_LOAD = 2, SELECT_SAME = 3;

	/**
	 * Whole numbers with thousands grouping, for example 1235 as "1,235".
	 */
	DecimalFormat amountFormat = new DecimalFormat("#,###,###");

	public SumInsuredAdapter(ArrayList<Coverage> coverages,
			ArrayList<Coverage> topupCoverages, Activity activity,
			ArrayList<SumInsuredDetail> options, String countryCode,
			ByteIntListener listener) {

		this.coverages = coverages;
		this.topupCoverages = topupCoverages;
		this.activity = activity;

		inflater = activity.getLayoutInflater();
		this.options = options;
		this.countryCode = countryCode;
		selectionListener = listener;
	}

	@Override
	public int getCount() {

		return coverages.size();
	}

	@Override
	public Object getItem(int arg0) {
		return coverages.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * TargetApi only silences the lint check on API level; it does not restrict what runs, and the
	 * tint calls go through the compat helpers.
	 */
	@TargetApi(23)
    @Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// A new row and holder are built on each call, so none of the settings below carry over
		// from a recycled view.
		convertView = inflater
				.inflate(R.layout.enr_gtlbasesuminsureddetails, null);
		CoverageViewHolder holder = new CoverageViewHolder();
		holder.coverageTitle = (TextView) convertView
				.findViewById(R.id.tvbasecoverages);
		holder.sumInsured = (TextView) convertView
				.findViewById(R.id.tvsuminsured);
		holder.sumAssured = (TextView) convertView
				.findViewById(R.id.tvsumassured);
		holder.premium = (TextView) convertView.findViewById(R.id.tvprm);
		holder.gtlPremium = (TextView) convertView
				.findViewById(R.id.tvgtlpremium);
		holder.deleteButton = (ImageView) convertView
				.findViewById(R.id.btndeletetopup);
		holder.sumInsuredSpinner = (Spinner) convertView
				.findViewById(R.id.spBaseSuminsured);
		holder.spinnerLayout = (LinearLayout) convertView
				.findViewById(R.id.llnewspiner);
		holder.premiumLayout = (LinearLayout) convertView
				.findViewById(R.id.llpremium_hide);
		holder.myCoverages = (TextView) convertView
				.findViewById(R.id.tvmycoverages);

		Typeface tf = Typeface.createFromAsset(activity.getAssets(),
				"font/OpenSans-Regular.ttf");
		holder.coverageTitle.setTypeface(tf);
		holder.sumAssured.setTypeface(tf);
		holder.gtlPremium.setTypeface(tf);
		holder.myCoverages.setTypeface(tf);
		holder.sumInsured.setTypeface(tf);
		holder.premium.setTypeface(tf);

		// A country code of "ES" gets the sponsored tint and any other code gets the voluntary
		// tint.
		if (countryCode.equalsIgnoreCase("ES")) {
			ViewCompat.setBackgroundTintList(holder.deleteButton, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
		} else {
			ViewCompat.setBackgroundTintList(holder.deleteButton, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
		}

		// "Topup Sum Assured" in any letter case is displayed as "Voluntary Sum Assured"; other
		// type names are shown as they are.
		if (coverages.get(position).getTypeName()
				.equalsIgnoreCase("Topup Sum Assured")) {

			holder.coverageTitle.setText("Voluntary Sum Assured");
		} else {
			holder.coverageTitle.setText("" + coverages.get(position).getTypeName());
		}
		// A display name is used when it is neither null nor empty. Otherwise the sum insured is
		// concatenated, which shows the text "null" if it is null.
		if (coverages.get(position).getDisplayName() != null
				&& !coverages.get(position).getDisplayName().equalsIgnoreCase("")) {

			holder.sumAssured.setText(" " + coverages.get(position).getDisplayName());
		} else {
			holder.sumAssured.setText(" " + coverages.get(position).getSumInsured());
		}

		if (coverages.get(position).getTotalPremium() != null) {
			// Strips the literal "INR. " prefix and parses the rest. Formatting with Locale.US
			// keeps the decimal point a '.', so the text can be parsed again. For example, "INR.
			// 1234.5" becomes 1234.5 and then "1234.50".
			amount = Double.parseDouble(""
					+ coverages.get(position).getTotalPremium().replace("INR. ", ""));
			String premiumString = "" + String.format(Locale.US, "%.2f", amount);

			if (premiumString.equalsIgnoreCase("null")
					|| premiumString.equalsIgnoreCase("")) {

				premiumString = "0";
			}
			double temp = Double.parseDouble(premiumString);

			// A positive premium shows the premium layout and a zero or negative one hides it;
			// with a null total premium the layout keeps its inflated visibility.
			if (premiumString != null && !premiumString.equalsIgnoreCase("")
					&& !(temp <= 0)) {
				if (premiumString.equalsIgnoreCase("null")) {

					premiumString = " ";
				}
				holder.premiumLayout.setVisibility(View.VISIBLE);
				// Rounds to a whole amount before formatting; 1234.50 becomes 1235 and is shown as
				// " " plus the R.string.RS text plus "1,235".
				int amount = (int) Math.round(Double.parseDouble(""
						+ premiumString.replace(",", "")));
				holder.gtlPremium.setText(" "
						+ activity.getResources().getString(R.string.RS)
						+ amountFormat.format(amount));
			} else {

				holder.premiumLayout.setVisibility(View.GONE);
			}
		}

		// Base rows hide the delete button. With at least one option, the spinner replaces the sum
		// text, and its starting selection comes from the first coverage, whatever this row's
		// position.
		if (coverages.get(position).getTypeName().equalsIgnoreCase("Base Sum Assured")) {
			holder.deleteButton.setVisibility(View.GONE);

			if (options.size() > 0) {
				holder.spinnerLayout.setVisibility(View.VISIBLE);
				holder.sumAssured.setVisibility(View.GONE);

				PolicyChoiceAdapter adapter = new PolicyChoiceAdapter(activity,
						options);
				holder.sumInsuredSpinner.setAdapter(adapter);
				holder.sumInsuredSpinner.setSelection(coverages.get(0).getSelectedPosition());
			}
		}

		// Attached on every row, including rows whose spinner has no adapter. Any selection equal
		// to the first coverage's stored position reports SELECT_SAME, and anything else reports
		// SELECT_CHANGED. For example, stored 2 and picked 4 gives SELECT_CHANGED with 4.
		holder.sumInsuredSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int suminsuredselected, long arg3) {

						if (coverages.get(0).getSelectedPosition() != suminsuredselected)
							selectionListener.onByteEvent(SELECT_CHANGED,
									suminsuredselected);
						else
							selectionListener.onByteEvent(SELECT_SAME,
									suminsuredselected);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Topup, critical illness, terminal illness and accident rider rows show the delete
		// button; any other type keeps the inflated visibility, apart from base rows, which hide
		// it.
		if (coverages.get(position).getTypeName().equalsIgnoreCase("Topup Sum Assured")) {

			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		if (coverages.get(position).getTypeName()
				.equalsIgnoreCase("Critical Illness Sum Assured")) {

			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		if (coverages.get(position).getTypeName()
				.equalsIgnoreCase("Terminal Illness Sum Assured")) {

			holder.deleteButton.setVisibility(View.VISIBLE);
		}
		if (coverages.get(position).getTypeName()
				.equalsIgnoreCase("Accident Rider Sum Assured")) {

			holder.deleteButton.setVisibility(View.VISIBLE);
		}

		// Fires each time getView runs, so the listener hears it on every redraw of a row, not
		// only on the first load, and it runs during list layout.
		selectionListener.onByteEvent(INIT_LOAD, position);

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Only reports the row position; the adapter itself does not remove the coverage
				// or refresh the list.
				selectionListener.onByteEvent(CLICK_DELETE, position);
			}
		});

		return convertView;
	}

	/**
	 * Collects one row's views for a single getView call; it is not kept as the row's tag.
	 */
	public class CoverageViewHolder {

		TextView coverageTitle;

		TextView sumInsured;

		TextView sumAssured;

		TextView premium;

		TextView gtlPremium;

		TextView myCoverages;

		ImageView deleteButton;

		Spinner sumInsuredSpinner;

		LinearLayout spinnerLayout, premiumLayout;
	}
}
