/*
 * Splits the members in a JSON response into policy items, putting each run of consecutive members
 * with the same group name (compared ignoring case) into one GmcInsuredItem. Only the keys Member1
 * to Member<length-1> are members, and no policy id is set on members or items. Each item takes
 * its display name, sum insured, premium, amounts and TPA status from the first member of its run.
 * These values are kept in instance fields until the run ends, so two parses running at the same
 * time on one instance would overwrite each other's values.
 */
package com.tallelix.prudent_plus.enrollment.parse;

import android.util.Log;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.model.Member;
import com.tallelix.prudent_plus.model.GmcInsuredItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyGroupSimpleParser 
{

	ArrayList<GmcInsuredItem> policies;
	
	ArrayList<Member> members;
	
	GmcInsuredItem policy;
	
	Member member;
	
	String sumInsured;
	
	String groupName;
	
	String premium;
	
	String claimApprovedAmount;
	
	String balanceSumInsured;
	
	String tpaStatus;
	
	/**
	 * Sum_Ins_NameDisplay of the current run's first member, or an empty string when that key is
	 * absent.
	 */
	String displayName;
	
	/**
	 * Needs only the response text. On a JSON error, only the items completed before it are
	 * returned, and the members of the unfinished run are dropped.
	 */
	public ArrayList<GmcInsuredItem> parsePolicies(String qResponse)
	{
		policies=new ArrayList<GmcInsuredItem>();
		
		try
		{
			JSONObject jObj=new JSONObject(qResponse);
			
			if(DemoActivity.debugFlag.equalsIgnoreCase("true"))
			{
				Log.e("Josn Values ", ""+jObj.toString());
			}
			
			members=new ArrayList<Member>();
			
			// the last entry of the response is not a member
			for(int i=0;i<jObj.length()-1;i++)
			{
				// Since the final key is skipped, the last member has i = length-2, and a response
				// with zero or one key yields an empty list.
				JSONObject memberJsonObj=jObj.getJSONObject("Member"+(i+1));
				
				member=new Member();
				
				member.setBeneficiary(memberJsonObj.getString("beneficiary"));
				
				member.setRelation(memberJsonObj.getString("relation"));
				
				member.setGender(memberJsonObj.getString("gender"));
				
				member.setDob(memberJsonObj.getString("dob"));
				
				// Only a missing key gives an empty display name here, because has() is used
				// rather than isNull().
				if(memberJsonObj.has("Sum_Ins_NameDisplay"))
				{
					member.setSumInsuredDisplayName(memberJsonObj.getString("Sum_Ins_NameDisplay"));
				}
				else
				{
					member.setSumInsuredDisplayName("");
				}
				
				member.setSumInsured(memberJsonObj.getString("suminsured").replace("INR. ", "").replace("Rs. ", ""));
				
				member.setPolicyName(memberJsonObj.getString("Policy Name"));
				
				member.setPremium(memberJsonObj.getString("premium").replace("INR. ", "").replace("Rs. ", ""));
				
				member.setGroupName(memberJsonObj.getString("Group Name"));
				
				member.setPolicyType(memberJsonObj.getString("Policy type"));
				
				member.setTpaId(memberJsonObj.getString("TPAId"));
				
				member.setAge(memberJsonObj.getString("Age"));
				
				member.setEcardType(memberJsonObj.getString("EcardType"));
				
				// When pmb_id is absent, setPmbId is not called at all, unlike the other optional
				// fields, which get an empty string.
				if(memberJsonObj.has("pmb_id"))
				{
					member.setPmbId(memberJsonObj.getString("pmb_id"));
				}
				
				// isNull() is true for a missing key and for an explicit null.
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
				
				// The first member opens the first run and supplies the values for its item.
				if(i==0)
				{
					if(memberJsonObj.has("Sum_Ins_NameDisplay"))
					{
						displayName=memberJsonObj.getString("Sum_Ins_NameDisplay");
					}
					else
					{
						displayName="";
					}
					
					// Strips the "INR. " and "Rs. " prefixes; for example "INR. 500000" becomes
					// "500000".
					sumInsured=memberJsonObj.getString("suminsured").replace("INR. ", "").replace("Rs. ", "");
					groupName=memberJsonObj.getString("Group Name");
					
					premium=memberJsonObj.getString("premium").replace("INR. ", "").replace("Rs. ", "");
					
					// Here a missing or null amount or tpa status becomes "".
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
					
					if(!memberJsonObj.isNull("Tpa status"))
					{
						tpaStatus=memberJsonObj.getString("Tpa status").replace("INR. ", "").replace("Rs. ", "");
					}
					else
					{
						tpaStatus="";
					}
					
					//set stuff to policy group object
					
					
					if(i==jObj.length()-2)
					{
						members.add(member);//add newly parsed member
						
						policy=new GmcInsuredItem();
						
						policy.setSumInsured(sumInsured);
						
							policy.setSumInsuredDisplayName(displayName);
						
						policy.setPremium(premium);
						
						policy.setBalanceSumInsured(balanceSumInsured);
						
						policy.setClaimApprovedAmount(claimApprovedAmount);
						
						policy.setTpaStatus(tpaStatus);
						
						//add list
						policy.setMembers(members);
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
					// and Member+(i+1) the current one; at i=1, for example, Member1 is compared
					// with Member2.
					JSONObject nextMember=jObj.getJSONObject("Member"+(i+1));
					
					// Traced for groups A, A, B: i=0 opens A, i=1 matches and is added, and i=2
					// differs, which emits A with two members and then B with one.
					if(currentMember.getString("Group Name").equalsIgnoreCase(nextMember.getString("Group Name")))
					{
						// The last member joins the running group, and the item is built from the
						// values stored from the group's first member.
						if(i==jObj.length()-2)
						{
							members.add(member);//add newly parsed member
							
							policy=new GmcInsuredItem();
							
								policy.setSumInsuredDisplayName(displayName);
							
							policy.setSumInsured(sumInsured);
							
							policy.setPremium(premium);
							
							policy.setBalanceSumInsured(balanceSumInsured);
							
							policy.setClaimApprovedAmount(claimApprovedAmount);
							
							policy.setTpaStatus(tpaStatus);
							
							//add list
							policy.setMembers(members);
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
						// stored values before they are replaced below for the new group.
						policy.setSumInsuredDisplayName(displayName);
						
						policy.setSumInsured(sumInsured);
						
						policy.setPremium(premium);
						
						policy.setBalanceSumInsured(balanceSumInsured);
						
						policy.setClaimApprovedAmount(claimApprovedAmount);
						
						policy.setTpaStatus(tpaStatus);
						
						//add list
						policy.setMembers(members);
						//add policy to list
						policies.add(policy);
						
						// When the change falls on the last member, that member forms a one-member
						// run and is emitted at once, since no later iteration would close it.
						if(i==jObj.length()-2)
						{
							
							// A fresh list keeps the new run's members out of the list object just
							// handed to the finished item.
							members=new ArrayList<Member>();
							
							if(memberJsonObj.has("Sum_Ins_NameDisplay"))
							{
								displayName=memberJsonObj.getString("Sum_Ins_NameDisplay");
							}
							else
							{
								displayName="";
							}
							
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
							
							
							
				
							members.add(member);//add newly parsed member
							
							policy=new GmcInsuredItem();
							
							policy.setSumInsured(sumInsured);
							
								policy.setSumInsuredDisplayName(displayName);
							
							policy.setPremium(premium);
							
							policy.setBalanceSumInsured(balanceSumInsured);
							
							policy.setClaimApprovedAmount(claimApprovedAmount);
							
							policy.setTpaStatus(tpaStatus);
							
							//add list
							policy.setMembers(members);
							//add policy to list
							policies.add(policy);
							
						}
						else
						{
							
							// Opens the new run's list and values; its item is emitted at the next
							// group change or at the last member.
							members=new ArrayList<Member>();
							
							if(memberJsonObj.has("Sum_Ins_NameDisplay"))
							{
								displayName=memberJsonObj.getString("Sum_Ins_NameDisplay");
							}
							else
							{
								displayName="";
							}
							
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
		
		// The list is empty when the response has one key or fewer, or cannot be parsed.
		return policies;
	}
	
	
	
}
