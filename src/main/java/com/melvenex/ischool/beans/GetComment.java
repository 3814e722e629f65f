package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

import java.util.List;

/**
 * Entity mapped to table GET_COMMENT.
 */
public class GetComment extends ResponseCode {

    private Long id;
    private String telephone;
    private Integer commentcount;
    private Integer favourcount;
    private Integer giftcount;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GetCommentDao myDao;

    /**
     * Each list is null until its first query or after its reset, and each one is filled on its
     * own.
     */
    private List<Comment> comments;
    private List<Favour> favours;
    private List<Gift> gifts;

    public GetComment() {
    }

    public GetComment(Long id) {
        this.id = id;
    }

    public GetComment(Long id, String telephone, Integer commentcount, Integer favourcount, Integer giftcount) {
        this.id = id;
        this.telephone = telephone;
        this.commentcount = commentcount;
        this.favourcount = favourcount;
        this.giftcount = giftcount;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity. myDao becomes null, so delete, update and refresh
        // throw, and each relation getter throws on its next query.
        myDao = daoSession != null ? daoSession.getGetCommentDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public Integer getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(Integer commentcount) {
        this.commentcount = commentcount;
    }

    public Integer getFavourcount() {
        return favourcount;
    }

    public void setFavourcount(Integer favourcount) {
        this.favourcount = favourcount;
    }

    public Integer getGiftcount() {
        return giftcount;
    }

    public void setGiftcount(Integer giftcount) {
        this.giftcount = giftcount;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Comment> getComments() {
        // Once queried, the list is cached. Rows saved afterwards do not show up until
        // resetComments is called.
        if (comments == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CommentDao targetDao = daoSession.getCommentDao();
            // The query runs outside the lock, so two threads may both query. The re-check below
            // keeps whichever list was stored first, and every caller gets that one.
            List<Comment> commentsNew = targetDao._queryGetComment_Comments(id);
            synchronized (this) {
                if(comments == null) {
                    comments = commentsNew;
                }
            }
        }
        return comments;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetComments() {
        comments = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Favour> getFavours() {
        // Cached after the first query, like comments; call resetFavours to see rows saved later.
        if (favours == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FavourDao targetDao = daoSession.getFavourDao();
            // Queries by this entity's id. Only the first list stored under the lock is kept.
            List<Favour> favoursNew = targetDao._queryGetComment_Favours(id);
            synchronized (this) {
                if(favours == null) {
                    favours = favoursNew;
                }
            }
        }
        return favours;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFavours() {
        favours = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Gift> getGifts() {
        // Cached after the first query; call resetGifts to see rows saved later.
        if (gifts == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GiftDao targetDao = daoSession.getGiftDao();
            // Queries by this entity's id. A concurrent duplicate query is dropped by the re-check
            // below.
            List<Gift> giftsNew = targetDao._queryGetComment_Gifts(id);
            synchronized (this) {
                if(gifts == null) {
                    gifts = giftsNew;
                }
            }
        }
        return gifts;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGifts() {
        gifts = null;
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
