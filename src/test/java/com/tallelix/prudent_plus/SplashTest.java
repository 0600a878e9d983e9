/*
 * Starts the splash screen, DemoActivity, with the StandInService rule, which builds a new service
 * from its data file before each test and stops it after, so a data edit or a stop lasts only one
 * test. Each test builds the activity and runs the main looper through StandInService.waitFor
 * until the splash either starts another screen or shows a dialog. It then checks that outcome.
 */
package com.tallelix.prudent_plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public StandInService standIn = new StandInService();

    @Test
    public void splashLoadsStaticContentAndOpensLogin() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Granted before the activity is built, so the splash holds these permissions from its
        // first lifecycle call.
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        ActivityController<DemoActivity> splash = Robolectric.buildActivity(DemoActivity.class).setup();

        // peekNextStartedActivity leaves the intent in the queue; getNextStartedActivity on the
        // next line takes it out.
        StandInService.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent next = app.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fromprudent", next.getStringExtra("from"));
        assertNotNull(splash.get());
    }

    @Test
    public void aNewerReleaseMarkedAsNeededStopsTheSplashAtTheUpdateDialog() throws Exception {
        // The service data is edited before the activity is built, because the splash reads it
        // while starting. The rule builds a new service from the file for the next test, so these
        // edits do not carry over.
        standIn.service.data().getJSONObject("appRelease").put("versionCode", "2");
        standIn.service.data().getJSONObject("staticContent").put("Update", "Yes");
        Robolectric.buildActivity(DemoActivity.class).setup();

        StandInService.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Kindly update to the latest version", message.getText().toString());
    }

    @Test
    public void splashShowsNetworkErrorWhenTheServiceIsDown() throws Exception {
        // The service is stopped before the splash starts, so the splash's first call to it fails.
        standIn.stop();
        ActivityController<DemoActivity> splash = Robolectric.buildActivity(DemoActivity.class).setup();

        StandInService.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = alert.findViewById(android.R.id.message);
        assertEquals("Network Error.", message.getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition holds at once, so the looper is idled a single time: enough for the work
        // the click posted to run.
        StandInService.waitFor(() -> true);
        assertTrue(splash.get().isFinishing());
    }
}
