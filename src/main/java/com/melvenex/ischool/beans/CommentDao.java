/*
 * greenDAO mapping between Comment entities and the eight-column COMMENT table. It creates and
 * drops the table, binds entity fields into statements, reads rows back, and lists the comments
 * that belong to one GetComment. Properties ordinals, createTable column order, bind indexes
 * (ordinal + 1) and cursor offsets (offset + ordinal) must stay in step, so a new column has to go
 * in at the same position in all four places. Tracked entities receive this DAO's DaoSession
 * through attachEntity.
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
 * DAO for table "COMMENT".
*/
public class CommentDao extends AbstractDao<Comment, Long> {

    public static final String TABLENAME = "COMMENT";

    /**
     * Properties of entity Comment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sendid = new Property(1, Long.class, "sendid", false, "SENDID");
        public final static Property Sendname = new Property(2, String.class, "sendname", false, "SENDNAME");
        public final static Property Coursename = new Property(3, String.class, "coursename", false, "COURSENAME");
        /**
         * Declared as Date but stored in an INTEGER column as epoch milliseconds.
         */
        public final static Property Sendtime = new Property(4, java.util.Date.class, "sendtime", false, "SENDTIME");
        public final static Property Headpic = new Property(5, String.class, "headpic", false, "HEADPIC");
        public final static Property Comment = new Property(6, String.class, "comment", false, "COMMENT");
        public final static Property Foreignid = new Property(7, long.class, "foreignid", false, "FOREIGNID");
    };

    private DaoSession daoSession;

    /**
     * Built lazily on the first to-many lookup and reused afterwards.
     */
    private Query<Comment> getComment_CommentsQuery;

    public CommentDao(DaoConfig config) {
        super(config);
    }
    
    public CommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases rowid, so a null id gets a database-assigned key; only
        // FOREIGNID is NOT NULL, matching its primitive long field.
        db.execSQL("CREATE TABLE " + constraint + "'COMMENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SENDID' INTEGER," + // 1: sendid
                "'SENDNAME' TEXT," + // 2: sendname
                "'COURSENAME' TEXT," + // 3: coursename
                "'SENDTIME' INTEGER," + // 4: sendtime
                "'HEADPIC' TEXT," + // 5: headpic
                "'COMMENT' TEXT," + // 6: comment
                "'FOREIGNID' INTEGER NOT NULL );"); // 7: foreignid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Comment entity) {
        // Cleared so each null field skipped below is written as NULL instead of keeping a binding
        // from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long sendid = entity.getSendid();
        if (sendid != null) {
            stmt.bindLong(2, sendid);
        }
 
        String sendname = entity.getSendname();
        if (sendname != null) {
            stmt.bindString(3, sendname);
        }
 
        String coursename = entity.getCoursename();
        if (coursename != null) {
            stmt.bindString(4, coursename);
        }
 
        java.util.Date sendtime = entity.getSendtime();
        if (sendtime != null) {
            // Dates are stored as getTime() milliseconds; e.g. a Date 1000 ms after the epoch is
            // stored as 1000.
            stmt.bindLong(5, sendtime.getTime());
        }
 
        String headpic = entity.getHeadpic();
        if (headpic != null) {
            stmt.bindString(6, headpic);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(7, comment);
        }
        // foreignid is bound without a null check because it is a primitive long.
        stmt.bindLong(8, entity.getForeignid());
    }

    @Override
    protected void attachEntity(Comment entity) {
        super.attachEntity(entity);
        // The base class records the entity first, and the session is then copied onto the entity
        // itself.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Comment readEntity(Cursor cursor, int offset) {
        // Rebuilds a Comment through its eight-argument constructor; the millisecond column is
        // wrapped back into a Date, and NULL columns other than foreignid become null.
        Comment entity = new Comment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sendid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sendname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // coursename
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // sendtime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // headpic
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // comment
            cursor.getLong(offset + 7) // foreignid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Comment entity, int offset) {
        // Same column mapping as the constructor form, applied to an existing instance when the
        // DAO refreshes it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSendid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSendname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCoursename(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSendtime(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setHeadpic(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setComment(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setForeignid(cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Comment entity, long rowId) {
        // Stores the new rowid in the entity, so a Comment inserted with a null id can afterwards
        // be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Comment entity) {
        if(entity != null) {
            // A null entity yields a null key instead of failing.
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
    
    /** Internal query to resolve the "comments" to-many relationship of GetComment. */
    public List<Comment> _queryGetComment_Comments(long foreignid) {
        // The lazy build is guarded by the DAO's lock, so concurrent first calls build the query
        // only once; eq(null) reserves parameter 0.
        synchronized (this) {
            if (getComment_CommentsQuery == null) {
                QueryBuilder<Comment> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Foreignid.eq(null));
                getComment_CommentsQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy of the query, so the parameter set next is not shared;
        // e.g. foreignid 12 returns every Comment row whose FOREIGNID is 12.
        Query<Comment> query = getComment_CommentsQuery.forCurrentThread();
        query.setParameter(0, foreignid);
        return query.list();
    }

}
