/*
 * Robolectric tests that drive the GPA and GTL enrolment activities from step 0 through cover,
 * nominees and summary, checking premiums, the underwriting flag and what the service records. The
 * static helpers gpaWithoutTopUp and gtlProceeded put each policy into a known state; each returns
 * the activity, or the Intent captured from StandInService.nextStarted for the next step. Later
 * tests build the Intent a later step would receive by copying extras from that captured Intent.
 * Each such test therefore depends on its helper running first in the same test. After clicks
 * whose effects pass through the main looper, the tests idle the looper or poll with
 * StandInService.waitFor before asserting.
 */
package com.tallelix.prudent_plus.enrollment;

import static com.tallelix.prudent_plus.enrollment.GmcEnrollmentTest.open;
import static com.tallelix.prudent_plus.enrollment.GmcEnrollmentTest.policyCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.StandInService;
import com.tallelix.prudent_plus.enrollment.model.Coverage;
import com.tallelix.prudent_plus.enrollment.model.CoverageItem;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.enrollment.nominee.GpaTopUpFragment;
import com.tallelix.prudent_plus.enrollment.nominee.GtlEnrollmentFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/** GPA and GTL cover and riders, the GTL underwriting form, and the GPA and GTL summaries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GpaGtlEnrollmentTest {

    /**
     * The rule must be a public field for JUnit to apply it; tests read what was confirmed through
     * standIn.service.data().
     */
    @Rule
    public StandInService standIn = new StandInService();

    /** Step 0 of a GPA or GTL policy, as the policies page starts it. */
    private static <T extends Activity> T firstStep(Class<T> host, String prId) throws Exception {
        // The card comes from GmcEnrollmentTest.policyCard, so the GPA and GTL tests share its
        // policy data for ids 202 and 203.
        Enrollment pd = policyCard(prId);
        // POSITION 0 selects the cover step; the generic return lets callers use the typed
        // activity without a cast.
        return open(host, new Intent(RuntimeEnvironment.getApplication(), host)
                .putExtra("POSITION", 0).putExtra("PD", pd).putExtra("btntext", "MY COVERAGE"));
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** GPA 202 with last year's top-up of INR 500000 deleted: the top-up can be chosen again. */
    static GPAEnrollmentActivity gpaWithoutTopUp() throws Exception {
        // gpaWithoutTopUp is package-visible so NomineeTest can reuse it.
        GPAEnrollmentActivity gpa = firstStep(GPAEnrollmentActivity.class, "202");
        ListView covers = gpa.findViewById(R.id.lvBase);
        // Two rows, base and last year's top-up, are a precondition for deleting row 1 below.
        assertEquals(2, covers.getAdapter().getCount());
        // getChildAt only returns rows that have views, which the tall h2000dp screen set in
        // @Config leaves room for.
        covers.getChildAt(1).findViewById(R.id.deleteTopUp).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
        // The list shrinking to the base row alone proves the delete went through before the
        // activity is handed back.
        assertEquals(1, covers.getAdapter().getCount());
        return gpa;
    }

    /** GTL 203 with a top-up of INR 1000000 added to the base and the two riders taken last year. */
    static Intent gtlProceeded() throws Exception {
        // Returns the Intent for the next step rather than the activity, so callers rebuild later
        // steps from its extras.
        GtlEnrollmentActivity gtl = firstStep(GtlEnrollmentActivity.class, "203");
        // Fails early if step 0 of GTL hosts a different fragment, since the ids below belong to
        // GtlEnrollmentFragment.
        assertTrue(gtl.getSupportFragmentManager().findFragmentById(R.id.containerGTL) instanceof GtlEnrollmentFragment);
        ((Spinner) gtl.findViewById(R.id.spntopuplist)).setSelection(2);
        // Idling lets the spinner's selection listener run before the add click reads the choice.
        shadowOf(Looper.getMainLooper()).idle();
        gtl.findViewById(R.id.btnaddtopup).performClick();
        gtl.findViewById(R.id.btnproceed).performClick();
        // NomineeTest opens this Intent as GTL step 4.
        return StandInService.nextStarted();
    }

    @Test
    public void gpaCoverWithATopUpIsPricedAndLeadsToTheNominees() throws Exception {
        GPAEnrollmentActivity gpa = gpaWithoutTopUp();
        // The GPA cover step hosts GpaTopUpFragment in containerGMC, the container id the GMC
        // screens also use.
        assertTrue(gpa.getSupportFragmentManager().findFragmentById(R.id.containerGMC) instanceof GpaTopUpFragment);
        ((Spinner) gpa.findViewById(R.id.sptopUp)).setSelection(2); // INR 1000000 for 900 a year
        // Idling delivers the spinner selection before btnAdd reads it.
        shadowOf(Looper.getMainLooper()).idle();
        gpa.findViewById(R.id.btnAdd).performClick();
        // Two rows again: base plus the new top-up.
        assertEquals(2, ((ListView) gpa.findViewById(R.id.lvBase)).getAdapter().getCount());
        gpa.findViewById(R.id.btnConfirm).performClick();

        Intent next = StandInService.nextStarted();
        assertEquals(GPAEnrollmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("POSITION", -1)); // the plan asks for nominees
        PremiumSummary summary = (PremiumSummary) next.getSerializableExtra("SUMMARY");
        // 1062.00 is 900 × 1.18, which agrees with the base cover adding nothing, as the last
        // test's recorded total of 0 also shows.
        assertEquals("1062.00", summary.getTotalPremium());
        ArrayList<?> covers = (ArrayList<?>) next.getSerializableExtra("GPASUMMARYLIST");
        // Index 1 is the top-up row, after the base at index 0.
        assertEquals("1000000", ((CoverageItem) covers.get(1)).getSumInsured());
    }

    @Test
    public void gtlTopUpAboveTheFreeCoverLimitIsPricedAndFlaggedForUnderwriting() throws Exception {
        // gtlProceeded has already added the 1000000 top-up and proceeded.
        Intent next = gtlProceeded();
        assertEquals(GtlEnrollmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("POSITION", -1)); // the plan asks for nominees
        // 25 lakh base + 10 lakh top-up: 5 lakh above the free cover limit of 30 lakh.
        assertEquals("Y", next.getSerializableExtra("underwritingflag"));
        // The GTL summary travels as a Coverage under key "Summary", unlike the GPA's
        // PremiumSummary under "SUMMARY".
        Coverage summary = (Coverage) next.getSerializableExtra("Summary");
        // top-up 600 + 750 above the limit, critical illness 1100, accident rider 400; 18 % GST
        assertEquals("3363.00", summary.getFinalPremium());
        // Four rows: base, top-up and the two riders.
        assertEquals(4, ((ArrayList<?>) next.getSerializableExtra("CoverageSUMMARY")).size());
    }

    @Test
    public void aTopUpNeedsAnAmount() throws Exception {
        // No top-up is selected after the delete, so btnAdd meets an empty choice.
        GPAEnrollmentActivity gpa = gpaWithoutTopUp();
        gpa.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please select the Topup Sum Insured.", text(gpa, R.id.txt_error));

        // A fresh GTL activity in the same test, with nothing selected in its spinner.
        GtlEnrollmentActivity gtl = firstStep(GtlEnrollmentActivity.class, "203");
        gtl.findViewById(R.id.btnaddtopup).performClick();
        // The GTL message is asserted with its leading space exactly as shown.
        assertEquals(" Please select a Voluntary sum assured.", text(gtl, R.id.txt_error));
    }

    @Test
    public void theUnderwritingFormIsFetchedAndOpenedAsAPdf() throws Exception {
        Intent chosen = gtlProceeded();
        // The PD from the captured Intent supplies the policy id and name the page is opened with.
        Enrollment pd = (Enrollment) chosen.getSerializableExtra("PD");
        // As the GTL summary opens it once cover above the free cover limit is confirmed.
        UnderwritingPage page = open(UnderwritingPage.class, new Intent(RuntimeEnvironment.getApplication(), UnderwritingPage.class)
                .putExtra("PD", pd).putExtra("pr_id", pd.getPolicyId()).putExtra("pr_name", pd.getPolicyName())
                .putExtra("underwriting_details", chosen.getSerializableExtra("GtlUnderwriting")));
        // The policy name shown comes from the PD extra passed in.
        assertEquals("Acme Group Term Life 2026-27", text(page, R.id.txt_policyname));
        page.findViewById(R.id.btn_downloadunderwriting).performClick();
        // waitFor keeps checking until the latest alert's message starts with "Downloaded"; the
        // message is wrapped in String.valueOf so a null message gives "null" instead of throwing.
        StandInService.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Downloaded"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the button click so the viewer Intent is started.
        shadowOf(Looper.getMainLooper()).idle();

        Intent view = StandInService.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The authority matches a content provider of the app, so the file is shared through a
        // content URI, not a file path.
        assertEquals("com.tallelix.prudent_plus.provider", view.getData().getAuthority());
        // The file name ends with 203, the GTL policy id.
        File form = new File(Environment.getExternalStorageDirectory(), "pdf/UW-5001-203.pdf");
        byte[] head = new byte[5];
        try (FileInputStream in = new FileInputStream(form)) {
            // read may return fewer bytes than asked; this assertion turns a short file into a
            // failure.
            assertEquals(5, in.read(head));
        }
        // ISO-8859-1 maps each byte to one character, so the comparison with the PDF header is
        // exact byte for byte.
        assertEquals("%PDF-", new String(head, "ISO-8859-1"));
    }

    @Test
    public void confirmingGtlCoverAboveTheFreeCoverLimitLeadsToTheUnderwritingForm() throws Exception {
        Intent chosen = gtlProceeded();
        // As the nominee step opens the summary.
        Intent summary = new Intent(RuntimeEnvironment.getApplication(), GtlEnrollmentActivity.class).putExtra("POSITION", 3);
        // These six extras are copied unchanged from what the cover step sent, underwriting data
        // included.
        for (String key : new String[]{"PD", "CoverageSUMMARY", "Summary", "TaxDetails", "underwritingflag", "GtlUnderwriting"}) {
            summary.putExtra(key, chosen.getSerializableExtra(key));
        }
        GtlEnrollmentActivity gtl = open(GtlEnrollmentActivity.class, summary);
        ((CheckBox) gtl.findViewById(R.id.checkforterms)).setChecked(true);
        // The terms checkbox is ticked first; the proceed click then shows the continue dialog
        // answered below.
        gtl.findViewById(R.id.btnproceedsummary).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // continue?
        // Polled because the success dialog appears only after the enrolment is sent.
        StandInService.waitFor(() -> "Enrolment Successfully Done".equals(message(ShadowDialog.getLatestDialog())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = StandInService.nextStarted();
        // Because underwritingflag is "Y", closing the success dialog opens UnderwritingPage.
        assertEquals(UnderwritingPage.class.getName(), next.getComponent().getClassName());
        // The recorded total equals the 3363.00 final premium the summary showed.
        assertEquals(3363.0, standIn.service.data().getJSONArray("employees").getJSONObject(0).getJSONObject("Enrollment")
                .getJSONObject("203").getJSONObject("Confirmed").getDouble("Total"), 0);
    }

    @Test
    public void confirmingTheGpaSummaryRecordsTheNewPremium() throws Exception {
        GPAEnrollmentActivity cover = gpaWithoutTopUp();
        // No top-up is added, so only the base cover is confirmed.
        cover.findViewById(R.id.btnConfirm).performClick(); // the base cover alone
        // This Intent is GPA step 2; its PD, SUMMARY and GPASUMMARYLIST extras feed the summary.
        Intent nominees = StandInService.nextStarted();
        // As the nominee step opens the summary.
        GPAEnrollmentActivity gpa = open(GPAEnrollmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), GPAEnrollmentActivity.class)
                .putExtra("POSITION", 3).putExtra("PD", nominees.getSerializableExtra("PD"))
                .putExtra("SUMMARY", nominees.getSerializableExtra("SUMMARY"))
                .putExtra("GPASUMMARYLIST", nominees.getSerializableExtra("GPASUMMARYLIST")));
        ((CheckBox) gpa.findViewById(R.id.checkforterms)).setChecked(true);
        // btnConfirm on the summary step sends the enrolment, after the terms checkbox is ticked.
        gpa.findViewById(R.id.btnConfirm).performClick();
        // Less than last year's 590 with the top-up: the difference is given back.
        StandInService.waitFor(() -> "Your enrolment has been updated. Rs 590.00 will be adjusted in your salary."
                .equals(message(ShadowDialog.getLatestDialog())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = StandInService.nextStarted();
        // The step after a confirmed GPA summary.
        assertEquals(7, next.getIntExtra("POSITION", -1)); // the rating
        // A total of 0 is recorded for base cover alone, hence the full 590 in the salary message.
        assertEquals(0.0, standIn.service.data().getJSONArray("employees").getJSONObject(0).getJSONObject("Enrollment")
                .getJSONObject("202").getJSONObject("Confirmed").getDouble("Total"), 0);
    }

    /**
     * Returns null when there is no dialog or it has no message view, so the equals checks in
     * waitFor stay false instead of throwing.
     */
    private static String message(android.app.Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
