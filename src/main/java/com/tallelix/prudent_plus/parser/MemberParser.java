/*
 * Turns a JSON object of numbered members into a list of insured groups, each holding a run of
 * members and the totals for that run. parse walks the keys Member1 to MemberN, where N is the
 * object's key count, and builds a Member from each. It compares each member's Group Name with the
 * previous member's to decide whether to extend the open run or close it. The fields carry the
 * open run and its totals from one iteration to the next; groups and members are recreated on each
 * call.
 */
package com.tallelix.prudent_plus.parser;

import android.util.Log;

import com.tallelix.prudent_plus.DemoActivity;
import com.tallelix.prudent_plus.model.GmcInsuredItem;
import com.tallelix.prudent_plus.model.Member;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberParser {


	/**
	 * Members of the run being built. A closed group keeps this very list, so a new list is
	 * created before the next run starts instead of clearing this one.
	 */
	ArrayList<Member> members;
	ArrayList<GmcInsuredItem> groups;
	GmcInsuredItem group;

	/**
	 * Totals for the open run, copied from its first member with every "INR. " and "Rs. " removed.
	 */
	String groupName, premium, sumInsured, claimApprovedAmount,
			balanceSumInsured, tpaStatus;
	Member member;

	/**
	 * Returns the groups in input order. The list is empty when result is not a JSON object. If a
	 * member key or required field is missing, it holds only the groups closed so far, because the
	 * JSONException ends the loop and the open run is dropped.
	 */
	public ArrayList<GmcInsuredItem> parse(String result) {
		groups = new ArrayList<GmcInsuredItem>();
		try {
			JSONObject json_data = new JSONObject(result);
			if (DemoActivity.debugFlag.equalsIgnoreCase("true")) {
				Log.e("Josn Values ", "" + json_data.toString());
			}
			members = new ArrayList<Member>();
			// Consecutive members with the same group name are collected into one group
			for (int i = 0; i < json_data.length(); i++) {

				// Keys are one-based, so iteration i reads Member(i+1); a gap in the numbering
				// throws and stops parsing.
				JSONObject jObject = json_data.getJSONObject("Member" + (i + 1));
				member = new Member();
				member.setBeneficiary(jObject.getString("beneficiary"));
				member.setRelation(jObject.getString("relation"));
				member.setGender(jObject.getString("gender"));
				member.setDob(jObject.getString("dob"));
				if (jObject.has("Sum_Ins_NameDisplay")) {
					member.setSumInsuredDisplayName(jObject.getString("Sum_Ins_NameDisplay"));

				}
				else {
					member.setSumInsuredDisplayName("");
				}
				// replace removes every occurrence of "INR. " and "Rs. ", not only a leading one,
				// so "Rs. 50000" becomes "50000".
				member.setSumInsured(jObject.getString("suminsured").replace("INR. ", "")
						.replace("Rs. ", ""));

				member.setPolicyName(jObject.getString("Policy Name"));
				member.setPremium(jObject.getString("premium").replace("INR. ", "")
						.replace("Rs. ", ""));
				member.setGroupName(jObject.getString("Group Name"));
				member.setPolicyType(jObject.getString("Policy type"));
				member.setTpaId(jObject.getString("TPAId"));
				member.setAge(jObject.getString("Age"));
				member.setEcardType(jObject.getString("EcardType"));

                // pmb_id is optional and is left unset on the member when absent.
                if (jObject.has("pmb_id")) {

                    member.setPmbId(jObject.getString("pmb_id"));

				    }




				// Member-level optional fields fall back to "" when absent or null and keep any
				// currency prefix; the group totals below strip it.
				if (!jObject.isNull("Balance sum insured")) {
					member.setBalanceSumInsured(jObject.getString("Balance sum insured"));
				} else {
					member.setBalanceSumInsured("");
				}

				if (!jObject.isNull("Claim Approved Amount")) {
					member.setClaimApprovedAmount(jObject.getString("Claim Approved Amount"));
				} else {
					member.setClaimApprovedAmount("");
				}

				if (!jObject.isNull("Tpa status")) {
					member.setTpaStatus(jObject.getString("Tpa status"));
				} else {
					member.setTpaStatus("");
				}

				// The first member opens the first run and seeds its totals; if it is also the
				// only member, the group is closed at once.
				if (i == 0) {

					sumInsured = jObject.getString("suminsured")
							.replace("INR. ", "").replace("Rs. ", "");
					groupName = jObject.getString("Group Name");
					premium = jObject.getString("premium").replace("INR. ", "")
							.replace("Rs. ", "");

					if (!jObject.isNull("Tpa status")) {
						tpaStatus = jObject.getString("Tpa status")
								.replace("INR. ", "").replace("Rs. ", "");

					} else {
						tpaStatus = "";
					}

					if (!jObject.isNull("Balance sum insured")) {

						balanceSumInsured = jObject
								.getString("Balance sum insured")
								.replace("INR. ", "").replace("Rs. ", "");

					} else {
						balanceSumInsured = "";
					}

					if (!jObject.isNull("Claim Approved Amount")) {

						claimApprovedAmount = jObject
								.getString("Claim Approved Amount")
								.replace("INR. ", "").replace("Rs. ", "");

					} else {
						claimApprovedAmount = "";
					}

					if (i == json_data.length() - 1) {
						members.add(member);

						group = new GmcInsuredItem();
						group.setSumInsured(sumInsured);
						group.setPremium(premium);
						group.setBalanceSumInsured(balanceSumInsured);
						group.setClaimApprovedAmount(claimApprovedAmount);
						group.setTpaStatus(tpaStatus);
						group.setMembers(members);
						groups.add(group);
					}

					else {
						members.add(member);
					}

				} else {
					// Because keys are one-based, Member(i) here is the previous member and
					// Member(i+1) the current one; their names are compared ignoring case.
					JSONObject object1 = json_data.getJSONObject("Member" + i);
					String previousName = object1.getString("Group Name");
					String next = json_data.getJSONObject("Member" + (i + 1))
							.getString("Group Name");

					// Same group: extend the run, and close it if this is the last member, since
					// no later iteration will.
					if (previousName.equalsIgnoreCase(next)) {

						if (i == json_data.length() - 1) {
							members.add(member);

							group = new GmcInsuredItem();
							group.setSumInsured(sumInsured);
							group.setPremium(premium);
							group.setBalanceSumInsured(balanceSumInsured);
							group.setClaimApprovedAmount(claimApprovedAmount);
							group.setTpaStatus(tpaStatus);
							group.setMembers(members);
							groups.add(group);
						}

						else {
							members.add(member);
						}

					} else {

						// Name changed: close the previous run with its first member's totals
						// before starting a new run from the current member. Example with group
						// names A, A, B: at i=2 the group [Member1, Member2] is emitted with
						// Member1's totals, then a run [Member3] starts with Member3's totals.
						group = new GmcInsuredItem();
						group.setSumInsured(sumInsured);
						group.setPremium(premium);
						group.setBalanceSumInsured(balanceSumInsured);
						group.setClaimApprovedAmount(claimApprovedAmount);
						group.setTpaStatus(tpaStatus);
						group.setMembers(members);
						groups.add(group);

						// When the changed member is also the last one, its single-member run is
						// opened and closed here, since no later iteration would emit it.
						// Otherwise it stays open until the next comparison.
						if (i == json_data.length() - 1) {
							members = new ArrayList<Member>();
							sumInsured = jObject.getString("suminsured")
									.replace("INR. ", "").replace("Rs. ", "");
							premium = jObject.getString("premium")
									.replace("INR. ", "").replace("Rs. ", "");
							if (!jObject.isNull("Tpa status")) {

								tpaStatus = jObject.getString("Tpa status")
										.replace("INR. ", "")
										.replace("Rs. ", "");
							} else {
								tpaStatus = "";
							}

							if (!jObject.isNull("Balance sum insured")) {
								balanceSumInsured = jObject
										.getString("Balance sum insured")
										.replace("INR. ", "")
										.replace("Rs. ", "");

							} else {
								balanceSumInsured = "";
							}
							if (!jObject.isNull("Claim Approved Amount")) {
								claimApprovedAmount = jObject
										.getString("Claim Approved Amount")
										.replace("INR. ", "")
										.replace("Rs. ", "");
							} else {
								claimApprovedAmount = "";
							}
							groupName = jObject.getString("Group Name");
							members.add(member);

							group = new GmcInsuredItem();
							group.setSumInsured(sumInsured);
							group.setPremium(premium);
							group.setBalanceSumInsured(balanceSumInsured);
							group.setClaimApprovedAmount(claimApprovedAmount);
							group.setTpaStatus(tpaStatus);
							group.setMembers(members);
							groups.add(group);
						}

						else {
							members = new ArrayList<Member>();
							sumInsured = jObject.getString("suminsured")
									.replace("INR. ", "").replace("Rs. ", "");
							groupName = jObject.getString("Group Name");

							premium = jObject.getString("premium")
									.replace("INR. ", "").replace("Rs. ", "");

							if (!jObject.isNull("Tpa status")) {
								tpaStatus = jObject.getString("Tpa status")
										.replace("INR. ", "")
										.replace("Rs. ", "");
							} else {
								tpaStatus = "";
							}

							if (!jObject.isNull("Balance sum insured")) {
								balanceSumInsured = jObject
										.getString("Balance sum insured")
										.replace("INR. ", "")
										.replace("Rs. ", "");

							} else {
								balanceSumInsured = "";
							}

							if (!jObject.isNull("Claim Approved Amount")) {
								claimApprovedAmount = jObject
										.getString("Claim Approved Amount")
										.replace("INR. ", "")
										.replace("Rs. ", "");
							} else {
								claimApprovedAmount = "";
							}

							members.add(member);

						}

					}
				}

			}
		} catch (JSONException e) {
			// Parsing errors are only printed; the caller still receives the groups list.
			e.printStackTrace();
		}
		return groups;
	}

}
