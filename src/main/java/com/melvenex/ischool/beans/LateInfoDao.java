/*
 * Maps LateInfo rows to the LATE_INFO table, which holds only an id key and a required
 * CLASSINFOID. The schema methods create and drop the table, and bindValues and the two readEntity
 * methods move the two columns by fixed position. attachEntity gives each entity the DAO session.
 * Late rows point back to these ids through their FOREIGNID column, which
 * LateDao._queryLateInfo_Late reads.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LATE_INFO".
*/
public class LateInfoDao extends AbstractDao<LateInfo, Long> {

    public static final String TABLENAME = "LATE_INFO";

    /**
     * Properties of entity LateInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive long and NOT NULL, so it is always bound at position 2 and read without a null
         * check.
         */
        public final static Property Classinfoid = new Property(1, long.class, "classinfoid", false, "CLASSINFOID");
    };

    /**
     * Stays null if the one-argument constructor was used; attachEntity passes this value on.
     */
    private DaoSession daoSession;

    public LateInfoDao(DaoConfig config) {
        super(config);
    }
    
    public LateInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LATE_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CLASSINFOID' INTEGER NOT NULL );"); // 1: classinfoid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LATE_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LateInfo entity) {
        // Needed because the statement is reused; a null id is left unbound and stored as NULL, so
        // SQLite assigns the rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getClassinfoid());
    }

    @Override
    protected void attachEntity(LateInfo entity) {
        super.attachEntity(entity);
        // Runs after the base class attaches the entity, so each entity loaded or stored here
        // carries the session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LateInfo readEntity(Cursor cursor, int offset) {
        LateInfo entity = new LateInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1) // classinfoid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LateInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClassinfoid(cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LateInfo entity, long rowId) {
        // Copies the assigned rowid into the entity, which later updates and deletes use as the
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LateInfo entity) {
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
