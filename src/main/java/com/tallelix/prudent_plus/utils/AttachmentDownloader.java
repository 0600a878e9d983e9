package com.tallelix.prudent_plus.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.tallelix.prudent_plus.model.BenefitDocument;

import java.util.List;

/**
 * Downloads a policy's benefit documents (its benefit manual) into the phone's Downloads folder.
 */
public class AttachmentDownloader {

    public AttachmentDownloader(Context context) {
    }

    /**
     * Hands each document to the system download manager, saved under its file name. The
     * notification shows the progress and, when done, opens the file on a tap.
     */
    public void downloadAttachments(Context context, List<BenefitDocument> documents) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        for (BenefitDocument document : documents) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(document.getUrl()));
            request.setTitle(document.getFileName());
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, document.getFileName());
            downloadManager.enqueue(request);
        }
    }
}
