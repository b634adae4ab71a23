/*
 * Overrides SQLiteOpenHelper so that reading goes to a prebuilt database file in a fixed directory
 * rather than to the helper's own managed file, and adds two static utilities. getReadableDatabase
 * opens that file read-only and checks its user version against DATABASE_VERSION. It caches the
 * handle in mDatabase and returns the same handle until it is closed. The lifecycle callbacks only
 * log, so no schema is created or migrated through them. CreateSQLiteOnSDCard makes a database
 * file and runs one statement in it, and sqliteEscape rewrites text by doubling quotes and slashes
 * and putting a slash before a set of special characters.
 */
package com.evderia.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = "SQLiteHelper";

    /**
     * Prefix for per-course table names; SQLiteSowordsHelper.GetCourseTableName turns course ID
     * "12-3" into "tb_12_3".
     */
    public static final String tb_pre             = "tb_";

    public static final String tb_name            = "db_table";

    /**
     * Default file name, and the name SQLiteSowordsHelper passes to the asset database manager for
     * the main database.
     */
    public static final String db_name            = "Dow1.sql";

    /**
     * Expected user version of the opened file; a mismatch makes getReadableDatabase fail instead
     * of migrating.
     */
    private static final int DATABASE_VERSION = 1;

    private int mVersion = DATABASE_VERSION;

    private String mDatabaseName = db_name;

    /**
     * Cached read-only handle, reused while it stays open.
     */
    private SQLiteDatabase mDatabase = null;

    private SQLiteDatabase.CursorFactory mFactory = null;

    /**
     * True while an open is in progress, so a reentrant call from onOpen throws instead of opening
     * a second handle.
     */
    private boolean mIsInitializing = false;

    private String SQL_DROP = "";

    /**
     * Word table schema: autoincrement ID, word and course IDs, spelling, two pronunciations,
     * Chinese explanation, a frequency count and a reserved integer.
     */
    private String SQL_CREATE = "create table if not exists " + tb_name +

    " (ID integer primary key AUTOINCREMENT," +
                    "WordID integer," +                  // 单词ID
                    "CourseID integer," +                // 课程ID
                    "Spelling text," +                   // 单词
                    "Phonics_usa text," +                // USA发音
                    "Phonice_eng text," +                // ENG发音
                    "ExPlanation_CH text," +             // 解释
                    "count integer," +                   // 单词出现的频率
                    "reserved integer);";

    /**
     * Passes DATABASE_VERSION and no cursor factory to the base helper; databaseName becomes the
     * file name joined to the fixed directory in getReadableDatabase.
     */
    public SQLiteHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);

        mFactory = null;

        mDatabaseName = databaseName;
    }

    /**
     * Only logs, so nothing is created in a newly made database.
     */
    public void onCreate(SQLiteDatabase db) {
        Log.e("SQLiteHelper", "SQLitehelper onCreate!");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.e("SQLiteHelper", "onOpen");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("SQLiteHelper", "onUpgrade!");
    }

    // 以只读方式打开固定路径下的数据库
    public synchronized SQLiteDatabase getReadableDatabase() {

        if (mDatabase != null && mDatabase.isOpen())
        {
            return mDatabase; // The database is already opened for business
        }

        if (mIsInitializing)
        {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        SQLiteDatabase db = null;

        try {
            mIsInitializing = true;

            // The file is read from this fixed directory joined with the constructor's name, not
            // from the helper's default location.
            String path = "/data/data/com.example.sowords/mnt/sdcard/Evderia/Assets/" + mDatabaseName;

            // With OPEN_READONLY no upgrade can be written, so a version difference is raised as
            // an error below rather than passed to onUpgrade.
            db = SQLiteDatabase.openDatabase(path, mFactory, SQLiteDatabase.OPEN_READONLY);

            if (db.getVersion() != mVersion)
            {
                throw new SQLiteException(
                        "Can't upgrade read-only database from version " + db.getVersion() + " to " + mVersion + ": "
                                + mDatabaseName);
            }
            onOpen(db);
            Log.w(LOG_TAG, "Opened " + mDatabaseName + " in read-only mode");

            // Because mDatabase is set before finally runs, the check there finds db equal to
            // mDatabase on success and closes only handles from failed opens.
            mDatabase = db;
            return mDatabase;

        }
        catch (SQLiteException ex)
        {
            // Open and version failures are only logged; the caller gets null, not an exception.
            Log.v("SQLite", "exception");
        }
        finally
        {
            mIsInitializing = false;
            if (db != null && db != mDatabase)
            {
                db.close();
            }
        }
        return null;
    }

    public static boolean CreateSQLiteOnSDCard(String dbPath, String dbName, String createSQL) {
        boolean bSuccess = false;
        boolean bFileCreateSuccess = false;
        File dbp = new File(dbPath);
        File dbf = new File(dbPath + "/" + dbName);

        // A failed mkdirs is not checked here; createNewFile then throws, and bFileCreateSuccess
        // stays false.
        if (!dbp.exists())
            dbp.mkdirs();

        if (!dbf.exists()) {
            try {
                bFileCreateSuccess = dbf.createNewFile();
            } catch (Exception e) {
            }
        } else {
            // An existing file is used as it is, so a createSQL without "if not exists" fails on a
            // table already there and the method returns false.
            bFileCreateSuccess = true;
        }

        if (bFileCreateSuccess) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbf, null);
            if (null != db) {
                try {
                    db.execSQL(createSQL);
                    bSuccess = true;
                } catch (Exception e) {
                }
                // Closed whether or not the statement succeeded; true is returned only when
                // execSQL ran without an exception.
                db.close();
            }
        }

        return bSuccess;
    }

    public static String sqliteEscape(String keyWord) {
        // Slashes are doubled first so the slashes added by later replacements are not doubled
        // again; "a_b'c" becomes "a/_b''c".
        keyWord = keyWord.replace("/", "//");
        keyWord = keyWord.replace("'", "''");
        keyWord = keyWord.replace("[", "/[");
        keyWord = keyWord.replace("]", "/]");
        keyWord = keyWord.replace("%", "/%");
        keyWord = keyWord.replace("&", "/&");
        keyWord = keyWord.replace("_", "/_");
        keyWord = keyWord.replace("(", "/(");
        keyWord = keyWord.replace(")", "/)");
        return keyWord;
    }
}
