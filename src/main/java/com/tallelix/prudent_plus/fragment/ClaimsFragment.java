package com.tallelix.prudent_plus.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.model.MemberRecord;
import com.tallelix.prudent_plus.model.PolicyDetails2;
import com.tallelix.prudent_plus.utils.AppUtils;

/**
 * "My claims" page: the three claim options, each with an info icon that shows its tooltip
 * (AddClaim1 to AddClaim3 of the static content the splash loads). The options are shown only
 * when the signed-in member's claimIntimationFlag is "Y"; otherwise the page shows a message.
 */
public class ClaimsFragment extends android.support.v4.app.Fragment {

    LinearLayout claimOptionsLayout;

    TextView addClaim1Text;
    TextView addClaim2Text;
    TextView addClaim3Text;

    ImageView addClaim1InfoIcon;
    ImageView addClaim2InfoIcon;
    ImageView addClaim3InfoIcon;

    TextView errorMark;

    public ClaimsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_claims, container, false);
        bindViews(view);
        setListeners();
        updateVisibility();
        return view;
    }

    public void bindViews(View view) {

        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/OpenSans-Regular.ttf");

        claimOptionsLayout = (LinearLayout) view.findViewById(R.id.llClaimOptions);

        addClaim1Text = (TextView) view.findViewById(R.id.tvAddClaim1);
        addClaim2Text = (TextView) view.findViewById(R.id.tvAddClaim2);
        addClaim3Text = (TextView) view.findViewById(R.id.tvAddClaim3);

        addClaim1InfoIcon = (ImageView) view.findViewById(R.id.info_addclaim1);
        addClaim2InfoIcon = (ImageView) view.findViewById(R.id.info_addclaim2);
        addClaim3InfoIcon = (ImageView) view.findViewById(R.id.info_addclaim3);

        errorMark = (TextView) view.findViewById(R.id.error_mark);

        addClaim1Text.setTypeface(typeface);
        addClaim2Text.setTypeface(typeface);
        addClaim3Text.setTypeface(typeface);
    }

    public void setListeners() {

        // Each icon reads entry 0 of PolicyDetails2.staticContentList, which the splash fills.
        // Appending "" turns a tooltip the reply did not carry into the text "null".
        addClaim1InfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showMessage(getActivity(), PolicyDetails2.staticContentList.get(0).getAddClaim1Tooltip() + "");
            }
        });

        addClaim2InfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showMessage(getActivity(), PolicyDetails2.staticContentList.get(0).getAddClaim2Tooltip() + "");
            }
        });

        addClaim3InfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showMessage(getActivity(), PolicyDetails2.staticContentList.get(0).getAddClaim3Tooltip() + "");
            }
        });
    }

    /**
     * Shows the options when the first member's claimIntimationFlag is "Y" (case ignored), and
     * "No Record Found." in their place otherwise, or when no member is signed in.
     */
    public void updateVisibility() {

        if (MemberRecord.allMembers.size() > 0
                && MemberRecord.allMembers.get(0).getClaimIntimationFlag().equalsIgnoreCase("Y")) {
            claimOptionsLayout.setVisibility(View.VISIBLE);
            errorMark.setVisibility(View.GONE);
        } else {
            claimOptionsLayout.setVisibility(View.GONE);
            errorMark.setVisibility(View.VISIBLE);
            errorMark.setText("No Record Found.");
        }
    }
}
