/*
 * Holds one timing record with a lazily loaded GetStudentLate parent reached through a mandatory
 * foreignid. The parent is loaded through the DaoSession attached by __setDaoSession. It is cached
 * alongside the key it was loaded for, so it reloads only after foreignid changes. Delete, update
 * and refresh forward this object to the DAO from that same session.
 */
package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

public class OntimeInfo implements java.io.Serializable {

    private Long id;
    private String attendtime;
    private Long isam;
    /**
     * Primitive, so it defaults to 0 and cannot express a missing parent; setGetStudentLate
     * therefore rejects null.
     */
    private long foreignid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OntimeInfoDao myDao;

    private GetStudentLate getStudentLate;
    /**
     * Null until the first resolve; compared with foreignid on every get.
     */
    private Long getStudentLate__resolvedKey;

    public OntimeInfo() {
    }

    public OntimeInfo(Long id) {
        this.id = id;
    }

    public OntimeInfo(Long id, String attendtime, Long isam, long foreignid) {
        this.id = id;
        this.attendtime = attendtime;
        this.isam = isam;
        this.foreignid = foreignid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getOntimeInfoDao() : null;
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

    public Long getIsam() {
        return isam;
    }

    public void setIsam(Long isam) {
        this.isam = isam;
    }

    public long getForeignid() {
        return foreignid;
    }

    public void setForeignid(long foreignid) {
        this.foreignid = foreignid;
    }

    /** To-one relationship, resolved on first access. */
    public GetStudentLate getGetStudentLate() {
        long __key = this.foreignid;
        // Example: foreignid 2 first loads 2, and later calls with 2 return the cache without
        // touching the session; setting foreignid to 9 forces load(9), which needs a session.
        if (getStudentLate__resolvedKey == null || !getStudentLate__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GetStudentLateDao targetDao = daoSession.getGetStudentLateDao();
            // Loaded outside the lock; a null result is cached with its key and not retried until
            // foreignid changes.
            GetStudentLate getStudentLateNew = targetDao.load(__key);
            synchronized (this) {
                getStudentLate = getStudentLateNew;
            	getStudentLate__resolvedKey = __key;
            }
        }
        return getStudentLate;
    }

    public void setGetStudentLate(GetStudentLate getStudentLate) {
        if (getStudentLate == null) {
            throw new DaoException("To-one property 'foreignid' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.getStudentLate = getStudentLate;
            // Keeps the key in step so no reload follows; the database sees the new foreignid only
            // after update().
            foreignid = getStudentLate.getId();
            getStudentLate__resolvedKey = foreignid;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so each of these calls throws on a detached
        // entity.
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
