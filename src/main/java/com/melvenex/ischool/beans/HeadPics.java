/*
 * Data holder for one HEAD_PICS row: a user id plus four string fields, all nullable, which
 * HeadPicsDao reads and writes. It extends ResponseCode, but HeadPicsDao maps only the six fields
 * declared here to columns.
 */
package com.melvenex.ischool.beans;

/**
 * Entity mapped to table "HEAD_PICS".
 */
public class HeadPics extends ResponseCode {

    private Long id;
    private Long userid;
    private String middle;
    private String large;
    private String huge;
    private String headpic;

    public HeadPics() {
    }

    /**
     * Sets only the key and leaves the other fields null.
     */
    public HeadPics(Long id) {
        this.id = id;
    }

    /**
     * Argument order must match the HEAD_PICS column order, because HeadPicsDao.readEntity passes
     * cursor values by position.
     */
    public HeadPics(Long id, Long userid, String middle, String large, String huge, String headpic) {
        this.id = id;
        this.userid = userid;
        this.middle = middle;
        this.large = large;
        this.huge = huge;
        this.headpic = headpic;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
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

}
