package com.tallelix.prudent_plus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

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
