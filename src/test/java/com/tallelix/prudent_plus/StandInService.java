package com.tallelix.prudent_plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import standin.InsurerService;

/** Runs the stand-in insurer service (stubs/service) on the app's endpoint for one test. */
public class StandInService extends ExternalResource {

    public InsurerService service;

    @Override
    protected void before() throws Exception {
        service = new InsurerService(new File("stubs/service/data.json")).start(InsurerService.PORT);
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        if (service != null) {
            service.stop();
            service = null;
        }
    }

    /** The stand-in's data of the employee with this login id, to read or change in a test. */
    public JSONObject employee(String loginId) throws Exception {
        JSONArray employees = service.data().getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            if (employees.getJSONObject(i).getString("Loginid").equals(loginId)) {
                return employees.getJSONObject(i);
            }
        }
        throw new AssertionError("no employee " + loginId);
    }

    /** The last OTP the service "sent" (it writes them to its log). */
    public String lastOtp() {
        String otp = null;
        for (String line : service.log()) {
            int at = line.indexOf("your OTP is ");
            if (at >= 0) {
                otp = line.substring(at + 12).trim();
            }
        }
        return otp;
    }

    /** Signs in as the employee on the login screen; returns the home screen the login starts. */
    public static Intent signIn(String loginId, String password) throws Exception {
        Robolectric.buildActivity(DemoActivity.class).create(); // the service address
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("from", "fromprudent")).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(loginId);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        View terms = login.findViewById(R.id.rlacceptterms);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null || terms.getVisibility() == View.VISIBLE);
        if (terms.getVisibility() == View.VISIBLE) { // a first login: the terms are accepted
            ((CheckBox) login.findViewById(R.id.checkforterms)).setChecked(true);
            login.findViewById(R.id.btnLogin).performClick();
        }
        return nextStarted();
    }

    /** The next activity the app started; the system's permission requests are passed over. */
    public static Intent nextStarted() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> {
            Intent next = app.peekNextStartedActivity();
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                app.getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return app.getNextStartedActivity();
    }

    /** Opens a page from the drawer of the home screen; returns its view once its loads are back. */
    public static View openFromDrawer(MainActivity_new home, int menuItem) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(menuItem, 0);
        settle();
        return home.getSupportFragmentManager().findFragmentById(R.id.main_container_wrapper).getView();
    }

    /** Taps the control that shows the word, as a user would: the text or the layout it sits in. */
    public static void tap(View screen, String word) {
        View text = find(screen, word);
        if (text == null) {
            throw new AssertionError("no \"" + word + "\" on the screen");
        }
        for (Object view = text; view instanceof View; view = ((View) view).getParent()) {
            if (((View) view).hasOnClickListeners()) {
                ((View) view).performClick();
                return;
            }
        }
        throw new AssertionError("\"" + word + "\" is on no control");
    }

    private static View find(View view, String word) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(word)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper until no progress dialog shows: the screen's loads have come back. */
    public static void settle() throws Exception {
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Runs the main looper until the condition holds: background tasks post back to it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
