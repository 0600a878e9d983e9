/*
 * Shows support tickets as tappable rows and filters them by a text query. tickets is the caller's
 * list and is what the adapter displays; allTickets is a snapshot copied in the constructor.
 * filter clears tickets and refills it from that snapshot, then tells the list to redraw, so the
 * caller's list changes too. Tapping a row opens the ticket's detail screen with its fields passed
 * as string extras.
 */
package com.tallelix.prudent_plus.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelix.prudent_plus.CommunicationDetails_Activity_support;
import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.CommunicationItem2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SupportTicketAdapter extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    List<CommunicationItem2> tickets;
    ArrayList<CommunicationItem2> allTickets;


    public SupportTicketAdapter(Activity a, List<CommunicationItem2> tickets) {
        activity = a;
        this.tickets = tickets;
        // filter rebuilds from this copy; without it, clearing tickets would lose every ticket.
        // Items added to the caller's list after construction are not in it.
        allTickets = new ArrayList<CommunicationItem2>();
        allTickets.addAll(this.tickets);
        inflater = activity.getLayoutInflater();

    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int i) {
        return tickets.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    class SupportTicketHolder {
        TextView txtTicketNo;
        TextView txtcategory;
        TextView txtDateofreq;
        TextView txtDateofresp;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        View rowView = inflater.inflate(R.layout.custom_complaint_support, null);
        SupportTicketHolder holder = new SupportTicketHolder();

        holder.txtTicketNo = (TextView) rowView.findViewById(R.id.txtTicketNo);
        holder.txtcategory = (TextView) rowView.findViewById(R.id.txtcategory);
        holder.txtDateofreq = (TextView) rowView.findViewById(R.id.txtDateofreq);
        holder.txtDateofresp = (TextView) rowView.findViewById(R.id.txtDateofresp);

        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

        holder.txtTicketNo.setTypeface(myTypeface);
        holder.txtcategory.setTypeface(myTypeface);
        holder.txtDateofreq.setTypeface(myTypeface);
        holder.txtDateofresp.setTypeface(myTypeface);

        holder.txtTicketNo.setText(tickets.get(position).getComId());
        holder.txtcategory.setText(tickets.get(position).getCategory());
        holder.txtDateofreq.setText("" + tickets.get(position).getDateOfRequest().toString());
        holder.txtDateofresp.setText(tickets.get(position).getDateOfResponse());

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(activity, CommunicationDetails_Activity_support.class);
                i.putExtra("from", "fromprudent");
                // Each value is turned into text with "", so null fields arrive as "null". The
                // receiving screen must read these exact key names, including their mixed case.
                i.putExtra("ComId", "" + tickets.get(position).getComId());
                i.putExtra("Category", "" + tickets.get(position).getCategory());
                i.putExtra("Summary", "" + tickets.get(position).getSummary());
                i.putExtra("SubCategory", "" + tickets.get(position).getSubCategory());
                i.putExtra("Dateofrequest", "" + tickets.get(position).getDateOfRequest());
                i.putExtra("dateofresponse", "" + tickets.get(position).getDateOfResponse());
                activity.startActivity(i);
            }
        });

        return rowView;
    }


    /**
     * Expects a non-null query. Matching ignores case in the default locale: a query of "Cl"
     * becomes "cl" and keeps a ticket whose category is "Claims". An empty query restores every
     * snapshot ticket in its original order.
     */
    public void filter(String characterText) {
        characterText = characterText.toLowerCase(Locale.getDefault());
        if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
            System.out.println("Inside filter " + characterText);
        tickets.clear();
        if (characterText.length() == 0) {
            tickets.addAll(allTickets);
        } else {
            // The else-if chain adds a ticket at most once even when its id, category and summary
            // all match, and snapshot order is kept.
            for (CommunicationItem2 ticket : allTickets) {
                if (ticket.getComId().toLowerCase(Locale.getDefault()).contains(characterText)) {
                    tickets.add(ticket);
                } else if (ticket.getCategory().toLowerCase(Locale.getDefault()).contains(characterText)) {
                    tickets.add(ticket);
                } else if (ticket.getSummary().toLowerCase(Locale.getDefault()).contains(characterText)) {
                    tickets.add(ticket);
                }

            }
        }
        // Without this the ListView would keep drawing the old count and rows after tickets was
        // changed in place.
        notifyDataSetChanged();
    }


}
