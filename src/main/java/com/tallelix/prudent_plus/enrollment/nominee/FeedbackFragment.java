/*
 * Loads a policy's feedback rating categories from a SOAP service, shows them in a list, collects
 * one rating per category, and submits all of them in one call. setupViews reads the ids of the
 * first member and the enrollment, then starts LoadTask. LoadTask's background step runs
 * loadFeedback, which fills categories, status, response and dispFeedbackEnable. Its UI step then
 * either sends the user to MainActivity_new, or shows the list and allocates the parallel arrays
 * categoryIds and selectedRatings. Adapter callbacks fill selectedRatings, and the submit button
 * joins both arrays and runs SubmitTask, which shows either the thank-you panel or a toast.
 */
package com.tallelix.prudent_plus.enrollment.nominee;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.adapter.FeedbackAdapter;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.FeedbackQuestion;
import com.tallelix.prudent_plus.enrollment.model.KeyValue;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's RatingListener so that each rating chosen in the list comes back
 * through onRatingSelected.
 */
public class FeedbackFragment extends Fragment implements FeedbackAdapter.RatingListener {
    String dispFeedbackEnable;
    String prId;
    String policyType;
    /**
     * Parallel to categories and to categoryIds by index. A slot stays null until its category is
     * rated, and the submit check relies on those nulls.
     */
    String[] selectedRatings;
    String[] categoryIds;
    Button submitButton;
    ConstraintLayout mainLayout;
    ConstraintLayout thankYouLayout;
    TextView usernameText;
    TextView descriptionText;
    Button doneButton;
    private Enrollment request;
    RecyclerView ratingList;
    String polHolderId, clientId, accessToken, imei;
    ArrayList<FeedbackQuestion> categories = new ArrayList<>();
    /**
     * status and response are written by the worker thread in loadFeedback and submitFeedback, and
     * are read on the UI thread in onPostExecute after the background step returns. Each task
     * reuses and overwrites the values the previous task left.
     */
    String response = "", status = "", catId = "", selectedRating = "";


    public FeedbackFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the enrollment under "param2", which onCreate reads back. setupViews dereferences
     * that enrollment, so the fragment has to be created through this factory.
     */
    public static FeedbackFragment newInstance(Enrollment request) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putSerializable("param2", request);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            request = (Enrollment) getArguments().getSerializable("param2");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        ratingList = (RecyclerView) rootView.findViewById(R.id.rvFeedback);

        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
        mainLayout = (ConstraintLayout) rootView.findViewById(R.id.Cl_main);
        // The rating form stays hidden until LoadTask confirms that feedback is enabled.
        mainLayout.setVisibility(View.GONE);
        thankYouLayout = (ConstraintLayout) rootView.findViewById(R.id.cl_thankYou);

        usernameText = (TextView) rootView.findViewById(R.id.txtUsername);
        descriptionText = (TextView) rootView.findViewById(R.id.txtDiscription);
        doneButton = (Button) rootView.findViewById(R.id.btnDone);


        setupViews();

