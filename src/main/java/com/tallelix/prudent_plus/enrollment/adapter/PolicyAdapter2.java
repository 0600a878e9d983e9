/*
 * Binds a list of PolicyItem objects to row_policy rows, using each item's getPolicyName as the
 * row text and its position as the item id.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.PolicyItem;

import java.util.ArrayList;

/**
 * Adapter showing one policy name per row from the given PolicyItem list.
 */
public class PolicyAdapter2 extends BaseAdapter {
	Activity activity;
	LayoutInflater inflater;
	ArrayList<PolicyItem> policies;
	
	public PolicyAdapter2(Activity activity, ArrayList<PolicyItem> policies) {
		this.activity = activity;
		this.policies = policies;
		inflater = activity.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return policies.size();
	}

	@Override
	public Object getItem(int position) {
		return policies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, ignores convertView and loads the asset font again. The
		// list is read at call time, so changes to it appear after notifyDataSetChanged.
		View row = inflater.inflate(R.layout.row_policy, null);
		PolicyHolder policyHolder = new PolicyHolder();
		
		policyHolder.nameView = (TextView) row.findViewById(R.id.tvPolicyName);
		policyHolder.nameView.setText(policies.get(position).getPolicyName());
		Typeface face = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
		policyHolder.nameView.setTypeface(face);
		return row;
	}
	
	class PolicyHolder {
		TextView nameView;
	}

}
