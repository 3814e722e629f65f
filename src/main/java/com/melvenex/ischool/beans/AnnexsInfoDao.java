/*
 * greenDAO mapping between AnnexsInfo objects and the ANNEXS_INFO table. It creates and drops the
 * table, binds entity fields into statements, and reads cursor rows back into entities. Properties
 * ordinals, createTable column order, bind indexes (ordinal + 1) and cursor offsets (offset +
 * ordinal) must all agree. It attaches its DaoSession to tracked entities so their getInfo can
 * resolve, and serves the to-many query listing one Info's attachments.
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
 * DAO for table "ANNEXS_INFO".
*/
public class AnnexsInfoDao extends AbstractDao<AnnexsInfo, Long> {

    public static final String TABLENAME = "ANNEXS_INFO";

    /**
     * Properties of entity AnnexsInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property Foreignid = new Property(2, long.class, "foreignid", false, "FOREIGNID");
    };

    private DaoSession daoSession;

    private Query<AnnexsInfo> info_AnnexsQuery;

    public AnnexsInfoDao(DaoConfig config) {
        super(config);
    }
    
    public AnnexsInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so a null id gets a new key on insert;
        // FOREIGNID is NOT NULL to match the primitive long field.
        db.execSQL("CREATE TABLE " + constraint + "'ANNEXS_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PATH' TEXT," + // 1: path
                "'FOREIGNID' INTEGER NOT NULL );"); // 2: foreignid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ANNEXS_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AnnexsInfo entity) {
        // Bindings are cleared first so a null id or path stays unbound and is written as SQL NULL
        // rather than as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        // foreignid is a primitive long and is always bound.
        stmt.bindLong(3, entity.getForeignid());
    }

    @Override
    protected void attachEntity(AnnexsInfo entity) {
        super.attachEntity(entity);
        // Gives each entity this DAO tracks the session that AnnexsInfo.getInfo needs.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AnnexsInfo readEntity(Cursor cursor, int offset) {
        AnnexsInfo entity = new AnnexsInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
            cursor.getLong(offset + 2) // foreignid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AnnexsInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setForeignid(cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AnnexsInfo entity, long rowId) {
        // Writes the new rowid back, so after inserting an entity with a null id, its getId
        // returns the assigned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AnnexsInfo entity) {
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
    
    /** Internal query to resolve the "annexs" to-many relationship of Info. */
    public List<AnnexsInfo> _queryInfo_Annexs(long foreignid) {
        synchronized (this) {
            // Built once under the DAO's lock, with eq(null) as a placeholder for parameter 0.
            if (info_AnnexsQuery == null) {
                QueryBuilder<AnnexsInfo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Foreignid.eq(null));
                info_AnnexsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting the parameter cannot race
        // with other callers; e.g. foreignid 7 lists every attachment whose FOREIGNID is 7.
        Query<AnnexsInfo> query = info_AnnexsQuery.forCurrentThread();
        query.setParameter(0, foreignid);
        return query.list();
    }

}
