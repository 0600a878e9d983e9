package com.tallelix.prudent_plus.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;

/**
 * Dialogs shared by the enrollment screens.
 */
public class DialogUtils {

    /** Shows the given HTML text (a policy's "read more" content) in a dialog closed with OK. */
    public static void showHtmlDialog(Context context, String html) {
        WebView webView = new WebView(context);
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        new AlertDialog.Builder(context)
                .setView(webView)
                .setPositiveButton("OK", null)
                .show();
    }
}
