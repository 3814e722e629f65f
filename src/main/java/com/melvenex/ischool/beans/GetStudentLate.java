package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table GET_STUDENT_LATE.
 */
public class GetStudentLate extends ResponseCode {

    private Long id;
    /**
     * Primitive key to ClassInfo, so it has no null state and starts at 0 until set.
     */
    private long classinfoid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GetStudentLateDao myDao;

    private ClassInfo classinfo;
    private Long classinfo__resolvedKey;

    /**
     * Each list is null until its first query or after its reset, and each one is filled on its
     * own.
     */
    private List<StudentLate> student;
    private List<OntimeInfo> ontime;
    private List<StuLate> late;

    public GetStudentLate() {
    }

    public GetStudentLate(Long id) {
        this.id = id;
    }

    public GetStudentLate(Long id, long classinfoid) {
        this.id = id;
        this.classinfoid = classinfoid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity. myDao becomes null, so delete, update and refresh
        // throw, and each list getter throws on its next query.
        myDao = daoSession != null ? daoSession.getGetStudentLateDao() : null;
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
            // classinfoid is overwritten with the id of the object set here, so the value written
            // on the next insert or update refers to that ClassInfo.
            classinfoid = classinfo.getId();
            classinfo__resolvedKey = classinfoid;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<StudentLate> getStudent() {
        // Once queried, the list is cached. Rows saved afterwards do not appear until resetStudent
        // is called.
        if (student == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StudentLateDao targetDao = daoSession.getStudentLateDao();
            // The query runs outside the lock, so two threads may both query. The re-check below
            // keeps the first list stored, and every caller gets that one.
            List<StudentLate> studentNew = targetDao._queryGetStudentLate_Student(id);
            synchronized (this) {
                if(student == null) {
                    student = studentNew;
                }
            }
        }
        return student;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStudent() {
        student = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<OntimeInfo> getOntime() {
        // Cached after the first query; call resetOntime to see rows saved later.
        if (ontime == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OntimeInfoDao targetDao = daoSession.getOntimeInfoDao();
            // Queries by this entity's id. Only the first list stored under the lock is kept.
            List<OntimeInfo> ontimeNew = targetDao._queryGetStudentLate_Ontime(id);
            synchronized (this) {
                if(ontime == null) {
                    ontime = ontimeNew;
                }
            }
        }
        return ontime;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOntime() {
        ontime = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<StuLate> getLate() {
        // Cached after the first query; call resetLate to see rows saved later.
        if (late == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StuLateDao targetDao = daoSession.getStuLateDao();
            // Queries by this entity's id. A concurrent duplicate query is dropped by the re-check
            // below.
            List<StuLate> lateNew = targetDao._queryGetStudentLate_Late(id);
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
        late = null;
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
