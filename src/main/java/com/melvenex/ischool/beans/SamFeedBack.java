package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "SAM_FEED_BACK".
 */
public class SamFeedBack {

    private Long id;
    private Long classid;
    private Integer classgrade;
    private Integer classnumber;
    /**
     * Not nullable; it holds the key the samFeedBackResponse to-one relation is loaded by.
     */
    private long foreignid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SamFeedBackDao myDao;

    /**
     * The cached response is valid only while the resolved key equals foreignid. Changing
     * foreignid forces a reload.
     */
    private SamFeedBackResponse samFeedBackResponse;
    private Long samFeedBackResponse__resolvedKey;

    /**
     * null means not loaded yet (or reset). The next getAms queries again.
     */
    private List<Ams> ams;

    public SamFeedBack() {
    }

    public SamFeedBack(Long id) {
        this.id = id;
    }

    public SamFeedBack(Long id, Long classid, Integer classgrade, Integer classnumber, long foreignid) {
        this.id = id;
        this.classid = classid;
        this.classgrade = classgrade;
        this.classnumber = classnumber;
        this.foreignid = foreignid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Detaching with null also clears myDao, so delete/update/refresh then throw.
        myDao = daoSession != null ? daoSession.getSamFeedBackDao() : null;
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

    public Integer getClassgrade() {
        return classgrade;
    }

    public void setClassgrade(Integer classgrade) {
        this.classgrade = classgrade;
    }

    public Integer getClassnumber() {
        return classnumber;
    }

    public void setClassnumber(Integer classnumber) {
        this.classnumber = classnumber;
    }

    public long getForeignid() {
        return foreignid;
    }

    public void setForeignid(long foreignid) {
        this.foreignid = foreignid;
    }

    /** To-one relationship, resolved on first access. */
    public SamFeedBackResponse getSamFeedBackResponse() {
        long __key = this.foreignid;
        // Reloads on first access or when foreignid has changed since the last load.
        if (samFeedBackResponse__resolvedKey == null || !samFeedBackResponse__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SamFeedBackResponseDao targetDao = daoSession.getSamFeedBackResponseDao();
            // Loaded outside the lock. A missing row caches null for this key until foreignid
            // changes.
            SamFeedBackResponse samFeedBackResponseNew = targetDao.load(__key);
            synchronized (this) {
                samFeedBackResponse = samFeedBackResponseNew;
            	samFeedBackResponse__resolvedKey = __key;
            }
        }
        return samFeedBackResponse;
    }

    public void setSamFeedBackResponse(SamFeedBackResponse samFeedBackResponse) {
        if (samFeedBackResponse == null) {
            throw new DaoException("To-one property 'foreignid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.samFeedBackResponse = samFeedBackResponse;
            // foreignid is taken from the target's id, so the target must already have an id.
            foreignid = samFeedBackResponse.getId();
            samFeedBackResponse__resolvedKey = foreignid;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Ams> getAms() {
        if (ams == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AmsDao targetDao = daoSession.getAmsDao();
            // Queried by this entity's id, not foreignid. A null id throws NullPointerException
            // when unboxed.
            List<Ams> amsNew = targetDao._querySamFeedBack_Ams(id);
            synchronized (this) {
                // If another thread filled the list meanwhile, that list is kept so callers share
                // one instance.
                if (ams == null) {
                    ams = amsNew;
                }
            }
        }
        return ams;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAms() {
        ams = null;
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
