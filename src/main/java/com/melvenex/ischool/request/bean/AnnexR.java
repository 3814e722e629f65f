/*
 * Holds an attachment's numeric id and its URL as a mutable bean, with an empty constructor and
 * one that sets both fields.
 */
package com.melvenex.ischool.request.bean;

public class AnnexR {
    private long annexid;
    private String url;

    public long getAnnexid() {
        return annexid;
    }

    public void setAnnexid(long annexid) {
        this.annexid = annexid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public AnnexR() {
    }

    public AnnexR(long annexid, String url) {
        this.annexid = annexid;
        this.url = url;
    }
}
