/*
 * Holds one course score row linked to a single OwnTest through a mandatory foreignid, with score,
 * maximum and average kept as nullable floats. The OwnTest is loaded lazily through the DaoSession
 * given to __setDaoSession and cached with the key it came from. It reloads only when foreignid
 * changes. Unlike the other entities here, the class declares no id field and does not implement
 * Serializable.
 */
package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

public class OwnScores {

    private Long courseid;
    private String coursename;
    private Float score;
    private Float maxscore;
    private Float averagescore;
    /**
     * Primitive long: it defaults to 0, and setOwnTest refuses null because the link cannot be
     * cleared.
     */
    private long foreignid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OwnScoresDao myDao;

    private OwnTest ownTest;
    /**
     * Key of the cached ownTest; null until first resolved.
     */
    private Long ownTest__resolvedKey;

    public OwnScores() {
    }

    /**
     * Fills all column fields but attaches no session, so getOwnTest and the persistence methods
     * throw until __setDaoSession runs.
     */
    public OwnScores(Long courseid, String coursename, Float score, Float maxscore, Float averagescore, long foreignid) {
        this.courseid = courseid;
        this.coursename = coursename;
        this.score = score;
        this.maxscore = maxscore;
        this.averagescore = averagescore;
        this.foreignid = foreignid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getOwnScoresDao() : null;
    }

    public Long getCourseid() {
        return courseid;
    }

    public void setCourseid(Long courseid) {
        this.courseid = courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public Float getMaxscore() {
        return maxscore;
    }

    public void setMaxscore(Float maxscore) {
        this.maxscore = maxscore;
    }

    public Float getAveragescore() {
        return averagescore;
    }

    public void setAveragescore(Float averagescore) {
        this.averagescore = averagescore;
    }

    public long getForeignid() {
        return foreignid;
    }

    public void setForeignid(long foreignid) {
        this.foreignid = foreignid;
    }

    /** To-one relationship, resolved on first access. */
    public OwnTest getOwnTest() {
        long __key = this.foreignid;
        // Example: foreignid 4 loads 4 on the first call and then returns the cache; after
        // setForeignid(6) the keys differ and load(6) runs, which requires an attached session.
        if (ownTest__resolvedKey == null || !ownTest__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnTestDao targetDao = daoSession.getOwnTestDao();
            OwnTest ownTestNew = targetDao.load(__key);
            // The load runs outside the lock, and value and key are written together under it; a
            // null result stays cached until foreignid changes.
            synchronized (this) {
                ownTest = ownTestNew;
            	ownTest__resolvedKey = __key;
            }
        }
        return ownTest;
    }

    public void setOwnTest(OwnTest ownTest) {
        if (ownTest == null) {
            throw new DaoException("To-one property 'foreignid' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.ownTest = ownTest;
            // Sets foreignid and the cache key from the given test so the next get does not query;
            // call update() to write the new link.
            foreignid = ownTest.getId();
            ownTest__resolvedKey = foreignid;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so delete, update and refresh throw on a detached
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
