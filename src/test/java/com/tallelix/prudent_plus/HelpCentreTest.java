/*
 * Robolectric tests for the help pages of the shell activity MainActivity_new: the contact list
 * grouped by level, alerts, the about page, policy downloads and the download centre tile. Each
 * test builds the shell from the Intent that StandInService.signIn returns. It then opens a page
 * through openFromDrawer or a dashboard tile and reads rows by calling the adapters' getView,
 * getGroupView and getChildView directly, so the rows checked do not depend on what has been laid
 * out on screen. StandInService.nextStarted supplies the intents that clicks start, and settle and
 * waitFor come before the assertions that depend on queued or background work.
 */
package com.tallelix.prudent_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {

    /**
     * JUnit builds a fresh test instance for each test method, so each test gets its own rule
     * object.
     */
    @Rule
    public StandInService standIn = new StandInService();

    /**
     * setup() drives the activity through create, start and resume, so the first page is already
     * attached when the activity is returned.
     */
    private static MainActivity_new home() throws Exception {
        return Robolectric.buildActivity(MainActivity_new.class, StandInService.signIn("EMP1001", "Welcome@123"))
                .setup().get();
    }

    /**
     * The fragment currently in the shell's main container; a NullPointerException follows if no
     * fragment sits there.
     */
    private static View shown(MainActivity_new home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.main_container_wrapper).getView();
    }

    /**
     * Casts without checking, so an id that is absent or not a TextView fails with an exception
     * rather than an assertion.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each row title is followed by ';', so rows "A" and "B" give "A;B;" and an empty adapter
     * gives "". The order and the trailing separator are part of every comparison.
     */
    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convertView inflates each row afresh, which keeps the result
            // independent of scrolling and layout.
            titles.append(text(list.getAdapter().getView(i, null, list), R.id.textView1)).append(';');
        }
        return titles.toString();
    }

    private static ExpandableListAdapter adapter(ExpandableListView list) {
        return list.getExpandableListAdapter();
    }

    /** The position of the alert with the title, read or not (the alerts current today are listed). */
    private static int alert(ExpandableListView alerts, String title) {
        // Group rows are built collapsed. A read alert shows its title in one view and an unread
        // alert in another, so both are checked.
        for (int i = 0; i < adapter(alerts).getGroupCount(); i++) {
            View row = adapter(alerts).getGroupView(i, false, null, alerts);
            if (text(row, R.id.tvAlertTitle).equals(title) || text(row, R.id.tvAlertUnreadTitle).equals(title)) {
                return i;
            }
        }
        // Reaching this line means no group matched, and the test fails with the missing title in
        // the message.
        throw new AssertionError("no alert " + title);
    }

    private static String pdf(File file) throws Exception {
        // ISO-8859-1 maps every byte to exactly one char, so binary PDF content decodes without
        // loss and both the "%PDF" header and embedded plain text can be searched.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void contactUsListsTheContactsByLevelToCallOrMail() throws Exception {
        View contacts = StandInService.openFromDrawer(home(), R.id.menu_ContactUs);
        ExpandableListView levels = contacts.findViewById(R.id.expandableListView1);
        ExpandableListAdapter adapter = adapter(levels);
        assertEquals(2, adapter.getGroupCount()); // General: Level 1 and Level 2
        assertEquals("Level 1", text(adapter.getGroupView(0, false, null, levels), R.id.tvGroupTitle));

        // The child row of a level group holds its own ListView of people, so the first person is
        // read through that inner adapter.
        ListView people = adapter.getChildView(0, 0, true, null, levels).findViewById(R.id.lvContacts);
        View person = people.getAdapter().getView(0, null, people);
        assertEquals("Meera Joshi", text(person, R.id.tvEmpName));
        // The phone field starts an ACTION_DIAL intent with a tel: URI rather than placing the
        // call.
        person.findViewById(R.id.tvContact).performClick();
        Intent dial = StandInService.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9822001100", dial.getDataString());
        person.findViewById(R.id.tvEmail).performClick();
        // The email tap starts an intent that carries the mail intent in EXTRA_INTENT, so the
        // mailto data is read from that inner intent.
        Intent mail = StandInService.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:benefits@acme.example", mail.getDataString());

        // Switching to the tab labelled GMC changes the contacts, and the adapter is fetched from
        // the list again instead of reusing the earlier reference.
        StandInService.tap(contacts, "GMC");
        View tpa = adapter(levels).getChildView(0, 0, true, null, levels);
        ListView tpaPeople = tpa.findViewById(R.id.lvContacts);
        assertEquals("Priya Nair", text(tpaPeople.getAdapter().getView(0, null, tpaPeople), R.id.tvEmpName));
    }

    @Test
    public void anOpenedUnreadAlertIsMarkedReadAndStaysReadOnReload() throws Exception {
        String title = "Update the nominees of your accident and life cover"; // current till 31-03-2027
        MainActivity_new home = home();
        ExpandableListView alerts = StandInService.openFromDrawer(home, R.id.menu_Alert).findViewById(R.id.expandableListView1);
        // The alert is located by title, so the check holds whatever order the current alerts come
        // in.
        int n = alert(alerts, title);
        View unread = adapter(alerts).getGroupView(n, false, null, alerts);
        assertEquals(View.VISIBLE, unread.findViewById(R.id.llAlertUnread).getVisibility());

        // The group row is clicked with its position as both position and id. settle then lets the
        // expansion and the marking as read complete before the asserts.
        alerts.performItemClick(unread, n, n);
        StandInService.settle();
        assertTrue(alerts.isGroupExpanded(n));
        // Child 0 of an expanded alert holds its detail text.
        View detail = adapter(alerts).getChildView(n, 0, true, null, alerts);
        assertTrue(text(detail, R.id.tvDetailContent).startsWith("Nominations are missing"));

        home.findViewById(R.id.ivAlert).performClick(); // the bell reloads the alerts
        StandInService.settle();
        // Reloading replaces the page, so the list is looked up again through the shown fragment.
        // The alert is also searched again, since its position may differ.
        ExpandableListView reloaded = shown(home).findViewById(R.id.expandableListView1);
        View read = adapter(reloaded).getGroupView(alert(reloaded, title), false, null, reloaded);
        // After the reload the read layout shows and the unread one is gone, so the read state
        // outlived the reload.
        assertEquals(View.VISIBLE, read.findViewById(R.id.llAlertRead).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.llAlertUnread).getVisibility());
    }

    @Test
    public void aboutShowsTheInsurersPage() throws Exception {
        WebView about = StandInService.openFromDrawer(home(), R.id.menu_AboutPrudent).findViewById(R.id.wvAboutPrudent);
        // The shadow records the HTML last passed to loadDataWithBaseURL. If nothing was loaded,
        // the access fails with a NullPointerException.
        String html = shadowOf(about).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h3>About your group insurance</h3>"));
        assertTrue(html.contains("Group policies of Acme Engineering Ltd."));
    }

    @Test
    public void downloadsSavesAPolicyDocumentFromTheServiceAndOpensIt() throws Exception {
        View downloads = StandInService.openFromDrawer(home(), R.id.menu_Download);
        ListView documents = downloads.findViewById(R.id.listdownload);
        // The document list is filled after a service call, so the test waits for an adapter that
        // has at least one row before comparing titles.
        StandInService.waitFor(() -> documents.getAdapter() != null && documents.getAdapter().getCount() > 0);
        assertEquals("Reimbursement Claim Form;Group Mediclaim Benefit Summary;", titles(documents));

        documents.getAdapter().getView(0, null, documents).findViewById(R.id.btnimg_download).performClick();
        // The first document is saved under the pdf folder of external storage, named after the
        // form file.
        File saved = new File(Environment.getExternalStorageDirectory(), "pdf/GMC_Claim_Form.pdf");
        StandInService.waitFor(saved::exists);
        StandInService.settle(); // the screen then counts ten seconds of progress
        // The completion dialog is the latest one shown. Its positive button starts the PDF viewer
        // intent, whose type is checked below.
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent viewer = StandInService.nextStarted();
        assertEquals("application/pdf", viewer.getType());
        assertTrue(pdf(saved).startsWith("%PDF"));
        assertTrue(pdf(saved).contains("Part A - to be filled by the employee"));

        StandInService.tap(downloads, "Voluntary");
        // The Voluntary tab refills the same ListView, so the wait re-reads titles from the
        // documents reference until the single voluntary form appears.
        StandInService.waitFor(() -> titles(documents).equals("Parental Mediclaim Claim Form;"));

        // A second shell is used to turn the activity while the download list is still on its way.
        ActivityController<MainActivity_new> turned = Robolectric.buildActivity(MainActivity_new.class,
                StandInService.signIn("EMP1001", "Welcome@123")).setup();
        ((NavigationView) turned.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_Download, 0);
        // The condition passed here is already true, so this step does not wait for the list.
        StandInService.waitFor(() -> true);
        turned.recreate(); // the phone is turned before the list arrives, then the page is opened again
        ((NavigationView) turned.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_Download, 0);
        // After recreate, turned.get() returns the new activity, so the list is looked up again on
        // every check until the recreated page shows the list starting with the first form.
        StandInService.waitFor(() -> {
            ListView list = shown(turned.get()).findViewById(R.id.listdownload);
            return list != null && list.getAdapter() != null && titles(list).startsWith("Reimbursement");
        });
    }

    @Test
    public void theDownloadCentreTileListsTheFormsOfEachCover() throws Exception {
        home().findViewById(R.id.ibDownloads).performClick();
        // The tile starts a new shell intent, and a separate activity is built from it to show the
        // forms page.
        MainActivity_new centre = Robolectric.buildActivity(MainActivity_new.class, StandInService.nextStarted())
                .setup().get();
        StandInService.settle();
        View forms = shown(centre);
        ListView list = forms.findViewById(R.id.listdownload);
        assertEquals("Pre-authorisation Request Form;Dependant Addition Request;", titles(list));

        StandInService.tap(forms, "GTL");
        assertEquals("Nomination Form - Term Life;", titles(list));
        // The view button starts ViewDocument rather than downloading, and passes the file
        // location in the pathurl extra.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnimg_view).performClick();
        Intent view = StandInService.nextStarted();
        assertEquals(ViewDocument.class.getName(), view.getComponent().getClassName());
        assertTrue(view.getStringExtra("pathurl").endsWith("/files/acmeehbpnl/Forms/GTL_Nomination_Form.pdf"));
    }
}
