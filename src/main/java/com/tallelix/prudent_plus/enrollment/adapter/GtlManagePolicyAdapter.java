/*
 * Shows one row per Coverage with its insured details, its display name or sum insured, a rounded
 * premium and an underwriting status, and offers a premium-note popup. getView formats each row.
 * Tapping the underlined note link calls showFadePopup and then showPremiumNote, so a full-screen
 * dimming popup sits beneath a centred note popup. The dimming popup is kept in the fadePopup
 * field, which the note's close icon dismisses, so the two must be opened in that order. The note
 * text is fixed for the whole list by the constructor.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.Coverage;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GtlManagePolicyAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<Coverage> items;
    LayoutInflater inflater;
    /**
     * An empty note hides the link in every row; a null note makes getView throw when it is
     * compared.
     */
    String premiumNote = "";
    /**
     * No fraction digits and groups of three, so 1234567 formats as 1,234,567.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
    /**
     * Set by showFadePopup and dismissed by the note's close icon; only the most recently opened
     * one is held.
     */
    PopupWindow fadePopup;
    public GtlManagePolicyAdapter(Activity activity, ArrayList<Coverage> items,String premiumNote) {

        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.items = items;
        this.premiumNote  = premiumNote;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // Every call inflates and styles a fresh row and loads the font asset again.
        View gtlManagerPolicyAdapterView = inflater.inflate(R.layout.enr_gtlmanagepolicy,null);

        final GtlViewHolder gtlViewHolder = new GtlViewHolder();
        gtlViewHolder.coverageNameText = (TextView)gtlManagerPolicyAdapterView.findViewById(R.id.tv_txtcoverage);
        gtlViewHolder.sumAssuredText = (TextView)gtlManagerPolicyAdapterView.findViewById(R.id.tvsumassured);
        gtlViewHolder.statusText = (TextView)gtlManagerPolicyAdapterView.findViewById(R.id.tvst);
        gtlViewHolder.gtlPremiumText = (TextView)gtlManagerPolicyAdapterView.findViewById(R.id.tvgtlpremium);
        gtlViewHolder.underStatusText = (TextView)gtlManagerPolicyAdapterView.findViewById(R.id.tv_understatus);
        gtlViewHolder.saText = (TextView)gtlManagerPolicyAdapterView.findViewById(R.id.tvsa);
        gtlViewHolder.coverageText = (TextView)gtlManagerPolicyAdapterView.findViewById(R.id.tvcoverage);
        gtlViewHolder.premiumText = (TextView)gtlManagerPolicyAdapterView.findViewById(R.id.tvpremium);
        gtlViewHolder.premiumLinkText = (TextView)gtlManagerPolicyAdapterView.findViewById(R.id.premiumtxt);

        // ORs the underline flag into the existing paint flags, so any flags already set are kept.
        gtlViewHolder.premiumLinkText.setPaintFlags(gtlViewHolder.premiumLinkText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),"font/OpenSans-Regular.ttf");

        gtlViewHolder.coverageNameText.setTypeface(typeface);
        gtlViewHolder.sumAssuredText.setTypeface(typeface);
        gtlViewHolder.gtlPremiumText.setTypeface(typeface);
        gtlViewHolder.underStatusText.setTypeface(typeface);
        gtlViewHolder.saText.setTypeface(typeface);
        gtlViewHolder.statusText.setTypeface(typeface);
        gtlViewHolder.coverageText.setTypeface(typeface);
        gtlViewHolder.premiumText.setTypeface(typeface);
        // The link gets the default family in italics instead of the loaded font.
        gtlViewHolder.premiumLinkText.setTypeface(null, Typeface.ITALIC);
        gtlViewHolder.premiumLayout = (RelativeLayout)gtlManagerPolicyAdapterView.findViewById(R.id.rlpremium);

        gtlViewHolder.coverageNameText.setText(""+items.get(i).getInsuredDetails());

        // The display name is shown when present; a null or empty name falls back to the sum
        // insured.
        if(items.get(i).getDisplayName() == null || items.get(i).getDisplayName().equalsIgnoreCase("")) {
            gtlViewHolder.sumAssuredText.setText(" "+items.get(i).getSumInsured());
        }else {
            gtlViewHolder.sumAssuredText.setText(" "+items.get(i).getDisplayName());
        }

        if (premiumNote.equalsIgnoreCase("")){
            gtlViewHolder.premiumLinkText.setVisibility(View.GONE);
        }

        gtlViewHolder.premiumLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFadePopup();
                showPremiumNote(""+premiumNote);
            }
        });

        // Commas are removed so the amount parses. For example, "12,345.6" becomes 12345.6, rounds
        // to 12346 and shows as 12,346 after the RS string. A null premium throws at replace, and
        // non-numeric text throws at parseDouble.
        String premium = "" + items.get(i).getEmployeePremium().replace(",", "");
        // Empty text or the literal string null counts as a zero premium, which hides the premium
        // block below.
        if (premium.equalsIgnoreCase("null") || premium.equalsIgnoreCase("")) {
            premium = "0";
        }
        double premiumAmt = Double.parseDouble(premium);
        int roundOff = (int) Math.round(premiumAmt);


        // The premium block is shown only for a positive amount; zero or a negative value hides
        // it.
        if (premium != null && !premium.equalsIgnoreCase("") && !(premiumAmt <= 0)) {
            if (premium.equalsIgnoreCase("null")) {

            } else {
                gtlViewHolder.premiumLayout.setVisibility(View.VISIBLE);
                gtlViewHolder.gtlPremiumText.setText(" "+activity.getResources().getString(R.string.RS) + "" + decimalFormat.format(roundOff));
            }

        } else {
            gtlViewHolder.premiumLayout.setVisibility(View.GONE);
        }

        // Only an exact, case-sensitive Y shows Pending. Any other value shows NA, and a null
        // status throws.
        if (items.get(i).getUnderwritingStatus().equals("Y")) {
            gtlViewHolder.underStatusText.setText("Pending");
        } else {
            gtlViewHolder.underStatusText.setText("NA");
        }
        return gtlManagerPolicyAdapterView;
    }

    /**
     * Holds the row's views for getView and, separately, the note popup's views for
     * showPremiumNote.
     */
    public class GtlViewHolder{

        TextView coverageNameText,sumAssuredText,statusText,gtlPremiumText,underStatusText,saText,coverageText,premiumText;
        TextView premiumLinkText;
        RelativeLayout premiumLayout;
        public TextView noteText;
        ImageView closeIcon;
        private PopupWindow notePopup;
    }

    /**
     * Covers the whole window with a non-focusable popup placed at the top-left corner, stores it
     * in fadePopup and returns that same instance.
     */
    public PopupWindow showFadePopup() {
        LayoutInflater inflater1 = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater1.inflate(R.layout.fadepopup, null);
        fadePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        fadePopup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
        fadePopup.setOutsideTouchable(false);
        return fadePopup;
    }

    /**
     * Builds the note popup and wires its close icon to dismiss both this popup and the current
     * fadePopup, so showFadePopup must already have run or the close tap throws.
     */
    public void showPremiumNote(String note){
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.premiumtextpopup, null);
        final GtlViewHolder gtlViewHolder = new GtlViewHolder();
        gtlViewHolder.noteText = (TextView)layout.findViewById(R.id.tvpremiumnote);
        gtlViewHolder.closeIcon = (ImageView)layout.findViewById(R.id.close);
        gtlViewHolder.noteText.setText(""+note);
        // The size is a fixed 700 by 700 pixels. The popup is built focusable, then set not
        // focusable before it is shown centred.
        gtlViewHolder.notePopup = new PopupWindow(layout, 700, 700, true);
        gtlViewHolder.notePopup.setOutsideTouchable(false);
        gtlViewHolder.notePopup.setFocusable(false);
        gtlViewHolder.notePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);

        gtlViewHolder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gtlViewHolder.notePopup.dismiss();
                // Dismisses whichever dimming popup the field holds now, which is the one opened
                // most recently.
                fadePopup.dismiss();
            }
        });

    }
}
