/*
 * Maps Late rows to the LATE table with greenDAO. The table has seven columns in a fixed order: id
 * as INTEGER PRIMARY KEY, five nullable text fields, and a required FOREIGNID that ties each row
 * to a parent LateInfo id. createTable and dropTable build the schema, bindValues writes an entity
 * into a statement at positions 1 to 7, and both readEntity forms read the same columns back at
 * cursor offset plus 0 to 6. Entities loaded or stored get the session attached, and
 * _queryLateInfo_Late lists every Late whose FOREIGNID equals a given parent id.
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
 * DAO for table "LATE".
*/
public class LateDao extends AbstractDao<Late, Long> {

    public static final String TABLENAME = "LATE";

    /**
     * Properties of entity Late.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal of each Property equals its column's cursor offset and is one less than its
         * bind position, so a new column must go at the same index in Properties, createTable,
         * bindValues and both readEntity methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Studentid = new Property(1, String.class, "studentid", false, "STUDENTID");
        public final static Property Studentname = new Property(2, String.class, "studentname", false, "STUDENTNAME");
        public final static Property Attendtime = new Property(3, String.class, "attendtime", false, "ATTENDTIME");
        public final static Property Latetimes = new Property(4, String.class, "latetimes", false, "LATETIMES");
        public final static Property Isam = new Property(5, String.class, "isam", false, "ISAM");
        /**
         * Typed as primitive long and declared NOT NULL, so bindValues always binds it and the
         * readers skip the null check.
         */
        public final static Property Foreignid = new Property(6, long.class, "foreignid", false, "FOREIGNID");
    };

    /**
     * Null when the one-argument constructor is used; attachEntity passes whatever is held here to
     * each entity.
     */
    private DaoSession daoSession;

    private Query<Late> lateInfo_LateQuery;

    public LateDao(DaoConfig config) {
        super(config);
    }
    
    public LateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'LATE' (...), so
        // running it against an existing schema does not raise an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LATE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'STUDENTID' TEXT," + // 1: studentid
                "'STUDENTNAME' TEXT," + // 2: studentname
                "'ATTENDTIME' TEXT," + // 3: attendtime
                "'LATETIMES' TEXT," + // 4: latetimes
                "'ISAM' TEXT," + // 5: isam
                "'FOREIGNID' INTEGER NOT NULL );"); // 6: foreignid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LATE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Late entity) {
        // Clears earlier bindings because the statement is reused; each null field below is
        // skipped and so stored as NULL, and a null id lets SQLite pick the rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String studentid = entity.getStudentid();
        if (studentid != null) {
            stmt.bindString(2, studentid);
        }
 
        String studentname = entity.getStudentname();
        if (studentname != null) {
            stmt.bindString(3, studentname);
        }
 
        String attendtime = entity.getAttendtime();
        if (attendtime != null) {
            stmt.bindString(4, attendtime);
        }
 
        String latetimes = entity.getLatetimes();
        if (latetimes != null) {
            stmt.bindString(5, latetimes);
        }
 
        String isam = entity.getIsam();
        if (isam != null) {
            stmt.bindString(6, isam);
        }
        stmt.bindLong(7, entity.getForeignid());
    }

    @Override
    protected void attachEntity(Late entity) {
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
    public Late readEntity(Cursor cursor, int offset) {
        // The offset lets the entity start at any column of a wider cursor; with offset 0, id is
        // column 0 and foreignid is column 6.
        Late entity = new Late( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // studentid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // studentname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // attendtime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // latetimes
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // isam
            cursor.getLong(offset + 6) // foreignid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Late entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStudentid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStudentname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAttendtime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatetimes(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsam(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setForeignid(cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Late entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Late entity) {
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
    
    /** Internal query to resolve the "late" to-many relationship of LateInfo. */
    public List<Late> _queryLateInfo_Late(long foreignid) {
        synchronized (this) {
            if (lateInfo_LateQuery == null) {
                QueryBuilder<Late> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real id is set on each call below.
                queryBuilder.where(Properties.Foreignid.eq(null));
                lateInfo_LateQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns an instance owned by this thread, so setting the parameter does
        // not disturb concurrent callers. For example, foreignid 5 lists every Late with FOREIGNID
        // = 5, or an empty list if there is none.
        Query<Late> query = lateInfo_LateQuery.forCurrentThread();
        query.setParameter(0, foreignid);
        return query.list();
    }

}
