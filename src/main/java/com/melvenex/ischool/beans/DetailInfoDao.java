/*
 * Maps DetailInfo objects to and from the DETAIL_INFO SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema. bindValues copies an entity's getters into
 * statement parameters 1 to 12, and the two readEntity methods copy cursor columns offset+0 to
 * offset+11 back into an entity. The column order in Properties, the CREATE TABLE text, bindValues
 * and readEntity must agree, so adding or moving a column means changing all four together. After
 * an insert, updateKeyAfterInsert stores the new row id in the entity.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DETAIL_INFO".
*/
public class DetailInfoDao extends AbstractDao<DetailInfo, Long> {

    public static final String TABLENAME = "DETAIL_INFO";

    /**
     * Properties of entity DetailInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position, which matches readEntity's offsets, and
         * true marks this as the primary key. The last argument is the SQL column name, here _id
         * rather than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Rank = new Property(1, Float.class, "rank", false, "RANK");
        public final static Property Smalll = new Property(2, String.class, "smalll", false, "SMALLL");
        public final static Property Middle = new Property(3, String.class, "middle", false, "MIDDLE");
        public final static Property Large = new Property(4, String.class, "large", false, "LARGE");
        public final static Property Huge = new Property(5, String.class, "huge", false, "HUGE");
        public final static Property Headpic = new Property(6, String.class, "headpic", false, "HEADPIC");
        public final static Property Birthday = new Property(7, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Sex = new Property(8, Integer.class, "sex", false, "SEX");
        public final static Property Address = new Property(9, String.class, "address", false, "ADDRESS");
        public final static Property Email = new Property(10, String.class, "email", false, "EMAIL");
        public final static Property Integral = new Property(11, Float.class, "integral", false, "INTEGRAL");
    };

    public DetailInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DetailInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists. With false, a second call fails with an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, so SQLite assigns a row id when none is bound, and
        // updateKeyAfterInsert copies that id back.
        db.execSQL("CREATE TABLE " + constraint + "'DETAIL_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'RANK' REAL," + // 1: rank
                "'SMALLL' TEXT," + // 2: smalll
                "'MIDDLE' TEXT," + // 3: middle
                "'LARGE' TEXT," + // 4: large
                "'HUGE' TEXT," + // 5: huge
                "'HEADPIC' TEXT," + // 6: headpic
                "'BIRTHDAY' TEXT," + // 7: birthday
                "'SEX' INTEGER," + // 8: sex
                "'ADDRESS' TEXT," + // 9: address
                "'EMAIL' TEXT," + // 10: email
                "'INTEGRAL' REAL );"); // 11: integral
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DETAIL_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DetailInfo entity) {
        // A prepared statement may be reused across entities, and null fields below are skipped
        // rather than bound. Without this reset, a value left from the previous entity would be
        // written instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLiteStatement parameters are 1-based, so the column at position n in Properties is
            // bound at n+1. A null id leaves _id unbound so that SQLite picks the key.
            stmt.bindLong(1, id);
        }
 
        Float rank = entity.getRank();
        if (rank != null) {
            // The Float widens to double for the REAL column, and readEntity narrows it back with
            // getFloat, so a value such as 0.1f comes back as the same float.
            stmt.bindDouble(2, rank);
        }
 
        String smalll = entity.getSmalll();
        if (smalll != null) {
            stmt.bindString(3, smalll);
        }
 
        String middle = entity.getMiddle();
        if (middle != null) {
            stmt.bindString(4, middle);
        }
 
        String large = entity.getLarge();
        if (large != null) {
            stmt.bindString(5, large);
        }
 
        String huge = entity.getHuge();
        if (huge != null) {
            stmt.bindString(6, huge);
        }
 
        String headpic = entity.getHeadpic();
        if (headpic != null) {
            stmt.bindString(7, headpic);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(8, birthday);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            // The Integer is widened to long for bindLong and read back with getInt.
            stmt.bindLong(9, sex);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(10, address);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(11, email);
        }
 
        Float integral = entity.getIntegral();
        if (integral != null) {
            stmt.bindDouble(12, integral);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is this entity's first column, so it is read at offset+0. The offset lets a
        // cursor hold other columns before this entity's.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DetailInfo readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL column becomes a null field instead
        // of whatever the primitive getter returns for it.
        DetailInfo entity = new DetailInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1), // rank
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // smalll
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // middle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // large
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // huge
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // headpic
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // birthday
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // sex
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // address
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // email
            cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11) // integral
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DetailInfo entity, int offset) {
        // Fills an existing entity in place, in the same column order as the constructor call
        // above, so the two methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRank(cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1));
        entity.setSmalll(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMiddle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLarge(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHuge(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHeadpic(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBirthday(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSex(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAddress(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setEmail(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIntegral(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DetailInfo entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so later updates and deletes can find
        // the row by key. The same id is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DetailInfo entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates on these entities.
        return true;
    }
    
}
