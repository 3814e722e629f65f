/*
 * Holds one row of the STUDENT_LATE table, which StudentLateDao fills from a cursor and binds back
 * into SQL statements. The id is a boxed Long so it can stay null until SQLite assigns a row id on
 * insert.
 */
package com.melvenex.ischool.beans;

/**
 * Entity mapped to table "STUDENT_LATE".
 */
public class StudentLate {

    private Long id;
    private Integer isam;
    private Integer ontime;
    /**
     * Primitive because its column is NOT NULL, so it defaults to 0 rather than null;
     * StudentLateDao selects rows by this value.
     */
    private long foreignid;

    public StudentLate() {
    }

    public StudentLate(Long id) {
        this.id = id;
    }

    public StudentLate(Long id, Integer isam, Integer ontime, long foreignid) {
        this.id = id;
        this.isam = isam;
        this.ontime = ontime;
        this.foreignid = foreignid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getIsam() {
        return isam;
    }

    public void setIsam(Integer isam) {
        this.isam = isam;
    }

    public Integer getOntime() {
        return ontime;
    }

    public void setOntime(Integer ontime) {
        this.ontime = ontime;
    }

    public long getForeignid() {
        return foreignid;
    }

    public void setForeignid(long foreignid) {
        this.foreignid = foreignid;
    }

}
