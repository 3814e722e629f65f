/*
 * Maps SamHistoryUnFeedBack to SAM_HISTORY_UN_FEED_BACK with columns _id, USERNAME and a NOT NULL
 * FOREIGNID, and looks up every row sharing one foreignid. attachEntity hands the DAO's session to
 * each attached entity, and getSamHistory needs that session to avoid throwing.
 * _querySamHistory_Unfeedback builds its query once, then reuses a per-thread copy with a new
 * parameter on each call.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "SAM_HISTORY_UN_FEED_BACK".
*/
public class SamHistoryUnFeedBackDao extends AbstractDao<SamHistoryUnFeedBack, Long> {

    public static final String TABLENAME = "SAM_HISTORY_UN_FEED_BACK";

    /**
     * Properties of entity SamHistoryUnFeedBack.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Foreignid = new Property(2, long.class, "foreignid", false, "FOREIGNID");
    };

    /**
     * Null when the DAO is built with the one-argument constructor; entities attached then get a
     * null session, and their getSamHistory throws DaoException.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first relation query and then reused; creation is guarded by this DAO's
     * monitor.
     */
    private Query<SamHistoryUnFeedBack> samHistory_UnfeedbackQuery;

    public SamHistoryUnFeedBackDao(DaoConfig config) {
        super(config);
    }
    
    public SamHistoryUnFeedBackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SAM_HISTORY_UN_FEED_BACK' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USERNAME' TEXT," + // 1: username
                "'FOREIGNID' INTEGER NOT NULL );"); // 2: foreignid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SAM_HISTORY_UN_FEED_BACK'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SamHistoryUnFeedBack entity) {
        // The statement is reused between inserts, so stale bindings are cleared and a null
        // username ends up as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
        // foreignid is a primitive long, so it is bound on every insert, matching the NOT NULL
        // column.
        stmt.bindLong(3, entity.getForeignid());
    }

    @Override
    protected void attachEntity(SamHistoryUnFeedBack entity) {
        // Entities get a session only here, so calling getSamHistory on an entity that never
        // passed through attachEntity throws DaoException.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SamHistoryUnFeedBack readEntity(Cursor cursor, int offset) {
        // The column order _id, USERNAME, FOREIGNID matches Properties ordinals 0, 1 and 2, read
        // relative to offset.
        SamHistoryUnFeedBack entity = new SamHistoryUnFeedBack( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.getLong(offset + 2) // foreignid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SamHistoryUnFeedBack entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setForeignid(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SamHistoryUnFeedBack entity, long rowId) {
        // Example: rowid 21 after an insert becomes the entity id and the returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SamHistoryUnFeedBack entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "unfeedback" to-many relationship of SamHistory. */
    public List<SamHistoryUnFeedBack> _querySamHistory_Unfeedback(long foreignid) {
        // The lock covers only lazy creation, so two threads racing on the first call still build
        // the query just once.
        synchronized (this) {
            if (samHistory_UnfeedbackQuery == null) {
                QueryBuilder<SamHistoryUnFeedBack> queryBuilder = queryBuilder();
                // eq(null) is a placeholder; parameter 0 is filled with the real foreignid on each
                // call.
                queryBuilder.where(Properties.Foreignid.eq(null));
                samHistory_UnfeedbackQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query copy, so setting the parameter here
        // cannot change a query that another thread is running.
        Query<SamHistoryUnFeedBack> query = samHistory_UnfeedbackQuery.forCurrentThread();
        query.setParameter(0, foreignid);
        // Example: foreignid 4 returns every row whose FOREIGNID is 4, or an empty list when none
        // match.
        return query.list();
    }

}
