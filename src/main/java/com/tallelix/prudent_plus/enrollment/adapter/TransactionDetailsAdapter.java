/*
 * Shows a read-only list of TransactionRecord entries. Each row gives the id, date, amount and
 * status straight from the record's getters. Each getView call fetches the inflater from the
 * activity's system services, inflates a new row_transaction_details view and fills its four
 * fields. No formatting or conversion is applied.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.TransactionRecord;

import java.util.ArrayList;

public class TransactionDetailsAdapter extends BaseAdapter {

    ArrayList<TransactionRecord> transactions;
    Activity activity;

    public TransactionDetailsAdapter(Activity activity, ArrayList<TransactionRecord> transactions) {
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
        // LAYOUT_INFLATER_SERVICE is the Context constant, reached here through the activity
        // instance; the inflater is looked up again for every row.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        TransactionDetailsViewHolder transactionDetailsViewHolder = new TransactionDetailsViewHolder();
        // The row is inflated on each call and convertView is ignored, so no stale values can
        // carry over from another position.
        View v = inflater.inflate(R.layout.row_transaction_details, null);

        transactionDetailsViewHolder.transactionId = (TextView) v.findViewById(R.id.transid);
        transactionDetailsViewHolder.transactionDate = (TextView) v.findViewById(R.id.transdate);
        transactionDetailsViewHolder.amount = (TextView) v.findViewById(R.id.amount);
        transactionDetailsViewHolder.transactionStatus = (TextView) v.findViewById(R.id.transstatus);

        // Values are shown exactly as the record returns them, with no currency symbol or date
        // formatting.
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
     * Holds the row's four views for one getView call only.
     */
    public class TransactionDetailsViewHolder {
        TextView transactionId, transactionDate, amount, transactionStatus;
    }
}
