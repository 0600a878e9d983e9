/*
 * Lists FeedbackItem entries as rows that show only the policy name, in list order, with the
 * position as id.
 */
package com.tallelix.prudent_plus.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.FeedbackItem;

import java.util.ArrayList;

public class PolicyAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<FeedbackItem> policies;

    LayoutInflater inflater;

    public PolicyAdapter(Activity activity, ArrayList<FeedbackItem> list) {
        this.activity = activity;
        this.policies = list;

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row_policy view and does not use convertView.
        View view = inflater.inflate(R.layout.row_policy, null);

        PolicyViewHolder holder = new PolicyViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.tvPolicyName);

        // Only the policy name is bound; the holder is not stored on the view.
        holder.nameView.setText(policies.get(position).getPolicyName());

        return view;
    }

    static class PolicyViewHolder {
        TextView nameView;
    }
}
