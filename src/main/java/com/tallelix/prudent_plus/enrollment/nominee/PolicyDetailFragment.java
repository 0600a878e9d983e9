/*
 * Shows one group mediclaim policy, passed in as an Enrollment, with tabs for base cover, top-up
 * cover, transactions and flexi benefits. bindViews fills the header, wires the tab and navigation
 * buttons, starts a logo download and an insured-details load, then tints the screen by whether
 * getPrType is "ES". The loads run in AsyncTasks whose doInBackground calls loadInsuredDetails or
 * loadTopupDetails. These call a SOAP service with session values from the first stored member
 * record, parse the JSON reply into shared fields, and set status and response. Each task's
 * onPostExecute reads those fields to fill the list, show an error, or send the user back to
 * DemoActivity on a session message; the top-up and transaction tabs rely on data left by an
 * earlier insured-details load.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.GmcEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.adapter.FlexiDetailsAdapter2;
import com.tallelix.prudent_plus.enrollment.adapter.InsuredAdapter;
import com.tallelix.prudent_plus.enrollment.adapter.TransactionListAdapter;
import com.tallelix.prudent_plus.enrollment.model.Attachment;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.FlexiMember;
import com.tallelix.prudent_plus.enrollment.parse.PolicyGroupParser;
import com.tallelix.prudent_plus.enrollment.parse.PolicyGroupTrailingParser;
import com.tallelix.prudent_plus.model.GmcInsuredItem;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.Member;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.parser.MemberParser;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.MyListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyDetailFragment extends  android.support.v4.app.Fragment{

	 /**
	  * Written by the background loaders and read on the main thread in onPostExecute. On failure,
	  * response is replaced by the server's error text or "Error Occured.". status is "SUCCESS"
	  * only when parsing produced at least one member.
	  */
	 String policyHolderId="",clientId="",accessToken="",response,status,topupFlag="",editEnabled="";
	 /**
	  * baseMembers comes from loadInsuredDetails and topupMembers from loadTopupDetails; both feed
	  * the same insuredList through InsuredAdapter.
	  */
	 ArrayList<GmcInsuredItem> baseMembers,topupMembers;
	 /**
	  * One premium row per PremText entry. loadInsuredDetails creates this list and
	  * loadTopupDetails clears and refills the same list object, so a top-up load needs an earlier
	  * insured load that got as far as creating it.
	  */
	 ArrayList<Member> premiums;
	Bitmap logoBitmap;
	private Enrollment policy;

	ImageView companyLogo;
	TextView companyName,clientName;
	TextView validity,policyName,infoText;
	TextView baseSumButton,topSumButton,insuredError;
	MyListView insuredList;
	TextView editButton,backButton;
	TextView dashboardButton,transactionButton,flexiButton;
	View topupSection,baseSection,transactionSection;
	ListView transactionList,flexiList;
	TransactionListAdapter transactionAdapter;
	FlexiDetailsAdapter2 flexiAdapter;
	ArrayList<Attachment> transactions;
	RelativeLayout topupLayout,transactionLayout,flexiLayout;
	LinearLayout switchButtons;

	/**
	 * Parsed from policy.getDaysRemaining after a successful insured load.
	 */
	int memberLimit=0;
	String logoUrl="";
	String imeiNo;
	private String policyId;
	/**
	 * Turns true once at least one transaction entry is parsed, and the transaction tab attaches
	 * its list only when it is set. No shown code resets it, so a later load that finds no
	 * transactions leaves it true.
	 */
	boolean transactionsLoaded=false;
	/**
	 * Starts empty so the flexi tab's size check works before any load. It is replaced only when a
	 * FlexiDetails array is non-empty, so an empty array keeps the previous contents.
	 */
	ArrayList<FlexiMember>flexiMembers=new ArrayList<FlexiMember>();
	/**
	 * flexiFlag decides whether the flexi tab is shown, enrolmentContentLabel replaces the info
	 * text when non-empty, and prId copies policyId into each request.
	 */
	String  flexiFlag="",enrolmentContentLabel="",prId="";

	View whiteOverlay;
	RelativeLayout topHalfLayout;
	LinearLayout topSecondHalf;
	public PolicyDetailFragment() {
		// Required empty public constructor
	}

	/**
	 * The only path shown that sets arguments. onCreate reads policyId from "param1" and policy
	 * from "param2", and bindViews dereferences policy without a null check, so a fragment built
	 * without these arguments fails when its view is created.
	 */
	public static PolicyDetailFragment newInstance(String param1, Enrollment param2) {
		PolicyDetailFragment fragment = new PolicyDetailFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putSerializable("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, policyId and policy both stay null.
		if (getArguments() != null) {
			policyId = getArguments().getString("param1");
			policy= (Enrollment) getArguments().getSerializable("param2");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View fview = inflater.inflate(R.layout.enr_managepolicy, container, false);
		// Binding runs inside onCreateView, so the fragment is attached and getActivity() is
		// available for everything bindViews starts, including the three tasks.
		bindViews(fview);
		return fview;
	}

	/**
	 * The colour state lists further down are read and applied through the support helpers. The annotation
	 * silences the lint check but adds no runtime guard.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public void bindViews(View fview) {

		whiteOverlay=fview.findViewById(R.id.viewWhite);
		topHalfLayout=(RelativeLayout)fview.findViewById(R.id.rl_top_half_round);
		topSecondHalf=(LinearLayout) fview.findViewById(R.id.ll_top_second_half);
		companyLogo = (ImageView) fview.findViewById(R.id.companyLogo);

		companyName = (TextView) fview.findViewById(R.id.txtCompanyName);
		clientName = (TextView) fview.findViewById(R.id.txtClientName);
		validity = (TextView) fview.findViewById(R.id.txtValidity);
		policyName = (TextView) fview.findViewById(R.id.txtPlolicyName);
		infoText = (TextView) fview.findViewById(R.id.txtInfo);
		baseSumButton = (TextView) fview.findViewById(R.id.btnBaseSum);
		topSumButton = (TextView) fview.findViewById(R.id.btnTopSum);
		insuredList = (MyListView) fview.findViewById(R.id.listView_insured);
		editButton = (TextView) fview.findViewById(R.id.editButton);
		backButton =(TextView) fview.findViewById(R.id.backButton);
		dashboardButton = (TextView) fview.findViewById(R.id.btnDashbord);
		topupSection = fview.findViewById(R.id.AddView_totup);
		baseSection = fview.findViewById(R.id.AddView_base);
		insuredError = (TextView) fview.findViewById(R.id.error_mark_insured);
		switchButtons = (LinearLayout) fview.findViewById(R.id.llSwitchButtons);

		// The font is loaded from the app assets on every view creation; createFromAsset throws if
		// the asset is missing.
		Typeface tfreg = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");

		companyName.setTypeface(tfreg);
		clientName.setTypeface(tfreg);
		validity.setTypeface(tfreg);
		policyName.setTypeface(tfreg);
		infoText.setTypeface(tfreg);
		baseSumButton.setTypeface(tfreg);
		topSumButton.setTypeface(tfreg);
		baseSumButton.setTypeface(tfreg);
		topSumButton.setTypeface(tfreg);
		backButton.setTypeface(tfreg);
		editButton.setTypeface(tfreg);
		dashboardButton.setTypeface(tfreg);

		//Transactions
		transactionButton = (TextView) fview.findViewById(R.id.btnTransaction);
		flexiButton = (TextView) fview.findViewById(R.id.btnFlexi);
		transactionSection = fview.findViewById(R.id.AddView_transaction);
		transactionList = (ListView)fview.findViewById(R.id.transactionListView);
		flexiList= (ListView) fview.findViewById(R.id.FlexiListView);

		transactionButton.setTypeface(tfreg);
		flexiButton.setTypeface(tfreg);

		topupLayout = (RelativeLayout)fview.findViewById(R.id.rl_topup);
		transactionLayout = (RelativeLayout)fview.findViewById(R.id.rl_transaction);
		flexiLayout = (RelativeLayout)fview.findViewById(R.id.rl_flexi);


		companyName.setText("Group Mediclaim");
		clientName.setText(""+policy.getPolicyName());
		validity.setText(""+policy.getRatingDate());
		// Keeps the 23 characters at indices 11 to 33 of getLastDate. A shorter string throws
		// StringIndexOutOfBoundsException, and nothing here catches it.
		String policyPeriod = policy.getLastDate().substring(11,34);
		validity.setText("Policy Period: "+policyPeriod);
		// The logo URL is read from getInsurerLogoUrl. It is only downloaded if it passes the "http"
		// check below.
		logoUrl = policy.getInsurerLogoUrl();

		// Dashboard and back both reopen MainActivity_new with from "fromprudent" and finish the
		// host activity. They differ only in the position extra: 12 here and 13 for back.
		dashboardButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Bundle b=new Bundle();
				b.putInt("Position",12 );

				Intent i=new Intent(getActivity(), MainActivity_new.class);
				i.putExtra("from","fromprudent");
				i.putExtra("position", 12);
				startActivity(i);
				getActivity().finish();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				Bundle b= new Bundle();
				b.putInt("position", 13);

				Intent i=new Intent(getActivity(),MainActivity_new.class);
				i.putExtra("position", 13);
				i.putExtra("from","fromprudent");

				startActivity(i);
				getActivity().finish();
			}
		});
		// Passes the whole Enrollment as "PD" with POSITION 0 to GmcEnrollmentActivity.
		// finishAffinity then closes this activity and those below it in the task with the same
		// affinity, so pressing back does not return here.
		editButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Bundle b=new  Bundle();
				b.putSerializable("PD", policy);
				b.putInt("POSITION", 0);
				Intent gmc=new Intent(getActivity(), GmcEnrollmentActivity.class);
				gmc.putExtra("from","fromprudent");

				gmc.putExtras(b);
				getActivity().startActivity(gmc);
				getActivity().finishAffinity();

			}
		});

		// Highlights the base tab in the sponsored colour when getPrType equals "ES" ignoring
		// case, and in the voluntary colour otherwise, and dims the other three. It then reloads
		// everything through InsuredDetailsTask, which also refreshes transactions, flexi data and
		// which tabs are shown.
		baseSumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(policy.getPrType().equalsIgnoreCase("ES")){
					baseSumButton.setTextColor( getActivity().getResources().getColor(R.color.sponsored_txt_color));
					transactionButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
					flexiButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
					topSumButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
				}else{
					baseSumButton.setTextColor( getActivity().getResources().getColor(R.color.voluntary_txt_color));
					transactionButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
					flexiButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
					topSumButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
				}

				insuredList.setVisibility(View.VISIBLE);
				transactionSection.setVisibility(View.GONE);
				transactionList.setVisibility(View.GONE);
				flexiList.setVisibility(View.GONE);
				insuredError.setVisibility(View.GONE);
				// With no network only an alert appears; the list stays visible with whatever
				// adapter it already had.
				if(AppUtils.isNetworkAvailable(getActivity())) {
					new InsuredDetailsTask().execute();
				}
				else{
					AppUtils.showAlert(getActivity(),getResources().getString(R.string.InternetConnection));
				}

			}
		});
		// Same highlighting as the base tab, but for top-up. TopupTask fetches the top-up members
		// and shows them in the same insuredList.
		topSumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(policy.getPrType().equalsIgnoreCase("ES")){
					baseSumButton.setTextColor( getActivity().getResources().getColor(R.color.colorselected));
					transactionButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
					flexiButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
					topSumButton.setTextColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
				}else{
					baseSumButton.setTextColor( getActivity().getResources().getColor(R.color.colorselected));
					transactionButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
					flexiButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
					topSumButton.setTextColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
				}

				transactionList.setVisibility(View.GONE);
				insuredList.setVisibility(View.VISIBLE);
				transactionList.setVisibility(View.GONE);
				flexiList.setVisibility(View.GONE);
				insuredError.setVisibility(View.GONE);
				transactionSection.setVisibility(View.GONE);
				if(AppUtils.isNetworkAvailable(getActivity())) {
					new TopupTask().execute();
				}
				else{
					AppUtils.showAlert(getActivity(),getResources().getString(R.string.InternetConnection));
				}

			}
		});
		transactionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The branch below sets all four tab colours again, so the resource colours are
				// the ones left on screen.
				transactionButton.setTextColor(Color.parseColor("#0679BC"));
				baseSumButton.setTextColor(Color.parseColor("#494949"));
				topSumButton.setTextColor(Color.parseColor("#494949"));
				flexiButton.setTextColor(Color.parseColor("#494949"));
				topupSection.setVisibility(View.GONE);
				baseSection.setVisibility(View.GONE);
				transactionSection.setVisibility(View.VISIBLE);
				if(policy.getPrType().equalsIgnoreCase("ES")){
					baseSumButton.setTextColor( getActivity().getResources().getColor(R.color.colorselected));
					flexiButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
					transactionButton.setTextColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
					topSumButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
				}else{
					baseSumButton.setTextColor( getActivity().getResources().getColor(R.color.colorselected));
					flexiButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
					transactionButton.setTextColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
					topSumButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
				}

				insuredList.setVisibility(View.GONE);
				flexiList.setVisibility(View.GONE);
				transactionList.setVisibility(View.GONE);
				insuredError.setVisibility(View.GONE);

				// The adapter wraps the transactions field as it stands now. It is attached only
				// when at least one transaction has been parsed; otherwise the list stays hidden.
				transactionAdapter=new TransactionListAdapter(getActivity(),transactions);
				if(transactionsLoaded) {
					transactionList.setVisibility(View.VISIBLE);
					transactionList.setAdapter(transactionAdapter);
				}

			}
		});
		flexiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// As on the transaction tab, the branch below overrides all four colours set here.
				flexiButton.setTextColor(Color.parseColor("#0679BC"));
				transactionButton.setTextColor(Color.parseColor("#0679BC"));
				baseSumButton.setTextColor(Color.parseColor("#494949"));
				topSumButton.setTextColor(Color.parseColor("#494949"));
				topupSection.setVisibility(View.GONE);
				baseSection.setVisibility(View.GONE);
				transactionSection.setVisibility(View.VISIBLE);

				if(policy.getPrType().equalsIgnoreCase("ES")){
					baseSumButton.setTextColor( getActivity().getResources().getColor(R.color.colorselected));
					flexiButton.setTextColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
					transactionButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
					topSumButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
				}else{
					baseSumButton.setTextColor( getActivity().getResources().getColor(R.color.colorselected));
					flexiButton.setTextColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
					transactionButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
					topSumButton.setTextColor(getActivity().getResources().getColor(R.color.colorselected));
				}

				insuredList.setVisibility(View.GONE);
				transactionList.setVisibility(View.GONE);
				insuredError.setVisibility(View.GONE);

				// With no flexi members, insuredError is shown with whatever text it already
				// holds, such as a message left by an earlier failed load.
				if(flexiMembers.size()>0) {
					flexiAdapter = new FlexiDetailsAdapter2(getActivity(), flexiMembers);
					flexiList.setVisibility(View.VISIBLE);
					flexiList.setAdapter(flexiAdapter);
				}
				else{
					insuredError.setVisibility(View.VISIBLE);
				}
			}
		});

		// Any URL containing "https" also contains "http", so both schemes pass. A URL with
		// neither shows a toast and leaves the logo view as it was laid out.
		if ((logoUrl.contains("http"))||(logoUrl.contains("https"))){
			new LogoTask().execute();
		}
		else{
			Toast.makeText(getActivity(),"Something want to wrong. ",Toast.LENGTH_SHORT).show();
		}

		// The initial load runs once per view creation. It fills the base list and decides which
		// of the top-up, transaction and flexi tabs are visible.
		if(AppUtils.isNetworkAvailable(getActivity())) {
			new InsuredDetailsTask().execute();
		}
		else{
			AppUtils.showAlert(getActivity(),getResources().getString(R.string.InternetConnection));
		}


		// Uses the same "ES" test as the tabs. Only the ES branch tints the edit button, and both
		// branches colour the base tab so it starts highlighted.
		if(policy.getPrType().equalsIgnoreCase("ES")) {

			whiteOverlay.setBackgroundColor(getActivity().getResources().getColor(R.color.sponsored_txt_color));
			ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
			ViewCompat.setBackgroundTintList(topSecondHalf, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color_faint));
			baseSumButton.setTextColor( getActivity().getResources().getColor(R.color.sponsored_txt_color));
			ViewCompat.setBackgroundTintList(editButton, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));
		}else{
			whiteOverlay.setBackgroundColor(getActivity().getResources().getColor(R.color.voluntary_txt_color));
			ViewCompat.setBackgroundTintList(topHalfLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));
			ViewCompat.setBackgroundTintList(topSecondHalf, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color_faint));
			baseSumButton.setTextColor( getActivity().getResources().getColor(R.color.voluntary_txt_color));
			baseSumButton.setTextColor( getActivity().getResources().getColor(R.color.voluntary_txt_color));
		}


	}
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Runs on the LogoTask background thread. The nested finally blocks close the stream before
	 * disconnecting, on both success and failure. An IOException from opening, connecting or
	 * reading is printed and yields null, and a stream that BitmapFactory cannot decode also
	 * yields null.
	 */
	public Bitmap downloadBitmap(String url) {

		try {

			final HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();

			try {
				connection.setDoInput(true);

				connection.connect();

				InputStream in = connection.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}

		} catch (IOException exception) {

			exception.printStackTrace();

		}

		return null;

	}
	/**
	 * Shows a non-cancelable progress dialog while downloadBitmap fills logoBitmap off the main
	 * thread. It then sets the image only if the fragment is still attached and the download
	 * produced a bitmap.
	 */
	class LogoTask extends AsyncTask<Void, Void, Void> {

		/**
		 * The dialog is created from getActivity() when the task object is built, so tasks must be
		 * constructed while the fragment is attached.
		 */
		private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

		@Override

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(" Please wait...");
			progressDialog.show();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);

		}
		@Override
		protected Void doInBackground(Void... params) {
			logoBitmap = downloadBitmap(logoUrl);
			return null;
		}
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(getActivity()!=null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (logoBitmap != null)
					companyLogo.setImageBitmap(logoBitmap);
			}
		}

	}


	/**
	 * Runs on a worker thread from InsuredDetailsTask and reports only through fields: status,
	 * response, topupFlag, premiums, baseMembers, editEnabled, transactions, flexiFlag,
	 * flexiMembers and enrolmentContentLabel. Any exception, including an empty member record list
	 * or a missing JSON key, ends with status "Failed" and response "Error Occured.". Fields
	 * assigned before the failure keep their new values.
	 */
	private void loadInsuredDetails() {
		try {
			{
				String action;
				String[] keyList,valueList;
				// The first stored member record supplies the session values: polHolderID from
				// getPolicyHolderId, ClientId from getClientId, AccesstokenId from getAccessToken and
				// IMEINO from getDeviceImei. An empty list throws, and the generic catch turns that
				// into "Failed".
				policyHolderId ="" + MemberRecord.allMembers.get(0).getPolicyHolderId();
				clientId = "" + MemberRecord.allMembers.get(0).getClientId();
				accessToken = ""+MemberRecord.allMembers.get(0).getAccessToken();

				imeiNo="" +MemberRecord.allMembers.get(0).getDeviceImei();
				prId = policyId;

				// The inner JSON carries the session values and the policy id. It travels as the
				// JsonString parameter of the outer SOAP call, next to the service key and the
				// device IMEI.
				keyList = new String[] {"ClientId", "polHolderID", "AccesstokenId", "pr_id"};
				valueList = new String[] {""+clientId, ""+policyHolderId, ""+accessToken, ""+prId};
				String params = AppUtils.buildJson(keyList, valueList);
				String baseURL= AppUtils.getServiceUrl(getActivity());

				keyList = new String[] {"JsonString", "Key", "IMEINO"};
				valueList = new String[] {""+params, AppConstants.SERVICE_KEY, ""+imeiNo};
				action = "GetGMCInsuredDetails";
				ServiceRequest request = new ServiceRequest();
				request.methodName = action;
				request.paramNames = keyList;
				request.paramValues = valueList;
				request.requestType = 0;
				SoapClient serviceProxy = new SoapClient(baseURL);

				response=serviceProxy.callService(request);
				if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {
					Log.d("Dependent Response", "" + response);
				}

			}

			// A null reply or the exact text "Network Error" fails without touching the other
			// fields, and response keeps that value for the error view.
			if ((response == null) || (response.equalsIgnoreCase("Network Error"))){
				status="Failed";
			}else if(response.contains("requeststatus")) {
				JSONObject all=new JSONObject(response);
				JSONArray  authArray=all.getJSONArray("requeststatus");
				status="Falied";
				JSONObject	authobj = authArray.getJSONObject(0);
				response=authobj.getString("errormessage");
			}else{

				// Otherwise the reply must be a JSON array read by position: 0 base member
				// details, 1 TopupFlg, 2 PremText, 3 isEnableAddEditMem, 4 TransactionDetails.
				// Fewer than five entries throws and fails the load.
				JSONArray allMemberList = new JSONArray(response);
				JSONObject obj3 = allMemberList.getJSONObject(1);
				topupFlag = obj3.getString("TopupFlg");

				JSONObject obj0 = allMemberList.getJSONObject(0);
				String baseDetails = "";

				baseDetails = obj0.toString();
				premiums = new ArrayList();
				JSONObject obj2 = allMemberList.getJSONObject(2);
				String premObjStr=obj2.toString();
				JSONObject prem2a = new JSONObject(premObjStr);
				JSONObject priceText = prem2a.getJSONObject("PremText");
				// Keys are numbered from 1 up to the key count: with three keys in PremText, the
				// loop reads Message1, Message2 and Message3. A gap in the numbering, such as only
				// Message1 and Message3, asks for the missing Message2 and throws.
				int toPick = priceText.length();
				int i = 0;
				while (i < toPick) {
					i++;
					String premiumKey = "Message" + i;
					JSONObject premObject = priceText.getJSONObject(premiumKey);
					Member each = new Member();
					each.setSumInsured(premObject.getString("SumInsured"));
					// The msg text is stored in the Member's policy id field, next to its
					// SumInsured.
					each.setPolicyId(premObject.getString("msg"));

					premiums.add(each);
				}
				baseMembers = new ArrayList<GmcInsuredItem>();
				MemberParser parser = new MemberParser();
				// PolicyGroupParser gets the base entry as a string plus the premium rows, and its
				// result replaces the empty list made just above.
				baseMembers = new PolicyGroupParser().parsePolicies(baseDetails, premiums);



				obj3 = allMemberList.getJSONObject(3);
				editEnabled = obj3.getString("isEnableAddEditMem");

				obj3 = allMemberList.getJSONObject(4);
				String transObjStr=obj3.toString();
				JSONObject trans = new JSONObject(transObjStr);
				JSONObject responseText = trans.getJSONObject("TransactionDetails");
				// A fresh list on each load, so a reload drops earlier transactions even when the
				// new reply has none.
				transactions = new ArrayList<Attachment>();
				int j = 0;
				// Uses the same 1-based numbering: two keys are read as "transaction details1" and
				// "transaction details2", and a gap throws.
				while (j < responseText.length()) {
					j++;
					String tranElement = "transaction details" + j;
					JSONObject transObj = responseText.getJSONObject(tranElement);
					Attachment each = new Attachment();

					each.setTransactionId(transObj.getString("transactionid"));
					each.setTransactionDate(transObj.getString("transactiondate"));
					each.setAmount(transObj.getString("amount"));
					each.setStatus(transObj.getString("status"));
					transactions.add(each);
					transactionsLoaded=true;
				}

				// Scans every entry, not only the five fixed positions, for the flexi flag and the
				// enrolment content. isNull is true both for a missing key and for a JSON null.
				for(int k=0;k<allMemberList.length();k++){
					Log.e("ListCount: ",String.valueOf(k));
					Log.e("ListLength: ",String.valueOf(allMemberList.length()));
					JSONObject flexiObject = allMemberList.getJSONObject(k);
					if((!flexiObject.isNull("FlexiFlg")))
					{
						flexiFlag = allMemberList.getJSONObject(k).getString("FlexiFlg");
						// the flexi details follow the entry carrying the flag
						JSONArray flexiObj=  allMemberList.getJSONObject(k+1).getJSONArray("FlexiDetails");
						if (flexiObj.length()>0) {
							flexiMembers = new ArrayList<>();
							// The inner catch stops at the first bad member but keeps the ones
							// already added, and the outer scan carries on.
							try{
								for (int l = 0; l < flexiObj.length(); l++) {
									FlexiMember m = new FlexiMember();

									JSONObject eachMember = flexiObj.getJSONObject(l);
									m.setRelation(eachMember.getString("FlexiRelation"));
									m.setBenefitName(eachMember.getString("FlexiBenName"));
									m.setMemberName(eachMember.getString("FlexiMemName"));
									m.setPackageName(eachMember.getString("FlexiPackageName"));
									m.setAmountWithGst(eachMember.getString("FlexiAmountwithGST"));
									flexiMembers.add(m);
								}
							}catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					if(!(allMemberList.getJSONObject(k).isNull("GMCEnrolmentContent")))
					{
						JSONObject enrolmentContetnJObj = allMemberList.getJSONObject(k).getJSONObject("GMCEnrolmentContent");
						enrolmentContentLabel = enrolmentContetnJObj.getString("EnrolmentContentLabel");
					}
				}

				// Success depends only on the base member list being non-empty; transactions,
				// flexi data and premiums may be empty.
				if(baseMembers.size() >0){
					status="SUCCESS";
				}
				else {
					status="Failed";
				}
			}

		}catch (JSONException e) {
			e.printStackTrace();
			response = "Error Occured.";
			status="Failed";
		}
		catch (Exception e) {
			e.printStackTrace();
			response = "Error Occured.";
			status="Failed";

		}
	}

	/**
	 * Builds the same request as loadInsuredDetails under the method GetGMCTopupInsuredDetails. It
	 * expects a single JSON object whose top-level PremText holds the premium rows, and it passes
	 * the object's full text to PolicyGroupTrailingParser.
	 */
	private void loadTopupDetails() {
		try {

			String action;
			String[] keyList,valueList;
			policyHolderId = "" + MemberRecord.allMembers.get(0).getPolicyHolderId();
			clientId = "" + MemberRecord.allMembers.get(0).getClientId();
			accessToken = ""+MemberRecord.allMembers.get(0).getAccessToken();

			imeiNo="" +MemberRecord.allMembers.get(0).getDeviceImei();
			prId = policyId;

			keyList = new String[] {"ClientId", "polHolderID", "AccesstokenId", "pr_id"};
			valueList = new String[] {""+clientId, ""+policyHolderId, ""+accessToken, ""+prId};
			String params = AppUtils.buildJson(keyList, valueList);
			String baseURL= AppUtils.getServiceUrl(getActivity());

			keyList = new String[] {"JsonString", "Key", "IMEINO"};
			valueList = new String[] {""+params, AppConstants.SERVICE_KEY, ""+imeiNo};
			action = "GetGMCTopupInsuredDetails";
			ServiceRequest request = new ServiceRequest();
			request.methodName = action;
			request.paramNames = keyList;
			request.paramValues = valueList;
			request.requestType = 0;
			SoapClient serviceProxy = new SoapClient(baseURL);

			response=serviceProxy.callService(request);
			if(DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				Log.d("Dependent Response", "" + response);
			}

			if ((response == null) || (response.equalsIgnoreCase("Network Error")))
				status="Failed";
			else{
				// The reply is parsed as an object before the error check, so a reply that is not
				// an object throws and fails. requeststatus is tested here as a key, not as a
				// substring.
				JSONObject obj=new JSONObject(response);
				if(obj.has("requeststatus"))
				{
					JSONArray  authArray=obj.getJSONArray("requeststatus");
					status="Falied";
					JSONObject	authobj = authArray.getJSONObject(0);
					response=authobj.getString("errormessage");
				}
				else{

					// Clearing needs premiums from an earlier insured load. If it is still null,
					// the NullPointerException reaches the generic catch and the load fails with
					// "Error Occured.".
					premiums.clear();
					JSONObject resp = new JSONObject(response);
					JSONObject responseText = resp.getJSONObject("PremText");
					int i=0;
					// Same 1-based Message numbering as the insured load: N keys are read as
					// Message1 through MessageN.
					while(i<responseText.length()){
						i++;
						String premiumKey = "Message"+i;
						JSONObject premObject = responseText.getJSONObject(premiumKey);
						Member each = new Member();
						each.setSumInsured(premObject.getString("SumInsured"));
						each.setPolicyId(premObject.getString("msg"));

						premiums.add(each);
					}
					topupMembers = new ArrayList<GmcInsuredItem>();
					topupMembers = new PolicyGroupTrailingParser().parsePolicies(response,premiums);

					// Success means the trailing parser returned at least one top-up member.
					if(topupMembers.size() >0){
						status="SUCCESS";
					}else {
						status="Failed";
					}

				}

			}

		}catch (JSONException e) {
			e.printStackTrace();
			response = "Error Occured.";
			status="Failed";
		}
		catch (Exception e) {
			e.printStackTrace();
			response = "Error Occured.";
			status="Failed";

		}
	}

	/**
	 * Wraps loadInsuredDetails with a blocking progress dialog and applies its results on the main
	 * thread. The fields it reads are written by the worker, and TopupTask writes the same status
	 * and response fields.
	 */
	public class InsuredDetailsTask extends AsyncTask<Object,Object,Object>{
		private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

		@Override

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(" Please wait...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		@Override
		protected Object doInBackground(Object... params) {
			loadInsuredDetails();
			return null;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// If the fragment has detached, nothing is touched, not even the dialog.
			if (getActivity() == null) {
				return;
			}
			{

				if (progressDialog.isShowing()){
					progressDialog.dismiss();
				}

				// If the load failed before creating transactions, the null list throws inside
				// this try. The flexi visibility step is then skipped, but the status handling
				// below still runs.
				try {
					// Only "Y", in any case, shows the top-up tab; an empty value and every other
					// value hide it.
					if (topupFlag.equalsIgnoreCase("Y"))
						topupLayout.setVisibility(View.VISIBLE);
					else if (topupFlag.equalsIgnoreCase(""))
						topupLayout.setVisibility(View.GONE);
					else
						topupLayout.setVisibility(View.GONE);

					if(transactions.size()>0)
						transactionLayout.setVisibility(View.VISIBLE);
					else
						transactionLayout.setVisibility(View.GONE);

					if(flexiFlag.equalsIgnoreCase("Y"))
						flexiLayout.setVisibility(View.VISIBLE);
					else
						flexiLayout.setVisibility(View.GONE);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				// On success the base members go into the list, and the edit button is shown only
				// when isEnableAddEditMem was "Y".
				if (status.equalsIgnoreCase("SUCCESS")) {
					InsuredAdapter adapter = new InsuredAdapter(getActivity(), baseMembers, "M", premiums,policy.getPrType());
					insuredList.setAdapter(adapter);
					// getDaysRemaining must hold a plain integer. Otherwise parseInt throws, and
					// nothing here catches it.
					memberLimit =Integer.parseInt(policy.getDaysRemaining());
					if(editEnabled.equalsIgnoreCase("Y")) {
						editButton.setVisibility(View.VISIBLE);
					}
					else{
						editButton.setVisibility(View.GONE);
					}
					if(!enrolmentContentLabel.equalsIgnoreCase(""))
						infoText.setText(enrolmentContentLabel);
				} else {
					// These two exact messages, placed in response by an error reply, mean the
					// session is gone. The first member record is marked unverified, and
					// DemoActivity starts with CLEAR_TOP, the message and isSessionTimout true,
					// before this activity finishes.
					if ("Illigle Access.".equals(response) || "Session TimeOut".equals(response)) {
						MemberRecord.allMembers.get(0).setVerified(false);
						Intent intent=new Intent(getActivity(),DemoActivity.class);
						intent.putExtra("from","fromprudent");
						intent.putExtra("isSessionTimout", true);
						intent.putExtra("msg", response);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						getActivity().finish();
					}else {
						// Any other failure hides the list and shows response, for example "Error
						// Occured." after a parse failure.
						insuredList.setVisibility(View.GONE);
						insuredError.setVisibility(View.VISIBLE);
						insuredError.setText(""+response);
					}

				}
			}
		}
	}

	/**
	 * Same shape as InsuredDetailsTask, but for loadTopupDetails. On success the top-up members
	 * replace the list's adapter, and tab visibility stays as the insured load left it.
	 */
	public class TopupTask extends AsyncTask<Object,Object,Object>{
		private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

		@Override

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(" Please wait...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		@Override
		protected Object doInBackground(Object... params) {
			loadTopupDetails();
			return null;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (getActivity() != null) {
				if (status.equalsIgnoreCase("SUCCESS")) {

					InsuredAdapter adapter = new InsuredAdapter(getActivity(), topupMembers, "M", premiums,policy.getPrType());
					insuredList.setAdapter(adapter);
				} else {
					if ("Illigle Access.".equals(response) || "Session TimeOut".equals(response)) {
						MemberRecord.allMembers.get(0).setVerified(false);
						Intent intent=new Intent(getActivity(),DemoActivity.class);
						intent.putExtra("from","fromprudent");
						intent.putExtra("isSessionTimout", true);
						intent.putExtra("msg", response);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						getActivity().finish();
					}else {
						insuredList.setVisibility(View.GONE);
						insuredError.setVisibility(View.VISIBLE);
						insuredError.setText(""+response);
					}

				}

				// The dialog is dismissed after the result is applied, and only while the fragment
				// is attached.
				if (progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		}
	}


}
