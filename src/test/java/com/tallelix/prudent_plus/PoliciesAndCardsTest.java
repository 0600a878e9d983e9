/*
 * Robolectric tests for the My Policy tabs, the flexi benefits and the e-cards after sign-in. A
 * test signs in, either through StandInService.signIn or, for a first sign-in, through
 * LoginActivity with the terms accepted, and then opens the shell at a page position with open.
 * shown finds a fragment in the shell's container or in the child fragment manager of My Policy,
 * after waitFor reports that a fragment of the wanted type is there. rows and text flatten list
 * rows and nested views into one string, and page reads the HTML a WebView last loaded; the
 * assertions search these strings for expected text. Some tests change the service data through
 * standIn.service.data() and standIn.employee() before signing in, so the app loads the altered
 * policies.
 */
package com.tallelix.prudent_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.fragment.EcardFragment;
import com.tallelix.prudent_plus.fragment.FlexiFragment;
import com.tallelix.prudent_plus.fragment.MediclaimFragment;
import com.tallelix.prudent_plus.fragment.MediclaimFragment2;
import com.tallelix.prudent_plus.fragment.MediclaimFragment3;
import com.tallelix.prudent_plus.fragment.MediclaimFragment4;
import com.tallelix.prudent_plus.fragment.MyPolicyFragment;
import com.tallelix.prudent_plus.model.MemberRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/** The group policy details, the flexi benefits and the e-cards after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PoliciesAndCardsTest {

    /**
     * A new rule object per test method, created with the test instance.
     */
    @Rule
    public StandInService standIn = new StandInService();

    @Before
    public void noSessionYet() {
        MemberRecord.allMembers = new ArrayList<>(); // another test's session would stay in this static
    }

    /** Signs in for the first time: the login asks for the terms, then opens the profile gate. */
    private static void signInFirstTime(String loginId, String password) throws Exception {
        Robolectric.buildActivity(DemoActivity.class).create(); // the service address
        // The from extra is set to the value the other tests pass to the shell.
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("from", "fromprudent")).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(loginId);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // On a first sign-in the login button reveals the terms row instead of signing in. The
        // test waits for that row, ticks the box and clicks again.
        login.findViewById(R.id.btnLogin).performClick();
        StandInService.waitFor(() -> login.findViewById(R.id.rlacceptterms).getVisibility() == View.VISIBLE);
        ((CheckBox) login.findViewById(R.id.checkforterms)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        // A first sign-in continues to MyProfileActivity, and this assertion takes that intent
        // from nextStarted.
        assertEquals(MyProfileActivity.class.getName(), StandInService.nextStarted().getComponent().getClassName());
    }

    /** Opens the shell on a page, as the drawer and the dashboard tiles do. */
    private static MainActivity_new open(int position) {
        // The position extra picks the first page: the tests open position 0 for My Policy and
        // position 2 for the e-cards.
        return Robolectric.buildActivity(MainActivity_new.class, new Intent()
                .putExtra("from", "fromprudent").putExtra("position", position)).setup().get();
    }

    /** A page of the shell, or a policy page inside My Policy's own fragment manager. */
    private static <T extends Fragment> T shown(MainActivity_new shell, int container, Class<T> type) throws Exception {
        // Any container other than the shell's main one is looked up in the child manager of the
        // fragment now in the main container. If that container is empty, a NullPointerException
        // follows.
        FragmentManager pages = container == R.id.main_container_wrapper ? shell.getSupportFragmentManager()
                : shell.getSupportFragmentManager().findFragmentById(R.id.main_container_wrapper).getChildFragmentManager();
        // Waits because fragment transactions may not yet have run when this is called. The
        // fragment returned is the one found after the wait.
        StandInService.waitFor(() -> type.isInstance(pages.findFragmentById(container)));
        return type.cast(pages.findFragmentById(container));
    }

    /** The text of every row of a list or grid. */
    private static String rows(AdapterView<?> list) {
        StringBuilder text = new StringBuilder();
        Adapter adapter = list.getAdapter();
        // A list with no adapter yet gives "", so polling before the data arrives is harmless.
        // Each row ends with a newline.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            text.append(text(adapter.getView(i, null, list))).append('\n');
        }
        return text.toString();
    }

    private static String text(View view) {
        // AdapterView is checked before the ViewGroup case because it is also a ViewGroup and its
        // own children are only the rows laid out. Going through the adapter covers every row.
        if (view instanceof AdapterView) {
            return rows((AdapterView<?>) view);
        }
        if (view instanceof TextView) {
            // Buttons are TextViews too, so their labels are included. The trailing space keeps
            // neighbouring fields apart, so TextViews "a" and "b" give "a b ".
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        // Any view that is neither a TextView nor a ViewGroup adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static String page(WebView web) {
        // Returns "" until the WebView has loaded something, so waitFor conditions can test it
        // before any load.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void eachPolicyTypeShowsItsCoverageInsuredAndExclusions() throws Exception {
        StandInService.signIn("EMP1001", "Welcome@123");
        MainActivity_new shell = open(0);
        View tabs = shown(shell, R.id.main_container_wrapper, MyPolicyFragment.class).getView();
        // Each row holds the tab id, the fragment class that tab shows, text expected on the
        // coverage page, text expected in the insured list, and text expected on the exclusions
        // page.
        Object[][] types = {
                {R.id.ivMediclaim, MediclaimFragment3.class, "Acme Group Mediclaim 2026-27", "Vikram Rao", "Cosmetic or aesthetic"},
                {R.id.ivAccident, MediclaimFragment.class, "Acme Group Personal Accident 2026-27", "1,000,000", "hazardous sports"},
                {R.id.ivLife, MediclaimFragment2.class, "Acme Group Term Life 2026-27", "2,500,000", "Suicide within the first year"},
                {R.id.ivVoluntary, MediclaimFragment4.class, "Voluntary Parents Mediclaim 2026-27", "Kamala Rao", "Outpatient consultations"}};
        for (Object[] type : types) {
            tabs.findViewById((Integer) type[0]).performClick();
            // The class comes out of an Object array, so the cast is unchecked. shown then waits
            // until that type fills the My Policy container.
            View policy = shown(shell, R.id.containerMyPolicy, (Class<? extends Fragment>) type[1]).getView();
            WebView web = policy.findViewById(R.id.tvCoverage);
            StandInService.waitFor(() -> page(web).contains((String) type[2]));
            // The insured tab shows the list and hides the coverage WebView; the isShown check
            // below confirms the hide.
            policy.findViewById(R.id.llInsured).performClick();
            AdapterView<?> insured = policy.findViewById(R.id.lvInsured);
            StandInService.waitFor(() -> rows(insured).contains((String) type[3]));
            assertFalse(web.isShown());
            // Exclusions load into the same tvCoverage WebView, which becomes visible again while
            // the insured list is hidden.
            policy.findViewById(R.id.llExclusion).performClick();
            StandInService.waitFor(() -> page(web).contains((String) type[4]));
            assertTrue(web.isShown());
            assertFalse(insured.isShown());
        }
    }

    @Test
    public void baseMembersFollowAPolicyChosenOnTheTopUpList() throws Exception {
        // a second group mediclaim policy that covers Asha alone
        JSONObject data = standIn.service.data();
        // Round-tripping through a JSON string copies the first policy, so changing its id and
        // name leaves the original untouched.
        JSONObject second = new JSONObject(data.getJSONArray("policies").getJSONObject(0).toString())
                .put("Pr_id", "205").put("name", "Acme Executive Mediclaim 2026-27");
        data.getJSONArray("policies").put(second);
        // The enrolment is copied the same way and cut down to its first member. Its top-up
        // members are set to a single member id.
        JSONObject enrolment = new JSONObject(standIn.employee("EMP1001").getJSONArray("enrolments").getJSONObject(0).toString());
        enrolment.put("Pr_id", "205").put("members", new JSONArray().put(enrolment.getJSONArray("members").get(0)));
        enrolment.getJSONObject("topup").put("members", new JSONArray().put("700101"));
        standIn.employee("EMP1001").getJSONArray("enrolments").put(enrolment);
        // The data is changed before sign-in, so the session loads both policies.
        StandInService.signIn("EMP1001", "Welcome@123");
        MainActivity_new shell = open(0);
        shown(shell, R.id.main_container_wrapper, MyPolicyFragment.class).getView().findViewById(R.id.ivMediclaim).performClick();
        View gmc = shown(shell, R.id.containerMyPolicy, MediclaimFragment3.class).getView();
        gmc.findViewById(R.id.llInsured).performClick();
        AdapterView<?> insured = gmc.findViewById(R.id.lvInsured);
        StandInService.waitFor(() -> rows(insured).contains("Vikram Rao"));

        // The top-up button shows the policy spinner. Selecting index 1 picks the added policy,
        // and the insured list drops the row it showed for the first policy.
        gmc.findViewById(R.id.btnTopSum).performClick();
        StandInService.settle();
        ((Spinner) gmc.findViewById(R.id.spPolicy)).setSelection(1);
        StandInService.settle();
        assertFalse(rows(insured).contains("Vikram Rao"));
        // Going back to the base sum keeps the chosen policy, so only its one member is listed.
        gmc.findViewById(R.id.btnBaseSum).performClick();
        StandInService.settle();
        assertTrue(rows(insured).contains("Asha Rao"));
        assertFalse(rows(insured).contains("Vikram Rao"));
    }

    @Test
    public void flexiBenefitsShowInTheFlexiTabAndUnderTheMediclaimPolicy() throws Exception {
        StandInService.signIn("EMP1001", "Welcome@123");
        MainActivity_new shell = open(0);
        View tabs = shown(shell, R.id.main_container_wrapper, MyPolicyFragment.class).getView();
        tabs.findViewById(R.id.ivflexi).performClick();
        AdapterView<?> grid = shown(shell, R.id.containerMyPolicy, FlexiFragment.class).getView().findViewById(R.id.listView_flexy);
        StandInService.waitFor(() -> grid.getAdapter() != null);
        // Two flexi benefits are expected. The grid rows join each benefit with its provider and
        // member text.
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(rows(grid).contains("WellPath Diagnostics"));
        assertTrue(rows(grid).contains("Dental care (Family) - Vikram Rao"));

        tabs.findViewById(R.id.ivMediclaim).performClick();
        View gmc = shown(shell, R.id.containerMyPolicy, MediclaimFragment3.class).getView();
        StandInService.waitFor(() -> page(gmc.findViewById(R.id.tvCoverage)).contains("Acme Group Mediclaim"));
        // On the mediclaim page the flexi button reuses the lvInsured list to show the same two
        // benefits.
        gmc.findViewById(R.id.btnFlexi).performClick();
        AdapterView<?> list = gmc.findViewById(R.id.lvInsured);
        StandInService.waitFor(() -> rows(list).contains("BrightSmile Dental Clinics"));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void eCardsOpenAsATemplateCardOrASavedPdf() throws Exception {
        StandInService.signIn("EMP1001", "Welcome@123");
        MainActivity_new shell = open(2);
        View cards = shown(shell, R.id.main_container_wrapper, EcardFragment.class).getView();
        AdapterView<?> members = cards.findViewById(R.id.lvDependent);
        StandInService.waitFor(() -> rows(members).contains("Anya Rao"));
        // Three members are expected. Row 1 belongs to the insurer's group policy, whose card is
        // opened as a PDF below.
        assertEquals(3, members.getAdapter().getCount());

        // The insurer's group policy: the TPA's card, saved as a PDF file and opened.
        members.getAdapter().getView(1, null, members).findViewById(R.id.btnimg_view).performClick();
        // The card is handed over as an ACTION_VIEW intent of type application/pdf.
        Intent pdf = StandInService.nextStarted();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // PDFs is appended directly to the external files path with no separator, so /a/files
        // becomes /a/filesPDFs. The file name is the last segment of the intent's URI.
        File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath() + "PDFs",
                pdf.getData().getLastPathSegment());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(saved)) {
            // The file must hold at least four bytes, and they must be the PDF header.
            assertEquals(4, in.read(head));
        }
        assertEquals("%PDF", new String(head, "ISO-8859-1"));

        // The voluntary policy: a card from the template, shown on its own screen.
        StandInService.tap(cards, "Voluntary");
        // The Voluntary tab replaces the members with those of that policy, so a dependant of the
        // group policy is no longer listed.
        StandInService.waitFor(() -> rows(members).contains("Kamala Rao"));
        assertFalse(rows(members).contains("Anya Rao"));
        // A voluntary card is built from a template and opens in ViewEcardActivity. That activity
        // is then built from the intent to read its HTML.
        members.getAdapter().getView(0, null, members).findViewById(R.id.btnimg_view).performClick();
        Intent view = StandInService.nextStarted();
        assertEquals(ViewEcardActivity.class.getName(), view.getComponent().getClassName());
        Activity card = Robolectric.buildActivity(ViewEcardActivity.class, view).setup().get();
        String html = page(card.findViewById(R.id.webView));
        assertTrue(html.contains("Suresh Rao"));
        assertTrue(html.contains("CLH5001041"));
    }

    @Test
    public void onlyThePolicyTypesTheEmployeeHoldsHaveTabs() throws Exception {
        // The second employee holds only a mediclaim policy and signs in for the first time
        // through the terms flow.
        signInFirstTime("EMP1002", "Secret#456");
        MainActivity_new shell = open(0);
        View tabs = shown(shell, R.id.main_container_wrapper, MyPolicyFragment.class).getView();
        assertTrue(tabs.findViewById(R.id.ivMediclaim).isShown());
        // Every tab other than mediclaim, flexi included, must be hidden for this employee.
        for (int hidden : new int[]{R.id.ivAccident, R.id.ivLife, R.id.ivVoluntary, R.id.ivflexi}) {
            assertFalse(tabs.findViewById(hidden).isShown());
        }
        // The mediclaim page is expected without any tab click. Its coverage shows the
        // employee-only family definition.
        View gmc = shown(shell, R.id.containerMyPolicy, MediclaimFragment3.class).getView();
        StandInService.waitFor(() -> page(gmc.findViewById(R.id.tvCoverage)).contains("Employee Only"));
    }

    @Test
    public void aCardStillBeingIssuedGivesItsMessage() throws Exception {
        signInFirstTime("EMP1002", "Secret#456");
        MainActivity_new shell = open(2);
        View cards = shown(shell, R.id.main_container_wrapper, EcardFragment.class).getView();
        AdapterView<?> members = cards.findViewById(R.id.lvDependent);
        StandInService.waitFor(() -> rows(members).contains("Ravi Kumar"));
        String issuing = "E-card is in process of issuance however in case of health emergency,"
                + " Please visit contact us page (Menu-->Contact Us)";

        // For a card still being issued, the view button shows a toast and opens nothing.
        members.getAdapter().getView(0, null, members).findViewById(R.id.btnimg_view).performClick();
        StandInService.waitFor(() -> issuing.equals(ShadowToast.getTextOfLatestToast()));
        // The toast history is cleared so the next assertion reads the download button's toast and
        // not the earlier one.
        ShadowToast.reset();
        cards.findViewById(R.id.btnDownload).performClick();
        assertEquals(issuing, ShadowToast.getTextOfLatestToast());
        // Neither tap left a started activity pending.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
