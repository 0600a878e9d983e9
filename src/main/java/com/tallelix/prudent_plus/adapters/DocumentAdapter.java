/*
 * Lists documents, each row showing a title with a view button and a download button. View sends
 * PDFs to an installed PDF reader and other files to ViewDocument. Download goes through
 * downloadOrView, which sets the shared fields url, baseName, fileName and pendingUrl, then either
 * offers to open a copy already in external storage's pdf folder or starts a DownloadTask that
 * runs saveFileFromUrl in the background. These fields belong to the adapter, not to a row, so
 * fileExtension must be set before downloadOrView runs and each click overwrites the values left
 * by the last one.
 */
package com.tallelix.prudent_plus.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.ViewDocument;
import com.tallelix.prudent_plus.model.DocumentEntry;
import com.tallelix.prudent_plus.utils.FileUtils;
import com.tallelix.prudent_plus.utils.ProgressHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DocumentAdapter extends BaseAdapter {
    Activity activity;
    List<DocumentEntry> items;
    LayoutInflater inflater;

    URL url;
    /**
     * This is static, so it is shared by all instances and keeps the last value set by a view
     * click on a .doc/.xls-style URL.
     */
    static String pdfMiblePath;
    /**
     * Holds the URL of the last download started through downloadOrView; onDownloadComplete hands
     * it back to downloadDocument for office files.
     */
    String pendingUrl = "";
    String fileName;
    String fileExtension;
    String storageDirPath;
    File storageDir;

    InputStream inputStream;

    public DocumentAdapter(Activity activity, List<DocumentEntry> list) {
        this.activity = activity;
        this.items = list;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row. The listeners capture the final position, so each button
        // acts on its own item but writes to the adapter's shared fields.
        View view = inflater.inflate(R.layout.custom_download, null);

        DocumentViewHolder holder = new DocumentViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.textView1);
        holder.titleView.setText("" + items.get(position).getTitle().toString());
        holder.viewButton = (ImageView) view.findViewById(R.id.btnimg_view);
        holder.downloadButton = (ImageView) view.findViewById(R.id.btnimg_download);

        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are substring checks on the URL, not suffix checks, so ".doc" also matches
                // ".docx". A PDF opens in an external viewer only when FileUtils.isPdfReaderInstalled
                // agrees; otherwise the URL goes to ViewDocument below.
                if (items.get(position).getUrl().contains(".pdf") && FileUtils.isPdfReaderInstalled(activity)) {
                    // An http URL is opened directly as application/pdf by whatever app handles
                    // ACTION_VIEW. Any other URL has one substring replaced and goes to
                    // FileUtils.openPdf.
                    if (items.get(position).getUrl().contains("http")) {
                        Uri path = Uri.parse(items.get(position).getUrl());
                        Intent pdfIntent = new Intent(Intent.ACTION_VIEW, path);
                        pdfIntent.setDataAndType(path, "application/pdf");
                        activity.startActivity(pdfIntent);
                    } else {
                        String urlpdf = items.get(position).getUrl().replace("acmeehbcms", "acmeehbpnl");
                        FileUtils.openPdf(activity, urlpdf);
                    }

                } else {
                    if (items.get(position).getUrl().contains(".doc") || items.get(position).getUrl().contains(".docx") || items.get(position).getUrl().contains(".xls") || items.get(position).getUrl().contains(".xlsx")) {

                        try {
                            // Takes everything after the last dot as the extension, for example
                            // ".../Form.xlsx" gives "xlsx". The replace here is case-sensitive and
                            // uses a different pattern from the one used for the launched URL.
                            fileExtension = items.get(position).getUrl().replace("AcmeEHB-CMS", "acmeehbpnl").substring(items.get(position).getUrl().replace("AcmeEHB-CMS", "acmeehbpnl").lastIndexOf('.') + 1, items.get(position).getUrl().replace("AcmeEHB-CMS", "acmeehbpnl").length());
                            pdfMiblePath = "" + items.get(position).getUrl().replace("acmeehbcms", "acmeinehbpnl");

                            // ViewDocument gets the "from" marker and the rewritten URL as
                            // "pathurl". Any exception while doing this is logged, and no dialog
                            // is shown.
                            Intent intent = new Intent(activity, ViewDocument.class);
                            intent.putExtra("from", "fromprudent");
                            intent.putExtra("pathurl", "" + items.get(position).getUrl().replace("acmeehbcms", "acmeehbpnl"));
                            activity.startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("DownloadOnClick: ", e.toString());
                        }
                    } else {

                        Intent intent = new Intent(activity, ViewDocument.class);
                        intent.putExtra("from", "fromprudent");
                        intent.putExtra("pathurl", "" + items.get(position).getUrl().replace("acmeehbcms", "acmeehbpnl"));
                        activity.startActivity(intent);

                    }
                }
            }
        });

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extension has to be stored before downloadOrView, because that method builds
                // fileName from baseName plus this field.
                fileExtension = items.get(position).getUrl().replace("AcmeEHB-CMS", "acmeehbpnl").substring(items.get(position).getUrl().replace("AcmeEHB-CMS", "acmeehbpnl").lastIndexOf('.') + 1, items.get(position).getUrl().replace("AcmeEHB-CMS", "acmeehbpnl").length());
                final String finalpath = items.get(position).getUrl().replace("AcmeEHB-CMS", "acmeehbpnl");
                downloadOrView(finalpath);

            }
        });

        return view;
    }

    public void openFile(File url) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri apkURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", url);
            String extension = MimeTypeMap.getFileExtensionFromUrl(apkURI.toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if(extension.equalsIgnoreCase("") || mimeType == null)
            {
                // if there is no extension or there is no definite mimetype, still try to open the file
                intent.setDataAndType(apkURI, "text/*");
            }
            else
            {
                intent.setDataAndType(apkURI, mimeType);
            }

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent j = Intent.createChooser(intent, "Choose an Application:");
            activity.startActivity(j);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri fileUri = Uri.fromFile(url);
            String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if(extension.equalsIgnoreCase("") || mimeType == null)
            {
                // if there is no extension or there is no definite mimetype, still try to open the file
                intent.setDataAndType(Uri.fromFile(url), "text/*");
            }
            else
            {
                intent.setDataAndType(Uri.fromFile(url), mimeType);
            }

            Intent j = Intent.createChooser(intent, "Choose an Application:");
            activity.startActivity(j);

        }
    }

    /**
     * Works like downloadOrView but opens an existing file at once instead of asking first, and it
     * leaves pendingUrl unchanged. onDownloadComplete calls it for office files, which by then are
     * found on disk and go to openFile.
     */
    void downloadDocument(final String pd) {
        try {
            if (isNetworkAvailable()) {
                url = new URL(pd);
                // For ".../docs/Plan.pdf" baseName becomes "Plan", and with fileExtension "pdf"
                // the local file is <external storage>/pdf/Plan.pdf. If the last dot comes before
                // the last slash, substring throws and the catch shows an error dialog.
                baseName = pd.substring(pd.lastIndexOf('/') + 1, pd.lastIndexOf('.'));
                fileName = baseName + "." + fileExtension;

                final File localFile = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);

                if (!localFile.exists()) {
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.execute();

                } else {
                    openFile(localFile);
                }

            } else {
                showInfoDialog(activity.getResources().getString(R.string.InternetConnection));
            }

        } catch (Exception e) {
            showErrorDialog("Error" + e.getMessage());
        }
    }

    /**
     * The network check comes before the disk check, so with no connection an already downloaded
     * file is not offered either; the info dialog shows instead.
     */
    void downloadOrView(final String pd) {
        try {
            if (isNetworkAvailable()) {
                pendingUrl = "" + pd;
                url = new URL(pd);
                baseName = pd.substring(pd.lastIndexOf('/') + 1, pd.lastIndexOf('.'));
                fileName = baseName + "." + fileExtension;

                final File localFile = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);

                if (!localFile.exists()) {
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.execute();

                } else {

                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                            .setTitle("ALERT")
                            .setMessage("Document Already Downloaded!! Do you want to view")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses contains, not endsWith, so ".doc" also matches ".docx".
                                    // Office files go to openFile and its chooser; everything else
                                    // is opened as a PDF.
                                    if (fileName.contains(".doc") || fileName.contains(".docx") || fileName.contains(".xls") || fileName.contains(".xlsx")) {
                                        openFile(localFile);

                                    } else {
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                                            File pdfFile = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);
                                            openWithFileProvider(pdfFile);

                                        } else {
                                            openFromStorage();
                                        }

                                    }
                                }
                            })
                            .setNegativeButton("No", null);
                    dialog.show();
                }

            } else {
                showInfoDialog(activity.getResources().getString(R.string.InternetConnection));
            }

        } catch (Exception e) {
            showErrorDialog("Error" + e.getMessage());
        }
    }

    /**
     * Always opens the file as application/pdf through the FileProvider URI and grants the
     * receiving app read access.
     */
    public void openWithFileProvider(File file) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        target.setDataAndType(uri, "application/pdf");
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.startActivity(target);
    }

    /**
     * Downloads from the url field set by downloadOrView; the string form of the URL is passed to
     * saveFileFromUrl.
     */
    public void retryDownload() {
        try {
            saveFileFromUrl("" + url);
        } catch (Exception e1) {
            showErrorDialog("Error" + e1.getMessage());
        }

    }

    String baseName;

    /**
     * Reset at the start of each saveFileFromUrl call and read on the UI thread by
     * onDownloadComplete to choose between the error and the view prompt.
     */
    boolean downloadFailed;

    /**
     * Writes the response body to <external storage>/pdf/<baseName>.<fileExtension> and creates
     * the folder if needed. It returns the folder, not the file. Exceptions are printed and set
     * downloadFailed, and storageDir then keeps its previous value, which is null on first use.
     */
    public File saveFileFromUrl(String path) {
        FileOutputStream f = null;
        downloadFailed = false;
        try {
            fileName = baseName + "." + fileExtension;  // file name with extension

            // Spaces become %20 before parsing, so "My Plan.pdf" is requested as "My%20Plan.pdf".
            String STR_url = path.replace(" ", "%20");
            URL u = new URL(STR_url);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(true);
            c.connect();

            storageDirPath = Environment.getExternalStorageDirectory() + "/pdf/";
            storageDir = new File(storageDirPath);
            storageDir.mkdirs();

            final File localFile = new File(storageDir, fileName);

            f = new FileOutputStream(localFile);

            // The bytes come from u.openStream(), a stream separate from the connection c opened
            // above.
            inputStream = u.openStream();  //Read Byte to Save to the file

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("reading file...");
            }
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((bufferLength = inputStream.read(buffer)) > -1) {
                f.write(buffer, 0, bufferLength);
            }
            f.close();
            inputStream.close();

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                System.out.println("file was downloaded");
                System.out.println("--document downloaded--ok--" + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            downloadFailed = true;

        } finally {
            // After the explicit closes on success this repeats them; on failure it is the only
            // close.
            FileUtils.closeQuietly(f);
            FileUtils.closeQuietly(inputStream);
        }
        return storageDir;
    }

    static class DocumentViewHolder {
        TextView titleView;
        ImageView viewButton, downloadButton;
    }


    /**
     * Builds the path from the current fileName field and shows a toast instead of starting the
     * activity when no app resolves the intent.
     */
    public void openFromStorage() {
        File file = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");

        // Check if there is an app to handle the intent
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "No application available to open this document", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the default AsyncTask executor. ProgressHelper is created with the task and shown in
     * onPreExecute before the background work starts.
     */
    public class DownloadTask extends AsyncTask<Integer, Integer, Void> {
        private ProgressHelper progressHelper = new ProgressHelper(activity);

        @Override
        protected Void doInBackground(Integer... params) {
            return simulateProgress(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDownloadComplete(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            progressHelper.show();
        }

        /**
         * Downloads the document, then simulates progress to drive the progress dialog.
         */
        protected Void simulateProgress(Integer... params) {
            retryDownload();

            // After the download the bar is driven through 10, 20, ... 100, one step per second,
            // so about ten seconds are added whatever the real transfer time. An interrupt skips
            // only one sleep and the loop goes on.
            int count = 10;

            for (int i = count; i <= 100; i = i + count) {
                try {
                    Thread.sleep(1000);
                    publishProgress(i);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        protected void updateProgress(Integer... values) {
            progressHelper.setProgress(values[0]);
        }

        /**
         * Runs on the UI thread. If saveFileFromUrl failed, the partial file is removed and an
         * error is shown instead of the prompt.
         */
        protected void onDownloadComplete(Void result) {
            progressHelper.dismiss();

            if (downloadFailed) {
                new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName).delete();
                showErrorDialog("Download failed");
                return;
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                    .setTitle("ALERT")
                    .setMessage("Downloaded Sucessfully!! Do you want to view")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (fileName.contains(".doc") || fileName.contains(".docx") || fileName.contains(".xls") || fileName.contains(".xlsx")) {
                                // Office files are not opened directly here; downloadDocument
                                // finds the file now on disk and opens it through openFile.
                                downloadDocument(pendingUrl);
                            } else {


                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                    File pdfFile = new File(Environment.getExternalStorageDirectory() + "/pdf/" + fileName);
                                    openWithFileProvider(pdfFile);

                                } else {
                                    openFromStorage();
                                }
                            }
                        }
                    })
                    .setNegativeButton("No", null);
            dialog.show();
        }

    }

    /**
     * Returns true only when there is an active network that is connected or connecting; with no
     * active network it returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The Ok button only dismisses the dialog. Any exception from building or showing it is
     * printed and swallowed; showErrorDialog does the same and adds an "ALERT" title.
     */
    public void showInfoDialog(String Message) {
        try {
            new AlertDialog.Builder(activity)
                    .setMessage(Message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showErrorDialog(String Message) {
        try {

            new AlertDialog.Builder(activity)
                    .setTitle("ALERT")
                    .setMessage(Message)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
