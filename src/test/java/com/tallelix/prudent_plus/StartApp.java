/*
 * Takes the app from its launcher to the first screen it opens on its own, and records that
 * screen. One waitFor loop answers each permission request the splash makes. It also drops the
 * system's request intents, until the splash starts a screen of the app. That screen is built from
 * the intent and laid out at a fixed size. Its visible text and the static content the app stored
 * are printed, and its drawing is saved to a file.
 */
package com.tallelix.prudent_plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelix.prudent_plus.model.PolicyDetails2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The host's part of starting the app (README: start command): runs the stand-in service, opens
 * the launcher, DemoActivity, answers its permission requests as a user who allows them, follows
 * it to the screen it opens, prints that screen's fields and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public StandInService standIn = new StandInService();

    @Test
    public void start() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(DemoActivity.class).setup().get();
        ShadowActivity shadowSplash = shadowOf(splash);
        // A one-slot array, so the lambda can change it. Comparing requests by identity answers
        // each one only once, although the loop polls the same request many times.
        Object[] answered = {null};
        StandInService.waitFor(() -> {
            ShadowActivity.PermissionsRequest request = shadowSplash.getLastRequestedPermission();
            if (request != null && request != answered[0]) {
                answered[0] = request;
                app.grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                // The shadow records a permission request but does not answer it, so the result is
                // delivered to the activity directly, with every permission granted.
                splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            Intent started = app.peekNextStartedActivity();
            // An intent with no component names none of the app's screens, so it is dropped and
            // polling goes on.
            if (started != null && started.getComponent() == null) {
                app.getNextStartedActivity(); // the system's permission dialog, answered above
                return false;
            }
            return started != null;
        });
        Intent next = app.getNextStartedActivity();
        // Which screen comes next is decided by the splash, so the class is loaded by name;
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screen, next).setup().get();
        // A single idle of the main looper lets the new screen's posted work run before it is
        // measured.
        StandInService.waitFor(() -> true);

        View root = shown.getWindow().getDecorView();
        // Measured and laid out at exactly 1080 by 1920, so the printed tree and the bitmap below
        // use one size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Screen reached: " + screen.getSimpleName());
        print(root);
        // Reads the first entry of the static list the app fills from the service's static
        // content; get(0) throws if that list is empty.
        PolicyDetails2 content = PolicyDetails2.staticContentList.get(0);
        System.out.println("Static content from the service: footer \"" + content.getLoginFooter()
                + "\"; sponsored tooltip \"" + content.getGroupSponsoredTooltip() + "\"; voluntary tooltip \""
                + content.getGroupVoluntaryTooltip() + "\"");
        // Under the native graphics mode set on the class, draw writes real pixels into this
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        File png = new File("target/" + screen.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first in child order. The early return skips the whole subtree of any
     * view that is not VISIBLE, so its children are never printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view instanceof EditText ? "field" : view instanceof Button ? "button" : "text";
            // Empty text falls back to the hint in parentheses, else to an empty string. Input
            // fields are printed even then, so a blank field still appears, while empty labels and
            // buttons are dropped.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty() || view instanceof EditText) {
                // Newlines become spaces, so each view prints on one output line.
                System.out.println("  " + kind + ": " + shown.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
