/*
 * Renders a read-only list of dependents as rows showing beneficiary name, relation and, when
 * present, lock-in and lock-out periods, and opens a detail popup when a name is tapped. getView
 * builds each row from scratch and hides the edit, delete and divider views. showDetails reads the
 * same dependents list by position and fills a non-cancelable dialog with gender, date of birth,
 * sum insured and premium. The most recently opened dialog is kept in a field so its close icon
 * can dismiss it.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.Member;

import java.util.ArrayList;

public class DependentAdapter3 extends BaseAdapter
{
    Activity activity;
    LayoutInflater inflater;
    /**
     * The caller's list, read by position in both getView and showDetails; it is not copied, so
     * edits to it appear once the list view redraws.
     */
    ArrayList<Member> dependents;
    /**
     * Replaced on every showDetails call; the close listener dismisses whichever dialog this field
     * holds when it is tapped.
     */
    Dialog dialog;
    /**
     * Compared case-insensitively in getView, so it must be non-null.
     */
    String planType;

    public DependentAdapter3(Activity activity, ArrayList<Member> dependents,String planType)
    {
        this.activity = activity;
        this.dependents= dependents;
        inflater = activity.getLayoutInflater();
        this.planType=planType;
    }

    @Override
    public int getCount()
    {
        return dependents.size();
    }

    @Override
    public Object getItem(int position)
    {
        return dependents.get(position);
    }

    /**
     * The lint suppressions cover inflating with a null parent and building a new holder on every
     * call; each row therefore starts from the layout defaults, and no visibility or text carries
     * over from an earlier row.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    @SuppressLint({"ViewHolder", "InflateParams"})
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi = inflater.inflate(R.layout.enr_dependent_row, null);
        final DependentViewHolder holder=new DependentViewHolder();
        Typeface typeFace=Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

        holder.tvName =(TextView) vi.findViewById(R.id.tvDepName);
        holder.lblName =(TextView) vi.findViewById(R.id.lblName);
        holder.lblRelation =(TextView) vi.findViewById(R.id.lblRel);
        holder.tvRelation =(TextView) vi.findViewById(R.id.tvDepRel);
        holder.ivEdit =(ImageView) vi.findViewById(R.id.tvEdit);
        holder.ivUndo =(ImageView) vi.findViewById(R.id.tvUndo);
        holder.ivDelete =(ImageView) vi.findViewById(R.id.tvDelete);
        holder.divider =vi.findViewById(R.id.view);

        // Rows in this list are read-only
        holder.ivEdit.setVisibility(View.GONE);
        holder.ivDelete.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);

        holder.tvLockIn =(TextView) vi.findViewById(R.id.tvlockin);
        holder.tvLockOut =(TextView) vi.findViewById(R.id.tvlockout);
        holder.llLockIn =(LinearLayout) vi.findViewById(R.id.ll_lock_in);
        holder.llLockOut =(LinearLayout) vi.findViewById(R.id.ll_lock_out);

        holder.tvName.setTypeface(typeFace);
        holder.lblName.setTypeface(typeFace);
        holder.lblRelation.setTypeface(typeFace);

        // The match ignores case, so "es" also gets the sponsored tint on the edit and delete
        // icons, while any other plan type gets the voluntary tint.
        if (planType.equalsIgnoreCase("ES")) {
            ViewCompat.setBackgroundTintList(holder.ivEdit, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(holder.ivDelete, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
        }
        else {
            ViewCompat.setBackgroundTintList(holder.ivEdit, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(holder.ivDelete, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
        }
        // Concatenating with "" turns a null beneficiary or relation into the text "null" rather
        // than throwing.
        holder.tvName.setText(""+ dependents.get(position).getBeneficiary());
        holder.tvRelation.setText(""+ dependents.get(position).getRelation());

        // Only the name text opens the popup; no other view in the row gets a click handler here.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showDetails(position);
            }
        });

        // The lock-in block shows only for a non-null, non-empty period; a value of " " still
        // counts as present and is displayed as is.
        if(dependents.get(position).getLockInPeriod() != null) {
            if (!dependents.get(position).getLockInPeriod().equalsIgnoreCase("")) {
                holder.llLockIn.setVisibility(View.VISIBLE);
                holder.tvLockIn.setText(dependents.get(position).getLockInPeriod());
            } else {
                holder.llLockIn.setVisibility(View.GONE);
            }
        }

        else
            holder.llLockIn.setVisibility(View.GONE);



        // Same rule as lock-in: null or "" hides the lock-out block, and anything else is shown
        // verbatim.
        if(dependents.get(position).getLockOutPeriod() != null) {
            if (!dependents.get(position).getLockOutPeriod().equalsIgnoreCase("")) {
                holder.llLockOut.setVisibility(View.VISIBLE);
                holder.tvLockOut.setText(dependents.get(position).getLockOutPeriod());
            } else {
                holder.llLockOut.setVisibility(View.GONE);
            }
        }

        else
            holder.llLockOut.setVisibility(View.GONE);


        return vi;
    }

    /**
     * Builds and shows a detail popup for the dependent at position, reading the list at call time
     * rather than reusing what the row displayed.
     */
    public void showDetails(int position)
    {

        Typeface typeFace=Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
        dialog = new Dialog(activity);
        // Back presses and outside touches are both disabled, so the close icon wired below is how
        // the user leaves the popup.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Must run before setContentView; Android rejects a window feature requested after content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.enr_popup_gmc);

        TextView tvDetails = (TextView) dialog.findViewById(R.id.tvDetails);
        TextView tvDateOfBirth = (TextView) dialog.findViewById(R.id.tvDateOfBirth);
        TextView lbDob = (TextView) dialog.findViewById(R.id.lbDob);
        TextView tvRel = (TextView) dialog.findViewById(R.id.tvRelation);
        TextView lbRel = (TextView) dialog.findViewById(R.id.lbRelation);
        TextView txtName = (TextView) dialog.findViewById(R.id.txtName);
        TextView edtName = (TextView) dialog.findViewById(R.id.edtName);
        TextView txtGender = (TextView) dialog.findViewById(R.id.txtGender);
        TextView edtGender = (TextView) dialog.findViewById(R.id.edtGender);
        TextView txtSumInsured = (TextView) dialog.findViewById(R.id.txtSuminsured);
        TextView edtSumInsured = (TextView) dialog.findViewById(R.id.edtSuminsured);
        TextView txtPremium = (TextView) dialog.findViewById(R.id.txtPremium);
        TextView edtPremium = (TextView) dialog.findViewById(R.id.edtPremium);
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);

        tvDetails.setTypeface(typeFace);
        tvDateOfBirth.setTypeface(typeFace);
        tvRel.setTypeface(typeFace);
        lbDob.setTypeface(typeFace);
        lbRel.setTypeface(typeFace);
        txtName.setTypeface(typeFace);
        edtName.setTypeface(typeFace);
        txtGender.setTypeface(typeFace);
        edtGender.setTypeface(typeFace);
        txtSumInsured.setTypeface(typeFace);
        edtSumInsured.setTypeface(typeFace);
        txtPremium.setTypeface(typeFace);
        edtPremium.setTypeface(typeFace);
        edtName.setText(": " +dependents.get(position).getBeneficiary());
        tvRel.setText(": "+dependents.get(position).getRelation());
        edtGender.setText(": "+dependents.get(position).getGender());
        tvDateOfBirth.setText(": "+ dependents.get(position).getDob());
        // A non-empty display name wins over the raw amount; with a null display name and sum
        // insured "500000", the field shows ":  500000".
        if(dependents.get(position).getSumInsuredDisplayName()!=null && !dependents.get(position).getSumInsuredDisplayName().equalsIgnoreCase(""))
            edtSumInsured.setText(":  "+dependents.get(position).getSumInsuredDisplayName());
        else
                edtSumInsured.setText(":  " + dependents.get(position).getSumInsured());
        // The premium is prefixed with the currency string resource, so premium "1200" shows as ":
        // ", that string, a space and "1200".
        edtPremium.setText(": " +activity.getResources().getString(R.string.RS)+" "+dependents.get(position).getPremium());

        // This check looks only at the raw sum insured, so a display name alone does not keep the
        // row visible: display "5,00,000" with raw "" is hidden.
        if(dependents.get(position).getSumInsured()==null || dependents.get(position).getSumInsured().equalsIgnoreCase(""))
        {
            edtSumInsured.setVisibility(View.GONE);
            txtSumInsured.setVisibility(View.GONE);
        }

        // A null or empty premium hides both label and value, even though the value text was
        // already set above.
        if(dependents.get(position).getPremium()==null || dependents.get(position).getPremium().equalsIgnoreCase(""))
        {
            edtPremium.setVisibility(View.GONE);
            txtPremium.setVisibility(View.GONE);
        }


        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Ids are positions, not stable per dependent.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    class DependentViewHolder
    {
        TextView tvName;
        TextView tvRelation;
        TextView lblName;
        TextView lblRelation;
        TextView tvLockIn;
        TextView tvLockOut;
        ImageView ivEdit;
        ImageView ivDelete;
        ImageView ivUndo;
        View divider;
        LinearLayout llLockIn;
        LinearLayout llLockOut;
    }
}
