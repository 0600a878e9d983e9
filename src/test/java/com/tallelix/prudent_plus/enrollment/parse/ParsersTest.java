package com.tallelix.prudent_plus.enrollment.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tallelix.prudent_plus.enrollment.model.Beneficiary;
import com.tallelix.prudent_plus.enrollment.model.InsuredMember;
import com.tallelix.prudent_plus.model.GmcInsuredItem;
import com.tallelix.prudent_plus.model.Member;
import com.tallelix.prudent_plus.parser.MemberParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The enrollment parsers on replies shaped as the GMC enrollment and coverage screens read them. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    private static JSONObject numbered(JSONObject... members) throws JSONException {
        JSONObject list = new JSONObject();
        for (JSONObject m : members) {
            list.put("Member" + (list.length() + 1), m);
        }
        return list;
    }

    /** A member of GetGMCInsuredDetails / GetGMCTopupInsuredDetails. */
    private static JSONObject covered(String name, String group, String sumInsured, String premium) throws JSONException {
        return new JSONObject().put("beneficiary", name).put("relation", "Self").put("gender", "F")
                .put("dob", "01/01/1985").put("suminsured", sumInsured).put("Sum_Ins_NameDisplay", "Cover of " + name)
                .put("Policy Name", group).put("premium", premium).put("Group Name", group).put("Policy type", "ES")
                .put("TPAId", "T01").put("Age", "40").put("EcardType", "T").put("pmb_id", "P-" + name)
                .put("Tpa status", "Active").put("Claim Approved Amount", "INR. 1000")
                .put("Balance sum insured", "INR. 299000");
    }

    private static ArrayList<Member> notes(String... msgs) {
        ArrayList<Member> notes = new ArrayList<Member>();
        for (String msg : msgs) {
            Member note = new Member();
            note.setPolicyId(msg);
            notes.add(note);
        }
        return notes;
    }

    private static List<String> names(GmcInsuredItem group) {
        List<String> names = new ArrayList<String>();
        for (Member m : group.getMembers()) {
            names.add(m.getBeneficiary());
        }
        return names;
    }

    @Test
    public void dependantListsReadEveryMemberDefaultOptionalKeysAndThrowWithoutARequiredOne() throws Exception {
        JSONObject spouse = new JSONObject().put("ohid", "O-2").put("beneficiary", "Ravi Rao").put("f_name", "Ravi")
                .put("m_name", "").put("l_name", "Rao").put("DOB", "02/02/1984").put("gender", "M")
                .put("Fr_id", "2").put("Relation", "Spouse").put("Flag", "N").put("EditFlag", "Y").put("DeleteFlag", "Y")
                .put("suminsured", "INR 300000").put("DocumentFlag", "Y").put("File_Name", "mc.pdf")
                .put("DocumentCategory", new JSONArray().put(new JSONObject().put("docType", "Marriage certificate").put("DocId", "4")));
        JSONObject self = new JSONObject(spouse.toString()).put("ohid", "O-1").put("Relation", "Self");
        for (String optional : new String[]{"suminsured", "DocumentFlag", "File_Name", "DocumentCategory"}) {
            self.remove(optional);
        }

        ArrayList<Beneficiary> added = new BeneficiaryParser().parseBeneficiaries(numbered(self, spouse));
        assertEquals("O-1", added.get(0).getMemberId());
        assertEquals("", added.get(0).getSumInsured());
        assertEquals("", added.get(0).getFileName());
        assertNull(added.get(0).getDocumentCategories());
        assertEquals("Spouse", added.get(1).getRelation());
        assertEquals("INR 300000", added.get(1).getSumInsured());
        assertEquals("mc.pdf", added.get(1).getFileName());
        assertEquals("4", added.get(1).getDocumentCategories().get(0).getDocId());

        spouse.remove("DeleteFlag");
        assertThrows(JSONException.class, () -> new BeneficiaryParser().parseBeneficiaries(numbered(self, spouse)));
    }

    @Test
    public void summaryMembersLoseTheCurrencyPreferPmbIdAndStopAtAMissingKey() throws Exception {
        JSONObject self = new JSONObject().put("ohId", "O-1").put("beneficiary", "Asha Rao").put("DOB", "01/01/1985")
                .put("Fr_id", "1").put("Relation", "Self").put("gender", "F").put("sa_id", "2")
                .put("sa_nm", "INR 300000").put("pmb_pgr_id", "G-1").put("pmb_id", "P-1")
                .put("Balance sum insured", "250000");
        JSONObject spouse = new JSONObject(self.toString()).put("beneficiary", "Ravi Rao").put("Relation", "Spouse");
        spouse.remove("pmb_id");
        spouse.remove("Balance sum insured");

        ArrayList<InsuredMember> summary = new BeneficiaryParser2().parseBeneficiaries(numbered(self, spouse));
        assertEquals(2, summary.size());
        assertEquals("300000", summary.get(0).getSaName());
        assertEquals("P-1", summary.get(0).getPmbId());
        assertEquals("250000", summary.get(0).getBalanceSumInsured());
        assertEquals("G-1", summary.get(1).getPmbId());
        assertEquals("", summary.get(1).getBalanceSumInsured());

        spouse.remove("sa_id");
        summary = new BeneficiaryParser2().parseBeneficiaries(numbered(self, spouse));
        assertEquals(1, summary.size());
        assertEquals("Asha Rao", summary.get(0).getBeneficiary());
        assertTrue(new BeneficiaryParser2().parseBeneficiaries(null).isEmpty());
    }

    @Test
    public void topUpCandidatesCarryDaysLeftAndFlagsAndThrowWithoutOne() throws Exception {
        JSONObject self = new JSONObject().put("oh_id", "O-1").put("im_id", "I-1").put("beneficiary", "Asha Rao")
                .put("DOB", "01/01/1985").put("Relation", "Self").put("gender", "F").put("Days_left", "12")
                .put("pmb_id", "P-1").put("is_Enable", "True").put("TopupFlg", "N");
        JSONObject spouse = new JSONObject(self.toString()).put("beneficiary", "Ravi Rao").put("is_Enable", "False")
                .put("TopupFlg", "Y");

        ArrayList<Beneficiary> members = new MemberDaysLeftParser().parseBeneficiaries(numbered(self, spouse));
        assertEquals("Asha Rao", members.get(0).getName());
        assertEquals("12", members.get(0).getDaysLeft());
        assertEquals("P-1", members.get(0).getPmbId());
        assertEquals("False", members.get(1).getEnabled());
        assertEquals("Y", members.get(1).getTopUpFlag());

        spouse.remove("Days_left");
        assertThrows(JSONException.class, () -> new MemberDaysLeftParser().parseBeneficiaries(numbered(self, spouse)));
    }

    @Test
    public void sumInsuredMembersCarryTheirOptionsInOrderAndThrowWithoutThem() throws Exception {
        JSONArray options = new JSONArray().put(new JSONObject().put("sa_id", "0").put("sa_nm", "Select"))
                .put(new JSONObject().put("sa_id", "2").put("sa_nm", "INR 300000"));
        JSONObject self = new JSONObject().put("beneficiary", "Asha Rao").put("Relation", "Self").put("gender", "F")
                .put("DOB", "01/01/1985").put("pmb_pgr_id", "P-1").put("sa_id", "2").put("sa_nm", "INR 300000")
                .put("premium", "4500.00").put("is_Enable", "Y").put("MinRequired", 2).put("Tpa status", "Active")
                .put("SumInsuredOptions", options);
        JSONObject spouse = new JSONObject(self.toString()).put("beneficiary", "Ravi Rao").put("sa_id", "0");
        spouse.remove("Tpa status");

        ArrayList<InsuredMember> members = new MemberListParser().parseInsuredMembers(numbered(self, spouse));
        assertEquals("P-1", members.get(0).getPmbId());
        assertEquals("INR 300000", members.get(0).getSumInsured());
        assertEquals(2, members.get(0).getMinRequired());
        assertEquals("Active", members.get(0).getTpaStatus());
        assertEquals("0", members.get(1).getSaId());
        assertEquals("", members.get(1).getTpaStatus());
        assertEquals("0", members.get(1).getSumInsuredOptions().get(0).getOptionId());
        assertEquals("INR 300000", members.get(1).getSumInsuredOptions().get(1).getOptionLabel());

        spouse.remove("SumInsuredOptions");
        assertThrows(JSONException.class, () -> new MemberListParser().parseInsuredMembers(numbered(self, spouse)));
    }

    @Test
    public void baseCoverGroupsNeighboursByGroupNameWithTheirPremiumNotes() throws Exception {
        JSONObject second = covered("Ravi Rao", "GOLD", "100", "5");
        JSONObject reply = numbered(covered("Asha Rao", "Gold", "INR. 300000", "Rs. 4500"), second,
                covered("Meera Rao", "Silver", "200000", "3000"));
        reply.getJSONObject("Member3").remove("Tpa status");
        ArrayList<Member> notes = notes("Paid by you.", "Paid by you.", "Paid by employer.");

        ArrayList<GmcInsuredItem> groups = new PolicyGroupParser().parsePolicies(reply.toString(), notes);
        assertEquals(2, groups.size());
        assertEquals(Arrays.asList("Asha Rao", "Ravi Rao"), names(groups.get(0)));
        assertEquals("300000", groups.get(0).getSumInsured());
        assertEquals("4500", groups.get(0).getPremium());
        assertEquals("1000", groups.get(0).getClaimApprovedAmount());
        assertEquals("Paid by you.", groups.get(0).getPolicyId());
        assertEquals("P-Ravi Rao", groups.get(0).getMembers().get(1).getPmbId());
        assertEquals("", groups.get(0).getMembers().get(1).getLockInPeriod());
        assertEquals(Arrays.asList("Meera Rao"), names(groups.get(1)));
        assertEquals("Paid by employer.", groups.get(1).getPolicyId());
        assertEquals("", groups.get(1).getTpaStatus());

        // A member without a required key drops the group still open; fewer notes than members throws.
        second.remove("Group Name");
        assertTrue(new PolicyGroupParser().parsePolicies(reply.toString(), notes).isEmpty());
        assertThrows(IndexOutOfBoundsException.class,
                () -> new PolicyGroupParser().parsePolicies(numbered(covered("Asha Rao", "Gold", "1", "1")).toString(), notes()));
    }

    @Test
    public void topUpCoverSkipsItsTrailingPremTextInBothTopUpParsers() throws Exception {
        JSONObject second = covered("Ravi Rao", "Top-up", "200000", "800");
        JSONObject reply = numbered(covered("Asha Rao", "Top-up", "Rs. 200000", "Rs. 800"), second)
                .put("PremText", new JSONObject().put("Message1", new JSONObject().put("SumInsured", "200000").put("msg", "Top-up paid by you.")));
        ArrayList<Member> notes = notes("Top-up paid by you.", "Top-up paid by you.");

        ArrayList<GmcInsuredItem> trailing = new PolicyGroupTrailingParser().parsePolicies(reply.toString(), notes);
        ArrayList<GmcInsuredItem> simple = new PolicyGroupSimpleParser().parsePolicies(reply.toString());
        for (ArrayList<GmcInsuredItem> groups : Arrays.asList(trailing, simple)) {
            assertEquals(1, groups.size());
            assertEquals(Arrays.asList("Asha Rao", "Ravi Rao"), names(groups.get(0)));
            assertEquals("200000", groups.get(0).getSumInsured());
            assertEquals("Cover of Asha Rao", groups.get(0).getSumInsuredDisplayName());
            assertEquals("299000", groups.get(0).getBalanceSumInsured());
            assertEquals("T", groups.get(0).getMembers().get(1).getEcardType());
            assertEquals("P-Ravi Rao", groups.get(0).getMembers().get(1).getPmbId());
        }
        // The insured-members tab's parser keeps the e-card type and the member id apart too.
        Member ravi = new MemberParser().parse(numbered(covered("Asha Rao", "Top-up", "1", "1"), second).toString())
                .get(0).getMembers().get(1);
        assertEquals("T", ravi.getEcardType());
        assertEquals("P-Ravi Rao", ravi.getPmbId());
        assertEquals("Top-up paid by you.", trailing.get(0).getPolicyId());
        assertNull(simple.get(0).getPolicyId());

        // The trailing parser needs the claim keys on every member; the simple one defaults them.
        second.remove("Tpa status");
        reply.put("Member2", second);
        assertTrue(new PolicyGroupTrailingParser().parsePolicies(reply.toString(), notes).isEmpty());
        assertEquals(2, new PolicyGroupSimpleParser().parsePolicies(reply.toString()).get(0).getMembers().size());
    }
}
