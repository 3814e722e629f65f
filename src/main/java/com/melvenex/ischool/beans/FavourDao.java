/*
 * Maps Favour objects to the FAVOUR table and also answers the to-many lookup of favours that
 * belong to one GetComment row, keyed by the FOREIGNID column. Writes go through bindValues, which
 * turns the sendtime Date into epoch milliseconds, and readEntity turns those back into a Date.
 * When the DAO is built with a DaoSession, attachEntity hands that session to each Favour it
 * attaches. _queryGetComment_Favours caches one compiled query and rebinds its single parameter on
 * each call.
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
 * DAO for table "FAVOUR".
*/
public class FavourDao extends AbstractDao<Favour, Long> {

    public static final String TABLENAME = "FAVOUR";

    /**
     * Properties of entity Favour.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sendid = new Property(1, Long.class, "sendid", false, "SENDID");
        public final static Property Sendname = new Property(2, String.class, "sendname", false, "SENDNAME");
        public final static Property Headpic = new Property(3, String.class, "headpic", false, "HEADPIC");
        public final static Property Coursename = new Property(4, String.class, "coursename", false, "COURSENAME");
        /**
         * Declared as a Date but stored in an INTEGER column that holds milliseconds since the
         * epoch.
         */
        public final static Property Sendtime = new Property(5, java.util.Date.class, "sendtime", false, "SENDTIME");
        /**
         * A primitive long, so it is never null. The column is NOT NULL, and bindValues always
         * binds it.
         */
        public final static Property Foreignid = new Property(6, long.class, "foreignid", false, "FOREIGNID");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by _queryGetComment_Favours and reused afterwards. Its creation is
     * guarded by synchronizing on this DAO.
     */
    private Query<Favour> getComment_FavoursQuery;

    public FavourDao(DaoConfig config) {
        super(config);
    }
    
    public FavourDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FAVOUR' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SENDID' INTEGER," + // 1: sendid
                "'SENDNAME' TEXT," + // 2: sendname
                "'HEADPIC' TEXT," + // 3: headpic
                "'COURSENAME' TEXT," + // 4: coursename
                "'SENDTIME' INTEGER," + // 5: sendtime
                "'FOREIGNID' INTEGER NOT NULL );"); // 6: foreignid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVOUR'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Favour entity) {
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
 
        String headpic = entity.getHeadpic();
        if (headpic != null) {
            stmt.bindString(4, headpic);
        }
 
        String coursename = entity.getCoursename();
        if (coursename != null) {
            stmt.bindString(5, coursename);
        }
 
        java.util.Date sendtime = entity.getSendtime();
        if (sendtime != null) {
            // getTime gives milliseconds since the epoch. A Date 1500 ms after the epoch is stored
            // as 1500, and readEntity rebuilds the same instant with new Date(1500).
            stmt.bindLong(6, sendtime.getTime());
        }
        // No null check is needed: the getter returns a primitive long and the column is NOT NULL.
        stmt.bindLong(7, entity.getForeignid());
    }

    @Override
    protected void attachEntity(Favour entity) {
        super.attachEntity(entity);
        // Runs the base attach first, then gives the entity the session this DAO was built with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Favour readEntity(Cursor cursor, int offset) {
        // FOREIGNID is read without an isNull check because the column is NOT NULL and the field
        // is primitive.
        Favour entity = new Favour( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sendid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sendname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // headpic
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // coursename
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // sendtime
            cursor.getLong(offset + 6) // foreignid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Favour entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSendid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSendname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHeadpic(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCoursename(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSendtime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setForeignid(cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Favour entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Favour entity) {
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
    
    /** Internal query to resolve the "favours" to-many relationship of GetComment. */
    public List<Favour> _queryGetComment_Favours(long foreignid) {
        // Only the lazy build is synchronized, so two threads calling at once still build the
        // query just once.
        synchronized (this) {
            if (getComment_FavoursQuery == null) {
                QueryBuilder<Favour> queryBuilder = queryBuilder();
                // eq(null) only reserves a placeholder for parameter 0, which setParameter fills
                // with the real foreignid below. One built query therefore serves every foreignid
                // value.
                queryBuilder.where(Properties.Foreignid.eq(null));
                getComment_FavoursQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for the calling thread, so setting its
        // parameter does not disturb another thread using the same cached query.
        Query<Favour> query = getComment_FavoursQuery.forCurrentThread();
        query.setParameter(0, foreignid);
        // Returns every Favour whose FOREIGNID equals the argument; no match gives an empty list.
        return query.list();
    }

}
