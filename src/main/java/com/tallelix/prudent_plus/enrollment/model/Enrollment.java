package com.tallelix.prudent_plus.enrollment.model;

import com.tallelix.prudent_plus.model.BenefitDocument;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A policy card of the enrollment list. The static lists hold the cards of the last load.
 */
public class Enrollment implements Serializable {

    public static ArrayList<Enrollment> pendingEnrollments = new ArrayList<Enrollment>();
    public static ArrayList<Enrollment> approvedEnrollments = new ArrayList<Enrollment>();
    public static ArrayList<Enrollment> rejectedEnrollments = new ArrayList<Enrollment>();

    private String employer;
    private String department;
    private String designation;
    private String grade;
    private String salary;
    private String joiningDate;
    private String confirmDate;
    private String nominationDate;
    private String extraInfo;
    private String zone;
    private String lastDate;
    private String leaveDate;
    private String exitDate;
    private String levelCode;
    private String status;
    private String ratingNote;
    private ArrayList<BenefitDocument> documents;
    private String reason;
    private String comments;
    private String approver;
    private String approvalDate;
    private String ratingCode;
    private String ratingValue;
    private String linkedPolicyId;
    private String levelName;
    private int score;
    private String ratingDate;
    private String yearOfService;
    private String region;
    private String fileType;
    private String fileName;
    private String nationality;
    private String mapExistingPolicyFlag;
    private String mappedPolicyId;
    private String popUpResult;

    public String getEmployer() {
        return employer;
    }

    public void setEmployer(String employer) {
        this.employer = employer;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getJoiningDate() {
        return joiningDate;
    }

    public void setJoiningDate(String joiningDate) {
        this.joiningDate = joiningDate;
    }

    public String getConfirmDate() {
        return confirmDate;
    }

    public void setConfirmDate(String confirmDate) {
        this.confirmDate = confirmDate;
    }

    public String getNominationDate() {
        return nominationDate;
    }

    public void setNominationDate(String nominationDate) {
        this.nominationDate = nominationDate;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
        this.ratingDate = lastDate; // also read through getRatingDate (GMC steps 2, 4 and 5)
    }

    public String getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(String leaveDate) {
        this.leaveDate = leaveDate;
    }

    public String getExitDate() {
        return exitDate;
    }

    public void setExitDate(String exitDate) {
        this.exitDate = exitDate;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRatingNote() {
        return ratingNote;
    }

    public void setRatingNote(String ratingNote) {
        this.ratingNote = ratingNote;
    }

    public ArrayList<BenefitDocument> getDocuments() {
        return documents;
    }

    public void setDocuments(ArrayList<BenefitDocument> documents) {
        this.documents = documents;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public String getApprovalDate() {
        return approvalDate;
    }

    public void setApprovalDate(String approvalDate) {
        this.approvalDate = approvalDate;
    }

    public String getRatingCode() {
        return ratingCode;
    }

    public void setRatingCode(String ratingCode) {
        this.ratingCode = ratingCode;
    }

    public String getRatingValue() {
        return ratingValue;
    }

    public void setRatingValue(String ratingValue) {
        this.ratingValue = ratingValue;
    }

    public void setLinkedPolicyId(String linkedPolicyId) {
        this.linkedPolicyId = linkedPolicyId;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getRatingDate() {
        return ratingDate;
    }

    public void setRatingDate(String ratingDate) {
        this.ratingDate = ratingDate;
    }

    public String getYearOfService() {
        return yearOfService;
    }

    public void setYearOfService(String yearOfService) {
        this.yearOfService = yearOfService;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getMapExistingPolicyFlag() {
        return mapExistingPolicyFlag;
    }

    public void setMapExistingPolicyFlag(String mapExistingPolicyFlag) {
        this.mapExistingPolicyFlag = mapExistingPolicyFlag;
    }

    public void setMappedPolicyId(String mappedPolicyId) {
        this.mappedPolicyId = mappedPolicyId;
    }

    public String getPopUpResult() {
        return popUpResult;
    }

    public void setPopUpResult(String popUpResult) {
        this.popUpResult = popUpResult;
    }
}
