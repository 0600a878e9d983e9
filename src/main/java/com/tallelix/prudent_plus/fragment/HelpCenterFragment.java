/*
 * Shows help-center contacts grouped by insurance category tabs and by level inside each tab. On
 * creation it reads the first member record's ids and token and, if online, runs FetchHelpTask.
 * That task calls the GetClickToConnect SOAP operation off the main thread through fetchHelpData,
 * which leaves its outcome in the shared fields status, resultMessage and responseJson.
 * onPostExecute shows only the tabs whose category keys appear in the response and selects the
 * first of them. selectTab highlights a tab and calls parseLevels, which rebuilds levelList, and
 * showGroups binds that list to the expandable list through GroupListAdapter.
 */
package com.tallelix.prudent_plus.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.LoginActivity;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.ChildViewHolder;
import com.tallelix.prudent_plus.model.ContactDetail;
import com.tallelix.prudent_plus.model.GroupViewHolder;
import com.tallelix.prudent_plus.model.HelpGroup;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.adapters.ContactDetailsAdapter;
import com.tallelix.prudent_plus.network.NetworkUtil;
import com.tallelix.prudent_plus.network.SoapClient;
import com.tallelix.prudent_plus.utils.AppConstants;
import com.tallelix.prudent_plus.utils.AppUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpCenterFragment extends Fragment {
    ImageView gpaIcon, gmcIcon, gtlIcon, generalIcon;
    ImageView gpaIndicator, gmcIndicator, gtlIndicator, generalIndicator;

    View marginView;
    LinearLayout tabLayout,generalLayout,gmcLayout,gpaLayout,gtlLayout;
    /**
     * Replaced with a new list for each level in parseLevels, so it ends up holding only the last
     * level's contacts.
     */
    ArrayList<ContactDetail> empList;
    /**
     * Shared between parseLevels, showGroups and the current GroupListAdapter, which holds this
     * same reference; parseLevels clears and refills it on every tab selection.
     */
    ArrayList<HelpGroup> levelList;
    ExpandableListView expandableList;
    /**
     * One row per level and exactly one column; the adapter's group and child counts come from its
     * dimensions.
     */
    String[][] groupData;

    TextView errorText;
    String statusText = "",messageText = "",detailText = "";
    /**
     * responseJson stays empty until a successful call; parsing an empty string throws
     * JSONException, which parseLevels turns into the "No Record" message.
     */
    String clientId,polHolderId,accessToken,responseJson = "",imei = "";
    /**
     * Written by fetchHelpData on the background thread and read by onPostExecute on the main
     * thread after the task finishes.
     */
    String resultMessage, status;
    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_helpcenter, container, false);

        expandableList = (ExpandableListView) rootView.findViewById(R.id.expandableListView1);
        tabLayout = (LinearLayout)rootView.findViewById(R.id.lltab);
        // Hidden until a successful response decides which category tabs exist.
        tabLayout.setVisibility(View.GONE);
        generalLayout = (LinearLayout)rootView.findViewById(R.id.llGeneral);
        gmcLayout = (LinearLayout)rootView.findViewById(R.id.llGmc);
        gpaLayout = (LinearLayout)rootView.findViewById(R.id.llGpa);
        gtlLayout = (LinearLayout)rootView.findViewById(R.id.llGtl);
        generalIcon = (ImageView)rootView.findViewById(R.id.ivGeneral);
        gmcIcon = (ImageView)rootView.findViewById(R.id.ivGmc);
        gpaIcon = (ImageView)rootView.findViewById(R.id.ivGpa);
        gtlIcon= (ImageView)rootView.findViewById(R.id.ivGtl);
        generalIndicator=(ImageView)rootView.findViewById(R.id.ivIndicatorGeneral);
        gmcIndicator=(ImageView)rootView.findViewById(R.id.ivIndicatorGmc);
        gpaIndicator=(ImageView)rootView.findViewById(R.id.ivIndicatorGpa);
        gtlIndicator=(ImageView)rootView.findViewById(R.id.ivIndicatorGtl);
        marginView=rootView.findViewById(R.id.viewMargin);
        levelList = new ArrayList<>();
        empList = new ArrayList<>();
        String sessionKey = getString(R.string.sessionfilename);
        SharedPreferences userSessionPref = getActivity().getSharedPreferences(sessionKey, 0);
        // Assumes MemberRecord.allMembers already holds at least one record; an empty list throws
        // here before any view is wired.
        polHolderId = MemberRecord.allMembers.get(0).getPolicyHolderId();
        clientId = MemberRecord.allMembers.get(0).getClientId();
        accessToken = MemberRecord.allMembers.get(0).getAccessToken();
        imei = userSessionPref.getString("IMEI", "");

        errorText = (TextView) rootView.findViewById(R.id.error_mark);

        // Offline, no request is made and the tab strip stays hidden.
        if (NetworkUtil.isOnline(getActivity())) {
            errorText.setVisibility(View.GONE);
        new FetchHelpTask().execute();
        }
        else
        {
            marginView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getResources().getString(R.string.InternetConnection));
        }


        // Tab numbers 1 to 4 map to the General, GMC, GPA and GTL cases in selectTab.
        generalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
                    public void onClick(View view)
            {

                selectTab(1);
            }
                });
        gmcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                selectTab(2);
            }
        });
        gpaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                selectTab(3);
            }
        });
        gtlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                selectTab(4);
            }
        });

        return rootView;
    }
    /**
     * Runs on the background thread and touches no views. A null reply or "Network Error" gives
     * Failed; a JSON reply containing requeststatus gives Failed with that entry's errormessage;
     * any other JSON reply is kept in responseJson as SUCCESS. Any exception gives Failed with
     * "Error".
     */
    public void fetchHelpData() {
        try {
            String opName = "GetClickToConnect";
            // Reset first so a result from an earlier call cannot carry over into this one.
            resultMessage = "";
            status = "";
            String[] stParameters = {"ClientId", "polHolderID", "AccesstokenId"};
            // Concatenating with an empty string turns a null id into the text "null" instead of
            // throwing.
            String[] stArguments = {"" + clientId, "" + polHolderId, accessToken};

            String stJsonString = AppUtils.buildJson(stParameters, stArguments);
            String server = AppUtils.getServiceUrl(getActivity());

            String[] stTags = {"JsonString", "ClientId", "polHolderID", "Key", "IMEINO"};
            // IMEINO is filled from the first member record's getDeviceImei(), not from the imei
            // field read from preferences.
            String[] stValues = {"" + stJsonString, "" + clientId, "" + polHolderId, AppConstants.SERVICE_KEY, "" + MemberRecord.allMembers.get(0).getDeviceImei() };

            ServiceRequest service = new ServiceRequest();
            service.methodName = opName;
            service.paramNames = stTags;
            service.paramValues = stValues;
            service.requestType = 0;
            SoapClient soapObject = new SoapClient(server);

            resultMessage = soapObject.callService(service);
            if (resultMessage == null || resultMessage.equalsIgnoreCase("Network Error")) {
                status = "Failed";
            } else {

                JSONObject jsonObj = new JSONObject(resultMessage);
                // The presence of requeststatus alone marks a server-side failure, whatever else
                // the reply holds.
                if (jsonObj.has("requeststatus")) {
                    JSONArray requestStatusArray = jsonObj.getJSONArray("requeststatus");
                    // Only the first status entry is read; an empty array throws JSONException and
                    // ends as Failed with "Error".
                    JSONObject requeststatusObject = requestStatusArray.getJSONObject(0);

                    resultMessage = requeststatusObject.getString("errormessage");

                    status = "Failed";
                } else {
                    // responseJson changes only on success, so a failed call leaves any earlier
                    // body in place.
                    responseJson = resultMessage;
                    status = "SUCCESS";
                }

            }

        }
        catch (JSONException e) {
            // Reached when the reply is not a JSON object, for example plain text from the
            // service.
            e.printStackTrace();
            status = "Failed";
            resultMessage = "Error";

        }
        catch (Exception e) {
            status = "Failed";
            resultMessage = "Error";
            e.printStackTrace();
        }
    }


    private class FetchHelpTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog progressDialog;

        public FetchHelpTask() {
            // Built in the constructor, so the task must be created while the fragment is attached
            // to an activity.
            progressDialog = new ProgressDialog(HelpCenterFragment.this.getActivity());
        }

        @Override
        protected void onPreExecute() {
            /*... SHOW PROGRESS DIALOG ...*/
            super.onPreExecute();
            progressDialog.setMessage(" Please wait...");
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            fetchHelpData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the fragment has been detached while the request ran, it returns before touching
            // any view.
            if (getActivity() == null)
                return;
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The else on the outer branch pairs with this condition and not with the nested check
            // below, so every failure falls through to the session test.
            if (status.equalsIgnoreCase("SUCCESS") && !resultMessage.equalsIgnoreCase(""))
                if (status.equalsIgnoreCase("SUCCESS"))
                {
                    marginView.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.VISIBLE);
                    try {
                        // Example: a reply with only GMC and GTL keys hides General and GPA, ends
                        // with count 2 and defaultTab 2, and opens the GMC tab.
                        int count = 0,defaultTab = 0;
                        JSONObject jsonObj = new JSONObject(responseJson);
                        // the first category present becomes the selected tab
                        if(jsonObj.has("General"))
                        {
                            generalLayout.setVisibility(View.VISIBLE);
                            count++;
                            defaultTab = 1;
                        }
                        else
                            generalLayout.setVisibility(View.GONE);
                        if(jsonObj.has("GMC"))
                        {
                            gmcLayout.setVisibility(View.VISIBLE);
                            count++;
                            if(defaultTab == 0)
                                defaultTab = 2;
                        }
                        else
                            gmcLayout.setVisibility(View.GONE);
                        if(jsonObj.has("GPA"))
                        {
                            gpaLayout.setVisibility(View.VISIBLE);
                            count++;
                            if(defaultTab == 0)
                                defaultTab = 3;
                        }
                        else
                            gpaLayout.setVisibility(View.GONE);
                        if(jsonObj.has("GTL"))
                        {
                            gtlLayout.setVisibility(View.VISIBLE);
                            count++;
                            if(defaultTab == 0)
                                 defaultTab = 4;
                        }
                        else
                            gtlLayout.setVisibility(View.GONE);


                        // The weight sum matches the number of visible tabs.
                        tabLayout.setWeightSum(count);
                        // If no category key is present, defaultTab stays 0, selectTab matches no
                        // case, and the list is left unchanged.
                        selectTab(defaultTab);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else {
                    tabLayout.setVisibility(View.GONE);
                    errorText.setText(resultMessage);
                    errorText.setVisibility(View.VISIBLE);
                    expandableList.setVisibility(View.GONE);
                }
            else {
                // Both messages must match exactly, including case; they mark the member
                // unverified, reopen login with the message, and finish this activity.
                if (resultMessage.contentEquals("Illigle Access.") || resultMessage.contentEquals("Session TimeOut"))
                {
                    MemberRecord.allMembers.get(0).setVerified(false);
                    Intent it = new Intent(getActivity(), LoginActivity.class);
                    it.putExtra("from", "fromprudent");
                    it.putExtra("isSessionTimout", true);
                    it.putExtra("msg", resultMessage);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    getActivity().finish();
                } else {
                    // Every other failure, including the generic "Error", shows the message text
                    // in place of the tabs and list.
                    tabLayout.setVisibility(View.GONE);
                    errorText.setText(resultMessage);
                    errorText.setVisibility(View.VISIBLE);
                    expandableList.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Each case shows one indicator, sets the chosen icon to red and the others to grey, then
     * parses that category from responseJson. Values outside 1 to 4 do nothing.
     */
    public void selectTab(int tab)
    {    switch (tab)
    {
       case 1:

         generalIndicator.setVisibility(View.VISIBLE);
         gmcIndicator.setVisibility(View.INVISIBLE);
         gpaIndicator.setVisibility(View.INVISIBLE);
         gtlIndicator.setVisibility(View.INVISIBLE);
         generalIcon.setImageResource(R.drawable.general_red);
         gmcIcon.setImageResource(R.drawable.gmc_grey);
         gpaIcon.setImageResource(R.drawable.gpa_grey);
         gtlIcon.setImageResource(R.drawable.gtl_grey);

         parseLevels(responseJson,"General");
         break;
       case 2:
           generalIndicator.setVisibility(View.INVISIBLE);
           gmcIndicator.setVisibility(View.VISIBLE);
           gpaIndicator.setVisibility(View.INVISIBLE);
           gtlIndicator.setVisibility(View.INVISIBLE);
           generalIcon.setImageResource(R.drawable.general_grey);
           gmcIcon.setImageResource(R.drawable.gmc_red);
           gpaIcon.setImageResource(R.drawable.gpa_grey);
           gtlIcon.setImageResource(R.drawable.gtl_grey);
           parseLevels(responseJson,"GMC");
           break;
       case 3:
           generalIndicator.setVisibility(View.INVISIBLE);
           gmcIndicator.setVisibility(View.INVISIBLE);
           gpaIndicator.setVisibility(View.VISIBLE);
           gtlIndicator.setVisibility(View.INVISIBLE);
           generalIcon.setImageResource(R.drawable.general_grey);
           gmcIcon.setImageResource(R.drawable.gmc_grey);
           gpaIcon.setImageResource(R.drawable.gpa_red);
           gtlIcon.setImageResource(R.drawable.gtl_grey);
           parseLevels(responseJson,"GPA");
           break;
       case 4:
           generalIndicator.setVisibility(View.INVISIBLE);
           gmcIndicator.setVisibility(View.INVISIBLE);
           gpaIndicator.setVisibility(View.INVISIBLE);
           gtlIndicator.setVisibility(View.VISIBLE);
           generalIcon.setImageResource(R.drawable.general_grey);
           gmcIcon.setImageResource(R.drawable.gmc_grey);
           gpaIcon.setImageResource(R.drawable.gpa_grey);
           gtlIcon.setImageResource(R.drawable.gtl_red);

           parseLevels(responseJson,"GTL");
           break;

    }


    }
    /**
     * A null or empty list hides the expandable list and shows text. Otherwise it rebuilds
     * groupData and installs a fresh adapter on each call.
     */
    public void showGroups(ArrayList<HelpGroup> levelList,String text)
    {
        if (levelList != null && levelList.size() > 0)
        {
            errorText.setVisibility(View.GONE);

            int[] arraySize = new int[2];
            arraySize[0] = levelList.size();
            arraySize[1] = 1;
            // Array.newInstance with dimensions {n, 1} yields a String[n][1], the same as new
            // String[n][1].
            groupData = (String[][]) Array.newInstance(String.class, arraySize);
            for (int i = 0; i < groupData.length; i++) {
                // This "Level: " text is read by the adapter only as a non-null child key; group
                // titles come from the HelpGroup names.
                groupData[i][0] = "Level: " +levelList.get(i).getName();
            }
            expandableList.setAdapter(new GroupListAdapter(getActivity(), groupData,levelList));
            // The indicator bounds are computed from the list's current position and width.
            expandableList.setIndicatorBounds(expandableList.getRight() - 30, expandableList.getWidth());
            errorText.setVisibility(View.GONE);
            expandableList.setVisibility(View.VISIBLE);
        } else {
            errorText.setText(text);
            errorText.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);

        }
    }
    /**
     * Expects responseJson shaped as {tag: [{levelName: [contact, ...], ...}]} and reads only the
     * first object of the tag's array. Each key of that object becomes one HelpGroup.
     */
    public void parseLevels(String responseJson,String dataTag) {
        try {

            List<String> keys = new ArrayList<>();
            // Clearing the shared list also empties the groups of the adapter that is currently
            // set, until showGroups replaces it.
            if (levelList != null)
                levelList.clear();
            JSONObject obj = new JSONObject(responseJson);
            if (obj.has(dataTag)) {
                JSONObject levelObject = obj.getJSONArray(dataTag).getJSONObject(0);

                Log.e("ParseData: ", "" + levelObject.keys());

                Iterator<String> iterator = levelObject.keys();

                while (iterator.hasNext())
                    keys.add(iterator.next());
                // Natural String order, so a key "L10" sorts before "L2".
                Collections.sort(keys);


                for (int index = 0; index < keys.size(); index++) {
                    String levelName = keys.get(index);

                    // A new list for each level keeps groups from sharing one contact list.
                    empList = new ArrayList<>();
                    JSONArray levelArray = levelObject.getJSONArray(levelName);

                    // Every contact must carry all five fields; a missing one throws
                    // JSONException, which is logged, and only the levels read before it show.
                    for (int i = 0; i < levelArray.length(); i++) {

                        JSONObject empObject = levelArray.getJSONObject(i);
                        ContactDetail emp = new ContactDetail();
                        emp.setLevel(empObject.getString("Level"));
                        emp.setEmpName(empObject.getString("EmpName"));
                        emp.setDesignation(empObject.getString("Designation"));
                        emp.setContactNo(empObject.getString("ContactNo"));
                        emp.setEmailId(empObject.getString("EmailID"));

                        empList.add(emp);
                    }

                    HelpGroup group = new HelpGroup();
                    group.setName(levelName);
                    group.setItems(empList);
                    levelList.add(group);

                }

            }
            // When dataTag is absent, levelList stays empty and "No Record" is shown.
            showGroups(levelList,"No Record");

        } catch (JSONException e) {
            Log.e("ParseData: ", "" + e.toString());

            e.printStackTrace();
            // The list shown reads levelList, which was emptied above.
            showGroups(levelList,"No Record");
        }

    }


    /**
     * Adapts levels as groups, each with a single child row. That row hosts a nested list of the
     * level's contacts built by ContactDetailsAdapter.
     */
    public class GroupListAdapter extends BaseExpandableListAdapter implements ExpandableListAdapter {
        ArrayList<HelpGroup> groups = new ArrayList<>();
        private String[][] groupData;

        private LayoutInflater inflater;
        Activity activity;


        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns the groupData cell, not a ContactDetail.
            return getChildText(groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns a synthetic "group-N" string rather than the HelpGroup.
            return getGroupKey(groupPosition);
        }

        public GroupListAdapter(Activity activity, String[][] groupData, ArrayList<HelpGroup> groups) {
            this.groupData = groupData;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.activity = activity;
            this.groups = groups;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);

            int size = getGroupCount();
            for (int i = 0; i < size; i++) {
                if (i != groupPosition) {
                    expandableList.collapseGroup(i);
                }
            }
        }

        /**
         * Only childPosition 0 is valid, since each groupData row has length 1.
         */
        public String getChildText(int groupPosition, int childPosition) {
            return groupData[groupPosition][childPosition];
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // This is always 1, because showGroups builds each row with one column.
            return groupData[groupPosition].length;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            String key = getChildText(groupPosition, childPosition);
            // Every cell was filled in showGroups, so this branch runs and a new view is inflated
            // each time; convertView is never reused.
            if (key != null) {
                convertView = inflater.inflate(R.layout.helpcenter_childview, null);
                ChildViewHolder holder = new ChildViewHolder(convertView);
                // A new nested adapter is built on every bind from the group's contact list.
                ContactDetailsAdapter adapter1 = new ContactDetailsAdapter(groups.get(groupPosition).getItems(),activity);
                holder.list.setAdapter(adapter1);
                adapter1.notifyDataSetChanged();
            }
            return convertView;
        }

        public String getGroupKey(int groupPosition) {
            // Never null, so the check in getGroupView always passes.
            return "group-" + groupPosition;
        }

        @Override
        public int getGroupCount() {

            return groupData.length;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions; each parse installs a new adapter, so positions do not shift
            // within one adapter.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String key = getGroupKey(groupPosition);

            if (key != null) {

                convertView = inflater.inflate(R.layout.list_item, null);
                GroupViewHolder holder = new GroupViewHolder(convertView);
                convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                // The title is the raw level key from the response.
                holder.titleView.setText(groups.get(groupPosition).getName());
                // Expanded groups get a blue title background and a minus icon, collapsed ones a
                // plus icon. The view is freshly inflated each time, so no styling carries over
                // from an earlier state.
                if (isExpanded) {
                    holder.titleView.setBackgroundColor(Color.parseColor("#1665A8"));
                    holder.background.setBackgroundResource(R.drawable.edittext_bachgroundstraight);
                    holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                    holder.iconView.setImageResource(R.drawable.minus);
                } else {
                    holder.background.setBackgroundResource(R.drawable.expand_whitebg);
                    holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                    holder.iconView.setImageResource(R.drawable.plus);
                }


            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            // Child rows are selectable, though no click handling for them appears here.
            return true;
        }

    }
}
