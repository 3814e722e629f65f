/*
 * Holds one row of the DETAIL_INFO table as a plain bean with boxed fields, so any value can be
 * null. DetailInfoDao builds instances through the full constructor when it reads a cursor, and it
 * reads them back through the getters when it binds an insert or update. It also extends
 * ResponseCode, so the same object carries whatever that type adds.
 */
package com.melvenex.ischool.beans;

/**
 * Entity mapped to table "DETAIL_INFO".
 */
public class DetailInfo extends ResponseCode {

    /**
     * Primary key mapped to column _id. It stays null until DetailInfoDao.updateKeyAfterInsert
     * writes back the SQLite row id, unless the caller sets it to insert under a chosen key.
     */
    private Long id;
    private Float rank;
    private String smalll;
    private String middle;
    private String large;
    private String huge;
    private String headpic;
    private String birthday;
    /**
     * Stored in an INTEGER column; a null sex leaves the SEX column NULL.
     */
    private Integer sex;
    private String address;
    private String email;
    private Float integral;

    public DetailInfo() {
    }

    public DetailInfo(Long id) {
        this.id = id;
    }

    /**
     * Argument order must match the column order 0 to 11 that DetailInfoDao.readEntity passes in.
     * Swapping two String parameters would compile and silently put values into the wrong fields.
     */
    public DetailInfo(Long id, Float rank, String smalll, String middle, String large, String huge, String headpic, String birthday, Integer sex, String address, String email, Float integral) {
        this.id = id;
        this.rank = rank;
        this.smalll = smalll;
        this.middle = middle;
        this.large = large;
        this.huge = huge;
        this.headpic = headpic;
        this.birthday = birthday;
        this.sex = sex;
        this.address = address;
        this.email = email;
        this.integral = integral;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Float getRank() {
        return rank;
    }

    public void setRank(Float rank) {
        this.rank = rank;
    }

    public String getSmalll() {
        return smalll;
    }

    public void setSmalll(String smalll) {
        this.smalll = smalll;
    }

    public String getMiddle() {
        return middle;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public String getHuge() {
        return huge;
    }

    public void setHuge(String huge) {
        this.huge = huge;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Float getIntegral() {
        return integral;
    }

    public void setIntegral(Float integral) {
        this.integral = integral;
    }

}
