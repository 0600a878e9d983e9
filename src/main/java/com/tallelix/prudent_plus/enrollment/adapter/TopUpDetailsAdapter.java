/*
 * Lists the insured members a user can add to a top-up cover, each with a checkbox that sets
 * whether the member is included. Binding colours the row by plan type. It takes the included
 * state from the member's top-up flag, or from the user's own choice once they have toggled that
 * member; the toggled set keeps that choice across rebinds. The checkbox listener writes back to
 * the shared Beneficiary objects, setting both the included state and the opted flag, so the
 * choices live in the same list the caller passed in. Members that are locked and already topped
 * up ignore taps.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.Beneficiary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class TopUpDetailsAdapter extends BaseAdapter {
    ArrayList<Beneficiary> insureds;
    Activity activity;
    LayoutInflater inflater;
    String planType;
    /**
     * Tracks toggled members by object identity, so two members that compare equal are still
     * tracked apart. Entries are only ever added, so a toggled member's choice outlives later
     * rebinds.
     */
    private final Set<Beneficiary> toggled = Collections.newSetFromMap(new IdentityHashMap<Beneficiary, Boolean>());
    /**
     * Keeps the caller's list itself. planType picks the colour scheme: ES is matched
     * case-insensitively, and every other value takes the other branch.
     */
    public TopUpDetailsAdapter(ArrayList<Beneficiary> insureds, Activity activity, String planType) {
        this.insureds = insureds;
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.planType = planType;

        if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
            System.out.println("list size in adapter " + insureds.size());
    }

    @Override
    public int getCount() {
        return insureds.size();
    }

    @Override
    public Object getItem(int position) {
        return insureds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each bind inflates a new row, so the listener below is attached to a fresh checkbox that
        // has not fired yet.
        View view = inflater.inflate(R.layout.enr_topupdetailsadapter, null);
        final TopUpViewHolder topUpViewHolder = new TopUpViewHolder();
        topUpViewHolder.nameText = (TextView) view.findViewById(R.id.tvinsuredname);
        topUpViewHolder.relationText = (TextView)view.findViewById(R.id.tvinsuredrelation);
        topUpViewHolder.genderText = (TextView)view.findViewById(R.id.tvinsuredgender);
        topUpViewHolder.dobText = (TextView)view.findViewById(R.id.tvinsureddateofbirth);
        topUpViewHolder.includeCheckBox = (CheckBox)view.findViewById(R.id.checkboxinclude);
        topUpViewHolder.topUpBackground = (LinearLayout)view.findViewById(R.id.linear_topupbagkclor);
        topUpViewHolder.userIcon = (ImageView)view.findViewById(R.id.ivUserIcon);
        topUpViewHolder.relationIcon = (ImageView)view.findViewById(R.id.imginsuredrelation);
        topUpViewHolder.genderIcon = (ImageView)view.findViewById(R.id.imginsuredgender);
        topUpViewHolder.dobIcon = (ImageView)view.findViewById(R.id.imginsureddateofbirth);

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),"font/OpenSans-Regular.ttf");
        topUpViewHolder.nameText.setTypeface(typeface);
        topUpViewHolder.relationText.setTypeface(typeface);
        topUpViewHolder.genderText.setTypeface(typeface);
        topUpViewHolder.dobText.setTypeface(typeface);
        // This initial state is overwritten below from topUpFlag, or from the user's last toggle of
        // this member.
        topUpViewHolder.includeCheckBox.setChecked(insureds.get(position).isIncluded());

        // For ES, the text and icons use the sponsored colour and the checkbox uses the pink
        // selector; other plans use the voluntary colour and the default selector. The plan
        // background set in either branch is replaced just below by the included-state drawable.
        if (planType.equalsIgnoreCase("ES")) {
            ViewCompat.setBackgroundTintList(topUpViewHolder.userIcon, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
            topUpViewHolder.relationText.setTextColor(ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(topUpViewHolder.relationIcon, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
            topUpViewHolder.genderText.setTextColor(ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(topUpViewHolder.genderIcon, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
            topUpViewHolder.dobText.setTextColor(ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
            ViewCompat.setBackgroundTintList(topUpViewHolder.dobIcon, ContextCompat.getColorStateList(activity, R.color.sponsored_txt_color));
            topUpViewHolder.topUpBackground.setBackground(activity.getDrawable(R.drawable.voluntary_bg));
            topUpViewHolder.includeCheckBox.setButtonDrawable(activity.getResources().getDrawable(R.drawable.checkbox_selector_pink));

            // On bind, included is set from topUpFlag unless the user has toggled this member, in
            // which case the last toggle is kept. A null flag on an untoggled member throws.
            if (toggled.contains(insureds.get(position)) ? insureds.get(position).isIncluded() : insureds.get(position).getTopUpFlag().equalsIgnoreCase("Y")) {
                topUpViewHolder.includeCheckBox.setChecked(true);
                insureds.get(position).setIncluded(true);
                topUpViewHolder.topUpBackground.setBackground(activity.getResources().getDrawable(R.drawable.enr_toppup_checklist));
            } else {
                topUpViewHolder.includeCheckBox.setChecked(false);
                topUpViewHolder.topUpBackground.setBackground(activity.getResources().getDrawable(R.drawable.enr_toppup_withchellist));
                insureds.get(position).setIncluded(false);
            }
        } else {
            ViewCompat.setBackgroundTintList(topUpViewHolder.userIcon, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
            topUpViewHolder.relationText.setTextColor(ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(topUpViewHolder.relationIcon, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
            topUpViewHolder.genderText.setTextColor(ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(topUpViewHolder.genderIcon, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
            topUpViewHolder.dobText.setTextColor(ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
            ViewCompat.setBackgroundTintList(topUpViewHolder.dobIcon, ContextCompat.getColorStateList(activity, R.color.voluntary_txt_color));
            topUpViewHolder.topUpBackground.setBackground(activity.getDrawable(R.drawable.sponser_bg));
            topUpViewHolder.includeCheckBox.setButtonDrawable(activity.getResources().getDrawable(R.drawable.checkbox_selector));

            // Same rule as the ES branch. For example, an untoggled member with flag y is bound as
            // included. After the user unchecks it, it is in toggled with isIncluded false, so the
            // next bind shows it unchecked despite the flag.
            if (toggled.contains(insureds.get(position)) ? insureds.get(position).isIncluded() : insureds.get(position).getTopUpFlag().equalsIgnoreCase("Y")) {
                topUpViewHolder.includeCheckBox.setChecked(true);
                insureds.get(position).setIncluded(true);
                topUpViewHolder.topUpBackground.setBackground(activity.getResources().getDrawable(R.drawable.enr_toppup_checklist));
            } else {
                topUpViewHolder.includeCheckBox.setChecked(false);
                topUpViewHolder.topUpBackground.setBackground(activity.getResources().getDrawable(R.drawable.enr_toppup_withchellist));
                insureds.get(position).setIncluded(false);
            }
        }

        // Attached only after the bound state is applied, so the setChecked calls above never
        // trigger it.
        topUpViewHolder.includeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A locked member that is already topped up cannot be toggled
                if (!insureds.get(position).getEnabled().equalsIgnoreCase("False")
                        || !insureds.get(position).getTopUpFlag().equalsIgnoreCase("Y")){
                    // The member is recorded before its state changes, so later binds keep this
                    // choice instead of the flag.
                    toggled.add(insureds.get(position));
                    if (isChecked){
                        // The box is already checked, so this call changes nothing and fires no
                        // second callback.
                        topUpViewHolder.includeCheckBox.setChecked(true);
                        topUpViewHolder.topUpBackground.setBackground(activity.getResources().getDrawable(R.drawable.enr_toppup_checklist));

                        insureds.get(position).setIncluded(true);
                        // Included and opted are written together, Y with true and N with false.
                        insureds.get(position).setOptedFlag("Y");
                    }else{
                        topUpViewHolder.includeCheckBox.setChecked(false);
                        // This sets the plan-specific selector again, as chosen during binding.
                        topUpViewHolder.includeCheckBox.setButtonDrawable(activity.getResources().getDrawable(planType.equalsIgnoreCase("ES") ? R.drawable.checkbox_selector_pink : R.drawable.checkbox_selector));
                        topUpViewHolder.topUpBackground.setBackground(activity.getResources().getDrawable(R.drawable.enr_toppup_withchellist));

                        insureds.get(position).setIncluded(false);
                        insureds.get(position).setOptedFlag("N");
                    }
                } else {
                    // Reverting to the stored state fires this listener once more with that value.
                    // The member is still locked, so the second pass sets the same value and
                    // stops. A null enabled or flag value throws in the check above.
                    topUpViewHolder.includeCheckBox.setChecked(insureds.get(position).isIncluded());
                }

            }
        });

        // Values are shown as the member returns them, with no formatting.
        topUpViewHolder.nameText.setText(insureds.get(position).getName());
        topUpViewHolder.dobText.setText(insureds.get(position).getDob());
        topUpViewHolder.relationText.setText(insureds.get(position).getRelation());
        topUpViewHolder.genderText.setText(insureds.get(position).getGender());
        // This matches the state chosen above, so it fires no callback even with the listener now
        // attached.
        topUpViewHolder.includeCheckBox.setChecked(insureds.get(position).isIncluded());

        return view;
    }

    /**
     * Holder for the row's views, built fresh in each getView and not stored on the row.
     */
    class TopUpViewHolder {
        TextView nameText,relationText,genderText,dobText;
        CheckBox includeCheckBox;
        LinearLayout topUpBackground;
        ImageView userIcon, relationIcon,genderIcon,dobIcon;
    }
}
