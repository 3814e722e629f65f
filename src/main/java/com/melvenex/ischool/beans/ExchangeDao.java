/*
 * Maps Exchange objects to a table named EXCHANGE through greenDAO's AbstractDao and persists only
 * the id key, at column _id. The goods list that Exchange carries has no column, and nothing here
 * binds or reads it. bindValues, readKey and both readEntity methods all work on that single
 * column at offset+0.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EXCHANGE". No table is created for it (see DaoMaster).
*/
public class ExchangeDao extends AbstractDao<Exchange, Long> {

    public static final String TABLENAME = "EXCHANGE";

    /**
     * Properties of entity Exchange.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };

    public ExchangeDao(DaoConfig config) {
        super(config);
    }
    
    public ExchangeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Exchange entity) {
        // Clearing the bindings before the null check leaves _id as NULL when the entity has no
        // id, so SQLite assigns one.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset+0, so the cursor may hold other columns before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Exchange readEntity(Cursor cursor, int offset) {
        Exchange entity = new Exchange( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Exchange entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Exchange entity, long rowId) {
        // Stores the row id SQLite returned, so the entity now carries its key for later updates.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Exchange entity) {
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
