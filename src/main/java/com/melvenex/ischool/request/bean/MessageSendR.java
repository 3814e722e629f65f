/*
 * Groups what describes an outgoing message into one mutable bean: its text and type, the sender
 * and info identifiers, scheduling data, and nested lists of AnnexR attachments and ClassR target
 * classes.
 */
package com.melvenex.ischool.request.bean;

import java.util.ArrayList;
import java.util.List;

public class MessageSendR {
    private String telephone;
    private int infotype;
    private String text;
    /**
     * Both lists start empty rather than null, so callers can add to them through the getters
     * straight away. The setters replace the list object itself and keep whatever reference is
     * passed in.
     */
    private List<AnnexR> annexs = new ArrayList<AnnexR>();
    private List<ClassR> classes = new ArrayList<ClassR>();
    /**
     * sendnow and sendtime are stored independently, and this bean does no checking between them.
     */
    private boolean sendnow;
    private String sendtime;
    private long userid;
    private long infoid;

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getInfotype() {
        return infotype;
    }

    public void setInfotype(int infotype) {
        this.infotype = infotype;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<AnnexR> getAnnexs() {
        return annexs;
    }

    public void setAnnexs(List<AnnexR> annexs) {
        this.annexs = annexs;
    }

    public List<ClassR> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassR> classes) {
        this.classes = classes;
    }

    public boolean isSendnow() {
        return sendnow;
    }

    public void setSendnow(boolean sendnow) {
        this.sendnow = sendnow;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getInfoid() {
        return infoid;
    }

    public void setInfoid(long infoid) {
        this.infoid = infoid;
    }
}
