/*
 * Loads the first member's flexi benefits and shows them in a grid. onCreateView reads the ids of
 * the first MemberRecord and, when a network is available, starts FlexiLoadTask. Its background
 * step loadFlexiMembers calls the GetFlexytabMember SOAP method, refills flexiMembers and sets the
 * shared fields status and response. onPostExecute reads these fields to fill the grid through
 * BenefitTabAdapter, show the error mark, or return to LoginActivity on a session message.
 * MemberRecord.allMembers must hold at least one record before the view is created.
 */
package com.tallelix.prudent_plus.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tallelix.prudent_plus.LoginActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.adapters.BenefitTabAdapter;
import com.tallelix.prudent_plus.enrollment.model.FlexiBenefit;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlexiFragment extends Fragment {

    TextView taxLabel, errorMark;
    String response = "", policyHolderId, clientId, accessTokenId, status;
    GridView flexiGrid;
    FlexiBenefit flexiMember;
    /**
     * Reused across loads and cleared only when a non-error reply is about to be parsed.
     */
    List<FlexiBenefit> flexiMembers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_flexi_main, container, false);

        // Uses get(0) with no size check, so an empty record list throws here.
        policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();

        clientId = MemberRecord.allMembers.get(0).getClientId();

        accessTokenId=MemberRecord.allMembers.get(0).getAccessToken();

        initViews(rootView);
        try {
            // When offline, a message is shown and no task starts, so the grid and labels keep
            // their layout state.
            if (AppUtils.isNetworkAvailable(getActivity())) {
                new FlexiLoadTask().execute();
            } else {
                AppUtils.showMessage(getActivity(), getActivity().getResources().getString(R.string.InternetConnection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private void initViews(View v) {

        flexiGrid = v.findViewById(R.id.listView_flexy);
        taxLabel = v.findViewById(R.id.txtTaxLable);
        errorMark = v.findViewById(R.id.error_mark_flexy);

    }

    /**
     * Stores the section number in the arguments under "section_number"; nothing in this class
     * reads it.
     */
    public static Fragment newInstance(int sectionNumber) {

        FlexiFragment fragment = new FlexiFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;

    }

    public void loadFlexiMembers() {
        String[] parameterNames1, parameterValues1, parameterNames2, parameterValues2;
        String JsonString;
        try {
            // Reset first so values from an earlier load cannot decide this run's outcome.
            response = "";
            status = "";
            parameterNames1 = new String[]{"ClientId", "polHolderID", "AccesstokenId"};

            parameterValues1 = new String[]{"" + clientId,
                    "" + policyHolderId,
                    accessTokenId};

            JsonString = AppUtils.buildJson(parameterNames1,
                    parameterValues1);

            String URL = AppUtils.getServiceUrl(getActivity());

            // The ids go both inside the JSON and as separate parameters. The key is
            // AppConstants.SERVICE_KEY, and IMEINO is taken from getDeviceImei of the first record.
            parameterNames2 = new String[]{"JsonString", "ClientId", "polHolderID", "Key", "IMEINO"};
            parameterValues2 = new String[]{"" + JsonString,
                    "" + clientId,
                    "" + policyHolderId,
                    AppConstants.SERVICE_KEY,
                    "" + MemberRecord.allMembers.get(0).getDeviceImei()};

            ServiceRequest request = new ServiceRequest();
            request.methodName = "GetFlexytabMember";
            request.paramNames = parameterNames2;
            request.paramValues = parameterValues2;
            request.requestType = 0;
            SoapClient cc = new SoapClient(URL);
            response = cc.callService(request);

            // A "Network Error" reply stays in response as is, and onPostExecute then shows the
            // error mark.
            if (response == null || response.equalsIgnoreCase("Network Error")) {
                status = "Failed";
                return;
            }

            JSONObject jsonObj = new JSONObject(response);

            // An error reply carries a requeststatus array; the first element's errormessage
            // becomes response, so session messages can be detected later.
            if (jsonObj.has("requeststatus")) {

                JSONArray jsonArray = jsonObj.getJSONArray("requeststatus");

                JSONObject jsonobject = jsonArray.getJSONObject(0);

                response = jsonobject.getString("errormessage");

                status = "Failed";
            }

            else {
                flexiMembers.clear();

                JSONObject jsonObj1 = new JSONObject(response);

                // Tests the text of the whole object, so "flexitab" appearing only inside a value
                // passes this test. getJSONArray then throws, and the load ends with "Error".
                if (jsonObj1.toString().contains("flexitab")) {
                    JSONArray flexiMembersArray = jsonObj1.getJSONArray("flexitab");

                    for (int i = 0; i < flexiMembersArray.length(); i++) {

                        flexiMember = new FlexiBenefit();
                        JSONObject member = flexiMembersArray.getJSONObject(i);

                        // The keys are read as the server spells them. A missing key throws
                        // JSONException, which fails the whole load; items added before it stay in
                        // the list, but status is "Failed" so they are not shown.
                        flexiMember.setPremium(member.getString("primium"));
                        flexiMember.setBenefit(member.getString("mybenifit"));
                        flexiMember.setPartnerName(member.getString("partnername"));

                        flexiMembers.add(flexiMember);

                        // Set inside the loop, so an empty flexitab array leaves status "". For
                        // example, {"flexitab":[]} sends onPostExecute to the error-mark branch.
                        status = "SUCCESS";
                    }
                }
                else {
                    status = "failed";
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            response = "Error";
            status = "Failed";
        } catch (Exception e) {
            response = "Error";
            status = "Failed";
            e.printStackTrace();
        }
    }


    private class FlexiLoadTask extends AsyncTask<Void, Void, Void> {

        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        /**
         * The dialog cannot be cancelled by back or an outside tap, so the user waits until the
         * reply is handled.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setMessage(" Please wait...");
            this.progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            this.progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            loadFlexiMembers();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // If the fragment is detached when the load ends, the method returns before dismissing
            // the dialog or touching the views.
            if (getActivity() == null)
                return;

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            // After a success, response still holds the raw JSON reply, so the non-empty check
            // passes whenever status is "SUCCESS".
            if (status.equalsIgnoreCase("SUCCESS") && !response.equalsIgnoreCase("")) {

                if (flexiMembers.size() > 0) {

                    BenefitTabAdapter adapter = new BenefitTabAdapter(getActivity(),
                            flexiMembers);
                    flexiGrid.setAdapter(adapter);
                    taxLabel.setVisibility(View.VISIBLE);

                } else {
                    taxLabel.setVisibility(View.GONE);
                    flexiGrid.setVisibility(View.GONE);
                    errorMark.setVisibility(View.VISIBLE);
                }

            } else {
                // Exact, case-sensitive comparisons against the two session texts. Any other
                // failure shows the error mark instead.
                if (response.contentEquals("Illigle Access.") || response.contentEquals("Session TimeOut")) {

                    // Session is no longer valid: return to login
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent myIntent = new Intent(getActivity(),
                            LoginActivity.class);
                    myIntent.putExtra("from", "fromprudent");
                    myIntent.putExtra("isSessionTimout", true);
                    myIntent.putExtra("msg", response);
                    myIntent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myIntent);
                    // Only this activity is finished, unlike finishAffinity, so activities below
                    // it in the task stay open.
                    getActivity().finish();
                } else {
                    flexiGrid.setVisibility(View.GONE);
                    errorMark.setVisibility(View.VISIBLE);
                    taxLabel.setVisibility(View.GONE);
                }
            }
        }
    }



}
