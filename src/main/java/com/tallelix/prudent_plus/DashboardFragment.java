/*
 * Builds a navigation screen: it inflates the layout, fills a profile header and a scrolling
 * notice from stored preferences and the shared member list, and turns each tile into a jump to
 * MainActivity_new. onCreateView first checks that MemberRecord.allMembers holds at least one
 * entry and marks the first as verified; if the list is empty it closes the host activity and
 * skips all wiring, because initViews reads element zero. Every tile handler starts
 * MainActivity_new with an integer position extra that picks the destination screen plus a from
 * extra, then finishes the host activity so it leaves the back stack.
 */
package com.tallelix.prudent_plus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.model.MemberRecord;

public class DashboardFragment extends Fragment{
    /**
     * Tile containers found in initViews; each one gets a click listener that opens one screen of
     * MainActivity_new.
     */
    LinearLayout ecardButton;
    LinearLayout myClaimsButton;
    LinearLayout myPolicyButton;
    LinearLayout prusperButton;
    LinearLayout ecardsButton;
    LinearLayout networkHospitalButton;
    LinearLayout contactUsLayout;
    LinearLayout aboutPrudentLayout;
    LinearLayout supportButton;
    LinearLayout downloadsButton;
    LinearLayout changePasswordButton;
    LinearLayout threeRowLayout;

    /**
     * Labels under the tiles and in the header; only profileName and profileOfficialId are
     * written, from the NAME and OFFICIAL_MAILID preference keys.
     */
    TextView networkHospitalLabel;
    TextView supportLabel;
    TextView downloadLabel;
    TextView ecardsLabel;
    TextView myClaimsLabel;
    TextView myPolicyLabel;
    TextView profileName;
    TextView profileOfficialId;

    String unusedTextOne = "";
    String unusedTextTwo = "";
    String unusedTextThree = "";
    String unusedTextFour = "";
    String unusedTextFive = "";
    String unusedTextSix = "";
    LinearLayout dashboardBanner;
    /**
     * Inflated view kept from onCreateView and handed to initViews for every lookup.
     */
    View rootView;
    /**
     * Opened in onCreateView before initViews runs; initViews reads it, so that order must hold.
     */
    SharedPreferences prefs;
    LinearLayout profileLayout;
    /**
     * marqueeMessage holds the first member's notice as text and marqueeValue is the copy tested
     * to decide whether the notice row shows.
     */
    TextView marqueeText;
    String marqueeValue;
    LinearLayout marqueeLayout;
    String marqueeMessage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(com.tallelix.prudent_plus.R.layout.demolayout, container, false);
        // Mode 0 is private mode, so only this app reads the file that holds the profile name and
        // mail id.
        prefs = getActivity().getSharedPreferences("PinLockPrefs", 0);

        // Element zero is read here and again in initViews, so an empty or null list must stop
        // before wiring.
        if (MemberRecord.allMembers!=null && MemberRecord.allMembers.size()>0){
            MemberRecord.allMembers.get(0).setVerified(true);
        }else {
            // With no member loaded the host activity is closed and the bare inflated view is
            // returned, with no listeners set.
            getActivity().finish();
            return rootView;
        }
        initViews(rootView);

