/*
 * Maps Goods objects to and from the GOODS table for the AbstractDao base class. createTable and
 * dropTable manage the schema, bindValues writes an entity's fields into a statement, and the
 * readEntity methods copy a cursor row back. Unlike GiftDao and InfoDao, it keeps no session and
 * no relationship query, and every column except _id accepts NULL. The Properties ordinals, the
 * CREATE statement, the 1-based bind positions and the 0-based cursor offsets all share one column
 * order.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GOODS".
*/
public class GoodsDao extends AbstractDao<Goods, Long> {

    public static final String TABLENAME = "GOODS";

    /**
     * Properties of entity Goods.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals follow the column order, e.g. Integral is ordinal 4, bound at position 5 and
         * read at offset + 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Goodid = new Property(1, Long.class, "goodid", false, "GOODID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Price = new Property(3, Integer.class, "price", false, "PRICE");
        public final static Property Integral = new Property(4, Float.class, "integral", false, "INTEGRAL");
        public final static Property Stock = new Property(5, Integer.class, "stock", false, "STOCK");
        public final static Property Type = new Property(6, Integer.class, "type", false, "TYPE");
        public final static Property Pic = new Property(7, String.class, "pic", false, "PIC");
        public final static Property Detail = new Property(8, String.class, "detail", false, "DETAIL");
    };

    public GoodsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed only to the base class; this DAO does not keep it or hand it to
     * entities.
     */
    public GoodsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With an empty prefix CREATE fails if GOODS already exists; passing true turns that case
        // into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column here is NOT NULL, which matches the skip-if-null binding in bindValues; _id as
        // INTEGER PRIMARY KEY is given a row id when left unbound.
        db.execSQL("CREATE TABLE " + constraint + "'GOODS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'GOODID' INTEGER," + // 1: goodid
                "'NAME' TEXT," + // 2: name
                "'PRICE' INTEGER," + // 3: price
                "'INTEGRAL' REAL," + // 4: integral
                "'STOCK' INTEGER," + // 5: stock
                "'TYPE' INTEGER," + // 6: type
                "'PIC' TEXT," + // 7: pic
                "'DETAIL' TEXT );"); // 8: detail
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GOODS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Goods entity) {
        // The statement is reused, and null fields below are skipped, so without this clear a
        // skipped slot would keep the previous entity's value instead of being NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long goodid = entity.getGoodid();
        if (goodid != null) {
            stmt.bindLong(2, goodid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        Integer price = entity.getPrice();
        if (price != null) {
            // Integer fields are widened to long for binding and read back with getInt.
            stmt.bindLong(4, price);
        }
 
        Float integral = entity.getIntegral();
        if (integral != null) {
            // The float is widened to double for binding, and getFloat narrows it back on read, so
            // the stored value returns as the same float.
            stmt.bindDouble(5, integral);
        }
 
        Integer stock = entity.getStock();
        if (stock != null) {
            stmt.bindLong(6, stock);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(8, pic);
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(9, detail);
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
    public Goods readEntity(Cursor cursor, int offset) {
        // Values are passed positionally into the full Goods constructor; with offset 2, id is
        // read from column 2 and detail from column 10.
        Goods entity = new Goods( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // goodid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // price
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // integral
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // stock
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // pic
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // detail
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Goods entity, int offset) {
        // Refills an existing object in place, with the same null handling as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGoodid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPrice(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIntegral(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setStock(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPic(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDetail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Goods entity, long rowId) {
        // Stores the new row id in the entity after insert, so later updates and deletes can
        // target the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Goods entity) {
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
