/*
 * Lists a member's dependents by beneficiary name and shows one dependent's date of birth and
 * relation in a popup when its name is tapped. getView binds each row's click to showDetailsDialog
 * with that row's position, and the dialog built there is kept in the shared dialog field so its
 * close icon can dismiss it.
 */
package com.tallelix.prudent_plus.adapters;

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
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.Member;

import java.util.ArrayList;

public class DependentAdapter extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    ArrayList<Member> dependents;
    /**
     * Holds the most recently shown popup; each showDetailsDialog call replaces it, and the close
     * listener reads this field at tap time rather than capturing its own dialog.
     */
    Dialog dialog;

    public DependentAdapter(Activity a, ArrayList<Member> users) {
        activity = a;
        dependents = users;
        inflater = activity.getLayoutInflater();

    }

    @Override
    public int getCount() {
        return dependents.size();
    }

    @Override
    public Object getItem(int arg) {
        return dependents.get(arg);
    }

    @Override
    public long getItemId(int arg) {
        return arg;
    }

    class DependentHolder {
        TextView md_name;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        View rowView = inflater.inflate(R.layout.row_dependent, null);
        DependentHolder holder = new DependentHolder();

        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

        holder.md_name = (TextView) rowView.findViewById(R.id.textView1);
        holder.md_name.setTypeface(myTypeface);

        // The ": " prefix follows the same label-value style the popup uses for its values.
        holder.md_name.setText(": " + dependents.get(position).getBeneficiary());

        holder.md_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // position is the final parameter of getView, so each row's listener keeps its own
                // index into dependents.
                showDetailsDialog(position);
            }
        });

        return rowView;
    }


    public void showDetailsDialog(int position) {

        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

        dialog = new Dialog(activity);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.popup_gmc);

        TextView tvDetails = (TextView) dialog.findViewById(R.id.tvDetails);
        TextView tvDateOfBirth = (TextView) dialog.findViewById(R.id.tvDateOfBirth);
        TextView tvRelation = (TextView) dialog.findViewById(R.id.tvRelation);
        TextView lbDob = (TextView) dialog.findViewById(R.id.lbDob);
        TextView lbRelation = (TextView) dialog.findViewById(R.id.lbRelation);
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);


        tvDetails.setTypeface(myTypeface);
        tvDateOfBirth.setTypeface(myTypeface);
        tvRelation.setTypeface(myTypeface);
        lbDob.setTypeface(myTypeface);
        lbRelation.setTypeface(myTypeface);

        // Values come from the dependent at position, each prefixed with ": " to sit after the
        // lbDob and lbRelation labels.
        tvDateOfBirth.setText(": " + dependents.get(position).getDob());
        tvRelation.setText(": " + dependents.get(position).getRelation());

        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
