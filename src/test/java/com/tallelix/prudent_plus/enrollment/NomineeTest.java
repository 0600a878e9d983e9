/*
 * Robolectric tests of nominating beneficiaries, both on the drawer page of MainActivity_new after
 * sign-in and in the GPA and GTL enrolment steps reached through the GpaGtlEnrollmentTest helpers.
 * Each flow fills the form with fillNominee, adds the nominee, submits with the declaration
 * ticked, then attaches a camera photo through photographForm and uploads it. The tests follow the
 * NomineeStatus that the service records for the policy: "U" after a submission, "C" after the
 * upload, and "P" left in place when unequal shares are refused. Waits use StandInService.waitFor
 * and settle, since lists and dialogs appear only after service replies.
 */
package com.tallelix.prudent_plus.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.MainActivity_new;
import com.tallelix.prudent_plus.R;
import com.tallelix.prudent_plus.StandInService;
import com.tallelix.prudent_plus.enrollment.nominee.NomineeFragment;
import com.tallelix.prudent_plus.model.MemberRecord;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Nominating beneficiaries of the GPA and GTL policies: the drawer page and the GPA enrolment step. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NomineeTest {

    /**
     * Public for JUnit; enrolment() below reads its service data.
     */
    @Rule
    public StandInService standIn = new StandInService();

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Fills the nominee form as the employee types it (the date as its picker writes it). */
    private static void fillNominee(Activity screen, String name, int relation, String dob, String share) {
        ((EditText) screen.findViewById(R.id.etName)).setText(name);
        ((Spinner) screen.findViewById(R.id.spRelation)).setSelection(relation);
        ((EditText) screen.findViewById(R.id.etDOB)).setText(dob);
        ((EditText) screen.findViewById(R.id.etEmail)).setText("nominee@mail.example");
        ((EditText) screen.findViewById(R.id.etContact)).setText("9876500022");
        ((EditText) screen.findViewById(R.id.etAddress)).setText("12 Lake Road, Pune");
        ((EditText) screen.findViewById(R.id.etShare)).setText(share);
    }

    /** Takes a photo of the signed form through the attachment dialog and the camera. */
    private static void photographForm(Activity screen) {
        // Both permissions are granted on the application shadow before the click, so any check
        // the screen makes for them succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btnBrowse).performClick();
        AlertDialog attach = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(attach).clickOnItem(0); // Take Photo
        // Idling lets the item click run and start the camera.
        shadowOf(Looper.getMainLooper()).idle();
        // The camera Intent is captured with its request code instead of launching anything.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // receiveResult answers that captured request; the 64×48 bitmap under "data" is the small
        // image the capture action returns when no output file is given.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Reads employees[0].Enrollment[prId]; throws JSONException if any level is missing.
     */
    private static JSONObject enrolment(StandInService standIn, String prId) throws Exception {
        return standIn.service.data().getJSONArray("employees").getJSONObject(0).getJSONObject("Enrollment").getJSONObject(prId);
    }

    @Test
    public void aNominationIsAddedPrintedSubmittedAndItsSignedFormUploaded() throws Exception {
        // A static field keeps its value across tests run in the same JVM, so the member list
        // starts out empty here.
        MemberRecord.allMembers = new ArrayList<>();
        // setup() takes the activity through create, start and resume with the sign-in Intent.
        MainActivity_new main = Robolectric.buildActivity(MainActivity_new.class,
                StandInService.signIn("EMP1001", "Welcome@123")).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_AddGpaGtl, 0);
        // The drawer action swaps the fragment in later, so the test polls for NomineeFragment.
        StandInService.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container_wrapper) instanceof NomineeFragment);
        // settle lets the page finish loading before its spinner is read.
        StandInService.settle();
        Spinner policies = main.findViewById(R.id.spPolicy);
        assertEquals(3, policies.getAdapter().getCount()); // "Select Policy", GPA 202, GTL 203
        // Index 1 is GPA 202, after the "Select Policy" prompt.
        policies.setSelection(1);
        // The relation list fills only after a policy is chosen, so the form is not filled until
        // it is there.
        StandInService.waitFor(() -> ((Spinner) main.findViewById(R.id.spRelation)).getAdapter() != null);
        StandInService.settle();

        // The form fields below belong to the nominee form this button opens.
        main.findViewById(R.id.btnAddDependent).performClick();
        fillNominee(main, "Kabir Rao", 3, "14-6-2016", "100"); // a son: this page asks no appointee
        main.findViewById(R.id.btnAdd).performClick();
        // The added list gets its adapter only after the add is handled.
        StandInService.waitFor(() -> ((ListView) main.findViewById(R.id.lvAdded)).getAdapter() != null);
        assertEquals(1, ((ListView) main.findViewById(R.id.lvAdded)).getAdapter().getCount());

        main.findViewById(R.id.btnPrint).performClick();
        // Printing starts NomineeFormActivity, which is then built from the captured Intent.
        Intent form = StandInService.nextStarted();
        assertEquals(NomineeFormActivity.class.getName(), form.getComponent().getClassName());
        NomineeFormActivity printed = Robolectric.buildActivity(NomineeFormActivity.class, form).setup().get();
        // The form is HTML loaded into the WebView; the shadow keeps the last data passed to
        // loadDataWithBaseURL.
        String page = shadowOf((WebView) printed.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The page is the failure message, so a mismatch shows the whole HTML.
        assertTrue(page, page.contains("Nomination form - Acme Group Personal Accident 2026-27") && page.contains("Kabir Rao")
                && page.contains("12 Lake Road, Pune"));

        ((CheckBox) main.findViewById(R.id.cbDeclaration)).setChecked(true);
        // Submitting needs the declaration ticked above.
        main.findViewById(R.id.btnProcess).performClick();
        StandInService.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("has been submitted"));
        // After submission and before any upload, the status is "U".
        assertEquals("U", enrolment(standIn, "202").getString("NomineeStatus")); // the signed form is awaited

        photographForm(main);
        // Uploading follows the photo, which becomes the attachment.
        main.findViewById(R.id.btnUpload).performClick();
        StandInService.waitFor(() -> text(main, R.id.tvStatus).equals("Process Completed"));
        // The upload moves the status from "U" to "C".
        assertEquals("C", enrolment(standIn, "202").getString("NomineeStatus"));
    }

    @Test
    public void sharesThatDoNotAddUpToAHundredPercentAreRefused() throws Exception {
        // Reuses the GPA state with last year's top-up deleted.
        GPAEnrollmentActivity cover = GpaGtlEnrollmentTest.gpaWithoutTopUp();
        // Confirming the base cover starts GPA step 2, which is opened from the captured Intent.
        cover.findViewById(R.id.btnConfirm).performClick();
        // GPA step 2, as the cover step opens it.
        GPAEnrollmentActivity gpa = GmcEnrollmentTest.open(GPAEnrollmentActivity.class, StandInService.nextStarted());
        gpa.findViewById(R.id.btnAddDependent).performClick();
        fillNominee(gpa, "Vikram Rao", 1, "22-1-1983", "120");
        gpa.findViewById(R.id.btnAdd).performClick();
        // 120 is outside 1 to 100, so the nominee is refused before it is listed.
        assertEquals("Kindly enter Share Percentage between 1 and 100 %", text(gpa, R.id.txt_error));

        ((EditText) gpa.findViewById(R.id.etShare)).setText("60");
        // 60 is within range, so this nominee is added.
        gpa.findViewById(R.id.btnAdd).performClick();
        StandInService.waitFor(() -> ((ListView) gpa.findViewById(R.id.lvAdded)).getAdapter() != null);
        ((CheckBox) gpa.findViewById(R.id.cbDeclaration)).setChecked(true);
        gpa.findViewById(R.id.btnProcess).performClick();
        // The share check runs on submit; the test waits for the message before reading it in
        // full.
        StandInService.waitFor(() -> text(gpa, R.id.txt_error).startsWith("The shares"));
        // The total of 60 shows that only the nominee at 60 was kept; the one at 120 was never
        // added.
        assertEquals("The shares of all nominees must add up to 100%. They now add up to 60%.", text(gpa, R.id.txt_error));
        // The refused submission leaves the status at "P".
        assertEquals("P", enrolment(standIn, "202").getString("NomineeStatus"));
    }

    @Test
    public void theGtlNomineeStepWaitsForTheSignedFormBeforeTheSummary() throws Exception {
        // The Intent for GTL step 4, with the top-up and riders already chosen.
        Intent nominees = GpaGtlEnrollmentTest.gtlProceeded();
        // GTL step 4, as the cover step opens it: last year's nominee takes 100 %.
        GtlEnrollmentActivity gtl = GmcEnrollmentTest.open(GtlEnrollmentActivity.class, nominees);
        // The single row is last year's nominee, whose 100 % share lets the step submit without
        // adding anyone.
        assertEquals(1, ((ListView) gtl.findViewById(R.id.lvAdded)).getAdapter().getCount());
        ((CheckBox) gtl.findViewById(R.id.cbDeclaration)).setChecked(true);
        gtl.findViewById(R.id.btnProcess).performClick();
        StandInService.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("has been submitted"));
        gtl.findViewById(R.id.btnUpload).performClick();
        // Upload before any photo is attached is refused with this message.
        assertEquals("Kindly Upload File.", text(gtl, R.id.txt_error));

        photographForm(gtl);
        gtl.findViewById(R.id.btnUpload).performClick();
        // String.valueOf keeps a missing message from throwing while the test polls.
        StandInService.waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .equals("Nomination form uploaded successfully."));
        // Closing the success dialog moves the flow on to the summary.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent summary = StandInService.nextStarted();
        assertEquals(GtlEnrollmentActivity.class.getName(), summary.getComponent().getClassName());
        // POSITION 3 is the GTL summary step that the signed form unlocks.
        assertEquals(3, summary.getIntExtra("POSITION", -1));
        // The upload sets the GTL policy's status to "C", as on the drawer page.
        assertEquals("C", enrolment(standIn, "203").getString("NomineeStatus"));
    }
}
