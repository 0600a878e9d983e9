/*
 * Shows up to five policy tabs (mediclaim, accident, life, voluntary, flexi), keeps only the ones
 * the first member record flags with "Y", and swaps a child fragment into a container when a tab
 * is chosen. onCreateView inflates the layout and bindViews caches the views. setListeners first
 * runs updateVisibility, which hides unflagged tabs and selects the first visible one, and then
 * wires the clicks. selectTab switches indicators and icons, calls highlightTab to set backgrounds
 * and edge shadows, and commits the tab's fragment. highlightTab reads the tab visibility that
 * updateVisibility sets, so updateVisibility must run first; both read static lists held by
 * MemberRecord and PolicyDetails2.
 */
package com.tallelix.prudent_plus.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.callbacks.Marker;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyDetails2;
import com.tallelix.prudent_plus.utils.AppUtils;

public class MyPolicyFragment extends android.support.v4.app.Fragment {

    /**
     * Spacer view that updateVisibility hides once any tab is shown; if no tab is flagged it keeps
     * its state from the layout.
     */
    View viewMargin;
    /**
     * Row that holds the tabs; updateVisibility sets its weight sum to the number of visible tabs.
     */
    LinearLayout tabLayout;

    /**
     * One container per tab. updateVisibility sets each to VISIBLE or GONE, highlightTab later
     * reads that state to place shadows, and the selected one gets a white background.
     */
    RelativeLayout mediclaimLayout;
    RelativeLayout accidentLayout;
    RelativeLayout lifeLayout;
    RelativeLayout voluntaryLayout;
    RelativeLayout flexiLayout;

    /**
     * Tab icons. Clicking one calls selectTab with 1 to 5 in this field order, and selectTab swaps
     * each between its active and inactive image.
     */
    ImageView mediclaimIcon;
    ImageView accidentIcon;
    ImageView lifeIcon;
    ImageView voluntaryIcon;
    ImageView flexiIcon;

    /**
     * Labels for four tabs, which bindViews sets to the OpenSans font; the flexi tab has no label
     * field.
     */
    TextView mediclaimText;
    TextView accidentText;
    TextView lifeText;
    TextView voluntaryText;

    /**
     * Selection markers: selectTab makes exactly one VISIBLE and the rest INVISIBLE. The info
     * listeners use this state to tell whether their tab is the selected one.
     */
    ImageView mediclaimIndicator;
    ImageView accidentIndicator;
    ImageView lifeIndicator;
    ImageView voluntaryIndicator;
    ImageView flexiIndicator;

    /**
     * Info icons whose image selectTab switches between active and inactive; four of them show a
     * tooltip when their tab is selected.
     */
    ImageView mediclaimInfoIcon;
    ImageView accidentInfoIcon;
    ImageView lifeInfoIcon;
    ImageView voluntaryInfoIcon;
    ImageView flexiInfoIcon;

