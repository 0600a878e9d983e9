/*
 * Supplies list rows for AddedMember entries, each showing the member's full name, relation and an
 * include checkbox. getView builds a fresh row per position and sets the checkbox from the
 * member's flexi flag. It then styles the box by plan type and attaches a listener that forwards
 * checks to the MemberCheckListener given at construction. The adapter reads the caller's list
 * directly, so rows follow that list whenever the list view asks again.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.app.Activity;
import android.graphics.Typeface;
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
import com.tallelix.prudent_plus.enrollment.model.AddedMember;

import java.util.ArrayList;

public class AddedMemberAdapter extends BaseAdapter
{
    /**
     * Callback through which the owning screen learns that the row at a position was checked; this
     * adapter only ever passes true.
     */
    public interface MemberCheckListener
    {
        void onChecked(int position, boolean isChecked);
    }

    Activity activity;
    LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy; positions passed to the listener index into it.
     */
    ArrayList<AddedMember> members;
    MemberCheckListener listener;
    /**
     * Compared case-insensitively with "ES" to pick the checkbox drawable, so it must be non-null.
     */
    String planType;

    public AddedMemberAdapter(final ArrayList<AddedMember> list, final Activity activity, String planType, MemberCheckListener listener)
    {
        this.members = list;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.planType=planType;
        this.listener = listener;
        // Logs the list size only when the shared debug flag reads "true" in any letter case.
        if(DemoActivity.debugFlag.equalsIgnoreCase("true"))System.out.println("list size in adapter "+members.size());
    }

    @Override
    public int getCount()
    {
        return members.size();
    }

    @Override
    public Object getItem(int position)
    {
        return members.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Item ids are just positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View vi = inflater.inflate(R.layout.enr_aadedmemberadapter, null);
        final AddedMemberViewHolder holder = new AddedMemberViewHolder();

        holder.name = (TextView) vi.findViewById(R.id.tvinsuredname);
        holder.relation = (TextView) vi.findViewById(R.id.tvRelation);
        holder.includeCheckBox = (CheckBox) vi.findViewById(R.id.checkboxinclude);
        holder.background = (LinearLayout) vi.findViewById(R.id.linear_topupbagkclor);
        holder.userIcon = (ImageView) vi.findViewById(R.id.ivUserIcon);
        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
        holder.name.setTypeface(typeFace);
        holder.relation.setTypeface(typeFace);

        // The box is set before its listener is attached below, so this initial state never
        // reaches the listener. Only "Y" or "y" checks it; any other value, such as "N" or "",
        // leaves it unchecked.
        if(members.get(position).getFlexiSelected().equalsIgnoreCase("Y"))
        {
            holder.includeCheckBox.setChecked(true);
        }
        else
        {
            holder.includeCheckBox.setChecked(false);
        }

        if (planType.equalsIgnoreCase("ES")) {
            holder.includeCheckBox.setButtonDrawable(activity.getResources().getDrawable(R.drawable.checkbox_selector_pink));
        }
        else {
            holder.includeCheckBox.setButtonDrawable(activity.getResources().getDrawable(R.drawable.checkbox_selector));
        }

        holder.includeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only checking a member is reported to the listener
                if(holder.includeCheckBox.isChecked())
                {
                    // Setting the state the box already has does not fire onCheckedChanged again,
                    // so this does not loop.
                    holder.includeCheckBox.setChecked(true);
                    // Unchecking is never reported and the include flag is not updated here. A row
                    // rebuilt later shows getFlexiSelected again unless the listener changes the
                    // member.
                    listener.onChecked(position,true);
                                    }

                else
                {
                    holder.includeCheckBox.setChecked(false);
                }

            }
        });

        // Parts are joined with single spaces, so first "A", middle "" and last "B" gives "A  B"
        // with two spaces.
        holder.name.setText(members.get(position).getFirstName()+" "+members.get(position).getMiddleName() +" "+members.get(position).getLastName());
        holder.relation.setText(members.get(position).getRelation());
        return vi;
    }

    class AddedMemberViewHolder
    {
        TextView name;
        TextView relation;
        CheckBox includeCheckBox;
        LinearLayout background;
        ImageView userIcon;
    }
}
