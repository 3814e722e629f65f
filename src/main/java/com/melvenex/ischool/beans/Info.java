/*
 * Holds one persisted message row with two lazily loaded relations: a single InfoResponse found
 * through foreignid, and a list of AnnexsInfo found through this row's own id. The entity works
 * against the database only after __setDaoSession attaches a session. That session supplies the
 * DAOs the relation getters load through, and the DAO that delete, update and refresh hand this
 * object to. Loaded relations are cached in fields and returned until foreignid changes or
 * resetAnnexs clears the list. The session fields are transient, so a deserialized entity starts
 * detached.
 */
package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class Info implements java.io.Serializable {

    private Long id;
    private Long infoid;
    private Integer infotype;
    private Long sendid;
    private String coursename;
    private String infocontent;
    private String sendname;
    private java.util.Date sendtime;
    private String headpic;
    private Integer state;
    private Integer feedback;
    private String small;
    private String middle;
    private String large;
    private String huge;
    private Float rank;
    /**
     * Primitive, so it can never be null and defaults to 0; a fresh entity therefore resolves key
     * 0 until set, and setInfoResponse refuses null.
     */
    private long foreignid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient InfoDao myDao;

    /**
     * Cached to-many result; null means not yet loaded, and resetAnnexs sets it back to null to
     * force a new query.
     */
    private List<AnnexsInfo> annexs;

    private InfoResponse infoResponse;
    /**
     * Key the cached infoResponse was loaded for, null until first resolved; comparing it with
     * foreignid on each get is what makes a changed foreignid trigger a reload.
     */
    private Long infoResponse__resolvedKey;

    public Info() {
    }

    public Info(Long id) {
        this.id = id;
    }

    /**
     * Fills every column field but attaches no session, so relation getters and delete, update and
     * refresh throw until __setDaoSession is called.
     */
    public Info(Long id, Long infoid, Integer infotype, Long sendid, String coursename, String infocontent, String sendname, java.util.Date sendtime, String headpic, Integer state, Integer feedback, String small, String middle, String large, String huge, Float rank, long foreignid) {
        this.id = id;
        this.infoid = infoid;
        this.infotype = infotype;
        this.sendid = sendid;
        this.coursename = coursename;
        this.infocontent = infocontent;
        this.sendname = sendname;
        this.sendtime = sendtime;
        this.headpic = headpic;
        this.state = state;
        this.feedback = feedback;
        this.small = small;
        this.middle = middle;
        this.large = large;
        this.huge = huge;
        this.rank = rank;
        this.foreignid = foreignid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both fields become null.
        myDao = daoSession != null ? daoSession.getInfoDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getInfoid() {
        return infoid;
    }

    public void setInfoid(Long infoid) {
        this.infoid = infoid;
    }

    public Integer getInfotype() {
        return infotype;
    }

    public void setInfotype(Integer infotype) {
        this.infotype = infotype;
    }

    public Long getSendid() {
        return sendid;
    }

    public void setSendid(Long sendid) {
        this.sendid = sendid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getInfocontent() {
        return infocontent;
    }

    public void setInfocontent(String infocontent) {
        this.infocontent = infocontent;
    }

    public String getSendname() {
        return sendname;
    }

    public void setSendname(String sendname) {
        this.sendname = sendname;
    }

    public java.util.Date getSendtime() {
        return sendtime;
    }

    public void setSendtime(java.util.Date sendtime) {
        this.sendtime = sendtime;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getFeedback() {
        return feedback;
    }

    public void setFeedback(Integer feedback) {
        this.feedback = feedback;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getMiddle() {
        return middle;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public String getHuge() {
        return huge;
    }

    public void setHuge(String huge) {
        this.huge = huge;
    }

    public Float getRank() {
        return rank;
    }

    public void setRank(Float rank) {
        this.rank = rank;
    }

    public long getForeignid() {
        return foreignid;
    }

    public void setForeignid(long foreignid) {
        this.foreignid = foreignid;
    }

    /** To-one relationship, resolved on first access. */
    public InfoResponse getInfoResponse() {
        // Example: with foreignid 5 the first call finds the key null and loads 5. A second call
        // sees 5 equals 5 and returns the cache without the session. After setForeignid(7) the
        // mismatch triggers load(7).
        long __key = this.foreignid;
        if (infoResponse__resolvedKey == null || !infoResponse__resolvedKey.equals(__key)) {
            // Checked only when a load is needed, so a detached entity can still return an already
            // resolved relation.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            InfoResponseDao targetDao = daoSession.getInfoResponseDao();
            InfoResponse infoResponseNew = targetDao.load(__key);
            // The load runs outside the lock, and value and key are then written together under
            // the object's monitor; a null result is cached too and not retried until foreignid
            // changes.
            synchronized (this) {
                infoResponse = infoResponseNew;
            	infoResponse__resolvedKey = __key;
            }
        }
        return infoResponse;
    }

    public void setInfoResponse(InfoResponse infoResponse) {
        if (infoResponse == null) {
            throw new DaoException("To-one property 'foreignid' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.infoResponse = infoResponse;
            // Keeps foreignid and the cache key in step so the next get returns this object
            // without querying; the new link stays in memory until update() is called.
            foreignid = infoResponse.getId();
            infoResponse__resolvedKey = foreignid;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AnnexsInfo> getAnnexs() {
        if (annexs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AnnexsInfoDao targetDao = daoSession.getAnnexsInfoDao();
            List<AnnexsInfo> annexsNew = targetDao._queryInfo_Annexs(id);
            synchronized (this) {
                // Rechecked under the lock: if another thread assigned a list meanwhile, that list
                // is kept and this query's result is dropped.
                if(annexs == null) {
                    annexs = annexsNew;
                }
            }
        }
        return annexs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAnnexs() {
        annexs = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so delete, update and refresh all throw until the
        // entity is attached.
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
