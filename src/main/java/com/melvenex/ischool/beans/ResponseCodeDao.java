/*
 * Maps ResponseCode entities to the RESPONSE_CODE table through greenDAO's AbstractDao; its three
 * columns CODE, REQUEST and ERROR are all nullable. The table has no primary key, so the key type
 * is Void and the key methods return null. bindValues and both readEntity overloads use the same
 * column order as Properties.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RESPONSE_CODE".
 */
public class ResponseCodeDao extends AbstractDao<ResponseCode, Void> {

    public static final String TABLENAME = "RESPONSE_CODE";

    /**
     * Properties of entity ResponseCode.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is cursor offset+0 in readEntity and statement index 1 in bindValues.
         */
        public final static Property Code = new Property(0, Integer.class, "code", false, "CODE");
        public final static Property Request = new Property(1, String.class, "request", false, "REQUEST");
        public final static Property Error = new Property(2, String.class, "error", false, "ERROR");
    }

    public ResponseCodeDao(DaoConfig config) {
        super(config);
    }

    public ResponseCodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ResponseCode entity) {
        // Clearing first makes every null field bind as NULL instead of keeping a previous
        // entity's value.
        stmt.clearBindings();

        Integer code = entity.getCode();
        if (code != null) {
            // The Integer is widened to long for binding and is read back with getInt.
            stmt.bindLong(1, code);
        }

        String request = entity.getRequest();
        if (request != null) {
            stmt.bindString(2, request);
        }

        String error = entity.getError();
        if (error != null) {
            stmt.bindString(3, error);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so nothing is read.
        return null;
    }    

    /**
     * @inheritdoc
     */
    @Override
    public ResponseCode readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL column becomes a null field rather
        // than 0 or an empty value.
        ResponseCode entity = new ResponseCode( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // code
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // request
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // error
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ResponseCode entity, int offset) {
        // Refills an existing instance with the same column order and null handling as the
        // constructor-based overload.
        entity.setCode(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setRequest(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setError(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Void updateKeyAfterInsert(ResponseCode entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Void getKey(ResponseCode entity) {
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
