package com.tallelix.prudent_plus.enrollment.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.Beneficiary;

import java.util.ArrayList;

/**
 * Spinner adapter showing one relation name per row from the given Beneficiary list, using
 * row_policy. The list is kept by reference, so a spinner position indexes the caller's list
 * directly, including its "Select Relation" placeholder at index 0.
 */
public class RelationAdapter extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    ArrayList<Beneficiary> relations;

    public RelationAdapter(Activity activity, ArrayList<Beneficiary> relations) {
        this.activity = activity;
        this.relations = relations;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return relations.size();
    }

    @Override
    public Object getItem(int position) {
        return relations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. BaseAdapter's
        // drop-down view defaults to this one, so the open list uses the same row.
        View row = inflater.inflate(R.layout.row_policy, null);
        RelationHolder relationHolder = new RelationHolder();

        relationHolder.nameView = (TextView) row.findViewById(R.id.tvPolicyName);
        relationHolder.nameView.setText(relations.get(position).getRelation());
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
        relationHolder.nameView.setTypeface(face);
        return row;
    }

    class RelationHolder {
        TextView nameView;
    }
}
