/*
 * Represents one row of the GIFT table, linked to its GetComment row by the id kept in foreignid.
 * The object has no database access until a DaoSession attaches it through __setDaoSession, which
 * sets daoSession for resolving the link and myDao for delete, update and refresh. Before that,
 * those calls throw DaoException. The GetComment link is loaded lazily and cached together with
 * the key it was loaded for, so the cache stays valid only while foreignid is unchanged.
 */
package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

/**
 * Entity mapped to table GIFT.
 */
public class Gift implements Serializable {

    private Long id;
    /**
     * Primitive, so it cannot be null and starts at 0; it is the only stored reference to the
     * owning GetComment.
     */
    private long foreignid;
    private Long sendid;
    private String sendname;
    private String coursename;
    private java.util.Date sendtime;
    private Integer gift;
    private String headpic;

    private GetComment getComment;
    /**
     * Null until the first resolve or set; compared with foreignid on each getGetComment call to
     * decide whether to reload.
     */
    private Long getComment__resolvedKey;


    /** Used for active entity operations. */
    private transient GiftDao myDao;

    /**
     * Transient, so Java serialization drops it and a deserialized Gift must be reattached before
     * resolving getComment or calling delete, update or refresh.
     */
    private transient DaoSession daoSession;

    public Gift() {
    }

    public Gift(Long id) {
        this.id = id;
    }

    /**
     * Parameter order differs from field order: foreignid is last, after headpic, so positional
     * calls must match this list.
     */
    public Gift(Long id, Long sendid, String sendname, String coursename, java.util.Date sendtime, Integer gift, String headpic, long foreignid) {
        this.id = id;
        this.sendid = sendid;
        this.sendname = sendname;
        this.coursename = coursename;
        this.sendtime = sendtime;
        this.gift = gift;
        this.headpic = headpic;
        this.foreignid = foreignid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGiftDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSendid() {
        return sendid;
    }

    public void setSendid(Long sendid) {
        this.sendid = sendid;
    }

    public String getSendname() {
        return sendname;
    }

    public void setSendname(String sendname) {
        this.sendname = sendname;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public java.util.Date getSendtime() {
        return sendtime;
    }

    public void setSendtime(java.util.Date sendtime) {
        this.sendtime = sendtime;
    }

    public Integer getGift() {
        return gift;
    }

    public void setGift(Integer gift) {
        this.gift = gift;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public long getForeignid() {
        return foreignid;
    }

    public void setForeignid(long foreignid) {
        this.foreignid = foreignid;
    }

    /** To-one relationship, resolved on first access. */
    public GetComment getGetComment() {
        // Reload happens when no key is recorded or foreignid moved. For example, after a load for
        // foreignid 3 and then setForeignid(9), the next call loads key 9 and records 9. If no row
        // has that key, null is cached. A detached Gift whose cache is still current returns it
        // without throwing.
        long __key = this.foreignid;
        if (getComment__resolvedKey == null || !getComment__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GetCommentDao targetDao = daoSession.getGetCommentDao();
            GetComment getCommentNew = targetDao.load(__key);
            // The object and its key are assigned together under the lock, so a synchronized
            // reader never pairs a new object with an old key.
            synchronized (this) {
                getComment = getCommentNew;
            	getComment__resolvedKey = __key;
            }
        }
        return getComment;
    }

    /**
     * Needs no session, since it only sets the cache. The id is copied into foreignid and recorded
     * as resolved, so a later getGetComment skips the load. A null argument is rejected, and a
     * GetComment with a null id fails on unboxing.
     */
    public void setGetComment(GetComment getComment) {
        if (getComment == null) {
            throw new DaoException("To-one property 'foreignid' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.getComment = getComment;
            foreignid = getComment.getId();
            getComment__resolvedKey = foreignid;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession with a non-null session, so a Gift created with new
        // and never loaded or inserted through a DAO fails here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
