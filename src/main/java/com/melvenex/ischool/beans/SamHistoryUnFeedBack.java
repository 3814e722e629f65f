/*
 * Holds a username linked by foreignid to one SamHistory, and lazily loads that SamHistory through
 * the DaoSession injected by SamHistoryUnFeedBackDao's attachEntity. getSamHistory caches the
 * loaded object together with the key it was loaded for. setSamHistory keeps foreignid, the cached
 * object and that key in step.
 */
package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "SAM_HISTORY_UN_FEED_BACK".
 */
public class SamHistoryUnFeedBack implements java.io.Serializable {

    private Long id;
    private String username;
    private long foreignid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private SamHistory samHistory;
    /**
     * Key the cached samHistory was loaded or set for; it is null until the first resolve.
     */
    private Long samHistory__resolvedKey;

    public SamHistoryUnFeedBack() {
    }

    public SamHistoryUnFeedBack(Long id) {
        this.id = id;
    }

    public SamHistoryUnFeedBack(Long id, String username, long foreignid) {
        this.id = id;
        this.username = username;
        this.foreignid = foreignid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getForeignid() {
        return foreignid;
    }

    public void setForeignid(long foreignid) {
        this.foreignid = foreignid;
    }

    /** To-one relationship, resolved on first access. */
    public SamHistory getSamHistory() {
        long __key = this.foreignid;
        // Example: with foreignid 7 and a null resolved key, row 7 is loaded; after
        // setForeignid(9) the keys differ, so the next call reloads. A missing row caches null for
        // that key.
        if (samHistory__resolvedKey == null || !samHistory__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load happens outside the lock; only the two field writes are synchronized, so
            // the object and its key change together.
            SamHistory samHistoryNew = daoSession.getSamHistoryDao().load(__key);
            synchronized (this) {
                samHistory = samHistoryNew;
                samHistory__resolvedKey = __key;
            }
        }
        return samHistory;
    }

    public void setSamHistory(SamHistory samHistory) {
        if (samHistory == null) {
            throw new DaoException("To-one property 'foreignid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.samHistory = samHistory;
            // The given SamHistory must already have an id, because getId() is unboxed into the
            // primitive foreignid.
            foreignid = samHistory.getId();
            samHistory__resolvedKey = foreignid;
        }
    }

}
