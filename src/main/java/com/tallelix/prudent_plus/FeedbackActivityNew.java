/*
 * Shows a feedback form for one pending claim or pre-authorisation and sends the member's answer
 * to a SOAP service. onCreate checks the launch extra, binds views through initViews and starts
 * FetchFeedbackTask, whose background call fetchFeedbackDetails fills the feedback, reason and
 * rating lists. Its onPostExecute calls showFeedback, which writes the message and wires the five
 * rating icons, the reason spinner and the submit button. Submitting runs SubmitFeedbackTask,
 * whose background call submitFeedback posts the answer; the result opens the thank-you screen or
 * the session screen, or shows a short-lived error banner. Both tasks pass their outcome back
 * through the shared responseStatus and responseMessage fields.
 */
package com.tallelix.prudent_plus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.adapters.PolicyAdapter;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.FeedbackItem;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that holds all form state in fields, because the anonymous listeners and the two
 * background tasks read and write the same values.
 */
public class FeedbackActivityNew extends AppCompatActivity {

    /**
     * ratingValue starts at "0", which the submit check reads as no rating chosen.
     * feedbackCommentId stays empty until the spinner reports a reason and is emptied again on
     * every rating tap. messageHtml keeps its last value when the feedback type matches neither
     * known case.
     */
    String policyHolderId = "", clientId = "", notificationId = "", accessToken = "", feedbackComment = "",
            reasonId, feedbackCommentId = "", ratingValue = "0", okeyRating, goodRating, greatRating, badRating, terribleRating, messageHtml = "", maxRatingText = "";

    /**
     * feedbacks, reasons and ratings are filled on the fetch thread and read on the UI thread only
     * after that task ends. detailList is the list handed to showFeedback, and only its first
     * element is read.
     */
    ArrayList<FeedbackItem> detailList, feedbacks, reasons, ratings;
    /**
     * Mandatory flag of the reason the spinner last selected, copied from that reason's item.
     */
    String mandatoryFlag = "";
    /**
     * Generated once in initViews and sent as the Key parameter with both service calls.
     */
    String encryptionKey;
    /**
     * Written by fetchFeedbackDetails or submitFeedback on a background thread and read in the
     * matching onPostExecute, so each request resets both values before it starts.
     */
    String responseStatus, responseMessage;
    TextView headerText, detailsText, submitButton, terribleLabel, badLabel, okeyLabel, greatLabel, goodLabel;
    EditText feedbackEditText;
    Spinner reasonSpinner;
    ScrollView formScrollView;
    ImageView terribleImage, badImage, okeyImage, goodImage, greatImage, selectedTerribleIcon, selectedBadIcon, selectedOkeyIcon, selectedGoodIcon, selectedGreatIcon;
    TextView errorText;
    LinearLayout errorLayout, ratingLayout;
    boolean unusedFlag = false;
    /**
     * Highest rating that still asks for a reason and comment, parsed in showFeedback from the
     * first rating entry. It stays 0 until then.
     */
    int maxRatingValue = 0;
    /**
     * Newest timer thread from showErrorTemporarily, kept so the next call can interrupt it.
     */
    public Thread errorHideThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there looks in this
        // layout.
        setContentView(R.layout.newfeedbackform);

        // The activity expects a "from" extra with one fixed value. Any other value ends the whole
        // process at once through System.exit.
        Bundle b = getIntent().getExtras();
        String openFromPrudent = b.getString("from", "");
        if (!openFromPrudent.equalsIgnoreCase("fromprudent")){
            System.exit(0);
        }

        // Views and lists must exist before the fetch starts, because the task's onPostExecute
        // writes to them.
        initViews();

