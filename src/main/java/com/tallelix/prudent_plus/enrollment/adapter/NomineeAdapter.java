/*
 * Lists nominees held as MemberDetail entries, reusing the dependent row layout with its
 * sum-insured slot relabelled as a share percentage. getView fills each row from getStatus,
 * getCity and getEndDate and wires the edit and delete icons to the ByteIntListener with an action
 * code and the row position, leaving the owner to act on the list. Tapping the name opens
 * showNomineeDialog, which reads the same entry again. The popup adds date of birth and address,
 * plus contact and email rows that appear only when non-blank.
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

public class NomineeAdapter extends BaseAdapter
{
    Activity activity;
    LayoutInflater inflater;
    /**
     * The caller's list, not copied; positions sent to the listener and the dialog index into it.
     */
    ArrayList<MemberDetail> nominees;
    String groupName = "";
    String groupCode = "";
    // Action codes passed to the listener together with the row position
    byte deleteAction = 0;
    byte editAction = 1;
    byte undoAction = 2;
    byte viewAction =3;
    ByteIntListener listener;
    /**
     * Holds the latest popup so its close icon can dismiss it; each showNomineeDialog call
     * replaces it.
     */
    Dialog dialog;

    public NomineeAdapter(Activity activity,String groupName, String groupCode,ArrayList<MemberDetail> nominees,ByteIntListener listener) {
        this.activity = activity;
        this.listener=listener;
        this.groupName=groupName;
        this.groupCode=groupCode;
        this.nominees = nominees;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return nominees.size();
    }

    @Override
    public Object getItem(int position) {
        return nominees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the owner removes a nominee and refreshes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Inflated fresh on every call with a null parent, so each row starts from the layout
        // defaults before the visibility changes below.
        View vi = inflater.inflate(R.layout.enr_dependent_row, null);
        final NomineeViewHolder holder=new NomineeViewHolder();
        Typeface typeface;
        typeface=Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

        holder.tvName =(TextView) vi.findViewById(R.id.tvDepName);
        holder.lblName =(TextView) vi.findViewById(R.id.lblName);
        holder.tvRelation =(TextView) vi.findViewById(R.id.tvDepRel);
        holder.ivEdit =(ImageView) vi.findViewById(R.id.tvEdit);
        holder.ivUndo =(ImageView) vi.findViewById(R.id.tvUndo);
        holder.ivDelete =(ImageView) vi.findViewById(R.id.tvDelete);
        holder.divider =vi.findViewById(R.id.view);
        holder.whiteDivider =vi.findViewById(R.id.viewWhite);
        holder.llSumInsured =(LinearLayout) vi.findViewById(R.id.llSuminsured);
        holder.lblSumInsured =(TextView) vi.findViewById(R.id.lblSumInsure);
        holder.tvSumInsured =(TextView) vi.findViewById(R.id.tvSumInsured);


        // The sum insured row is reused to show the nominee's share
        holder.llSumInsured.setVisibility(View.VISIBLE);
        holder.lblSumInsured.setText("Share (%)");

        // getEndDate supplies the share value; concatenating with "" prints "null" when it is
        // null.
        holder.tvSumInsured.setText(""+ nominees.get(position).getEndDate());

        holder.tvName.setTypeface(typeface);
        holder.lblName.setTypeface(typeface);
        holder.tvRelation.setTypeface(typeface);
        holder.lblSumInsured.setTypeface(typeface);
        holder.tvSumInsured.setTypeface(typeface);
        holder.tvName.setTypeface(typeface);


        holder.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Edit reports action code 1 and delete code 0, both with the row position, so the
                // owner tells them apart by the byte alone.
                listener.onByteEvent(editAction, position);
            }
        });

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                listener.onByteEvent(deleteAction, position);
            }
        });

        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The popup is opened directly by the adapter rather than through the listener.
                showNomineeDialog(position);
            }
        });

        // getStatus fills the name field and getCity the relation field, the same mapping the
        // popup uses.
        holder.tvName.setText(nominees.get(position).getStatus());
        holder.tvRelation.setText(nominees.get(position).getCity());

        return vi;
    }

    /**
     * Builds a modal popup for the nominee at position, mapping getStatus to name, getCity to
     * relation, getStartDate to date of birth, getEndDate to share and getReference to address.
     */
    public void showNomineeDialog(int position)
    {
        Typeface typeface=Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
        dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        // With back presses and outside touches disabled, the close icon is the way out of the
        // popup.
        dialog.setCancelable(false);
        // Must run before setContentView; Android rejects a window feature requested after content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.enr_popup_nominee);

        LinearLayout llContact = (LinearLayout) dialog.findViewById(R.id.llContactNominee);
        LinearLayout llEmail = (LinearLayout) dialog.findViewById(R.id.llEmailNominee);

        TextView txtName = (TextView) dialog.findViewById(R.id.txtName);
        TextView lbRel = (TextView) dialog.findViewById(R.id.lbRelation);
        TextView lbDob = (TextView) dialog.findViewById(R.id.lbDob);
        TextView txtEmail = (TextView) dialog.findViewById(R.id.txtEmail);
        TextView txtContact = (TextView) dialog.findViewById(R.id.txtContactNo);
        TextView txtShare = (TextView) dialog.findViewById(R.id.txtShare);
        TextView txtAddress = (TextView) dialog.findViewById(R.id.txtAddress);

        TextView tvName = (TextView) dialog.findViewById(R.id.edtName);
        TextView tvRelation = (TextView) dialog.findViewById(R.id.tvRelation);
        TextView tvDob = (TextView) dialog.findViewById(R.id.tvDateOfBirth);
        TextView tvEmail = (TextView) dialog.findViewById(R.id.tvEmail);
        TextView tvContact = (TextView) dialog.findViewById(R.id.tvContact);
        TextView tvShare = (TextView) dialog.findViewById(R.id.tvShare);
        TextView tvAddress = (TextView) dialog.findViewById(R.id.tvAddress);
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);


        // Each value gets a leading space, and a null value shows as " null".
        tvName.setText(" " +nominees.get(position).getStatus());
        tvRelation.setText(" " +nominees.get(position).getCity());
        tvDob.setText(" " +nominees.get(position).getStartDate());
        tvShare.setText(" " +nominees.get(position).getEndDate());
        tvAddress.setText(" " +nominees.get(position).getReference());

        txtName.setTypeface(typeface);
        lbRel.setTypeface(typeface);
        lbDob.setTypeface(typeface);
        txtEmail.setTypeface(typeface);
        txtContact.setTypeface(typeface);
        txtShare.setTypeface(typeface);
        txtAddress.setTypeface(typeface);
        tvName.setTypeface(typeface);
        tvRelation.setTypeface(typeface);
        tvDob.setTypeface(typeface);
        tvEmail.setTypeface(typeface);
        tvContact.setTypeface(typeface);
        tvShare.setTypeface(typeface);
        tvAddress.setTypeface(typeface);

        // getNote must be non-null because trim is called on it; "  " trims to "" and hides the
        // contact row, while any other text is shown untrimmed.
        if(nominees.get(position).getNote().trim().equalsIgnoreCase("")) {
            llContact.setVisibility(View.GONE);
        }
        else
        {
            llContact.setVisibility(View.VISIBLE);
            tvContact.setText(""+nominees.get(position).getNote());
        }

        // getPolicyNumber fills the email row under the same blank rule, so "" or all spaces hide
        // it.
        if(nominees.get(position).getPolicyNumber().trim().equalsIgnoreCase("")) {
            llEmail.setVisibility(View.GONE);
        }
        else
        {
            llEmail.setVisibility(View.VISIBLE);
            tvEmail.setText(""+nominees.get(position).getPolicyNumber());
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    class NomineeViewHolder
    {
        LinearLayout llSumInsured;
        TextView lblSumInsured;
        TextView tvSumInsured;
        TextView lblName;
        TextView tvName;
        TextView tvRelation;
        ImageView ivEdit;
        ImageView ivDelete;
        ImageView ivUndo;
        View divider;
        View whiteDivider;
    }
}
