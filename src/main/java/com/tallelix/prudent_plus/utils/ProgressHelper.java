/*
 * Wraps one ProgressDialog with a horizontal bar from 0 to 100: build it, call show, pass
 * percentages to setProgress while the download runs, then call dismiss when it ends.
 */
package com.tallelix.prudent_plus.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A download progress dialog with a bar from 0 to 100.
 */
public class ProgressHelper {

    private final ProgressDialog progressDialog;

    public ProgressHelper(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Download time depends on your Network Strength...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        // Not cancelable, so the Back key can't close it and only dismiss removes it.
        progressDialog.setCancelable(false);
    }

    public void show() {
        progressDialog.show();
    }

    public void setProgress(int progress) {
        progressDialog.setProgress(progress);
    }

    public void dismiss() {
        progressDialog.dismiss();
    }
}
