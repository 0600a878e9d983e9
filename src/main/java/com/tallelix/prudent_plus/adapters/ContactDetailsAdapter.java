/*
 * Lists contact people grouped by level, one freshly inflated row per entry. A row shows its level
 * header and divider only when its level differs, ignoring case, from the previous entry's, so
 * grouping depends on equal levels being adjacent in logs. Even positions get a light tint;
 * tapping the contact number opens the dialer and tapping the email opens a chooser of mail apps.
 */
package com.tallelix.prudent_plus.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.ContactDetail;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class ContactDetailsAdapter extends BaseAdapter {
    ArrayList<ContactDetail> logs;
    LayoutInflater inflater;
    Activity context;

    public ContactDetailsAdapter(ArrayList<ContactDetail> logs, Activity context) {
        this.logs = logs;
        this.context = context;
        inflater = context.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ContactDetailsHolder {
        LinearLayout llMain;
        View viewLine;
        TextView tvLevel;
        TextView tvEmpName;
        TextView tvDesignation;
        TextView tvContact;
        TextView tvEmail;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        View rowView = inflater.inflate(R.layout.row_contact_details, null);
        final ContactDetailsHolder holder = new ContactDetailsHolder();

        holder.llMain = (LinearLayout) rowView.findViewById(R.id.llMain);
        holder.viewLine = rowView.findViewById(R.id.viewLine);
        holder.tvLevel = (TextView) rowView.findViewById(R.id.tvLevel);
        holder.tvEmpName = (TextView) rowView.findViewById(R.id.tvEmpName);
        holder.tvDesignation = (TextView) rowView.findViewById(R.id.tvDesignation);
        holder.tvContact = (TextView) rowView.findViewById(R.id.tvContact);
        holder.tvEmail = (TextView) rowView.findViewById(R.id.tvEmail);

        holder.tvLevel.setText(logs.get(position).getLevel());
        // Concatenating with "" turns any value into text, so a null field shows as "null".
        holder.tvEmpName.setText("" + logs.get(position).getEmpName());
        holder.tvDesignation.setText("" + logs.get(position).getDesignation());
        holder.tvContact.setText("" + logs.get(position).getContactNo());
        holder.tvEmail.setText("" + logs.get(position).getEmailId());

        // Show the level header only on the first row of each level
        if (position != 0) {
            // Example: levels A, a, B give a header on rows 0 and 2 only, since row 1 matches row
            // 0 ignoring case. Row 0 always keeps its header.
            if (logs.get(position).getLevel().equalsIgnoreCase(logs.get(position - 1).getLevel())) {
                holder.tvLevel.setVisibility(View.GONE);
                holder.viewLine.setVisibility(View.GONE);
            }
        }
        // Rows 0, 2, 4 and so on are tinted; odd rows keep the layout's background, which needs no
        // reset because each row is freshly inflated.
        if (position % 2 == 0) {
            holder.llMain.setBackgroundColor(Color.parseColor("#e8f6f9"));
        }

        holder.tvContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Texts of zero or one character are ignored. A leading ": " is stripped, so a
                // text of ": 12345" dials 12345; ACTION_DIAL only fills in the dialer and places
                // no call.
                if (holder.tvContact.getText().toString().length() > 1) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + (holder.tvContact.getText().toString().replace(": ", ""))));
                    context.startActivity(callIntent);
                }
            }
        });
        holder.tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (holder.tvEmail.getText().toString().length() > 1) {
                    // ACTION_SENDTO with a mailto: URI limits the candidates to email apps, and
                    // the chooser lets the user pick one each time.
                    final String mailto = "mailto:";
                    Uri mailtoUri = Uri.parse(mailto + holder.tvEmail.getText().toString());
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, mailtoUri);
                    context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
                }
            }
        });

        return rowView;
    }
}
