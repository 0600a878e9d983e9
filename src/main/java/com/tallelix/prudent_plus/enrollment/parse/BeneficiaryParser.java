/*
 * Turns a JSON object of numbered members into a list of Beneficiary objects, one per key, in the
 * order Member1, Member2 and so on. Required fields are read with getString, so a member lacking
 * one aborts the whole parse with JSONException and no partial list is returned. A member's
 * document categories are built only when its "DocumentCategory" array is present.
 */
package com.tallelix.prudent_plus.enrollment.parse;

import com.tallelix.prudent_plus.enrollment.model.Beneficiary;
import com.tallelix.prudent_plus.enrollment.model.DocumentCategory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "Added" or "Deleted" dependents of an enrollment: keys "Member1".."MemberN", where N
 * is the number of keys. Optional values missing from a member are stored as "".
 */
public class BeneficiaryParser {

    /**
     * The keys must run without gaps from Member1. With keys Member1 and Member3, length() is 2,
     * so the loop asks for Member2 and getJSONObject throws. Any key not of that form still counts
     * toward length(), so one extra key makes the loop ask for a member that is not there. An
     * empty object gives an empty list.
     */
    public ArrayList<Beneficiary> parseBeneficiaries(JSONObject jObj) throws JSONException {
        ArrayList<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
        for (int i = 1; i <= jObj.length(); i++) {
            JSONObject memberJsonObj = jObj.getJSONObject("Member" + i);
            Beneficiary member = new Beneficiary();
            member.setMemberId(memberJsonObj.getString("ohid"));
            member.setName(memberJsonObj.getString("beneficiary"));
            member.setFirstName(memberJsonObj.getString("f_name"));
            member.setMiddleName(memberJsonObj.getString("m_name"));
            member.setLastName(memberJsonObj.getString("l_name"));
            member.setDob(memberJsonObj.getString("DOB"));
            member.setGender(memberJsonObj.getString("gender"));
            member.setRelationId(memberJsonObj.getString("Fr_id"));
            member.setRelation(memberJsonObj.getString("Relation"));
            member.setFlag(memberJsonObj.getString("Flag"));
            member.setEditFlag(memberJsonObj.getString("EditFlag"));
            member.setDeleteFlag(memberJsonObj.getString("DeleteFlag"));
            // Every field from here on is optional. The required set ends with DeleteFlag above,
            // and turning any read below into getString would make that key required too.
            member.setLockIn(memberJsonObj.optString("Lock In Period", ""));
            member.setLockOut(memberJsonObj.optString("Lock Out Period", ""));
            member.setSumInsured(memberJsonObj.optString("suminsured", ""));
            member.setPremium(memberJsonObj.optString("premium", ""));
            member.setIsSpecialChild(memberJsonObj.optString("IsSpecialChild", ""));
            member.setAllowSpecialChild(memberJsonObj.optString("allowSpecialChildEnabled", ""));
            member.setSpecialChildMessage(memberJsonObj.optString("SpecialChildDisplayMsg", ""));
            member.setUploadDocEnabled(memberJsonObj.optString("IsUplodedDocEnabled", ""));
            member.setReadDocumentContent(memberJsonObj.optString("ReadDocumentContent", ""));
            // The uploaded document: its id, file name, category and Base64 content.
            member.setDocumentFlag(memberJsonObj.optString("DocumentFlag", ""));
            member.setDocumentId(memberJsonObj.optString("Dr_id", ""));
            member.setFileName(memberJsonObj.optString("File_Name", ""));
            member.setDocumentCategory(memberJsonObj.optString("docType", ""));
            member.setCategoryId(memberJsonObj.optString("DocId", ""));
            member.setDocumentData(memberJsonObj.optString("File_Content", ""));
            // The document categories offered for this member's relation.
            if (memberJsonObj.has("DocumentCategory")) {
                ArrayList<DocumentCategory> documentCategories = new ArrayList<DocumentCategory>();
                JSONArray jsonArray = memberJsonObj.getJSONArray("DocumentCategory");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject categoryJsonObj = jsonArray.getJSONObject(j);
                    DocumentCategory documentCategory = new DocumentCategory();
                    documentCategory.setDocType(categoryJsonObj.getString("docType"));
                    documentCategory.setDocId(categoryJsonObj.getString("DocId"));
                    documentCategories.add(documentCategory);
                }
                member.setDocumentCategories(documentCategories);
            }
            beneficiaries.add(member);
        }
        return beneficiaries;
    }
}
