/*
 * Robolectric tests of the policy list at drawer position 13 and of the enrolment activities its
 * cards open. Each test signs in through the login screen, builds MainActivity_new at that
 * position and reads policy cards fresh from the list adapters. A card's one button reads ENROLL
 * NOW, MY COVERAGE or MAKE PAYMENT, and starts a GMC, GPA or GTL enrolment activity with a
 * POSITION step and serializable extras. The tests build those activities from the captured
 * intents and check forms, popups and lists through generic text helpers; one test first edits
 * StandInService data to mark premiums unpaid.
 */
package com.tallelix.prudent_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.enrollment.GPAEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.GmcEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.GtlEnrollmentActivity;
import com.tallelix.prudent_plus.enrollment.model.Coverage;
import com.tallelix.prudent_plus.enrollment.model.Enrollment;
import com.tallelix.prudent_plus.enrollment.model.PremiumSummary;
import com.tallelix.prudent_plus.enrollment.nominee.DependentFormFragment;
import com.tallelix.prudent_plus.fragment.PolicyDetailsFragment;
import com.tallelix.prudent_plus.model.MemberRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The policies to enrol in (page 13): their cards, learn more, a voluntary group, payment, cover, and GMC dependants. */
@RunWith(RobolectricTestRunner.class)
public class ManagePoliciesTest {

    /**
     * Held as a field so a test can reach its data through standIn.service.
     */
    @Rule
    public StandInService standIn = new StandInService();

    /** The next screen started (the system's permission requests skipped). */
    private static Intent nextScreen() throws Exception {
        // The shadow application queues started intents. While waiting, intents with no component
        // are removed from the head so they never end the wait; the first one naming an activity
        // is then taken off the queue and returned.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        StandInService.waitFor(() -> {
            Intent next = app.peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                app.getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return app.getNextStartedActivity();
    }

