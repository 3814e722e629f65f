/*
 * Maps StudentLate objects to and from the STUDENT_LATE table through the greenDAO AbstractDao
 * callbacks. createTable defines four columns in a fixed order, and the same order is used by the
 * Properties ordinals, the 1-based bind indexes in bindValues and the cursor offsets in the
 * readEntity methods, so adding or moving a column means changing all four together. After an
 * insert, updateKeyAfterInsert copies the new row id into the entity. _queryGetStudentLate_Student
 * builds one parameterised query the first time it is called, caches it, and reuses it for each
 * later lookup by foreignid.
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
 * DAO for table "STUDENT_LATE".
*/
public class StudentLateDao extends AbstractDao<StudentLate, Long> {

    public static final String TABLENAME = "STUDENT_LATE";

    /**
     * Properties of entity StudentLate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's ordinal and must match its position in createTable;
         * true marks the primary key, which is stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Isam = new Property(1, Integer.class, "isam", false, "ISAM");
        public final static Property Ontime = new Property(2, Integer.class, "ontime", false, "ONTIME");
        public final static Property Foreignid = new Property(3, long.class, "foreignid", false, "FOREIGNID");
    };

    /**
     * Built lazily under the DAO's monitor and then shared; callers take a per-thread copy of it
     * instead of using it directly.
     */
    private Query<StudentLate> getStudentLate_StudentQuery;

    public StudentLateDao(DaoConfig config) {
        super(config);
    }
    
    public StudentLateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'STUDENT_LATE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ISAM' INTEGER," + // 1: isam
                "'ONTIME' INTEGER," + // 2: ontime
                "'FOREIGNID' INTEGER NOT NULL );"); // 3: foreignid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STUDENT_LATE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StudentLate entity) {
        // Clears bindings left over from the previous entity, because a compiled statement is
        // reused across entities; a null field is then simply not bound and is written as SQL
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // If id is null it stays unbound, and since _id is INTEGER PRIMARY KEY, SQLite then
            // picks a new row id for the insert.
            stmt.bindLong(1, id);
        }
 
        Integer isam = entity.getIsam();
        if (isam != null) {
            stmt.bindLong(2, isam);
        }
 
        Integer ontime = entity.getOntime();
        if (ontime != null) {
            stmt.bindLong(3, ontime);
        }
        // Bound unconditionally because the field is a primitive long and the FOREIGNID column is
        // NOT NULL.
        stmt.bindLong(4, entity.getForeignid());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the key is the column
        // at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StudentLate readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, since getLong or getInt would turn a
        // NULL into 0; FOREIGNID is read directly because it is NOT NULL.
        StudentLate entity = new StudentLate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // isam
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // ontime
            cursor.getLong(offset + 3) // foreignid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StudentLate entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsam(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setOntime(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setForeignid(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StudentLate entity, long rowId) {
        // rowId is the value SQLite returned from the insert; storing it lets later updates and
        // deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StudentLate entity) {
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
    
    /** Internal query to resolve the "student" to-many relationship of GetStudentLate. */
    public List<StudentLate> _queryGetStudentLate_Student(long foreignid) {
        // The lock makes sure only one thread builds and stores the cached query when several call
        // this at the same time.
        synchronized (this) {
            if (getStudentLate_StudentQuery == null) {
                QueryBuilder<StudentLate> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real value is filled in through
                // setParameter on every call.
                queryBuilder.where(Properties.Foreignid.eq(null));
                getStudentLate_StudentQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands back a query instance tied to the calling thread, so setting
        // parameter 0 here does not disturb another thread's lookup.
        Query<StudentLate> query = getStudentLate_StudentQuery.forCurrentThread();
        query.setParameter(0, foreignid);
        return query.list();
    }

}
