/*
 * Maps Info objects to and from the 17-column INFO table for the AbstractDao base class.
 * createTable and dropTable manage the schema, bindValues writes an entity's fields into a reused
 * statement, and the readEntity methods copy a cursor row into a new or existing object. FOREIGNID
 * is the only NOT NULL column besides the key and is always bound. Entities are given the
 * DaoSession when attached, and the Properties ordinals, CREATE column order, bind positions and
 * cursor offsets must stay aligned.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "INFO".
*/
public class InfoDao extends AbstractDao<Info, Long> {

    public static final String TABLENAME = "INFO";

    /**
     * Properties of entity Info.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals follow column order and sit one below the bind position, e.g. Rank is ordinal
         * 15, bound at 16 and read at offset + 15.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Infoid = new Property(1, Long.class, "infoid", false, "INFOID");
        public final static Property Infotype = new Property(2, Integer.class, "infotype", false, "INFOTYPE");
        public final static Property Sendid = new Property(3, Long.class, "sendid", false, "SENDID");
        public final static Property Coursename = new Property(4, String.class, "coursename", false, "COURSENAME");
        public final static Property Infocontent = new Property(5, String.class, "infocontent", false, "INFOCONTENT");
        public final static Property Sendname = new Property(6, String.class, "sendname", false, "SENDNAME");
        public final static Property Sendtime = new Property(7, java.util.Date.class, "sendtime", false, "SENDTIME");
        public final static Property Headpic = new Property(8, String.class, "headpic", false, "HEADPIC");
        public final static Property State = new Property(9, Integer.class, "state", false, "STATE");
        public final static Property Feedback = new Property(10, Integer.class, "feedback", false, "FEEDBACK");
        public final static Property Small = new Property(11, String.class, "small", false, "SMALL");
        public final static Property Middle = new Property(12, String.class, "middle", false, "MIDDLE");
        public final static Property Large = new Property(13, String.class, "large", false, "LARGE");
        public final static Property Huge = new Property(14, String.class, "huge", false, "HUGE");
        public final static Property Rank = new Property(15, Float.class, "rank", false, "RANK");
        /**
         * Primitive long because FOREIGNID is NOT NULL; it is bound and read with no null check.
         */
        public final static Property Foreignid = new Property(16, long.class, "foreignid", false, "FOREIGNID");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;

    public InfoDao(DaoConfig config) {
        super(config);
    }
    
    public InfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With an empty prefix CREATE fails if INFO already exists; passing true turns that case
        // into a no-op.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id, so a row inserted with no bound id is
        // given a new one.
        db.execSQL("CREATE TABLE " + constraint + "'INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'INFOID' INTEGER," + // 1: infoid
                "'INFOTYPE' INTEGER," + // 2: infotype
                "'SENDID' INTEGER," + // 3: sendid
                "'COURSENAME' TEXT," + // 4: coursename
                "'INFOCONTENT' TEXT," + // 5: infocontent
                "'SENDNAME' TEXT," + // 6: sendname
                "'SENDTIME' INTEGER," + // 7: sendtime
                "'HEADPIC' TEXT," + // 8: headpic
                "'STATE' INTEGER," + // 9: state
                "'FEEDBACK' INTEGER," + // 10: feedback
                "'SMALL' TEXT," + // 11: small
                "'MIDDLE' TEXT," + // 12: middle
                "'LARGE' TEXT," + // 13: large
                "'HUGE' TEXT," + // 14: huge
                "'RANK' REAL," + // 15: rank
                "'FOREIGNID' INTEGER NOT NULL );"); // 16: foreignid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Info entity) {
        // Nullable fields below are skipped when null, so clearing first makes them bind as NULL
        // instead of keeping the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long infoid = entity.getInfoid();
        if (infoid != null) {
            stmt.bindLong(2, infoid);
        }
 
        Integer infotype = entity.getInfotype();
        if (infotype != null) {
            stmt.bindLong(3, infotype);
        }
 
        Long sendid = entity.getSendid();
        if (sendid != null) {
            stmt.bindLong(4, sendid);
        }
 
        String coursename = entity.getCoursename();
        if (coursename != null) {
            stmt.bindString(5, coursename);
        }
 
        String infocontent = entity.getInfocontent();
        if (infocontent != null) {
            stmt.bindString(6, infocontent);
        }
 
        String sendname = entity.getSendname();
        if (sendname != null) {
            stmt.bindString(7, sendname);
        }
 
        java.util.Date sendtime = entity.getSendtime();
        if (sendtime != null) {
            // Dates are stored as epoch milliseconds in an INTEGER column and rebuilt with new
            // Date(long) on read.
            stmt.bindLong(8, sendtime.getTime());
        }
 
        String headpic = entity.getHeadpic();
        if (headpic != null) {
            stmt.bindString(9, headpic);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            // Integer fields are widened to long for binding and read back with getInt.
            stmt.bindLong(10, state);
        }
 
        Integer feedback = entity.getFeedback();
        if (feedback != null) {
            stmt.bindLong(11, feedback);
        }
 
        String small = entity.getSmall();
        if (small != null) {
            stmt.bindString(12, small);
        }
 
        String middle = entity.getMiddle();
        if (middle != null) {
            stmt.bindString(13, middle);
        }
 
        String large = entity.getLarge();
        if (large != null) {
            stmt.bindString(14, large);
        }
 
        String huge = entity.getHuge();
        if (huge != null) {
            stmt.bindString(15, huge);
        }
 
        Float rank = entity.getRank();
        if (rank != null) {
            // The float is widened to double for a REAL column, and getFloat narrows it back on
            // read.
            stmt.bindDouble(16, rank);
        }
        // Always bound, because the entity returns a primitive and the column rejects NULL.
        stmt.bindLong(17, entity.getForeignid());
    }

    /**
     * Runs the base attach step first and then gives the entity this DAO's session.
     */
    @Override
    protected void attachEntity(Info entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at offset; a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Info readEntity(Cursor cursor, int offset) {
        // Values are passed positionally, so their order must match the 17-argument Info
        // constructor; with offset 2, id is read from column 2 and foreignid from column 18.
        Info entity = new Info( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // infoid
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // infotype
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // sendid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // coursename
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // infocontent
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sendname
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // sendtime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // headpic
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // state
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // feedback
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // small
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // middle
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // large
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // huge
            cursor.isNull(offset + 15) ? null : cursor.getFloat(offset + 15), // rank
            cursor.getLong(offset + 16) // foreignid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Info entity, int offset) {
        // Refills an existing object in place, with the same null handling as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInfoid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setInfotype(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSendid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCoursename(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInfocontent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSendname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSendtime(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setHeadpic(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setState(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setFeedback(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setSmall(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMiddle(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLarge(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setHuge(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRank(cursor.isNull(offset + 15) ? null : cursor.getFloat(offset + 15));
        // No isNull check, matching the NOT NULL column and the primitive setter.
        entity.setForeignid(cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Info entity, long rowId) {
        // Stores the new row id in the entity after insert and returns it as the key, so later
        // updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Info entity) {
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
