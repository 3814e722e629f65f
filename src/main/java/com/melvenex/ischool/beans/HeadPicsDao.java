/*
 * Maps HeadPics objects to and from the HEAD_PICS table for the AbstractDao base class. The static
 * methods create and drop the table, bindValues copies fields into a statement, and the readEntity
 * methods copy a cursor row back. All columns except _id are nullable text or integer, and the
 * class keeps no session or relationship query. The Properties ordinals, CREATE column order,
 * 1-based bind positions and 0-based cursor offsets must stay aligned.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "HEAD_PICS".
*/
public class HeadPicsDao extends AbstractDao<HeadPics, Long> {

    public static final String TABLENAME = "HEAD_PICS";

    /**
     * Properties of entity HeadPics.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is one less than the bind position, e.g. Headpic is ordinal 5, bound at 6
         * and read at offset + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Userid = new Property(1, Long.class, "userid", false, "USERID");
        public final static Property Middle = new Property(2, String.class, "middle", false, "MIDDLE");
        public final static Property Large = new Property(3, String.class, "large", false, "LARGE");
        public final static Property Huge = new Property(4, String.class, "huge", false, "HUGE");
        public final static Property Headpic = new Property(5, String.class, "headpic", false, "HEADPIC");
    };

    public HeadPicsDao(DaoConfig config) {
        super(config);
    }
    
    public HeadPicsDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class; no entity is handed it on attach.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With an empty prefix CREATE fails if the table already exists; passing true turns that
        // case into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is SQLite's row id, so an insert with no bound id gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "'HEAD_PICS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USERID' INTEGER," + // 1: userid
                "'MIDDLE' TEXT," + // 2: middle
                "'LARGE' TEXT," + // 3: large
                "'HUGE' TEXT," + // 4: huge
                "'HEADPIC' TEXT );"); // 5: headpic
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HEAD_PICS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HeadPics entity) {
        // The statement is reused, so clearing first makes every skipped null field bind as NULL
        // rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(2, userid);
        }
 
        String middle = entity.getMiddle();
        if (middle != null) {
            stmt.bindString(3, middle);
        }
 
        String large = entity.getLarge();
        if (large != null) {
            stmt.bindString(4, large);
        }
 
        String huge = entity.getHuge();
        if (huge != null) {
            stmt.bindString(5, huge);
        }
 
        String headpic = entity.getHeadpic();
        if (headpic != null) {
            stmt.bindString(6, headpic);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at offset; a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HeadPics readEntity(Cursor cursor, int offset) {
        // Values are passed positionally into the six-argument constructor; with offset 4, id is
        // read from column 4 and headpic from column 9.
        HeadPics entity = new HeadPics( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // middle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // large
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // huge
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // headpic
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HeadPics entity, int offset) {
        // Refills an existing object in place, with the same null handling as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMiddle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLarge(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHuge(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeadpic(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HeadPics entity, long rowId) {
        // Stores the new row id in the entity after insert, so later updates and deletes can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HeadPics entity) {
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
    
}