        // Without a network, only an alert is shown. The form then keeps its empty layout, because
        // showFeedback never runs and no listeners are wired.
        if (AppUtils.isNetworkAvailable(FeedbackActivityNew.this)) {
            new FetchFeedbackTask().execute();
        } else {
            AppUtils.showAlert(FeedbackActivityNew.this, getResources().getString(R.string.InternetConnection));
        }
    }

    /**
     * Binds every view, creates the lists and reads the member's ids and token. It needs
     * MemberRecord.allMembers to hold at least one record, since get(0) throws on an empty list.
     */
    public void initViews() {

        feedbacks = new ArrayList<>();
        reasons = new ArrayList<>();
        // The placeholder sits at index 0, so spinner position 0 means no reason chosen. Reasons
        // from the server are appended after it, which keeps each spinner position equal to its
        // index in reasons.
        FeedbackItem placeholderReason = new FeedbackItem("0", "Select Reason", "N");
        reasons.add(placeholderReason);
        ratings = new ArrayList<>();
        // One key per screen instance, shared by the fetch and the submit request.
        encryptionKey = AppUtils.generateKey();
        errorText = (TextView) findViewById(R.id.txt_error);
        headerText = (TextView) findViewById(R.id.tvheader);

        // The font is loaded from the app's assets on each creation and applied only to the
        // header.
        Typeface type = Typeface.createFromAsset(getAssets(), "font/OpenSans-Regular.ttf");
        headerText.setTypeface(type);

        errorLayout = (LinearLayout) findViewById(R.id.errorTextLayout);
        // Client id, policy holder id and token come from the first member record. They are copied
        // here once and sent with both requests.
        clientId = MemberRecord.allMembers.get(0).getClientId();
        policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
        accessToken = MemberRecord.allMembers.get(0).getAccessToken();
        formScrollView = (ScrollView) findViewById(R.id.svfeedbackform);
        detailsText = (TextView) findViewById(R.id.textViewfeedbackdetails);
        detailsText.setFocusable(true);
        submitButton = (TextView) findViewById(R.id.button1);
        terribleLabel = (TextView) findViewById(R.id.txtTerible);
        badLabel = (TextView) findViewById(R.id.txtBad);
        okeyLabel = (TextView) findViewById(R.id.txtOkey);
        goodLabel = (TextView) findViewById(R.id.txtGood);
        greatLabel = (TextView) findViewById(R.id.txtGreat);
        reasonSpinner = (Spinner) findViewById(R.id.spIntimation);
        feedbackEditText = (EditText) findViewById(R.id.editText1);
        terribleImage = (ImageView) findViewById(R.id.imgTerible);
        badImage = (ImageView) findViewById(R.id.imgBad);
        okeyImage = (ImageView) findViewById(R.id.imgOkey);
        goodImage = (ImageView) findViewById(R.id.imgGood);
        greatImage = (ImageView) findViewById(R.id.imgGreat);
        selectedTerribleIcon = (ImageView) findViewById(R.id.ivratingselected_terible);
        selectedBadIcon = (ImageView) findViewById(R.id.ivratingselected_bad);
        selectedOkeyIcon = (ImageView) findViewById(R.id.ivratingselected_okey);
        selectedGoodIcon = (ImageView) findViewById(R.id.ivratingselected_good);
        selectedGreatIcon = (ImageView) findViewById(R.id.ivratingselected_great);
        ratingLayout = (LinearLayout) findViewById(R.id.layoutratingview);

        // Hides the hint while the comment field has focus and brings it back on blur only if the
        // trimmed text is empty.
        feedbackEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    feedbackEditText.setHint("");
                } else {
                    if (feedbackEditText.getText().toString().trim().length() > 0){

                    } else {
                        // restore the hint when the field is left empty
                        feedbackEditText.setHint("Any other reason(s) not mentioned above.");
                    }
                }
            }
        });

    }

    /**
     * Fills the message from the first feedback item and reads the rating limit. It then attaches
     * all click and selection listeners, so the form only reacts after a successful fetch. It
     * needs list and ratings each to hold at least one element.
     */
    public void showFeedback(ArrayList<FeedbackItem> list, String intiamtionOrClaim) {
        detailList = list;

        // Display feedback message
        if (detailList.get(0).getRelation().equalsIgnoreCase("self")) {
            if (detailList.get(0).getFeedbackType().equalsIgnoreCase("C")) {
                messageHtml = "Hello <b>" + detailList.get(0).getPatientName() + "</b>! As per our records, you have recently raised a pre-auth request for <b>Pre-Authorisation No. "
                        + detailList.get(0).getClaimNo() + "</b> for your <b>" + detailList.get(0).getRelation() + "</b> at <b>"
                        + detailList.get(0).getHospitalName() + "</b> on <b>" + detailList.get(0).getDate() + "</b>";

            }
            if (detailList.get(0).getFeedbackType().equalsIgnoreCase("R")) {
                messageHtml = "Hello <b>" + detailList.get(0).getPatientName() + "</b>! As per our records, you have recently raised a claim for <b>Claim ID "
                        + detailList.get(0).getClaimNo() + "</b> for your " + detailList.get(0).getRelation() + " at <b>" + detailList.get(0).getHospitalName()
                        + "</b> on <b>" + detailList.get(0).getDate() + "</b> for an amount <b>" + detailList.get(0).getAmount() + "</b>";
            }

        } else {
            if (detailList.get(0).getFeedbackType().equalsIgnoreCase("C")) {
                messageHtml = "Hello <b>" + detailList.get(0).getPatientName() + "</b>! As per our records, you have recently raised a pre-auth request for <b>Pre-Authorisation No. "
                        + detailList.get(0).getClaimNo() + "</b> for your <b>" + detailList.get(0).getRelation() + "</b> at <b>"
                        + detailList.get(0).getHospitalName() + "</b> on <b>" + detailList.get(0).getDate() + "</b>";
            }
            if (detailList.get(0).getFeedbackType().equalsIgnoreCase("R")) {
                messageHtml = "Hello <b>" + detailList.get(0).getPatientName() + "</b>! As per our records, you have recently raised a claim for <b>Claim ID "
                        + detailList.get(0).getClaimNo() + "</b> for your " + detailList.get(0).getRelation() + " at <b>" + detailList.get(0).getHospitalName()
                        + "</b> on <b>" + detailList.get(0).getDate() + "</b> for an amount <b>" + detailList.get(0).getAmount() + "</b>";
            }
        }

        // Html.fromHtml turns the b tags in the message into bold spans.
        detailsText.setText(Html.fromHtml(messageHtml));
        detailsText.setGravity(Gravity.CENTER);
        // The notification id is sent back by submitFeedback to identify which claim the feedback
        // belongs to.
        notificationId = detailList.get(0).getNotificationId();
        // The first rating entry sets the threshold. A value that is not an integer makes parseInt
        // throw NumberFormatException here on the UI thread.
        maxRatingText = ratings.get(0).getRatings();
        maxRatingValue = Integer.parseInt(maxRatingText.trim());

        // Select Feedback type
        terribleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                terribleImage.setImageResource(R.drawable.terribleactive);
                terribleLabel.setTextColor(Color.parseColor("#000000"));
                badLabel.setTextColor(Color.parseColor("#b6b6ba"));
                okeyLabel.setTextColor(Color.parseColor("#b6b6ba"));
                goodLabel.setTextColor(Color.parseColor("#b6b6ba"));
                greatLabel.setTextColor(Color.parseColor("#b6b6ba"));
                terribleRating = "1";
                ratingValue = terribleRating;
                selectedTerribleIcon.setVisibility(View.VISIBLE);
                selectedBadIcon.setVisibility(View.GONE);
                selectedOkeyIcon.setVisibility(View.GONE);
                selectedGoodIcon.setVisibility(View.GONE);
                selectedGreatIcon.setVisibility(View.GONE);
                // Inside the limit, the comment is emptied and the spinner reset, so an answer
                // written for an earlier rating is not sent with this one.
                if (maxRatingValue >= 1) {
                    ratingLayout.setVisibility(View.VISIBLE);
                    feedbackEditText.setText("");
                    feedbackEditText.clearFocus();
                    reasonSpinner.setSelection(0);
                    feedbackCommentId = "";
                } else {
                    ratingLayout.setVisibility(View.GONE);
                    reasonSpinner.setSelection(0);
                    feedbackCommentId = "";
                }

            }
        });

        // Same pattern with rating 2, shown in the reason block when the limit is 2 or more.
        badImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                badImage.setImageResource(R.drawable.badactive);
                terribleLabel.setTextColor(Color.parseColor("#b6b6ba"));
                badLabel.setTextColor(Color.parseColor("#000000"));
                okeyLabel.setTextColor(Color.parseColor("#b6b6ba"));
                goodLabel.setTextColor(Color.parseColor("#b6b6ba"));
                greatLabel.setTextColor(Color.parseColor("#b6b6ba"));
                badRating = "2";
                ratingValue = badRating;
                selectedTerribleIcon.setVisibility(View.GONE);
                selectedBadIcon.setVisibility(View.VISIBLE);
                selectedOkeyIcon.setVisibility(View.GONE);
                selectedGoodIcon.setVisibility(View.GONE);
                selectedGreatIcon.setVisibility(View.GONE);
                if (maxRatingValue >= 2) {
                    ratingLayout.setVisibility(View.VISIBLE);
                    feedbackEditText.setText("");
                    feedbackEditText.clearFocus();
                    reasonSpinner.setSelection(0);
                    feedbackCommentId = "";
                } else {
                    ratingLayout.setVisibility(View.GONE);
                    reasonSpinner.setSelection(0);
                    feedbackCommentId = "";
                }
            }
        });

        // Same pattern with rating 3, shown in the reason block when the limit is 3 or more.
        okeyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okeyImage.setImageResource(R.drawable.okeyactive);
                terribleLabel.setTextColor(Color.parseColor("#b6b6ba"));
                badLabel.setTextColor(Color.parseColor("#b6b6ba"));
                okeyLabel.setTextColor(Color.parseColor("#000000"));
                goodLabel.setTextColor(Color.parseColor("#b6b6ba"));
                greatLabel.setTextColor(Color.parseColor("#b6b6ba"));
                okeyRating = "3";
                ratingValue = okeyRating;
                selectedTerribleIcon.setVisibility(View.GONE);
                selectedBadIcon.setVisibility(View.GONE);
                selectedOkeyIcon.setVisibility(View.VISIBLE);
                selectedGoodIcon.setVisibility(View.GONE);
                selectedGreatIcon.setVisibility(View.GONE);
                if (maxRatingValue >= 3) {
                    ratingLayout.setVisibility(View.VISIBLE);
                    feedbackEditText.setText("");
                    feedbackEditText.clearFocus();
                    reasonSpinner.setSelection(0);
                    feedbackCommentId = "";
                } else {
                    ratingLayout.setVisibility(View.GONE);
                    reasonSpinner.setSelection(0);
                    feedbackCommentId = "";
                }

            }
        });

        // Same pattern with rating 4, shown in the reason block when the limit is 4 or more.
        goodImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goodImage.setImageResource(R.drawable.goodactive);
                terribleLabel.setTextColor(Color.parseColor("#b6b6ba"));
                badLabel.setTextColor(Color.parseColor("#b6b6ba"));
                okeyLabel.setTextColor(Color.parseColor("#b6b6ba"));
                goodLabel.setTextColor(Color.parseColor("#000000"));
                greatLabel.setTextColor(Color.parseColor("#b6b6ba"));
                goodRating = "4";
                ratingValue = goodRating;
                selectedTerribleIcon.setVisibility(View.GONE);
                selectedBadIcon.setVisibility(View.GONE);
                selectedOkeyIcon.setVisibility(View.GONE);
                selectedGoodIcon.setVisibility(View.VISIBLE);
                selectedGreatIcon.setVisibility(View.GONE);
                if (maxRatingValue >= 4) {
                    ratingLayout.setVisibility(View.VISIBLE);
                    feedbackEditText.setText("");
                    feedbackEditText.clearFocus();
                    reasonSpinner.setSelection(0);
                    feedbackCommentId = "";
                } else {
                    ratingLayout.setVisibility(View.GONE);
                    reasonSpinner.setSelection(0);
                    feedbackCommentId = "";
                }

            }
        });

        // Same pattern with rating 5, shown in the reason block only when the limit is 5 or more.
        greatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                greatImage.setImageResource(R.drawable.greatactive);
                terribleLabel.setTextColor(Color.parseColor("#b6b6ba"));
                badLabel.setTextColor(Color.parseColor("#b6b6ba"));
                okeyLabel.setTextColor(Color.parseColor("#b6b6ba"));
                goodLabel.setTextColor(Color.parseColor("#b6b6ba"));
                greatLabel.setTextColor(Color.parseColor("#000000"));
                greatRating = "5";
                ratingValue = greatRating;
                selectedTerribleIcon.setVisibility(View.GONE);
                selectedBadIcon.setVisibility(View.GONE);
                selectedOkeyIcon.setVisibility(View.GONE);
                selectedGoodIcon.setVisibility(View.GONE);
                selectedGreatIcon.setVisibility(View.VISIBLE);
                if (maxRatingValue >= 5) {
                    ratingLayout.setVisibility(View.VISIBLE);
                    feedbackEditText.setText("");
                    feedbackEditText.clearFocus();
                    reasonSpinner.setSelection(0);
                    feedbackCommentId = "";
                } else {
                    ratingLayout.setVisibility(View.GONE);
                    reasonSpinner.setSelection(0);
                    feedbackCommentId = "";
                }

            }
        });


        // Setting Reasons as Spinner
        if (reasons != null) {
            if (reasons.size() > 0) {
                PolicyAdapter adapter = new PolicyAdapter(FeedbackActivityNew.this, reasons);
                reasonSpinner.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position maps straight to an index in reasons, so position 0 yields the
                // placeholder id "0". The submit check uses the spinner position, not this id, to
                // reject it.
                reasonId = reasons.get(position).getReasonId();
                feedbackCommentId = reasons.get(position).getReasonId();
                mandatoryFlag = reasons.get(position).getMandatoryFlag();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Reads the comment, re-reads the limit and parses the chosen rating, then validates
        // before submitting. Within the limit, it needs a rating other than 0, a spinner position
        // other than 0 and a non-empty trimmed comment, and shows the first unmet rule in the
        // banner. Above the limit, it submits with no reason or comment check.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackComment = feedbackEditText.getText().toString().trim() + "";

                // A limit value that is not numeric throws NumberFormatException here.
                maxRatingText = ratings.get(0).getRatings() + "";
                int maxRateLimit = Integer.parseInt(maxRatingText.trim());
                // ratingValue is "0" until an icon is tapped, so an untouched form parses to 0
                // here.
                int ratingNumber = Integer.parseInt(ratingValue.trim());

                // Example: with a limit of 3, a rating of 2 must pass all three checks, while a
                // rating of 5 goes to the else branch and is sent as is, with feedbackCommentId
                // empty.
                if (ratingNumber <= maxRateLimit) {
                    if (ratingNumber == 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Please select Feedback rating.");
                        showErrorTemporarily();
                    } else {

                        if (reasonSpinner.getSelectedItemPosition() == 0) {
                            errorLayout.setVisibility(View.VISIBLE);
                            errorText.setText("Please select Feedback reason");
                            showErrorTemporarily();
                        } else {

                            // Only text with characters left after trimming counts as a comment.
                            if (feedbackComment.length() > 0 && !feedbackComment.equalsIgnoreCase("")) {

                                errorLayout.setVisibility(View.GONE);
                                errorText.setText("");

                                if (AppUtils.isNetworkAvailable(FeedbackActivityNew.this)) {
                                    new SubmitFeedbackTask().execute();
                                } else {
                                    AppUtils.showAlert(FeedbackActivityNew.this, getResources().getString(R.string.InternetConnection));
                                }

                            } else {
                                errorLayout.setVisibility(View.VISIBLE);
                                errorText.setText("Please enter Your Feedback");
                                showErrorTemporarily();
                            }
                        }
                    }
                } else {
                    // A rating of 0 can only reach this branch when the limit is negative.
                    if (ratingNumber == 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText("Please select Feedback ratings");
                        showErrorTemporarily();
                    } else {
                        errorText.setText("");
                        if (AppUtils.isNetworkAvailable(FeedbackActivityNew.this)) {
                            new SubmitFeedbackTask().execute();
                        } else {
                            AppUtils.showAlert(FeedbackActivityNew.this, getResources().getString(R.string.InternetConnection));
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the fetch task's background thread. It builds a JSON request from the member's ids
     * and token and sends it, with the key and an empty IMEINO, as the GetFeedbackDetail SOAP
     * method. A requeststatus block means the server's status and message are taken as they are.
     * Otherwise the status is SUCCESS and the three lists are parsed. A null or "Network Error"
     * reply, or any exception, gives Failed.
     */
    private void fetchFeedbackDetails() {
        try {
            responseMessage = "";
            responseStatus = "";
            FeedbackItem item;
            String jsonString = AppUtils.buildJson(new String[]{"polHolderID", "ClientId", "AccesstokenId"},
                    new String[]{policyHolderId + "", clientId + "", accessToken + ""});
            String url = AppUtils.getServiceUrl(FeedbackActivityNew.this);
            String[] keyValuePairs = new String[]{jsonString + "", encryptionKey, ""};
            String KEY_PARAMS[] = new String[]{"JSonString", "Key", "IMEINO"};

            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "GetFeedbackDetail";
            serviceRequest.paramNames = KEY_PARAMS;
            serviceRequest.paramValues = keyValuePairs;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(url);
            // The raw reply is kept in responseMessage. On success it stays non-empty, which
            // satisfies the onPostExecute check that the message is not empty.
            responseMessage = client.callService(serviceRequest);

            // The raw reply is logged only when the debug flag is the text "true".
            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Test", "Pending Feedback Response" + responseMessage);
            }

            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                JSONObject jObject = new JSONObject(responseMessage);

                if (jObject.has("requeststatus")) {
                    JSONArray jsonArray = jObject.getJSONArray("requeststatus");
                    responseStatus = jsonArray.getJSONObject(0).getString("status");
                    responseMessage = jsonArray.getJSONObject(0).getString("errormessage");
                } else {

                    responseStatus = "SUCCESS";

                    // Feedbacks is an array whose first object holds entries under the keys
                    // "Number 1", "Number 2" and so on. The loop reads only "Number 1", so one
                    // item is added at most.
                    JSONObject jObjFeeds = jObject.getJSONArray("Feedbacks").getJSONObject(0);

                    // Getting Feedback Details
                    for (int j = 1; j <= 1; j++) {
                        JSONObject jObj = jObjFeeds.getJSONObject("Number " + j);
                        item = new FeedbackItem(jObj.getString("FeedbackType"), jObj.getString("HospitalName"),
                                jObj.getString("PatientName"), jObj.getString("Amount"), jObj.getString("ClaimNo"),
                                jObj.getString("Notification_Id"), jObj.getString("Relation"), jObj.getString("Date"), jObj.getString("Dependent"));
                        // Any missing key in these lookups throws JSONException, which sets
                        // Failed. Lists filled before the throw keep their items.
                        feedbacks.add(item);
                    }

                    // Getting Feedback Reasons
                    JSONObject jObjFeedReasons = jObject.getJSONArray("FeedbackReasons").getJSONObject(0);
                    // Reasons are read from "Number 0" up to "Number n-1", where n is the count of
                    // keys in the object. For example, with two keys the loop reads "Number 0" and
                    // "Number 1", and each item is appended after the placeholder.
                    for (int j = 0; j < jObjFeedReasons.length(); j++) {
                        JSONObject jObj = jObjFeedReasons.getJSONObject("Number " + j);
                        FeedbackItem reasonItem = new FeedbackItem(jObj.getString("ReasonId"), jObj.getString("Reason"), jObj.getString("MandatoryFlag"));
                        reasons.add(reasonItem);
                    }

                    // Getting Ratings
                    JSONObject jObjFeedRatings = jObject.getJSONArray("Ratings").getJSONObject(0);
                    // The same "Ratings" value is added once per key in the object. Only
                    // ratings.get(0) is read later.
                    for (int j = 1; j <= jObjFeedRatings.length(); j++) {
                        FeedbackItem ratingItem = new FeedbackItem(jObjFeedRatings.getString("Ratings"));
                        ratings.add(ratingItem);
                    }
                }

            } else {
                responseStatus = "Failed";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            responseStatus = "Failed";
            responseMessage = "Error";
        } catch (Exception e) {
            responseStatus = "Failed";
            responseMessage = "Error";
        }

    }

    /**
     * Runs on the submit task's background thread. It sends the comment, rating, reason id and
     * notification id gathered by the listeners, along with the member's ids and token, as the
     * UpdateFeedbackData SOAP method. The status rules are the same as in fetchFeedbackDetails: a
     * requeststatus block gives the server's status, its absence gives SUCCESS, and a null reply,
     * a network error or an exception gives Failed.
     */
    private void submitFeedback() {
        try {
            responseMessage = "";
            responseStatus = "";
            // feedbackCommentId is empty when the rating is above the limit or no reason was
            // picked after the last rating tap.
            String jsonString = AppUtils.buildJson(new String[]{"polHolderID", "ClientId", "AccesstokenId", "ClaimNotificationFeedback", "ClaimNotificationRatings", "ClaimNotification_FeedCommentId", "ClaimNotification_id"},
                    new String[]{policyHolderId + "", clientId + "", accessToken + "", feedbackComment + "", ratingValue + "", feedbackCommentId + "", notificationId + ""});
            String url = AppUtils.getServiceUrl(FeedbackActivityNew.this);
            String[] keyValuePairs = new String[]{jsonString + "", encryptionKey, ""};
            String KEY_PARAMS[] = new String[]{"JSonString", "Key", "IMEINO"};

            ServiceRequest serviceRequest = new ServiceRequest();
            serviceRequest.methodName = "UpdateFeedbackData";
            serviceRequest.paramNames = KEY_PARAMS;
            serviceRequest.paramValues = keyValuePairs;
            serviceRequest.requestType = 0;
            SoapClient client = new SoapClient(url);
            responseMessage = client.callService(serviceRequest);

            if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
                Log.d("Update Response", "" + responseMessage);
            }

            if (responseMessage != null && !responseMessage.equalsIgnoreCase("Network Error")) {
                JSONObject jObject = new JSONObject(responseMessage);

                if (jObject.has("requeststatus")) {
                    JSONArray jsonArray = jObject.getJSONArray("requeststatus");
                    responseStatus = jsonArray.getJSONObject(0).getString("status");
                    responseMessage = jsonArray.getJSONObject(0).getString("errormessage");
                } else {
                    responseStatus = "SUCCESS";
                }

            } else {
                responseStatus = "Failed";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            responseStatus = "Failed";
            responseMessage = "Error";
        } catch (Exception e) {
            responseStatus = "Failed";
            responseMessage = "Error";
        }

    }

    /**
     * Shows a progress dialog that a touch outside cannot dismiss, runs submitFeedback off the UI
     * thread, then acts on the shared status in onPostExecute on the UI thread.
     */
    private class SubmitFeedbackTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(FeedbackActivityNew.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... objects) {

            submitFeedback();

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            super.onPostExecute(o);

            // UI works here
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Success also needs a non-empty message. A reply with no requeststatus block keeps
            // the raw reply there, so it passes this check.
            if (responseStatus.equalsIgnoreCase("SUCCESS") && !responseMessage.equalsIgnoreCase("")) {

                // The thank-you screen gets the same "from" extra this screen required, and this
                // screen is closed.
                Intent intent = new Intent(getApplicationContext(), FeedbackThankyou.class);
                intent.putExtra("from", "fromprudent");
                startActivity(intent);
                finish();

            } else {
                // A null reply leaves responseMessage null, so it is replaced here before
                // contentEquals is called on it.
                if (responseMessage == null) {
                    responseMessage = "Error";
                }
                // The two session messages mark the first member unverified and return to
                // DemoActivity with that message. finishAffinity then closes every activity of
                // this task below it.
                if (responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut")) {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(FeedbackActivityNew.this, DemoActivity.class);
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseMessage);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // close this activity
                    finishAffinity();
                } else {

                    // Every other failure, including the server's own error message, is shown in
                    // the banner, which hides itself after three seconds.
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(responseMessage + "");
                    showErrorTemporarily();
                }
            }
        }
    }

    /**
     * Same dialog and thread handling as SubmitFeedbackTask, but it runs fetchFeedbackDetails and,
     * on success, fills the form.
     */
    private class FetchFeedbackTask extends AsyncTask<Object, Object, Object> {
        private final ProgressDialog progressDialog = new ProgressDialog(FeedbackActivityNew.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            fetchFeedbackDetails();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // UI works here
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The success rule is the same as for submitting: status SUCCESS and a non-empty
            // message.
            if (responseStatus.equalsIgnoreCase("SUCCESS") && !responseMessage.equalsIgnoreCase("")) {

                // A parsed success always adds one feedback item, so the else branch shows the raw
                // reply only if the list is somehow empty.
                if (feedbacks.size() > 0) {
                    showFeedback(feedbacks, "No Record");
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(responseMessage + "");
                    showErrorTemporarily();
                }

            } else {
                if (responseMessage == null) {
                    responseMessage = "Error";
                }
                // Session messages are handled the same way as in SubmitFeedbackTask.
                if (responseMessage.contentEquals("Illigle Access.") || responseMessage.contentEquals("Session TimeOut")) {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent intent = new Intent(FeedbackActivityNew.this, DemoActivity.class);
                    intent.putExtra("isSessionTimout", true);
                    intent.putExtra("msg", responseMessage);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // close this activity
                    finishAffinity();
                } else {
                    // On any other failure the form is hidden, so only the error banner is left on
                    // the screen.
                    formScrollView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(responseMessage + "");
                    showErrorTemporarily();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        // Back always opens LoginActivity with the same "from" extra, then closes this screen and
        // every activity of the task below it.
        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        i.putExtra("from", "fromprudent");
        startActivity(i);
        finish();
        finishAffinity();
    }

    /**
     * Each call starts its own background timer that hides errorLayout three seconds later,
     * replacing any earlier timer that is still waiting.
     */
    public void showErrorTemporarily() {

        // An interrupted timer throws InterruptedException out of wait and only prints it, so only
        // the newest timer goes on to hide the banner.
        if (errorHideThread != null) {
            errorHideThread.interrupt();
        }
        errorHideThread = new Thread() {

            @Override
            public void run() {
                try {
                    // wait needs the caller to hold the lock of the object it is called on, which
                    // here is the thread itself. Without this block it would throw
                    // IllegalMonitorStateException.
                    synchronized (this) {
                        try {
                            // hide the error banner after three seconds
                            wait(3000);

                            // View changes must run on the UI thread, so the hide step is posted
                            // there from the timer thread.
                            FeedbackActivityNew.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The banner slides up 45 pixels over one second as it is set
                                    // to gone.
                                    TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -45);
                                    animate.setDuration(1000);
                                    errorLayout.setAnimation(animate);
                                    errorLayout.setVisibility(View.GONE);
                                }

                            });

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InternalError e) {
                    e.printStackTrace();
                }
            }
        };
        // The thread is started right after it is stored, so a call that follows at once can
        // interrupt it.
        errorHideThread.start();
    }

}
