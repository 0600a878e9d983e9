package com.tallelix.prudent_plus.enrollment.parse;

import com.tallelix.prudent_plus.enrollment.model.InsuredMember;
import com.tallelix.prudent_plus.enrollment.model.SumInsuredOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the members whose sum insured can be chosen ("CoveredMember" for the base cover,
 * "AddedMember" for the top-up): keys "Member1".."MemberN", where N is the number of keys. Each
 * member carries its options in "SumInsuredOptions", in the order the spinner shows them, the
 * first being the "no choice" entry (id "0").
 */
public class MemberListParser {

    public ArrayList<InsuredMember> parseInsuredMembers(JSONObject jObj) throws JSONException {
        ArrayList<InsuredMember> members = new ArrayList<InsuredMember>();
        for (int i = 1; i <= jObj.length(); i++) {
            JSONObject memberJsonObj = jObj.getJSONObject("Member" + i);
            InsuredMember member = new InsuredMember();
            member.setBeneficiary(memberJsonObj.getString("beneficiary"));
            member.setRelation(memberJsonObj.getString("Relation"));
            member.setGender(memberJsonObj.getString("gender"));
            member.setDob(memberJsonObj.getString("DOB"));
            member.setPmbId(memberJsonObj.getString("pmb_pgr_id"));
            // The option chosen so far ("0" when none is) and its label.
            member.setSaId(memberJsonObj.getString("sa_id"));
            member.setSumInsured(memberJsonObj.getString("sa_nm"));
            member.setPremium(memberJsonObj.getString("premium"));
            // "Y" when the member may change the sum insured.
            member.setSelectableFlag(memberJsonObj.getString("is_Enable"));
            // How many members must have a sum insured before the step can be submitted.
            member.setMinRequired(memberJsonObj.getInt("MinRequired"));
            member.setTpaStatus(memberJsonObj.optString("Tpa status", ""));
            member.setClaimApprovedAmount(memberJsonObj.optString("Claim Approved Amount", ""));
            member.setBalanceSumInsured(memberJsonObj.optString("Balance sum insured", ""));
            ArrayList<SumInsuredOption> options = new ArrayList<SumInsuredOption>();
            JSONArray optionArray = memberJsonObj.getJSONArray("SumInsuredOptions");
            for (int j = 0; j < optionArray.length(); j++) {
                JSONObject optionJsonObj = optionArray.getJSONObject(j);
                SumInsuredOption option = new SumInsuredOption();
                option.setOptionId(optionJsonObj.getString("sa_id"));
                option.setOptionLabel(optionJsonObj.getString("sa_nm"));
                options.add(option);
            }
            member.setSumInsuredOptions(options);
            members.add(member);
        }
        return members;
    }
}
