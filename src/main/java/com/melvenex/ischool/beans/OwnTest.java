/*
 * Holds one OWN_TEST row as a greenDAO entity and loads its relations lazily: foreignid points to
 * a single OwnScore, while getScores fetches the OwnScores rows whose FOREIGNID equals this
 * entity's id. __setDaoSession sets daoSession and myDao. Until then, delete, update, refresh and
 * any relation getter that has to query throw DaoException. Loaded relations are cached on the
 * instance and reloaded when foreignid changes or after resetScores.
 */
package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "OWN_TEST".
 */
public class OwnTest {

    private Long id;
    private Long testid;
    private String testname;
    private Long studentid;
    private String studentname;
    private Float totalscore;
    private Integer ranking;
    private String addtime;
    private String testtime;
    /**
     * A primitive, so it is 0 when the no-argument or id-only constructor is used.
     */
    private long foreignid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OwnTestDao myDao;

    /**
     * Cached target of foreignid; ownScore__resolvedKey records which foreignid it was loaded for,
     * and null there means nothing has been loaded yet.
     */
    private OwnScore ownScore;
    private Long ownScore__resolvedKey;

    /**
     * null means not loaded yet; getScores fills it and resetScores clears it.
     */
    private List<OwnScores> scores;

    public OwnTest() {
    }

    public OwnTest(Long id) {
        this.id = id;
    }

    public OwnTest(Long id, Long testid, String testname, Long studentid, String studentname, Float totalscore, Integer ranking, String addtime, String testtime, long foreignid) {
        this.id = id;
        this.testid = testid;
        this.testname = testname;
        this.studentid = studentid;
        this.studentname = studentname;
        this.totalscore = totalscore;
        this.ranking = ranking;
        this.addtime = addtime;
        this.testtime = testtime;
        this.foreignid = foreignid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity by clearing both fields.
        myDao = daoSession != null ? daoSession.getOwnTestDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTestid() {
        return testid;
    }

    public void setTestid(Long testid) {
        this.testid = testid;
    }

    public String getTestname() {
        return testname;
    }

    public void setTestname(String testname) {
        this.testname = testname;
    }

    public Long getStudentid() {
        return studentid;
    }

    public void setStudentid(Long studentid) {
        this.studentid = studentid;
    }

    public String getStudentname() {
        return studentname;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public Float getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(Float totalscore) {
        this.totalscore = totalscore;
    }

    public Integer getRanking() {
        return ranking;
    }

    public void setRanking(Integer ranking) {
        this.ranking = ranking;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getTesttime() {
        return testtime;
    }

    public void setTesttime(String testtime) {
        this.testtime = testtime;
    }

    public long getForeignid() {
        return foreignid;
    }

    public void setForeignid(long foreignid) {
        this.foreignid = foreignid;
    }

    /** To-one relationship, resolved on first access. */
    public OwnScore getOwnScore() {
        // The cache is valid only while the resolved key equals the current foreignid. For
        // example, after key 5 has been resolved, setForeignid(7) makes the next call load key 7.
        // A load that finds no row caches null for that key.
        long __key = this.foreignid;
        if (ownScore__resolvedKey == null || !ownScore__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnScoreDao targetDao = daoSession.getOwnScoreDao();
            // The load runs outside the lock; only the two assignments below are synchronized, so
            // the value and its key change together.
            OwnScore ownScoreNew = targetDao.load(__key);
            synchronized (this) {
                ownScore = ownScoreNew;
            	ownScore__resolvedKey = __key;
            }
        }
        return ownScore;
    }

    public void setOwnScore(OwnScore ownScore) {
        if (ownScore == null) {
            // Null is rejected because foreignid is a primitive long and cannot record a missing
            // link.
            throw new DaoException("To-one property 'foreignid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.ownScore = ownScore;
            // Setting foreignid and the resolved key from the same id keeps the next getOwnScore
            // from reloading.
            foreignid = ownScore.getId();
            ownScore__resolvedKey = foreignid;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<OwnScores> getScores() {
        if (scores == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OwnScoresDao targetDao = daoSession.getOwnScoresDao();
            // Queries by this entity's id, not by foreignid; id is unboxed here, so it must be
            // non-null.
            List<OwnScores> scoresNew = targetDao._queryOwnTest_Scores(id);
            synchronized (this) {
                // Checked again under the lock, so when two threads query at once both end up with
                // the first list stored.
                if (scores == null) {
                    scores = scoresNew;
                }
            }
        }
        return scores;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetScores() {
        // Only drops the cached list; nothing is written to the database.
        scores = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao stays null until __setDaoSession receives a non-null session; update and refresh
        // use the same guard.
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
