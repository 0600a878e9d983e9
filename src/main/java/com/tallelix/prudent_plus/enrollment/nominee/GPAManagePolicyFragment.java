/*
 * Shows one enrolled policy's base coverages, top-up coverages and payment transactions, and lets
 * the user go to the enrolment editor or back to the main screen. onCreateView binds and colours
 * the widgets by the policy's type ("ES" or any other), then starts ManagePolicyTask. That task
 * runs loadManagePolicy off the main thread to call the "ManagePolicyGPAEnroll" SOAP method and
 * parse its JSON into the fragment's fields, and then fills the views from those fields back on
 * the main thread. Three tab buttons switch between the panels, and InsuredAdapter draws each
 * InsuredDetail row and can open the premium note popups. The status and response fields carry the
 * outcome from the background step to onPostExecute.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.InsuredDetail;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.enrollment.GPAEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.adapter.TransactionListAdapter;
import com.tallelix.prudent_plus.enrollment.model.Attachment;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;
import com.tallelix.prudent_plus.utils.FileUtils;
import com.tallelix.prudent_plus.utils.MyListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPAManagePolicyFragment extends Fragment {
	/**
	 * Argument keys shared by newInstance and onCreate. ARG_PARAM3 is written with putSerializable
	 * but read with getString, which works because the value stored under it is a String.
	 */
	private static final String ARG_PARAM1 = "param1";

	private static final String ARG_PARAM2 = "param2";
	private static final String ARG_PARAM3 = "param3";

	/**
	 * Outcome of the last loadManagePolicy run. onPostExecute treats only "SUCCESS" as success,
	 * and otherwise reads response as the message to show or as a session-expiry marker.
	 */
	String status;
	/**
	 * Holds the raw service reply until parsing, then the server's error message, "Network Error"
	 * or "Error Occured." when the fetch fails.
	 */
	String response;
	String policyId = "";
	View whiteView;
	RelativeLayout topRoundLayout;
	String policyHolderId = "";
	String clientId = "";
	String imeiNo;
	/**
	 * Policy id from ARG_PARAM1, sent to the service as "pr_id".
	 */
	private String prId;
	/**
	 * Days remaining parsed from policyDetail. A value of zero or less hides the edit button.
	 */
	int policyTerm = 0;
	String accessToken = "";
	String tokenValue = "";
	String logoUrl = "";
	ImageView logoView;
	LinearLayout topSecondHalf;
	TextView validity;
	View topupView;
	View baseView;
	View transactionView;
	TextView editButton;
	MyListView transactionList;
	RelativeLayout transactionLayout;
	/**
	 * Filled from ManagePolicyObj.PolicyExpDate.ExpDate and shown as the policy period only when
	 * it is not empty.
	 */
	String policyExpDate;
	/**
	 * Note shown in the premium popup. While it is empty, InsuredAdapter hides every row's premium
	 * link.
	 */
	String premiumText = "";
	/**
	 * The service's isEnableAddEditMem flag. Only "Y", in any case, shows the edit button for a
	 * policy that has days left.
	 */
	String editEnabled = "";
	PopupWindow fadePopup;
	TextView errorMark;
	Bitmap logoBitmap;
	TextView backButton;
	TextView infoText;
	TextView clientName;
	TextView policyNameView;
	TextView companyName;
	TextView transactionButton;
	TextView btnDashboard;
	TextView baseSumButton;
	TextView topSumButton;
	/**
	 * Rebuilt as new lists on each parsed reply and null before the first one, which is why the
	 * tab listeners null-check them.
	 */
	ArrayList<InsuredDetail> baseInsureds;
	private Enrollment policyDetail;
	ArrayList<InsuredDetail> topupInsureds;
	LinearLayout switchButtons;
	TextView instructionText;
	/**
	 * Parsed transaction rows for the transaction tab, replaced with a fresh list on every parsed
	 * reply.
	 */
	ArrayList<Attachment> transactions;
	RelativeLayout baseLayout;
	RelativeLayout topupLayout;
	MyListView insuredList;
	double amount1 = 0;
	double amount2 = 0;
	double amount3 = 0;
	double amount4 = 0;
	double amount5 = 0;
	double amount6 = 0;
	double amount7 = 0;
	double amount8 = 0;
	double amount9 = 0;
	double amount10 = 0;
	double amount11 = 0;

	DecimalFormat amountFormat = new DecimalFormat("#,###,###");

	/**
	 * Starts as the ARG_PARAM3 label, may be replaced by the reply's GMCEnrolmentContent label,
	 * and is passed on to the enrolment editor.
	 */
	private String enrolmentLabel = "";

	public GPAManagePolicyFragment() {

	}

	/**
	 * Packs the policy id, the Enrollment record and the enrolment label into the arguments bundle
	 * that onCreate unpacks.
	 */
	public static GPAManagePolicyFragment newInstance(String param1,
			Enrollment param2, String param3) {
		GPAManagePolicyFragment fragment = new GPAManagePolicyFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putSerializable(ARG_PARAM2, param2);
		args.putSerializable(ARG_PARAM3, param3);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, policyDetail stays null and onCreateView fails when it dereferences
		// it, so the fragment has to be created through newInstance.
		if (getArguments() != null) {
			prId = getArguments().getString(ARG_PARAM1);
			policyDetail = (Enrollment) getArguments().getSerializable(ARG_PARAM2);
			enrolmentLabel = getArguments().getString(ARG_PARAM3);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(
						R.layout.enr_managegpa_policy,
						container, false);
		topSecondHalf = (LinearLayout) view
				.findViewById(R.id.ll_top_second_half);
		topRoundLayout = (RelativeLayout) view
				.findViewById(R.id.rl_top_half_round);
		whiteView = view.findViewById(R.id.viewWhite);
		logoView = (ImageView) view.findViewById(R.id.companyLogo);
		companyName = (TextView) view.findViewById(R.id.txtCompanyName);
		clientName = (TextView) view.findViewById(R.id.txtClientName);
		validity = (TextView) view.findViewById(R.id.txtValidity);
		policyNameView = (TextView) view.findViewById(R.id.txtPlolicyName);
		infoText = (TextView) view.findViewById(R.id.txtInfo);
		insuredList = (MyListView) view.findViewById(R.id.listView_insured);

		errorMark = (TextView) view.findViewById(R.id.error_mark_insured);

		topupView = view.findViewById(R.id.AddView_totupGPA);
		baseView = view.findViewById(R.id.AddView_baseGPA);
		editButton = (TextView) view.findViewById(R.id.editButton);
		btnDashboard = (TextView) view.findViewById(R.id.btnDashbord);
		backButton = (TextView) view.findViewById(R.id.backButton);
		baseSumButton = (TextView) view.findViewById(R.id.btnGPABaseSum);
		topSumButton = (TextView) view.findViewById(R.id.btnGPATopSum);
		switchButtons = (LinearLayout) view.findViewById(R.id.llSwitchButtons);

		errorMark = (TextView) view.findViewById(R.id.error_mark_insured);
		transactionButton = (TextView) view
				.findViewById(R.id.btnGPATransaction);
		transactionView = view.findViewById(R.id.AddView_transactionGPA);
		baseLayout = (RelativeLayout) view.findViewById(R.id.rl_GPABase);
		topupLayout = (RelativeLayout) view.findViewById(R.id.rl_GPATopup);
		transactionLayout = (RelativeLayout) view
				.findViewById(R.id.rl_GPATransaction);
		transactionList = (MyListView) view
				.findViewById(R.id.listView_GPATransaction);

		errorMark = (TextView) view.findViewById(R.id.error_mark_insured);

		instructionText = (TextView) view.findViewById(R.id.tvinstruction1);

		// Loads the OpenSans font from the app assets and applies it to every labelled widget
		// below.
		Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(),
				"font/OpenSans-Regular.ttf");
		companyName.setTypeface(custom_font);
		validity.setTypeface(custom_font);
		clientName.setTypeface(custom_font);
		policyNameView.setTypeface(custom_font);
		infoText.setTypeface(custom_font);
		instructionText.setTypeface(custom_font);
		baseSumButton.setTypeface(custom_font);
		topSumButton.setTypeface(custom_font);
		transactionButton.setTypeface(custom_font);
		backButton.setTypeface(custom_font);
		editButton.setTypeface(custom_font);
		btnDashboard.setTypeface(custom_font);

		companyName.setText("Policy Enrollment ");
		clientName.setText("" + policyDetail.getPolicyName());

		// The fetch is asynchronous. The views filled from its result stay as inflated until
		// onPostExecute runs.
		if (AppUtils.isNetworkAvailable(getActivity())) {
			new ManagePolicyTask().execute();
		} else
			AppUtils.showAlert(getActivity(), getResources().getString(R.string.InternetConnection));

		// The base tab does not set an adapter itself. It re-runs the fetch, and onPostExecute
		// puts the base list back after the top-up tab has swapped in its own adapter.
		baseSumButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				baseSumButton.setTextColor(Color.parseColor("#0679BC"));
				topSumButton.setTextColor(Color.parseColor("#494949"));
				baseView.setVisibility(View.VISIBLE);
				topupView.setVisibility(View.GONE);
				transactionView.setVisibility(View.GONE);
				transactionList.setVisibility(View.GONE);
				insuredList.setVisibility(View.VISIBLE);
				transactionButton.setTextColor(Color.parseColor("#494949"));
				errorMark.setVisibility(View.GONE);
				if (AppUtils.isNetworkAvailable(getActivity())) {
					new ManagePolicyTask().execute();
				} else
					AppUtils.showAlert(
							getActivity(),
							getResources().getString(R.string.InternetConnection));
			}
		});

		topSumButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tab colours follow the policy type: "ES" in any case uses the sponsored colour
				// and every other type the voluntary colour. A null type would throw here.
				if (policyDetail.getPrType().equalsIgnoreCase("ES")) {
					topupView
							.setBackgroundColor(getActivity().getResources()
									.getColor(
											R.color.sponsored_txt_color));
					topSumButton
							.setTextColor(getActivity().getResources()
									.getColor(
											R.color.sponsored_txt_color));
					baseSumButton
							.setTextColor(getActivity().getResources()
									.getColor(
											R.color.sponsored_txt_color));
				} else {
					topupView
							.setBackgroundColor(getActivity().getResources()
									.getColor(
											R.color.voluntary_txt_color));
					topSumButton
							.setTextColor(getActivity().getResources()
									.getColor(
											R.color.voluntary_txt_color));
					baseSumButton
							.setTextColor(getActivity().getResources()
									.getColor(
											R.color.voluntary_txt_color));
				}

				baseView.setVisibility(View.GONE);
				topupView.setVisibility(View.VISIBLE);
				transactionView.setVisibility(View.GONE);
				transactionList.setVisibility(View.GONE);
				insuredList.setVisibility(View.VISIBLE);
				transactionButton.setTextColor(Color.parseColor("#494949"));
				errorMark.setVisibility(View.GONE);
				// An empty top-up list leaves the previous adapter in place. onPostExecute hides
				// the whole top-up layout in that case.
				if (topupInsureds != null && topupInsureds.size() > 0) {
					InsuredAdapter topupAdapter = new InsuredAdapter(getActivity(),
							topupInsureds);
					insuredList.setAdapter(topupAdapter);
				}
			}
		});

		transactionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				transactionButton.setTextColor(Color.parseColor("#0679BC"));

				// Both sum buttons get the policy colour here, but lines further down reset them
				// to grey. After that, only the transaction bar keeps the policy colour.
				if (policyDetail.getPrType().equalsIgnoreCase("ES")) {
					transactionView.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.sponsored_txt_color));
					topSumButton
							.setTextColor(getActivity().getResources()
									.getColor(
											R.color.sponsored_txt_color));
					baseSumButton
							.setTextColor(getActivity().getResources()
									.getColor(
											R.color.sponsored_txt_color));
				} else {
					transactionView.setBackgroundColor(getActivity().getResources()
							.getColor(R.color.voluntary_txt_color));
					topSumButton
							.setTextColor(getActivity().getResources()
									.getColor(
											R.color.voluntary_txt_color));
					baseSumButton
							.setTextColor(getActivity().getResources()
									.getColor(
											R.color.voluntary_txt_color));
				}

				baseSumButton.setTextColor(Color.parseColor("#494949"));
				topSumButton.setTextColor(Color.parseColor("#494949"));
				baseView.setVisibility(View.GONE);

				topupView.setVisibility(View.GONE);
				transactionView.setVisibility(View.VISIBLE);
				insuredList.setVisibility(View.GONE);
				// With no transactions, the error label is shown in place of the list, with
				// whatever text it last held.
				if (transactions != null && transactions.size() > 0 && transactionList != null) {
					transactionList.setVisibility(View.VISIBLE);
					errorMark.setVisibility(View.GONE);
				} else {
					errorMark.setVisibility(View.VISIBLE);
				}
			}
		});

		// Opens MainActivity_new with "position" 12 and closes the host activity. The local extras
		// bundle is never attached to the intent.
		btnDashboard.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putInt("Position", 12);
				Intent intent = new Intent(getActivity(),
						MainActivity_new.class);
				intent.putExtra("from", "fromprudent");
				intent.putExtra("position", 12);
				startActivity(intent);
				getActivity().finish();
			}
		});

		// Opens GPAEnrollmentActivity with the policy, the current label and POSITION 0.
		// finishAffinity then closes this activity and those below it in the task that share its
		// affinity.
		editButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("PD", policyDetail);
				bundle.putString("EnrolmentContentLabel", enrolmentLabel);
				bundle.putInt("POSITION", 0);
				Intent intent = new Intent(getActivity(),
						GPAEnrollmentActivity.class);

				intent.putExtras(bundle);

				getActivity().startActivity(intent);
				getActivity().finishAffinity();

			}
		});

		// Same as the dashboard button except that it passes "position" 13.
		backButton.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				extras.putInt("position", 13);
				Intent intent = new Intent(getActivity(),
						MainActivity_new.class);
				intent.putExtra("position", 13);
				intent.putExtra("from", "fromprudent");
				startActivity(intent);
				getActivity().finish();
			}
		});

		// Sets the initial colours for the base tab, the header and the edit button according to
		// the policy type. The top halves get tint lists rather than plain backgrounds.
		if (policyDetail.getPrType().equalsIgnoreCase("ES")) {
			baseView.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.sponsored_txt_color));
			topSumButton
					.setTextColor(getActivity().getResources()
							.getColor(R.color.sponsored_txt_color));
			baseSumButton
					.setTextColor(getActivity().getResources()
							.getColor(R.color.sponsored_txt_color));
			whiteView.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.sponsored_txt_color));
			ViewCompat.setBackgroundTintList(topRoundLayout, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color));

			ViewCompat.setBackgroundTintList(topSecondHalf, ContextCompat.getColorStateList(getActivity(), R.color.sponsored_txt_color_faint));
			editButton.setBackground(getActivity().getResources()
					.getDrawable(R.drawable.enr_filledbg_sponsered));

		} else {
			baseView.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.voluntary_txt_color));
			topSumButton
					.setTextColor(getActivity().getResources()
							.getColor(R.color.voluntary_txt_color));
			baseSumButton
					.setTextColor(getActivity().getResources()
							.getColor(R.color.voluntary_txt_color));
			whiteView.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.voluntary_txt_color));
			ViewCompat.setBackgroundTintList(topRoundLayout, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color));

			ViewCompat.setBackgroundTintList(topSecondHalf, ContextCompat.getColorStateList(getActivity(), R.color.voluntary_txt_color_faint));
			editButton.setBackground(getActivity().getResources()
					.getDrawable(R.drawable.enr_filledbg_voluntary));
		}

		return view;
	}

	/**
	 * Runs on the AsyncTask worker thread and reports only through fields. Credentials come from
	 * the first entry of MemberRecord.allMembers, so an empty list throws and is caught below as a
	 * generic failure.
	 */
	private void loadManagePolicy() {
		try {

			status = "";
			response = "";
			policyHolderId = ""
					+ MemberRecord.allMembers.get(0).getPolicyHolderId();
			clientId = ""
					+ MemberRecord.allMembers.get(0).getClientId();
			accessToken = ""
					+ MemberRecord.allMembers.get(0).getAccessToken();
			imeiNo = ""
					+ MemberRecord.allMembers.get(0).getDeviceImei();
			policyId = prId;

			// buildJson pairs each key with the value at the same index, so the two arrays must
			// stay aligned.
			String str = AppUtils.buildJson(
					new String[] { "ClientId", "polHolderID",
							"AccesstokenId", "pr_id"
							}, new String[] {
							"" + clientId, "" + policyHolderId,
							"" + accessToken, "" + policyId
							});

			SoapClient objService = new SoapClient(AppUtils.getServiceUrl(getActivity()));

			String[] methodParams = new String[] { "JSonString", "Key",
					"IMEINO" };

			// Parameter values in the same order as methodParams: the JSON body, the app's service
			// key and the device IMEI.
			String[] requestValues = new String[] { "" + str,
					AppConstants.SERVICE_KEY, "" + imeiNo };

			ServiceRequest request = new ServiceRequest();
			request.methodName = "ManagePolicyGPAEnroll";
			request.paramNames = methodParams;
			request.paramValues = requestValues;
			request.requestType = 0;

			response = objService.callService(request);

			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				Log.d("GPA manage Response", "" + response);
			}

			// A null reply or the literal "Network Error" skips parsing. In the second case
			// response keeps that text, and onPostExecute shows it.
			if (response != null && !response.equalsIgnoreCase("Network Error")) {
				JSONObject objectTry = new JSONObject(response);

				// A "requeststatus" array marks a server-side rejection. Its first errormessage
				// becomes response, which onPostExecute compares with the session-expiry messages.
				if (objectTry.has("requeststatus")) {
					JSONArray jarray = objectTry.getJSONArray("requeststatus");
					status = "Falied";
					response = jarray.getJSONObject(0).getString("errormessage");
				} else {

					// Both lists are created before ManagePolicyObj is checked, so they are
					// non-null on any reply that is not an error.
					baseInsureds = new ArrayList<InsuredDetail>();
					topupInsureds = new ArrayList<InsuredDetail>();
					JSONObject jb = new JSONObject(response);

					if (jb.has("ManagePolicyObj")) {
						JSONObject mpoj = jb.getJSONObject("ManagePolicyObj");

						if (mpoj.has("PolicyExpDate")) {
							JSONObject object = mpoj
									.getJSONObject("PolicyExpDate");
							policyExpDate = object.getString("ExpDate");
						}
						if (mpoj.has("ImgLogo")) {
							JSONObject img = mpoj.getJSONObject("ImgLogo");
							logoUrl = img.getString("Image");
						}

						if (mpoj.has("Base Insured")) {
							JSONObject base = mpoj.getJSONObject("Base Insured");

							// Entries are keyed "Number 1", "Number 2", ...
							int basesize = 0;
							// The counter is incremented before the lookup. For a Base Insured
							// object with 3 keys, it reads "Number 1" to "Number 3", and a missing
							// number throws JSONException, which fails the whole load.
							while (basesize < base.length()) {
								basesize = basesize + 1;
								JSONObject baseObj = base.getJSONObject("Number " + basesize);
								InsuredDetail bs = new InsuredDetail();

								bs.setInsuredDetails(baseObj.getString("Insured_Details"));
								if (baseObj.has("Sum_Ins_NameDisplay")) {
									bs.setSumInsNameDisplay(baseObj.getString("Sum_Ins_NameDisplay"));
								} else {
									bs.setSumInsNameDisplay("");
								}
								// Strips the currency prefixes, so "INR 5,00,000" becomes
								// "5,00,000", because the adapter adds its own currency string.
								bs.setSumInsured(baseObj.getString("Sum_Insured").replace("INR ", "").replace("Rs.", ""));
								bs.setEmpPremium(baseObj.getString("Emp_Premium"));
								bs.setPolicyName(baseObj.getString("Policy_Name"));
								bs.setPolicyType(baseObj.getString("Policy_Type"));
								baseInsureds.add(bs);
							}
						}

						// Parsed the same way as the base list, from keys "Number 1" upward.
						if (mpoj.has("Top up Insured")) {
							JSONObject top = mpoj.getJSONObject("Top up Insured");

							int topsize = 0;
							while (topsize < top.length()) {
								topsize = topsize + 1;
								JSONObject topObj = top.getJSONObject("Number " + topsize);
								InsuredDetail td = new InsuredDetail();
								td.setInsuredDetails(topObj.getString("Insured_Details"));
								if (topObj.has("Sum_Ins_NameDisplay")) {
									td.setSumInsNameDisplay(topObj.getString("Sum_Ins_NameDisplay"));
								} else {
									td.setSumInsNameDisplay("");
								}
								td.setSumInsured(topObj.getString("Sum_Insured").replace("INR ", "").replace("Rs.", ""));
								td.setEmpPremium(topObj.getString("Emp_Premium"));
								td.setPolicyName(topObj.getString("Policy_Name"));
								td.setPolicyType(topObj.getString("Policy_Type"));
								topupInsureds.add(td);
							}
						}
						// Success needs only ManagePolicyObj. The expiry date, logo and both
						// insured lists within it are each optional.
						status = "SUCCESS";
					}

					// These blocks are read whether or not ManagePolicyObj was present. Their
					// values keep their previous contents when a key is absent.
					if (jb.has("EnableAddEdit")) {
						JSONObject enabled = jb.getJSONObject("EnableAddEdit");
						editEnabled = enabled.getString("isEnableAddEditMem");
					}

					if (jb.has("PremText")) {
						JSONObject prem = jb.getJSONObject("PremText");
						premiumText = prem.getString("PremiumTextDisplay");
					}

					transactions = new ArrayList<>();
					if (jb.has("TransactionDetails")) {

						JSONObject tranObj = jb.getJSONObject("TransactionDetails");

						int transaction_size = 0;
						while(transaction_size < tranObj.length()) {
							transaction_size = transaction_size + 1;
							// The keys have no space before the index. A TransactionDetails object
							// with 2 keys is read as "transaction details1" and "transaction
							// details2".
							JSONObject transactionDetail = tranObj.getJSONObject("transaction details"+transaction_size);
							Attachment tran = new Attachment();
							tran.setTransactionId(transactionDetail.getString("transactionid"));
							tran.setTransactionDate(transactionDetail.getString("transactiondate"));
							tran.setAmount(transactionDetail.getString("amount"));
							tran.setStatus(transactionDetail.getString("status"));
							transactions.add(tran);
						}
					}

					// The server's label overrides the one passed in the arguments and is later
					// shown as the instruction text.
					if (jb.has("GMCEnrolmentContent")) {
						JSONObject enrolment = jb.getJSONObject("GMCEnrolmentContent");
						enrolmentLabel = enrolment.getString("EnrolmentContentLabel");

					}
				}

			} else {
				status = "Failed";
			}

		} catch (JSONException e) {
			// A parse error that happens partway through can leave the lists partly filled, but
			// status is "Failed", so onPostExecute ignores them.
			e.printStackTrace();
			status = "Failed";
			response = "Error Occured.";
		} catch (Exception e) {
			e.printStackTrace();
			status = "Failed";
			response = "Error Occured.";
		}
	}

	/**
	 * Shows a full-screen, non-focusable overlay and keeps it in fadePopup so the premium popup's
	 * close button can dismiss it. It must run before that popup is closed, because fadePopup is
	 * null until then.
	 */
	public PopupWindow showFadePopup() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.fadepopup, null);
		fadePopup = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);
		fadePopup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
		fadePopup.setOutsideTouchable(false);
		return fadePopup;
	}

	/**
	 * Shows the premium note in a centred 700 by 700 pixel popup. Its close icon dismisses both
	 * this popup and the overlay from showFadePopup.
	 */
	public void showPremiumPopup(final String premiumNote) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.premiumtextpopup, null);
		final PremiumPopupHolder holder = new PremiumPopupHolder();
		holder.noteView = (TextView) layout.findViewById(R.id.tvpremiumnote);
		holder.closeView = (ImageView) layout.findViewById(R.id.close);
		holder.noteView.setText("" + premiumNote);

		// The constructor makes the window focusable, but setFocusable(false) overrides that
		// before it is shown.
		holder.popupWindow = new PopupWindow(layout, 700, 700, true);
		holder.popupWindow.setOutsideTouchable(false);
		holder.popupWindow.setFocusable(false);
		holder.popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

		holder.closeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.popupWindow.dismiss();
				fadePopup.dismiss();
			}
		});
	}

	/**
	 * Keeps the popup and its views together so the close listener can reach the window it
	 * dismisses.
	 */
	class PremiumPopupHolder {
		private PopupWindow popupWindow;
		public TextView noteView;
		ImageView closeView;
	}

	/**
	 * Opens an HTTP connection and decodes the body into a bitmap. It returns null on an
	 * IOException, or when BitmapFactory cannot decode the stream, and the finally block closes
	 * the stream and disconnects either way. It blocks, so it is called only from LogoLoadTask's
	 * background step.
	 */
	public Bitmap downloadBitmap(String url) {
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			URL urlConnection = new URL(url);
			connection = (HttpURLConnection) urlConnection.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			FileUtils.closeQuietly(input);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The progress dialog is built when the task is constructed, so the task has to be created
	 * while the fragment is attached to an activity.
	 */
	public class ManagePolicyTask extends
			AsyncTask<Object, Object, Object> {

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
			// All results go through the fragment fields, so the return value is unused.
			loadManagePolicy();
			return null;
		}

		@Override
		protected void onPostExecute(final Object success) {
			super.onPostExecute(success);
			// The fragment may have been detached while the fetch ran. In that case the views
			// are left untouched.
			if (getActivity() == null) {
				return;
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (status.equalsIgnoreCase("SUCCESS")) {

				// getDaysRemaining() must hold an integer string, because parseInt throws on anything
				// else here on the main thread.
				policyTerm = Integer.parseInt(policyDetail.getDaysRemaining());

				// Example: a days-remaining value of "0" hides the edit button and highlights the
				// dashboard button whatever editEnabled says.
				if (policyTerm <= 0) {
					editButton.setVisibility(View.INVISIBLE);
					btnDashboard.setTextColor(Color.parseColor("#0679BC"));
				} else {
					if (editEnabled.equalsIgnoreCase("Y")) {
						editButton.setVisibility(View.VISIBLE);
					} else {
						editButton.setVisibility(View.INVISIBLE);
					}
				}

				// An absent or empty expiry date leaves the validity text as inflated.
				if (!((policyExpDate == null || policyExpDate
						.equalsIgnoreCase("")))) {
					validity.setText("Policy Period: " + policyExpDate);
				}
				if (!((logoUrl == null || logoUrl.equalsIgnoreCase("")))) {
					// Any URL that contains "https" also contains "http", so the first test alone
					// decides. Other non-empty values only raise a toast.
					if (logoUrl.contains("http")
							|| logoUrl.contains("https")) {
						new LogoLoadTask().execute();

					} else {
						Toast.makeText(getActivity(),
								"Something went wrong. ",
								Toast.LENGTH_LONG).show();
					}
				}

				// topupInsureds is non-null here because a "SUCCESS" status is reached only after
				// the lists are created.
				if (topupInsureds.size() <= 0) {
					topupLayout.setVisibility(View.GONE);
				} else {
					topupLayout.setVisibility(View.VISIBLE);
				}

				if(transactions.size() > 0) {
					transactionLayout.setVisibility(View.VISIBLE);
					TransactionListAdapter transactionListAdapter = new TransactionListAdapter(getActivity(), transactions);
					transactionList.setAdapter(transactionListAdapter);
				} else {
					transactionLayout.setVisibility(View.GONE);
				}


				// With no base rows, the error label shows "No Record Found." in place of the
				// list.
				if (baseInsureds != null && baseInsureds.size() > 0) {
					InsuredAdapter insuredAdapter = new InsuredAdapter(getActivity(),
							baseInsureds);
					insuredList.setAdapter(insuredAdapter);
				} else {
					errorMark.setVisibility(View.VISIBLE);
					errorMark.setText("No Record Found.");
				}

				if (!enrolmentLabel.equalsIgnoreCase("")) {
					instructionText.setText(enrolmentLabel);
				}

			} else if (response != null && (response.contentEquals("Illigle Access.")
					|| response.contentEquals("Session TimeOut"))) {
				MemberRecord.allMembers.get(0).setVerified(false);
				Intent i = new Intent(getActivity(),
						DemoActivity.class);
				i.putExtra("from", "fromprudent");
				i.putExtra("isSessionTimout", true);
				i.putExtra("msg", response);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				getActivity().finish();
			} else {
				// Other failures show response as it stands, for example "Network Error", a server
				// errormessage or "Error Occured.".
				errorMark.setVisibility(View.VISIBLE);
				errorMark.setText("" + response);
			}
		}
	}

	/**
	 * Downloads the logo from logoUrl into logoBitmap off the main thread. It sets the image only
	 * if decoding produced a bitmap and the fragment is still attached.
	 */
	class LogoLoadTask extends AsyncTask<Void, Void, Void> {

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
			logoBitmap = downloadBitmap(logoUrl.toString());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (logoBitmap != null) {
				logoView.setImageBitmap(logoBitmap);
			}
		}
	}

	/**
	 * Binds InsuredDetail rows to the gpa_manage_baseinsured layout. It reads the fragment's
	 * premiumText and uses the fragment's popup methods.
	 */
	public class InsuredAdapter extends BaseAdapter {

		Activity activity;
		ArrayList<InsuredDetail> insureds;
		LayoutInflater inflater;

		public InsuredAdapter(Activity activity,
				ArrayList<InsuredDetail> insureds) {
			super();
			this.activity = activity;
			this.insureds = insureds;
			this.inflater = activity.getLayoutInflater();
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertdView,
				ViewGroup parent) {

			// A new row is inflated on every call and convertView is never reused, so each row has
			// its own holder and listener.
			@SuppressLint("InflateParams") View view = inflater
					.inflate(R.layout.gpa_manage_baseinsured,
							null);
			InsuredRowHolder insuredRow = new InsuredRowHolder();

			insuredRow.coveragesLabel = (TextView) view
					.findViewById(R.id.txtCoverages);
			insuredRow.coveragesValue = (TextView) view
					.findViewById(R.id.edtCoverages);

			insuredRow.sumInsuredLabel = (TextView) view
					.findViewById(R.id.txtSumInsured);
			insuredRow.sumInsuredValue = (TextView) view
					.findViewById(R.id.edtSumInsured);

			insuredRow.premiumLabel = (TextView) view
					.findViewById(R.id.txtPremium);
			insuredRow.premiumValue = (TextView) view
					.findViewById(R.id.edtPremium);

			insuredRow.premiumLink = (TextView) view
					.findViewById(R.id.premiumtxt);
			insuredRow.premiumLink.setPaintFlags(insuredRow.premiumLink
					.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			insuredRow.premiumLayout = (RelativeLayout) view
					.findViewById(R.id.premiumLayout);

			// Every row's premium link follows the single premiumText value from the last parsed
			// reply.
			if (premiumText.equalsIgnoreCase("")) {
				insuredRow.premiumLink.setVisibility(View.GONE);
			}

			insuredRow.premiumLink.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The overlay must be shown first, because the premium popup's close button
					// dismisses fadePopup.
					showFadePopup();
					showPremiumPopup("" + premiumText);
				}
			});

			Typeface custom_font = Typeface.createFromAsset(
					activity.getAssets(),
					"font/OpenSans-Regular.ttf");

			insuredRow.coveragesLabel.setTypeface(custom_font);
			insuredRow.coveragesValue.setTypeface(custom_font);
			insuredRow.sumInsuredLabel.setTypeface(custom_font);
			insuredRow.sumInsuredValue.setTypeface(custom_font);
			insuredRow.premiumLabel.setTypeface(custom_font);
			insuredRow.premiumValue.setTypeface(custom_font);
			insuredRow.premiumLink.setTypeface(custom_font);
			// This call replaces the custom font with the default typeface in italic, so the link
			// does not keep OpenSans.
			insuredRow.premiumLink.setTypeface(null, Typeface.ITALIC);

			insuredRow.coveragesValue.setText(" "
					+ insureds.get(position).getInsuredDetails());

			// Shows the server's display text for the sum when there is one, otherwise the RS
			// string followed by the stripped amount.
			if (!(insureds.get(position).getSumInsNameDisplay() == null || insureds
					.get(position).getSumInsNameDisplay().equalsIgnoreCase(""))) {
				insuredRow.sumInsuredValue.setText(insureds.get(position)
						.getSumInsNameDisplay());
			} else {
				insuredRow.sumInsuredValue
						.setText(" "
								+ getResources().getString(
										R.string.RS)
								+ " "
								+ insureds.get(position).getSumInsured());
			}

			// The value is dereferenced before the concatenation, so a null premium throws here. A
			// JSON null reaches this point as the text "null", because getString turns it into
			// that text.
			String PremVal = "" + insureds.get(position).getEmpPremium().replace(",", "");

			// A missing premium counts as zero
			if(PremVal.equalsIgnoreCase("null") || PremVal.equalsIgnoreCase(""))
			{
				PremVal= "0";
			}

			// Any premium text that is not numeric once commas are removed makes parseDouble throw
			// from getView.
			double prem1 = Double.parseDouble(PremVal);

			// The premium layout is shown only for a positive amount. Zero, empty and "null" all
			// end up hidden, so the inner "null" test never matches.
			if (PremVal != null && !PremVal.equalsIgnoreCase("") && !(prem1 <= 0)) {
				if(PremVal.equalsIgnoreCase("null"))
				{

				}
				else
				{
					insuredRow.premiumLayout.setVisibility(View.VISIBLE);
					double number;
					// Re-parses the same comma-free value. Example: "1,234.6" rounds to 1235, and
					// because number is a double it is shown as the RS string followed by
					// "1235.0".
					number= Double.parseDouble(""+ insureds.get(position).getEmpPremium().replace(",", ""));

					number = Math.round(number);
					insuredRow.premiumValue.setText(" "+ getResources().getString(R.string.RS)+number);
				}
			} else {
				insuredRow.premiumLayout.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public int getCount() {
			// The row count is the size of the list given to the constructor, which is either
			// baseInsureds or topupInsureds.
			return insureds.size();
		}

		@Override
		public Object getItem(int location) {
			return insureds.get(location);
		}

		/**
		 * Groups a row's views within getView only. It is never stored as the row's tag.
		 */
		class InsuredRowHolder {
			TextView coveragesLabel;
			TextView coveragesValue;
			TextView sumInsuredLabel;
			TextView sumInsuredValue;
			TextView premiumLabel;
			TextView premiumValue;
			TextView premiumLink;
			RelativeLayout premiumLayout;
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}
	}
}
