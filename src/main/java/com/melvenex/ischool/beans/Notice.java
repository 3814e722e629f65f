/*
 * Stores one message row and resolves two relations lazily through the DaoSession set by
 * __setDaoSession: one NoticeResponse loaded by the boxed foreignid, and a list of AnnexN queried
 * by this row's own id. Each getter caches what it loads. The to-one reloads when foreignid
 * differs from the key it was last loaded for, and the list stays until resetAnnexs empties the
 * cache. Delete, update and refresh pass this object to the DAO from the same session, so all
 * three need an attached entity.
 */
package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity linked to a NoticeResponse through a nullable foreignid and to AnnexN rows through its
 * own id. Unlike most to-one setters in these beans, this link may be cleared.
 */
public class Notice implements java.io.Serializable {

    private Long id;
    private Long infoid;
    private Long infotype;
    private String infocontent;
    private Long sendid;
    private String sendname;
    private String headpic;
    private String sendtime;
    private String coursename;
    private Integer state;
    private String small;
    private String middle;
    private String large;
    private String huge;
    private Float rank;
    /**
     * Boxed, so null is a valid value meaning no parent; this is what lets setNoticeResponse
     * accept null.
     */
    private Long foreignid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NoticeDao myDao;

    /**
     * Null means not loaded yet; any non-null query result, even an empty list, is kept and not
     * re-queried.
     */
    private List<AnnexN> annexs;

    private NoticeResponse noticeResponse;
    /**
     * Key the cached noticeResponse was loaded for; null counts as unresolved, so while foreignid
     * is null every get goes back to the session.
     */
    private Long noticeResponse__resolvedKey;

    public Notice() {
    }

    public Notice(Long id) {
        this.id = id;
    }

    /**
     * Fills every column field but attaches no session, so relation getters throw until
     * __setDaoSession is called.
     */
    public Notice(Long id, Long infoid, Long infotype, String infocontent, Long sendid, String sendname, String headpic, String sendtime, String coursename, Integer state, String small, String middle, String large, String huge, Float rank, Long foreignid) {
        this.id = id;
        this.infoid = infoid;
        this.infotype = infotype;
        this.infocontent = infocontent;
        this.sendid = sendid;
        this.sendname = sendname;
        this.headpic = headpic;
        this.sendtime = sendtime;
        this.coursename = coursename;
        this.state = state;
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
        // With a null session myDao is cleared as well and the entity is detached.
        myDao = daoSession != null ? daoSession.getNoticeDao() : null;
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

    public Long getInfotype() {
        return infotype;
    }

    public void setInfotype(Long infotype) {
        this.infotype = infotype;
    }

    public String getInfocontent() {
        return infocontent;
    }

    public void setInfocontent(String infocontent) {
        this.infocontent = infocontent;
    }

    public Long getSendid() {
        return sendid;
    }

    public void setSendid(Long sendid) {
        this.sendid = sendid;
    }

    public String getSendname() {
        return sendname;
    }

    public void setSendname(String sendname) {
        this.sendname = sendname;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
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

    public Long getForeignid() {
        return foreignid;
    }

    public void setForeignid(Long foreignid) {
        this.foreignid = foreignid;
    }

    /** To-one relationship, resolved on first access. */
    public NoticeResponse getNoticeResponse() {
        // Example: foreignid 8 with no cached key loads 8 and caches it, and the next call returns
        // the cache. With foreignid null the resolved key stays null, so each call re-enters this
        // branch and loads with a null key.
        Long __key = this.foreignid;
        if (noticeResponse__resolvedKey == null || !noticeResponse__resolvedKey.equals(__key)) {
            // Checked only when a load is needed, so a detached entity whose cached key matches
            // still gets its cached value.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NoticeResponseDao targetDao = daoSession.getNoticeResponseDao();
            NoticeResponse noticeResponseNew = targetDao.load(__key);
            // The load happens outside the lock; value and key are then written together under the
            // object's monitor.
            synchronized (this) {
                noticeResponse = noticeResponseNew;
            	noticeResponse__resolvedKey = __key;
            }
        }
        return noticeResponse;
    }

    public void setNoticeResponse(NoticeResponse noticeResponse) {
        synchronized (this) {
            this.noticeResponse = noticeResponse;
            // Clearing sets both foreignid and the cache key to null, so the following get queries
            // the session again instead of returning the cached null.
            foreignid = noticeResponse == null ? null : noticeResponse.getId();
            noticeResponse__resolvedKey = foreignid;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<AnnexN> getAnnexs() {
        if (annexs == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AnnexNDao targetDao = daoSession.getAnnexNDao();
            // Queries by this entity's id, not by foreignid.
            List<AnnexN> annexsNew = targetDao._queryNotice_Annexs(id);
            synchronized (this) {
                // Rechecked under the lock so that when two threads load at once, the first
                // assigned list wins and the later result is discarded.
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
        // myDao is set only by __setDaoSession and is transient, so these three methods throw on
        // an entity that was never attached or was deserialized.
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
