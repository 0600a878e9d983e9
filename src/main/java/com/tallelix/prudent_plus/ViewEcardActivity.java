/*
 * Shows an e-card's HTML in a zoomable WebView, and on download either prints the card or opens it
 * in a PDF reader, depending on the card type. onCreate checks the "from" marker, initViews binds
 * the WebView and toolbar, and setupListeners reads content, EcardType and pmbId from the extras,
 * shows the wrapped content and wires the buttons. For type "T", the download button writes a
 * one-page PdfDocument to Downloads/pdf/sample.pdf, then reloads the bare content with a client
 * whose onPageFinished hands the WebView to printWebView. Logout runs confirmLogout, then
 * LogoutTask around performLogout, with logoutStatus carrying the result from the background
 * thread to the UI thread.
 */
package com.tallelix.prudent_plus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.services.PermissionHelper;
import com.tallelix.prudent_plus.utils.FileUtils;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class ViewEcardActivity extends AppCompatActivity{
	WebView webView;
	String content,ecardType,pmbId;
	Button downloadButton;

    /**
     * setupListeners replaces these initial values with paths under the external storage root.
     */
    String pdfPath1 = "sdcard/results/part3/chapter12/xmp_metadata.pdf";
    String pdfPath2 = "results/part3/chapter12/xmp_metadata_automatic.pdf";
    String pdfPath3 = "results/part3/chapter12/xmp_metadata_added.pdf";
    String pdfPath4 = "results/part3/chapter12/xmp.xml";
	/**
	 * htmlHead and htmlFoot wrap the card fragment into a full HTML page for the first display;
	 * the print path loads content without them.
	 */
	String htmlHead="<html><head></head><body>";
	String htmlFoot="</body></html>";
	//for logOut
	String polHolderId ="",clientId="",accessToken="";
	String reserved1 = "", reserved2 = "", reserved3 = "";
	String logoutResponse,logoutStatus,key;
	private Toolbar toolbar;
	ImageView toolbarIcon,alertIcon,logoutIcon,backIcon;
	TextView titleText;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_ecard);
        Bundle extras=getIntent().getExtras();
		String from=extras.getString("from","");
		// Any "from" value other than this marker ends the process through System.exit before any
		// view is set up.
		if(from.equalsIgnoreCase("fromprudent")){

		}else{
			System.exit(0);
		}
        // initViews must run first, because setupListeners attaches handlers to the views it looks
        // up.
        initViews();
        setupListeners();
	}
	private void initViews(){
        webView=(WebView)findViewById(R.id.webView);
        //for zooming in
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
        downloadButton=(Button)findViewById(R.id.btnDownload);
        //for header bar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        backIcon=(ImageView)findViewById(R.id.btnBack);
        alertIcon=(ImageView)findViewById(R.id.ivAlert);
        logoutIcon=(ImageView)findViewById(R.id.ivLogOut);
        titleText=(TextView)findViewById(R.id.toolBarTitle);
        toolbarIcon=(ImageView)findViewById(R.id.toolBarIcon);
        alertIcon.setClickable(false);
        alertIcon.setVisibility(View.INVISIBLE);
        logoutIcon.setVisibility(View.VISIBLE);
        titleText.setText("View E-Card");
        toolbarIcon.setImageDrawable(getResources().getDrawable(R.drawable.ab_myecard));
	}
	private void setupListeners(){
		Bundle extras=getIntent().getExtras();
		// If the extras are missing, content, ecardType and pmbId keep their null defaults.
		if(extras!=null){
			content=extras.getString("content");
			ecardType=extras.getString("EcardType");
			pmbId=extras.getString("pmbId");
		}

			Log.d("html ecard content", content);
			// The page is loaded from a string with an empty base URL, so only the inline HTML in
			// content is shown.
			webView.loadDataWithBaseURL("", htmlHead+content+htmlFoot, "text/html", "UTF-8", "");
			
			
		
		
		String str=Environment.getExternalStorageDirectory().getPath();
        Log.d("str", "is" + str);
        // Worked example: with root "/sdcard" and pmbId "42", pdfPath1 becomes
        // "/sdcard/pdf/Ecard1_42.pdf"; the other three paths have fixed names.
        pdfPath1=str +"/pdf/Ecard1_"+ pmbId+".pdf";
		pdfPath2=str +"/pdf/Ecard2.pdf";
		pdfPath3=str + "/pdf/Ecard3.pdf";
		pdfPath4=str + "/pdf/Ecard4.pdf";

        // mkdir creates only the last directory level under the storage root, and only when it
        // does not exist yet.
        File file=new File(str+"/prudent_pdf");
        if(!file.exists())    {
            file.mkdir();
        }

        // Opens MainActivity_new with a position extra of 11 and the same "from" marker this
        // screen itself requires.
        alertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b2=new Bundle();
                b2.putInt("position", 11);
                Intent intent=new Intent(ViewEcardActivity.this,MainActivity_new.class);
                intent.putExtra("position", 11);
                intent.putExtra("from","fromprudent");
                startActivity(intent);
            }
        });

        logoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewEcardActivity.this.finish();
            }
        });

		//check for external storage permission before saving
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    PermissionHelper permissionHelper = new PermissionHelper(ViewEcardActivity.this);
                    // Without write permission, a tap only requests it and does nothing else; the
                    // user must tap again after granting it.
                    if (!permissionHelper.hasWriteStoragePermission()) {
                        permissionHelper.requestWriteStoragePermission();
                    } else {
                        if(AppUtils.isNetworkAvailable(ViewEcardActivity.this)) {
                            // contentEquals is exact and case-sensitive, so a type of "t" takes
                            // the PDF reader branch.
                            if (ecardType.contentEquals("T")) {

                                String toPdf = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS).toString();

                                File pdfFolder = new File(toPdf, "pdf");

                                if (!pdfFolder.exists()) {
                                    pdfFolder.mkdir();
                                }
                                FileOutputStream out = null;
                                try {
                                    // The file name is fixed, and FileOutputStream truncates an
                                    // existing file, so each download replaces the previous
                                    // sample.pdf.
                                    File myFile = new File(pdfFolder, "sample.pdf");

                                    myFile.createNewFile();
                                    out = new FileOutputStream(myFile);
                                    // PdfDocument needs API 19; on older versions the file is
                                    // created and closed but left empty.
                                    if (Build.VERSION.SDK_INT >= 19) {
                                        //Create a new PdfDocument.
                                        PdfDocument document = new PdfDocument();
                                        //Create a PageInfo to hold the basic stats of a page that remain same for
                                        // all the pages such as the width, height, etc.
                                        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(100, 100, 1).create();
                                        //Start a new page to draw on the PdfDocument.
                                        PdfDocument.Page page = document.startPage(pageInfo);
                                        //Get the Canvas from the page and use it to draw text, lines, shapes, etc.
                                        Canvas canvas = page.getCanvas();
                                        //Create a new Paint object to hold the style, color, font, etc. of the elements
                                        // that will be drawn.
                                        Paint paint = new Paint();
                                        // drawText renders content as-is on one line starting at
                                        // (10, 10) on the 100 by 100 page; HTML tags are not
                                        // interpreted, and text past the page edge is cut off.
                                        canvas.drawText(content, 10f, 10f, paint);
                                        //Finish the current page after drawing on it. This method should be called at least
                                        // once. Do not call it more than once for the same page.
                                        document.finishPage(page);
                                        //Write the PdfDocument to the OutputStream.
                                        document.writeTo(out);
                                        document.close();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // This finally block hands out to FileUtils.closeQuietly
                                    // whether or not writing succeeded, including when the stream
                                    // never opened and out is still null.
                                    FileUtils.closeQuietly(out);
                                }
                                // This client replaces the default one. Returning false lets the
                                // WebView load links itself, and every finished page load starts
                                // printWebView, so the load of content below opens the print flow.
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        return false;
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, final String url) {
                                        printWebView(view);
                                    }
                                });
                                // The bare content is loaded without htmlHead and htmlFoot, and
                                // finishing this load triggers printing.
                                webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
                            } else {
                                //verify whether pdf reader installed
                                boolean isInstalled = FileUtils.isPdfReaderInstalled(ViewEcardActivity.this);
                                if (isInstalled) {
                                    // For other card types, content is handed directly to
                                    // FileUtils.openPdf, but only after a PDF reader is found on
                                    // the device.
                                    FileUtils.openPdf(ViewEcardActivity.this, content);
                                } else {
                                    AppUtils.showMessage(ViewEcardActivity.this, "Please  Install the PDF Reader to open your E-card.");
                                }
                            }


                        } else {
                            // Both branches of the download run only while a network is available;
                            // otherwise the resource's connection message is shown.
                            AppUtils.showMessage(ViewEcardActivity.this, getResources().getString(R.string.InternetConnection));
                        }
                    }
                }

        });

        // Registering again replaces the back listener set earlier; the behaviour is the same,
        // finishing this activity.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewEcardActivity.this.finish();
            }
        });







	}
	/**
	 * Both getting the adapter and submitting the job are limited to KitKat and newer, so older
	 * devices print nothing. The job name is the app name plus " Print Test", with default print
	 * attributes.
	 */
	private void printWebView(WebView webView) {
		PrintManager printManager = (PrintManager) this
				.getSystemService(Context.PRINT_SERVICE);
		String jobName;
		PrintDocumentAdapter printAdapter = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			printAdapter = webView.createPrintDocumentAdapter();
		}
		jobName = getString(R.string.app_name) + " Print Test";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			printManager.print(jobName, printAdapter,
					new PrintAttributes.Builder().build());
		}
	}

	/**
	 * Yes starts LogoutTask only when a network is available, and otherwise shows a toast; No
	 * closes the dialog. Exceptions while building the dialog are silently ignored.
	 */
	public void confirmLogout() {
		try {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(ViewEcardActivity.this);
			builder1.setMessage( "Do you want to logout ?");
			builder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

					if(AppUtils.isNetworkAvailable(ViewEcardActivity.this)) {
						new LogoutTask().execute();
					}else{
						Toast.makeText(ViewEcardActivity.this, "NO INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
					}
				}
			});

			builder1.setNegativeButton("No", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder1.show();

		} catch (Exception e) {

		}
	}

	/**
	 * Runs on the worker thread and takes the policy holder ID, client ID and access token from
	 * the first member record, so an empty member list ends in "Error" through the catch.
	 */
	private void performLogout() {

		try {

			key = AppUtils.generateKey();
			polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
			clientId = MemberRecord.allMembers.get(0).getClientId();
			accessToken = MemberRecord.allMembers.get(0).getAccessToken();

			String encryptedJson = "" + AppUtils.buildJson(

					new String[]{"polHolderID", "ClientId", "AccesstokenId"},

					new String[]{"" + polHolderId, "" + clientId, "" + accessToken}

			);

			String deviceId = AppUtils.getDeviceId(this);
			String imeiNo = "";

			String keys[] = {"JSonString", "Key", "IMEINO"};
			// These values line up with keys by position: the JSON string, the freshly generated
			// key, then the IMEI value.
			String values[] = {"" + encryptedJson, key, imeiNo};

			ServiceRequest request = new ServiceRequest();
			request.methodName = "EmployeeLogoutDetails";
			request.paramNames = keys;
			request.paramValues = values;
			request.requestType = 0;

			SoapClient client = new SoapClient(deviceId);
			logoutResponse = client.callService(request);
            if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.e("TEST", "Logout Decrypted Response : " + logoutResponse);
            }


			// A response containing "Success" anywhere counts as success, provided it still parses
			// as JSON with a requeststatus array; otherwise the exception path sets "Error".
			if (logoutResponse.contains("Success")) {
				JSONObject jsonObject = new JSONObject(logoutResponse);
				JSONObject requestObject = jsonObject.getJSONArray("requeststatus").getJSONObject(0);
				logoutStatus = "SUCCESS";
			} else {
				JSONObject jsonObject = new JSONObject(logoutResponse);
				String errorcheck = jsonObject.toString();
				// The error text comes from the first requeststatus entry only; if "errormessage"
				// appears elsewhere in the JSON, getString throws and the status falls back to
				// "Error".
				if (errorcheck.contains("errormessage")) {
					logoutStatus = jsonObject.getJSONArray("requeststatus").getJSONObject(0).getString("errormessage");
				} else {
					logoutStatus = "Error";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logoutStatus = "Error";
		}

	}

	/**
	 * Shows a non-cancellable progress dialog, runs performLogout in the background, then
	 * dismisses the dialog on the UI thread before reading logoutStatus.
	 */
	private class LogoutTask extends AsyncTask<Object, Object, Object> {

		private final ProgressDialog progressDialog = new ProgressDialog(ViewEcardActivity.this);

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		protected Object doInBackground(Object... params) {
			performLogout();
			return null;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// performLogout assigns logoutStatus on its success path, its error path and in its
			// catch for any Exception, so the field is set by the time this comparison runs.
			if (logoutStatus.equalsIgnoreCase("SUCCESS")) {

				MemberRecord.allMembers.get(0).setVerified(false);
				Intent intent = new Intent(ViewEcardActivity.this, DemoActivity.class);
				intent.putExtra("from", "fromprudent");
				// CLEAR_TOP brings an existing DemoActivity forward and drops the activities above
				// it; finishAffinity on API 16 and newer then closes this task's other activities
				// too.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					finishAffinity();
				} else {
					finish();
				}
			} else {
				// On failure the raw status is shown: either the server's error message or
				// "Error".
				Toast.makeText(ViewEcardActivity.this, logoutStatus, Toast.LENGTH_SHORT).show();
			}
		}
	}


}
