/*
 * Maps OntimeInfo rows to the ONTIME_INFO table: an id key, text ATTENDTIME, integer ISAM and a
 * required FOREIGNID that links each row to a GetStudentLate parent id. createTable and dropTable
 * manage the schema. bindValues writes positions 1 to 4, and both readEntity methods read offsets
 * 0 to 3 in that same order. attachEntity hands the session to each entity, and
 * _queryGetStudentLate_Ontime lists the rows for one parent through a query built once and reused
 * per thread.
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
 * DAO for table "ONTIME_INFO".
*/
public class OntimeInfoDao extends AbstractDao<OntimeInfo, Long> {

    public static final String TABLENAME = "ONTIME_INFO";

    /**
     * Properties of entity OntimeInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Attendtime = new Property(1, String.class, "attendtime", false, "ATTENDTIME");
        /**
         * Unlike the isam of Late, which is text, this one is a nullable Long kept in an INTEGER
         * column.
         */
        public final static Property Isam = new Property(2, Long.class, "isam", false, "ISAM");
        /**
         * Primitive long declared NOT NULL, so it is always bound and read without a null check.
         */
        public final static Property Foreignid = new Property(3, long.class, "foreignid", false, "FOREIGNID");
    };

    private DaoSession daoSession;

    /**
     * Created on first use inside the lock on this DAO and then shared; each caller works on a
     * per-thread instance.
     */
    private Query<OntimeInfo> getStudentLate_OntimeQuery;

    public OntimeInfoDao(DaoConfig config) {
        super(config);
    }
    
    public OntimeInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ONTIME_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ATTENDTIME' TEXT," + // 1: attendtime
                "'ISAM' INTEGER," + // 2: isam
                "'FOREIGNID' INTEGER NOT NULL );"); // 3: foreignid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ONTIME_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OntimeInfo entity) {
        // Resets all slots so skipped nulls are written as NULL and a null id lets SQLite choose
        // the rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String attendtime = entity.getAttendtime();
        if (attendtime != null) {
            stmt.bindString(2, attendtime);
        }
 
        // Bound with bindLong to match the INTEGER column and read with getLong, so a value of 1
        // round-trips as 1L.
        Long isam = entity.getIsam();
        if (isam != null) {
            stmt.bindLong(3, isam);
        }
        stmt.bindLong(4, entity.getForeignid());
    }

    @Override
    protected void attachEntity(OntimeInfo entity) {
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
    public OntimeInfo readEntity(Cursor cursor, int offset) {
        OntimeInfo entity = new OntimeInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // attendtime
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // isam
            cursor.getLong(offset + 3) // foreignid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OntimeInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAttendtime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsam(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setForeignid(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OntimeInfo entity, long rowId) {
        // Writes the rowid back so the entity can be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OntimeInfo entity) {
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
    
    /** Internal query to resolve the "ontime" to-many relationship of GetStudentLate. */
    public List<OntimeInfo> _queryGetStudentLate_Ontime(long foreignid) {
        // Only the one-time build is synchronized; the query itself runs outside the lock.
        synchronized (this) {
            if (getStudentLate_OntimeQuery == null) {
                QueryBuilder<OntimeInfo> queryBuilder = queryBuilder();
                // eq(null) is a placeholder for parameter 0, filled with the caller's id on each
                // run.
                queryBuilder.where(Properties.Foreignid.eq(null));
                getStudentLate_OntimeQuery = queryBuilder.build();
            }
        }
        // The thread's own query instance keeps setParameter from clashing across threads;
        // foreignid 3 returns all rows with FOREIGNID 3, or an empty list.
        Query<OntimeInfo> query = getStudentLate_OntimeQuery.forCurrentThread();
        query.setParameter(0, foreignid);
        return query.list();
    }

}
