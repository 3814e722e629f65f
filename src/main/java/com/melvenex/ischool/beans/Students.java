/*
 * Holds one row of the STUDENTS table, which StudentsDao reads from cursors and binds into
 * statements. It implements java.io.Serializable, so a whole record can be serialized or placed in
 * an Android Intent extra. Apart from foreignid, every field is a boxed or reference type, so a
 * NULL column stays null in the object rather than becoming 0 or an empty string.
 */
package com.melvenex.ischool.beans;

/**
 * Entity mapped to table "STUDENTS".
 */
public class Students implements java.io.Serializable {

    /**
     * Stays null for a new record until the insert stores the row id assigned by SQLite.
     */
    private Long id;
    private Long studentid;
    private String studentname;
    private String alpha;
    /**
     * Kept as plain strings; this class does not parse or check them.
     */
    private String attendtime;
    private String latetimes;
    /**
     * Primitive to match the NOT NULL FOREIGNID column; StudentsDao looks up groups of rows by
     * this value.
     */
    private long foreignid;

    public Students() {
    }

    public Students(Long id) {
        this.id = id;
    }

    public Students(Long id, Long studentid, String studentname, String alpha, String attendtime, String latetimes, long foreignid) {
        this.id = id;
        this.studentid = studentid;
        this.studentname = studentname;
        this.alpha = alpha;
        this.attendtime = attendtime;
        this.latetimes = latetimes;
        this.foreignid = foreignid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStudentid() {
        return studentid;
    }

    public void setStudentid(Long studentid) {
        this.studentid = studentid;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getAttendtime() {
        return attendtime;
    }

    public void setAttendtime(String attendtime) {
        this.attendtime = attendtime;
    }

    public String getLatetimes() {
        return latetimes;
    }

    public void setLatetimes(String latetimes) {
        this.latetimes = latetimes;
    }

    public long getForeignid() {
        return foreignid;
    }

    public void setForeignid(long foreignid) {
        this.foreignid = foreignid;
    }

}
