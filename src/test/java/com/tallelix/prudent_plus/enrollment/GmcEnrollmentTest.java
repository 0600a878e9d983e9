/*
 * Takes policy 201 through GmcEnrollmentActivity one step at a time. Each step is a new activity
 * built from the intent the previous step started, recognised by its POSITION extra and by the
 * fragment in containerGMC. The private helpers chain: customiseStep, topUpDetailsStep, topUpStep,
 * flexiStep, summaryStep. This lets a test start at any step with the earlier choices already
 * made. The policy card comes from static lists the home screen fills. The tests check the
 * premiums the app computes, the error texts, and the changes the service records in its data.
 */
package com.tallelix.prudent_plus.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.StandInService;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.FlexiBenefit;
import com.tallelix.prudent_plus.enrollment.model.FlexiMember;
import com.tallelix.prudent_plus.enrollment.model.InsuredMember;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.enrollment.nominee.EnrollmentSummaryFragment;
import com.tallelix.prudent_plus.enrollment.nominee.FeedbackFragment;
import com.tallelix.prudent_plus.enrollment.nominee.FlexiBenefitDetailsFragment;
import com.tallelix.prudent_plus.enrollment.nominee.PolicyCustomiseFragment;
import com.tallelix.prudent_plus.enrollment.nominee.TopUpFragment;
import com.tallelix.prudent_plus.model.MemberRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * GMC enrolment after the dependants: base sum insured, top-up, flexi benefits, summary, rating.
 * A tall screen, so that every member row of a list is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GmcEnrollmentTest {

    @Rule
    public StandInService standIn = new StandInService();

    /** Signs in as EMP1001 and loads the policy list as the policies page does; returns the card of prId. */
    static Enrollment policyCard(String prId) throws Exception {
        // These lists are static and keep their contents, so they are emptied before the sign-in
        // and the policy load fill them; card then finds only what this load added.
        MemberRecord.allMembers = new ArrayList<>();
        StandInService.signIn("EMP1001", "Welcome@123");
        Enrollment.pendingEnrollments = new ArrayList<>();
        Enrollment.approvedEnrollments = new ArrayList<>();
        // Building the home screen at position 13 fills the pending and approved lists.
        Robolectric.buildActivity(MainActivity_new.class, new Intent()
                .putExtra("from", "fromprudent").putExtra("position", 13)).setup();
        // card returns null until the load has posted back, so this polls until the policy
        // appears.
        StandInService.waitFor(() -> card(prId) != null);
        return card(prId);
    }

    private static Enrollment card(String prId) {
        // Pending cards are searched before approved ones; the first card with a matching policy
        // id is returned.
        for (ArrayList<Enrollment> list : Arrays.asList(Enrollment.pendingEnrollments, Enrollment.approvedEnrollments)) {
            for (Enrollment e : list) {
                if (prId.equals(e.getPolicyId())) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Opens the step an intent of the app asks for and waits for its loads. */
    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // Checked first, so an intent for another screen fails here instead of building the wrong
        // activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The step's service loads finish before the caller reads the screen.
        StandInService.settle();
        return activity;
    }

    private static Fragment step(GmcEnrollmentActivity gmc) {
        // The fragment in this container shows which step the activity is on.
        return gmc.getSupportFragmentManager().findFragmentById(R.id.containerGMC);
    }

    /** GMC step 0 (the dependants) of policy 201, confirmed as they stand: the app opens step 2. */
    private static GmcEnrollmentActivity customiseStep() throws Exception {
        Enrollment pd = policyCard("201");
        GmcEnrollmentActivity dependants = open(GmcEnrollmentActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), GmcEnrollmentActivity.class)
                .putExtra("from", "fromprudent").putExtra("POSITION", 0).putExtra("PD", pd));
        // The dependants are confirmed unchanged; the assertion then holds that the app goes on to
        // POSITION 2.
        dependants.findViewById(R.id.btnProcess).performClick();
        Intent next = StandInService.nextStarted();
        assertEquals(2, next.getIntExtra("POSITION", -1));
        return open(GmcEnrollmentActivity.class, next);
    }

    private static Spinner sumInsured(ListView members, int row) {
        // getChildAt counts laid-out rows from the top, so it matches the adapter row only while
        // the list is not scrolled; the tall screen keeps every row laid out.
        return (Spinner) members.getChildAt(row).findViewById(R.id.spInsured);
    }

    @Test
    public void customisingTheBaseSumInsuredPricesEachMemberAndLeadsToTheTopUp() throws Exception {
        GmcEnrollmentActivity gmc = customiseStep();
        assertTrue(step(gmc) instanceof PolicyCustomiseFragment);
        assertEquals(standIn.service.data().getJSONArray("enrollmentPolicies").getJSONObject(0) // 201
                .getString("EnrolmentEndDate"), text(gmc, R.id.tvDate)); // the last date step 0 stored
        ListView members = gmc.findViewById(R.id.lvAdded);
        // Three insured members, the employee first.
        assertEquals(3, members.getAdapter().getCount());
        InsuredMember self = (InsuredMember) members.getAdapter().getItem(0);
        assertEquals("Asha Rao", self.getBeneficiary());

        sumInsured(members, 0).setSelection(3); // INR 1000000: 6500 a year at her age
        // The premium arrives after the selection, so the test waits first for the member model
        // and then for the row text, which shows the amount with a digit separator.
        StandInService.waitFor(() -> "6500.00".equals(self.getPremium()));
        StandInService.waitFor(() -> ((TextView) members.getChildAt(0).findViewById(R.id.tvPremiumwotax))
                .getText().toString().contains("6,500"));

        gmc.findViewById(R.id.btnProcess).performClick();
        Intent next = StandInService.nextStarted();
        assertEquals(3, next.getIntExtra("POSITION", -1));
        // The top-up step gets one entry for each member of the base cover: three here.
        ArrayList<?> topUp = (ArrayList<?>) next.getSerializableExtra("TOPUP");
        assertEquals(3, topUp.size());
    }

    @Test
    public void aMemberLeftWithoutSumInsuredStopsTheCustomisation() throws Exception {
        GmcEnrollmentActivity gmc = customiseStep();
        ListView members = gmc.findViewById(R.id.lvAdded);
        sumInsured(members, 1).setSelection(0); // "Select" for the spouse
        // Waits until the cleared choice reaches the member model as SaId "0", so the submit sees
        // it.
        StandInService.waitFor(() -> "0".equals(((InsuredMember) members.getAdapter().getItem(1)).getSaId()));
        gmc.findViewById(R.id.btnProcess).performClick();
        // The step stays open and shows the error instead of starting another step.
        assertEquals("Please select the Sum Insured amount.", text(gmc, R.id.txt_error));
        assertEquals(View.VISIBLE, gmc.findViewById(R.id.errorTextLayout).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Step 2 passed with the base cover as it stands: the app opens the top-up choice (step 3). */
    private static GmcEnrollmentActivity topUpDetailsStep() throws Exception {
        GmcEnrollmentActivity customise = customiseStep();
        customise.findViewById(R.id.btnProcess).performClick();
        return open(GmcEnrollmentActivity.class, StandInService.nextStarted());
    }

    private static CheckBox include(ListView members, int row) {
        return (CheckBox) members.getChildAt(row).findViewById(R.id.checkboxinclude);
    }

    /** Step 3 with only the daughter ticked: the app opens the top-up amounts (step 4). */
    private static GmcEnrollmentActivity topUpStep() throws Exception {
        GmcEnrollmentActivity details = topUpDetailsStep();
        ListView members = details.findViewById(R.id.lsttopupdetails);
        // Each tick is set explicitly, whatever the row showed at first, so only the third row is
        // chosen.
        include(members, 0).setChecked(false);
        include(members, 1).setChecked(false);
        include(members, 2).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle(); // the list lays out again: the ticks must stay
        details.findViewById(R.id.btnconfirmtopup).performClick();
        Intent next = StandInService.nextStarted();
        assertEquals(4, next.getIntExtra("POSITION", -1));
        return open(GmcEnrollmentActivity.class, next);
    }

    @Test
    public void aTopUpBoughtForAChosenMemberIsPricedAndLeadsToTheFlexiBenefits() throws Exception {
        GmcEnrollmentActivity gmc = topUpStep();
        assertTrue(step(gmc) instanceof TopUpFragment);
        ListView members = gmc.findViewById(R.id.lvAdded);
        // Only the ticked member is carried into the amounts step.
        assertEquals(1, members.getAdapter().getCount());
        InsuredMember daughter = (InsuredMember) members.getAdapter().getItem(0);
        assertEquals("Anya Rao", daughter.getBeneficiary());

        sumInsured(members, 0).setSelection(2); // INR 500000: 2200 a year for a child
        StandInService.waitFor(() -> "2200.00".equals(daughter.getPremium()));
        gmc.findViewById(R.id.btnProcess).performClick();
        Intent next = StandInService.nextStarted();
        // After the top-up the app goes to step 6. The intent carries the premium summary, the one
        // top-up row and the two benefits to offer.
        assertEquals(6, next.getIntExtra("POSITION", -1));
        PremiumSummary summary = (PremiumSummary) next.getSerializableExtra("SUMMARY");
        assertEquals("2200.00", summary.getTopUpPremiumValue());
        assertEquals(1, ((ArrayList<?>) next.getSerializableExtra("TOPUPSUMMARY")).size());
        assertEquals(2, ((ArrayList<?>) next.getSerializableExtra("FlexiBenefits")).size());
    }

    @Test
    public void theTopUpNeedsAMemberAndAnAmount() throws Exception {
        GmcEnrollmentActivity details = topUpDetailsStep();
        ListView members = details.findViewById(R.id.lsttopupdetails);
        // All three rows are cleared, so no dependant is chosen.
        for (int row = 0; row < 3; row++) {
            include(members, row).setChecked(false);
        }
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(R.id.btnconfirmtopup).performClick();
        assertEquals("Please select at least one dependent.", text(details, R.id.txt_error));

        // Ticking one member on the same screen is enough for the confirm to go on.
        include(members, 2).setChecked(true);
        details.findViewById(R.id.btnconfirmtopup).performClick();
        GmcEnrollmentActivity amounts = open(GmcEnrollmentActivity.class, StandInService.nextStarted());
        amounts.findViewById(R.id.btnProcess).performClick(); // the daughter's amount still "Select"
        assertEquals("Please select the topup Sum Insured amount.", text(amounts, R.id.txt_error));
    }

    /** Step 4 with the daughter's top-up of INR 500000: the app opens the flexi benefits (step 6). */
    private static GmcEnrollmentActivity flexiStep() throws Exception {
        GmcEnrollmentActivity amounts = topUpStep();
        ListView members = amounts.findViewById(R.id.lvAdded);
        // Index 2 of the daughter's amounts: the same choice the top-up test prices at 2200.00.
        sumInsured(members, 0).setSelection(2);
        StandInService.waitFor(() -> "2200.00".equals(((InsuredMember) members.getAdapter().getItem(0)).getPremium()));
        amounts.findViewById(R.id.btnProcess).performClick();
        return open(GmcEnrollmentActivity.class, StandInService.nextStarted());
    }

    @Test
    public void flexiBenefitsAreChosenWithTheirMembersAndPricedForTheSummary() throws Exception {
        GmcEnrollmentActivity gmc = flexiStep();
        assertTrue(step(gmc) instanceof FlexiBenefitDetailsFragment);
        ListView benefits = gmc.findViewById(R.id.lstFlexiBenifitdetails);
        assertEquals("Annual health check-up", ((FlexiBenefit) benefits.getAdapter().getItem(0)).getBenefitName());
        // The tick is read from the laid-out row's checkbox, while the benefit name above comes
        // from the adapter.
        CheckBox dental = (CheckBox) benefits.getChildAt(1).findViewById(R.id.checkboxinclude);
        assertTrue(dental.isChecked()); // taken last year
        dental.setChecked(false); // the app asks for the benefit's members
        // The latest dialog must be the member picker, recognised by its member list, and not
        // another dialog such as a progress dialog.
        StandInService.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lstAddedMember) != null);
        Dialog members = ShadowDialog.getLatestDialog();
        assertEquals(3, ((ListView) members.findViewById(R.id.lstAddedMember)).getAdapter().getCount());
        members.findViewById(R.id.btnconfirmtopup).performClick();
        // String.valueOf turns a missing toast into the text "null", so the wait keeps polling
        // instead of comparing against a null.
        StandInService.waitFor(() -> "Member added successfully ".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        gmc.findViewById(R.id.btnconfirmtopup).performClick();
        Intent next = StandInService.nextStarted();
        assertEquals(5, next.getIntExtra("POSITION", -1));
        ArrayList<?> flexiMembers = (ArrayList<?>) next.getSerializableExtra("FLEXIMEMBER");
        // Only the health check-up is carried as a flexi member; the summary prices flexi at
        // 2000.00.
        assertEquals(1, flexiMembers.size());
        assertEquals("Annual health check-up", ((FlexiMember) flexiMembers.get(0)).getBenefitName());
        PremiumSummary summary = (PremiumSummary) next.getSerializableExtra("SUMMARY");
        assertEquals("Y", summary.getFlexiVisible());
        assertEquals("2000.00", summary.getFlexiPremiumValue());
    }

    /** Step 6 with the benefits as they were taken: the app opens the summary (step 5). */
    private static GmcEnrollmentActivity summaryStep() throws Exception {
        GmcEnrollmentActivity flexi = flexiStep();
        flexi.findViewById(R.id.btnconfirmtopup).performClick();
        return open(GmcEnrollmentActivity.class, StandInService.nextStarted());
    }

    @Test
    public void aConfirmedEnrolmentIsReportedAndListedAsEnrolled() throws Exception {
        GmcEnrollmentActivity gmc = summaryStep();
        assertTrue(step(gmc) instanceof EnrollmentSummaryFragment);
        ((CheckBox) gmc.findViewById(R.id.checkforterms)).setChecked(true);
        gmc.findViewById(R.id.btnConfirm).performClick();
        // Waits for the support AlertDialog class, so a progress dialog, which is a platform
        // AlertDialog, is not taken for the result.
        StandInService.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog result = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Less than last year's 7670: the difference is given back.
        assertEquals("Your enrolment has been updated. Rs 944.00 will be adjusted in your salary.",
                ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        // 944.00 is last year's 7670 minus 6726, the new premium checked on the card below.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = StandInService.nextStarted();
        assertEquals(7, next.getIntExtra("POSITION", -1)); // the rating

        // Base 0 + top-up 2200 + flexi 2000 + 1500, with 18 % GST: the policies list shows it enrolled.
        Enrollment.pendingEnrollments = new ArrayList<>();
        // pendingEnrollments was emptied first, so card finds the reloaded policy with its
        // confirmed status "C".
        Robolectric.buildActivity(MainActivity_new.class, new Intent()
                .putExtra("from", "fromprudent").putExtra("position", 13)).setup();
        StandInService.waitFor(() -> card("201") != null);
        assertEquals("C", card("201").getEnrollmentStatus());
        // 0 + 2200 + 2000 + 1500 = 5700, and 5700 × 1.18 = 6726.
        assertEquals("Rs 6726.00", card("201").getPolicyPremium());
    }

    @Test
    public void theTermsMustBeAcceptedBeforeConfirming() throws Exception {
        GmcEnrollmentActivity gmc = summaryStep();
        // The terms box is left unticked.
        gmc.findViewById(R.id.btnConfirm).performClick();
        assertEquals("Please read and accept the Terms and Conditions before confirming the policy details.",
                text(gmc, R.id.txt_error));
        // The first employee's confirmed total for policy 201 is still 7670, compared with a delta
        // of 0.
        assertEquals(7670.0, standIn.service.data().getJSONArray("employees").getJSONObject(0).getJSONObject("Enrollment")
                .getJSONObject("201").getJSONObject("Confirmed").getDouble("Total"), 0); // nothing confirmed
    }

    @Test
    public void ratingTheEnrolmentThanksTheEmployeeAndReturnsToThePolicies() throws Exception {
        Enrollment pd = policyCard("201");
        // As the summary's result dialog opens it.
        GmcEnrollmentActivity gmc = open(GmcEnrollmentActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), GmcEnrollmentActivity.class)
                .putExtra("POSITION", 7).putExtra("from", "fromprudent").putExtra("PD", pd));
        // POSITION 7 opens the feedback fragment directly, without the earlier steps.
        assertTrue(step(gmc) instanceof FeedbackFragment);
        RecyclerView questions = gmc.findViewById(R.id.rvFeedback);
        // A RecyclerView binds holders only after layout, so the wait runs the looper until the
        // first holder exists.
        StandInService.waitFor(() -> questions.findViewHolderForAdapterPosition(0) != null);
        View ease = questions.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("How easy was it to enrol?", ((TextView) ease.findViewById(R.id.tvPolicyName)).getText().toString());
        ease.findViewById(R.id.imgGood).performClick();
        gmc.findViewById(R.id.btnSubmit).performClick(); // one question still unrated
        assertEquals("Please select all rating's", ShadowToast.getTextOfLatestToast());

        questions.scrollToPosition(1); // each question fills the list
        // The second holder is bound only once the scroll has been laid out.
        StandInService.waitFor(() -> questions.findViewHolderForAdapterPosition(1) != null);
        View clarity = questions.findViewHolderForAdapterPosition(1).itemView;
        clarity.findViewById(R.id.img_str5).performClick();
        gmc.findViewById(R.id.btnSubmit).performClick();
        StandInService.waitFor(() -> text(gmc, R.id.txtDiscription).equals("Thank you for your feedback."));
        // The service stores each rating under the question's number: the good face as "4" and the
        // fifth star as "5".
        assertEquals("{\"1\":\"4\",\"2\":\"5\"}", standIn.service.data().getJSONArray("employees").getJSONObject(0)
                .getJSONObject("EnrollmentFeedback").getJSONObject("201").toString());

        gmc.findViewById(R.id.btnDone).performClick();
        Intent next = StandInService.nextStarted();
        assertEquals(MainActivity_new.class.getName(), next.getComponent().getClassName());
        // Done returns to the home screen at position 13, the same position policyCard used to
        // load the policies.
        assertEquals(13, next.getIntExtra("position", -1));
    }
}
