/*
 * Binds a list of FlexiMember records to list rows, one row per position, showing the member's
 * relation, benefit name, member name and amount with GST. The count and the items come straight
 * from the list given to the constructor, and getView reads the item at each position again on
 * every bind.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.FlexiMember;

import java.util.ArrayList;

public class FlexiDetailsAdapter2 extends BaseAdapter {

    Activity activity;
    ArrayList<FlexiMember> benefits;

    /**
     * Keeps the caller's list itself rather than a copy, so a null list makes getCount throw.
     */
    public FlexiDetailsAdapter2(Activity activity, ArrayList<FlexiMember> benefits) {

        this.activity = activity;
        this.benefits = benefits;
    }

    @Override
    public int getCount() {
        return benefits.size();
    }

    @Override
    public Object getItem(int position) {
        return benefits.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id stays tied to an item only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and searched on every call and convertView is not reused, so each
        // bind starts from the layout's defaults.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final FlexiViewHolder holder= new FlexiViewHolder();
        View rowview_details = inflater.inflate(R.layout.row_flexi_details,null);
        holder.relationText = (TextView)rowview_details.findViewById(R.id.FlexiRelation);
        holder.benNameText= (TextView)rowview_details.findViewById(R.id.FlexiBenName);
        holder.memNameText =(TextView)rowview_details.findViewById(R.id.FlexiMemName);
        holder.amountText =(TextView)rowview_details.findViewById(R.id.FlexiAmountwithGST);

        // Each value is passed to setText as the model returns it, with no formatting.
        holder.relationText.setText(benefits.get(position).getRelation());
        holder.benNameText.setText(benefits.get(position).getBenefitName());
        holder.memNameText.setText(benefits.get(position).getMemberName());
        holder.amountText.setText(benefits.get(position).getAmountWithGst());

        return rowview_details;
    }

    /**
     * Plain holder for the four text views found in getView; it is built fresh for each row and is
     * not attached to the view.
     */
    public static class FlexiViewHolder {
        TextView relationText;
        TextView benNameText;
        TextView memNameText;
        TextView amountText;
    }
}
