/*
 * Maps StuLate to STU_LATE and looks up every late record belonging to one foreignid. bindValues,
 * the two readEntity methods and createTable share the column order _id, ATTENDTIME, FOREIGNID, so
 * a change to one must be matched in the others. Unlike the session-aware DAOs, it keeps no
 * DaoSession and does not override attachEntity.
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
 * DAO for table "STU_LATE".
*/
public class StuLateDao extends AbstractDao<StuLate, Long> {

    public static final String TABLENAME = "STU_LATE";

    /**
     * Properties of entity StuLate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Attendtime = new Property(1, String.class, "attendtime", false, "ATTENDTIME");
        public final static Property Foreignid = new Property(2, long.class, "foreignid", false, "FOREIGNID");
    };

    /**
     * Cached query for _queryGetStudentLate_Late, created on first use and reused afterwards.
     */
    private Query<StuLate> getStudentLate_LateQuery;

    public StuLateDao(DaoConfig config) {
        super(config);
    }
    
    public StuLateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false and STU_LATE already exists, execSQL throws an SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'STU_LATE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ATTENDTIME' TEXT," + // 1: attendtime
                "'FOREIGNID' INTEGER NOT NULL );"); // 2: foreignid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STU_LATE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StuLate entity) {
        // Clearing the reused statement makes a null id or attendtime bind as NULL instead of
        // keeping an earlier row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 as NULL, so SQLite assigns a new rowid, which
            // updateKeyAfterInsert copies back.
            stmt.bindLong(1, id);
        }
 
        String attendtime = entity.getAttendtime();
        if (attendtime != null) {
            stmt.bindString(2, attendtime);
        }
        // Bound without a null check because foreignid is a primitive long and the column is NOT
        // NULL.
        stmt.bindLong(3, entity.getForeignid());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StuLate readEntity(Cursor cursor, int offset) {
        // Reads _id, ATTENDTIME and FOREIGNID at offsets 0 to 2 from offset; only FOREIGNID skips
        // the NULL check.
        StuLate entity = new StuLate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // attendtime
            cursor.getLong(offset + 2) // foreignid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StuLate entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAttendtime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setForeignid(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StuLate entity, long rowId) {
        // Example: rowid 8 after an insert sets the entity id to 8 and returns 8 as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StuLate entity) {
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
    
    /** Internal query to resolve the "late" to-many relationship of GetStudentLate. */
    public List<StuLate> _queryGetStudentLate_Late(long foreignid) {
        // Synchronizing on this DAO makes the first concurrent callers build the shared query only
        // once.
        synchronized (this) {
            if (getStudentLate_LateQuery == null) {
                QueryBuilder<StuLate> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real foreignid is set on every call.
                queryBuilder.where(Properties.Foreignid.eq(null));
                getStudentLate_LateQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy of the query, so setParameter cannot disturb another
        // thread's list call.
        Query<StuLate> query = getStudentLate_LateQuery.forCurrentThread();
        query.setParameter(0, foreignid);
        // Example: foreignid 2 returns all STU_LATE rows whose FOREIGNID is 2, or an empty list
        // when none match.
        return query.list();
    }

}
