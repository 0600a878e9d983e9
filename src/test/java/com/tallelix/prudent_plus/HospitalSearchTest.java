/*
 * Robolectric tests of the network hospital screens opened from the main activity's drawer: the
 * search form with its state, city, area and list spinners, the per-policy network note, and the
 * nearby-hospitals map. Each test builds the main activity with a StandInService sign-in intent
 * and opens a screen. It then drives the screen's views and waits with settle or waitFor before
 * asserting on views, started intents, toasts, dialogs or the HTML files the map writes. Map tests
 * set the device location through the shadow location manager before the activity is built.
 */
package com.tallelix.prudent_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tallelix.prudent_plus.fragment.HospitalSearchFragment2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HospitalSearchTest {

    /**
     * Held as an instance field so a test can call stop() partway through; the first test's own
     * comment ties a stopped rule to a failing search.
     */
    @Rule
    public StandInService standIn = new StandInService();

    /**
     * setup() takes the activity through create, start and resume, so the returned activity
     * already has its drawer ready to open.
     */
    private static MainActivity_new home() throws Exception {
        return Robolectric.buildActivity(MainActivity_new.class, StandInService.signIn("EMP1001", "Welcome@123"))
                .setup().get();
    }

    /**
     * Spinner items such as cities arrive only after a request, so the wait makes sure the
     * position exists before it is selected. Callers pass 1 or more; while a spinner stays at 0
     * the search asks for a state or a city, as the second test shows.
     */
    private static void choose(Spinner spinner, int position) throws Exception {
        StandInService.waitFor(() -> spinner.getCount() > position);
        spinner.setSelection(position);
        // Settling lets the work triggered by the selection finish, such as the city list that
        // fills once a state is chosen.
        StandInService.settle();
    }

    /**
     * Builds each group row fresh from the adapter and joins the titles, each followed by a
     * semicolon. One hit reads "Kothrud Family Hospital;" and an empty list gives "".
     */
    private static String names(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            names.append(((TextView) row.findViewById(R.id.tvGroupTitle)).getText()).append(';');
        }
        return names.toString();
    }

    /** Whether the view and all its parents are visible. */
    private static boolean shown(View view) {
        // The walk stops at the root, whose parent is not a View. A GONE or INVISIBLE ancestor
        // therefore hides a view even when its own visibility is VISIBLE.
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /** The phone is in Pune (or has its location off). */
    private static void deviceLocation(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        // The provider switch and the last known GPS fix are set together: on gives the Pune fix,
        // off leaves no fix at all.
        shadow.setLocationEnabled(on);
        Location pune = new Location(LocationManager.GPS_PROVIDER);
        pune.setLatitude(18.5167);
        pune.setLongitude(73.8563);
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, on ? pune : null);
        // Fine location is granted in both cases, so the on and off runs differ only in the
        // location setting and the fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void searchListsTheCityNetworkByAreaWithItsMapAndTheBlacklistFile() throws Exception {
        // openFromDrawer returns the opened screen's view, and every lookup below goes through it.
        View form = StandInService.openFromDrawer(home(), R.id.menu_networkhospital);
        ExpandableListView results = form.findViewById(R.id.expandableListView1);

        choose(form.findViewById(R.id.spState), 1); // Maharashtra
        choose(form.findViewById(R.id.spCity), 1); // Pune
        ((EditText) form.findViewById(R.id.edtAreaHospital)).setText("kothrud");
        // Maharashtra, Pune and the area "kothrud" together give a single hospital in the group
        // list.
        form.findViewById(R.id.Searchbutton).performClick();
        StandInService.settle();
        assertEquals("Kothrud Family Hospital;", names(results));

        // Child 0 of group 0 is that hospital's detail row, built fresh so its click handlers are
        // bound.
        View details = results.getExpandableListAdapter().getChildView(0, 0, true, null, results);
        assertEquals("Phone:  020-25381100", ((TextView) details.findViewById(R.id.tvHospitalContact)).getText().toString());
        details.findViewById(R.id.tvHospitalContact).performClick();
        // The tel: URI carries the number from the row's text, without the "Phone:  " prefix.
        assertEquals("tel:020-25381100", StandInService.nextStarted().getDataString());
        details.findViewById(R.id.ivHospitalMap).performClick();
        Intent map = StandInService.nextStarted();
        assertEquals(ViewSearchMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("https://maps.google.com?q=Maharashtra Pune Kothrud Family Hospital", map.getStringExtra("URL"));

        ((EditText) form.findViewById(R.id.edtAreaHospital)).setText("");
        // With the area cleared and the Blacklist list chosen, the same search returns the city's
        // blacklisted hospital instead.
        choose(form.findViewById(R.id.spNetworkHospitalList), 1); // Blacklist
        form.findViewById(R.id.Searchbutton).performClick();
        StandInService.settle();
        assertEquals("Baner Orthopaedic Centre;", names(results));
        // tap presses the view showing that text. The download then opens the written file with
        // ACTION_VIEW.
        StandInService.tap(form, "Download blacklisted hospitals");
        Intent file = StandInService.nextStarted();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        // The folder is the external files path with "XLSs" appended straight on, with no
        // separator. The file name comes from the last segment of the intent's URI.
        File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "XLSs",
                file.getData().getLastPathSegment());
        // ISO-8859-1 maps every byte to one char, so the binary PDF can be checked for its %PDF
        // header and for the hospital name as plain text.
        String pdf = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("Baner Orthopaedic Centre"));

        standIn.stop(); // a search that fails leaves the hospitals shown readable
        form.findViewById(R.id.Searchbutton).performClick();
        StandInService.settle();
        // The row still shows a number, 020-27291234, from the blacklist result, so the list kept
        // the last good search when the new one failed.
        details = results.getExpandableListAdapter().getChildView(0, 0, true, null, results);
        assertEquals("Phone:  020-27291234", ((TextView) details.findViewById(R.id.tvHospitalContact)).getText().toString());
    }

    @Test
    public void searchAsksForAStateThenACity() throws Exception {
        View form = StandInService.openFromDrawer(home(), R.id.menu_networkhospital);
        TextView error = form.findViewById(R.id.txt_error);
        // Waiting for the states to load first makes the error come from the empty selection, not
        // from a form that is still loading.
        StandInService.waitFor(() -> ((Spinner) form.findViewById(R.id.spState)).getCount() > 1);

        form.findViewById(R.id.Searchbutton).performClick();
        // The banner is read straight after the click, so this check runs before any request.
        assertEquals("Please select state", error.getText().toString());

        choose(form.findViewById(R.id.spState), 1);
        // Once a state is chosen its cities load; with the city left at 0, the banner switches to
        // the city message.
        StandInService.waitFor(() -> ((Spinner) form.findViewById(R.id.spCity)).getCount() > 1);
        form.findViewById(R.id.Searchbutton).performClick();
        assertEquals("Please select city", error.getText().toString());
    }

    @Test
    public void nearbyHospitalsOfTheDeviceLocationAreMarkedOnTheMap() throws Exception {
        // The location is set before the activity is built.
        deviceLocation(true);
        MainActivity_new home = home();
        View map = StandInService.openFromDrawer(home, R.id.menu_NearbyHospitals);
        WebView web = map.findViewById(R.id.wvSearchHospital);
        // The test waits for the WebView's first load before reading anything.
        StandInService.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        // The loaded page is a file in the app's files directory, so its HTML is read from disk to
        // see which hospitals were marked.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/files/NetworkHospital.html"));
        String html = new String(Files.readAllBytes(new File(home.getFilesDir(), "NetworkHospital.html").toPath()),
                StandardCharsets.UTF_8);
        // The device fix appears as the map centre literal. Network hospitals appear by name and
        // address, while the blacklisted one and the one in no network are left out.
        assertTrue(html.contains("{lat: 18.5167, lng:73.8563}"));
        assertTrue(html.contains("Riverside General Hospital 14 Karve Road Pune"));
        assertTrue(html.contains("Shivajinagar Eye Clinic"));
        assertFalse(html.contains("Baner Orthopaedic Centre")); // blacklisted
        assertFalse(html.contains("Aundh Community Hospital")); // in no network

        ((HospitalSearchFragment2.MapJsBridge) shadowOf(web).getJavascriptInterface("app"))
                .makeToast("Riverside General Hospital 14 Karve Road Pune", "0");
        // The JavaScript bridge registered as "app" opens the map activity for the name it is
        // given; the URL here starts with http, unlike the search form's https.
        Intent details = StandInService.nextStarted();
        assertEquals(ViewSearchMapActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("http://maps.google.com?q=Riverside General Hospital 14 Karve Road Pune", details.getStringExtra("URL"));

        // Choosing non-network hospitals writes and loads a second page in the same directory,
        // without the network hospitals.
        StandInService.tap(map, "Non-Network Hospitals");
        StandInService.waitFor(() -> shadowOf(web).getLastLoadedUrl().endsWith("/files/NonNetworkHospitalMap.html"));
        String others = new String(Files.readAllBytes(new File(home.getFilesDir(), "NonNetworkHospitalMap.html").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(others.contains("Camp Nursing Home 11 MG Road, Camp, Pune"));
        assertFalse(others.contains("Riverside General Hospital"));
        // The policy spinner stays hidden on this map.
        assertFalse(shown(map.findViewById(R.id.spPolicy)));
    }

    @Test
    public void aPolicyWithANetworkNoteShowsTheNoteAndItsListInsteadOfTheForm() throws Exception {
        View form = StandInService.openFromDrawer(home(), R.id.menu_networkhospital);
        choose(form.findViewById(R.id.sppolicyRule), 1); // the parents' voluntary policy

        TextView note = form.findViewById(R.id.txt_note);
        // The note appears only after the policy's data arrives, hence the wait.
        StandInService.waitFor(() -> note.getVisibility() == View.VISIBLE);
        assertTrue(note.getText().toString().startsWith("Cashless treatment under the parents' policy"));
        // The state spinner and search button are hidden while the policy spinner stays, so
        // another policy can still be picked.
        assertFalse(shown(form.findViewById(R.id.spState)));
        assertFalse(shown(form.findViewById(R.id.Searchbutton)));
        assertTrue(shown(form.findViewById(R.id.sppolicyRule)));
        // The note's first clickable span covers the words "network hospital list". Clicking it
        // opens the policy's list PDF by URL with ACTION_VIEW.
        ClickableSpan link = ((Spanned) note.getText()).getSpans(0, note.length(), ClickableSpan.class)[0];
        assertEquals("network hospital list", note.getText().subSequence(((Spanned) note.getText()).getSpanStart(link),
                ((Spanned) note.getText()).getSpanEnd(link)).toString());
        link.onClick(note);
        Intent list = StandInService.nextStarted();
        assertEquals(Intent.ACTION_VIEW, list.getAction());
        assertEquals("http://127.0.0.1:47613/files/acmeehbcms/NetworkLists/T01.pdf", list.getDataString());
    }

    @Test
    public void withTheLocationOffTheMapSaysSoAndOffersTheSettings() throws Exception {
        // Location is turned off before the activity is built; the controller is kept so the
        // activity can later be paused and resumed.
        deviceLocation(false);
        ActivityController<MainActivity_new> home = Robolectric.buildActivity(MainActivity_new.class,
                StandInService.signIn("EMP1001", "Welcome@123")).setup();
        StandInService.openFromDrawer(home.get(), R.id.menu_NearbyHospitals);
        // Opening the map with no fix first shows a toast.
        StandInService.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to locate hospitals.Please try again after some time. ", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the activity makes it show the GPS settings prompt, checked as the
        // latest alert dialog.
        home.pause().resume();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS is not enabled. Do you want to go to settings menu?",
                shadowOf(settings).getMessage().toString());
        // The positive button starts the system location settings screen.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, StandInService.nextStarted().getAction());
    }
}
