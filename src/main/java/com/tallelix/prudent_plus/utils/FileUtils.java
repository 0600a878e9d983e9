package com.tallelix.prudent_plus.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.Closeable;
import java.io.File;

/**
 * Opens PDF documents in a viewer app, and closes the streams of downloads.
 */
public class FileUtils {

    private static final String PDF_TYPE = "application/pdf";

    /** Closes a stream if there is one; a failure to close is only logged. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** True when an installed app can show a PDF. */
    public static boolean isPdfReaderInstalled(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(PDF_TYPE);
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Opens the PDF at the given address (a URL or a path) in a viewer app. */
    public static void openPdf(Context context, String location) {
        openPdf(context, Uri.parse(location));
    }

    /** Opens a downloaded PDF file, given with its file:// uri, in a viewer app. */
    public static void openPdf(Context context, Uri uri, File file) {
        openPdf(context, uri);
    }

    private static void openPdf(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, PDF_TYPE);
        // The context may be a receiver's rather than an activity's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
