/*
 * Reads and writes OwnTest rows in OWN_TEST through greenDAO's AbstractDao, with one column per
 * entity field plus a required FOREIGNID link. The Properties ordinals, the column order in
 * createTable, the bind indexes in bindValues (ordinal + 1) and the cursor offsets in readEntity
 * (offset + ordinal) all follow the same order. Adding or moving a column therefore means changing
 * all four together. Entities passing through attachEntity receive the session given to the
 * two-argument constructor.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "OWN_TEST".
*/
public class OwnTestDao extends AbstractDao<OwnTest, Long> {

    public static final String TABLENAME = "OWN_TEST";

    /**
     * Properties of entity OwnTest.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Example: Totalscore has ordinal 5, so bindValues binds it at index 6 and readEntity
         * reads it at offset + 5; each ordinal must match the column's position in CREATE TABLE.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Testid = new Property(1, Long.class, "testid", false, "TESTID");
        public final static Property Testname = new Property(2, String.class, "testname", false, "TESTNAME");
        public final static Property Studentid = new Property(3, Long.class, "studentid", false, "STUDENTID");
        public final static Property Studentname = new Property(4, String.class, "studentname", false, "STUDENTNAME");
        public final static Property Totalscore = new Property(5, Float.class, "totalscore", false, "TOTALSCORE");
        public final static Property Ranking = new Property(6, Integer.class, "ranking", false, "RANKING");
        public final static Property Addtime = new Property(7, String.class, "addtime", false, "ADDTIME");
        public final static Property Testtime = new Property(8, String.class, "testtime", false, "TESTTIME");
        /**
         * Declared with primitive long because FOREIGNID is NOT NULL; the DAO binds it and reads
         * it without any null check.
         */
        public final static Property Foreignid = new Property(9, long.class, "foreignid", false, "FOREIGNID");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then hands entities a null session.
     */
    private DaoSession daoSession;

    public OwnTestDao(DaoConfig config) {
        super(config);
    }
    
    public OwnTestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false and OWN_TEST already exists, execSQL throws an SQLException
        // instead of doing nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'OWN_TEST' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TESTID' INTEGER," + // 1: testid
                "'TESTNAME' TEXT," + // 2: testname
                "'STUDENTID' INTEGER," + // 3: studentid
                "'STUDENTNAME' TEXT," + // 4: studentname
                "'TOTALSCORE' REAL," + // 5: totalscore
                "'RANKING' INTEGER," + // 6: ranking
                "'ADDTIME' TEXT," + // 7: addtime
                "'TESTTIME' TEXT," + // 8: testtime
                "'FOREIGNID' INTEGER NOT NULL );"); // 9: foreignid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OWN_TEST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OwnTest entity) {
        // The compiled statement is reused between inserts, so earlier bindings are cleared first;
        // a null field then becomes NULL rather than keeping the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 as NULL, so the INTEGER PRIMARY KEY gets a new rowid, which
        // updateKeyAfterInsert stores on the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long testid = entity.getTestid();
        if (testid != null) {
            stmt.bindLong(2, testid);
        }
 
        String testname = entity.getTestname();
        if (testname != null) {
            stmt.bindString(3, testname);
        }
 
        Long studentid = entity.getStudentid();
        if (studentid != null) {
            stmt.bindLong(4, studentid);
        }
 
        String studentname = entity.getStudentname();
        if (studentname != null) {
            stmt.bindString(5, studentname);
        }
 
        Float totalscore = entity.getTotalscore();
        if (totalscore != null) {
            // The Float is widened to double for the REAL column and read back with getFloat, so
            // it keeps float precision.
            stmt.bindDouble(6, totalscore);
        }
 
        Integer ranking = entity.getRanking();
        if (ranking != null) {
            // The Integer ranking goes through bindLong, since SQLite INTEGER slots take a long.
            stmt.bindLong(7, ranking);
        }
 
        String addtime = entity.getAddtime();
        if (addtime != null) {
            stmt.bindString(8, addtime);
        }
 
        String testtime = entity.getTesttime();
        if (testtime != null) {
            stmt.bindString(9, testtime);
        }
        // Bound without a null check, matching the NOT NULL FOREIGNID column.
        stmt.bindLong(10, entity.getForeignid());
    }

    @Override
    protected void attachEntity(OwnTest entity) {
        // The base attach runs first; the session passed on is null if this DAO was built with the
        // one-argument constructor.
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
    public OwnTest readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row's ten columns starting at offset. SQL NULL becomes Java
        // null for every column except FOREIGNID, which is read directly as a long.
        OwnTest entity = new OwnTest( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // testid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // testname
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // studentid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // studentname
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // totalscore
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // ranking
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // addtime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // testtime
            cursor.getLong(offset + 9) // foreignid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OwnTest entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same column positions
        // as the constructor-based readEntity, so both variants must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTestid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTestname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStudentid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setStudentname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTotalscore(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setRanking(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAddtime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTesttime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setForeignid(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OwnTest entity, long rowId) {
        // Example: rowid 12 after an insert sets the entity id to 12 and returns 12 as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OwnTest entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the DAO update and refresh stored OwnTest rows.
        return true;
    }
    
}
