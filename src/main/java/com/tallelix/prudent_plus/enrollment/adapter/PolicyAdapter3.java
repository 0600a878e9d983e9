/*
 * Presents sum-insured options as single-line rows, each showing the option's label in the bundled
 * Open Sans font. getView inflates a new row per position. It indents real options by one leading
 * space and leaves the two placeholder labels flush.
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
import com.tallelix.prudent_plus.enrollment.model.SumInsuredOption;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PolicyAdapter3 extends BaseAdapter
{
    Activity activity;
    LayoutInflater inflater;
    /**
     * The caller's list, read by position; its size is the row count.
     */
    ArrayList<SumInsuredOption> policies;
    DecimalFormat formatter = new DecimalFormat("#,###,###");

    public PolicyAdapter3(Activity activity, ArrayList<SumInsuredOption> policies) {
        this.activity = activity;
        this.policies= policies;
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
        // Position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi=inflater.inflate(R.layout.row_policy, null);
        PolicyViewHolder holder=new PolicyViewHolder();
        // The placeholder match ignores case, so "select sum insured" is also shown flush, while a
        // label such as "5,00,000" becomes " 5,00,000"; getOptionLabel must be non-null.
        holder.name=(TextView) vi.findViewById(R.id.tvPolicyName);
        // Placeholder entries are shown without the leading space
        if(policies.get(position).getOptionLabel().equalsIgnoreCase("Select Sum Insured"))
            holder.name.setText(policies.get(position).getOptionLabel());
        else if(policies.get(position).getOptionLabel().equalsIgnoreCase("Select Top Up Sum Insured"))
            holder.name.setText(policies.get(position).getOptionLabel());
        else
        holder.name.setText(" "+policies.get(position).getOptionLabel());
        Typeface typeFace=Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
        holder.name.setTypeface(typeFace);

        return vi;
    }

    class PolicyViewHolder
    {
        TextView name;
    }
}
