/*
 * greenDAO entity for one attachment row: a path and a non-null foreign key to an Info. getInfo
 * loads the Info lazily through the attached DaoSession and caches it together with the key it was
 * loaded for. Changing foreignid therefore makes the next call reload, and setInfo updates the
 * object and the key together.
 */
package com.melvenex.ischool.beans;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "ANNEXS_INFO".
 */
public class AnnexsInfo implements java.io.Serializable {

    private Long id;
    private String path;
    private long foreignid;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Info info;
    /**
     * Key the cached info was loaded for; null means nothing has been loaded yet.
     */
    private Long info__resolvedKey;

    public AnnexsInfo() {
    }

    public AnnexsInfo(Long id) {
        this.id = id;
    }

    public AnnexsInfo(Long id, String path, long foreignid) {
        this.id = id;
        this.path = path;
        this.foreignid = foreignid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getForeignid() {
        return foreignid;
    }

    public void setForeignid(long foreignid) {
        this.foreignid = foreignid;
    }

    /** To-one relationship, resolved on first access. */
    public Info getInfo() {
        long __key = this.foreignid;
        // E.g. after setForeignid(9) on an entity cached for key 4, the keys differ and Info 9 is
        // loaded anew.
        if (info__resolvedKey == null || !info__resolvedKey.equals(__key)) {
            // daoSession is transient and only set when the DAO attaches the entity, so a new or
            // deserialized entity throws here unless its cached key still matches.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Info infoNew = daoSession.getInfoDao().load(__key);
            synchronized (this) {
                info = infoNew;
                info__resolvedKey = __key;
            }
        }
        return info;
    }

    public void setInfo(Info info) {
        if (info == null) {
            throw new DaoException("To-one property 'foreignid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.info = info;
            // info must already carry an id; a null id fails when it is unboxed into foreignid.
            foreignid = info.getId();
            info__resolvedKey = foreignid;
        }
    }

}
