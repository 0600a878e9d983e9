/*
 * Loads the user's downloadable documents from the GetDownloadList SOAP service and shows them in
 * a ListView behind four category tabs (mediclaim, accident, life, voluntary) and a policy
 * spinner. onCreateView binds the views and, when a network is available, starts DownloadTask,
 * whose background step fills the four category lists and keeps the raw JSON in response.
 * onPostExecute then shows only the tabs that have documents and calls selectCategory for the
 * first of them. selectCategory restyles the tabs, builds that tab's spinner entries and installs
 * a listener that parses response again to list the documents of the chosen policy. updateArrows
 * reads tab visibility, so it gives correct results only after onPostExecute has set it.
 */
package com.tallelix.prudent_plus.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.adapters.DocumentAdapter;
import com.tallelix.prudent_plus.enrollment.adapter.PolicyAdapter2;
import com.tallelix.prudent_plus.model.DocumentEntry;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyDetails2;
import com.tallelix.prudent_plus.model.PolicyItem;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared between the UI thread and DownloadTask's worker thread. fetchDocumentList
 * writes response, resultMessage and the four category lists, and onPostExecute and selectCategory
 * read them afterwards on the UI thread.
 */
public class DownloadListFragment extends Fragment {
    View rootView;
    View viewMargin;
    ListView listDownload;
    TextView tvError;
    TextView labelMediclaim,labelAccident,labelLife,labelVoluntary;
    RelativeLayout llMediclaim,llAccident,llLife,llVoluntary;
    ImageView ivMediclaim,ivAccident,ivLife,ivVoluntary,ivInfoVoluntary,ivInfoMediclaim;
    ImageView ivInfoAccident,ivInfoLife,ivIndicatorMediclaim,ivIndicatorAccident,ivIndicatorLife,ivIndicatorVoluntary;
    ImageView ivShadowRightGmc,ivMediclaimRight,ivAccidentLeft,ivAccidentRight,ivLifeLeft,ivLifeRight;
    Spinner spinnerPolicyRule;
    LinearLayout llTab;
    /**
     * Raw JSON text of the last GetDownloadList reply. It is null until fetchDocumentList assigns
     * it, and each spinner listener parses it again instead of reading the category lists.
     */
    String response;
    /**
     * Becomes "SUCCESS" once at least one document entry is parsed, or becomes the server's error
     * message. onPostExecute branches on it. If parsing throws before either assignment, it keeps
     * its prior value, which starts out empty.
     */
    String resultMessage ="";
    List<DocumentEntry> allDocuments = new ArrayList<>();
    /**
     * fetchDocumentList fills these in server order according to Policy Type and pr_pltype.
     * selectCategory reads them to build the spinner entries, and onPostExecute uses their sizes
     * to decide which tabs are shown.
     */
    List<DocumentEntry> mediclaimDocuments = new ArrayList<>();
    List<DocumentEntry> accidentDocuments = new ArrayList<>();
    List<DocumentEntry> lifeDocuments = new ArrayList<>();
    List<DocumentEntry> voluntaryDocuments = new ArrayList<>();
    /**
     * Each spinner selection rebuilds these as new lists and hands them to a DocumentAdapter. They
     * hold only the name, path and Policy Type of each matching entry.
     */
    List<DocumentEntry> mediclaimFiltered = new ArrayList<>();
    List<DocumentEntry> accidentFiltered = new ArrayList<>();
    List<DocumentEntry> lifeFiltered = new ArrayList<>();
    List<DocumentEntry> voluntaryFiltered = new ArrayList<>();
    /**
     * Spinner entries of each tab, replaced by a new list on every selectCategory call. The
     * spinner listener indexes them by the selected position, so they must stay the list the
     * current adapter was built from.
     */
    ArrayList<PolicyItem> mediclaimPolicies = new ArrayList<>();
    ArrayList<PolicyItem> accidentPolicies = new ArrayList<>();
    ArrayList<PolicyItem> lifePolicies = new ArrayList<>();
    ArrayList<PolicyItem> voluntaryPolicies = new ArrayList<>();
    String infoText = "";
    /**
     * Copied from the first member record at the start of each fetch and sent inside the request
     * JSON.
     */
    String polHolderId = "";
    String clientId = "";
    String accessTokenId = "";
    String requestFlag = "";
    /**
     * onPostExecute compares this with the two session strings that lead back to DemoActivity.
     * fetchDocumentList resets it to empty at the start of each fetch.
     */
    String sessionMessage = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // All views are looked up before DownloadTask starts, because its onPostExecute and
        // selectCategory use them directly.
        rootView = inflater.inflate(R.layout.activity_downloadlist, container, false);
        listDownload = rootView.findViewById(R.id.listdownload);
        llTab = rootView.findViewById(R.id.lltab);
        llMediclaim = rootView.findViewById(R.id.llMediclaim);
        llAccident = rootView.findViewById(R.id.llAccident);
        llLife = rootView.findViewById(R.id.llLife);
        llVoluntary = rootView.findViewById(R.id.llvoluntary);
        ivMediclaim = rootView.findViewById(R.id.ivMediclaim);
        ivAccident = rootView.findViewById(R.id.ivAccident);
        ivLife = rootView.findViewById(R.id.ivLife);
        ivVoluntary = rootView.findViewById(R.id.ivVoluntary);
        ivIndicatorMediclaim = rootView.findViewById(R.id.ivIndicatorMediclaim);
        ivIndicatorAccident = rootView.findViewById(R.id.ivIndicatorAccident);
        ivIndicatorLife = rootView.findViewById(R.id.ivIndicatorLife);
        ivIndicatorVoluntary = rootView.findViewById(R.id.ivIndicatorvoluntary);
        labelMediclaim = rootView.findViewById(R.id.labelmediclam);
        labelAccident = rootView.findViewById(R.id.labelaccident);
        labelLife = rootView.findViewById(R.id.labellife);
        labelVoluntary = rootView.findViewById(R.id.labelvoluntary);
        ivShadowRightGmc = rootView.findViewById(R.id.ivShadowRightGMC);
        ivMediclaimRight = rootView.findViewById(R.id.mediclaimright);

