/*
 * Carries one person's enrollment data as mutable fields with plain accessors: identifiers, names,
 * relation, flags, cover amounts, lock values and document details sit side by side. Every field
 * except included and documentCategories is a String stored as given, with no parsing or checks,
 * so an unset one reads null. included is the only boolean and reads false until set. Because it
 * implements Serializable, a whole instance, including its document category list, can be written
 * or passed as one object.
 */
package com.tallelix.prudent_plus.enrollment.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A dependent of an enrollment (added, deleted or offered a top-up) or a relation option.
 */
public class Beneficiary implements Serializable {

    /**
     * The four id fields are independent: none is derived from another, and setting one leaves the
     * others unchanged.
     */
    private String memberId;
    private String ohId;
    private String imId;
    private String pmbId;
    /**
     * name is independent of firstName, middleName and lastName; setting the parts does not update
     * it, and setting it does not update them.
     */
    private String name;
    private String firstName;
    private String middleName;
    private String lastName;
    private String dob;
    private String gender;
    /**
     * relationId and relation are set separately, so callers must keep the id and its label in
     * step.
     */
    private String relationId;
    private String relation;
    /**
     * flag, editFlag and deleteFlag are free text, so callers compare their string values rather
     * than test booleans.
     */
    private String flag;
    private String editFlag;
    private String deleteFlag;
    /**
     * lockIn and lockOut are stored as text with no format or ordering check between them.
     */
    private String lockIn;
    private String lockOut;
    /**
     * sumInsured, premium and daysLeft are Strings, so any arithmetic or sorting needs parsing and
     * must handle null or non-numeric text.
     */
    private String sumInsured;
    private String premium;
    private String daysLeft;
    private String enabled;
    private String topUpFlag;
    /**
     * Unlike the String flags, this one defaults to false rather than null.
     */
    private boolean included;
    private String optedFlag;
    /**
     * isSpecialChild, allowSpecialChild and specialChildMessage are set one by one; nothing links
     * the message to the two flags.
     */
    private String isSpecialChild;
    private String allowSpecialChild;
    private String specialChildMessage;
    private String uploadDocEnabled;
    private String readDocumentContent;
    /**
     * The list is stored and returned by reference, so adding to the result of
     * getDocumentCategories changes this object, and it is null until set. For serialization to
     * succeed, each DocumentCategory must itself be serializable.
     */
    private ArrayList<DocumentCategory> documentCategories;
    private String documentFlag;
    /**
     * documentCategory is text kept apart from categoryId, so the two can disagree if only one of
     * them is set.
     */
    private String documentId;
    private String fileName;
    private String documentCategory;
    private String categoryId;
    /**
     * documentData is held in full in memory and goes into any serialized copy of this object, so
     * a large value makes that copy large.
     */
    private String documentData;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getOhId() {
        return ohId;
    }

    public void setOhId(String ohId) {
        this.ohId = ohId;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getPmbId() {
        return pmbId;
    }

    public void setPmbId(String pmbId) {
        this.pmbId = pmbId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getEditFlag() {
        return editFlag;
    }

    public void setEditFlag(String editFlag) {
        this.editFlag = editFlag;
    }

    public String getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getLockIn() {
        return lockIn;
    }

    public void setLockIn(String lockIn) {
        this.lockIn = lockIn;
    }

    public String getLockOut() {
        return lockOut;
    }

    public void setLockOut(String lockOut) {
        this.lockOut = lockOut;
    }

    public String getSumInsured() {
        return sumInsured;
    }

    public void setSumInsured(String sumInsured) {
        this.sumInsured = sumInsured;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getDaysLeft() {
        return daysLeft;
    }

    public void setDaysLeft(String daysLeft) {
        this.daysLeft = daysLeft;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getTopUpFlag() {
        return topUpFlag;
    }

    public void setTopUpFlag(String topUpFlag) {
        this.topUpFlag = topUpFlag;
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public void setOptedFlag(String optedFlag) {
        this.optedFlag = optedFlag;
    }

    public String getIsSpecialChild() {
        return isSpecialChild;
    }

    public void setIsSpecialChild(String isSpecialChild) {
        this.isSpecialChild = isSpecialChild;
    }

    public String getAllowSpecialChild() {
        return allowSpecialChild;
    }

    public void setAllowSpecialChild(String allowSpecialChild) {
        this.allowSpecialChild = allowSpecialChild;
    }

    public String getSpecialChildMessage() {
        return specialChildMessage;
    }

    public void setSpecialChildMessage(String specialChildMessage) {
        this.specialChildMessage = specialChildMessage;
    }

    public String getUploadDocEnabled() {
        return uploadDocEnabled;
    }

    public void setUploadDocEnabled(String uploadDocEnabled) {
        this.uploadDocEnabled = uploadDocEnabled;
    }

    public String getReadDocumentContent() {
        return readDocumentContent;
    }

    public void setReadDocumentContent(String readDocumentContent) {
        this.readDocumentContent = readDocumentContent;
    }

    public ArrayList<DocumentCategory> getDocumentCategories() {
        return documentCategories;
    }

    public void setDocumentCategories(ArrayList<DocumentCategory> documentCategories) {
        this.documentCategories = documentCategories;
    }

    public String getDocumentFlag() {
        return documentFlag;
    }

    public void setDocumentFlag(String documentFlag) {
        this.documentFlag = documentFlag;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDocumentCategory() {
        return documentCategory;
    }

    public void setDocumentCategory(String documentCategory) {
        this.documentCategory = documentCategory;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDocumentData() {
        return documentData;
    }

    public void setDocumentData(String documentData) {
        this.documentData = documentData;
    }
}
