/*
 * Turns a JSON object whose keys are Member1 to MemberN into InsuredMember records, one per key,
 * in key-number order. Each call replaces the beneficiaries field with a new list, fills it and
 * returns it.
 */
package com.tallelix.prudent_plus.enrollment.parse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.tallelix.prudent_plus.enrollment.model.InsuredMember;

public class BeneficiaryParser2 
{

	ArrayList<InsuredMember> beneficiaries;
	
	public ArrayList<InsuredMember> parseBeneficiaries(JSONObject jObj)
	{
		beneficiaries=new ArrayList<InsuredMember>();
		
		
		try
		{
			// Keys are read as Member1 up to Member<length>, so every key of jObj must follow that
			// numbering; a gap or any other key makes getJSONObject throw and ends the loop.
			for(int i=1;i<=jObj.length();i++)
			{
				InsuredMember member=new InsuredMember();
				JSONObject memberJsonObj=jObj.getJSONObject("Member"+i);
				member.setOhId(memberJsonObj.getString("ohId"));
				member.setBeneficiary(memberJsonObj.getString("beneficiary"));
				member.setDob(memberJsonObj.getString("DOB"));
				member.setFrId(memberJsonObj.getString("Fr_id"));
				member.setRelation(memberJsonObj.getString("Relation"));
				member.setGender(memberJsonObj.getString("gender"));
				member.setSaId(memberJsonObj.getString("sa_id"));
				member.setSaName(memberJsonObj.getString("sa_nm").replace("INR ", ""));
				if(memberJsonObj.has("pmb_pgr_id"))
				{
					member.setPmbId(memberJsonObj.getString("pmb_pgr_id"));
				}
				// Checked after pmb_pgr_id, so when both keys are present the pmb_id value is the
				// one kept.
				if(memberJsonObj.has("pmb_id"))
				{
					member.setPmbId(memberJsonObj.getString("pmb_id"));
				}
				// isNull is true both for a missing key and for a JSON null, and either case
				// stores an empty string.
				if(!memberJsonObj.isNull("Balance sum insured"))
				{
					member.setBalanceSumInsured(memberJsonObj.getString("Balance sum insured"));
				}
				else
				{
					member.setBalanceSumInsured("");
				}
				
				if(!memberJsonObj.isNull("Claim Approved Amount"))
				{
					member.setClaimApprovedAmount(memberJsonObj.getString("Claim Approved Amount"));
				}
				else
				{
					member.setClaimApprovedAmount("");
				}
				if(!memberJsonObj.isNull("Tpa status"))
				{
					member.setTpaStatus(memberJsonObj.getString("Tpa status"));
				}
				else
				{
					member.setTpaStatus("");
				}
				
				beneficiaries.add(member);
				
			}
		}
		catch (JSONException e)
		{
			// Any exception ends parsing early; the members added before the failing entry are
			// still returned.
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return beneficiaries;
	}
	
	
	
}
