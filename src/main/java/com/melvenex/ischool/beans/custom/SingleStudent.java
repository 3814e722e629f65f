/*
 * Holds one student's id, class id, name and alpha string, with no behaviour of its own. All four
 * fields start as null until set.
 */
package com.melvenex.ischool.beans.custom;

/**
 * One student of a class in /1/student/getstudents.
 */
public class SingleStudent {
    /**
     * Boxed Long, so a missing id stays null instead of turning into 0.
     */
    private Long studentid;
    private Long classid;
    private String studentname;
    private String alpha;

    public Long getStudentid() {
        return studentid;
    }

    public void setStudentid(Long studentid) {
        this.studentid = studentid;
    }

    public Long getClassid() {
        return classid;
    }

    public void setClassid(Long classid) {
        this.classid = classid;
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
}
