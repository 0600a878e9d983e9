/*
 * Holds one hospital for the nearby-hospitals map, filled either through the nine-argument
 * constructor or field by field through setters. Of the private fields, only latitude and
 * longitude have getters; the second and third address lines, the state and the pin code can be
 * set but not read back through this class.
 */
package com.tallelix.prudent_plus.model;

/**
 * A hospital marked on the nearby-hospitals map. The map page builders read the name, address,
 * city and phone fields directly.
 */
public class HospitalInfo2 {

    public String hospitalName;
    public String address;
    private String address2;
    private String address3;
    private String stateName;
    public String city;
    private String pinCode;
    /**
     * Phone is not a constructor argument and has no setter, so it stays null unless this public
     * field is assigned directly.
     */
    public String phone;
    /**
     * Coordinates are strings, so whoever places a marker has to parse them and handle null or
     * malformed text.
     */
    private String latitude;
    private String longitude;

    public HospitalInfo2() {
    }

    /**
     * The arguments go onto the fields in declaration order, with phone skipped.
     */
    public HospitalInfo2(String hospitalName, String address, String address2, String address3,
            String stateName, String city, String pinCode, String latitude, String longitude) {
        this.hospitalName = hospitalName;
        this.address = address;
        this.address2 = address2;
        this.address3 = address3;
        this.stateName = stateName;
        this.city = city;
        this.pinCode = pinCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
