/*
 * Robolectric tests of the claims pages. Each test signs a user in through StandInService, builds
 * MainActivity_new from the returned intent and reads views of the page that results. The page
 * helper chains sign-in and drawer navigation. The tooltip helper clicks an info icon and reads
 * back the toast. The titles helper joins an expandable list's group titles, so that a whole list
 * is checked in one assertion.
 */
package com.tallelix.prudent_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClaimsTest {

    /**
     * JUnit applies this rule around each test, so the static StandInService calls made by the
     * tests and helpers run inside it.
     */
    @Rule
    public StandInService standIn = new StandInService();

    /** Signs in and opens a drawer page; returns its view once its loads are back. */
    private static View page(String loginId, String password, int menuItem) throws Exception {
        // The intent returned by signIn carries the signed-in state into the activity. menuItem is
        // a drawer menu id such as R.id.menu_myclaims.
        MainActivity_new home = Robolectric.buildActivity(MainActivity_new.class,
                StandInService.signIn(loginId, password)).setup().get();
        return StandInService.openFromDrawer(home, menuItem);
    }

    private static String tooltip(View page, int icon) {
        // ShadowToast keeps only the latest toast. Each call therefore returns the text raised by
        // its own click, or an earlier toast if that click raised none.
        page.findViewById(icon).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String titles(ExpandableListView list) {
        // The adapter is used without a null check, so call this only once the list has one, as
        // the checklist test waits for.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each group row is built fresh with no recycled view. Every title is followed by ';',
            // so groups A and B give "A;B;".
            View row = adapter.getGroupView(i, false, null, list);
            titles.append(((TextView) row.findViewById(R.id.tvGroupTitle)).getText()).append(';');
        }
        return titles.toString();
    }

    @Test
    public void myClaimsOffersTheThreeClaimOptionsWithTheirTooltips() throws Exception {
        View claims = page("EMP1001", "Welcome@123", R.id.menu_myclaims);

        // For a user with claim intimation, the options block and its first entry are shown and
        // the empty-result mark is hidden.
        assertEquals(View.VISIBLE, claims.findViewById(R.id.llClaimOptions).getVisibility());
        assertEquals(View.VISIBLE, claims.findViewById(R.id.tvAddClaim1).getVisibility());
        assertEquals(View.GONE, claims.findViewById(R.id.error_mark).getVisibility());
        assertEquals("Tell us about a planned or emergency hospitalisation.", tooltip(claims, R.id.info_addclaim1));
        assertEquals("Send the bills of a treatment already done.", tooltip(claims, R.id.info_addclaim2));
        assertEquals("Follow a claim you have made.", tooltip(claims, R.id.info_addclaim3));
    }

    @Test
    public void withoutClaimIntimationTheOptionsAreHidden() throws Exception {
        StandInService.signIn("EMP1002", "Secret#456"); // claimIntimationFlag N; the login's gates follow
        MainActivity_new home = Robolectric.buildActivity(MainActivity_new.class, new Intent()
                .putExtra("from", "fromprudent").putExtra("position", 1)).setup().get(); // the My claims tile
        View claims = home.getSupportFragmentManager().findFragmentById(R.id.main_container_wrapper).getView();

        assertEquals("No Record Found.", ((TextView) claims.findViewById(R.id.error_mark)).getText().toString());
        // isShown is false if the view or any ancestor is not visible, so these hold whether a
        // single option or its whole block is hidden.
        assertFalse(claims.findViewById(R.id.tvAddClaim1).isShown());
        assertFalse(claims.findViewById(R.id.info_addclaim1).isShown());
    }

    @Test
    public void checklistListsEachPolicysClaimDocuments() throws Exception {
        View checklist = page("EMP1001", "Welcome@123", R.id.menu_DocumentChecklist);
        ExpandableListView documents = checklist.findViewById(R.id.expandableListView1);
        Spinner policies = checklist.findViewById(R.id.PolicyRuleDropdown);

        // The checklist adapter is set only after its load returns, so the test polls for it
        // before reading the spinner or the titles.
        StandInService.waitFor(() -> documents.getExpandableListAdapter() != null);
        assertEquals("Acme Group Mediclaim 2026-27", ((TextView) policies.getSelectedView()
                .findViewById(R.id.tvPolicyName)).getText().toString());
        assertEquals("Cashless hospitalisation;Reimbursement claim;", titles(documents));
        // Group 1 is "Reimbursement claim"; its first child view holds that group's document text.
        View items = documents.getExpandableListAdapter().getChildView(1, 0, true, null, documents);
        assertTrue(((TextView) items.findViewById(R.id.tvDetailContent)).getText().toString()
                .contains("Claim form part A signed by the employee"));

        // Choosing the "Voluntary" policy reloads the list, so the new titles are awaited instead
        // of read at once.
        StandInService.tap(checklist, "Voluntary");
        StandInService.waitFor(() -> titles(documents).equals("Parental claim (reimbursement);"));
    }
}
