/*
 * Maps OwnScores entities to the OWN_SCORES table through greenDAO's AbstractDao; the table has
 * six columns and no primary key. bindValues writes an entity into a prepared statement, and the
 * two readEntity overloads read one back from a cursor, both in the column order fixed by
 * Properties and createTable. The deep methods build a SELECT that LEFT JOINs OWN_TEST on
 * FOREIGNID, so one cursor row carries both entities, and loadCurrentDeep splits that row by
 * column offset. _queryOwnTest_Scores serves OwnTest.getScores and returns the rows whose
 * FOREIGNID equals a test's id.
 */
package com.melvenex.ischool.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table "OWN_SCORES".
*/
public class OwnScoresDao extends AbstractDao<OwnScores, Void> {

    public static final String TABLENAME = "OWN_SCORES";

    /**
     * Properties of entity OwnScores.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal: readEntity adds it to the cursor offset, and
         * bindValues uses it plus one as the 1-based statement index.
         */
        public final static Property Courseid = new Property(0, Long.class, "courseid", false, "COURSEID");
        public final static Property Coursename = new Property(1, String.class, "coursename", false, "COURSENAME");
        public final static Property Score = new Property(2, Float.class, "score", false, "SCORE");
        public final static Property Maxscore = new Property(3, Float.class, "maxscore", false, "MAXSCORE");
        public final static Property Averagescore = new Property(4, Float.class, "averagescore", false, "AVERAGESCORE");
        /**
         * long.class rather than Long.class because FOREIGNID is NOT NULL; it is the only column
         * read without a null check.
         */
        public final static Property Foreignid = new Property(5, long.class, "foreignid", false, "FOREIGNID");
    };

    /**
     * Set only by the two-argument constructor; attachEntity and the deep-load methods dereference
     * it, so they need a DAO built with a session.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryOwnTest_Scores and reused for every later call.
     */
    private Query<OwnScores> ownTest_ScoresQuery;

    public OwnScoresDao(DaoConfig config) {
        super(config);
    }
    
    public OwnScoresDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads "CREATE TABLE IF NOT EXISTS 'OWN_SCORES'
        // (...)", so running it against an existing table does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'OWN_SCORES' (" + //
                "'COURSEID' INTEGER," + // 0: courseid
                "'COURSENAME' TEXT," + // 1: coursename
                "'SCORE' REAL," + // 2: score
                "'MAXSCORE' REAL," + // 3: maxscore
                "'AVERAGESCORE' REAL," + // 4: averagescore
                "'FOREIGNID' INTEGER NOT NULL );"); // 5: foreignid
}

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'OWN_SCORES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OwnScores entity) {
        // The statement is reused across entities, and an unbound parameter is NULL in SQLite.
        // Without clearing, a null field would keep the previous entity's value: an entity with a
        // null score saved after one with score 9.5 would be written with 9.5.
        stmt.clearBindings();
 
        Long courseid = entity.getCourseid();
        if (courseid != null) {
            stmt.bindLong(1, courseid);
        }
 
        String coursename = entity.getCoursename();
        if (coursename != null) {
            stmt.bindString(2, coursename);
        }
 
        Float score = entity.getScore();
        if (score != null) {
            // The Float is widened to double for binding; the column is REAL and is read back with
            // getFloat.
            stmt.bindDouble(3, score);
        }
 
        Float maxscore = entity.getMaxscore();
        if (maxscore != null) {
            stmt.bindDouble(4, maxscore);
        }
 
        Float averagescore = entity.getAveragescore();
        if (averagescore != null) {
            stmt.bindDouble(5, averagescore);
        }
        // Bound unconditionally because the field is a primitive long and the column is NOT NULL;
        // a value that was never set is written as 0.
        stmt.bindLong(6, entity.getForeignid());
    }

    @Override
    protected void attachEntity(OwnScores entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no key column, so there is nothing to read and the key type is Void.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public OwnScores readEntity(Cursor cursor, int offset) {
        // Column order must match createTable and Properties, from offset+0 for COURSEID to
        // offset+5 for FOREIGNID. The offset is non-zero when these columns follow others in a
        // joined row.
        OwnScores entity = new OwnScores( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // courseid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // coursename
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // score
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // maxscore
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // averagescore
            cursor.getLong(offset + 5) // foreignid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OwnScores entity, int offset) {
        // Fills an existing instance in place, with the same column order and null handling as the
        // constructor-based overload.
        entity.setCourseid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCoursename(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setScore(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setMaxscore(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setAveragescore(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setForeignid(cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(OwnScores entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(OwnScores entity) {
        return null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "scores" to-many relationship of OwnTest. */
    public List<OwnScores> _queryOwnTest_Scores(long foreignid) {
        // The lock ensures that only one thread builds the shared query; the result is stored in
        // ownTest_ScoresQuery once and then reused.
        synchronized (this) {
            if (ownTest_ScoresQuery == null) {
                QueryBuilder<OwnScores> queryBuilder = queryBuilder();
                // eq(null) only creates parameter 0, which each call overwrites with the real id
                // below.
                queryBuilder.where(Properties.Foreignid.eq(null));
                ownTest_ScoresQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a per-thread instance of the shared query, so setting its
        // parameter here does not race with other threads.
        Query<OwnScores> query = ownTest_ScoresQuery.forCurrentThread();
        query.setParameter(0, foreignid);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Produces "SELECT T.<six columns>,T0.<OWN_TEST columns> FROM OWN_SCORES T LEFT JOIN
            // OWN_TEST T0 ON ... " and caches it after the first call.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getOwnTestDao().getAllColumns());
            builder.append(" FROM OWN_SCORES T");
            // A LEFT JOIN keeps score rows whose FOREIGNID matches no OWN_TEST row; their T0
            // columns come back NULL.
            builder.append(" LEFT JOIN OWN_TEST T0 ON T.'FOREIGNID'=T0.'_id'");
            // The trailing space lets callers append "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected OwnScores loadCurrentDeep(Cursor cursor, boolean lock) {
        OwnScores entity = loadCurrent(cursor, 0, lock);
        // OwnScores fills the first getAllColumns().length cursor columns (six), so the joined
        // OwnTest columns start at index 6.
        int offset = getAllColumns().length;

        OwnTest ownTest = loadCurrentOther(daoSession.getOwnTestDao(), cursor, offset);
         // A null result, as from an unmatched LEFT JOIN, leaves the entity's OwnTest unset.
         if(ownTest != null) {
            entity.setOwnTest(ownTest);
        }

        return entity;    
    }

    public OwnScores loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without touching the database.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a bound argument rather than concatenated into the SQL.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows returns null, more than one row throws with the actual count, and exactly
            // one row is loaded. The finally block closes the cursor on every path.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because, unlike loadAllDeepFromCursor, no lock is already held around
            // this single read.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new OwnScores objects. */
    public List<OwnScores> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // Presized to the row count; an empty cursor returns this empty list.
        List<OwnScores> list = new ArrayList<OwnScores>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and sized for count entries,
            // so each row is read with lock false. The finally block unlocks even if reading a row
            // throws.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<OwnScores> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<OwnScores> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after a SELECT that ends in a space, so it must carry the
        // WHERE keyword itself and use the aliases T or T0, e.g. queryDeep("WHERE
        // T.'FOREIGNID'=?", "3"). loadDeepAllAndCloseCursor closes the cursor.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
