package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity with one ClassInfo link through classinfoid and two lists, Late and Students. Both lists
 * are queried by this entity's own id and cached until reset.
 */
public class LateInfo  extends ResponseCode {

    private Long id;
    /**
     * This is a primitive long, so it stays 0 until set. That is why setClassinfo refuses a null
     * ClassInfo.
     */
    private long classinfoid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LateInfoDao myDao;

    /**
     * Null means not loaded yet; getLate and getStudents treat null as the signal to query.
     */
    private List<Late> late;
    private List<Students> students;

    private ClassInfo classinfo;
    private Long classinfo__resolvedKey;


    public LateInfo() {
    }

    public LateInfo(Long id) {
        this.id = id;
    }

    public LateInfo(Long id, long classinfoid) {
        this.id = id;
        this.classinfoid = classinfoid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session clears myDao as well. After that, the list getters and delete, update and
        // refresh throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getLateInfoDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getClassinfoid() {
        return classinfoid;
    }

    public void setClassinfoid(long classinfoid) {
        this.classinfoid = classinfoid;
    }

    /** To-one relationship, resolved on first access; a detached entity (read from JSON) keeps the value it holds. */
    public ClassInfo getClassinfo() {
        long __key = this.classinfoid;
        if (daoSession != null && (classinfo__resolvedKey == null || !classinfo__resolvedKey.equals(__key))) {
            ClassInfoDao targetDao = daoSession.getClassInfoDao();
            ClassInfo classinfoNew = targetDao.load(__key);
            synchronized (this) {
                classinfo = classinfoNew;
            	classinfo__resolvedKey = __key;
            }
        }
        return classinfo;
    }

    public void setClassinfo(ClassInfo classinfo) {
        if (classinfo == null) {
            throw new DaoException("To-one property 'classinfoid' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.classinfo = classinfo;
            // Besides storing the object, this copies its id into classinfoid so the column
            // matches the link.
            classinfoid = classinfo.getId();
            classinfo__resolvedKey = classinfoid;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Late> getLate() {
        if (late == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LateDao targetDao = daoSession.getLateDao();
            // The query runs outside the lock. The second null check keeps whichever list was
            // stored first if two threads load at once.
            List<Late> lateNew = targetDao._queryLateInfo_Late(id);
            synchronized (this) {
                if(late == null) {
                    late = lateNew;
                }
            }
        }
        return late;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLate() {
        // Drops only the cached list, so the next getLate runs the query again. Nothing is
        // deleted.
        late = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Students> getStudents() {
        if (students == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StudentsDao targetDao = daoSession.getStudentsDao();
            // Same pattern as getLate: the first stored list wins and later results are discarded.
            List<Students> studentsNew = targetDao._queryLateInfo_Students(id);
            synchronized (this) {
                if(students == null) {
                    students = studentsNew;
                }
            }
        }
        return students;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStudents() {
        // Only clears the cache used by getStudents.
        students = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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