        return rootView;
    }


    /**
     * Gathers the identifiers both service calls send, starts the load, and wires the submit and
     * done buttons.
     */
    private void setupViews() {

        // Assumes MemberRecord.allMembers has at least one entry, and uses only the first member's
        // policy holder, client, token and device values.
        polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
        clientId = MemberRecord.allMembers.get(0).getClientId();
        accessToken = MemberRecord.allMembers.get(0).getAccessToken();
        // Concatenating with "" turns a null IMEI into the text "null" rather than passing null
        // on.
        imei = "" + MemberRecord.allMembers.get(0).getDeviceImei();

        prId = request.getPolicyId();
        policyType = request.getPolicyType();

        if (AppUtils.isNetworkAvailable(getActivity()))
            new LoadTask().execute();
        else
            AppUtils.showMessage(getActivity(), getResources().getString(R.string.InternetConnection));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // categoryIds is assigned only after a successful load that returned at least one
                // category. Until then, a click does nothing.
                if (categoryIds == null)
                    return;
                catId = join(categoryIds, "-");
                selectedRating = join(selectedRatings, "-");

                // Unrated slots are null, and StringBuilder.append writes them as "null". For
                // three categories with only the first two rated, the joined value is "4-2-null",
                // so the check blocks submission.
                if (selectedRating.contains("null")) {
                    Toast.makeText(getActivity(), "Please select all rating's", Toast.LENGTH_SHORT).show();
                } else {
                    if (AppUtils.isNetworkAvailable(getActivity()))
                        new SubmitTask().execute();
                    else
                        AppUtils.showMessage(getActivity(), getResources().getString(R.string.InternetConnection));
                }


            }
        });



        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extra = new Bundle();
                extra.putInt("Position", 13);
                Intent intent = new Intent(getActivity(), MainActivity_new.class);
                intent.putExtra("position", 13);
                intent.putExtra("from", "fromprudent");

                startActivity(intent);
                getActivity().finish();
            }
        });


    }


    /**
     * Runs loadFeedback off the UI thread behind a progress dialog that cannot be dismissed, then
     * chooses between leaving the screen and showing the form.
     */
    public class LoadTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        // can use UI thread here
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Object doInBackground(final Object... args) {
            loadFeedback();
            return null;
        }

        // can use UI thread here
        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            // If the fragment is no longer attached to an activity, the result is dropped, because
            // every branch below needs the activity.
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (status.equalsIgnoreCase("SUCCESS")) {
                    // The server's "N" flag disables feedback, and the user is sent straight on to
                    // MainActivity_new. Any other value, including a missing flag (null), shows
                    // the form.
                    if ("N".equalsIgnoreCase(dispFeedbackEnable)) {

                        Bundle extra = new Bundle();
                        extra.putInt("Position", 13);
                        Intent intent = new Intent(getActivity(), MainActivity_new.class);
                        intent.putExtra("position", 13);
                        intent.putExtra("from", "fromprudent");

                        startActivity(intent);
                        getActivity().finish();
                    } else
                        mainLayout.setVisibility(View.VISIBLE);

                    // If the service returned no categories, the arrays stay null, and the submit
                    // listener then ignores clicks.
                    if (categories.size() > 0) {
                        ratingList.setLayoutManager(new LinearLayoutManager(getActivity(),
                                LinearLayoutManager.VERTICAL,
                                false));

                        FeedbackAdapter feedbackAdapter = new FeedbackAdapter(getActivity(), categories, FeedbackFragment.this);
                        ratingList.setAdapter(feedbackAdapter);

                        // Both arrays are sized and ordered like categories, which lets
                        // onRatingSelected write into selectedRatings by the same index. For
                        // example, categories with ids 7 and 9 give categoryIds ["7","9"] and
                        // selectedRatings [null,null].
                        categoryIds = new String[categories.size()];
                        selectedRatings = new String[categories.size()];
                        for (int i = 0; i < categories.size(); i++)
                            categoryIds[i] = categories.get(i).getCatId();

                    }
                } else {
                    // Any status other than "SUCCESS", whether from a server error or an
                    // exception, leaves the screen the same way the disabled-feedback case does.
                    Bundle extra = new Bundle();
                    extra.putInt("Position", 13);
                    Intent intent = new Intent(getActivity(), MainActivity_new.class);
                    intent.putExtra("position", 13);
                    intent.putExtra("from", "fromprudent");

                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }


    /**
     * Runs submitFeedback off the UI thread and reports the outcome with the message the server
     * returned.
     */
    public class SubmitTask extends AsyncTask<Object, Object, Object> {

        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        // can use UI thread here
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Object doInBackground(final Object... args) {
            submitFeedback();
            return null;
        }

        // can use UI thread here
        @Override
        protected void onPostExecute(final Object result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (status.equalsIgnoreCase("SUCCESS")) {
                    thankYouLayout.setVisibility(View.VISIBLE);

                    // On success, the thank-you panel greets the first member by name and shows
                    // the server's message as its body.
                    usernameText.setText("Dear " + MemberRecord.allMembers.get(0).getFeedbackUserName());
                    descriptionText.setText(response);

                }else
                    Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Called by the adapter when a rating is picked. catId is matched case-insensitively, and
     * every matching category is marked selected with its index slot set to the rating. This must
     * run after LoadTask has allocated selectedRatings.
     */
    @Override
    public void onRatingSelected(String rating, String catId) {
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getCatId().equalsIgnoreCase(catId)) {
                categories.get(i).setSelected(true);
                selectedRatings[i] = rating;
            }
        }
        Log.e("categories: ", join(categoryIds, "-"));
        Log.e("Ratings: ", join(selectedRatings, "-"));
    }

    /**
     * Appends each element followed by the separator, then removes the last character. That drops
     * the trailing separator only because the separator is one character long: ["7","9"] with "-"
     * becomes "7-9-" and then "7-9". Null elements appear as "null".
     */
    private static String join(String[] abc, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String str : abc)
            sb.append(str).append(separator);
        return sb.substring(0, sb.length() - 1);
    }


    /**
     * Runs on LoadTask's worker thread. It builds the request, calls
     * GetFeedbackRatingParametersDataMethod, and converts the reply into shared state for
     * onPostExecute to read.
     */
    public void loadFeedback() {
        try {
            // Names and values are paired by position, so both arrays must keep the same order and
            // length.
            final String[] paramArray = new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id", "PolicyType"};
            final String[] valueArray = new String[]{"" + clientId, "" + polHolderId, "" + accessToken, "" + prId, policyType};
            String request = AppUtils.buildJson(paramArray, valueArray);

            String url = AppUtils.getServiceUrl(getActivity());

            String methodName = "GetFeedbackRatingParametersDataMethod";

            // The outer SOAP parameters wrap the JSON request together with the service key and
            // the device IMEI.
            final String[] attributeNames = new String[]{"JsonString", "Key", "IMEINO"};
            final String[] attributeValues = new String[]{"" + request, AppConstants.SERVICE_KEY, "" + imei};
            ServiceRequest sr = new ServiceRequest();
            sr.methodName = methodName;
            sr.paramNames = attributeNames;
            sr.paramValues = attributeValues;
            sr.requestType = 0;

            response = new SoapClient(url).callService(sr);
            if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Dependent Response", "" + response);
            // A reply containing "requeststatus" is treated as an error envelope. Its first
            // entry's errormessage replaces response, and status is set to something other than
            // "SUCCESS".
            if (response.contains("requeststatus")) {
                JSONObject object = new JSONObject(response);
                JSONArray resultArray = object.getJSONArray("requeststatus");
                status = "Falied";
                response =resultArray.getJSONObject(0).getString("errormessage");
            } else {
                JSONObject mainObject = new JSONObject(response);
                // Each of these keys is optional, and a missing one leaves the related state
                // unchanged.
                if (mainObject.has("isdispFeedbackEnable"))
                    dispFeedbackEnable = mainObject.getString("isdispFeedbackEnable");
                if (mainObject.has("feedbackRatingData")) {
                    JSONArray mainArray = mainObject.getJSONArray("feedbackRatingData");
                    if (mainArray.length() > 0) {
                        for (int i = 0; i < mainArray.length(); i++) {
                            JSONObject object1 = mainArray.getJSONObject(i);
                            ArrayList<KeyValue> ratings = new ArrayList<>();
                            FeedbackQuestion question = new FeedbackQuestion();
                            // Inside each category object, every key read here is required. A
                            // missing key throws JSONException, which turns the whole load into a
                            // failure.
                            question.setCatId(object1.getString("cat_id"));
                            question.setCategoryName(object1.getString("category_name"));
                            question.setFeedbackType(object1.getString("ratingFbType"));
                            question.setSelectedRating(object1.getString("SelectedRating"));

                            // Each entry in ratingNames becomes a name/value pair in the
                            // question's list of rating options.
                            JSONArray ratingArray = object1.getJSONArray("ratingNames");
                            for (int j = 0; j < ratingArray.length(); j++) {
                                JSONObject ratingObject = ratingArray.getJSONObject(j);
                                KeyValue keyValue = new KeyValue();
                                keyValue.setKey(ratingObject.getString("Name"));
                                keyValue.setValue(ratingObject.getString("Value"));
                                ratings.add(keyValue);
                                question.setRatings(ratings);
                            }
                            categories.add(question);
                        }
                    }
                }

                // Success is reported even when feedbackRatingData is missing or empty. In that
                // case categories stays empty, and onPostExecute shows the form without a list.
                status = "SUCCESS";

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any failure, whether a parse error, a network error or a null response, ends as
            // status "Failed" with a generic message. LoadTask then leaves the screen.
            status = "Failed";
            response = "Error Occured.";

        } catch (Exception e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        }


    }


    /**
     * Runs on SubmitTask's worker thread. It sends the joined category ids and ratings to
     * UpdateFeedbackRatingDataMethod and reads the outcome from the reply.
     */
    private void submitFeedback() {
        try {
            final String[] paramArray = new String[]{"ClientId", "polHolderID", "AccesstokenId", "pr_id", "PolicyType", "Cat_Id", "Selected_Rating"};
            // catId and selectedRating are parallel dash-joined strings built by the submit
            // listener. For example, "7-9" paired with "4-2" means category 7 was rated 4 and
            // category 9 was rated 2.
            final String[] valueArray = new String[]{"" + clientId, "" + polHolderId, "" + accessToken, "" + prId, policyType, catId, selectedRating};
            String request = AppUtils.buildJson(paramArray, valueArray);

            String url = AppUtils.getServiceUrl(getActivity());

            String methodName = "UpdateFeedbackRatingDataMethod";

            final String[] attributeNames = new String[]{"JsonString", "Key", "IMEINO"};
            final String[] attributeValues = new String[]{"" + request, AppConstants.SERVICE_KEY, "" + imei};
            ServiceRequest sr = new ServiceRequest();
            sr.methodName = methodName;
            sr.paramNames = attributeNames;
            sr.paramValues = attributeValues;
            sr.requestType = 0;

            response = new SoapClient(url).callService(sr);
            if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.d("Dependent Response", "" + response);
            // Only a reply carrying "requeststatus" sets status and response here.
            if (response.contains("requeststatus")) {
                JSONObject object = new JSONObject(response);
                JSONArray resultArray = object.getJSONArray("requeststatus");
                // The status field inside the first requeststatus entry decides the outcome. Its
                // errormessage becomes the thank-you text on success or the toast text on failure.
                if (resultArray.getJSONObject(0).getString("status").equalsIgnoreCase("Success")) {
                    status = "SUCCESS";
                    response =resultArray.getJSONObject(0).getString("errormessage");
                }else{
                    status = "Falied";
                    response =resultArray.getJSONObject(0).getString("errormessage");
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any exception leaves a non-success status and a generic message, which SubmitTask
            // shows as a toast.
            status = "Failed";
            response = "Error Occured.";

        } catch (Exception e) {
            e.printStackTrace();
            status = "Failed";
            response = "Error Occured.";
        }


    }
}
