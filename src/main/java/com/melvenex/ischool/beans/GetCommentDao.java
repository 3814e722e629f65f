/*
 * Maps GetComment objects to the GET_COMMENT table, which holds a telephone string and three
 * counts beside the _id key. bindValues writes each non-null field into statement parameters 1 to
 * 5, the readEntity methods read columns offset+0 to offset+4 back, and updateKeyAfterInsert
 * stores the row id SQLite assigns. attachEntity gives every attached entity the DaoSession passed
 * to the two-argument constructor. Favour rows point back to a GetComment through their FOREIGNID,
 * which FavourDao queries.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GET_COMMENT".
*/
public class GetCommentDao extends AbstractDao<GetComment, Long> {

    public static final String TABLENAME = "GET_COMMENT";

    /**
     * Properties of entity GetComment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Telephone = new Property(1, String.class, "telephone", false, "TELEPHONE");
        /**
         * Stored as INTEGER. A null count is written as NULL and read back as null, not as zero.
         */
        public final static Property Commentcount = new Property(2, Integer.class, "commentcount", false, "COMMENTCOUNT");
        public final static Property Favourcount = new Property(3, Integer.class, "favourcount", false, "FAVOURCOUNT");
        public final static Property Giftcount = new Property(4, Integer.class, "giftcount", false, "GIFTCOUNT");
    };

    /**
     * Null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public GetCommentDao(DaoConfig config) {
        super(config);
    }
    
    public GetCommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL, so any field of a stored GetComment may be null.
        db.execSQL("CREATE TABLE " + constraint + "'GET_COMMENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TELEPHONE' TEXT," + // 1: telephone
                "'COMMENTCOUNT' INTEGER," + // 2: commentcount
                "'FAVOURCOUNT' INTEGER," + // 3: favourcount
                "'GIFTCOUNT' INTEGER );"); // 4: giftcount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GET_COMMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GetComment entity) {
        // Clearing resets parameters left over from a previous entity, so a null field here ends
        // up as NULL rather than an old value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(2, telephone);
        }
 
        Integer commentcount = entity.getCommentcount();
        if (commentcount != null) {
            // The Integer count is widened to long for bindLong, and readEntity reads it back with
            // getInt.
            stmt.bindLong(3, commentcount);
        }
 
        Integer favourcount = entity.getFavourcount();
        if (favourcount != null) {
            stmt.bindLong(4, favourcount);
        }
 
        Integer giftcount = entity.getGiftcount();
        if (giftcount != null) {
            stmt.bindLong(5, giftcount);
        }
    }

    @Override
    protected void attachEntity(GetComment entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session after the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is this entity's first column, at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GetComment readEntity(Cursor cursor, int offset) {
        // Values are passed in column order 0 to 4, which must match the parameter order of
        // GetComment's five-argument constructor.
        GetComment entity = new GetComment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // telephone
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // commentcount
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // favourcount
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // giftcount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GetComment entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTelephone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCommentcount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFavourcount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setGiftcount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GetComment entity, long rowId) {
        // Writes the assigned row id into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GetComment entity) {
        // A null entity gives a null key.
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