    /**
     * Edge shadows on tabs. highlightTab shows the shadow that faces the selected tab on the
     * nearest visible tab to each side; mediclaim has only a right shadow and flexi only a left
     * one.
     */
    ImageView shadowRightGmc;
    ImageView shadowLeftGpa;
    ImageView shadowRightGpa;
    ImageView shadowLeftGtl;
    ImageView shadowRightGtl;
    ImageView shadowLeftVoluntary;
    ImageView shadowRightVoluntary;
    ImageView shadowLeftFlexi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; passing the container still lets the layout params of the XML root
        // apply.
        View view = inflater.inflate(R.layout.activity_my_policy, container, false);
        // bindViews must fill the fields before setListeners runs updateVisibility, which reads
        // and changes them and, through selectTab, commits the first child fragment while this
        // view is still being created.
        bindViews(view);
        setListeners();
        return view;
    }

    /**
     * Caches view references into the fields. It needs getActivity() to be non-null for the font
     * load, which holds when it is called from onCreateView.
     */
    public void bindViews(View view) {

        // The font is loaded from the app's assets each time bindViews runs, and the four tab
        // labels share it.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");
        viewMargin = view.findViewById(R.id.viewMargin);

        // Each cast assumes the id in activity_my_policy belongs to a view of that type; a
        // mismatch throws ClassCastException here.
        tabLayout     = (LinearLayout) view.findViewById(R.id.lltab);
        mediclaimLayout  = (RelativeLayout)view.findViewById(R.id.llMediclaim);
        accidentLayout   = (RelativeLayout)view.findViewById(R.id.llAccident);
        lifeLayout       = (RelativeLayout)view.findViewById(R.id.llLife);
        voluntaryLayout  = (RelativeLayout)view.findViewById(R.id.llvoluntary);
        flexiLayout      = (RelativeLayout)view.findViewById(R.id.llflexi);

        mediclaimIcon = (ImageView)view.findViewById(R.id.ivMediclaim);
        accidentIcon = (ImageView)view.findViewById(R.id.ivAccident);
        lifeIcon = (ImageView)view.findViewById(R.id.ivLife);
        voluntaryIcon = (ImageView)view.findViewById(R.id.ivVoluntary);
        flexiIcon = (ImageView)view.findViewById(R.id.ivflexi);

        mediclaimIndicator = (ImageView)view.findViewById(R.id.ivIndicatorMediclaim);
        accidentIndicator = (ImageView)view.findViewById(R.id.ivIndicatorAccident);
        lifeIndicator = (ImageView)view.findViewById(R.id.ivIndicatorLife);
        voluntaryIndicator = (ImageView)view.findViewById(R.id.ivIndicatorvoluntary);
        flexiIndicator = (ImageView)view.findViewById(R.id.ivIndicatorflexi);

        mediclaimInfoIcon = (ImageView)view.findViewById(R.id.info_mediclaim);
        accidentInfoIcon = (ImageView)view.findViewById(R.id.info_accident);
        lifeInfoIcon = (ImageView)view.findViewById(R.id.info_life);
        voluntaryInfoIcon = (ImageView)view.findViewById(R.id.info_voluntary);
        flexiInfoIcon = (ImageView)view.findViewById(R.id.info_flexi);

        shadowRightGmc = (ImageView)view.findViewById(R.id.ivShadowRightGMC);
        shadowLeftGpa = (ImageView)view.findViewById(R.id.ivShadowLeftGPA);
        shadowRightGpa = (ImageView)view.findViewById(R.id.ivShadowRightGPA);
        shadowLeftGtl = (ImageView)view.findViewById(R.id.ivShadowLeftGTL);
        shadowRightGtl = (ImageView)view.findViewById(R.id.ivShadowRightGTL);
        shadowLeftVoluntary = (ImageView)view.findViewById(R.id.ivShadowLeftVoluntary);
        shadowRightVoluntary = (ImageView)view.findViewById(R.id.ivShadowRightVoluntary);

        shadowLeftFlexi = (ImageView)view.findViewById(R.id.ivShadowLeftFlexi);


        mediclaimText = (TextView)view.findViewById(R.id.tvMediclaim);
        accidentText = (TextView)view.findViewById(R.id.tvAccident);
        lifeText = (TextView)view.findViewById(R.id.tvLife);
        voluntaryText = (TextView)view.findViewById(R.id.tvVolnetary);

        mediclaimText.setTypeface(typeface);
        accidentText.setTypeface(typeface);
        lifeText.setTypeface(typeface);
        voluntaryText.setTypeface(typeface);

    }

    /**
     * Runs updateVisibility before wiring any clicks, so the first visible tab and its child
     * fragment are chosen before the user can act.
     */
    public void setListeners(){

        updateVisibility();

        // Each icon passes a fixed tab number that must match a case in selectTab. Clicking the
        // tab that is already selected still runs selectTab and replaces the container with a new
        // fragment instance.
        mediclaimIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        accidentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });

        lifeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
            }
        });

        voluntaryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(4);
            }
        });

        flexiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(5);
            }
        });

        // An info tap acts only while its tab's indicator is VISIBLE, so on an unselected tab it
        // does nothing. The text comes from the first entry of the static
        // PolicyDetails2.staticContentList, which must hold at least one entry. Appending "" turns
        // the value into a String, and a null becomes the text "null".
        mediclaimInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mediclaimIndicator.getVisibility() == View.VISIBLE){
                    AppUtils.showMessage(getActivity(),PolicyDetails2.staticContentList.get(0).getGroupSponsoredTooltip()+"");
                }
            }
        });

        // Accident shows the same group-sponsored tooltip as mediclaim, again only while its tab
        // is selected.
        accidentInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(accidentIndicator.getVisibility() == View.VISIBLE){
                    AppUtils.showMessage(getActivity(),PolicyDetails2.staticContentList.get(0).getGroupSponsoredTooltip()+"");
                }
            }
        });

        // Life also shows the group-sponsored tooltip, gated by its own indicator.
        lifeInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lifeIndicator.getVisibility() == View.VISIBLE){
                    AppUtils.showMessage(getActivity(),PolicyDetails2.staticContentList.get(0).getGroupSponsoredTooltip()+"");
                }
            }
        });

        // Voluntary is gated by its indicator in the same way as the other info icons.
        voluntaryInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(voluntaryIndicator.getVisibility() == View.VISIBLE){
                    // The voluntary tab reads getGroupVoluntaryTooltip from the same entry 0.
                    AppUtils.showMessage(getActivity(),PolicyDetails2.staticContentList.get(0).getGroupVoluntaryTooltip()+"");
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // Shows only the policy tabs flagged "Y" and selects the first visible one.
    public void updateVisibility(){

        // If allMembers is empty, every tab and the spacer keep their state from the layout and
        // nothing is selected. Only the first member's flags are read. Each flag must be non-null,
        // and contentEquals matches only the exact text "Y", so "y" or "Yes" hides the tab.
        if(MemberRecord.allMembers.size() > 0) {
            // tabCount counts the tabs shown so far; tabId holds the number of the first shown tab
            // and stays 0 while none is shown.
            int tabCount = 0;
            int tabId = 0;

            // Mediclaim is checked first, so when it is shown it is always the default tab 1.
            if (MemberRecord.allMembers.get(0).getGmcFlag().contentEquals("Y")) { //Mediclaim
                viewMargin.setVisibility(View.GONE);
                mediclaimLayout.setVisibility(View.VISIBLE);
                tabCount++;
                tabId = 1;
            } else {
                mediclaimLayout.setVisibility(View.GONE);
            }

            if (MemberRecord.allMembers.get(0).getGpaFlag().contentEquals("Y")) {      //Accident
                viewMargin.setVisibility(View.GONE);
                accidentLayout.setVisibility(View.VISIBLE);
                // tabCount is 1 here exactly when mediclaim was shown, which keeps the default at
                // 1; otherwise accident becomes 2. Example: mediclaim "N" and accident "Y" gives
                // tabCount 0, so tabId becomes 2.
                tabId = tabCount == 1 ? 1 : 2;
                // These shadow settings hold only until selectTab reaches highlightTab, which
                // hides these shadow views and shows them again for the selected tab.
                if (tabCount == 1)
                    shadowRightGmc.setVisibility(View.GONE);
                if (tabCount == 1)
                    shadowLeftGpa.setVisibility(View.VISIBLE);
                else
                    shadowLeftGpa.setVisibility(View.GONE);
                // Incremented after the checks above, so they see only the count of earlier tabs.
                tabCount++;
            } else {
                accidentLayout.setVisibility(View.GONE);
            }

            if (MemberRecord.allMembers.get(0).getGtlFlag().contentEquals("Y")) { //Life
                viewMargin.setVisibility(View.GONE);
                lifeLayout.setVisibility(View.VISIBLE);
                tabCount++;

                // tabId is 0 here only when neither earlier tab was shown, and then life becomes
                // the default. Otherwise shadowLeftVoluntary is shown, and highlightTab resets it
                // as well.
                if (tabId != 1 && tabId != 2)
                    tabId = 3;
                else
                    shadowLeftVoluntary.setVisibility(View.VISIBLE);

            } else {
                lifeLayout.setVisibility(View.GONE);
            }

            if (MemberRecord.allMembers.get(0).getVoluntaryPolicyFlag().contentEquals("Y")){
                viewMargin.setVisibility(View.GONE);
                tabCount++;
                // Keeps an earlier default and takes 4 only while tabId is still 0.
                tabId = tabId != 1 && tabId != 2 && tabId != 3 ? 4 : tabId;
                voluntaryLayout.setVisibility(View.VISIBLE);
            } else {
                voluntaryLayout.setVisibility(View.GONE);
            }

            if (MemberRecord.allMembers.get(0).getFlexiFlag().contentEquals("Y")){      //Flexi
                viewMargin.setVisibility(View.GONE);
                tabCount++;
                // Example: only voluntary and flexi are flagged. Voluntary sets tabId to 4, this
                // line keeps 4, and tabCount ends at 2.
                tabId = tabId != 1 && tabId != 2 && tabId != 3 && tabId != 4 ? 5 : tabId;
                flexiLayout.setVisibility(View.VISIBLE);
            } else {
                flexiLayout.setVisibility(View.GONE);
            }

            // The weight sum equals the visible tab count, for example 3.0 for three flagged tabs,
            // so the total matches the tabs that are still shown.
            tabLayout.setWeightSum(tabCount);

            // If no flag equals "Y", tabId is 0. No case in selectTab matches 0, so no tab is
            // highlighted and no child fragment is placed.
            selectTab(tabId);
        }
    }

    /**
     * For tabs 1 to 5, each case shows only that tab's indicator, makes only its tab icon and info
     * icon active, calls highlightTab, and then replaces the content of containerMyPolicy with a
     * slide animation. Any other value changes nothing.
     */
    public void selectTab(int tab){

        // The child manager keeps the tab fragments nested in this fragment rather than in the
        // activity.
        android.support.v4.app.FragmentManager fragmentManager = getChildFragmentManager();
        switch(tab) {

            // Mediclaim content is a MediclaimFragment3 given 4 and an anonymous Marker with an
            // empty body.
            case 1:
                mediclaimIndicator.setVisibility(View.VISIBLE);
                // INVISIBLE, unlike GONE, keeps each indicator's space, so the tab row does not
                // shift when the selection changes.
                accidentIndicator.setVisibility(View.INVISIBLE);
                lifeIndicator.setVisibility(View.INVISIBLE);
                voluntaryIndicator.setVisibility(View.INVISIBLE);
                flexiIndicator.setVisibility(View.INVISIBLE);

                mediclaimIcon.setImageResource(R.mipmap.mediclaimactive);
                mediclaimInfoIcon.setImageResource(R.mipmap.ic_infomenuactive);
                accidentInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                lifeInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                voluntaryInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                flexiInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                accidentIcon.setImageResource(R.mipmap.accident_inactive);
                lifeIcon.setImageResource(R.mipmap.life_inactive);
                voluntaryIcon.setImageResource(R.mipmap.voluntary_inactive);
                // Flexi's inactive image comes from drawable, while its active image in case 5
                // comes from mipmap.
                flexiIcon.setImageResource(R.drawable.flexi_grey);

                highlightTab(tab);
                // replace removes whatever fragment is in the container and adds the new one.
                // commit runs asynchronously and must happen before the host's state is saved, or
                // it throws IllegalStateException.
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right).replace(R.id.containerMyPolicy, MediclaimFragment3.newInstance(4, new Marker() {
                })).commit();

                break;

            // Accident content is MediclaimFragment.newInstance(4).
            case 2:
                mediclaimIndicator.setVisibility(View.INVISIBLE);
                accidentIndicator.setVisibility(View.VISIBLE);
                lifeIndicator.setVisibility(View.INVISIBLE);
                voluntaryIndicator.setVisibility(View.INVISIBLE);
                flexiIndicator.setVisibility(View.INVISIBLE);

                mediclaimInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                accidentInfoIcon.setImageResource(R.mipmap.ic_infomenuactive);
                lifeInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                voluntaryInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                flexiInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);

                mediclaimIcon.setImageResource(R.mipmap.mediclaim_inactive);
                accidentIcon.setImageResource(R.mipmap.accidentactive);
                lifeIcon.setImageResource(R.mipmap.life_inactive);
                voluntaryIcon.setImageResource(R.mipmap.voluntary_inactive);
                flexiIcon.setImageResource(R.drawable.flexi_grey);

                highlightTab(tab);
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right).replace(R.id.containerMyPolicy, MediclaimFragment.newInstance(4)).commit();
                break;

            // Life content is MediclaimFragment2.newInstance(4).
            case 3:
                mediclaimIndicator.setVisibility(View.INVISIBLE);
                accidentIndicator.setVisibility(View.INVISIBLE);
                lifeIndicator.setVisibility(View.VISIBLE);
                voluntaryIndicator.setVisibility(View.INVISIBLE);
                flexiIndicator.setVisibility(View.INVISIBLE);

                mediclaimInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                accidentInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                lifeInfoIcon.setImageResource(R.mipmap.ic_infomenuactive);
                voluntaryInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                flexiInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);

                mediclaimIcon.setImageResource(R.mipmap.mediclaim_inactive);
                accidentIcon.setImageResource(R.mipmap.accident_inactive);
                lifeIcon.setImageResource(R.mipmap.lifeactive);
                voluntaryIcon.setImageResource(R.mipmap.voluntary_inactive);
                flexiIcon.setImageResource(R.drawable.flexi_grey);

                highlightTab(tab);
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right).replace(R.id.containerMyPolicy, MediclaimFragment2.newInstance(4)).commit();
                break;

            // Voluntary content is MediclaimFragment4.newInstance(4).
            case 4:
                mediclaimIndicator.setVisibility(View.INVISIBLE);
                accidentIndicator.setVisibility(View.INVISIBLE);
                lifeIndicator.setVisibility(View.INVISIBLE);
                voluntaryIndicator.setVisibility(View.VISIBLE);
                flexiIndicator.setVisibility(View.INVISIBLE);

                mediclaimInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                accidentInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                lifeInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                voluntaryInfoIcon.setImageResource(R.mipmap.ic_infomenuactive);
                flexiInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);

                mediclaimIcon.setImageResource(R.mipmap.mediclaim_inactive);
                accidentIcon.setImageResource(R.mipmap.accident_inactive);
                lifeIcon.setImageResource(R.mipmap.life_inactive);
                voluntaryIcon.setImageResource(R.mipmap.voluntaryactive);
                flexiIcon.setImageResource(R.drawable.flexi_grey);

                highlightTab(tab);
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right).replace(R.id.containerMyPolicy, MediclaimFragment4.newInstance(4)).commit();
                break;

            // Flexi is the only case that passes 5 and uses FlexiFragment.
            case 5:
                mediclaimIndicator.setVisibility(View.INVISIBLE);
                accidentIndicator.setVisibility(View.INVISIBLE);
                lifeIndicator.setVisibility(View.INVISIBLE);
                voluntaryIndicator.setVisibility(View.INVISIBLE);
                flexiIndicator.setVisibility(View.VISIBLE);

                mediclaimInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                accidentInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                lifeInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                voluntaryInfoIcon.setImageResource(R.mipmap.ic_infomenuinactive);
                flexiInfoIcon.setImageResource(R.mipmap.ic_infomenuactive);

                mediclaimIcon.setImageResource(R.mipmap.mediclaim_inactive);
                accidentIcon.setImageResource(R.mipmap.accident_inactive);
                lifeIcon.setImageResource(R.mipmap.life_inactive);
                voluntaryIcon.setImageResource(R.mipmap.voluntary_inactive);
                flexiIcon.setImageResource(R.mipmap.flexi_blue);

                highlightTab(tab);
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right).replace(R.id.containerMyPolicy, FlexiFragment.newInstance(5)).commit();
                break;
        }
    }

    /**
     * Gives the selected tab a white background and the others light grey (#ECECEC). It then hides
     * the shadows and shows, on the nearest visible tab to each side, the shadow that faces the
     * selected tab. It relies on the tab visibility that updateVisibility has already set.
     */
    public void highlightTab(int tab){
        switch(tab) {

            case 1:
                mediclaimLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                accidentLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                lifeLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                voluntaryLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                flexiLayout.setBackgroundColor(Color.parseColor("#ECECEC"));

                // All shadows are hidden first so that none left from the previous selection stays
                // on screen.
                shadowRightGmc.setVisibility(View.GONE);
                shadowLeftGpa.setVisibility(View.GONE);
                shadowRightGpa.setVisibility(View.GONE);
                shadowLeftGtl.setVisibility(View.GONE);
                shadowRightGtl.setVisibility(View.GONE);
                shadowLeftVoluntary.setVisibility(View.GONE);
                shadowLeftFlexi.setVisibility(View.GONE);
                shadowRightVoluntary.setVisibility(View.GONE);

                // Mediclaim has nothing to its left, so only the right side is searched, in the
                // order accident, life, voluntary, flexi; the first visible one gets its left
                // shadow.
                if (accidentLayout.getVisibility() == View.VISIBLE) {
                    shadowLeftGpa.setVisibility(View.VISIBLE);
                }
                else{
                    if (lifeLayout.getVisibility() == View.VISIBLE) {
                        shadowLeftGtl.setVisibility(View.VISIBLE);
                    } else {
                        if (voluntaryLayout.getVisibility() == View.VISIBLE) {
                            shadowLeftVoluntary.setVisibility(View.VISIBLE);
                        } else if (flexiLayout.getVisibility() == View.VISIBLE) {
                            shadowLeftFlexi.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;

            case 2:
                mediclaimLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                accidentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                lifeLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                voluntaryLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                flexiLayout.setBackgroundColor(Color.parseColor("#ECECEC"));

                shadowRightGmc.setVisibility(View.GONE);
                shadowLeftGpa.setVisibility(View.GONE);
                shadowRightGpa.setVisibility(View.GONE);
                shadowLeftGtl.setVisibility(View.GONE);
                shadowRightGtl.setVisibility(View.GONE);
                shadowLeftVoluntary.setVisibility(View.GONE);
                shadowLeftFlexi.setVisibility(View.GONE);
                shadowRightVoluntary.setVisibility(View.GONE);

                // Mediclaim is the only tab left of accident. On the right, the search goes life,
                // then voluntary, then flexi.
                if (mediclaimLayout.getVisibility() == View.VISIBLE) {
                    shadowRightGmc.setVisibility(View.VISIBLE);
                }
                if (lifeLayout.getVisibility() == View.VISIBLE) {
                    shadowLeftGtl.setVisibility(View.VISIBLE);
                } else {
                    if (voluntaryLayout.getVisibility() == View.VISIBLE) {
                        shadowLeftVoluntary.setVisibility(View.VISIBLE);
                    } else if (flexiLayout.getVisibility() == View.VISIBLE) {
                        shadowLeftFlexi.setVisibility(View.VISIBLE);
                    }
                }


                break;

            case 3:
                mediclaimLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                accidentLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                lifeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                voluntaryLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                flexiLayout.setBackgroundColor(Color.parseColor("#ECECEC"));

                shadowRightGmc.setVisibility(View.GONE);
                shadowLeftGpa.setVisibility(View.GONE);
                shadowRightGpa.setVisibility(View.GONE);
                shadowLeftGtl.setVisibility(View.GONE);
                shadowRightGtl.setVisibility(View.GONE);
                shadowLeftVoluntary.setVisibility(View.GONE);
                shadowLeftFlexi.setVisibility(View.GONE);
                shadowRightVoluntary.setVisibility(View.GONE);

                // Example: life is selected, voluntary is gone, flexi is shown, accident is gone
                // and mediclaim is shown, so shadowLeftFlexi and shadowRightGmc appear.
                if (voluntaryLayout.getVisibility() == View.VISIBLE) {
                    shadowLeftVoluntary.setVisibility(View.VISIBLE);
                } else if (flexiLayout.getVisibility() == View.VISIBLE) {
                    shadowLeftFlexi.setVisibility(View.VISIBLE);
                }
                if (accidentLayout.getVisibility() == View.VISIBLE) {
                    shadowRightGpa.setVisibility(View.VISIBLE);
                } else {
                    if (mediclaimLayout.getVisibility() == View.VISIBLE) {
                        shadowRightGmc.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case 4:
                mediclaimLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                accidentLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                lifeLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                voluntaryLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                flexiLayout.setBackgroundColor(Color.parseColor("#ECECEC"));

                shadowRightGmc.setVisibility(View.GONE);
                shadowLeftGpa.setVisibility(View.GONE);
                shadowRightGpa.setVisibility(View.GONE);
                shadowLeftGtl.setVisibility(View.GONE);
                shadowRightGtl.setVisibility(View.GONE);
                shadowLeftVoluntary.setVisibility(View.GONE);
                shadowLeftFlexi.setVisibility(View.GONE);
                shadowRightVoluntary.setVisibility(View.GONE);

                // Flexi is the only tab to the right of voluntary. On the left, the search goes
                // life, then accident, then mediclaim.
                if (flexiLayout.getVisibility() == View.VISIBLE) {
                    shadowLeftFlexi.setVisibility(View.VISIBLE);
                }
                if (lifeLayout.getVisibility() == View.VISIBLE) {
                    shadowRightGtl.setVisibility(View.VISIBLE);
                } else {
                    if (accidentLayout.getVisibility() == View.VISIBLE) {
                        shadowRightGpa.setVisibility(View.VISIBLE);
                    } else {
                        if (mediclaimLayout.getVisibility() == View.VISIBLE) {
                            shadowRightGmc.setVisibility(View.VISIBLE);
                        }
                    }
                }

                break;

            case 5:

                mediclaimLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                accidentLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                lifeLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                voluntaryLayout.setBackgroundColor(Color.parseColor("#ECECEC"));
                flexiLayout.setBackgroundColor(Color.parseColor("#ffffff"));

                shadowRightGmc.setVisibility(View.GONE);
                shadowLeftGpa.setVisibility(View.GONE);
                shadowRightGpa.setVisibility(View.GONE);
                shadowLeftGtl.setVisibility(View.GONE);
                shadowRightGtl.setVisibility(View.GONE);
                shadowLeftVoluntary.setVisibility(View.GONE);
                shadowLeftFlexi.setVisibility(View.GONE);

                // Flexi has nothing to its right, so only one right shadow is shown, searching
                // voluntary, life, accident and mediclaim in turn.
                if (voluntaryLayout.getVisibility() == View.VISIBLE) {
                    shadowRightVoluntary.setVisibility(View.VISIBLE);
                } else {
                    if (lifeLayout.getVisibility() == View.VISIBLE) {
                        shadowRightGtl.setVisibility(View.VISIBLE);
                    } else {
                        if (accidentLayout.getVisibility() == View.VISIBLE) {
                            shadowRightGpa.setVisibility(View.VISIBLE);
                        } else {
                            if (mediclaimLayout.getVisibility() == View.VISIBLE) {
                                shadowRightGmc.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                break;
        }
    }

}
