/*
 * Maps Students objects to the seven-column STUDENTS table through the greenDAO AbstractDao hooks.
 * The column order set in createTable is the contract shared by the Properties ordinals, the bind
 * indexes 1 to 7 in bindValues and the cursor offsets 0 to 6 in both readEntity methods, so these
 * must change together. Inserts send back the SQLite row id through updateKeyAfterInsert.
 * _queryLateInfo_Students compiles one query that filters on FOREIGNID, caches it, and then only
 * swaps its parameter on each call.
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
 * DAO for table "STUDENTS".
*/
public class StudentsDao extends AbstractDao<Students, Long> {

    public static final String TABLENAME = "STUDENTS";

    /**
     * Properties of entity Students.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and column "_id"; the fifth argument is the SQL column name used by
         * QueryBuilder conditions.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Studentid = new Property(1, Long.class, "studentid", false, "STUDENTID");
        public final static Property Studentname = new Property(2, String.class, "studentname", false, "STUDENTNAME");
        public final static Property Alpha = new Property(3, String.class, "alpha", false, "ALPHA");
        public final static Property Attendtime = new Property(4, String.class, "attendtime", false, "ATTENDTIME");
        public final static Property Latetimes = new Property(5, String.class, "latetimes", false, "LATETIMES");
        /**
         * long.class rather than Long.class, in line with the NOT NULL FOREIGNID column.
         */
        public final static Property Foreignid = new Property(6, long.class, "foreignid", false, "FOREIGNID");
    };

    /**
     * Cached compiled query; it starts null and is assigned once, inside the synchronized block of
     * _queryLateInfo_Students.
     */
    private Query<Students> lateInfo_StudentsQuery;

    public StudentsDao(DaoConfig config) {
        super(config);
    }
    
    public StudentsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The text columns have no length limits or NOT NULL rules, so any string or null can be
        // stored in them; only FOREIGNID rejects NULL.
        db.execSQL("CREATE TABLE " + constraint + "'STUDENTS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'STUDENTID' INTEGER," + // 1: studentid
                "'STUDENTNAME' TEXT," + // 2: studentname
                "'ALPHA' TEXT," + // 3: alpha
                "'ATTENDTIME' TEXT," + // 4: attendtime
                "'LATETIMES' TEXT," + // 5: latetimes
                "'FOREIGNID' INTEGER NOT NULL );"); // 6: foreignid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, which turns dropping a table that is not there into a no-op
        // instead of an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STUDENTS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Students entity) {
        // The statement object is reused, so any earlier bindings are reset first; each parameter
        // skipped below for a null field then goes in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving _id unbound when id is null lets SQLite pick the key, because the column is
            // INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }
 
        Long studentid = entity.getStudentid();
        if (studentid != null) {
            stmt.bindLong(2, studentid);
        }
 
        String studentname = entity.getStudentname();
        if (studentname != null) {
            stmt.bindString(3, studentname);
        }
 
        String alpha = entity.getAlpha();
        if (alpha != null) {
            stmt.bindString(4, alpha);
        }
 
        String attendtime = entity.getAttendtime();
        if (attendtime != null) {
            stmt.bindString(5, attendtime);
        }
 
        String latetimes = entity.getLatetimes();
        if (latetimes != null) {
            stmt.bindString(6, latetimes);
        }
        // Always bound; a Students object that was never given a foreignid stores 0.
        stmt.bindLong(7, entity.getForeignid());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first of this entity's columns, and a NULL there gives a null key
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Students readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset: with offset 0 the id comes from column 0 and
        // foreignid from column 6, and with offset 7, as when another entity's columns come first,
        // they come from columns 7 and 13.
        Students entity = new Students( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // studentid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // studentname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // alpha
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // attendtime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // latetimes
            cursor.getLong(offset + 6) // foreignid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Students entity, int offset) {
        // Overwrites every field of an existing object in place, turning NULL columns into null;
        // no new Students is created.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStudentid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStudentname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAlpha(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAttendtime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLatetimes(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setForeignid(cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Students entity, long rowId) {
        // Writes the new row id back so the same object can be updated or deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Students entity) {
        // A null entity gives a null key instead of throwing.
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
    
    /** Internal query to resolve the "students" to-many relationship of LateInfo. */
    public List<Students> _queryLateInfo_Students(long foreignid) {
        synchronized (this) {
            // Built only on the first call; every later call reuses the compiled query and only
            // changes its parameter.
            if (lateInfo_StudentsQuery == null) {
                QueryBuilder<Students> queryBuilder = queryBuilder();
                // The null passed to eq is a placeholder for parameter 0, which is replaced by the
                // foreignid argument below.
                queryBuilder.where(Properties.Foreignid.eq(null));
                lateInfo_StudentsQuery = queryBuilder.build();
            }
        }
        // A query bound to the calling thread, so several threads can set different foreignid
        // values at once.
        Query<Students> query = lateInfo_StudentsQuery.forCurrentThread();
        query.setParameter(0, foreignid);
        return query.list();
    }

}
