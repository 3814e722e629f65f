/*
 * Gives SamHistoryResponse the usual greenDAO mapping of a single _id column. bindValues writes
 * the id, readKey and readEntity read it back from cursor offset 0, and updateKeyAfterInsert
 * copies the assigned rowid onto the entity. Unlike the other DAOs here, it defines no createTable
 * or dropTable, and the samfeedback list is not part of the mapping.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SAM_HISTORY_RESPONSE". No table is created for it (see DaoMaster).
*/
public class SamHistoryResponseDao extends AbstractDao<SamHistoryResponse, Long> {

    public static final String TABLENAME = "SAM_HISTORY_RESPONSE";

    /**
     * Properties of entity SamHistoryResponse.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only the id is described, so QueryBuilder conditions on this entity can refer to _id
         * alone.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };

    public SamHistoryResponseDao(DaoConfig config) {
        super(config);
    }
    
    public SamHistoryResponseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SamHistoryResponse entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 as NULL, so SQLite assigns a rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SamHistoryResponse readEntity(Cursor cursor, int offset) {
        SamHistoryResponse entity = new SamHistoryResponse( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SamHistoryResponse entity, int offset) {
        // Refreshes an existing object in place; its samfeedback list is left untouched because no
        // column holds it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SamHistoryResponse entity, long rowId) {
        // Copies the assigned rowid back so that later getKey calls return it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SamHistoryResponse entity) {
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
