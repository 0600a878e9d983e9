/*
 * Shows a thank-you screen after feedback. When the user closes it or presses back, it routes the
 * first member of the static MemberRecord.allMembers list through a fixed order of checks: a
 * required password change, then an incomplete profile, then pending policies, and otherwise
 * MainActivity_new at position 12. The close handler and onBackPressed each hold their own copy of
 * that decision tree, so a routing change must be made in both. The pending-policy branch calls
 * showFadeOverlay before showPendingPopup because the overlay is stored in fadePopup, which the
 * popup's listeners dismiss. Every route that starts another screen also finishes this one.
 */
package com.tallelix.prudent_plus;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tallelix.prudent_plus.model.MemberRecord;

public class FeedbackThankyou  extends AppCompatActivity
{
    TextView thankyouTitle,thankyouSubtitle,thankyouMessage;
    ImageButton feedbackCloseButton;
    /**
     * The dimming full-screen window made by showFadeOverlay. It is null until the first
     * pending-policy prompt and replaced by a new window on each later call.
     */
    PopupWindow fadePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thankyouscreen);
        // The from extra must equal fromprudent, ignoring case, or the process exits. A missing
        // key yields the empty default and also exits.
        if(getIntent().getExtras().getString("from","").equalsIgnoreCase("fromprudent")){
        }
        else{
            System.exit(0);
        }

        thankyouTitle=(TextView)findViewById(R.id.tvfeedbackthankyou);
        thankyouSubtitle=(TextView)findViewById(R.id.tvfeedbackthankyou1);
        thankyouMessage=(TextView)findViewById(R.id.tvfeedbackthankyou2);
        feedbackCloseButton=(ImageButton)findViewById(R.id.feedbackclose);

        // The Open Sans asset is applied to the three text labels only; the close button keeps its
        // own look.
        Typeface type= Typeface.createFromAsset(getAssets(), "font/OpenSans-Regular.ttf");

       thankyouTitle.setTypeface(type);
        thankyouSubtitle.setTypeface(type);
        thankyouMessage.setTypeface(type);

        feedbackCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Each close marks the first member verified before routing. With no members the
                // screen just finishes, and the return stops the flag checks that would otherwise
                // index an empty list.
                if(MemberRecord.allMembers != null && MemberRecord.allMembers.size() > 0)
                {
                    MemberRecord.allMembers.get(0).setVerified(true);
                }
                else
                {
                    finish();
                    return;
                }

                // When getChangePasswordConfig() is "Y" and getChangePasswordFlag() is "N" or empty, the password
                // change comes first, with oldpassword=no. The else branch below skips this step
                // and starts at the profile check.
                if(MemberRecord.allMembers.get(0).getChangePasswordConfig().equalsIgnoreCase("Y")) {

                    // All comparisons ignore case, so a config of y and a flag of n also lead
                    // here. Example: config Y with an empty flag opens ChangePasswordActivity with
                    // oldpassword=no and CLEAR_TOP.
                    if (MemberRecord.allMembers.get(0).getChangePasswordFlag().equalsIgnoreCase("N") || MemberRecord.allMembers.get(0).getChangePasswordFlag().equalsIgnoreCase("")) {

                        Intent feedbackpwd = new Intent(FeedbackThankyou.this, ChangePasswordActivity.class);
                        feedbackpwd.putExtra("from","fromprudent");
                        feedbackpwd.putExtra("oldpassword", "no");
                        feedbackpwd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(feedbackpwd);
                        finish();
                    } else {
                        // Next, a getProfileCompleteFlag() of "N" or empty sends the user to
                        // MyProfileActivity.
                        if (MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("N") || MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("")) {

                            Intent myprofile = new Intent(FeedbackThankyou.this, MyProfileActivity.class);
                            myprofile.putExtra("from","fromprudent");
                            myprofile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(myprofile);
                            finish();
                        } else {

                            // Last, a getQuickAccessFlag() of "Y" offers the pending-policy popup;
                            // any other value goes to MainActivity_new at position 12.
                            if(MemberRecord.allMembers.get(0).getQuickAccessFlag().equalsIgnoreCase("Y"))
                            {
                                // The overlay has to exist before the popup is shown, since every
                                // way of closing the popup dismisses fadePopup.
                                showFadeOverlay();
                                showPendingPopup("You have pending policies to enroll. Do you wish to continue? ");
                            }
                            else
                            {
                                Bundle bundle = new Bundle();
                                bundle.putInt("Position", 12);
                                Intent dashboard = new Intent(FeedbackThankyou.this, MainActivity_new.class);
                                dashboard.putExtra("from", "fromprudent");
                                dashboard.putExtra("position", 12);
                                startActivity(dashboard);
                                finish();

                            }


                        }
                    }
                }
                else
                {

                    // Example for this branch: config N, profile flag Y and quick-access Y skip
                    // the password check and end at the pending-policy popup.
                    if(MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("N") || MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase(""))
                    {

                        Intent myprofile = new Intent(FeedbackThankyou.this,MyProfileActivity.class);
                        myprofile.putExtra("from","fromprudent");
                        myprofile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(myprofile);
                        finish();


                    }
                    else
                    {
                        if(MemberRecord.allMembers.get(0).getQuickAccessFlag().equalsIgnoreCase("Y"))
                        {
                            showFadeOverlay();
                            showPendingPopup("You have pending policies to enroll. Do you wish to continue? ");
                        }
                        else
                        {
                            // Example: config N, profile flag Y and quick-access N land here, on
                            // MainActivity_new at position 12.
                            Bundle bundle = new Bundle();
                            bundle.putInt("Position", 12);
                            Intent dashboard = new Intent(FeedbackThankyou.this, MainActivity_new.class);
                            dashboard.putExtra("from", "fromprudent");
                            dashboard.putExtra("position", 12);
                            startActivity(dashboard);
                            finish();

                        }


                    }


                }

            }
        });




    }

    /**
     * Reuses the appsecurity_popup layout: the message line is hidden, the header carries the
     * text, and cancel is relabelled Skip. Close dismisses both windows and stays on this screen.
     * OK opens MainActivity_new with position 13 and Skip with position 12.
     */
    public void showPendingPopup(String text)
    {
        LayoutInflater layoutInflater
                = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.appsecurity_popup, null);
        final PopupViews popupViews = new PopupViews();

        /*Mapping the Views*/
        popupViews.headerText = (TextView) popupView.findViewById(R.id.tvheader);
        popupViews.messageText = (TextView) popupView.findViewById(R.id.tvmessage);
        popupViews.messageText.setVisibility(View.GONE);
        popupViews.okButton = (Button) popupView.findViewById(R.id.btnok);
        popupViews.cancelButton = (Button) popupView.findViewById(R.id.btncancel);
        popupViews.cancelButton.setText("Skip");
        popupViews.closeButton = (ImageView) popupView.findViewById(R.id.close);
        popupViews.headerText.setText(""+text);

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The final true makes the popup
        // focusable, so it receives touches and the back key ahead of the activity.
        popupViews.popupWindow = new PopupWindow(popupView, -1, -2, true);
        // However the popup closes, including a back press while it has focus, this listener also
        // removes the dim overlay. It relies on showFadeOverlay having set fadePopup first.
        popupViews.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fadePopup.dismiss();
            }
        });
        popupViews.popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        popupViews.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close leaves the user on the thank-you screen, where the close button and back
                // can run the routing again.
                popupViews.popupWindow.dismiss();
                fadePopup.dismiss();
            }
        });
        popupViews.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupViews.popupWindow.dismiss();
                fadePopup.dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("Position", 13);
                Intent resumepolicy  = new Intent(FeedbackThankyou.this,MainActivity_new.class);
                resumepolicy.putExtra("from","fromprudent");
                resumepolicy.putExtra("position", 13);
                startActivity(resumepolicy);
                finish();

            }
        });
        // Skip ends at the same position 12 as the branch with no pending policies.
        popupViews.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupViews.popupWindow.dismiss();
                fadePopup.dismiss();

                Bundle bundle = new Bundle();
                bundle.putInt("Position", 12);
                Intent dashboard = new Intent(FeedbackThankyou.this,MainActivity_new.class);
                dashboard.putExtra("from","fromprudent");
                dashboard.putExtra("position", 12);
                startActivity(dashboard);
                finish();


            }
        });
    }
    /**
     * Holds the views of one popup instance. It is a final local in showPendingPopup so the
     * anonymous listeners all reach the same window and buttons.
     */
    class PopupViews
    {
        public TextView headerText,messageText;
        ImageView closeButton;

        Button okButton,cancelButton;
        private PopupWindow popupWindow;
    }

    public PopupWindow showFadeOverlay()
    {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fadepopup,null);
        // Full screen and not focusable, so it dims the activity without taking the back key;
        // input goes to the popup shown above it.
        fadePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, false);
        fadePopup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
        fadePopup.setOutsideTouchable(false);
        return fadePopup;
    }

    /**
     * The routing below starts the next screen exactly as the close button does. Then
     * super.onBackPressed() runs, unless the pending-policy popup is showing.
     */
    @Override
    public void onBackPressed() {

        // With no members, back behaves as usual and none of the routing runs.
        if(MemberRecord.allMembers != null && MemberRecord.allMembers.size() > 0)
        {
            MemberRecord.allMembers.get(0).setVerified(true);
        }
        else
        {
            super.onBackPressed();
            return;
        }

        if(MemberRecord.allMembers.get(0).getChangePasswordConfig().equalsIgnoreCase("Y")) {

            if (MemberRecord.allMembers.get(0).getChangePasswordFlag().equalsIgnoreCase("N") || MemberRecord.allMembers.get(0).getChangePasswordFlag().equalsIgnoreCase("")) {

                Intent pwd = new Intent(FeedbackThankyou.this, ChangePasswordActivity.class);
                pwd.putExtra("from","fromprudent");
                pwd.putExtra("oldpassword", "no");
                pwd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(pwd);
                finish();
            } else {
                if (MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("N") || MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("")) {

                    Intent myprofile = new Intent(FeedbackThankyou.this, MyProfileActivity.class);
                    myprofile.putExtra("from","fromprudent");
                    myprofile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(myprofile);
                    finish();
                } else {

                    // Same quick-access step as the close handler; this is the only branch that
                    // leaves fadePopup showing for the check at the end.
                    if(MemberRecord.allMembers.get(0).getQuickAccessFlag().equalsIgnoreCase("Y"))
                    {
                        showFadeOverlay();
                        showPendingPopup("You have pending policies to enroll. Do you wish to continue? ");
                    }
                    else
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt("Position", 12);
                        Intent dashboard = new Intent(this, MainActivity_new.class);
                        dashboard.putExtra("from", "fromprudent");
                        dashboard.putExtra("position", 12);
                        startActivity(dashboard);
                        finish();

                    }


                }
            }
        }
        else
        {

            if(MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase("N") || MemberRecord.allMembers.get(0).getProfileCompleteFlag().equalsIgnoreCase(""))
            {

                Intent myprofile = new Intent(this,MyProfileActivity.class);
                myprofile.putExtra("from","fromprudent");
                myprofile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myprofile);
                finish();


            }
            else
            {
                if(MemberRecord.allMembers.get(0).getQuickAccessFlag().equalsIgnoreCase("Y"))
                {
                    showFadeOverlay();
                    showPendingPopup("You have pending policies to enroll. Do you wish to continue? ");
                }
                else
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Position", 12);
                    Intent dashboard = new Intent(this, MainActivity_new.class);
                    dashboard.putExtra("from", "fromprudent");
                    dashboard.putExtra("position", 12);
                    startActivity(dashboard);
                    finish();

                }


            }


        }

        // The test is on the overlay, not the popup. After the quick-access branch the overlay is
        // showing, so super is skipped and the prompt stays up. On every other branch fadePopup is
        // null or hidden, and super runs after finish() has already been called.
        if(fadePopup == null || !fadePopup.isShowing())
        {
            super.onBackPressed();
        }
    }

}
