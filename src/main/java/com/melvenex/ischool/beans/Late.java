/*
 * Holds one per-student record of string fields with a single lazily loaded LateInfo parent
 * reached through foreignid. __setDaoSession must attach a session before the parent can be
 * resolved, and before delete, update or refresh can run; each of those three hands this object to
 * the DAO taken from that session. The resolved parent is cached together with the key it was
 * loaded for. A later get reloads only when foreignid no longer matches that key.
 */
package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

public class Late implements java.io.Serializable {

    private Long id;
    private String studentid;
    private String studentname;
    private String attendtime;
    private String latetimes;
    private String isam;
    /**
     * Primitive long, so the link is mandatory: it defaults to 0, and setLateInfo rejects null.
     */
    private long foreignid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LateDao myDao;

    private LateInfo lateInfo;
    /**
     * Key the cached lateInfo belongs to; null until the first resolve.
     */
    private Long lateInfo__resolvedKey;

    public Late() {
    }

    public Late(Long id) {
        this.id = id;
    }

    public Late(Long id, String studentid, String studentname, String attendtime, String latetimes, String isam, long foreignid) {
        this.id = id;
        this.studentid = studentid;
        this.studentname = studentname;
        this.attendtime = attendtime;
        this.latetimes = latetimes;
        this.isam = isam;
        this.foreignid = foreignid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null too, detaching the entity.
        myDao = daoSession != null ? daoSession.getLateDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStudentid() {
        return studentid;
    }

    public void setStudentid(String studentid) {
        this.studentid = studentid;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public String getAttendtime() {
        return attendtime;
    }

    public void setAttendtime(String attendtime) {
        this.attendtime = attendtime;
    }

    public String getLatetimes() {
        return latetimes;
    }

    public void setLatetimes(String latetimes) {
        this.latetimes = latetimes;
    }

    public String getIsam() {
        return isam;
    }

    public void setIsam(String isam) {
        this.isam = isam;
    }

    public long getForeignid() {
        return foreignid;
    }

    public void setForeignid(long foreignid) {
        this.foreignid = foreignid;
    }

    /** To-one relationship, resolved on first access. */
    public LateInfo getLateInfo() {
        long __key = this.foreignid;
        // Example: with foreignid 3 and a resolved key of 3, the cached parent is returned even
        // when detached; after setForeignid(4) the keys differ and a session is required to load
        // 4.
        if (lateInfo__resolvedKey == null || !lateInfo__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LateInfoDao targetDao = daoSession.getLateInfoDao();
            // Loaded outside the lock; a null result is cached with the key and not retried until
            // foreignid changes.
            LateInfo lateInfoNew = targetDao.load(__key);
            synchronized (this) {
                lateInfo = lateInfoNew;
            	lateInfo__resolvedKey = __key;
            }
        }
        return lateInfo;
    }

    public void setLateInfo(LateInfo lateInfo) {
        if (lateInfo == null) {
            throw new DaoException("To-one property 'foreignid' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.lateInfo = lateInfo;
            // Sets the key from the given parent so no reload follows; the new foreignid stays in
            // memory until update() runs.
            foreignid = lateInfo.getId();
            lateInfo__resolvedKey = foreignid;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao comes only from __setDaoSession, so each of these three methods throws on a
        // detached entity.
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
