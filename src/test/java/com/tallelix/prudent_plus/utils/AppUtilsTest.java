package com.tallelix.prudent_plus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void buildJsonPairsEachNameWithItsValueAndKeepsSpecialCharacters() throws Exception {
        String password = "Se\"cr,et\\ #{}: é/<>";
        JSONObject request = new JSONObject(AppUtils.buildJson(
                new String[]{"Loginid", "Password", "DOB"}, new String[]{"EMP1001", password, ""}));
        assertEquals(3, request.length());
        assertEquals("EMP1001", request.getString("Loginid"));
        assertEquals(password, request.getString("Password"));
        assertEquals("", request.getString("DOB"));
    }

    @Test
    public void isValidEmailAcceptsAddressesAndRefusesOtherText() {
        assertTrue(AppUtils.isValidEmail("asha.rao@example.com"));
        assertTrue(AppUtils.isValidEmail("ravi_kumar+hr@mail.example.co.in"));
        for (String bad : new String[]{"", "asha.rao", "asha@", "@example.com", "asha rao@example.com", "asha@@example.com"}) {
            assertFalse(bad, AppUtils.isValidEmail(bad));
        }
    }
}
