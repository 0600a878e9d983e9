package com.tallelix.prudent_plus.model;

import android.view.View;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;

/**
 * Child row of the alert and claim-checklist lists: the text view the decoded HTML is shown in.
 */
public class WebViewHolder {

    public TextView webView;

    public WebViewHolder(View view) {
        webView = (TextView) view.findViewById(R.id.tvDetailContent);
    }
}
