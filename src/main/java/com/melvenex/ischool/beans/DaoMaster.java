/*
 * Builds the local SQLite schema for the greenDAO entity classes and hands out sessions over it.
 * createAllTables and dropAllTables call each listed DAO's static table routine in turn.
 * OpenHelper runs createAllTables when Android first creates the database file. DevOpenHelper
 * answers a version rise by dropping everything and recreating it. The usual order of calls is:
 * open a database through a helper, wrap it in a DaoMaster, then call newSession for DaoSession
 * objects that share that database and the DAO configuration map.
 */
package com.melvenex.ischool.beans;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 68): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version; a stored database with a lower number
     * triggers onUpgrade when opened, so this must rise whenever a table layout changes.
     */
    public static final int SCHEMA_VERSION = 68;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Only the DAOs listed here get tables. Nothing here opens a transaction: when reached
        // through onCreate, SQLiteOpenHelper's own transaction undoes partial work, but a direct
        // call that fails midway leaves the earlier tables in place. With ifNotExists false, a
        // table that already exists makes its create statement fail.
        UserDao.createTable(db, ifNotExists);
        StudentDao.createTable(db, ifNotExists);
        StuGroupsDao.createTable(db, ifNotExists);
        GroupsDao.createTable(db, ifNotExists);
        TeacherClassDao.createTable(db, ifNotExists);
        TeacherAllDao.createTable(db, ifNotExists);
        ClassTeachersDao.createTable(db, ifNotExists);
        SchoolAMDao.createTable(db, ifNotExists);
        AnnexDao.createTable(db, ifNotExists);
        AMClassDao.createTable(db, ifNotExists);
        CommDao.createTable(db, ifNotExists);
        CommStuDao.createTable(db, ifNotExists);
        CommParDao.createTable(db, ifNotExists);
        TestResponseDao.createTable(db, ifNotExists);
        TestsDao.createTable(db, ifNotExists);
        TestStudentDao.createTable(db, ifNotExists);
        TestScoreDao.createTable(db, ifNotExists);
        TalkMessageDao.createTable(db, ifNotExists);
        NoticeDao.createTable(db, ifNotExists);
        AnnexNDao.createTable(db, ifNotExists);
        SamFeedBackResponseDao.createTable(db, ifNotExists);
        SamFeedBackDao.createTable(db, ifNotExists);
        AmsDao.createTable(db, ifNotExists);
        UnFeedBackDao.createTable(db, ifNotExists);
        InfoDao.createTable(db, ifNotExists);
        AnnexsInfoDao.createTable(db, ifNotExists);
        OwnScoreDao.createTable(db, ifNotExists);
        OwnTestDao.createTable(db, ifNotExists);
        OwnScoresDao.createTable(db, ifNotExists);
        DetailInfoDao.createTable(db, ifNotExists);
        GetCommentDao.createTable(db, ifNotExists);
        CommentDao.createTable(db, ifNotExists);
        FavourDao.createTable(db, ifNotExists);
        GiftDao.createTable(db, ifNotExists);
        GoodsDao.createTable(db, ifNotExists);
        OrdersDao.createTable(db, ifNotExists);
        SamHistoryDao.createTable(db, ifNotExists);
        SamHistoryUnFeedBackDao.createTable(db, ifNotExists);
        HeadPicsDao.createTable(db, ifNotExists);
        GetStudentLateDao.createTable(db, ifNotExists);
        ClassInfoDao.createTable(db, ifNotExists);
        StudentLateDao.createTable(db, ifNotExists);
        OntimeInfoDao.createTable(db, ifNotExists);
        LateDao.createTable(db, ifNotExists);
        LateInfoDao.createTable(db, ifNotExists);
        StudentsDao.createTable(db, ifNotExists);
        StuLateDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Mirrors createAllTables table for table; ifExists true skips a missing table instead of
        // failing, which matters when an older schema lacked some of them.
        UserDao.dropTable(db, ifExists);
        StudentDao.dropTable(db, ifExists);
        StuGroupsDao.dropTable(db, ifExists);
        GroupsDao.dropTable(db, ifExists);
        TeacherClassDao.dropTable(db, ifExists);
        TeacherAllDao.dropTable(db, ifExists);
        ClassTeachersDao.dropTable(db, ifExists);
        SchoolAMDao.dropTable(db, ifExists);
        AnnexDao.dropTable(db, ifExists);
        AMClassDao.dropTable(db, ifExists);
        CommDao.dropTable(db, ifExists);
        CommStuDao.dropTable(db, ifExists);
        CommParDao.dropTable(db, ifExists);
        TestResponseDao.dropTable(db, ifExists);
        TestsDao.dropTable(db, ifExists);
        TestStudentDao.dropTable(db, ifExists);
        TestScoreDao.dropTable(db, ifExists);
        TalkMessageDao.dropTable(db, ifExists);
        NoticeDao.dropTable(db, ifExists);
        AnnexNDao.dropTable(db, ifExists);
        SamFeedBackResponseDao.dropTable(db, ifExists);
        SamFeedBackDao.dropTable(db, ifExists);
        AmsDao.dropTable(db, ifExists);
        UnFeedBackDao.dropTable(db, ifExists);
        InfoDao.dropTable(db, ifExists);
        AnnexsInfoDao.dropTable(db, ifExists);
        OwnScoreDao.dropTable(db, ifExists);
        OwnTestDao.dropTable(db, ifExists);
        OwnScoresDao.dropTable(db, ifExists);
        DetailInfoDao.dropTable(db, ifExists);
        GetCommentDao.dropTable(db, ifExists);
        CommentDao.dropTable(db, ifExists);
        FavourDao.dropTable(db, ifExists);
        GiftDao.dropTable(db, ifExists);
        GoodsDao.dropTable(db, ifExists);
        OrdersDao.dropTable(db, ifExists);
        SamHistoryDao.dropTable(db, ifExists);
        SamHistoryUnFeedBackDao.dropTable(db, ifExists);
        HeadPicsDao.dropTable(db, ifExists);
        GetStudentLateDao.dropTable(db, ifExists);
        ClassInfoDao.dropTable(db, ifExists);
        StudentLateDao.dropTable(db, ifExists);
        OntimeInfoDao.dropTable(db, ifExists);
        LateDao.dropTable(db, ifExists);
        LateInfoDao.dropTable(db, ifExists);
        StudentsDao.dropTable(db, ifExists);
        StuLateDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it supplies onCreate but not onUpgrade, so a subclass must decide how data
     * crosses schema versions.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * The version is always SCHEMA_VERSION, so callers cannot open at another one; a null name
         * gives SQLiteOpenHelper an in-memory database.
         */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * SQLiteOpenHelper calls this only for a database with no stored version, so ifNotExists
         * false is used: no table can exist yet.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Runs for any stored version below SCHEMA_VERSION, whatever the gap: a device at 67
         * opening with 68 loses every row in the listed tables, since they are rebuilt empty
         * rather than migrated. A stored version above SCHEMA_VERSION goes to onDowngrade, which
         * is not overridden here.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            // Must follow dropAllTables, because onCreate creates with ifNotExists false and would
            // fail on any table still present.
            onCreate(db);
        }
    }

    /**
     * db must already be open. Each registerDaoClass call adds that DAO's configuration to
     * daoConfigMap, which every later session draws from; registering a DAO does not create its
     * table.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ResponseCodeDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(StudentDao.class);
        registerDaoClass(StuGroupsDao.class);
        registerDaoClass(GroupsDao.class);
        registerDaoClass(TeacherClassDao.class);
        registerDaoClass(TeacherAllDao.class);
        registerDaoClass(ClassTeachersDao.class);
        registerDaoClass(SAMResponseDao.class);
        registerDaoClass(SchoolAMDao.class);
        registerDaoClass(AnnexDao.class);
        registerDaoClass(AMClassDao.class);
        registerDaoClass(CommDao.class);
        registerDaoClass(CommStuDao.class);
        registerDaoClass(CommParDao.class);
        registerDaoClass(TestResponseDao.class);
        registerDaoClass(TestsDao.class);
        registerDaoClass(TestStudentDao.class);
        registerDaoClass(TestScoreDao.class);
        registerDaoClass(TalkMessageDao.class);
        registerDaoClass(NoticeResponseDao.class);
        registerDaoClass(NoticeDao.class);
        registerDaoClass(AnnexNDao.class);
        registerDaoClass(SamFeedBackResponseDao.class);
        registerDaoClass(SamFeedBackDao.class);
        registerDaoClass(AmsDao.class);
        registerDaoClass(UnFeedBackDao.class);
        registerDaoClass(InfoResponseDao.class);
        registerDaoClass(InfoDao.class);
        registerDaoClass(AnnexsInfoDao.class);
        registerDaoClass(OwnScoreDao.class);
        registerDaoClass(OwnTestDao.class);
        registerDaoClass(OwnScoresDao.class);
        registerDaoClass(DetailInfoDao.class);
        registerDaoClass(GetCommentDao.class);
        registerDaoClass(CommentDao.class);
        registerDaoClass(FavourDao.class);
        registerDaoClass(GiftDao.class);
        registerDaoClass(ExchangeDao.class);
        registerDaoClass(GoodsDao.class);
        registerDaoClass(OrderDetailDao.class);
        registerDaoClass(OrdersDao.class);
        registerDaoClass(SamHistoryResponseDao.class);
        registerDaoClass(SamHistoryDao.class);
        registerDaoClass(SamHistoryUnFeedBackDao.class);
        registerDaoClass(HeadPicsDao.class);
        registerDaoClass(GetStudentLateDao.class);
        registerDaoClass(ClassInfoDao.class);
        registerDaoClass(StudentLateDao.class);
        registerDaoClass(OntimeInfoDao.class);
        registerDaoClass(LateDao.class);
        registerDaoClass(LateInfoDao.class);
        registerDaoClass(StudentsDao.class);
        registerDaoClass(StuLateDao.class);
    }
    
    /**
     * Uses the Session identity scope, under which greenDAO returns the same entity object for
     * repeated loads of one key within that session.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Same database and daoConfigMap as the no-argument overload; only the identity scope is
     * chosen by the caller, for example IdentityScopeType.None so each load builds a fresh object.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
