/*
 * Shows a read-only list of Attachment entries. It uses the same row_transaction_details layout
 * and field ids as TransactionDetailsAdapter, so both lists look alike. Each getView call gets the
 * inflater from the activity, inflates a new row and copies the attachment's id, date, amount and
 * status into it as text.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.Attachment;

import java.util.ArrayList;

public class TransactionListAdapter extends BaseAdapter {

    ArrayList<Attachment> transactions;
    Activity activity;

    public TransactionListAdapter(Activity activity, ArrayList<Attachment> transactions) {
        this.activity = activity;
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }


    @Override
    public Object getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up from the activity's system services on every call, not cached
        // in a field.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        TransactionListViewHolder transactionDetailsViewHolder = new TransactionListViewHolder();
        // convertView is ignored and a fresh row is inflated each time.
        View v = inflater.inflate(R.layout.row_transaction_details, null);

        transactionDetailsViewHolder.transactionId = (TextView) v.findViewById(R.id.transid);
        transactionDetailsViewHolder.transactionDate = (TextView) v.findViewById(R.id.transdate);
        transactionDetailsViewHolder.amount = (TextView) v.findViewById(R.id.amount);
        transactionDetailsViewHolder.transactionStatus = (TextView) v.findViewById(R.id.transstatus);

        // The Attachment getters' values are shown unchanged, with no formatting.
        transactionDetailsViewHolder.transactionId.setText(transactions.get(position).getTransactionId());
        transactionDetailsViewHolder.transactionDate.setText(transactions.get(position).getTransactionDate());
        transactionDetailsViewHolder.amount.setText(transactions.get(position).getAmount());
        transactionDetailsViewHolder.transactionStatus.setText(transactions.get(position).getStatus());

        return v;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is reordered.
        return position;
    }

    /**
     * Declared static, so the holder keeps no reference to the adapter instance.
     */
    public static class TransactionListViewHolder {
        TextView transactionId, transactionDate, amount, transactionStatus;
    }
}
