package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "SAM_HISTORY".
 * daoSession and myDao are transient, so a deserialized copy is detached.
 * delete/update/refresh, and any relation not already cached, throw DaoException until
 * __setDaoSession is called again.
 */
public class SamHistory implements java.io.Serializable{

    private Long id;
    private Long classid;
    private Long classgrade;
    private Long classnumber;
    private Integer percent;
    private Long infoid;
    private String schoolam;
    private java.util.Date createtime;
    /**
     * Not nullable; it holds the key the samHistoryResponse to-one relation is loaded by.
     */
    private long foreignid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SamHistoryDao myDao;

    /**
     * The cached response is valid only while the resolved key equals foreignid. Changing
     * foreignid forces a reload.
     */
    private SamHistoryResponse samHistoryResponse;
    private Long samHistoryResponse__resolvedKey;

    /**
     * null means not loaded yet (or reset). The next getUnfeedback queries again.
     */
    private List<SamHistoryUnFeedBack> unfeedback;

    public SamHistory() {
    }

    public SamHistory(Long id) {
        this.id = id;
    }

    public SamHistory(Long id, Long classid, Long classgrade, Long classnumber, Integer percent, Long infoid, String schoolam, java.util.Date createtime, long foreignid) {
        this.id = id;
        this.classid = classid;
        this.classgrade = classgrade;
        this.classnumber = classnumber;
        this.percent = percent;
        this.infoid = infoid;
        this.schoolam = schoolam;
        this.createtime = createtime;
        this.foreignid = foreignid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Detaching with null also clears myDao, so delete/update/refresh then throw.
        myDao = daoSession != null ? daoSession.getSamHistoryDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getClassid() {
        return classid;
    }

    public void setClassid(Long classid) {
        this.classid = classid;
    }

    public Long getClassgrade() {
        return classgrade;
    }

    public void setClassgrade(Long classgrade) {
        this.classgrade = classgrade;
    }

    public Long getClassnumber() {
        return classnumber;
    }

    public void setClassnumber(Long classnumber) {
        this.classnumber = classnumber;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

    public Long getInfoid() {
        return infoid;
    }

    public void setInfoid(Long infoid) {
        this.infoid = infoid;
    }

    public String getSchoolam() {
        return schoolam;
    }

    public void setSchoolam(String schoolam) {
        this.schoolam = schoolam;
    }

    public java.util.Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(java.util.Date createtime) {
        this.createtime = createtime;
    }

    public long getForeignid() {
        return foreignid;
    }

    public void setForeignid(long foreignid) {
        this.foreignid = foreignid;
    }

    /** To-one relationship, resolved on first access. */
    public SamHistoryResponse getSamHistoryResponse() {
        long __key = this.foreignid;
        // Reloads on first access or when foreignid has changed since the last load.
        if (samHistoryResponse__resolvedKey == null || !samHistoryResponse__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SamHistoryResponseDao targetDao = daoSession.getSamHistoryResponseDao();
            // Loaded outside the lock. A missing row caches null for this key until foreignid
            // changes.
            SamHistoryResponse samHistoryResponseNew = targetDao.load(__key);
            synchronized (this) {
                samHistoryResponse = samHistoryResponseNew;
            	samHistoryResponse__resolvedKey = __key;
            }
        }
        return samHistoryResponse;
    }

    public void setSamHistoryResponse(SamHistoryResponse samHistoryResponse) {
        if (samHistoryResponse == null) {
            throw new DaoException("To-one property 'foreignid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.samHistoryResponse = samHistoryResponse;
            // foreignid is taken from the target's id, so the target must already have an id.
            foreignid = samHistoryResponse.getId();
            samHistoryResponse__resolvedKey = foreignid;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<SamHistoryUnFeedBack> getUnfeedback() {
        if (unfeedback == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SamHistoryUnFeedBackDao targetDao = daoSession.getSamHistoryUnFeedBackDao();
            // Queried by this entity's id, not foreignid. A null id throws NullPointerException
            // when unboxed.
            List<SamHistoryUnFeedBack> unfeedbackNew = targetDao._querySamHistory_Unfeedback(id);
            synchronized (this) {
                // If another thread filled the list meanwhile, that list is kept so callers share
                // one instance.
                if (unfeedback == null) {
                    unfeedback = unfeedbackNew;
                }
            }
        }
        return unfeedback;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetUnfeedback() {
        unfeedback = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Requires an attached entity; see __setDaoSession.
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
