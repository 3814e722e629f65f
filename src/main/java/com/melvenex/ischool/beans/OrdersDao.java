/*
 * Maps Orders objects to the ORDERS table with greenDAO. All fourteen columns are nullable and
 * share one fixed order across Properties, createTable, bindValues and both readEntity methods.
 * Writing goes through bindValues, which converts Date to milliseconds and widens Integer and
 * Float, and reading converts back column by column from a cursor offset. Inserted rows get their
 * rowid copied into the entity as its key. No session is attached to entities and there are no
 * relation queries.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ORDERS".
*/
public class OrdersDao extends AbstractDao<Orders, Long> {

    /**
     * createTable and dropTable spell the name out as a literal rather than using this constant,
     * so a rename must touch all three.
     */
    public static final String TABLENAME = "ORDERS";

    /**
     * Properties of entity Orders.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's cursor offset and equals its bind position minus one;
         * Name at 10, for instance, is bound at 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        /**
         * Date is not a SQLite type, so this property maps to an INTEGER column holding
         * milliseconds.
         */
        public final static Property Time = new Property(2, java.util.Date.class, "time", false, "TIME");
        public final static Property Ordernumber = new Property(3, String.class, "ordernumber", false, "ORDERNUMBER");
        public final static Property Postname = new Property(4, String.class, "postname", false, "POSTNAME");
        public final static Property Postphone = new Property(5, String.class, "postphone", false, "POSTPHONE");
        public final static Property Postaddress = new Property(6, String.class, "postaddress", false, "POSTADDRESS");
        public final static Property Postcode = new Property(7, String.class, "postcode", false, "POSTCODE");
        public final static Property Visualcode = new Property(8, String.class, "visualcode", false, "VISUALCODE");
        public final static Property Pic = new Property(9, String.class, "pic", false, "PIC");
        public final static Property Name = new Property(10, String.class, "name", false, "NAME");
        public final static Property Amount = new Property(11, Integer.class, "amount", false, "AMOUNT");
        public final static Property Integral = new Property(12, Float.class, "integral", false, "INTEGRAL");
        public final static Property Status = new Property(13, String.class, "status", false, "STATUS");
    };

    public OrdersDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; Orders has no session setter, so attachEntity is
     * not overridden here.
     */
    public OrdersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS 'ORDERS' (...), so a
        // second call does not fail on the existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ORDERS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' INTEGER," + // 1: type
                "'TIME' INTEGER," + // 2: time
                "'ORDERNUMBER' TEXT," + // 3: ordernumber
                "'POSTNAME' TEXT," + // 4: postname
                "'POSTPHONE' TEXT," + // 5: postphone
                "'POSTADDRESS' TEXT," + // 6: postaddress
                "'POSTCODE' TEXT," + // 7: postcode
                "'VISUALCODE' TEXT," + // 8: visualcode
                "'PIC' TEXT," + // 9: pic
                "'NAME' TEXT," + // 10: name
                "'AMOUNT' INTEGER," + // 11: amount
                "'INTEGRAL' REAL," + // 12: integral
                "'STATUS' TEXT );"); // 13: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORDERS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Orders entity) {
        // The statement is reused across rows, so old values are cleared. Each null field below is
        // skipped and ends up NULL, and a null id lets SQLite assign the rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer is widened to long, the only integer type SQLiteStatement binds.
            stmt.bindLong(2, type);
        }
 
        java.util.Date time = entity.getTime();
        if (time != null) {
            // Stores epoch milliseconds; a Date 1000 ms after the epoch is written as 1000 and
            // read back as the same instant.
            stmt.bindLong(3, time.getTime());
        }
 
        String ordernumber = entity.getOrdernumber();
        if (ordernumber != null) {
            stmt.bindString(4, ordernumber);
        }
 
        String postname = entity.getPostname();
        if (postname != null) {
            stmt.bindString(5, postname);
        }
 
        String postphone = entity.getPostphone();
        if (postphone != null) {
            stmt.bindString(6, postphone);
        }
 
        String postaddress = entity.getPostaddress();
        if (postaddress != null) {
            stmt.bindString(7, postaddress);
        }
 
        String postcode = entity.getPostcode();
        if (postcode != null) {
            stmt.bindString(8, postcode);
        }
 
        String visualcode = entity.getVisualcode();
        if (visualcode != null) {
            stmt.bindString(9, visualcode);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(10, pic);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(11, name);
        }
 
        Integer amount = entity.getAmount();
        if (amount != null) {
            // Widened to long like type, and read back with getInt.
            stmt.bindLong(12, amount);
        }
 
        Float integral = entity.getIntegral();
        if (integral != null) {
            // Float widens to double for the REAL column and getFloat narrows it again on read,
            // e.g. 2.5f is stored as 2.5 and returns as 2.5f.
            stmt.bindDouble(13, integral);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(14, status);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only offset 0, so the key is available without building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Orders readEntity(Cursor cursor, int offset) {
        // Each argument reads the column at offset plus its Property ordinal, and each column is
        // checked with isNull first, so NULL stays null instead of becoming a default such as 0.
        Orders entity = new Orders( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // time
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ordernumber
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // postname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // postphone
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // postaddress
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // postcode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // visualcode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // pic
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // name
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // amount
            cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12), // integral
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Orders entity, int offset) {
        // Refills an existing instance in place, using the same offsets and null checks as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setOrdernumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPostname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPostphone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPostaddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPostcode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVisualcode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPic(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAmount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setIntegral(cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12));
        entity.setStatus(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Orders entity, long rowId) {
        // Copies the rowid assigned on insert into the entity so later updates and deletes by key
        // reach this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Orders entity) {
        // A null entity gives a null key instead of a NullPointerException.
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
