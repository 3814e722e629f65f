/*
 * Stores SamHistory entities in SAM_HISTORY through greenDAO's AbstractDao, with a Date field kept
 * as epoch milliseconds and a required FOREIGNID link. bindValues writes fields into 1-based
 * statement slots, and the two readEntity methods read the same columns back from 0-based cursor
 * offsets in the same order. updateKeyAfterInsert stores the assigned rowid on the entity.
 * Entities attached through this DAO get the DaoSession passed to the two-argument constructor.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SAM_HISTORY".
*/
public class SamHistoryDao extends AbstractDao<SamHistory, Long> {

    public static final String TABLENAME = "SAM_HISTORY";

    /**
     * Properties of entity SamHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Classid = new Property(1, Long.class, "classid", false, "CLASSID");
        public final static Property Classgrade = new Property(2, Long.class, "classgrade", false, "CLASSGRADE");
        public final static Property Classnumber = new Property(3, Long.class, "classnumber", false, "CLASSNUMBER");
        public final static Property Percent = new Property(4, Integer.class, "percent", false, "PERCENT");
        public final static Property Infoid = new Property(5, Long.class, "infoid", false, "INFOID");
        public final static Property Schoolam = new Property(6, String.class, "schoolam", false, "SCHOOLAM");
        /**
         * Createtime maps a java.util.Date onto the INTEGER column CREATETIME; bindValues and
         * readEntity convert it by hand.
         */
        public final static Property Createtime = new Property(7, java.util.Date.class, "createtime", false, "CREATETIME");
        /**
         * Declared with primitive long because FOREIGNID is NOT NULL, so it is bound and read
         * without a null check.
         */
        public final static Property Foreignid = new Property(8, long.class, "foreignid", false, "FOREIGNID");
    };

    /**
     * Assigned only in the two-argument constructor; otherwise it stays null, and attachEntity
     * passes null to entities.
     */
    private DaoSession daoSession;

    public SamHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public SamHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false and SAM_HISTORY already exists, execSQL throws an
        // SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SAM_HISTORY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CLASSID' INTEGER," + // 1: classid
                "'CLASSGRADE' INTEGER," + // 2: classgrade
                "'CLASSNUMBER' INTEGER," + // 3: classnumber
                "'PERCENT' INTEGER," + // 4: percent
                "'INFOID' INTEGER," + // 5: infoid
                "'SCHOOLAM' TEXT," + // 6: schoolam
                "'CREATETIME' INTEGER," + // 7: createtime
                "'FOREIGNID' INTEGER NOT NULL );"); // 8: foreignid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SAM_HISTORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SamHistory entity) {
        // The statement is reused across inserts, so clearing stops a null field from inheriting
        // the previous row's bound value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 as NULL, so SQLite assigns a new rowid, which
            // updateKeyAfterInsert copies onto the entity.
            stmt.bindLong(1, id);
        }
 
        Long classid = entity.getClassid();
        if (classid != null) {
            stmt.bindLong(2, classid);
        }
 
        Long classgrade = entity.getClassgrade();
        if (classgrade != null) {
            stmt.bindLong(3, classgrade);
        }
 
        Long classnumber = entity.getClassnumber();
        if (classnumber != null) {
            stmt.bindLong(4, classnumber);
        }
 
        Integer percent = entity.getPercent();
        if (percent != null) {
            // The Integer percent is written through bindLong into the INTEGER column and read
            // back with getInt.
            stmt.bindLong(5, percent);
        }
 
        Long infoid = entity.getInfoid();
        if (infoid != null) {
            stmt.bindLong(6, infoid);
        }
 
        String schoolam = entity.getSchoolam();
        if (schoolam != null) {
            stmt.bindString(7, schoolam);
        }
 
        java.util.Date createtime = entity.getCreatetime();
        if (createtime != null) {
            // Dates are stored as milliseconds since the epoch. For example, new Date(1000) is
            // written as 1000 and read back as new Date(1000), so the stored value carries no time
            // zone.
            stmt.bindLong(8, createtime.getTime());
        }
        // Bound without a null check to satisfy the NOT NULL FOREIGNID column.
        stmt.bindLong(9, entity.getForeignid());
    }

    @Override
    protected void attachEntity(SamHistory entity) {
        // Base attach first; the entity then holds the session given to this DAO's two-argument
        // constructor, or null.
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
    public SamHistory readEntity(Cursor cursor, int offset) {
        // Builds a new entity from nine columns starting at offset, in Properties ordinal order;
        // FOREIGNID is read directly because it cannot be NULL.
        SamHistory entity = new SamHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // classid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // classgrade
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // classnumber
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // percent
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // infoid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // schoolam
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // createtime
            cursor.getLong(offset + 8) // foreignid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SamHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClassid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setClassgrade(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setClassnumber(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPercent(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setInfoid(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setSchoolam(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Rebuilds the Date from stored milliseconds; a NULL CREATETIME yields a null Date rather
        // than the epoch.
        entity.setCreatetime(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setForeignid(cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SamHistory entity, long rowId) {
        // Example: an insert that gets rowid 3 sets the entity id to 3 and returns 3 as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SamHistory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows stored SamHistory rows to be updated and refreshed through this
        // DAO.
        return true;
    }
    
}
