/*
 * Shows an attachment, passed as Base64 text in the Url extra, as a bitmap and lets the user save
 * it to external storage and open it in an image viewer. onCreate decodes the text once into
 * fileBytes and bitmap; if decoding fails, the raw text appears as an error instead. The download
 * button writes the file through saveAndOpen, then writes the same path again from the bitmap.
 * Both writes go through resolveInRoot, which keeps the name inside the storage root. Logout uses
 * a confirm dialog and AttachmentLogoutTask, whose worker step requestLogout leaves its result in
 * status for onPostExecute.
 */
package com.tallelix.prudent_plus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewAttachment_Support extends Activity {
	String url, title;
	String spareText1 = "";
	String spareText2 = "";
	String spareText3 = "";
	/**
	 * Static, so it holds the extras of the most recently created instance; loadUrlFromExtras
	 * reads from it.
	 */
	static Bundle intentExtras;

	private Toolbar toolbar;
	ImageView backIcon,alertIcon;
	ImageView logOutIcon;
	TextView toolBarTitle,errorMark;
	/**
	 * Set only when fileBytes decoded; the download handler compresses it back to PNG.
	 */
	Bitmap bitmap;
	ImageView toolBarIcon,attachmentView;
       String response;
	/**
	 * Null when the Url extra is missing or not valid Base64, because the decode below catches
	 * every exception.
	 */
	byte[] fileBytes;
	String policyHolderId = "",clientCode = "",accessToken = "",deviceKey,status,fileName;
	Button downloadButton;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_ecard_pdf);

		Bundle bundleReceive = getIntent().getExtras();
		// A launch with no extras gets past this check; only a from extra that is present and does
		// not match ends the process.
		if (bundleReceive != null && !bundleReceive.getString("from", "").equalsIgnoreCase("fromprudent")) {
			System.exit(0);
		}
        // Set Toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		backIcon=(ImageView)findViewById(R.id.btnBack);
		alertIcon=(ImageView)findViewById(R.id.ivAlert);
		logOutIcon=(ImageView)findViewById(R.id.ivLogOut);
		toolBarTitle=(TextView)findViewById(R.id.toolBarTitle);
		toolBarIcon=(ImageView)findViewById(R.id.toolBarIcon);
		alertIcon.setClickable(false);
		alertIcon.setVisibility(View.INVISIBLE);
		logOutIcon.setVisibility(View.VISIBLE);
		toolBarTitle.setText("View Attachment");
		toolBarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_supportic));
		backIcon.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				finish();
			}
		});
		logOutIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				logout();
			}
		});

		intentExtras = getIntent().getExtras();
		errorMark = (TextView) findViewById(R.id.error_mark);

		title = "View Attachment";

		// The Url extra holds the Base64 text of the attachment, decoded below; fileName names the
		// file written on download.
		url= intentExtras.getString("Url");

		fileName=intentExtras.getString("fileName");

		if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
			Log.d("pdf url", "is" + url);
		//convert base 64 encoded to byte[]
		try {
			// Flag 0 is Base64.DEFAULT, the same flag saveAndOpen passes by name.
			fileBytes = Base64.decode(url, 0);
		} catch (Exception e) {
			fileBytes = null;
		}
		if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
			Log.d("pdf url", "is" + fileBytes);


		attachmentView = (ImageView) findViewById(R.id.Imageviewsupport);
		loadUrlFromExtras();
		downloadButton=(Button) findViewById(R.id.OnDownload);


		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

						try {

							// saveAndOpen writes the decoded bytes and may open them. The same
							// path is then overwritten with the displayed bitmap, re-encoded as
							// PNG at quality 100, and opened as an image. Any exception, including
							// a rejected name, is printed and reported in a toast.
							saveAndOpen(url, fileName);

										File root = Environment.getExternalStorageDirectory();
										File file = resolveInRoot(root, fileName);
										FileOutputStream out1 = new FileOutputStream(file);


										try {
											bitmap.compress(Bitmap.CompressFormat.PNG, 100, out1);
										} finally {
											out1.close();
										}
										Uri uri = FileProvider.getUriForFile(ViewAttachment_Support.this, getPackageName() + ".provider", file);
										openImage(ViewAttachment_Support.this, uri, "e");

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ViewAttachment_Support.this, "Unable to save or open the attachment", Toast.LENGTH_SHORT).show();
						}

			}
		});


		ProgressDialog dialog = new ProgressDialog(this);
		if (fileBytes != null) {
			// decodeByteArray returns null for bytes that are valid Base64 but not a decodable
			// image, which leaves the view empty and bitmap null.
			bitmap = BitmapFactory.decodeByteArray(fileBytes, 0,
					fileBytes.length);
			attachmentView.setImageBitmap(bitmap);
		}
		else {
			// Decoding failed, so the image and the download button are hidden and the raw Url
			// text appears in the error label.
			attachmentView.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			errorMark.setText(url);
			errorMark.setVisibility(View.VISIBLE);


		}
	}
	

	private void loadUrlFromExtras() {

		url = intentExtras.getString("Url");

	}

	/**
	 * Without a connection, the InternetConnection string appears in the error label instead of a
	 * toast, and the session stays open.
	 */
	public void logout(){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			builder.setMessage("Do you want to logout ?");
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(AppUtils.isNetworkAvailable(ViewAttachment_Support.this)){
								AttachmentLogoutTask session=new AttachmentLogoutTask();
								session.execute();
							}
							else
							{
								errorMark.setVisibility(View.VISIBLE);
								errorMark.setText(getResources().getString(R.string.InternetConnection));
							}
						}
					});

			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		} catch (Exception e) {
		}
	}
	/**
	 * Runs on the worker thread, reading credentials from the first MemberRecord entry. It sets
	 * status to "SUCCESS", to the server's errormessage, or to "Error" otherwise.
	 */
	private void requestLogout() {
		try {
			deviceKey = AppUtils.generateKey();
			policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
			clientCode = MemberRecord.allMembers.get(0).getClientId();
			accessToken = MemberRecord.allMembers.get(0).getAccessToken();
			String jsonString = "";
			jsonString = jsonString
					+ AppUtils.buildJson(new String[]{"polHolderID", "ClientId", "AccesstokenId"},
					new String[]{"" + policyHolderId, "" + clientCode, "" + accessToken});


			String serverURL = AppUtils.getServiceUrl(this);
			String methodName = "EmployeeLogoutDetails";
			String[] ParamArray = new String[]{"JSonString", "Key", "IMEINO"};
			// The Key is freshly generated for each call and IMEINO is sent empty.
			String[] ValueArray = new String[]{"" + jsonString, deviceKey,""};
			ServiceRequest request = new ServiceRequest();
			request.methodName = methodName;
			request.paramNames = ParamArray;
			request.paramValues = ValueArray;
			request.requestType = 0;
			SoapClient androidHttpTransport = new SoapClient(serverURL);
			response = androidHttpTransport.callService(request);


			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				Log.e("TEST", "Logout Decrypted Response : " + response);

			}
			JSONArray obj;
			// Success anywhere in the text counts once the reply parses with a non-empty
			// requeststatus array; a reply that is not JSON throws and ends as Error.
			if (response.contains("Success")) {
				JSONObject json = new JSONObject(response);
				obj = json.getJSONArray("requeststatus");
				obj.getJSONObject(0);
				status = "SUCCESS";
			} else {
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("errormessage")) {
					obj = json.getJSONArray("requeststatus");
					status = obj.getJSONObject(0).getString("errormessage");
				} else {
					status = "Error";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			status = "Error";
		}
	}
	/**
	 * Runs requestLogout off the UI thread behind a progress dialog that touches outside do not
	 * cancel.
	 */
	private class AttachmentLogoutTask extends AsyncTask<Object, Object, Object> {

		private final ProgressDialog progressDialog = new ProgressDialog(ViewAttachment_Support.this);

		// can use UI thread here


		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.show();


		}

		// automatically done on worker thread (separate from UI thread)
		protected Object doInBackground(Object... args) {
			requestLogout();
			return null;
		}

		// can use UI thread here
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
			if (status.equalsIgnoreCase("SUCCESS")) {
				// On success DemoActivity opens with from set to fromprudent, and the whole task
				// affinity is finished on API 16 and above.
				MemberRecord.allMembers.get(0).setVerified(false);
				Intent i1 = new Intent(ViewAttachment_Support.this, DemoActivity.class);
				i1.putExtra("from", "fromprudent");
				i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i1);
				if (Build.VERSION.SDK_INT >= 16) {
					finishAffinity();
				} else {
					finish();
				}

			} else
				Toast.makeText(ViewAttachment_Support.this, status, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * imagePath holds the Base64 content; the decoded bytes are written to root/name after
	 * resolveInRoot has checked the name.
	 */
	public void saveAndOpen(String imagePath, String name) throws IOException {
		File root = Environment.getExternalStorageDirectory();
		byte[] data = Base64.decode(imagePath,Base64.DEFAULT);
		File file = resolveInRoot(root, name);
		FileOutputStream out1 = new FileOutputStream(file);
		try {
			out1.write(data);
		} finally {
			out1.close();
		}
		if (file.exists()) {
			// The extension is the text after the last dot, so scan.pdf gives pdf; a name with no
			// dot gives the whole name, because lastIndexOf returns -1.
			String extension = name.substring(name.lastIndexOf(".") + 1);
			// The viewer is opened only if some activity handles application/<extension>.
			if (canOpenFile(ViewAttachment_Support.this, extension,name)) {
				Uri path = FileProvider.getUriForFile(ViewAttachment_Support.this, getPackageName() + ".provider", file);
				openImage(ViewAttachment_Support.this, path, extension);
			}
		}
	}
	/**
	 * Asks PackageManager whether any activity can view type application/<mime>, for example
	 * application/pdf for extension pdf. The file Uri points into the app's own Downloads folder
	 * and serves only for intent matching; the file is not read.
	 */
	public static boolean canOpenFile(Context context, String mime,String name) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(context.getExternalFilesDir(
				Environment.DIRECTORY_DOWNLOADS), name);
		intent.setDataAndType(Uri.fromFile(file), "application/" + mime);
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static final void openImage(Context context, Uri data, String extension) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = "image/*";
		intent.setDataAndType(data, type );
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}

	/**
	 * Canonical paths resolve .. and symbolic links, so a name such as ../other/x lands outside
	 * root and is rejected. The separator suffix also rejects a sibling: for root /sdcard, a path
	 * /sdcard2/x fails the check.
	 */
	private static File resolveInRoot(File root, String name) throws IOException {
		File file = new File(root, name);
		String rootPath = root.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!filePath.startsWith(rootPath + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}
}
