package com.tallelix.prudent_plus.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallelix.prudent_plus.model.GmcInsuredItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** MemberParser on element 0 of GetGMCInsuredDetails, as the My Policy screens hand it over. */
@RunWith(RobolectricTestRunner.class)
public class MemberParserTest {

    private static JSONObject member(String name, String group, String sumInsured, String premium) throws JSONException {
        return new JSONObject().put("beneficiary", name).put("relation", "Self").put("gender", "F")
                .put("dob", "01/01/1985").put("suminsured", sumInsured).put("Policy Name", group)
                .put("premium", premium).put("Group Name", group).put("Policy type", "ES").put("TPAId", "T01")
                .put("Age", "40").put("EcardType", "T").put("Tpa status", "Active")
                .put("Claim Approved Amount", "INR. 1000").put("Balance sum insured", "Rs. 299000");
    }

    @Test
    public void neighboursSharingAGroupNameFormOneGroupPricedByItsFirstMember() throws Exception {
        JSONObject last = member("Meera Rao", "Silver", "200000", "3000");
        last.remove("Claim Approved Amount");
        JSONObject reply = new JSONObject()
                .put("Member1", member("Asha Rao", "Gold", "INR. 300000", "Rs. 4500"))
                .put("Member2", member("Ravi Rao", "GOLD", "100", "5"))
                .put("Member3", last);

        ArrayList<GmcInsuredItem> groups = new MemberParser().parse(reply.toString());
        assertEquals(2, groups.size());
        assertEquals(2, groups.get(0).getMembers().size());
        assertEquals("300000", groups.get(0).getSumInsured());
        assertEquals("4500", groups.get(0).getPremium());
        assertEquals("1000", groups.get(0).getClaimApprovedAmount());
        assertEquals("299000", groups.get(0).getBalanceSumInsured());
        assertEquals("Meera Rao", groups.get(1).getMembers().get(0).getBeneficiary());
        assertEquals("200000", groups.get(1).getSumInsured());
        assertEquals("", groups.get(1).getClaimApprovedAmount());
        assertEquals("", groups.get(1).getMembers().get(0).getSumInsuredDisplayName());

        // A member without a required key ends the parse; the group still open is lost.
        last.remove("premium");
        assertTrue(new MemberParser().parse(reply.toString()).isEmpty());
    }
}