        return rootView;
    }



    private void initViews(View rootView) {
        Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");

        networkHospitalButton = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.ibNetworkHospital);
        supportButton = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.ibSupport);
        downloadsButton = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.ibDownloads);
        ecardButton = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.ll_ecard);
        myClaimsButton = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.ibMyClaims);
        prusperButton = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.ll_prusper);
        myPolicyButton = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.ibMyPolicy);
        ecardsButton = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.ibEcards);
        dashboardBanner = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.dashboard_banner);
        profileLayout = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.lb_profile);
        changePasswordButton = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.ib_changePass);
        aboutPrudentLayout = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.ibaboutprudent);
        contactUsLayout = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.ibcontactus);
        threeRowLayout = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.llthreerow1);

        networkHospitalLabel = (TextView) rootView.findViewById(com.tallelix.prudent_plus.R.id.tvNetworkHospital);
        supportLabel = (TextView) rootView.findViewById(com.tallelix.prudent_plus.R.id.tvSupport);
        downloadLabel = (TextView) rootView.findViewById(com.tallelix.prudent_plus.R.id.tvDownload);
        myClaimsLabel = (TextView) rootView.findViewById(com.tallelix.prudent_plus.R.id.tvMyClaims);
        myPolicyLabel = (TextView) rootView.findViewById(com.tallelix.prudent_plus.R.id.tvMyPolicy);
        ecardsLabel = (TextView) rootView.findViewById(com.tallelix.prudent_plus.R.id.tvEcards);
        profileName = (TextView) rootView.findViewById(com.tallelix.prudent_plus.R.id.profile_name);
        // A missing key yields an empty string, so the header shows blank rather than failing.
        profileName.setText(prefs.getString("NAME",""));
        profileOfficialId = (TextView) rootView.findViewById(com.tallelix.prudent_plus.R.id.profile_officialId);
        profileOfficialId.setText(prefs.getString("OFFICIAL_MAILID",""));
        marqueeText = (TextView)rootView.findViewById(com.tallelix.prudent_plus.R.id.tvMarquee);
        marqueeLayout = (LinearLayout)rootView.findViewById(com.tallelix.prudent_plus.R.id.marqueelayout);


        // Appending an empty string turns a null notice into the four-letter text null; for
        // example null becomes "null" and is hidden by the check below, while "Renewal due" is
        // shown.
        marqueeMessage = MemberRecord.allMembers.get(0).getMarqueeText()+"";
        marqueeValue = marqueeMessage;

        // The case-insensitive test also hides values such as NULL; the null comparison comes
        // after two method calls, so it only applies to a value that got past them.
        if (marqueeValue.equalsIgnoreCase("") || marqueeValue.equalsIgnoreCase("null") || marqueeValue == null) {
            marqueeLayout.setVisibility(LinearLayout.GONE);
        } else {
            marqueeLayout.setVisibility(LinearLayout.VISIBLE);
            marqueeText.setText(marqueeValue+"");
            // A TextView set to marquee ellipsizing only scrolls while selected, so this call
            // starts the scrolling.
            marqueeText.setSelected(true);
        }

        // Opens position 3, the hospital search screen per the inline comment.
        networkHospitalButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This bundle is never attached to the intent; only the extras put on the intent
                // reach MainActivity_new, and the same pattern recurs in the handlers below.
                Bundle toFragment=new Bundle();
                toFragment.putInt("position",3);//Hospital Search
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtra("position",3);//Hospital Search
                intent.putExtra("from", "fromprudent");
                DashboardFragment.this.startActivity(intent);
                // The slide animation must be set right after startActivity to apply to this
                // transition.
                getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                // Finishing the host removes the dashboard from the back stack, so back from the
                // target screen does not return here.
                getActivity().finish();


            }
        });

        // Opens position 5, the support screen.
        supportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle toFragment=new Bundle();
                toFragment.putInt("position",5);//Support
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtra("position",5);//Support
                intent.putExtra("from", "fromprudent");
                DashboardFragment.this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                getActivity().finish();

            }
        });

        // Opens position 15, downloads.
        downloadsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle toFragment=new Bundle();
                toFragment.putInt("position",15);//downloads
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtra("position",15);
                intent.putExtra("from", "fromprudent");
                DashboardFragment.this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                getActivity().finish();
            }
        });

        // Opens position 2, the same destination as ecardsButton.
        ecardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle toFragment=new Bundle();
                toFragment.putInt("position",2);
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtra("position",2);
                intent.putExtra("from", "fromprudent");

                DashboardFragment.this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                getActivity().finish();
            }
        });

        // Opens position 1, claims.
        myClaimsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle toFragment=new Bundle();
                toFragment.putInt("position",1);//Claims
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtra("position",1);//Claims
                intent.putExtra("from", "fromprudent");

                DashboardFragment.this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                getActivity().finish();

            }
        });

        // Sends position 3, the same destination as networkHospitalButton.
        prusperButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle toFragment=new Bundle();
                toFragment.putInt("position",3);//Network Hospital
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtra("position",3);//Network Hospital
                intent.putExtra("from", "fromprudent");

                DashboardFragment.this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                getActivity().finish();


            }
        });

        // Opens position 0, the policy list per the inline comment.
        myPolicyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle toFragment=new Bundle();
                toFragment.putInt("position",0);//PolicyList
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtra("position",0);
                intent.putExtra("from", "fromprudent");

                DashboardFragment.this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                getActivity().finish();

            }
        });

        // Opens position 2, the same as ecardButton.
        ecardsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle toFragment=new Bundle();
                toFragment.putInt("position",2);
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtra("position",2);
                intent.putExtra("from", "fromprudent");

                DashboardFragment.this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                getActivity().finish();
            }
        });

        // Opens position 13, the same as threeRowLayout.
        dashboardBanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle toFragment=new Bundle();
                toFragment.putInt("position",13);//Policy List
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtra("position",13);//Policy list
                intent.putExtra("from", "fromprudent");


                DashboardFragment.this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                getActivity().finish();


            }
        });

        // Opens position 6, the profile screen; no transition override is set, so the default
        // animation plays.
        profileLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle toFragment=new Bundle();
                toFragment.putInt("position",6);//My Profile
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtra("position",6);// My Profile
                intent.putExtra("from", "fromprudent");
                DashboardFragment.this.startActivity(intent);

                getActivity().finish();
            }
        });

        // Opens position 14, change password, also with the default animation.
        changePasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle toFragment=new Bundle();
                toFragment.putInt("position",14);//Change PAssword
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtra("position",14);// Change Password
                intent.putExtra("from", "fromprudent");
                DashboardFragment.this.startActivity(intent);

                getActivity().finish();
            }
        });

        // The bundle and the direct extra both carry 7 under the same key, so the result is
        // position 7 either way.
        contactUsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 7);
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtras(bundle);
                intent.putExtra("position",7);//Contact US
                intent.putExtra("from", "fromprudent");
                DashboardFragment.this.startActivity(intent);

                getActivity().finish();
            }
        });

        // putExtras copies position 11 from the bundle, then putExtra on the same key replaces it,
        // so MainActivity_new receives 10.
        aboutPrudentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", 11);
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtras(bundle);
                intent.putExtra("position",10);
                intent.putExtra("from", "fromprudent");

                DashboardFragment.this.startActivity(intent);

                getActivity().finish();
            }
        });

        // Opens position 13, the same as dashboardBanner.
        threeRowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle toFragment=new Bundle();
                toFragment.putInt("position",13);//Policy List
                Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity_new.class);
                intent.putExtra("position",13);//Policy list
                intent.putExtra("from", "fromprudent");


                DashboardFragment.this.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                getActivity().finish();


            }
        });

    }


    /**
     * The unattached bundle holds 6, but the intent itself carries position 7, so this opens the
     * contact screen.
     */
    public void OnClickMyProfile(View v) {
        Bundle toFragment=new Bundle();
        toFragment.putInt("position",6);
        Intent intent = new Intent(this.getActivity(), MainActivity_new.class);
        intent.putExtra("position",7);//Contact US
        intent.putExtra("from", "fromprudent");

        startActivity(intent);

        getActivity().finish();

    }

    /**
     * Here the bundle is merged into the intent, so position 8 does reach MainActivity_new.
     */
    public void OnClickHelpCenter(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", 8);
        Intent intent = new Intent(this.getActivity(), MainActivity_new.class);
        intent.putExtras(bundle);
        intent.putExtra("from", "fromprudent");

        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Sends position 13 directly on the intent.
     */
    public void OnClickPolicyList(View v) {
        Bundle toFragment=new Bundle();
        toFragment.putInt("position",13);
        Intent intent = new Intent(this.getActivity(), MainActivity_new.class);
        intent.putExtra("position",13);//Policy List
        intent.putExtra("from", "fromprudent");

        startActivity(intent);
        getActivity().finish();

    }
    /**
     * Sends position 9 through the merged bundle.
     */
    public void OnClickSearchHsp(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", 9);
        Intent intent = new Intent(this.getActivity(), MainActivity_new.class);
        intent.putExtras(bundle);
        intent.putExtra("from", "fromprudent");

        startActivity(intent);
        getActivity().finish();
    }
    /**
     * Sends position 10 through the merged bundle.
     */
    public void OnClickDocumentChecklist(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", 10);
        Intent intent = new Intent(this.getActivity(), MainActivity_new.class);
        intent.putExtras(bundle);
        intent.putExtra("from", "fromprudent");

        startActivity(intent);
        getActivity().finish();
        }
    /**
     * Sends position 11 through the merged bundle.
     */
    public void OnClickAboutMarsh(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", 11);
        Intent intent = new Intent(this.getActivity(), MainActivity_new.class);
        intent.putExtras(bundle);
        intent.putExtra("from", "fromprudent");

        startActivity(intent);
        getActivity().finish();
    }
}
