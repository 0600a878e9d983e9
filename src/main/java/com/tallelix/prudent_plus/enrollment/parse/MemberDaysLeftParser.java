package com.tallelix.prudent_plus.enrollment.parse;

import com.tallelix.prudent_plus.enrollment.model.Beneficiary;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "InsuredMember" section: the members a top-up can be bought for, with the days left
 * to buy it. Keys "Member1".."MemberN", where N is the number of keys.
 */
public class MemberDaysLeftParser {

    public ArrayList<Beneficiary> parseBeneficiaries(JSONObject jObj) throws JSONException {
        ArrayList<Beneficiary> members = new ArrayList<Beneficiary>();
        for (int i = 1; i <= jObj.length(); i++) {
            JSONObject memberJsonObj = jObj.getJSONObject("Member" + i);
            Beneficiary member = new Beneficiary();
            member.setOhId(memberJsonObj.getString("oh_id"));
            member.setImId(memberJsonObj.getString("im_id"));
            member.setName(memberJsonObj.getString("beneficiary"));
            member.setDob(memberJsonObj.getString("DOB"));
            member.setRelation(memberJsonObj.getString("Relation"));
            member.setGender(memberJsonObj.getString("gender"));
            member.setDaysLeft(memberJsonObj.getString("Days_left"));
            member.setPmbId(memberJsonObj.getString("pmb_id"));
            // "False" locks a member whose top-up is already taken.
            member.setEnabled(memberJsonObj.getString("is_Enable"));
            // "Y" when the member already has a top-up.
            member.setTopUpFlag(memberJsonObj.getString("TopupFlg"));
            members.add(member);
        }
        return members;
    }
}