        ivAccidentLeft = rootView.findViewById(R.id.accidentleft);
        ivAccidentRight = rootView.findViewById(R.id.accidentright);
        ivLifeLeft = rootView.findViewById(R.id.lifeleft);
        ivLifeRight = rootView.findViewById(R.id.liferight);
        infoText = "Info is here";
        ivInfoMediclaim = rootView.findViewById(R.id.info_mediclaim);
        ivInfoAccident = rootView.findViewById(R.id.info_accident);
        ivInfoLife = rootView.findViewById(R.id.info_life);
        ivInfoVoluntary = rootView.findViewById(R.id.info_voluntary);
        // Each info icon is wired once here. The listener decides at click time, from the
        // indicator's visibility, whether its tab is the selected one; selectCategory only changes
        // visibility and images, never these listeners.
        ivInfoMediclaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while this tab is selected, i.e. its indicator is visible. It reads
                // the first entry of PolicyDetails2.staticContentList, which must be non-empty.
                if(ivIndicatorMediclaim.getVisibility()==View.VISIBLE)
                    AppUtils.showMessage(getActivity(),""+ PolicyDetails2.staticContentList.get(0).getGroupSponsoredTooltip());
            }
        });

        // Follows the same rule as the mediclaim icon, tied to the accident indicator and showing
        // the same group sponsored tooltip.
        ivInfoAccident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ivIndicatorAccident.getVisibility()==View.VISIBLE)
                    AppUtils.showMessage(getActivity(),""+ PolicyDetails2.staticContentList.get(0).getGroupSponsoredTooltip());
            }
        });

        // Life tab counterpart of the two listeners above, with the same tooltip text.
        ivInfoLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ivIndicatorLife.getVisibility()==View.VISIBLE)
                    AppUtils.showMessage(getActivity(),""+ PolicyDetails2.staticContentList.get(0).getGroupSponsoredTooltip());
            }
        });

        ivInfoVoluntary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The voluntary tab uses getGroupVoluntaryTooltip of that same first entry.
                if(ivIndicatorVoluntary.getVisibility()==View.VISIBLE)
                    AppUtils.showMessage(getActivity(),""+ PolicyDetails2.staticContentList.get(0).getGroupVoluntaryTooltip());
            }
        });
        spinnerPolicyRule = rootView.findViewById(R.id.PolicyRuleDropdown);
        viewMargin = rootView.findViewById(R.id.viewMargin);
        tvError = rootView.findViewById(R.id.error_mark);
        // The font is loaded from the app assets on each view creation and applied to the four tab
        // labels and the error text.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"font/OpenSans-Regular.ttf");
        labelMediclaim.setTypeface(type);
        labelAccident.setTypeface(type);
        labelLife.setTypeface(type);
        labelVoluntary.setTypeface(type);
        tvError.setTypeface(type);
        // The download starts only when a network is available. Otherwise the error text replaces
        // the list and no tab is selected, so the tabs and spinner stay as the layout declares
        // them.
        if (AppUtils.isNetworkAvailable(getActivity())){
            tvError.setVisibility(View.GONE);
            listDownload.setVisibility(View.VISIBLE);
            // The task is created here, while the fragment is attached to its activity.
            new DownloadTask().execute();
        }else {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(getResources().getString(R.string.InternetConnection));
            listDownload.setVisibility(View.GONE);
        }

        // The tab numbers 1 to 4 passed here are the same codes that selectCategory and
        // updateArrows switch on, and that onPostExecute computes for the first visible tab.
        llMediclaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(1);
            }
        });

        llAccident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(2);
            }
        });

        llLife.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(3);

            }
        });

        llVoluntary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(4);
            }
        });
        return rootView;
    }



    /**
     * Each case repeats one pattern for its tab. It starts a fresh policy list and marks the tab
     * as selected in indicators, icons, info icons and label colours. It then updates the
     * separator images, builds spinner entries from the tab's document list, and installs a new
     * adapter and selection listener. A Spinner reports its initial selection after a new adapter
     * is set, which fills the document list for the first policy. Any other value, such as the 0
     * onPostExecute passes when every list is empty, matches no case and changes nothing.
     */
    public void selectCategory(final int categoryType)
    {
        switch (categoryType)
        {
            case 1 :
            {
                // Replaced before the loop, so entries from an earlier visit to this tab are not
                // appended to.
                mediclaimPolicies = new ArrayList<>();
                // The visible indicator is also what the info icon listeners check before showing
                // a tooltip.
                ivIndicatorMediclaim.setVisibility(View.VISIBLE);
                ivIndicatorAccident.setVisibility(View.INVISIBLE);
                ivIndicatorLife.setVisibility(View.INVISIBLE);
                ivIndicatorVoluntary.setVisibility(View.INVISIBLE);

                ivMediclaim.setImageResource(R.mipmap.mediclaimactive);

                ivInfoMediclaim.setImageResource(R.mipmap.ic_infomenuactive);
                ivInfoAccident.setImageResource(R.mipmap.ic_infomenuinactive);
                ivInfoLife.setImageResource(R.mipmap.ic_infomenuinactive);
                ivInfoVoluntary.setImageResource(R.mipmap.ic_infomenuinactive);

                ivAccident.setImageResource(R.mipmap.accident_inactive);
                ivLife.setImageResource(R.mipmap.life_inactive);
                ivVoluntary.setImageResource(R.mipmap.voluntary_inactive);

                // Reads the tab containers' visibility, which onPostExecute sets before it calls
                // selectCategory.
                updateArrows(1);
                labelMediclaim.setTextColor(getResources().getColor(R.color.colorselected));
                labelAccident.setTextColor(getResources().getColor(R.color.colordeselected));
                labelLife.setTextColor(getResources().getColor(R.color.colordeselected));
                labelVoluntary.setTextColor(getResources().getColor(R.color.colordeselected));
                // one spinner entry whenever the policy id or name changes from the previous document
                for(int i=0;i<mediclaimDocuments.size();i++)
                {
                    if (i==0)
                    {
                        PolicyItem policyItem = new PolicyItem();
                        policyItem.setPolicyId(mediclaimDocuments.get(i).getPolicyId());
                        policyItem.setPolicyName(mediclaimDocuments.get(i).getPolicyName());
                        policyItem.setPolicyType(mediclaimDocuments.get(i).getPolicyType());
                        mediclaimPolicies.add(policyItem);
                    }
                    else
                    {
                        // Only adjacent documents are compared, so a policy collapses to one entry
                        // only when its documents arrive next to each other. For pr_id values A,
                        // A, B, A the spinner gets A, B, A.
                        if (!mediclaimDocuments.get(i - 1).getPolicyId().equalsIgnoreCase(mediclaimDocuments.get(i).getPolicyId()))
                        {
                            PolicyItem policyItem = new PolicyItem();
                            policyItem.setPolicyId(mediclaimDocuments.get(i).getPolicyId());
                            policyItem.setPolicyName(mediclaimDocuments.get(i).getPolicyName());
                            policyItem.setPolicyType(mediclaimDocuments.get(i).getPolicyType());
                            mediclaimPolicies.add(policyItem);
                        }
                        else
                        {
                            // A change of name under the same pr_id adds another entry with that
                            // id. The listener filters by pr_id and Policy Type only, so such
                            // entries list the same documents.
                            if (!mediclaimDocuments.get(i - 1).getPolicyName().equalsIgnoreCase(mediclaimDocuments.get(i).getPolicyName()))
                            {
                                PolicyItem policyItem = new PolicyItem();
                                policyItem.setPolicyId(mediclaimDocuments.get(i).getPolicyId());
                                policyItem.setPolicyName(mediclaimDocuments.get(i).getPolicyName());
                                policyItem.setPolicyType(mediclaimDocuments.get(i).getPolicyType());
                                mediclaimPolicies.add(policyItem);
                            }
                        }
                    }

                }

                // The new adapter replaces any earlier tab's entries. The listener below reads the
                // field mediclaimPolicies at selection time, and by then it holds this list.
                PolicyAdapter2 policyAdapter = new PolicyAdapter2(getActivity(), mediclaimPolicies);
                spinnerPolicyRule.setAdapter(policyAdapter);
                spinnerPolicyRule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes mediclaimPolicies because the adapter was built from
                        // that same list just above.
                        String policyId= mediclaimPolicies.get(position).getPolicyId();
                        // Despite its name, policyName holds the policy type, which the filter
                        // below compares with each entry's Policy Type.
                        String policyName= mediclaimPolicies.get(position).getPolicyType();
                        mediclaimFiltered = new ArrayList<>();
                        try {
                            // Parses the stored raw response again rather than using
                            // mediclaimDocuments, so it matches entries from every category by
                            // pr_id and Policy Type. Entries are read under keys Number 1 to
                            // Number n, where n is the key count; three entries are read as Number
                            // 1, 2 and 3.
                            JSONObject report = new JSONObject(response);
                            JSONObject group = report.getJSONObject("Document List");
                            for (int m = 1; m <= group.length(); m++)
                            {
                                JSONObject groupDetail = group.getJSONObject("Number " + m);
                                DocumentEntry documentEntry= new DocumentEntry(groupDetail.getString("Document_Name"),groupDetail.getString("Document_Path"),
                                        groupDetail.getString("Policy Type"));
                                // Both comparisons ignore case. An entry is listed only when both
                                // its pr_id and its Policy Type equal those of the selected item.
                                if (policyId.equalsIgnoreCase(groupDetail.getString("pr_id"))&&policyName.equalsIgnoreCase(groupDetail.getString("Policy Type")))
                                    mediclaimFiltered.add(documentEntry);
                            }
                        }catch (JSONException je)
                        {
                            // A JSON error stops the scan, and the list then shows the entries
                            // matched before it.
                            je.printStackTrace();
                        }

                        // A new adapter for each selection replaces the previous document list in
                        // the ListView.
                        DocumentAdapter documentAdapter= new DocumentAdapter(getActivity(),mediclaimFiltered);
                        listDownload.setAdapter(documentAdapter);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            break;
            case 2 :
            {
                // Accident tab: the same steps as the mediclaim case, over accidentDocuments and
                // accidentPolicies. Here the labels are coloured before updateArrows runs, which
                // does not change the result.
                accidentPolicies = new ArrayList<>();
                ivIndicatorMediclaim.setVisibility(View.INVISIBLE);
                ivIndicatorAccident.setVisibility(View.VISIBLE);
                ivIndicatorLife.setVisibility(View.INVISIBLE);
                ivIndicatorVoluntary.setVisibility(View.INVISIBLE);

                ivInfoMediclaim.setImageResource(R.mipmap.ic_infomenuinactive);
                ivInfoAccident.setImageResource(R.mipmap.ic_infomenuactive);
                ivInfoLife.setImageResource(R.mipmap.ic_infomenuinactive);
                ivInfoVoluntary.setImageResource(R.mipmap.ic_infomenuinactive);

                ivMediclaim.setImageResource(R.mipmap.mediclaim_inactive);
                ivAccident.setImageResource(R.mipmap.accidentactive);
                ivLife.setImageResource(R.mipmap.life_inactive);
                ivVoluntary.setImageResource(R.mipmap.voluntary_inactive);

                labelMediclaim.setTextColor(getResources().getColor(R.color.colordeselected));
                labelAccident.setTextColor(getResources().getColor(R.color.colorselected));
                labelLife.setTextColor(getResources().getColor(R.color.colordeselected));
                labelVoluntary.setTextColor(getResources().getColor(R.color.colordeselected));
                // Chooses the accident tab's separators from the visibility onPostExecute gave the
                // other tabs.
                updateArrows(2);
                for(int i=0;i<accidentDocuments.size();i++)
                {
                    if (i==0)
                    {
                        PolicyItem policyItem = new PolicyItem();
                        policyItem.setPolicyId(accidentDocuments.get(i).getPolicyId());
                        policyItem.setPolicyName(accidentDocuments.get(i).getPolicyName());
                        policyItem.setPolicyType(accidentDocuments.get(i).getPolicyType());
                        accidentPolicies.add(policyItem);
                    }
                    else
                    {
                        // Same adjacent-only grouping as the mediclaim case: one entry per run of
                        // equal pr_id, plus one more whenever the name changes within a run.
                        if (!accidentDocuments.get(i - 1).getPolicyId().equalsIgnoreCase(accidentDocuments.get(i).getPolicyId()))
                        {
                            PolicyItem policyItem = new PolicyItem();
                            policyItem.setPolicyId(accidentDocuments.get(i).getPolicyId());
                            policyItem.setPolicyName(accidentDocuments.get(i).getPolicyName());
                            policyItem.setPolicyType(accidentDocuments.get(i).getPolicyType());
                            accidentPolicies.add(policyItem);
                        }
                        else
                        {
                            if (!accidentDocuments.get(i - 1).getPolicyName().equalsIgnoreCase(accidentDocuments.get(i).getPolicyName()))
                            {
                                PolicyItem policyItem = new PolicyItem();
                                policyItem.setPolicyId(accidentDocuments.get(i).getPolicyId());
                                policyItem.setPolicyName(accidentDocuments.get(i).getPolicyName());
                                policyItem.setPolicyType(accidentDocuments.get(i).getPolicyType());
                                accidentPolicies.add(policyItem);
                            }
                        }
                    }

                }

                PolicyAdapter2 policyAdapter = new PolicyAdapter2(getActivity(), accidentPolicies);
                spinnerPolicyRule.setAdapter(policyAdapter);
                // Same filter as the mediclaim listener, indexing accidentPolicies by the selected
                // position.
                spinnerPolicyRule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String policyId= accidentPolicies.get(position).getPolicyId();
                        String policyName= accidentPolicies.get(position).getPolicyType();
                        accidentFiltered = new ArrayList<>();
                        try {
                            // Like the mediclaim listener, this parses the raw response rather
                            // than accidentDocuments, with the same Number 1 to Number n key
                            // scheme.
                            JSONObject report = new JSONObject(response);
                            JSONObject group = report.getJSONObject("Document List");
                            for (int m = 1; m <= group.length(); m++)
                            {
                                JSONObject groupDetail = group.getJSONObject("Number " + m);
                                DocumentEntry documentEntry= new DocumentEntry(groupDetail.getString("Document_Name"),groupDetail.getString("Document_Path"),
                                        groupDetail.getString("Policy Type"));

                                if (policyId.equalsIgnoreCase(groupDetail.getString("pr_id"))&&policyName.equalsIgnoreCase(groupDetail.getString("Policy Type")))
                                    accidentFiltered.add(documentEntry);
                            }
                        }catch (JSONException je)
                        {
                            // As in the mediclaim case, entries matched before a JSON error are
                            // still shown.
                            je.printStackTrace();
                        }

                        DocumentAdapter documentAdapter= new DocumentAdapter(getActivity(),accidentFiltered);
                        listDownload.setAdapter(documentAdapter);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            break;
            case 3 :
            {
                // Life tab: the same steps again, over lifeDocuments and lifePolicies.
                lifePolicies = new ArrayList<>();
                ivIndicatorMediclaim.setVisibility(View.INVISIBLE);
                ivIndicatorAccident.setVisibility(View.INVISIBLE);
                ivIndicatorLife.setVisibility(View.VISIBLE);
                ivIndicatorVoluntary.setVisibility(View.INVISIBLE);

                ivInfoMediclaim.setImageResource(R.mipmap.ic_infomenuinactive);
                ivInfoAccident.setImageResource(R.mipmap.ic_infomenuinactive);
                ivInfoLife.setImageResource(R.mipmap.ic_infomenuactive);
                ivInfoVoluntary.setImageResource(R.mipmap.ic_infomenuinactive);

                ivMediclaim.setImageResource(R.mipmap.mediclaim_inactive);
                ivAccident.setImageResource(R.mipmap.accident_inactive);
                ivLife.setImageResource(R.mipmap.lifeactive);
                ivVoluntary.setImageResource(R.mipmap.voluntary_inactive);
                // Picks the life tab's left and right separators from neighbouring tab visibility.
                updateArrows(3);
                for(int i=0;i<lifeDocuments.size();i++)
                {
                    if (i==0)
                    {
                        PolicyItem policyItem = new PolicyItem();
                        policyItem.setPolicyId(lifeDocuments.get(i).getPolicyId());
                        policyItem.setPolicyName(lifeDocuments.get(i).getPolicyName());
                        policyItem.setPolicyType(lifeDocuments.get(i).getPolicyType());
                        lifePolicies.add(policyItem);
                    }
                    else
                    {
                        // Adjacent-only grouping once more; a pr_id that reappears after a
                        // different one gets a second spinner entry.
                        if (!lifeDocuments.get(i - 1).getPolicyId().equalsIgnoreCase(lifeDocuments.get(i).getPolicyId()))
                        {
                            PolicyItem policyItem = new PolicyItem();
                            policyItem.setPolicyId(lifeDocuments.get(i).getPolicyId());
                            policyItem.setPolicyName(lifeDocuments.get(i).getPolicyName());
                            policyItem.setPolicyType(lifeDocuments.get(i).getPolicyType());
                            lifePolicies.add(policyItem);
                        }
                        else
                        {
                            if (!lifeDocuments.get(i - 1).getPolicyName().equalsIgnoreCase(lifeDocuments.get(i).getPolicyName()))
                            {
                                PolicyItem policyItem = new PolicyItem();
                                policyItem.setPolicyId(lifeDocuments.get(i).getPolicyId());
                                policyItem.setPolicyName(lifeDocuments.get(i).getPolicyName());
                                policyItem.setPolicyType(lifeDocuments.get(i).getPolicyType());
                                lifePolicies.add(policyItem);
                            }
                        }
                    }

                }


                // Here the labels are coloured after the spinner entries are built; the order has
                // no effect on the result.
                labelMediclaim.setTextColor(getResources().getColor(R.color.colordeselected));
                labelAccident.setTextColor(getResources().getColor(R.color.colordeselected));
                labelLife.setTextColor(getResources().getColor(R.color.colorselected));
                labelVoluntary.setTextColor(getResources().getColor(R.color.colordeselected));

                PolicyAdapter2 policyAdapter = new PolicyAdapter2(getActivity(), lifePolicies);
                spinnerPolicyRule.setAdapter(policyAdapter);
                // Same filter as the other tabs, indexing lifePolicies by position.
                spinnerPolicyRule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String policyId= lifePolicies.get(position).getPolicyId();
                        String policyName= lifePolicies.get(position).getPolicyType();
                        lifeFiltered = new ArrayList<>();
                        try {
                            JSONObject report = new JSONObject(response);
                            JSONObject group = report.getJSONObject("Document List");
                            for (int m = 1; m <= group.length(); m++)
                            {
                                JSONObject groupDetail = group.getJSONObject("Number " + m);
                                DocumentEntry documentEntry= new DocumentEntry(groupDetail.getString("Document_Name"),groupDetail.getString("Document_Path"),
                                        groupDetail.getString("Policy Type"));
                                if (policyId.equalsIgnoreCase(groupDetail.getString("pr_id"))&&policyName.equalsIgnoreCase(groupDetail.getString("Policy Type")))
                                    lifeFiltered.add(documentEntry);
                            }
                        }catch (JSONException je)
                        {
                            // Entries matched before a JSON error are kept and shown.
                            je.printStackTrace();
                        }

                        DocumentAdapter documentAdapter= new DocumentAdapter(getActivity(),lifeFiltered);
                        listDownload.setAdapter(documentAdapter);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            break;
            case 4 :
            {
                // Voluntary tab: same steps over voluntaryDocuments. fetchDocumentList fills that
                // list with the VB entries of all three policy types, so this spinner can list
                // policies of different types.
                voluntaryPolicies = new ArrayList<>();
                ivIndicatorMediclaim.setVisibility(View.INVISIBLE);
                ivIndicatorAccident.setVisibility(View.INVISIBLE);
                ivIndicatorLife.setVisibility(View.INVISIBLE);
                ivIndicatorVoluntary.setVisibility(View.VISIBLE);
                ivInfoMediclaim.setImageResource(R.mipmap.ic_infomenuinactive);
                ivInfoAccident.setImageResource(R.mipmap.ic_infomenuinactive);
                ivInfoLife.setImageResource(R.mipmap.ic_infomenuinactive);
                ivInfoVoluntary.setImageResource(R.mipmap.ic_infomenuactive);
                ivMediclaim.setImageResource(R.mipmap.mediclaim_inactive);
                ivAccident.setImageResource(R.mipmap.accident_inactive);
                ivLife.setImageResource(R.mipmap.life_inactive);
                ivVoluntary.setImageResource(R.mipmap.voluntaryactive);
                labelMediclaim.setTextColor(getResources().getColor(R.color.colordeselected));
                labelAccident.setTextColor(getResources().getColor(R.color.colordeselected));
                labelLife.setTextColor(getResources().getColor(R.color.colordeselected));
                labelVoluntary.setTextColor(getResources().getColor(R.color.colorselected));
                // The voluntary tab is last in order, so updateArrows only looks left of it.
                updateArrows(4);
                for(int i=0;i<voluntaryDocuments.size();i++)
                {
                    if (i==0)
                    {
                        PolicyItem policyItem = new PolicyItem();
                        policyItem.setPolicyId(voluntaryDocuments.get(i).getPolicyId());
                        policyItem.setPolicyName(voluntaryDocuments.get(i).getPolicyName());
                        policyItem.setPolicyType(voluntaryDocuments.get(i).getPolicyType());
                        voluntaryPolicies.add(policyItem);
                    }
                    else
                    {
                        // Same adjacent-only grouping. Entries of different types but with the
                        // same pr_id still collapse when adjacent and equally named.
                        if (!voluntaryDocuments.get(i - 1).getPolicyId().equalsIgnoreCase(voluntaryDocuments.get(i).getPolicyId()))
                        {
                            PolicyItem policyItem = new PolicyItem();
                            policyItem.setPolicyId(voluntaryDocuments.get(i).getPolicyId());
                            policyItem.setPolicyName(voluntaryDocuments.get(i).getPolicyName());
                            policyItem.setPolicyType(voluntaryDocuments.get(i).getPolicyType());
                            voluntaryPolicies.add(policyItem);
                        }
                        else
                        {
                            if (!voluntaryDocuments.get(i - 1).getPolicyName().equalsIgnoreCase(voluntaryDocuments.get(i).getPolicyName()))
                            {
                                PolicyItem policyItem = new PolicyItem();
                                policyItem.setPolicyId(voluntaryDocuments.get(i).getPolicyId());
                                policyItem.setPolicyName(voluntaryDocuments.get(i).getPolicyName());
                                policyItem.setPolicyType(voluntaryDocuments.get(i).getPolicyType());
                                voluntaryPolicies.add(policyItem);
                            }
                        }
                    }

                }
                PolicyAdapter2 policyAdapter = new PolicyAdapter2(getActivity(), voluntaryPolicies);
                spinnerPolicyRule.setAdapter(policyAdapter);
                spinnerPolicyRule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String policyId= voluntaryPolicies.get(position).getPolicyId();
                        // The Policy Type comparison keeps only documents of the selected item's
                        // type, even though this tab mixes types.
                        String policyName= voluntaryPolicies.get(position).getPolicyType();
                        voluntaryFiltered = new ArrayList<>();
                        try {
                            JSONObject report = new JSONObject(response);
                            JSONObject group = report.getJSONObject("Document List");
                            for (int m = 1; m <= group.length(); m++)
                            {
                                JSONObject groupDetail = group.getJSONObject("Number " + m);
                                DocumentEntry documentEntry= new DocumentEntry(groupDetail.getString("Document_Name"),groupDetail.getString("Document_Path"),
                                        groupDetail.getString("Policy Type"));
                                if (policyId.equalsIgnoreCase(groupDetail.getString("pr_id"))&&policyName.equalsIgnoreCase(groupDetail.getString("Policy Type")))
                                    voluntaryFiltered.add(documentEntry);
                            }
                        }catch (JSONException je)
                        {
                            // Entries matched before a JSON error are kept and shown.
                            je.printStackTrace();
                        }
                        DocumentAdapter documentAdapter= new DocumentAdapter(getActivity(),voluntaryFiltered);
                        listDownload.setAdapter(documentAdapter);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            break;
        }
    }







    /**
     * Runs the fetch off the UI thread and reports through the fragment's fields rather than a
     * result value. onPostExecute reads resultMessage and the category lists that
     * fetchDocumentList has written.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Created together with the task, so getActivity must be non-null when the task object is
         * constructed.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.show();
            // Touches outside the dialog do not dismiss it.
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Runs on the worker thread. fetchDocumentList catches its own exceptions, so
            // onPostExecute always follows.
            fetchDocumentList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the fragment is no longer attached, no views or resources are touched.
            if (getActivity() == null)
                return;
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            // SUCCESS is matched ignoring case.
            if (resultMessage.equalsIgnoreCase("SUCCESS"))
            {
                // show only the tabs that have documents and select the first of them
                int size=0;
                int type=0;
                llTab.setVisibility(View.VISIBLE);
                // Example: mediclaim empty, accident with two documents, life with one and
                // voluntary empty gives size 2 and type 2, so the accident tab is selected.
                if (mediclaimDocuments!=null&&mediclaimDocuments.size()>0){
                    // viewMargin is hidden as soon as any category has documents.
                    viewMargin.setVisibility(View.GONE);
                    size+=1;
                    type=1;
                    llMediclaim.setVisibility(View.VISIBLE);}
                else
                {llMediclaim.setVisibility(View.GONE);}

                if (accidentDocuments!=null&&accidentDocuments.size()>0)
                {
                    viewMargin.setVisibility(View.GONE);
                    size+=1;
                    llAccident.setVisibility(View.VISIBLE);
                    // type moves to 2 only when mediclaim had nothing; otherwise it stays 1.
                    if (type == 1){
                        type=1;
                    }
                    else
                        type=2;
                }
                else
                    llAccident.setVisibility(View.GONE);

                if (lifeDocuments!=null&&lifeDocuments.size()>0){
                    viewMargin.setVisibility(View.GONE);
                    size+=1;
                    // Life becomes the selection only if neither of the first two categories had
                    // documents.
                    if ((type != 1)&&(type != 2))
                        type=3;
                    llLife.setVisibility(View.VISIBLE);}
                else
                    llLife.setVisibility(View.GONE);

                if (voluntaryDocuments!=null&&voluntaryDocuments.size()>0){
                    viewMargin.setVisibility(View.GONE);
                    size+=1;
                    if ((type != 1)&&(type != 2)&&(type != 3))
                        type=4;
                    llVoluntary.setVisibility(View.VISIBLE);}
                else
                    llVoluntary.setVisibility(View.GONE);
                // The weight sum equals the number of visible tabs, 2 in the example above.
                llTab.setWeightSum(size);
                // When every list is empty, type stays 0 and selectCategory changes nothing.
                selectCategory(type);

            }
            else if (sessionMessage.contentEquals("Illigle Access.")||sessionMessage.contentEquals("Session TimeOut"))
            {
                // Needs allMembers to hold an entry. The first member is marked unverified before
                // DemoActivity opens with the session message.
                MemberRecord.allMembers.get(0).setVerified(false);
                Intent intent = new Intent(getActivity(), DemoActivity.class);
                intent.putExtra("from","fromprudent");
                intent.putExtra("isSessionTimout",true);
                intent.putExtra("msg",sessionMessage);
                // CLEAR_TOP together with finishAffinity closes this activity and those below it
                // with the same affinity, leaving DemoActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finishAffinity();
            }
            else
            {
                // Failure path: the tabs and list are hidden, and resultMessage is shown as the
                // error text, whatever it holds.
                llTab.setVisibility(View.GONE);
                tvError.setText(resultMessage);
                tvError.setVisibility(View.VISIBLE);
                listDownload.setVisibility(View.GONE);
                // The spinner is reset to a single placeholder entry, so no policy entries from an
                // earlier load stay selectable.
                String[] categories = new String[]{"Select Policy Rule"};
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.policyspinnertext, categories);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPolicyRule.setAdapter(dataAdapter);
            }
        }

        /**
         * Runs on the worker thread. It reads credentials from the first member record and wraps
         * ClientId, polHolderID and AccesstokenId into one JSON string with AppUtils.buildJson. It
         * sends that string as JsonString to GetDownloadList, together with the service key and
         * the stored IMEI, then routes each returned entry to a category list.
         */
        private void fetchDocumentList()
        {
            // Cleared first, so onPostExecute never sees a message from an earlier fetch.
            sessionMessage ="";
            try {
                // Throws if allMembers is empty. The catch at the end then leaves every list and
                // resultMessage as they were.
                clientId = MemberRecord.allMembers.get(0).getClientId();
                polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
                accessTokenId=MemberRecord.allMembers.get(0).getAccessToken();
                final String imeiNo=MemberRecord.allMembers.get(0).getDeviceImei();
                requestFlag="A";
                final String[] parms = new String[]{"ClientId", "polHolderID", "AccesstokenId"};
                String intCellId=""+ AppUtils.buildJson(parms,new String[]{""+clientId,""+polHolderId,""+accessTokenId});
                // The device id from AppUtils goes to the SoapClient constructor, separately from
                // the IMEI sent as a request parameter.
                String MobileId=AppUtils.getDeviceId(getActivity().getApplicationContext());
                SoapClient soapClient = new SoapClient(MobileId);
                String[] ps = new String[]{"JsonString","Key","IMEINO"};
                String[] vs = new String[]{""+intCellId, AppConstants.SERVICE_KEY,""+imeiNo};
                ServiceRequest request = new ServiceRequest();
                request.methodName = "GetDownloadList";
                request.paramNames = ps;
                request.paramValues = vs;
                request.requestType = 0;
                // Kept in the field so the spinner listeners can parse it again later.
                response = soapClient.callService(request);
                // The full response is logged only when the debug flag equals the string true,
                // ignoring case.
                if (DemoActivity.debugFlag.equalsIgnoreCase("true"))
                {
                    Log.e("TEST","Download Decrypted Response : "+response);
                }
                // Parsed before the error check, so a reply that is not a JSON object throws here
                // and is caught below.
                JSONObject report = new JSONObject(response);
                // An error reply is recognised by the text errormessage anywhere in the raw reply.
                // Each element of requeststatus overwrites resultMessage, so with two elements the
                // second message is shown.
                if (response.contains("errormessage"))
                {
                    JSONArray jsonArray = report.getJSONArray("requeststatus");
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String status = jsonObject.getString("errormessage");
                        resultMessage = status;
                    }
                }
                else
                {
                    // Entries sit under keys Number 1 to Number n, n being the key count. A gap in
                    // the numbering throws JSONException and ends parsing, keeping the entries
                    // already added.
                    JSONObject group = report.getJSONObject("Document List");
                    for (int m = 1; m <= group.length(); m++) {
                        JSONObject groupDetail = group.getJSONObject("Number " + m);
                        // Each entry has seven fields: name, path, Policy Type, Section_Name,
                        // pr_id, pr_nm and pr_pltype. A missing field throws and ends parsing.
                        DocumentEntry documentEntry = new DocumentEntry(groupDetail.getString("Document_Name"), groupDetail.getString("Document_Path"), groupDetail.getString("Policy Type"), groupDetail.getString("Section_Name"), groupDetail.getString("pr_id"), groupDetail.getString("pr_nm"), groupDetail.getString("pr_pltype"));
                        DocumentEntry policyEntry = new DocumentEntry(groupDetail.getString("pr_nm"), groupDetail.getString("pr_id"));
                        // Routing ignores case. GMC, GPA and GTL with pr_pltype ES go to
                        // mediclaim, accident and life respectively, and any of the three with VB
                        // goes to voluntary; for example, GTL with VB lands in voluntaryDocuments.
                        // Other combinations are not added anywhere but still count towards
                        // success.
                        if (groupDetail.getString("Policy Type").equalsIgnoreCase("GMC")&&groupDetail.getString("pr_pltype").equalsIgnoreCase("ES"))
                        {
                            mediclaimDocuments.add(documentEntry);
                        }
                        else if (groupDetail.getString("Policy Type").equalsIgnoreCase("GMC")&&groupDetail.getString("pr_pltype").equalsIgnoreCase("VB"))
                        {
                            voluntaryDocuments.add(documentEntry);
                        }
                        else if (groupDetail.getString("Policy Type").equalsIgnoreCase("GPA")&&groupDetail.getString("pr_pltype").equalsIgnoreCase("ES"))
                        {
                            accidentDocuments.add(documentEntry);
                        }
                        else if (groupDetail.getString("Policy Type").equalsIgnoreCase("GPA")&&groupDetail.getString("pr_pltype").equalsIgnoreCase("VB"))
                        {
                            voluntaryDocuments.add(documentEntry);
                        }
                        else if (groupDetail.getString("Policy Type").equalsIgnoreCase("GTL")&&groupDetail.getString("pr_pltype").equalsIgnoreCase("ES"))
                        {
                            lifeDocuments.add(documentEntry);
                        }
                        else if (groupDetail.getString("Policy Type").equalsIgnoreCase("GTL")&&groupDetail.getString("pr_pltype").equalsIgnoreCase("VB"))
                        {
                            voluntaryDocuments.add(documentEntry);
                        }
                        // Set inside the loop, so an empty Document List leaves resultMessage
                        // unchanged and onPostExecute takes a non-success branch.
                        resultMessage = "SUCCESS";
                    }
                }
            } catch (Exception e) {
                // Catches every exception, including a null response. The user learns of a failure
                // only through whatever resultMessage then holds.
                e.printStackTrace();
            }
        }

    }

    /**
     * Hides all six separator images, then shows those that suit tab k by checking which
     * neighbouring tab containers are visible, in the tab order mediclaim, accident, life,
     * voluntary. It reads visibility only, so it depends on onPostExecute having shown or hidden
     * the tabs first.
     */
    public void updateArrows(int k)
    {
        switch (k)
        {
            case 1: {
                ivShadowRightGmc.setVisibility(View.GONE);
                ivMediclaimRight.setVisibility(View.GONE);
                ivAccidentLeft.setVisibility(View.GONE);
                ivAccidentRight.setVisibility(View.GONE);
                ivLifeLeft.setVisibility(View.GONE);
                ivLifeRight.setVisibility(View.GONE);

              // Mediclaim is the first tab, so only a right-hand image is chosen, and the first
              // check that finds a visible tab decides which. For example, accident hidden and
              // life visible shows ivAccidentRight.
              if (llAccident.getVisibility() == View.VISIBLE) {
                    ivMediclaimRight.setVisibility(View.VISIBLE);
                } else if (llLife.getVisibility() == View.VISIBLE) {
                    ivAccidentRight.setVisibility(View.VISIBLE);
                } else if (llLife.getVisibility() == View.VISIBLE) {
                    ivLifeRight.setVisibility(View.VISIBLE);
                }

                break;
            }
            case 2:
            {
                ivShadowRightGmc.setVisibility(View.GONE);
                ivMediclaimRight.setVisibility(View.GONE);
                ivAccidentLeft.setVisibility(View.GONE);
                ivAccidentRight.setVisibility(View.GONE);
                ivLifeLeft.setVisibility(View.GONE);
                ivLifeRight.setVisibility(View.GONE);
                // For accident, the mediclaim shadow and the right-hand image are decided
                // independently, so both can appear. With all tabs visible, ivShadowRightGmc and
                // ivAccidentRight are shown.
                if (llMediclaim.getVisibility() == View.VISIBLE) {
                    ivShadowRightGmc.setVisibility(View.VISIBLE);
                }

                if (llLife.getVisibility() == View.VISIBLE) {
                    ivAccidentRight.setVisibility(View.VISIBLE);
                } else if (llVoluntary.getVisibility() == View.VISIBLE) {
                    ivLifeRight.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 3: {
                ivShadowRightGmc.setVisibility(View.GONE);
                ivMediclaimRight.setVisibility(View.GONE);
                ivAccidentLeft.setVisibility(View.GONE);
                ivAccidentRight.setVisibility(View.GONE);
                ivLifeLeft.setVisibility(View.GONE);
                ivLifeRight.setVisibility(View.GONE);
                // For life, the right-hand image depends on voluntary, and the left-hand image on
                // accident, falling back to the mediclaim shadow. With all tabs visible,
                // ivLifeRight and ivAccidentLeft are shown.
                if (llVoluntary.getVisibility() == View.VISIBLE) {
                    ivLifeRight.setVisibility(View.VISIBLE);
                }

                if (llAccident.getVisibility() == View.VISIBLE) {
                    ivAccidentLeft.setVisibility(View.VISIBLE);
                } else if (llMediclaim.getVisibility() == View.VISIBLE) {
                    ivShadowRightGmc.setVisibility(View.VISIBLE);
                }
               break;
            }
            case 4:
            {
                ivShadowRightGmc.setVisibility(View.GONE);
                ivMediclaimRight.setVisibility(View.GONE);
                ivAccidentLeft.setVisibility(View.GONE);
                ivAccidentRight.setVisibility(View.GONE);
                ivLifeLeft.setVisibility(View.GONE);
                ivLifeRight.setVisibility(View.GONE);
              // Voluntary is the last tab, so only one left-hand image is shown, taken from the
              // nearest visible tab to its left: life, then accident, then mediclaim.
              if (llLife.getVisibility() == View.VISIBLE) {
                    ivLifeLeft.setVisibility(View.VISIBLE);
                } else if (llAccident.getVisibility() == View.VISIBLE) {
                    ivAccidentLeft.setVisibility(View.VISIBLE);
                } else if (llMediclaim.getVisibility() == View.VISIBLE) {
                    ivShadowRightGmc.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }



}
