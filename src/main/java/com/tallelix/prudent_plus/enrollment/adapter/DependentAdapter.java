/*
 * Binds a list of Beneficiary members to list rows, one row per member, and turns taps on a row's
 * icons into byte action codes passed to a ByteIntListener along with the row position. Each
 * getView call builds a new row and decides what it shows from four sources: the adapter-wide
 * status, editable, policyType and document or special-child switches given to the constructor,
 * the Enrollment's existing-policy flag, and the member's own flags. Tapping a member's name opens
 * a modal details dialog, which showDetailsDialog fills from the same members list. The list is
 * read by reference on every call, so counts and rows follow its current contents.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.Beneficiary;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.callbacks.ByteIntListener;

import java.util.ArrayList;

public class DependentAdapter extends BaseAdapter {

    /**
     * Supplies the inflater, the font asset, colours, drawables and the context for the details
     * dialog.
     */
    Activity activity;
    /**
     * Receives every row action through onByteEvent as an action code plus the row position; it is
     * called from click handlers.
     */
    ByteIntListener listener;
    LayoutInflater inflater;
    /**
     * The constructor replaces these "" defaults with the values it is given. Both are later
     * compared with equalsIgnoreCase, so they must be non-null.
     */
    String editable = "";
    String status = "";
    /**
     * Must be non-null; "ES" in any case selects the sponsored tint, and any other value selects
     * the voluntary tint.
     */
    String policyType;
    /**
     * Only its existing-policy flag is read. When that flag is "Y", the edit, delete and undo
     * icons are hidden whatever the other flags say.
     */
    Enrollment enrollmentInfo;
    ArrayList<Beneficiary> members;
    /**
     * Holds the dialog most recently built by showDetailsDialog; the close icon dismisses whatever
     * this field refers to when it is tapped.
     */
    Dialog popupDialog;
    /**
     * Only consulted when a member's document flag is "Y".
     */
    boolean hideDocuments;
    boolean showSpecialChild;

    public DependentAdapter(Activity activity, Enrollment enrollmentInfo, String editable, String status, ArrayList<Beneficiary> members, String policyType, boolean hideDocuments, boolean showSpecialChild, ByteIntListener listener) {
        this.activity = activity;
        this.enrollmentInfo = enrollmentInfo;
        this.listener = listener;
        this.editable = editable;
        this.status = status;
        this.policyType = policyType;
        this.members = members;
        inflater = activity.getLayoutInflater();
        this.hideDocuments = hideDocuments;
        this.showSpecialChild = showSpecialChild;
    }

    // Action codes reported to the listener together with the row position
    byte deleteAction = 0;
    /**
     * Each code tells the listener which icon was tapped, so its handler must use the same
     * numbers.
     */
    byte editAction = 1;
    byte undoAction = 2;
    byte lockAction = 3;
    byte documentDeleteAction = 4;
    byte documentDownloadAction = 5;

    @Override
    public int getCount() {
        // Reads the list size on each call, so the members list must be non-null.
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when members are inserted or removed.
        return position;
    }

    /**
     * The colour state lists are read and applied through the support helpers, which work on
     * every API level.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so no visibility set
        // for one member can carry over to another row.
        View view = inflater.inflate(R.layout.enr_demolayout, null);
        // Groups the lookups for this call only; it is not stored on the view.
        DependentHolder dependentHolder = new DependentHolder();

        dependentHolder.depName = (TextView) view.findViewById(R.id.tvDepName);
        dependentHolder.depRelation = (TextView) view.findViewById(R.id.tvDepRel);
        dependentHolder.nameLabel = (TextView) view.findViewById(R.id.lblName);
        dependentHolder.sumInsureTitle = (TextView) view.findViewById(R.id.lblSumInsure);
        dependentHolder.sumInsuredValue = (TextView) view.findViewById(R.id.tvSumInsured);
        dependentHolder.premiumValue = (TextView) view.findViewById(R.id.tvPremium);
        dependentHolder.sumInsuredLabel = (TextView) view.findViewById(R.id.lbSumInsured);
        dependentHolder.sumInsuredSeparator = (TextView) view.findViewById(R.id.sepSpSumInsured);
        dependentHolder.premiumLabel = (TextView) view.findViewById(R.id.lblPremium);
        dependentHolder.premiumSeparator = (TextView) view.findViewById(R.id.sepPremium);
        dependentHolder.relationLabel = (TextView) view.findViewById(R.id.lblRel);
        dependentHolder.relationSeparator = (TextView) view.findViewById(R.id.sepRel);
        dependentHolder.editIcon = (ImageView) view.findViewById(R.id.tvEdit);
        dependentHolder.undoIcon = (ImageView) view.findViewById(R.id.tvUndo);
        dependentHolder.deleteIcon = (ImageView) view.findViewById(R.id.tvDelete);
        dependentHolder.divider = view.findViewById(R.id.view);
        dependentHolder.dividerWhite = view.findViewById(R.id.viewWhite);
        dependentHolder.borderLayout = (LinearLayout) view.findViewById(R.id.mainlist_border);
        dependentHolder.userIconAdded = (ImageView) view.findViewById(R.id.tvUserIconAdded);
        dependentHolder.userIconDeleted = (ImageView) view.findViewById(R.id.tvUserIconDeleted);
        dependentHolder.userIconAlt = (ImageView) view.findViewById(R.id.tvUserIconAdded);
        dependentHolder.lockInText = (TextView) view.findViewById(R.id.tvLockIn);
        dependentHolder.lockOutText = (TextView) view.findViewById(R.id.tvLockOut);
        dependentHolder.lockInLayout = (LinearLayout) view.findViewById(R.id.ll_lock_in);
        dependentHolder.lockOutLayout = (LinearLayout) view.findViewById(R.id.ll_lock_out);
        dependentHolder.documentLayout = (RelativeLayout) view.findViewById(R.id.rl_documentView);
        dependentHolder.documentDownloadIcon = (ImageView) view.findViewById(R.id.img_document_download);
        dependentHolder.documentDeleteIcon = (ImageView) view.findViewById(R.id.img_document_delete);
        dependentHolder.specialChildLayout = (RelativeLayout) view.findViewById(R.id.rl_specialChild);
        dependentHolder.specialChildText = (TextView) view.findViewById(R.id.txt_isSpecialChild);

        // The font is loaded from assets again for every row.
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
        dependentHolder.depName.setTypeface(face);
        dependentHolder.depRelation.setTypeface(face);
        dependentHolder.nameLabel.setTypeface(face);
        dependentHolder.relationLabel.setTypeface(face);
        dependentHolder.sumInsureTitle.setTypeface(face);
        dependentHolder.sumInsuredValue.setTypeface(face);
        dependentHolder.premiumLabel.setTypeface(face);
        dependentHolder.premiumValue.setTypeface(face);
        dependentHolder.sumInsuredLabel.setTypeface(face);
        dependentHolder.premiumSeparator.setTypeface(face);
        dependentHolder.sumInsuredSeparator.setTypeface(face);

        // Tints the edit, delete and user icons with the same colour, chosen by policy type.
        if (policyType.equalsIgnoreCase("ES")) {
            ViewCompat.setBackgroundTintList(dependentHolder.editIcon, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(dependentHolder.userIconAlt, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(dependentHolder.deleteIcon, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(dependentHolder.userIconAdded, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
        } else {
            ViewCompat.setBackgroundTintList(dependentHolder.userIconAlt, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(dependentHolder.editIcon, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(dependentHolder.deleteIcon, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(dependentHolder.userIconAdded, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
        }

        // status applies to the whole adapter, so every row gets the same border and user icon.
        // "D" gives the delete-styled border and red user icon, and any other value gives the
        // normal pair.
        if (status.equalsIgnoreCase("D")) {
            dependentHolder.borderLayout.setBackground(activity.getResources().getDrawable(R.drawable.enr_listbordaer_delete));
            dependentHolder.userIconAdded.setBackground(activity.getResources().getDrawable(R.mipmap.userred_red));
        } else {
            dependentHolder.borderLayout.setBackground(activity.getResources().getDrawable(R.drawable.enr_listbordaer));
            dependentHolder.userIconAdded.setBackground(activity.getResources().getDrawable(R.mipmap.useredit));
        }

        // For status "A", the existing-policy flag takes precedence, then editable, then the
        // member's flags. Example: flag "N", editable "Y", editFlag "Y", relation "Spouse",
        // deleteFlag "N" gives a visible edit icon and an invisible delete icon.
        if (status.equalsIgnoreCase("A")) {
            if (enrollmentInfo.getMapExistingPolicyFlag().equalsIgnoreCase("Y")) {
                dependentHolder.editIcon.setVisibility(View.INVISIBLE);
                dependentHolder.deleteIcon.setVisibility(View.INVISIBLE);
            } else if (editable.equalsIgnoreCase("Y")) {
                if (members.get(position).getEditFlag().equalsIgnoreCase("Y")) {
                    // A member whose relation is "self", in any case, never gets the edit icon,
                    // even when its edit flag is "Y".
                    if (members.get(position).getRelation().equalsIgnoreCase("self")) {
                        dependentHolder.editIcon.setVisibility(View.INVISIBLE);
                    } else {
                        dependentHolder.editIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    dependentHolder.editIcon.setVisibility(View.INVISIBLE);
                }

                if (members.get(position).getDeleteFlag().equalsIgnoreCase("Y")) {
                    dependentHolder.deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    dependentHolder.deleteIcon.setVisibility(View.INVISIBLE);
                }
            } else {

                dependentHolder.editIcon.setVisibility(View.INVISIBLE);
                dependentHolder.deleteIcon.setVisibility(View.INVISIBLE);

            }

        } else {

            // Any status other than "A", including "D", lands here. Unless the existing-policy
            // flag is "Y", the row swaps to the deleted user icon and offers only undo, with edit
            // and delete removed from the layout.
            if (enrollmentInfo.getMapExistingPolicyFlag().equalsIgnoreCase("Y")) {
                dependentHolder.undoIcon.setVisibility(View.INVISIBLE);
                dependentHolder.editIcon.setVisibility(View.INVISIBLE);
                dependentHolder.deleteIcon.setVisibility(View.INVISIBLE);
            } else {

                dependentHolder.userIconAdded.setVisibility(View.GONE);
                dependentHolder.userIconDeleted.setVisibility(View.VISIBLE);
                dependentHolder.undoIcon.setVisibility(View.VISIBLE);
                dependentHolder.editIcon.setVisibility(View.GONE);
                dependentHolder.deleteIcon.setVisibility(View.GONE);

            }

            // The undo listener is attached only in this branch; with status "A" the undo icon
            // keeps no handler.
            dependentHolder.undoIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    listener.onByteEvent(undoAction, position);
                }
            });
        }


        // The edit, delete and document listeners are attached whatever their visibility, each
        // capturing this row's position.
        dependentHolder.editIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                listener.onByteEvent(editAction, position);
            }
        });

        dependentHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                listener.onByteEvent(deleteAction, position);
            }
        });

        dependentHolder.documentDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onByteEvent(documentDeleteAction, position);
            }
        });

        dependentHolder.documentDownloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onByteEvent(documentDownloadAction, position);
            }
        });

        // Tapping the name opens the details dialog for this member.
        dependentHolder.depName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailsDialog(position);
            }
        });

        dependentHolder.depName.setText(members.get(position).getName());
        dependentHolder.depRelation.setText(members.get(position).getRelation());
        // A null lock-in value leaves the layout's inflated visibility untouched; an empty one
        // hides the lock-in row.
        if (members.get(position).getLockIn() != null) {
            if (!members.get(position).getLockIn().equalsIgnoreCase("")) {
                dependentHolder.lockInText.setText(members.get(position).getLockIn());
                dependentHolder.lockInLayout.setVisibility(View.VISIBLE);
            } else {
                dependentHolder.lockInLayout.setVisibility(View.GONE);
            }
        }
        // The lock-out row follows the same rule: null leaves it as inflated, empty hides it, and
        // any other text shows it.
        if (members.get(position).getLockOut() != null) {
            if (!members.get(position).getLockOut().equalsIgnoreCase("")) {
                dependentHolder.lockOutText.setText(members.get(position).getLockOut());
                dependentHolder.lockOutLayout.setVisibility(View.VISIBLE);
            } else {
                dependentHolder.lockOutLayout.setVisibility(View.GONE);
            }
        }

        // getFileName must be non-null on both paths. With the flag at "Y", a document is shown
        // only when hideDocuments is false.
        if (members.get(position).getDocumentFlag().equalsIgnoreCase("Y")) {
            if (!members.get(position).getFileName().equalsIgnoreCase("")) {
                if (hideDocuments) {
                    dependentHolder.documentLayout.setVisibility(View.GONE);
                } else {
                    dependentHolder.documentLayout.setVisibility(View.VISIBLE);
                }
            } else {
                dependentHolder.documentLayout.setVisibility(View.GONE);
            }
        } else {
            // With any document flag other than "Y", hideDocuments is ignored and a non-empty file
            // name alone shows the document row.
            if (!members.get(position).getFileName().equalsIgnoreCase("")) {
                dependentHolder.documentLayout.setVisibility(View.VISIBLE);
            } else {
                dependentHolder.documentLayout.setVisibility(View.GONE);
            }
        }

        // Only "Yes" or "No", in any case, shows the row, with the text written in that spelling.
        // Any other value hides it. getIsSpecialChild must be non-null when showSpecialChild is set.
        if (showSpecialChild) {
            if (members.get(position).getIsSpecialChild().equalsIgnoreCase("Yes")) {
                dependentHolder.specialChildLayout.setVisibility(View.VISIBLE);
                dependentHolder.specialChildText.setText("Yes");
            } else if (members.get(position).getIsSpecialChild().equalsIgnoreCase("No")) {
                dependentHolder.specialChildLayout.setVisibility(View.VISIBLE);
                dependentHolder.specialChildText.setText("No");
            } else {
                dependentHolder.specialChildLayout.setVisibility(View.GONE);
            }
        } else {
            // When the switch is off, the special-child row is hidden for every member regardless
            // of its value.
            dependentHolder.specialChildLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds and shows a modal dialog with one member's name, relation, gender, date of birth, sum
     * insured and premium. A new Dialog is created on each call and stored in popupDialog for the
     * close handler.
     */
    public void showDetailsDialog(int position) {
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

        popupDialog = new Dialog(activity);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches and the back key cannot dismiss the dialog, so the close icon is its
        // only way out.
        popupDialog.setCanceledOnTouchOutside(false);
        popupDialog.setCancelable(false);
        popupDialog.setContentView(R.layout.enr_popup_gmc);

        TextView details = (TextView) popupDialog.findViewById(R.id.tvDetails);
        TextView dob = (TextView) popupDialog.findViewById(R.id.tvDateOfBirth);
        TextView labelDOB = (TextView) popupDialog.findViewById(R.id.lbDob);
        TextView relation = (TextView) popupDialog.findViewById(R.id.tvRelation);
        TextView labelRelation = (TextView) popupDialog.findViewById(R.id.lbRelation);
        TextView labelName = (TextView) popupDialog.findViewById(R.id.txtName);
        TextView name = (TextView) popupDialog.findViewById(R.id.edtName);
        TextView labelGender = (TextView) popupDialog.findViewById(R.id.txtGender);
        TextView gender = (TextView) popupDialog.findViewById(R.id.edtGender);
        TextView labelSuminsured = (TextView) popupDialog.findViewById(R.id.txtSuminsured);
        TextView suminsured = (TextView) popupDialog.findViewById(R.id.edtSuminsured);
        TextView labelPremium = (TextView) popupDialog.findViewById(R.id.txtPremium);
        TextView premium = (TextView) popupDialog.findViewById(R.id.edtPremium);
        ImageView closeDialog = (ImageView) popupDialog.findViewById(R.id.ivClose);

        String tempGender = members.get(position).getGender();

        LinearLayout suminsuredLayout = (LinearLayout) popupDialog.findViewById(R.id.suminsuedLayout);
        LinearLayout premiumLayout = (LinearLayout) popupDialog.findViewById(R.id.premiumLayout);

        // Both layouts are hidden before any text is set. The later empty checks hide the
        // individual text views and labels instead.
        suminsuredLayout.setVisibility(View.GONE);
        premiumLayout.setVisibility(View.GONE);

        details.setTypeface(face);
        dob.setTypeface(face);
        relation.setTypeface(face);
        labelDOB.setTypeface(face);
        labelRelation.setTypeface(face);
        labelName.setTypeface(face);
        name.setTypeface(face);
        labelGender.setTypeface(face);
        gender.setTypeface(face);
        labelSuminsured.setTypeface(face);
        suminsured.setTypeface(face);
        labelPremium.setTypeface(face);
        premium.setTypeface(face);

        // Each value is prefixed with ": " to follow its label. A null value prints as ": null".
        name.setText(": " + members.get(position).getName());
        relation.setText(": " + members.get(position).getRelation());
        // Maps the single-letter codes in any case, so "f" gives ": Female"; any other value is
        // shown as it is. tempGender must be non-null.
        if (tempGender.equalsIgnoreCase("M")) {
            gender.setText(": Male");
        } else if (tempGender.equalsIgnoreCase("F")) {
            gender.setText(": Female");
        } else if (tempGender.equalsIgnoreCase("O")) {
            gender.setText(": Others");
        } else {
            gender.setText(": " + tempGender);
        }
        dob.setText(": " + members.get(position).getDob());
        suminsured.setText(": " + members.get(position).getSumInsured());
        premium.setText(": " + members.get(position).getPremium());

        // A null or empty sum insured hides both the value and its label. The text set above, e.g.
        // ": " for "", is left in place but not shown.
        if (members.get(position).getSumInsured() == null || members.get(position).getSumInsured().equalsIgnoreCase("")) {
            suminsured.setVisibility(View.GONE);
            labelSuminsured.setVisibility(View.GONE);
        }

        if (members.get(position).getPremium() == null || members.get(position).getPremium().equalsIgnoreCase("")) {
            premium.setVisibility(View.GONE);
            labelPremium.setVisibility(View.GONE);
        }

        members.get(position).getLockIn().equalsIgnoreCase("");

        closeDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        popupDialog.show();
    }

    /**
     * Plain view references for one row, filled and used within a single getView call.
     */
    class DependentHolder {

        TextView depName, depRelation;
        TextView nameLabel, relationLabel;
        TextView sumInsureTitle, sumInsuredValue, sumInsuredLabel;
        TextView premiumValue, premiumLabel, premiumSeparator;
        TextView relationSeparator, sumInsuredSeparator;

        ImageView editIcon, deleteIcon, undoIcon;
        ImageView userIconAdded, userIconDeleted, userIconAlt;
        ImageView documentDownloadIcon, documentDeleteIcon;
        LinearLayout borderLayout;
        LinearLayout lockInLayout, lockOutLayout;
        RelativeLayout specialChildLayout;
        View divider, dividerWhite;
        TextView lockInText, lockOutText, specialChildText;
        RelativeLayout documentLayout;
    }

}
