/*
 * greenDAO mapping between ClassInfo objects and the CLASS_INFO table. It creates and drops the
 * table, binds the three fields into statements and reads them back from cursors. It keeps no
 * DaoSession and attaches nothing to entities, since ClassInfo has no relations.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CLASS_INFO".
*/
public class ClassInfoDao extends AbstractDao<ClassInfo, Long> {

    public static final String TABLENAME = "CLASS_INFO";

    /**
     * Properties of entity ClassInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Amtime = new Property(1, String.class, "amtime", false, "AMTIME");
        public final static Property Pmtime = new Property(2, String.class, "pmtime", false, "PMTIME");
    };

    public ClassInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ClassInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All three columns are nullable; _id INTEGER PRIMARY KEY is SQLite's rowid, so inserting
        // with a null id lets the database pick it.
        db.execSQL("CREATE TABLE " + constraint + "'CLASS_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'AMTIME' TEXT," + // 1: amtime
                "'PMTIME' TEXT );"); // 2: pmtime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CLASS_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ClassInfo entity) {
        // Cleared first so any null field stays unbound and is stored as NULL; each bind index is
        // the property ordinal plus 1.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String amtime = entity.getAmtime();
        if (amtime != null) {
            stmt.bindString(2, amtime);
        }
 
        String pmtime = entity.getPmtime();
        if (pmtime != null) {
            stmt.bindString(3, pmtime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at the given offset, matching Properties.Id at
        // ordinal 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ClassInfo readEntity(Cursor cursor, int offset) {
        // Each column is null-checked, so NULL times come back as null strings rather than empty
        // ones.
        ClassInfo entity = new ClassInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // amtime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // pmtime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ClassInfo entity, int offset) {
        // Refreshes an existing instance in place, using the same column order as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAmtime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPmtime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ClassInfo entity, long rowId) {
        // Copies the rowid into the entity so it can be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ClassInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the DAO update rows of this entity, not only insert and delete them.
        return true;
    }
    
}
