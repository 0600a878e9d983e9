/*
 * Renders a complaint's message thread as list rows and opens its attachments. Each row shows an
 * "On <date> <sender> wrote :" header and the message body parsed as HTML; only the first row
 * shows the attachment list. attachmentNames and attachmentUrls are parallel arrays indexed by the
 * tapped attachment's position. A name with a pdf extension goes through saveAttachment, which
 * decodes the matching entry as Base64 into external storage, checks hasViewerApp and then calls
 * openWithViewer; any other name starts the attachment screen with its URL and name.
 */
package com.tallelix.prudent_plus.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.Environment;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.ViewAttachment_Support;
import com.tallelix.prudent_plus.model.CommunicationItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class ComplaintMessageAdapter extends BaseAdapter {

    Activity activity;
    LayoutInflater inflater;
    List<CommunicationItem> messages;
    /**
     * Entry i belongs to attachmentNames[i]; for PDF names it holds Base64 file content rather
     * than a link.
     */
    String attachmentUrls[];
    String attachmentNames[];



    public ComplaintMessageAdapter(Activity a, List<CommunicationItem> messages, String[] attachmentNames,
                                   String[] attachmentUrls) {
        activity = a;
        this.messages = messages;
        this.attachmentUrls = attachmentUrls;
        this.attachmentNames = attachmentNames;
        inflater = activity.getLayoutInflater();

    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ComplaintMessageHolder {

        TextView txtReqDate;
        TextView txtMsg;
        TextView txtAttachments;
        ListView lvSupport;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        View rowView = inflater.inflate(R.layout.custom_complaint_msg, null);
        ComplaintMessageHolder holder = new ComplaintMessageHolder();

        holder.txtReqDate = (TextView) rowView.findViewById(R.id.txt_reqdate);
        holder.txtMsg = (TextView) rowView.findViewById(R.id.txt_msg);
        holder.txtAttachments = (TextView) rowView.findViewById(R.id.txt_attachments);
        holder.lvSupport = (ListView) rowView.findViewById(R.id.list);

        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");

        holder.txtReqDate.setTypeface(myTypeface);
        holder.txtMsg.setTypeface(myTypeface);
        holder.txtAttachments.setTypeface(myTypeface);

        holder.txtReqDate.setText("On " + messages.get(position).getDate() + " " + messages.get(position).getSender() + " wrote :");
        holder.txtMsg.setText(Html.fromHtml(messages.get(position).getMessage()));

        holder.lvSupport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent i = new Intent(activity, ViewAttachment_Support.class);
                i.putExtra("from", "fromprudent");

                // With no dot in the name, lastIndexOf gives -1 and the whole name becomes the
                // extension; "Report.PDF" yields "PDF", which matches because the comparison
                // ignores case.
                String extension1 = attachmentNames[position].substring(attachmentNames[position].lastIndexOf(".") + 1);
                if (extension1.equalsIgnoreCase("pdf")) {
                    // Any failure, including a name rejected by the path check or bad Base64, is
                    // only printed and nothing opens.
                    try {
                        saveAttachment(attachmentUrls[position], attachmentNames[position]);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    i.putExtra("Url", attachmentUrls[position]);
                    i.putExtra("fileName", attachmentNames[position]);
                    activity.startActivity(i);
                }
            }
        });

        // Attachments are only listed under the first message
        if (position == 0) {
            // A null or empty names array hides the header and the list even on the first row.
            if (attachmentNames != null && attachmentNames.length > 0) {
                holder.txtAttachments.setVisibility(View.VISIBLE);
                holder.lvSupport.setVisibility(View.VISIBLE);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        activity.getApplicationContext(), R.layout.test,
                        attachmentNames);

                holder.lvSupport.setAdapter(adapter);
            } else {
                holder.txtAttachments.setVisibility(View.GONE);
                holder.lvSupport.setVisibility(View.GONE);
            }
        } else {
            holder.txtAttachments.setVisibility(View.GONE);
            holder.lvSupport.setVisibility(View.GONE);
        }
        return rowView;
    }

    public void saveAttachment(String link, String filename)
            throws IOException {

        File sdCard = Environment.getExternalStorageDirectory();
        // Decoding comes before the path check, so malformed Base64 throws
        // IllegalArgumentException before any file is made.
        byte[] data = Base64.decode(link, Base64.DEFAULT);
        String destinationPath = filename;

        File outFile = new File(sdCard, destinationPath);
        String basePath = sdCard.getCanonicalPath();
        // The trailing separator keeps the prefix test to whole directory names: with base /a/b, a
        // name of ../c.pdf resolves to /a/c.pdf and throws, as would any path under a sibling
        // /a/bc.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!outFile.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid attachment name: " + filename);
        }
        OutputStream out = new FileOutputStream(outFile);
        try {
            out.write(data);
        } finally {
            out.close();
        }

        // The extension is taken again from the name, and the viewer opens only when some
        // installed app accepts that type; otherwise the file is saved without any visible result.
        if (outFile.exists()) {

            String extension1 = destinationPath.substring(destinationPath.lastIndexOf(".") + 1);
            if (hasViewerApp(activity, extension1, destinationPath)) {
                // getUriForFile throws IllegalArgumentException unless a FileProvider with
                // authority <package>.provider is configured to cover this path.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", outFile);
                openWithViewer(activity, uri, extension1);
            }

        }

    }

    /**
     * True when at least one activity resolves a view intent of type application/<edittext>, where
     * edittext carries the extension. The file URI sits in the app's downloads directory under the
     * given name, and whether that file exists is not checked.
     */
    public static boolean hasViewerApp(Context context, String edittext, String destinationpath) {

        Intent fileIntent = new Intent(Intent.ACTION_VIEW);
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),destinationpath);

        fileIntent.setDataAndType(Uri.fromFile(file), "application/" + edittext);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(fileIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * The read-grant flag lets the chosen app open a content URI it has no other permission for;
     * callers check hasViewerApp first because startActivity throws ActivityNotFoundException when
     * nothing matches.
     */
    public static final void openWithViewer(Context context, Uri uri, String ext) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/" + ext);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

}