    /** Signs in on the login screen, ticking the terms on a first login; the session is then held. */
    private static void signIn(String loginId, String password) throws Exception {
        // MemberRecord.allMembers is static, so a fresh list is set before each sign-in and every
        // test starts with none.
        MemberRecord.allMembers = new ArrayList<>();
        Robolectric.buildActivity(DemoActivity.class).create(); // the service address
        // The same "from" extra, fromprudent, is also given to the main activity in policies().
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("from", "fromprudent")).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(loginId);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // Login then either starts the next screen or, on a first login, shows the terms row; the
        // wait ends on whichever comes first.
        login.findViewById(R.id.btnLogin).performClick();
        View terms = login.findViewById(R.id.rlacceptterms);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        StandInService.waitFor(() -> app.peekNextStartedActivity() != null || terms.getVisibility() == View.VISIBLE);
        // When the terms show, the box is ticked and login is pressed a second time.
        if (terms.getVisibility() == View.VISIBLE) {
            ((CheckBox) login.findViewById(R.id.checkforterms)).setChecked(true);
            login.findViewById(R.id.btnLogin).performClick();
        }
        // The screen that login started is taken off the queue, so later nextScreen calls see only
        // what the test itself triggers.
        nextScreen();
    }

    /** The policy list (page 13, as the drawer and the dashboard banner open it), loaded. */
    private static PolicyDetailsFragment policies() throws Exception {
        // Position 13 opens the policy list directly. Each call builds a new activity, so a second
        // call loads the policies from the service again.
        MainActivity_new shell = Robolectric.buildActivity(MainActivity_new.class, new Intent()
                .putExtra("from", "fromprudent").putExtra("position", 13)).setup().get();
        // The fragment appears only after its transaction runs, hence the wait on the container.
        StandInService.waitFor(() -> shell.getSupportFragmentManager().findFragmentById(R.id.main_container_wrapper)
                instanceof PolicyDetailsFragment);
        PolicyDetailsFragment page = (PolicyDetailsFragment) shell.getSupportFragmentManager()
                .findFragmentById(R.id.main_container_wrapper);
        ListView sponsored = page.getView().findViewById(R.id.sponsoredpolicylist);
        // The sponsored list gets its adapter once its data arrives, which is taken as the page
        // being loaded.
        StandInService.waitFor(() -> sponsored.getAdapter() != null);
        return page;
    }

    /** The card of the named policy in one of the page's lists (a fresh row, with its handlers). */
    private static View card(PolicyDetailsFragment page, int list, String name) {
        // getView with a null convertView builds a new row with its click handlers bound, so
        // clicks on it act on that card.
        ListView cards = page.getView().findViewById(list);
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            View row = cards.getAdapter().getView(i, null, cards);
            if (((TextView) row.findViewById(R.id.tvpolicyname)).getText().toString().equals(name)) {
                return row;
            }
        }
        // A missing card fails with the text of every row, to show what the list held.
        throw new AssertionError("no card " + name + " in " + rows(cards));
    }

    private static String button(View card) {
        // The label of this one button changes with the policy's status: ENROLL NOW, MY COVERAGE
        // or MAKE PAYMENT.
        return ((TextView) card.findViewById(R.id.btnenrollnow)).getText().toString();
    }

    /** The text of every row of a list. */
    private static String rows(AdapterView<?> list) {
        // One line per row, each built fresh and flattened by text(). A list with no adapter gives
        // "".
        StringBuilder text = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            text.append(text(adapter.getView(i, null, list))).append('\n');
        }
        return text.toString();
    }

    /** The text a view shows; a list gives every row of its adapter. */
    private static String text(View view) {
        // TextViews, EditTexts included, give their text plus a space, so views showing "A" and
        // "B" in turn give "A B ".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        // A list gives its adapter's rows instead of its current children, so rows not yet laid
        // out still count.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            return rows((AdapterView<?>) view);
        }
        StringBuilder text = new StringBuilder();
        // Any other view group is walked child by child in order; a plain View with no text adds
        // nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static <T extends Fragment> T shown(AppCompatActivity host, int container, Class<T> type) throws Exception {
        // Waits until the container holds a fragment of the wanted type, then returns it cast to
        // that type.
        StandInService.waitFor(() -> type.isInstance(host.getSupportFragmentManager().findFragmentById(container)));
        return type.cast(host.getSupportFragmentManager().findFragmentById(container));
    }

    @Test
    public void enrollNowOpensTheDependantFormOfThePolicy() throws Exception {
        // For EMP1002 the mediclaim card offers ENROLL NOW, while the card test shows MY COVERAGE
        // on it for EMP1001.
        signIn("EMP1002", "Secret#456");
        View card = card(policies(), R.id.sponsoredpolicylist, "Acme Group Mediclaim 2026-27");
        assertEquals("ENROLL NOW", button(card));
        card.findViewById(R.id.btnenrollnow).performClick();
        Intent step = nextScreen();
        assertEquals(GmcEnrollmentActivity.class.getName(), step.getComponent().getClassName());
        // POSITION 0 is the first enrolment step, and the PD extra carries the policy as a
        // serializable Enrollment with id 201.
        assertEquals(0, step.getIntExtra("POSITION", -1));
        assertEquals("201", ((Enrollment) step.getSerializableExtra("PD")).getPolicyId());

        // Robolectric only records the started intent, so the enrolment activity is built from it
        // here.
        GmcEnrollmentActivity gmc = Robolectric.buildActivity(GmcEnrollmentActivity.class, step).setup().get();
        View form = shown(gmc, R.id.containerGMC, DependentFormFragment.class).getView();
        StandInService.settle();
        assertEquals("Acme Group Mediclaim 2026-27", ((TextView) form.findViewById(R.id.tvpolicyname)).getText().toString());
        String listed = rows((AdapterView<?>) form.findViewById(R.id.lvAdded));
        // The added list already holds the employee as Self before any dependant is added.
        assertTrue(listed, listed.contains("Ravi Kumar") && listed.contains("Self"));
    }

    /** The GMC dependant form of policy 201 for the signed-in employee, opened from its Enroll Now card. */
    private static DependentFormFragment dependantForm() throws Exception {
        // Follows the same path as the test above: press Enroll Now, build GmcEnrollmentActivity
        // from the intent, then wait for the dependant form and settle its data.
        card(policies(), R.id.sponsoredpolicylist, "Acme Group Mediclaim 2026-27").findViewById(R.id.btnenrollnow).performClick();
        GmcEnrollmentActivity gmc = Robolectric.buildActivity(GmcEnrollmentActivity.class, nextScreen()).setup().get();
        DependentFormFragment form = shown(gmc, R.id.containerGMC, DependentFormFragment.class);
        StandInService.settle();
        return form;
    }

    /** Opens the add form and picks the relation and gender by their text. */
    private static void addDependant(View form, String relation, String gender) throws Exception {
        // The add form becomes visible only after the click's work settles. Relation and gender
        // are picked once it shows.
        form.findViewById(R.id.btnAddDependent).performClick();
        StandInService.settle();
        StandInService.waitFor(() -> form.findViewById(R.id.llAddForm).getVisibility() == View.VISIBLE);
        choose(form.findViewById(R.id.spRelation), relation);
        choose(form.findViewById(R.id.spGender), gender);
    }

    private static void choose(Spinner spinner, String item) throws Exception {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Items are matched on the trimmed text of a fresh item view, since text() leaves a
            // trailing space.
            if (text(spinner.getAdapter().getView(i, null, spinner)).trim().equals(item)) {
                spinner.setSelection(i);
                // Idling the main looper delivers the selection to its listener before the caller
                // goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the spinner");
    }

    /** The text of the form's error banner after pressing save. */
    private static String saveError(View form) {
        // The banner is read right after the click, so it shows only the form's own checks, made
        // before any request.
        form.findViewById(R.id.btnSave).performClick();
        return ((TextView) form.findViewById(R.id.txt_error)).getText().toString();
    }

    /** The views of every window the app has shown (popups included), newest last. */
    private static View popupView(Activity activity, int id) {
        View found = null;
        // Popup windows sit outside the activity's view tree, so every root the window manager
        // holds is searched. Later matches overwrite earlier ones, so the newest window wins, and
        // the result is null when no window has the id.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            View view = root.findViewById(id);
            if (view != null) {
                found = view;
            }
        }
        return found;
    }

    /** Lays out the window of a view as the device does once it is shown (a spinner then reports its first item). */
    private static void layOut(View view) {
        View root = view.getRootView();
        // The window is measured at exactly 480 wide and at most 800 tall, then laid out at its
        // measured height.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        // Idling then runs the work the layout posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String page(WebView web) {
        // Gives the HTML of the last loadDataWithBaseURL call, or "" when the view was never
        // loaded that way.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void dependantFormRefusesAMemberWithoutFirstNameOrBirthDateAndDocumentsOfOtherTypes() throws Exception {
        signIn("EMP1002", "Secret#456");
        DependentFormFragment fragment = dependantForm();
        View form = fragment.getView();
        // A son with a birth date but no first name fails on the name. With the name filled and
        // the date cleared, he fails on the date instead.
        addDependant(form, "Son", "Male");
        ((EditText) form.findViewById(R.id.etDOB)).setText("10-04-2015");
        assertEquals("Please enter a valid First Name.", saveError(form));
        ((EditText) form.findViewById(R.id.etFirstName)).setText("Arjun");
        ((EditText) form.findViewById(R.id.etDOB)).setText("");
        assertEquals("Please enter a valid Date of Birth.", saveError(form));

        // A picked file is taken only as png, jpg, jpeg or pdf.
        EditText fileName = form.findViewById(R.id.tvFileName);
        // A .docx file is written to the cache directory and handed back as a picked result with
        // request code 2. The fragment refuses it with a toast and leaves the name field empty.
        File word = new File(RuntimeEnvironment.getApplication().getCacheDir(), "certificate.docx");
        Files.write(word.toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(word)));
        assertEquals("You can upload file format(png,jpg,jpeg,pdf) only.", ShadowToast.getTextOfLatestToast());
        assertEquals("", fileName.getText().toString());
        // The same result with a .pdf file is accepted and its file name is shown.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "certificate.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        assertEquals("certificate.pdf", fileName.getText().toString());
    }

    @Test
    public void dependantWithADocumentIsListedThenDeletedAndRestored() throws Exception {
        signIn("EMP1002", "Secret#456");
        // Camera and storage permissions are granted before the form opens; the camera path below
        // runs with both in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DependentFormFragment fragment = dependantForm();
        View form = fragment.getView();
        addDependant(form, "Spouse", "Female");
        ((EditText) form.findViewById(R.id.etFirstName)).setText("Meera");
        ((EditText) form.findViewById(R.id.etLastName)).setText("Kumar");
        ((EditText) form.findViewById(R.id.etDOB)).setText("12-05-1992");
        ((EditText) form.findViewById(R.id.etMDate)).setText("20-11-2018");
        // With relation, names, birth date and marriage date all filled, save still refuses the
        // spouse until a document is picked.
        assertEquals("Please select document to upload.", saveError(form));
        // The marriage certificate, photographed.
        form.findViewById(R.id.btnUploadDocument).performClick();
        // Item 0 of the upload dialog starts ACTION_IMAGE_CAPTURE for a result from the host
        // activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity gmc = fragment.getActivity();
        ShadowActivity.IntentForResult camera = shadowOf(gmc).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The result carries a 40x30 bitmap under "data", the extra where a camera app puts its
        // thumbnail.
        shadowOf(gmc).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        form.findViewById(R.id.btnSave).performClick();
        // Saving now succeeds, and the wait ends on the success toast.
        StandInService.waitFor(() -> "Member added successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts makes the next wait need a new success toast, not the spouse's.
        ShadowToast.reset(); // a son next, with no document picked
        addDependant(form, "Son", "Male");
        ((EditText) form.findViewById(R.id.etFirstName)).setText("Arjun");
        ((EditText) form.findViewById(R.id.etDOB)).setText("10-04-2015");
        // A son saves with no document picked.
        form.findViewById(R.id.btnSave).performClick();
        StandInService.waitFor(() -> "Member added successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // The next load of the policy's dependants lists her, with her document, and him without one.
        View again = dependantForm().getView();
        // dependantForm() goes back through a new policy page and enrolment activity, so the list
        // below is loaded afresh.
        AdapterView<?> added = again.findViewById(R.id.lvAdded);
        View row = row(added, "Meera Kumar");
        assertEquals("Spouse", ((TextView) row.findViewById(R.id.tvDepRel)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_documentView).getVisibility());
        // Arjun's row hides the document area, since nothing was uploaded for him.
        assertEquals(View.GONE, row(added, "Arjun").findViewById(R.id.rl_documentView).getVisibility());

        // Delete asks for confirmation; after OK the member moves from the added list to the
        // deleted one.
        row.findViewById(R.id.tvDelete).performClick();
        confirm();
        AdapterView<?> deleted = again.findViewById(R.id.lvDeleted);
        StandInService.waitFor(() -> deleted.getAdapter() != null && rows(deleted).contains("Meera Kumar"));
        assertTrue(!rows(added).contains("Meera Kumar"));

        // Undo also asks for confirmation. The member then returns to the added list, and the
        // deleted section hides once empty.
        row(deleted, "Meera Kumar").findViewById(R.id.tvUndo).performClick();
        confirm();
        StandInService.waitFor(() -> rows(added).contains("Meera Kumar"));
        assertEquals(View.GONE, again.findViewById(R.id.lenearlayout_dltelist).getVisibility());
    }

    /**
     * Returns the first row whose dependant name matches the whole name exactly, or fails listing
     * every row.
     */
    private static View row(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tvDepName)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no " + name + " in " + rows(list));
    }

    /** Presses OK on the confirmation the form asks before a change. */
    private static void confirm() {
        // Idling shows the dialog the click posted; the latest dialog is then taken as the support
        // AlertDialog and its OK button pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void policyCardsOfferTheActionsThatFitTheirStatusAndShowTheirCover() throws Exception {
        // EMP1001 holds all three sponsored policies and one of the voluntary ones.
        signIn("EMP1001", "Welcome@123");
        PolicyDetailsFragment page = policies();
        for (String name : new String[]{"Acme Group Mediclaim 2026-27", "Acme Group Personal Accident 2026-27",
                "Acme Group Term Life 2026-27"}) {
            assertEquals(name, "MY COVERAGE", button(card(page, R.id.sponsoredpolicylist, name)));
        }
        // In the voluntary list, the held policy offers MY COVERAGE and the other ENROLL NOW.
        assertEquals("MY COVERAGE", button(card(page, R.id.voluntarypolicylist, "Voluntary Personal Accident Cover")));
        assertEquals("ENROLL NOW", button(card(page, R.id.voluntarypolicylist, "Voluntary Accident Shield Plus")));
        // The Voluntary tab shows its own list alone.
        page.getView().findViewById(R.id.llvoluntary).performClick();
        // isShown also checks every ancestor, so this proves one list is on screen and the other
        // is hidden.
        assertTrue(page.getView().findViewById(R.id.voluntarypolicylist).isShown()
                && !page.getView().findViewById(R.id.sponsoredpolicylist).isShown());

        // The card's cover popup: the insurer, the decoded cover and the premium.
        card(page, R.id.sponsoredpolicylist, "Acme Group Mediclaim 2026-27").findViewById(R.id.btn_covrage_details).performClick();
        Activity shell = page.getActivity();
        // The cover popup sits in its own window, so its views are found through popupView.
        assertEquals("Acme Group Mediclaim 2026-27", ((TextView) popupView(shell, R.id.txtProductDetail)).getText().toString());
        assertEquals("Sahyadri General Insurance Co. Ltd.", ((TextView) popupView(shell, R.id.tvicname)).getText().toString());
        String cover = page((WebView) popupView(shell, R.id.webCoverageDetails));
        assertTrue(cover, cover.contains("<b>Hospitalisation cover</b>"));
        // The premium line uses the RS string resource and two decimals, as in 7670.00.
        assertTrue(cover, cover.contains("Premium : " + shell.getString(R.string.RS) + " 7670.00"));
        // Settling lets the logo request finish within the test.
        StandInService.settle(); // the insurer's logo
    }

    @Test
    public void learnMoreShowsThePolicyDescription() throws Exception {
        signIn("EMP1001", "Welcome@123");
        PolicyDetailsFragment page = policies();
        // The sponsored card hides Learn More, while the voluntary card shows it.
        assertEquals(View.GONE, card(page, R.id.sponsoredpolicylist, "Acme Group Mediclaim 2026-27")
                .findViewById(R.id.btnreadmore).getVisibility());
        View card = card(page, R.id.voluntarypolicylist, "Voluntary Personal Accident Cover");
        assertEquals(View.VISIBLE, card.findViewById(R.id.btnreadmore).getVisibility());
        card.findViewById(R.id.btnreadmore).performClick();
        StandInService.settle();
        Activity shell = page.getActivity();
        // The description is HTML loaded into the popup's WebView and read back through page().
        String text = page((WebView) popupView(shell, R.id.wvDeatils));
        assertTrue(text, text.contains("Adds Rs 25,00,000 of accident cover"));
        assertTrue(((TextView) popupView(shell, R.id.txtdaysRemain)).getText().toString().startsWith("Enrolment closes on "));
    }

    @Test
    public void aSecondPolicyOfAVoluntaryGroupAsksToRemoveTheFirst() throws Exception {
        signIn("EMP1001", "Welcome@123");
        PolicyDetailsFragment page = policies();
        // Both voluntary policies belong to one group. Enrolling in Shield Plus while Personal
        // Accident is held opens a popup that lists the held policy for removal.
        card(page, R.id.voluntarypolicylist, "Voluntary Accident Shield Plus").findViewById(R.id.btnenrollnow).performClick();
        Activity shell = page.getActivity();
        Spinner held = (Spinner) popupView(shell, R.id.spnpolicylist);
        assertEquals("Voluntary Personal Accident Cover", text(held.getAdapter().getView(0, null, held)).trim());
        // Laying out the popup lets the spinner report its first item as selected before delete is
        // pressed.
        layOut(held);
        // Delete removes the selected policy; after settling, its card offers ENROLL NOW again.
        popupView(shell, R.id.btndeletepolicy).performClick();
        StandInService.settle();
        assertEquals("ENROLL NOW", button(card(page, R.id.voluntarypolicylist, "Voluntary Personal Accident Cover")));

        // Reloaded, the removed policy is open again and the other one of the group can be taken.
        page = policies();
        // The reloaded page still offers ENROLL NOW, so the removal reached the service.
        assertEquals("ENROLL NOW", button(card(page, R.id.voluntarypolicylist, "Voluntary Personal Accident Cover")));
        card(page, R.id.voluntarypolicylist, "Voluntary Accident Shield Plus").findViewById(R.id.btnenrollnow).performClick();
        // Enroll Now on Shield Plus now goes straight to GPAEnrollmentActivity at step 0, carrying
        // policy 212.
        Intent step = nextScreen();
        assertEquals(GPAEnrollmentActivity.class.getName(), step.getComponent().getClassName());
        assertEquals(0, step.getIntExtra("POSITION", -1));
        assertEquals("212", ((Enrollment) step.getSerializableExtra("PD")).getPolicyId());
    }

    @Test
    public void makePaymentOpensThePremiumSummaryOfEachPolicyType() throws Exception {
        signIn("EMP1001", "Welcome@123");
        // Premiums not yet paid (as an enrolment paid online leaves them until the payment comes back).
        JSONObject enrolments = employee("EMP1001").getJSONObject("Enrollment");
        // PaymentPending "Y" on each of the three enrolments is what the cards show as MAKE
        // PAYMENT below.
        for (String id : new String[]{"201", "202", "203"}) {
            enrolments.getJSONObject(id).put("PaymentPending", "Y");
        }
        // The GMC payment summary comes at step 5; GPA and GTL come at step 3.
        Intent gmc = pay("Acme Group Mediclaim 2026-27", 5);
        assertEquals(GmcEnrollmentActivity.class.getName(), gmc.getComponent().getClassName());
        PremiumSummary gmcPremium = (PremiumSummary) gmc.getSerializableExtra("SUMMARY");
        assertEquals("0.00", gmcPremium.getTotalPremium()); // the base cover is the employer's
        assertEquals("3000.00", gmcPremium.getTopUpPremiumValue());
        // The GMC base summary list has three entries.
        assertEquals(3, ((List<?>) gmc.getSerializableExtra("BASESUMMARY")).size());

        Intent gpa = pay("Acme Group Personal Accident 2026-27", 3);
        assertEquals(GPAEnrollmentActivity.class.getName(), gpa.getComponent().getClassName());
        assertEquals("590.00", ((PremiumSummary) gpa.getSerializableExtra("SUMMARY")).getTotalPremium());
        assertEquals(2, ((List<?>) gpa.getSerializableExtra("GPASUMMARYLIST")).size());

        Intent gtl = pay("Acme Group Term Life 2026-27", 3);
        assertEquals(GtlEnrollmentActivity.class.getName(), gtl.getComponent().getClassName());
        // The GTL summary is a Coverage with its own final premium, under a different extra key
        // than the others.
        assertEquals("1770.00", ((Coverage) gtl.getSerializableExtra("Summary")).getFinalPremium());
        assertEquals(3, ((List<?>) gtl.getSerializableExtra("CoverageSUMMARY")).size());
    }

    /** Presses Make Payment on the policy's card; returns the enrolment step the payment details open. */
    private static Intent pay(String policy, int step) throws Exception {
        // policies() builds a new page, so the edited enrolment data is read.
        View card = card(policies(), R.id.sponsoredpolicylist, policy);
        assertEquals("MAKE PAYMENT", button(card));
        card.findViewById(R.id.btnenrollnow).performClick();
        Intent next = nextScreen();
        // Screens before the wanted step are taken off and dropped, and the loop keeps waiting for
        // more until one carries that POSITION.
        while (next.getIntExtra("POSITION", -1) != step) {
            next = nextScreen();
        }
        return next;
    }

    @Test
    public void myCoverageShowsTheCoverOfEachPolicyType() throws Exception {
        signIn("EMP1001", "Welcome@123");
        // Each coverage step's text is compared after collapsing whitespace.
        String gmc = coverage("Acme Group Mediclaim 2026-27", GmcEnrollmentActivity.class, R.id.containerGMC);
        for (String member : new String[]{"Asha Rao", "Vikram Rao", "Anya Rao"}) {
            assertTrue(gmc, gmc.contains(member));
        }
        // With a space after every view and whitespace collapsed, " 300000 " matches 300000 only
        // as a word of its own, not inside 3000000.
        assertTrue(gmc, gmc.contains(" 300000 "));
        // The GPA activity also holds its steps in containerGMC.
        String gpa = coverage("Acme Group Personal Accident 2026-27", GPAEnrollmentActivity.class, R.id.containerGMC);
        assertTrue(gpa, gpa.contains("Accidental death and disablement - Asha Rao Sum insured INR 1000000"));
        String gtl = coverage("Acme Group Term Life 2026-27", GtlEnrollmentActivity.class, R.id.containerGTL);
        assertTrue(gtl, gtl.contains("Life cover - Asha Rao Sum assured INR 2500000"));
        assertTrue(gtl, gtl.contains("Critical illness rider - Asha Rao Sum assured INR 500000"));
    }

    /** Presses My Coverage on the policy's card; returns the text of the coverage step it opens. */
    private static String coverage(String policy, Class<? extends AppCompatActivity> host, int container) throws Exception {
        // My Coverage opens the policy's host activity at POSITION 1, the coverage step.
        card(policies(), R.id.sponsoredpolicylist, policy).findViewById(R.id.btnenrollnow).performClick();
        Intent step = nextScreen();
        assertEquals(host.getName(), step.getComponent().getClassName());
        assertEquals(1, step.getIntExtra("POSITION", -1));
        // The activity is built from the intent, and its fragment is awaited and settled before
        // being read.
        AppCompatActivity screen = Robolectric.buildActivity(host, step).setup().get();
        StandInService.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(container) != null);
        StandInService.settle();
        // Each run of whitespace becomes a single space, so line breaks and gaps between views do
        // not affect the contains checks.
        return text(screen.getSupportFragmentManager().findFragmentById(container).getView()).replaceAll("\\s+", " ");
    }

    private JSONObject employee(String loginId) throws Exception {
        // Scans the employees array for the matching Loginid and returns the object held in the
        // array, not a copy. An unknown id fails with that id.
        JSONArray employees = standIn.service.data().getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            if (employees.getJSONObject(i).getString("Loginid").equals(loginId)) {
                return employees.getJSONObject(i);
            }
        }
        throw new AssertionError(loginId);
    }
}
