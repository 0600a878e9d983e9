package com.tallelix.prudent_plus.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.StandInService;
import com.tallelix.prudent_plus.model.ServiceRequest;
import com.tallelix.prudent_plus.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoapClientTest {

    @Rule
    public StandInService standIn = new StandInService();

    @Before
    public void readServiceSettings() {
        Robolectric.buildActivity(DemoActivity.class).create(); // decodes the endpoint and key
    }

    private static JSONObject call(String method, String[] names, String[] values) throws Exception {
        ServiceRequest request = new ServiceRequest();
        request.methodName = method;
        request.paramNames = new String[]{"JsonString", "Key", "IMEINO"};
        request.paramValues = new String[]{AppUtils.buildJson(names, values), AppUtils.generateKey(), ""};
        return new JSONObject(new SoapClient(AppUtils.getServiceUrl(null)).callService(request));
    }

    private static JSONObject login(String password) throws Exception {
        return call("EmployeeLoginDetails", new String[]{"Loginid", "Password", "GCMID", "DeviceType", "DOB"},
                new String[]{"EMP1001", password, "", "A", ""});
    }

    @Test
    public void loginChecksThePasswordAgainstTheServiceData() throws Exception {
        JSONObject detail = login("Welcome@123").getJSONObject("employeedetail");
        assertEquals("Asha Rao", detail.getString("name"));
        assertEquals("5001", detail.getString("Polholderid"));

        JSONObject refused = login("wrong").getJSONArray("requeststatus").getJSONObject(0);
        assertEquals("Invalid Login ID or Password.", refused.getString("errormessage"));
    }

    @Test
    public void anOtpSentCanBeVerifiedOnceAndAWrongOneIsRefused() throws Exception {
        String[] ids = {"polHolderID", "ClientId", "offEmail", "Personal_Email", "MobNo", "AccesstokenId"};
        call("SendOTPQuickAccess", ids, new String[]{"5001", "101", "", "", "", ""});
        String otp = standIn.lastOtp();
        String[] verify = {"polHolderID", "ClientId", "MobNo", "offEmail", "OTPno"};

        JSONObject wrong = call("VerifyOtpForPin", verify, new String[]{"5001", "101", "", "", "000000".equals(otp) ? "111111" : "000000"});
        assertEquals("Invalid OTP.", wrong.getJSONArray("requeststatus").getJSONObject(0).getString("errormessage"));
        JSONObject right = call("VerifyOtpForPin", verify, new String[]{"5001", "101", "", "", otp});
        assertEquals("Your OTP Verified successfully", right.getJSONArray("replymessage").getJSONObject(0).getString("status"));
    }

    @Test
    public void aStoppedServiceGivesNetworkError() {
        standIn.stop();
        ServiceRequest request = new ServiceRequest();
        request.methodName = "Getstaticcontent";
        request.paramNames = new String[]{"JsonString"};
        request.paramValues = new String[]{"{}"};
        assertEquals("Network Error", new SoapClient("").callService(request));
    }

    @Test
    public void thePinIsKeptEncrypted() {
        SoapClient client = new SoapClient("");
        String stored = client.encryptSafely("4826");
        assertNotEquals("4826", stored);
        assertEquals("4826", client.decryptSafely(stored));
        assertEquals("", client.decryptSafely(""));
    }
}
