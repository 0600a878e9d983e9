/*
 * Renders one summary row per Coverage, showing its name, its sum assured and, when positive, a
 * combined premium. getView inflates a fresh row on each call, looks its views up into a holder
 * and applies the bundled font. It then fills the text from the Coverage at that position. Row
 * count, items and ids all come from the coverages list alone, and getItemId returns the position
 * itself.
 */
package com.tallelix.prudent_plus.enrollment.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.enrollment.model.Coverage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CoverageSummaryAdapter extends BaseAdapter {

    ArrayList<Coverage> coverages,secondaryCoverages;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Groups thousands and prints no fraction digits, so 1234567 becomes "1,234,567"; amounts are
     * rounded to whole numbers before being formatted.
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###,###");

    /**
     * The activity supplies the layout inflater and also the assets and string resources read
     * while each row is built.
     */
    public CoverageSummaryAdapter(Activity activity, ArrayList<Coverage> coverages, ArrayList<Coverage> secondaryCoverages) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        this.coverages = coverages;
        this.secondaryCoverages = secondaryCoverages;
    }

    @Override
    public int getCount() {
        return coverages.size();
    }

    @Override
    public Object getItem(int position) {
        return coverages.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so nothing carries over
        // from a row shown at another position.
        View v = inflater.inflate(R.layout.enr_summaryadapter, null);
        CoverageSummaryViewHolder coverageViewHolder = new CoverageSummaryViewHolder();
        coverageViewHolder.coverageName = (TextView) v.findViewById(R.id.tvcoveragename);
        coverageViewHolder.mcLabel = (TextView) v.findViewById(R.id.tvmc);
        coverageViewHolder.saLabel = (TextView) v.findViewById(R.id.tvsa);
        coverageViewHolder.sumAssured = (TextView) v.findViewById(R.id.tvsumassured);
        coverageViewHolder.gtlPremium = (TextView) v.findViewById(R.id.tvgtlpremium);
        coverageViewHolder.gtlPremiumLayout = (RelativeLayout) v.findViewById(R.id.rlgtlpremium);


        // The typeface is loaded from the asset file again for every row.
        Typeface tv = Typeface.createFromAsset(activity.getAssets(), "font/OpenSans-Regular.ttf");
        coverageViewHolder.coverageName.setTypeface(tv);
        coverageViewHolder.sumAssured.setTypeface(tv);
        coverageViewHolder.gtlPremium.setTypeface(tv);
        coverageViewHolder.mcLabel.setTypeface(tv);
        coverageViewHolder.saLabel.setTypeface(tv);

        // The match ignores case, so "TOPUP SUM ASSURED" is relabelled as well; getCoverageName()
        // must not be null here.
        if(coverages.get(position).getCoverageName().equalsIgnoreCase("Topup Sum Assured")){
            coverageViewHolder.coverageName.setText("Voluntary Sum Assured");
        }else{
            coverageViewHolder.coverageName.setText(coverages.get(position).getCoverageName() + "");
        }

        // Concatenating with "" turns the value into text whatever its type, and commas are
        // stripped before parsing, so "1,50,000" parses as 150000.0; non-numeric text makes
        // parseDouble throw NumberFormatException.
        double sumAssured = Double.parseDouble((coverages.get(position).getSumAssured()+"").replace(",", ""));

        // Rounds half-up to a whole amount, so 99999.5 becomes 100000 before grouping.
        int sumAssuredInt = (int) Math.round(sumAssured);
        // A non-empty display name replaces the formatted amount entirely.
        if (coverages.get(position).getDisplayName()!=null && !coverages.get(position).getDisplayName().equalsIgnoreCase("")) {
            coverageViewHolder.sumAssured.setText(coverages.get(position).getDisplayName());
        }else{
            coverageViewHolder.sumAssured.setText(" "+activity.getResources().getString(R.string.RS) + " " +amountFormat.format(sumAssuredInt));
        }


        // The displayed premium is the sum of getPremium() and getAboveFclPremium(), each stripped
        // of commas, and both getters must return non-null numeric text. For example "1,200.40"
        // plus "300.35" gives 1500.75. Formatting in the US locale with two decimals makes the
        // text "1500.75", so the decimal separator is always a dot for the parse below.
        double gtlValue = Double.parseDouble(coverages.get(position).getPremium().replace(",", ""));
        double gtlPPRValue = Double.parseDouble(coverages.get(position).getAboveFclPremium().replace(",", ""));
        String GTLPrem = String.format(Locale.US, "%.2f", gtlValue+gtlPPRValue);

        String gtlPrem = GTLPrem+"";
        if(gtlPrem.equalsIgnoreCase("null") || gtlPrem.equalsIgnoreCase("")) {
            gtlPrem = "0";
        }
        double gtlVal = Double.parseDouble(gtlPrem);
        // The premium row appears only when the sum is above zero. For zero or a negative sum it
        // is set to GONE, so it takes no space.
        if (gtlPrem != null && !gtlPrem.equalsIgnoreCase("") && gtlVal>0) {
            if (gtlPrem.equalsIgnoreCase("null")) {
                gtlPrem = " ";
            }
            coverageViewHolder.gtlPremiumLayout.setVisibility(View.VISIBLE);
            double gtlValue2 = Double.parseDouble(GTLPrem.replace(",", "") + "");
            // Rounds half-up to whole units, so "1500.75" is shown as the currency string, a space
            // and "1,501".
            int gtlValueInt = (int) Math.round(gtlValue2);
            coverageViewHolder.gtlPremium.setText(" "+activity.getResources().getString(R.string.RS)+ " "+amountFormat.format(gtlValueInt));
        } else {
            coverageViewHolder.gtlPremiumLayout.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's views only for the duration of one getView call; it is not attached to the
     * view as a tag.
     */
    public class CoverageSummaryViewHolder {
        TextView coverageName, sumAssured, gtlPremium, mcLabel, saLabel;
        RelativeLayout gtlPremiumLayout;
    }

}
