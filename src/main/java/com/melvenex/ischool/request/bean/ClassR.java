/*
 * Wraps a single class id in a bean with a getter, a setter and two constructors.
 */
package com.melvenex.ischool.request.bean;

public class ClassR {
    private long classid;

    public long getClassid() {
        return classid;
    }

    public void setClassid(long classid) {
        this.classid = classid;
    }

    public ClassR() {
    }

    public ClassR(long classid) {
        this.classid = classid;
    }
}
