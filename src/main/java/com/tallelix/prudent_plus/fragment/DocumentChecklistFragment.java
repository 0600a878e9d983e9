/*
 * Shows a document checklist split into four tabs (mediclaim, accident, life, voluntary), each
 * with a policy spinner above an expandable list of documents. onCreateView binds the views and,
 * when a network is available, starts FetchTask. Its background step fetchChecklist calls the
 * GetDocumentChecklist SOAP service, keeps the raw reply in responseJson and sorts matching
 * entries into four per-tab lists. onPostExecute hides empty tabs and calls showTab for the first
 * non-empty one, which fills the spinner; each spinner selection re-parses responseJson, filters
 * it by policy id and passes the result to showDocuments. showDocuments publishes that list
 * through the static DocumentEntry.sharedEntries, from which ChecklistAdapter reads link names and
 * Base64-encoded HTML content, while statusMessage, shared by all these steps, chooses between the
 * success, session-end and error paths.
 */
package com.tallelix.prudent_plus.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter2;
import com.tallelix.prudent_plus.model.DocumentEntry;
import com.tallelix.prudent_plus.model.GroupViewHolder;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyDetails2;
import com.tallelix.prudent_plus.model.PolicyItem;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.model.WebViewHolder;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentChecklistFragment extends Fragment {

    /**
     * Single text view for every empty or error state: the no-connection text, the service error
     * message, "No Data Found", and statusMessage when a selected policy has no documents.
     */
    TextView errorMark;
    /**
     * Documents for the current spinner selection of each tab. Each selection replaces the list
     * with a new one built from responseJson, and that list is what showDocuments receives.
     */
    public List<DocumentEntry> mediclaimSelected, accidentSelected, lifeSelected, voluntarySelected;
    /**
     * Per-tab documents, in response order, filled by fetchChecklist on the worker thread.
     * onPostExecute uses their sizes to decide which tabs appear, and showTab derives the spinner
     * entries from them. fetchChecklist only appends, so they must be cleared before every fetch.
     */
    List<DocumentEntry> mediclaimDocs = new ArrayList<>(), accidentDocs = new ArrayList<>(), lifeDocs = new ArrayList<>(), voluntaryDocs = new ArrayList<>();
    /**
     * responseJson keeps the raw service reply so that spinner selections can parse it again.
     * statusMessage becomes "SUCCESS" once one document entry is parsed, or holds the service's
     * error text; otherwise it keeps its previous value.
     */
    String policyHolderId = "", clientId = "", accessToken = "", requestType = "", responseJson, statusMessage = "", pendingText = "";

    /**
     * Spinner entries for each tab, rebuilt by showTab every time that tab is shown. The spinner
     * listeners read these fields when a selection arrives, so a position is looked up in the list
     * of the tab shown last.
     */
    ArrayList<PolicyItem> mediclaimOptions = new ArrayList<>();
    ArrayList<PolicyItem> accidentOptions = new ArrayList<>();
    ArrayList<PolicyItem> lifeOptions = new ArrayList<>();
    ArrayList<PolicyItem> voluntaryOptions = new ArrayList<>();

    /**
     * Tab containers, one per category, whose visibility onPostExecute sets from the document
     * counts; updateTabIndicators reads that visibility later.
     */
    RelativeLayout llMediclaim, llAccident, llLife, llVoluntary, policyRuleLayout;

    /**
     * One row per document for ChecklistAdapter. Each row holds a single link name, so every group
     * has exactly one child.
     */
    String[][] groupItems;
    ExpandableListView expandableList;
    Spinner policyRuleDropdown;
    /**
     * Edge images drawn beside the selected tab. updateTabIndicators shows at most one on each
     * side, chosen by which neighbouring tabs are visible.
     */
    ImageView mediclaimRight, accidentLeft, accidentRight, lifeLeft, lifeRight, shadowRight;
    LinearLayout tabLayout;
    TextView labelMediclaim, labelAccident, labelLife, labelVoluntary;
    ImageView ivMediclaim, ivAccident, ivLife, ivVoluntary, indicatorMediclaim, indicatorAccident, indicatorLife, indicatorVoluntary,
            infoMediclaim, infoAccident, infoLife, infoVoluntary;

    View viewMargin;

    String infoText = "";

    /**
     * Kept so that onDestroyView can cancel the request and close its progress dialog.
     */
    FetchTask fetchTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStarte) {
        // Tab visibility is left to the layout here and is set only in onPostExecute, once the
        // documents are known.
        View v = inflater.inflate(R.layout.activity_documentchecklist, container, false);

        expandableList = (ExpandableListView) v.findViewById(R.id.expandableListView1);
        tabLayout = (LinearLayout) v.findViewById(R.id.lltab);
        llMediclaim = (RelativeLayout) v.findViewById(R.id.llMediclaim);
        llAccident = (RelativeLayout) v.findViewById(R.id.llAccident);
        llLife = (RelativeLayout) v.findViewById(R.id.llLife);
        llVoluntary = (RelativeLayout) v.findViewById(R.id.llvoluntary);
        policyRuleLayout = (RelativeLayout) v.findViewById(R.id.relativepolicyrule);
        ivMediclaim = (ImageView) v.findViewById(R.id.ivMediclaim);
        ivAccident = (ImageView) v.findViewById(R.id.ivAccident);
        ivLife = (ImageView) v.findViewById(R.id.ivLife);
        ivVoluntary = (ImageView) v.findViewById(R.id.ivVoluntary);
        indicatorMediclaim = (ImageView) v.findViewById(R.id.ivIndicatorMediclaim);
        indicatorAccident = (ImageView) v.findViewById(R.id.ivIndicatorAccident);
        indicatorLife = (ImageView) v.findViewById(R.id.ivIndicatorLife);
        indicatorVoluntary = (ImageView) v.findViewById(R.id.ivIndicatorvoluntary);
        shadowRight = (ImageView) v.findViewById(R.id.ivShadowRightGMC);

        mediclaimRight = (ImageView) v.findViewById(R.id.mediclaimright);
        accidentLeft = (ImageView) v.findViewById(R.id.accidentleft);
        accidentRight = (ImageView) v.findViewById(R.id.accidentright);
        lifeLeft = (ImageView) v.findViewById(R.id.lifeleft);
        lifeRight = (ImageView) v.findViewById(R.id.liferight);

        labelMediclaim = (TextView) v.findViewById(R.id.labelmediclam);
        labelAccident = (TextView) v.findViewById(R.id.labelaccident);
        labelLife = (TextView) v.findViewById(R.id.labellife);
        labelVoluntary = (TextView) v.findViewById(R.id.labelvoluntary);
        policyRuleDropdown = (Spinner) v.findViewById(R.id.PolicyRuleDropdown);
        infoText = "Info is here";
        infoMediclaim = (ImageView) v.findViewById(R.id.info_mediclaim);
        infoAccident = (ImageView) v.findViewById(R.id.info_accident);
        infoLife = (ImageView) v.findViewById(R.id.info_life);
        infoVoluntary = (ImageView) v.findViewById(R.id.info_voluntary);

        // Each info button reacts only while its own tab is selected, that is, while its indicator
        // is visible. All four read the first entry of PolicyDetails2.staticContentList, so that list
        // must hold at least one entry. The voluntary button shows the exclusion text; the other
        // three show the coverage text.
        infoMediclaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (indicatorMediclaim.getVisibility() == View.VISIBLE) {
                    String infoText = "" + PolicyDetails2.staticContentList.get(0).getGroupSponsoredTooltip();
                    AppUtils.showMessage(getActivity(), infoText);
                }
            }
        });

        infoAccident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (indicatorAccident.getVisibility() == View.VISIBLE) {
                    String infoText = "" + PolicyDetails2.staticContentList.get(0).getGroupSponsoredTooltip();
                    AppUtils.showMessage(getActivity(), infoText);
                }
            }
        });

        infoLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (indicatorLife.getVisibility() == View.VISIBLE) {
                    String infoText = "" + PolicyDetails2.staticContentList.get(0).getGroupSponsoredTooltip();
                    AppUtils.showMessage(getActivity(), infoText);
                }
            }
        });

        infoVoluntary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (indicatorVoluntary.getVisibility() == View.VISIBLE) {
                    String infoText = "" + PolicyDetails2.staticContentList.get(0).getGroupVoluntaryTooltip();
                    AppUtils.showMessage(getActivity(), infoText);
                }
            }
        });

        viewMargin = v.findViewById(R.id.viewMargin);
        errorMark = (TextView) v.findViewById(R.id.error_mark);
        // One font is loaded from the app assets and applied to the four tab labels and the error
        // text.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        labelMediclaim.setTypeface(tf);
        labelAccident.setTypeface(tf);
        labelLife.setTypeface(tf);
        labelVoluntary.setTypeface(tf);
        errorMark.setTypeface(tf);

        // Without a network no request is sent and only the connection message is shown; the tabs
        // and the list stay as inflated.
        if(AppUtils.isNetworkAvailable(getActivity())) {
            errorMark.setVisibility(View.GONE);
            // The same fragment instance can create its view again, for example when it returns
            // from the back stack. These lists are fields that fetchChecklist appends to, so
            // clearing them here prevents duplicated documents.
            mediclaimDocs.clear();
            accidentDocs.clear();
            lifeDocs.clear();
            voluntaryDocs.clear();
            fetchTask = new FetchTask();
            fetchTask.execute();
        }
        else {
            errorMark.setVisibility(View.VISIBLE);
            errorMark.setText(getResources().getString(R.string.InternetConnection));
        }

        // Tab numbers 1 to 4 have the same meaning in showTab and updateTabIndicators: 1
        // mediclaim, 2 accident, 3 life, 4 voluntary.
        llMediclaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(1);
            }
        });
        llAccident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(2);
            }
        });
        llLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(3);
            }
        });
        llVoluntary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(4);
            }
        });



        return v;
    }

    @Override
    public void onDestroyView() {
        // cancel(false) lets a running fetchChecklist finish, but AsyncTask then skips
        // onPostExecute, so the destroyed views are not touched. For the same reason the dialog is
        // dismissed here, because onPostExecute will not do it.
        if (fetchTask != null) {
            fetchTask.cancel(false);
            if (fetchTask.progressDialog.isShowing())
                fetchTask.progressDialog.dismiss();
        }
        super.onDestroyView();
    }


    public void showTab(int tabId) {
        // Highlights tab tabId and greys the other three, places the edge images, rebuilds that
        // tab's spinner entries from its document list and attaches a selection listener that
        // loads the matching documents. Any other tabId matches no case and changes nothing; this
        // includes the 0 that onPostExecute passes on SUCCESS when none of the four lists received
        // an entry.
        switch (tabId) {
            case 1: {
                // A fresh list on every visit, so entries from an earlier visit to this tab do not
                // pile up.
                mediclaimOptions = new ArrayList<>();

                indicatorMediclaim.setVisibility(View.VISIBLE);
                indicatorAccident.setVisibility(View.INVISIBLE);
                indicatorLife.setVisibility(View.INVISIBLE);
                indicatorVoluntary.setVisibility(View.INVISIBLE);

                ivMediclaim.setImageResource(R.mipmap.mediclaimactive);
                ivAccident.setImageResource(R.mipmap.accident_inactive);
                ivLife.setImageResource(R.mipmap.life_inactive);
                ivVoluntary.setImageResource(R.mipmap.voluntary_inactive);
                infoMediclaim.setImageResource(R.mipmap.ic_infomenuactive);
                infoAccident.setImageResource(R.mipmap.ic_infomenuinactive);
                infoLife.setImageResource(R.mipmap.ic_infomenuinactive);
                infoVoluntary.setImageResource(R.mipmap.ic_infomenuinactive);

                // Runs after the tab containers have their final visibility, because the edge
                // images are chosen from it.
                updateTabIndicators(1);
                // one spinner entry whenever policy id or name changes from the previous document
                for (int i = 0; i < mediclaimDocs.size(); i++) {
                    if (i == 0) {
                        PolicyItem policyitem = new PolicyItem();
                        policyitem.setPolicyId(mediclaimDocs.get(i).getPolicyId());
                        policyitem.setPolicyName(mediclaimDocs.get(i).getPolicyName());
                        mediclaimOptions.add(policyitem);
                    } else {
                        // Only the neighbouring document is compared, ignoring case, so duplicates
                        // merge only when adjacent. For example, ids A, A, B, A give three
                        // entries: A, B, A. Equal ids with different names, such as A/x followed
                        // by A/y, also give two entries.
                        if (!mediclaimDocs.get(i - 1).getPolicyId().equalsIgnoreCase(mediclaimDocs.get(i).getPolicyId())) {
                            PolicyItem policyitem = new PolicyItem();
                            policyitem.setPolicyId(mediclaimDocs.get(i).getPolicyId());
                            policyitem.setPolicyName(mediclaimDocs.get(i).getPolicyName());
                            mediclaimOptions.add(policyitem);
                        } else {
                            if (!mediclaimDocs.get(i - 1).getPolicyName().equalsIgnoreCase(mediclaimDocs.get(i).getPolicyName())) {
                                PolicyItem policyitem = new PolicyItem();
                                policyitem.setPolicyId(mediclaimDocs.get(i).getPolicyId());
                                policyitem.setPolicyName(mediclaimDocs.get(i).getPolicyName());
                                mediclaimOptions.add(policyitem);
                            }
                        }
                    }

                }

                // The active tab gets a white background and the selected text colour; the other
                // three get the background colour and the deselected text colour.
                llMediclaim.setBackgroundColor(getResources().getColor(R.color.white));
                llAccident.setBackgroundColor(getResources().getColor(R.color.background));
                llLife.setBackgroundColor(getResources().getColor(R.color.background));
                llVoluntary.setBackgroundColor(getResources().getColor(R.color.background));

                labelMediclaim.setTextColor(getResources().getColor(R.color.colorselected));
                labelAccident.setTextColor(getResources().getColor(R.color.colordeselected));
                labelLife.setTextColor(getResources().getColor(R.color.colordeselected));
                labelVoluntary.setTextColor(getResources().getColor(R.color.colordeselected));

                // PolicyAdapter2 renders the PolicyItem entries. Each tab switch replaces both the
                // adapter and the listener, so only the visible tab's options are consulted.
                PolicyAdapter2 adapter = new PolicyAdapter2(getActivity(), mediclaimOptions);
                policyRuleDropdown.setAdapter(adapter);
                policyRuleDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position i indexes mediclaimOptions as showTab last built it, which is
                        // the list given to the adapter above.
                        String policyId = mediclaimOptions.get(i).getPolicyId();
                        mediclaimSelected = new ArrayList<>();
                        try {
                            // The raw reply is parsed again instead of filtering mediclaimDocs.
                            // The keys "Number 1" to "Number n", where n is the entry count, are
                            // read in order, and an entry is kept when its pr_id equals the
                            // selected id, ignoring case. Only pr_id is compared, so a matching
                            // entry of any policy type is included.
                            JSONObject object = new JSONObject(responseJson);
                            JSONObject object1=object.getJSONObject("Document List");
                            for (int j = 1; j <= object1.length(); j++) {
                                JSONObject jsonObject = object1.getJSONObject("Number " + j);
                                DocumentEntry documentEntry = new DocumentEntry(jsonObject.getString("Link_Name"),
                                        jsonObject.getString("Link_Content"), jsonObject.getString("pr_id"),jsonObject.getString("pr_nm"));
                                if (policyId.equalsIgnoreCase(jsonObject.getString("pr_id"))) {
                                    mediclaimSelected.add(documentEntry);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Besides filling the list, showDocuments stores this list in
                        // DocumentEntry.sharedEntries for the adapter.
                        showDocuments(mediclaimSelected, statusMessage);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            }
            case 2: {
                // Same steps as the mediclaim case, applied to accidentDocs, accidentOptions and
                // accidentSelected; only the highlighted views differ.
                accidentOptions = new ArrayList<>();
                indicatorMediclaim.setVisibility(View.INVISIBLE);
                indicatorAccident.setVisibility(View.VISIBLE);
                indicatorLife.setVisibility(View.INVISIBLE);
                indicatorVoluntary.setVisibility(View.INVISIBLE);
                infoMediclaim.setImageResource(R.mipmap.ic_infomenuinactive);
                infoAccident.setImageResource(R.mipmap.ic_infomenuactive);
                infoLife.setImageResource(R.mipmap.ic_infomenuinactive);
                infoVoluntary.setImageResource(R.mipmap.ic_infomenuinactive);


                ivMediclaim.setImageResource(R.mipmap.mediclaim_inactive);
                ivAccident.setImageResource(R.mipmap.accidentactive);
                ivLife.setImageResource(R.mipmap.life_inactive);
                ivVoluntary.setImageResource(R.mipmap.voluntary_inactive);

                labelMediclaim.setTextColor(getResources().getColor(R.color.colordeselected));
                labelAccident.setTextColor(getResources().getColor(R.color.colorselected));
                labelLife.setTextColor(getResources().getColor(R.color.colordeselected));
                labelVoluntary.setTextColor(getResources().getColor(R.color.colordeselected));

                llMediclaim.setBackgroundColor(getResources().getColor(R.color.background));
                llAccident.setBackgroundColor(getResources().getColor(R.color.white));
                llLife.setBackgroundColor(getResources().getColor(R.color.background));
                llVoluntary.setBackgroundColor(getResources().getColor(R.color.background));

                updateTabIndicators(2);


                // Same adjacent-only merge as the mediclaim case: a new entry is added when the id
                // or the name differs from the previous accident document.
                for (int i = 0; i < accidentDocs.size(); i++) {
                    if (i == 0) {
                        PolicyItem policyitem = new PolicyItem();
                        policyitem.setPolicyId(accidentDocs.get(i).getPolicyId());
                        policyitem.setPolicyName(accidentDocs.get(i).getPolicyName());
                        accidentOptions.add(policyitem);
                    } else {
                        if (!accidentDocs.get(i - 1).getPolicyId().equalsIgnoreCase(accidentDocs.get(i).getPolicyId())) {
                            PolicyItem policyitem = new PolicyItem();
                            policyitem.setPolicyId(accidentDocs.get(i).getPolicyId());
                            policyitem.setPolicyName(accidentDocs.get(i).getPolicyName());
                            accidentOptions.add(policyitem);
                        } else {
                            if (!accidentDocs.get(i - 1).getPolicyName().equalsIgnoreCase(accidentDocs.get(i).getPolicyName())) {
                                PolicyItem policyitem = new PolicyItem();
                                policyitem.setPolicyId(accidentDocs.get(i).getPolicyId());
                                policyitem.setPolicyName(accidentDocs.get(i).getPolicyName());
                                accidentOptions.add(policyitem);
                            }
                        }
                    }

                }

                PolicyAdapter2 adapter = new PolicyAdapter2(getActivity(), accidentOptions);
                policyRuleDropdown.setAdapter(adapter);
                policyRuleDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String policyId = accidentOptions.get(i).getPolicyId();
                        accidentSelected = new ArrayList<>();
                        try {
                            // Re-parses responseJson and keeps every entry whose pr_id matches the
                            // chosen accident policy, whatever its policy type.
                            JSONObject object = new JSONObject(responseJson);
                            JSONObject object1=object.getJSONObject("Document List");
                            for (int j = 1; j <= object1.length(); j++) {
                                JSONObject jsonObject = object1.getJSONObject("Number " + j);
                                DocumentEntry documentEntry = new DocumentEntry(jsonObject.getString("Link_Name"),
                                        jsonObject.getString("Link_Content"), jsonObject.getString("pr_id"),jsonObject.getString("pr_nm"));
                                if (policyId.equalsIgnoreCase(jsonObject.getString("pr_id"))) {
                                    accidentSelected.add(documentEntry);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        showDocuments(accidentSelected, statusMessage);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            }
            case 3: {
                // Life tab: the same steps as the mediclaim case, using lifeDocs, lifeOptions and
                // lifeSelected.
                lifeOptions = new ArrayList<>();
                indicatorMediclaim.setVisibility(View.INVISIBLE);
                indicatorAccident.setVisibility(View.INVISIBLE);
                indicatorLife.setVisibility(View.VISIBLE);
                indicatorVoluntary.setVisibility(View.INVISIBLE);
                infoMediclaim.setImageResource(R.mipmap.ic_infomenuinactive);
                infoAccident.setImageResource(R.mipmap.ic_infomenuinactive);
                infoLife.setImageResource(R.mipmap.ic_infomenuactive);
                infoVoluntary.setImageResource(R.mipmap.ic_infomenuinactive);


                ivMediclaim.setImageResource(R.mipmap.mediclaim_inactive);
                ivAccident.setImageResource(R.mipmap.accident_inactive);
                ivLife.setImageResource(R.mipmap.lifeactive);
                ivVoluntary.setImageResource(R.mipmap.voluntary_inactive);

                updateTabIndicators(3);

                for (int i = 0; i < lifeDocs.size(); i++) {
                    if (i == 0) {
                        PolicyItem policyitem = new PolicyItem();
                        policyitem.setPolicyId(lifeDocs.get(i).getPolicyId());
                        policyitem.setPolicyName(lifeDocs.get(i).getPolicyName());
                        lifeOptions.add(policyitem);
                    } else {
                        if (!lifeDocs.get(i - 1).getPolicyId().equalsIgnoreCase(lifeDocs.get(i).getPolicyId())) {
                            PolicyItem policyitem = new PolicyItem();
                            policyitem.setPolicyId(lifeDocs.get(i).getPolicyId());
                            policyitem.setPolicyName(lifeDocs.get(i).getPolicyName());
                            lifeOptions.add(policyitem);
                        } else {
                            if (!lifeDocs.get(i - 1).getPolicyName().equalsIgnoreCase(lifeDocs.get(i).getPolicyName())) {
                                PolicyItem policyitem = new PolicyItem();
                                policyitem.setPolicyId(lifeDocs.get(i).getPolicyId());
                                policyitem.setPolicyName(lifeDocs.get(i).getPolicyName());
                                lifeOptions.add(policyitem);
                            }
                        }
                    }

                }

                labelMediclaim.setTextColor(getResources().getColor(R.color.colordeselected));
                labelAccident.setTextColor(getResources().getColor(R.color.colordeselected));
                labelLife.setTextColor(getResources().getColor(R.color.colorselected));
                labelVoluntary.setTextColor(getResources().getColor(R.color.colordeselected));

                llMediclaim.setBackgroundColor(getResources().getColor(R.color.background));
                llAccident.setBackgroundColor(getResources().getColor(R.color.background));
                llLife.setBackgroundColor(getResources().getColor(R.color.white));
                llVoluntary.setBackgroundColor(getResources().getColor(R.color.background));

                PolicyAdapter2 adapter = new PolicyAdapter2(getActivity(), lifeOptions);
                policyRuleDropdown.setAdapter(adapter);
                policyRuleDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String policyId = lifeOptions.get(i).getPolicyId();
                        lifeSelected = new ArrayList<>();
                        try {
                            // Same pr_id-only filter over the full reply, collected into
                            // lifeSelected.
                            JSONObject object = new JSONObject(responseJson);
                            JSONObject object1=object.getJSONObject("Document List");
                            for (int j = 1; j <= object1.length(); j++) {
                                JSONObject jsonObject = object1.getJSONObject("Number " + j);
                                DocumentEntry documentEntry = new DocumentEntry(jsonObject.getString("Link_Name"),
                                        jsonObject.getString("Link_Content"), jsonObject.getString("pr_id"),jsonObject.getString("pr_nm"));
                                if (policyId.equalsIgnoreCase(jsonObject.getString("pr_id"))) {
                                    lifeSelected.add(documentEntry);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        showDocuments(lifeSelected, statusMessage);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            }
            case 4: {
                // Voluntary tab: the same steps, using voluntaryDocs, which collects VB entries of
                // all three policy types.
                voluntaryOptions = new ArrayList<>();

                indicatorMediclaim.setVisibility(View.INVISIBLE);
                indicatorAccident.setVisibility(View.INVISIBLE);
                indicatorLife.setVisibility(View.INVISIBLE);
                indicatorVoluntary.setVisibility(View.VISIBLE);

                infoMediclaim.setImageResource(R.mipmap.ic_infomenuinactive);
                infoAccident.setImageResource(R.mipmap.ic_infomenuinactive);
                infoLife.setImageResource(R.mipmap.ic_infomenuinactive);
                infoVoluntary.setImageResource(R.mipmap.ic_infomenuactive);

                ivMediclaim.setImageResource(R.mipmap.mediclaim_inactive);
                ivAccident.setImageResource(R.mipmap.accident_inactive);
                ivLife.setImageResource(R.mipmap.life_inactive);
                ivVoluntary.setImageResource(R.mipmap.voluntaryactive);

                labelMediclaim.setTextColor(getResources().getColor(R.color.colordeselected));
                labelAccident.setTextColor(getResources().getColor(R.color.colordeselected));
                labelLife.setTextColor(getResources().getColor(R.color.colordeselected));
                labelVoluntary.setTextColor(getResources().getColor(R.color.colorselected));


                llMediclaim.setBackgroundColor(getResources().getColor(R.color.background));
                llAccident.setBackgroundColor(getResources().getColor(R.color.background));
                llLife.setBackgroundColor(getResources().getColor(R.color.background));
                llVoluntary.setBackgroundColor(getResources().getColor(R.color.white));

                updateTabIndicators(4);

                for (int i = 0; i < voluntaryDocs.size(); i++) {
                    if (i == 0) {
                        PolicyItem policyitem = new PolicyItem();
                        policyitem.setPolicyId(voluntaryDocs.get(i).getPolicyId());
                        policyitem.setPolicyName(voluntaryDocs.get(i).getPolicyName());
                        voluntaryOptions.add(policyitem);
                    } else {
                        if (!voluntaryDocs.get(i - 1).getPolicyId().equalsIgnoreCase(voluntaryDocs.get(i).getPolicyId())) {
                            PolicyItem policyitem = new PolicyItem();
                            policyitem.setPolicyId(voluntaryDocs.get(i).getPolicyId());
                            policyitem.setPolicyName(voluntaryDocs.get(i).getPolicyName());
                            voluntaryOptions.add(policyitem);
                        } else {
                            if (!voluntaryDocs.get(i - 1).getPolicyName().equalsIgnoreCase(voluntaryDocs.get(i).getPolicyName())) {
                                PolicyItem policyitem = new PolicyItem();
                                policyitem.setPolicyId(voluntaryDocs.get(i).getPolicyId());
                                policyitem.setPolicyName(voluntaryDocs.get(i).getPolicyName());
                                voluntaryOptions.add(policyitem);
                            }
                        }
                    }

                }

                PolicyAdapter2 adapter = new PolicyAdapter2(getActivity(), voluntaryOptions);
                policyRuleDropdown.setAdapter(adapter);
                policyRuleDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        String policyId = voluntaryOptions.get(i).getPolicyId();
                        voluntarySelected = new ArrayList<>();
                        try {
                            // Same pr_id-only filter over the full reply, collected into
                            // voluntarySelected.
                            JSONObject object = new JSONObject(responseJson);
                            JSONObject object1=object.getJSONObject("Document List");
                            for (int j = 1; j <= object1.length(); j++) {
                                JSONObject jsonObject = object1.getJSONObject("Number " + j);
                                DocumentEntry documentEntry = new DocumentEntry(jsonObject.getString("Link_Name"),
                                        jsonObject.getString("Link_Content"), jsonObject.getString("pr_id"),jsonObject.getString("pr_nm"));
                                if (policyId.equalsIgnoreCase(jsonObject.getString("pr_id"))) {
                                    voluntarySelected.add(documentEntry);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        showDocuments(voluntarySelected, statusMessage);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                break;
            }
        }
    }



    // shows the edge shadow next to the selected tab, depending on which neighbouring tabs are visible
    public void updateTabIndicators(int tabId) {
        // All six images are hidden first; then at most one is shown on each side of the selected
        // tab. The left image appears only when some tab to its left is visible, and shadowRight
        // is used whenever the nearest visible left tab is mediclaim. For example, with only
        // accident and voluntary visible and tab 2 selected, shadowRight stays hidden, the life
        // check fails, and lifeRight is shown.
        switch (tabId) {
            case 1: {
                shadowRight.setVisibility(View.GONE);
                mediclaimRight.setVisibility(View.GONE);
                accidentLeft.setVisibility(View.GONE);
                accidentRight.setVisibility(View.GONE);
                lifeLeft.setVisibility(View.GONE);
                lifeRight.setVisibility(View.GONE);
                // Hidden tabs close the gap, so the image depends on the next visible tab:
                // mediclaimRight if accident is shown, otherwise accidentRight for life, otherwise
                // lifeRight for voluntary.
                if (llAccident.getVisibility() == View.VISIBLE) {
                    mediclaimRight.setVisibility(View.VISIBLE);
                }
                else if (llLife.getVisibility() == View.VISIBLE) {
                    accidentRight.setVisibility(View.VISIBLE);
                }
                else if (llVoluntary.getVisibility() == View.VISIBLE) {
                    lifeRight.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 2: {
                shadowRight.setVisibility(View.GONE);
                mediclaimRight.setVisibility(View.GONE);
                accidentLeft.setVisibility(View.GONE);
                accidentRight.setVisibility(View.GONE);
                lifeLeft.setVisibility(View.GONE);
                lifeRight.setVisibility(View.GONE);
                // The left image comes first and is independent of the right-side chain below it.
                if (llMediclaim.getVisibility() == View.VISIBLE) {
                    shadowRight.setVisibility(View.VISIBLE);
                }
                if (llLife.getVisibility() == View.VISIBLE) {
                    accidentRight.setVisibility(View.VISIBLE);
                }
                else if (llVoluntary.getVisibility() == View.VISIBLE) {
                    lifeRight.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 3: {

                shadowRight.setVisibility(View.GONE);
                mediclaimRight.setVisibility(View.GONE);
                accidentLeft.setVisibility(View.GONE);
                accidentRight.setVisibility(View.GONE);
                lifeLeft.setVisibility(View.GONE);
                lifeRight.setVisibility(View.GONE);
                // The life tab can have images on both sides: lifeRight when voluntary is visible,
                // and on the left accidentLeft or, failing that, shadowRight.
                if (llVoluntary.getVisibility() == View.VISIBLE) {
                    lifeRight.setVisibility(View.VISIBLE);
                }
                if (llAccident.getVisibility() == View.VISIBLE) {
                    accidentLeft.setVisibility(View.VISIBLE);
                }
                else if (llMediclaim.getVisibility() == View.VISIBLE) {
                    shadowRight.setVisibility(View.VISIBLE);
                }
                break;
            }

            case 4: {
                shadowRight.setVisibility(View.GONE);
                mediclaimRight.setVisibility(View.GONE);
                accidentLeft.setVisibility(View.GONE);
                accidentRight.setVisibility(View.GONE);
                lifeLeft.setVisibility(View.GONE);
                lifeRight.setVisibility(View.GONE);

                // Only left-side images apply to the last tab, and the nearest visible tab
                // decides: life, then accident, then mediclaim.
                if (llLife.getVisibility() == View.VISIBLE) {
                    lifeLeft.setVisibility(View.VISIBLE);
                }
                else if (llAccident.getVisibility() == View.VISIBLE) {
                    accidentLeft.setVisibility(View.VISIBLE);
                }
                else if (llMediclaim.getVisibility() == View.VISIBLE) {
                    shadowRight.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }


    /**
     * Shows one expandable group per document. When docs is null or empty, it hides the list and
     * shows the statusMessage field in errorMark.
     */
    public void showDocuments(List<DocumentEntry> docs, String message) {
        if (docs != null && docs.size() > 0) {
            errorMark.setVisibility(View.GONE);
            // Each row has length 1, so every group has exactly one child. The stored text is the
            // link name, while the child view itself renders the document's decoded content.
            groupItems = new String[docs.size()][1];
            for (int i = 0; i < groupItems.length; i++) {
                groupItems[i][0] = "" + docs.get(i).getLinkName();
            }

            // The adapter reads documents from this static field instead of from a constructor
            // argument, so the field must be set before the adapter is attached.
            DocumentEntry.sharedEntries = docs;
            expandableList.setAdapter(new ChecklistAdapter(getActivity(), groupItems));
            // Places the expand indicator in the rightmost 30 pixels. getRight and getWidth are
            // read at this moment, so they reflect the list's current layout.
            expandableList.setIndicatorBounds(expandableList.getRight() - 30, expandableList.getWidth());

            expandableList.setVisibility(View.VISIBLE);
        } else {
            errorMark.setText(statusMessage);
            errorMark.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
        }


    }

    /**
     * Accordion-style adapter: one group per document showing its link name with a plus or minus
     * icon, and one child showing the document's Base64-decoded HTML. The group count comes from
     * items, while titles and content come from documents, which getGroupView reloads from
     * DocumentEntry.sharedEntries. Both must therefore describe the same list in the same order,
     * as showDocuments ensures.
     */
    public class ChecklistAdapter extends BaseExpandableListAdapter implements ExpandableListAdapter {
        /**
         * Starts empty and is replaced from DocumentEntry.sharedEntries in getGroupView.
         * getChildView indexes it by group position, relying on the group having been drawn before
         * its child.
         */
        List<DocumentEntry> documents = new ArrayList<>();
        private String[][] items;
        private LayoutInflater inflater;
        Activity activity;

        public ChecklistAdapter(Activity act, String[][] items) {
            this.items = items;
            inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            activity = act;
        }

        /**
         * Collapsing every other group keeps at most one document open at a time.
         */
        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            int count = getGroupCount();
            for (int i = 0; i < count; i++) {
                if (i != groupPosition) {
                    expandableList.collapseGroup(i);
                }
            }
        }

        public Object getChild(int groupPosition, int childPosition) {
            return getChildText(groupPosition, childPosition);
        }

        public String getChildText(int groupPosition, int childPosition) {
            return items[groupPosition][childPosition];
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            // Always 1 for the rows built by showDocuments.
            return items[groupPosition].length;
        }

        @SuppressLint("SetJavaScriptEnabled")
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View view, ViewGroup parent) {

            // Each cell comes from a string concatenation in showDocuments and is never null, so
            // this branch always runs. The passed-in view is never reused; a new one is inflated
            // on every call.
            if (getChildText(groupPosition, childPosition) != null) {
                view = inflater.inflate(R.layout.activity_alert_documentchecklist, null);
                WebViewHolder webViewHolder = new WebViewHolder(view);
                // link content arrives Base64-encoded HTML
                String val=documents.get(groupPosition).getLinkContent();
                byte[] dataValue= Base64.decode(val, Base64.DEFAULT);
                String text = null;
                // The bytes are read as UTF-8. Java guarantees that charset, so the catch is not
                // expected to run.
                try {
                    text = new String(dataValue, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Html.fromHtml turns the markup into styled text for the text view held as
                // webView, and LinkMovementMethod makes the links in it tappable.
                webViewHolder.webView.setText(Html.fromHtml(text));
                webViewHolder.webView.setMovementMethod(LinkMovementMethod.getInstance());
                Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "font/bahnschrift_0.ttf");
                webViewHolder.webView.setTypeface(tf);
                webViewHolder.webView.setVisibility(View.VISIBLE);
            }
            return view;
        }

        public Object getGroup(int i) {
            return getGroupText(i);
        }

        public String getGroupText(int i) {
            // Never null, so getGroupView always builds its view; group titles come from
            // documents, not from this text.
            return "group-" + i;
        }

        public int getGroupCount() {
            return items.length;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            // Refreshing here keeps documents in step with the latest showDocuments call, which
            // replaced the adapter and the static list together.
            documents = DocumentEntry.sharedEntries;
            if (getGroupText(groupPosition) != null) {
                // inflate the layout
                view = inflater.inflate(R.layout.custom_alert_name_documentchecklist, null);
                GroupViewHolder holder = new GroupViewHolder(view);
                Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "font/bahnschrift_0.ttf");
                holder.titleView.setTypeface(font1);
                // Titles are taken by group position, so sharedEntries needs at least
                // getGroupCount entries; showDocuments meets this by building items from the same
                // list.
                holder.titleView.setText(documents.get(groupPosition).getLinkName());
                view.setBackgroundColor(Color.parseColor("#ffffff"));
                // Only the icon follows the expanded state, minus when open and plus when closed;
                // the title stays black in both cases.
                if (isExpanded) {
                    holder.titleView.setTextColor(Color.parseColor("#000000"));
                    holder.iconView.setImageResource(R.mipmap.minusicon);
                } else {
                    holder.titleView.setTextColor(Color.parseColor("#000000"));
                    holder.iconView.setImageResource(R.mipmap.plusicon);
                }
            }
            return view;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            // Ids equal positions. They remain valid because each new document list gets a new
            // adapter.
            return true;
        }
    }

    /**
     * Runs on the AsyncTask worker thread. It sends the request, stores the reply in responseJson,
     * and fills the four per-tab lists and statusMessage, which onPostExecute reads afterwards.
     * Network and parse failures are caught and only printed, so after a failure statusMessage and
     * the lists keep whatever had been set up to that point.
     */
    public void fetchChecklist() {
        try {
            // The request fields come from the first member record: getClientId is sent as
            // ClientId, getPolicyHolderId as polHolderID, getAccessToken as AccesstokenId and getDeviceImei as
            // IMEINO. An empty allMembers throws here and is caught below like any other error.
            clientId = MemberRecord.allMembers.get(0).getClientId();
            policyHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
            accessToken = MemberRecord.allMembers.get(0).getAccessToken();
            String imeiNo = MemberRecord.allMembers.get(0).getDeviceImei();
            requestType = "A";
            String[] keys = {"ClientId", "AccesstokenId", "polHolderID"};
            String[] values = {"" + clientId, "" + accessToken, "" + policyHolderId};
            String json = "" + AppUtils.buildJson(keys, values);
            String serviceUrl = AppUtils.getServiceUrl(getActivity().getApplicationContext());
            // Outer SOAP parameters, listed in the same order as their values: the inner JSON as
            // JSonString, AppConstants.SERVICE_KEY as Key, and the device IMEI as IMEINO.
            String[] keyStrings = {"JSonString", "Key", "IMEINO"};
            String[] valueStrings = {"" + json, AppConstants.SERVICE_KEY, "" + imeiNo};
            ServiceRequest request = new ServiceRequest();
            request.methodName = "GetDocumentChecklist";
            request.paramNames = keyStrings;
            request.paramValues = valueStrings;
            request.requestType = 0;
            // Blocking network call, which is why fetchChecklist must stay off the main thread.
            // The reply is logged only when DemoActivity.debugFlag is "true".
            responseJson = new SoapClient(serviceUrl).callService(request);
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.e("TEST", "Document checklist Decrypted Response : " + responseJson);

            // Parsing happens before the error check, so a reply that is not JSON goes straight to
            // the catch. The check is a plain substring test on the whole reply text.
            JSONObject object = new JSONObject(responseJson);
            if (responseJson.contains("errormessage")) {
                JSONArray array = object.getJSONArray("requeststatus");
                // If there are several status entries, the errormessage of the last one wins.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object1 = array.getJSONObject(i);
                    statusMessage = object1.getString("errormessage");
                }
            } else {
                JSONObject object1 = object.getJSONObject("Document List");
                // Document List is an object keyed "Number 1", "Number 2" and so on rather than an
                // array. The loop expects keys from 1 to the object's size with no gaps; a missing
                // key throws and ends parsing, keeping the entries already read.
                for (int i = 1; i <= object1.length(); i++) {
                    JSONObject jsonObject = object1.getJSONObject("Number " + i);
                    DocumentEntry documentEntry = new DocumentEntry(jsonObject.getString("Link_Name"),
                            jsonObject.getString("Link_Content"), jsonObject.getString("pr_id"),jsonObject.getString("pr_nm"));
                    new DocumentEntry(jsonObject.getString("pr_nm"));
                    // Entries are sorted by Policy Type and pr_pltype, both compared ignoring
                    // case: GMC/ES goes to mediclaim, GPA/ES to accident, GTL/ES to life, and VB
                    // of any of these three types to voluntary. Any other combination is dropped
                    // but still sets SUCCESS.
                    if (jsonObject.getString("Policy Type").equalsIgnoreCase("GMC") && jsonObject.getString("pr_pltype").equalsIgnoreCase("ES")) {
                        if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                            Log.e("test", "documentchecklist GMC" + jsonObject.getString("pr_id") + jsonObject.getString("pr_nm"));
                        mediclaimDocs.add(documentEntry);
                    }  else if (jsonObject.getString("Policy Type").equalsIgnoreCase("GMC") && jsonObject.getString("pr_pltype").equalsIgnoreCase("VB")) {
                        if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                            Log.e("test", "documentchecklist voluntary" + jsonObject.getString("pr_id") + jsonObject.getString("pr_nm"));

                        voluntaryDocs.add(documentEntry);
                    } else if (jsonObject.getString("Policy Type").equalsIgnoreCase("GPA") && jsonObject.getString("pr_pltype").equalsIgnoreCase("ES")) {
                        if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                            Log.e("test", "documentchecklist Acciddent" + jsonObject.getString("pr_id") + jsonObject.getString("pr_nm"));
                        accidentDocs.add(documentEntry);
                    } else if (jsonObject.getString("Policy Type").equalsIgnoreCase("GPA") && jsonObject.getString("pr_pltype").equalsIgnoreCase("VB")) {
                        if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                            Log.e("test", "documentchecklist volunatry" + jsonObject.getString("pr_id") + jsonObject.getString("pr_nm"));
                        voluntaryDocs.add(documentEntry);
                    } else if (jsonObject.getString("Policy Type").equalsIgnoreCase("GTL") && jsonObject.getString("pr_pltype").equalsIgnoreCase("ES")) {
                        if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                            Log.e("test", "documentchecklist life" + jsonObject.getString("pr_id") + jsonObject.getString("pr_nm"));
                        lifeDocs.add(documentEntry);
                    } else if (jsonObject.getString("Policy Type").equalsIgnoreCase("GTL") && jsonObject.getString("pr_pltype").equalsIgnoreCase("VB")){
                        if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                            Log.e("test", "documentchecklist volunatry" + jsonObject.getString("pr_id") + jsonObject.getString("pr_nm"));
                        voluntaryDocs.add(documentEntry);
                    }
                    // Set once per entry, so an empty Document List leaves statusMessage
                    // unchanged. That is empty on a first fetch, and onPostExecute then shows "No
                    // Data Found".
                    statusMessage = "SUCCESS";
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps fetchChecklist in an AsyncTask: a progress dialog while the request runs, the call
     * itself on a worker thread, and then the tab setup or error display on the main thread.
     */
    private class FetchTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built from the fragment's activity when the task is constructed, so the task must be
         * created while the fragment is attached; onDestroyView also reaches this dialog to
         * dismiss it.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.show();
            // Touches outside the dialog do not dismiss it while the request runs.
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            fetchChecklist();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                Log.e("test", "document checklistis result is " + statusMessage);

            // SUCCESS means at least one document entry was parsed, though not necessarily one
            // that belongs to a tab.
            if (statusMessage.equalsIgnoreCase("SUCCESS")) {
                viewMargin.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                // nTabs counts the non-empty lists and becomes the tab strip's weight sum. The
                // default tab is the first non-empty list in the order mediclaim, accident, life,
                // voluntary; each != test keeps an earlier choice. Example: if only life and
                // voluntary have documents, nTabs is 2, mediclaim and accident are hidden, and tab
                // 3 is shown.
                int nTabs = 0, defaultTabTobeShown = 0;
                if (mediclaimDocs != null && mediclaimDocs.size() > 0) {
                    nTabs++;
                    defaultTabTobeShown = 1;
                    llMediclaim.setVisibility(View.VISIBLE);
                } else {
                    llMediclaim.setVisibility(View.GONE);
                }
                if (accidentDocs != null && accidentDocs.size() > 0) {
                    nTabs++;
                    if (defaultTabTobeShown != 1)
                        defaultTabTobeShown = 2;
                    llAccident.setVisibility(View.VISIBLE);

                } else
                    llAccident.setVisibility(View.GONE);
                if (lifeDocs != null && lifeDocs.size() > 0) {
                    nTabs++;
                    if (defaultTabTobeShown != 1 && defaultTabTobeShown != 2)
                        defaultTabTobeShown = 3;
                    llLife.setVisibility(View.VISIBLE);
                } else
                    llLife.setVisibility(View.GONE);

                if (voluntaryDocs != null && voluntaryDocs.size() > 0) {
                    nTabs++;
                    if (defaultTabTobeShown != 1 && defaultTabTobeShown != 2 && defaultTabTobeShown != 3)
                        defaultTabTobeShown = 4;
                    llVoluntary.setVisibility(View.VISIBLE);
                } else
                    llVoluntary.setVisibility(View.GONE);
                tabLayout.setWeightSum(nTabs);
                // Called only after all four visibilities are set, because updateTabIndicators
                // reads them to place the edge images.
                showTab(defaultTabTobeShown);
            } else if (statusMessage.contentEquals("Illigle Access.") || statusMessage.contentEquals("Session TimeOut")) {
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent i = new Intent(getActivity(), DemoActivity.class);
                i.putExtra("from", "fromprudent");
                i.putExtra("isSessionTimout", true);
                i.putExtra("msg", statusMessage);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                getActivity().finishAffinity();
            } else {
                // An empty status means neither documents nor an error message arrived, for
                // example when the request threw and the exception was only printed.
                if (statusMessage.equalsIgnoreCase(""))
                    statusMessage = "No Data Found";
                errorMark.setText(statusMessage);
                errorMark.setVisibility(View.VISIBLE);
                expandableList.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                policyRuleLayout.setVisibility(View.GONE);
                // Replaces any earlier policy entries with one placeholder, so no options from a
                // previous load remain selectable.
                String[] firstName = { "Select Policy Rule"};
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.policyspinnertext, firstName);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                policyRuleDropdown.setAdapter(spinnerArrayAdapter);
            }
        }
    }
}
