/*
 * Plain greenDAO entity for one CLASS_INFO row: a nullable id plus morning and afternoon time
 * strings, with no relations and no session.
 */
package com.melvenex.ischool.beans;

/**
 * Entity mapped to table "CLASS_INFO".
 */
public class ClassInfo {

    /**
     * Boxed so it can be null before insert, letting the database assign the key.
     */
    private Long id;
    private String amtime;
    private String pmtime;

    public ClassInfo() {
    }

    public ClassInfo(Long id) {
        this.id = id;
    }

    public ClassInfo(Long id, String amtime, String pmtime) {
        this.id = id;
        this.amtime = amtime;
        this.pmtime = pmtime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAmtime() {
        return amtime;
    }

    public void setAmtime(String amtime) {
        this.amtime = amtime;
    }

    public String getPmtime() {
        return pmtime;
    }

    public void setPmtime(String pmtime) {
        this.pmtime = pmtime;
    }

}
