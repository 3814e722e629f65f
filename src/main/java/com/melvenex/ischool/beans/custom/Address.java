/*
 * Holds four address strings (phone, postcode, name and address text) and inherits whatever
 * ResponseCode declares. It has no logic, and each field is null until its setter runs.
 */
package com.melvenex.ischool.beans.custom;

import com.melvenex.ischool.beans.ResponseCode;

/**
 * Mailing address returned by /1/user/getpost.
 */
public class Address extends ResponseCode {
    /**
     * Kept as a String, so leading zeros and symbols are preserved exactly.
     */
    private String tel;
    private String postcode;
    private String name;
    private String address;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
