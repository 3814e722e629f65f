/*
 * Holds four values: an int version, a download flag, a version name and a url. It has no logic,
 * and unset fields keep Java's defaults of 0, false and null.
 */
package com.melvenex.ischool.beans.custom;

/**
 * Answer of /1/system/boot_check: the newest app version and where to download it.
 */
public class BootCheck {
    private int version;
    /**
     * Primitive, so a missing value reads as false and is never null.
     */
    private boolean download;
    private String versionname;
    private String url;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
