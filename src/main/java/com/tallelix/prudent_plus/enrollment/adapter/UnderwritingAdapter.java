/*
 * Lists coverages for an underwriting screen, showing each one's type, sum assured, FCL sum
 * insured, above-FCL sum assured, and two premiums with tax added. Rows come from the first list
 * only. The third list is read at the same index for a base tax percentage, so it must be at least
 * as long as the first for every row to get its premiums. Any failure while working out the
 * premiums is caught and printed, and the affected fields keep what the layout defines.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.Coverage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class UnderwritingAdapter extends BaseAdapter {

    Activity activity;
    ArrayList<Coverage> items;
    ArrayList<Coverage> secondItems;
    ArrayList<Coverage> thirdItems;
    LayoutInflater inflater;
    DecimalFormat decimalFormat = new DecimalFormat("#,###,###");

    /**
     * The lists are kept by reference; getCount and getItem use only the first one.
     */
    public UnderwritingAdapter(Activity activity, ArrayList<Coverage> items, ArrayList<Coverage> items1, ArrayList<Coverage> thirdItems) {

        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.items = items;
        this.secondItems = items1;
        this.thirdItems = thirdItems;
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

        // A new row is inflated, and the font asset loaded, on every call.
        View v = inflater.inflate(R.layout.enr_gtlunderwritingadapter,null);

        final UnderwritingViewHolder underwritingViewHolder = new UnderwritingViewHolder();
        underwritingViewHolder.coverageNameText = (TextView) v.findViewById(R.id.tvcoveragename);
        underwritingViewHolder.saText = (TextView) v.findViewById(R.id.tvsa);
        underwritingViewHolder.sumAssuredText = (TextView) v.findViewById(R.id.tvsumassured);
        underwritingViewHolder.afclPercentText = (TextView) v.findViewById(R.id.afclp);
        underwritingViewHolder.bfclSaText = (TextView) v.findViewById(R.id.tvbfclsa);
        underwritingViewHolder.bfclSumAssuredText = (TextView) v.findViewById(R.id.tvbfclsumassured);
        underwritingViewHolder.premiumText = (TextView) v.findViewById(R.id.tvpremium);
        underwritingViewHolder.gtlPremiumText = (TextView) v.findViewById(R.id.tvgtlpremium);
        underwritingViewHolder.afclSaText = (TextView) v.findViewById(R.id.tvafclsa);
        underwritingViewHolder.afclSumAssuredText = (TextView) v.findViewById(R.id.tvafclsumassured);
        underwritingViewHolder.afclPremiumText = (TextView) v.findViewById(R.id.tvafclpremium);
        underwritingViewHolder.mcText = (TextView) v.findViewById(R.id.tvmc);

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),"font/OpenSans-Regular.ttf");
        underwritingViewHolder.coverageNameText.setTypeface(typeface);
        underwritingViewHolder.sumAssuredText.setTypeface(typeface);
        underwritingViewHolder.bfclSumAssuredText.setTypeface(typeface);
        underwritingViewHolder.gtlPremiumText.setTypeface(typeface);
        underwritingViewHolder.afclSumAssuredText.setTypeface(typeface);
        underwritingViewHolder.afclPremiumText.setTypeface(typeface);
        underwritingViewHolder.saText.setTypeface(typeface);
        underwritingViewHolder.bfclSaText.setTypeface(typeface);
        underwritingViewHolder.premiumText.setTypeface(typeface);
        underwritingViewHolder.afclSaText.setTypeface(typeface);
        underwritingViewHolder.afclPercentText.setTypeface(typeface);

        underwritingViewHolder.coverageNameText.setText(""+items.get(i).getCoverageType());
        // The display name is preferred; a null or empty one falls back to the sum assured.
        if(items.get(i).getDisplayName() == null || items.get(i).getDisplayName().equalsIgnoreCase("")){
            underwritingViewHolder.sumAssuredText.setText(" "+items.get(i).getSumAssured());
        }else{
            underwritingViewHolder.sumAssuredText.setText(" "+items.get(i).getDisplayName());
        }

        underwritingViewHolder.bfclSumAssuredText.setText(" "+items.get(i).getFclSumInsured());
        underwritingViewHolder.afclSumAssuredText.setText(" "+items.get(i).getAboveFclSumAssured());

        try{
            // The tax percent comes from thirdItems at the same index, and commas are stripped
            // from both strings so they parse.
            String afclLockedPremium = ""+ thirdItems.get(i).getBaseTax().replace(",","");
            String premium = "" + items.get(i).getAboveFclPremium().replace(",", "");

            double prm = Double.parseDouble(premium);
            double gst = Double.parseDouble(afclLockedPremium);

            // Premium plus its tax percent: 1000 at 18 gives 1180.0, shown as 1180.00 in the
            // default locale's number format.
            double gstAmount = (prm * gst )/100;
            double preWithGst = prm + gstAmount;
            String gstRoundOff = String.format("%.2f", (double)preWithGst+0);
            underwritingViewHolder.afclPremiumText.setText(" "+gstRoundOff);

            // The GTL premium uses the coverage's main premium and the tax percent, read again
            // from the same thirdItems entry.
            String pr = ""+ thirdItems.get(i).getBaseTax();
            double amt = Double.parseDouble(items.get(i).getPremium().replace(",", ""));

            double gstTax = Double.parseDouble(pr);
            double totalGst = ((amt * gstTax)/100)+ amt;

            // Formatting to two decimals in Locale.US and parsing back rounds the total to cents,
            // so 2500 at 18 gives 2950.00.
            double totalAmount = Double.parseDouble(""+String.format(Locale.US, "%.2f",(double)totalGst+0).replace(",",""));

            int roundOff = (int) Math.round(totalAmount);

            // decimalFormat keeps no fraction digits, so 2950.00 shows as 2,950 after the RS
            // string. The rounding is the formatter's half-even rule.
            underwritingViewHolder.gtlPremiumText.setText(" "+activity.getResources().getString(R.string.RS)+decimalFormat.format(totalAmount));

        }catch (Exception e){
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Holder for the row's text views, filled in getView and not kept after it returns.
     */
    public class UnderwritingViewHolder{

        TextView coverageNameText,sumAssuredText,premiumText,gtlPremiumText;
        TextView saText,afclPercentText, bfclSaText, mcText;
        TextView bfclSumAssuredText,afclSaText,afclSumAssuredText,afclPremiumText;

    }
}
