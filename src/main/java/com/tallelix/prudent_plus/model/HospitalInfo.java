/*
 * Carries one hospital's name, three address lines, city, pincode, state, phone and fax as
 * strings, each behind its own getter and setter with no checks or formatting, so an unset field
 * reads as null.
 */
package com.tallelix.prudent_plus.model;

/**
 * A network hospital of the hospital search.
 */
public class HospitalInfo {

    private String hospitalName;
    /**
     * The address is split over three fields, and joining them (and skipping null ones) is up to
     * whoever shows it.
     */
    private String address1;
    private String address2;
    private String address3;
    private String city;
    /**
     * Held as text, so leading zeros survive and no length or range is checked.
     */
    private String pincode;
    private String state;
    /**
     * Phone and fax are free text, stored without any format check.
     */
    private String phone;
    private String fax;

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }
}
