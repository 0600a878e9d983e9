/*
 * Robolectric tests of the home activity's pages. They check that sign-in lands on the dashboard,
 * that each drawer item opens without finishing the activity, and that each dashboard tile
 * finishes it and relaunches it on the right page. Helpers build the signed-in activity, fetch the
 * fragment held in R.id.main_container_wrapper and read a TextView's text. Tile navigation takes
 * two steps: the click finishes the current activity and starts an intent,
 * StandInService.nextStarted returns that intent, and the test builds the next activity from it.
 */
package com.tallelix.prudent_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.tallelix.prudent_plus.fragment.AboutPrudentFragment;
import com.tallelix.prudent_plus.fragment.ChangePasswordFragment;
import com.tallelix.prudent_plus.fragment.ClaimsFragment;
import com.tallelix.prudent_plus.fragment.DownloadFragment;
import com.tallelix.prudent_plus.fragment.EcardFragment;
import com.tallelix.prudent_plus.fragment.HelpCenterFragment;
import com.tallelix.prudent_plus.fragment.HospitalSearchFragment;
import com.tallelix.prudent_plus.fragment.MyPolicyFragment;
import com.tallelix.prudent_plus.fragment.PolicyDetailsFragment;
import com.tallelix.prudent_plus.fragment.ProfileFragment;
import com.tallelix.prudent_plus.fragment.SupportFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The home screen's pages: the dashboard, each drawer item and each dashboard tile. */
@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest {

    /**
     * JUnit applies this rule around each test, so the static StandInService calls below run
     * inside it.
     */
    @Rule
    public StandInService standIn = new StandInService();

    private static MainActivity_new home() throws Exception {
        return Robolectric.buildActivity(MainActivity_new.class, StandInService.signIn("EMP1001", "Welcome@123"))
                .setup().get();
    }

    private static Fragment page(MainActivity_new home) {
        // Returns whichever fragment the container holds now, so each call reflects the latest
        // navigation.
        return home.getSupportFragmentManager().findFragmentById(R.id.main_container_wrapper);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theDashboardShowsTheSignedInNameMailAndNews() throws Exception {
        MainActivity_new home = home();

        View dashboard = page(home).getView();
        // The dashboard is the page shown right after sign-in.
        assertEquals(DashboardFragment.class, page(home).getClass());
        assertEquals("Asha Rao", text(dashboard, R.id.profile_name));
        assertEquals("asha.rao@acme.example", text(dashboard, R.id.profile_officialId));
        assertEquals("Enrolment for the new policy year is open till 31 December.", text(dashboard, R.id.tvMarquee));
        // The drawer header, its first header view, repeats the same name and mail as the
        // dashboard.
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Asha Rao", text(header, R.id.profile_name));
        assertEquals("asha.rao@acme.example", text(header, R.id.profile_officialId));
    }

    @Test
    public void everyDrawerPageOpensWithoutCrashing() throws Exception {
        // Granting these permissions first lets pages that check location, camera or storage carry
        // on in the loop below.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity_new home = home();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        Menu menu = drawer.getMenu();
        Menu options = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // App security and Log Out are not in the drawer. They sit in the toolbar menu, which
        // holds exactly these two items.
        assertTrue(menu.findItem(R.id.nav_App_security) == null && menu.findItem(R.id.nav_Log_Out) == null);
        assertTrue(options.size() == 2 && options.findItem(R.id.nav_App_security) != null
                && options.findItem(R.id.nav_Log_Out) != null);
        // Each drawer item except menu_Logout is triggered as a tap would trigger it. The activity
        // must still be running afterwards, and the item's title labels any failure.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() != R.id.menu_Logout) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                // Lets queued work and loads finish before the activity's state is checked.
                StandInService.settle();
                assertFalse(menu.getItem(i).getTitle().toString(), home.isFinishing());
            }
        }
        // Tapping the drawer header opens the profile page.
        drawer.getHeaderView(0).findViewById(R.id.rlnavigationheader).performClick();
        StandInService.settle();
        assertEquals(ProfileFragment.class, page(home).getClass());
    }

    @Test
    public void everyDashboardTileOpensItsPage() throws Exception {
        // The intent of a signed-in activity is reused, so every tile starts from a fresh
        // dashboard. Each row pairs a tile's view id with the fragment class expected after the
        // relaunch.
        Intent dashboard = home().getIntent();
        Object[][] tiles = {{R.id.ibNetworkHospital, HospitalSearchFragment.class}, {R.id.ibSupport, SupportFragment.class},
                {R.id.ibDownloads, DownloadFragment.class}, {R.id.ll_ecard, EcardFragment.class},
                {R.id.ibMyClaims, ClaimsFragment.class}, {R.id.ibMyPolicy, MyPolicyFragment.class},
                {R.id.dashboard_banner, PolicyDetailsFragment.class}, {R.id.lb_profile, ProfileFragment.class},
                {R.id.ib_changePass, ChangePasswordFragment.class}, {R.id.ibcontactus, HelpCenterFragment.class},
                {R.id.ibaboutprudent, AboutPrudentFragment.class}};
        for (Object[] tile : tiles) {
            // A new activity is built per tile because the tile click finishes the previous one.
            MainActivity_new home = Robolectric.buildActivity(MainActivity_new.class, dashboard).setup().get();
            page(home).getView().findViewById((Integer) tile[0]).performClick();
            assertTrue(home.isFinishing());
            Intent started = StandInService.nextStarted();
            assertEquals("fromprudent", started.getStringExtra("from")); // any other value exits the process
            // The next activity is built from the intent the tile started, which is how the tile's
            // choice reaches the new page.
            MainActivity_new next = Robolectric.buildActivity(MainActivity_new.class, started).setup().get();
            StandInService.settle();
            assertEquals(tile[1], page(next).getClass());
        }
    }
}
