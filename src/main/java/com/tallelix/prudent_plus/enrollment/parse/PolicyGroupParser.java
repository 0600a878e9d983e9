/*
 * Splits the members in a JSON response into policy items, putting each run of consecutive members
 * with the same group name (compared ignoring case) into one GmcInsuredItem. Keys are read as
 * Member1 to MemberN, and the i-th member takes its policy id from the i-th entry of
 * policyMembers. The item-level sum insured, premium, amounts, TPA status and policy id come from
 * the first member of each run. These values wait in instance fields until the run ends, and are
 * then set on a new item together with the run's member list. Because this state lives in fields,
 * two parses running at the same time on one instance would overwrite each other's values.
 */
package com.tallelix.prudent_plus.enrollment.parse;

import android.util.Log;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.model.Member;
import com.tallelix.prudent_plus.model.GmcInsuredItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyGroupParser 
{

	ArrayList<GmcInsuredItem> policies;
	
	/**
	 * Members of the run currently being collected; a new list starts at each group change.
	 */
	ArrayList<Member> members;
	
	GmcInsuredItem policy;
	
	Member member;
	
	/**
	 * The string fields hold the current run's values taken from its first member, and are read
	 * when that run's item is built.
	 */
	String sumInsured;
	
	String groupName;
	
	String premium;
	
	String policyId;
	
	String claimApprovedAmount;
	
	String balanceSumInsured;
	
	String tpaStatus;
	
	/**
	 * policyMembers needs at least as many entries as the response has keys, because entry i is
	 * read for member i; a shorter list throws IndexOutOfBoundsException, which is not caught
	 * here. On a JSON error only the items completed before it are returned, and the members of
	 * the unfinished run are dropped.
	 */
	public ArrayList<GmcInsuredItem> parsePolicies(String qResponse,ArrayList<Member> policyMembers)
	{
		policies=new ArrayList<GmcInsuredItem>();
		
		try
		{
			JSONObject jObj=new JSONObject(qResponse);
			
			// The whole response is logged only when the debug flag equals "true", ignoring case.
			if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
			{
				Log.e("Josn Values ", ""+jObj.toString());
			}
			
			members=new ArrayList<Member>();
			
			// Every key of the response is treated as a member, so any key other than Member1 to
			// Member<length> makes getJSONObject throw.
			for(int i=0;i<jObj.length();i++)
			{
				JSONObject memberJsonObj=jObj.getJSONObject("Member"+(i+1));
				
				member=new Member();
				
				member.setBeneficiary(memberJsonObj.getString("beneficiary"));
				
				member.setRelation(memberJsonObj.getString("relation"));
				
				member.setGender(memberJsonObj.getString("gender"));
				
				member.setDob(memberJsonObj.getString("dob"));
				
				if(memberJsonObj.has("Sum_Ins_NameDisplay"))
				{
					member.setSumInsuredDisplayName(memberJsonObj.getString("Sum_Ins_NameDisplay"));
				}
				else
				{
					member.setSumInsuredDisplayName("");
				}
				
				
				// Removes the "INR. " and "Rs. " prefixes so only the amount text is stored; for
				// example "Rs. 300000" becomes "300000".
				member.setSumInsured(memberJsonObj.getString("suminsured").replace("INR. ", "").replace("Rs. ", ""));
				
				member.setPolicyName(memberJsonObj.getString("Policy Name"));
				
				member.setPremium(memberJsonObj.getString("premium").replace("INR. ", "").replace("Rs. ", ""));
				
				member.setGroupName(memberJsonObj.getString("Group Name"));
				
				member.setPolicyType(memberJsonObj.getString("Policy type"));
				
				member.setTpaId(memberJsonObj.getString("TPAId"));
				
				member.setAge(memberJsonObj.getString("Age"));
				
				member.setEcardType(memberJsonObj.getString("EcardType"));
				
				// A missing key and a JSON null both make isNull true, so the field falls back to
				// an empty string.
				if(!memberJsonObj.isNull("Lock In Period"))
				{
					member.setLockInPeriod(memberJsonObj.getString("Lock In Period"));
				}
				else
				{
					member.setLockInPeriod("");
				}
				if(!memberJsonObj.isNull("Lock Out Period"))
				{
					member.setLockOutPeriod(memberJsonObj.getString("Lock Out Period"));
				}
				else
				{
					member.setLockOutPeriod("");
				}
				
				if(!memberJsonObj.isNull("pmb_id"))
				{
					member.setPmbId(memberJsonObj.getString("pmb_id"));
				}
				else
				{
					member.setPmbId("");
				}
				if(!memberJsonObj.isNull("Tpa status"))
				{
					member.setTpaStatus(memberJsonObj.getString("Tpa status"));
				}
				else
				{
					member.setTpaStatus("");
				}
				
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
				
				member.setPolicyId(policyMembers.get(i).getPolicyId());
				
				// The first member opens the first run and supplies the values for its item.
				if(i==0)
				{
					sumInsured=memberJsonObj.getString("suminsured").replace("INR. ", "").replace("Rs. ", "");
					groupName=memberJsonObj.getString("Group Name");
					
					premium=memberJsonObj.getString("premium").replace("INR. ", "").replace("Rs. ", "");
					
					// Unlike the per-member values set above, the item copies of tpa status,
					// balance and claim amount also have the currency prefixes stripped.
					if(!memberJsonObj.isNull("Tpa status"))
					{
						tpaStatus=memberJsonObj.getString("Tpa status").replace("INR. ", "").replace("Rs. ", "");
					}
					else
					{
						tpaStatus="";
					}
					
					if(!memberJsonObj.isNull("Balance sum insured"))
					{
						balanceSumInsured=memberJsonObj.getString("Balance sum insured").replace("INR. ", "").replace("Rs. ", "");
					}
					else
					{
						balanceSumInsured="";	
					}
					
					if(!memberJsonObj.isNull("Claim Approved Amount"))
					{
						claimApprovedAmount=memberJsonObj.getString("Claim Approved Amount").replace("INR. ", "").replace("Rs. ", "");
					}
					else
					{
						claimApprovedAmount="";
					}
					
					
					policyId=policyMembers.get(i).getPolicyId();
					
					//set stuff to policy group object
					
					
					if(i==jObj.length()-1)
					{
						members.add(member);//add newly parsed member
						
						policy=new GmcInsuredItem();
						
						policy.setSumInsured(sumInsured);
						
						policy.setPremium(premium);
						
						policy.setPolicyId(policyId);
						
						//add list
						policy.setMembers(members);
						
						policy.setClaimApprovedAmount(claimApprovedAmount);
						
						policy.setBalanceSumInsured(balanceSumInsured);
						
						policy.setTpaStatus(tpaStatus);
						//add policy to list
						policies.add(policy);
						
					}
					else
					{
						members.add(member);
					}
					
					
				}
				else
				{
					//compare previous member's group with this one
					JSONObject currentMember=jObj.getJSONObject("Member"+i);
					
					// The keys start at 1 while i starts at 0, so Member+i is the previous entry
					// and Member+(i+1) the current one; at i=2, for example, Member2 is compared
					// with Member3.
					JSONObject nextMember=jObj.getJSONObject("Member"+(i+1));
					
					// Traced for groups A, A, B: i=0 opens A, i=1 matches and is added, and i=2
					// differs, which emits A with two members and then B with one.
					if(currentMember.getString("Group Name").equalsIgnoreCase(nextMember.getString("Group Name")))
					{
						// The last member joins the running group, and the item is built from the
						// values stored from the group's first member.
						if(i==jObj.length()-1)
						{
							members.add(member);//add newly parsed member
							
							policy=new GmcInsuredItem();
							
							policy.setSumInsured(sumInsured);
							
							policy.setPremium(premium);
							
							policy.setPolicyId(policyId);
							
							//add list
							policy.setMembers(members);
							
							policy.setClaimApprovedAmount(claimApprovedAmount);
							
							policy.setBalanceSumInsured(balanceSumInsured);
							
							policy.setTpaStatus(tpaStatus);
							
							//add policy to list
							policies.add(policy);
							
						}
						else
						{
							members.add(member);
						}
					}
					else
					{
						//create new policy group object
						
						policy=new GmcInsuredItem();
						
						// A group change closes the previous run, and its item is built from the
						// stored values before they are overwritten for the new group.
						policy.setSumInsured(sumInsured);
						
						policy.setPremium(premium);
						
						policy.setPolicyId(policyId);
						
						//add list
						policy.setMembers(members);
						
						policy.setClaimApprovedAmount(claimApprovedAmount);
						
						policy.setBalanceSumInsured(balanceSumInsured);
						
						policy.setTpaStatus(tpaStatus);
						//add policy to list
						policies.add(policy);
						
						// When the change falls on the last member, that member forms a one-member
						// run and is emitted right away, since no later iteration would close it.
						if(i==jObj.length()-1)
						{
							
							// A fresh list keeps the new run's members out of the list object just
							// handed to the finished item.
							members=new ArrayList<Member>();
							
							sumInsured=memberJsonObj.getString("suminsured").replace("INR. ", "").replace("Rs. ", "");
							
							premium=memberJsonObj.getString("premium").replace("INR. ", "").replace("Rs. ", "");
							
							if(!memberJsonObj.isNull("Tpa status"))
							{
								tpaStatus=memberJsonObj.getString("Tpa status").replace("INR. ", "").replace("Rs. ", "");
							}
							else
							{
								tpaStatus="";
							}
							
							if(!memberJsonObj.isNull("Balance sum insured"))
							{
								balanceSumInsured=memberJsonObj.getString("Balance sum insured").replace("INR. ", "").replace("Rs. ", "");
							}
							else
							{
								balanceSumInsured="";	
							}
							
							if(!memberJsonObj.isNull("Claim Approved Amount"))
							{
								claimApprovedAmount=memberJsonObj.getString("Claim Approved Amount").replace("INR. ", "").replace("Rs. ", "");
							}
							else
							{
								claimApprovedAmount="";
							}
							
							
							groupName=memberJsonObj.getString("Group Name");
							
							policyId=policyMembers.get(i).getPolicyId();
							
				
							members.add(member);//add newly parsed member
							
							policy=new GmcInsuredItem();
							
							policy.setSumInsured(sumInsured);
							
							policy.setPremium(premium);
							
							policy.setPolicyId(policyId);
							
							//add list
							policy.setMembers(members);
							
							
							policy.setClaimApprovedAmount(claimApprovedAmount);
							
							policy.setBalanceSumInsured(balanceSumInsured);
							
							policy.setTpaStatus(tpaStatus);
							
							//add policy to list
							policies.add(policy);
							
						}
						else
						{
							
							// Opens the new run's list and values; its item is emitted at the next
							// group change or at the last member.
							members=new ArrayList<Member>();
							
							sumInsured=memberJsonObj.getString("suminsured").replace("INR. ", "").replace("Rs. ", "");
							
							groupName=memberJsonObj.getString("Group Name");
							
							premium=memberJsonObj.getString("premium").replace("INR. ", "").replace("Rs. ", "");
							
							if(!memberJsonObj.isNull("Tpa status"))
							{
								tpaStatus=memberJsonObj.getString("Tpa status").replace("INR. ", "").replace("Rs. ", "");
							}
							else
							{
								tpaStatus="";
							}
							
							if(!memberJsonObj.isNull("Balance sum insured"))
							{
								balanceSumInsured=memberJsonObj.getString("Balance sum insured").replace("INR. ", "").replace("Rs. ", "");
							}
							else
							{
								balanceSumInsured="";	
							}
							
							if(!memberJsonObj.isNull("Claim Approved Amount"))
							{
								claimApprovedAmount=memberJsonObj.getString("Claim Approved Amount").replace("INR. ", "").replace("Rs. ", "");
							}
							else
							{
								claimApprovedAmount="";
							}
							
							policyId=policyMembers.get(i).getPolicyId();
							
							members.add(member);	
						}
						 
					}
				}
				
			}
			
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// The list is empty when the response has no keys or cannot be parsed.
		return policies;
	}
	
}
