/*
 * Binds BenefitDocument items to RecyclerView rows that show the file name. When a row's text is
 * tapped, its document URL goes to the OnDownloadClickListener passed in by the caller.
 * onCreateViewHolder and onBindViewHolder hand off to the public createHolder and bindHolder.
 */
package com.tallelix.prudent_plus.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.BenefitDocument;

import java.util.ArrayList;

public class DownloadMoreAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<BenefitDocument> items;
    String prefix = "";
    String label = "";
    OnDownloadClickListener listener;

    public DownloadMoreAdapter(Context context,ArrayList<BenefitDocument> items,OnDownloadClickListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders and always returns
        // DownloadMoreViewHolder.
        bindHolder((DownloadMoreViewHolder)holder,position);
    }

    public DownloadMoreViewHolder createHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_more_layout, parent, false);
        return new DownloadMoreViewHolder(view);
    }

    public void bindHolder(DownloadMoreViewHolder holder, final int position) {
        // The listener captures this item, not the position, so a tap reports the URL of the
        // document bound at the time.
        final BenefitDocument document = items.get(position);
        holder.downloadText.setText(document.getFileName());

        holder.downloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownloadClick(document.getUrl());
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DownloadMoreViewHolder extends RecyclerView.ViewHolder{

        TextView downloadText;

        public DownloadMoreViewHolder(View itemView) {
            super(itemView);

            downloadText = (TextView)itemView.findViewById(R.id.txt_download);
        }
    }

    /**
     * Implemented by the caller and given to the constructor; it receives only the URL string, and
     * what is done with it is the caller's choice.
     */
    public interface OnDownloadClickListener{
        void onDownloadClick(String url);
    }

}
