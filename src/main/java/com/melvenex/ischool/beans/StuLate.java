/*
 * A plain entity for one STU_LATE row: an id, an attendtime stored as text, and the foreignid of
 * the owning row. It keeps no DaoSession and has no relation getters, and StuLateDao does not
 * attach a session to it.
 */
package com.melvenex.ischool.beans;

/**
 * Entity mapped to table "STU_LATE".
 */
public class StuLate {

    private Long id;
    private String attendtime;
    private long foreignid;

    public StuLate() {
    }

    public StuLate(Long id) {
        this.id = id;
    }

    /**
     * Constructor used by StuLateDao.readEntity; its argument order must match the column order.
     */
    public StuLate(Long id, String attendtime, long foreignid) {
        this.id = id;
        this.attendtime = attendtime;
        this.foreignid = foreignid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAttendtime() {
        return attendtime;
    }

    public void setAttendtime(String attendtime) {
        this.attendtime = attendtime;
    }

    public long getForeignid() {
        return foreignid;
    }

    public void setForeignid(long foreignid) {
        this.foreignid = foreignid;
    }

}
