/*
 * Static operations on word records in three databases obtained by name from
 * AssetsDatabaseManager: the personal dictionary, the learning record and the main database named
 * by SQLiteHelper.db_name. Words arrive as string maps whose keys match the column names, and ID,
 * WordID and CourseID are parsed to int before use. AddToMyDict and DelFromMyDict insert or delete
 * a row by ID. AddToLearningRecord inserts or updates a row and then sets reserved to 1 for that
 * ID in the main word table. The other methods create and count per-course tables named by
 * GetCourseTableName. No handle obtained from the manager is closed here.
 */
package com.evderia.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class SQLiteSowordsHelper {
    /**
     * File names given to the asset database manager; the queries below expect each to hold a
     * db_table table.
     */
    public static String MyDictDBName = "My.sql";
    public static String LearningRecord = "LearningRecord.sql";

    /**
     * Returns true when the ID is already present or the insert succeeds. A missing or non-numeric
     * ID, WordID or CourseID makes Integer.parseInt throw NumberFormatException to the caller,
     * since nothing here catches it.
     */
    public static boolean AddToMyDict(Map<String,String> mapWord) {
            String ID = mapWord.get("ID");
            String WordID    = mapWord.get("WordID");
            String CourseID  = mapWord.get("CourseID");
            String Spelling = mapWord.get("Spelling");
            String Phonics_usa = mapWord.get("Phonics_usa");
            String Phonice_eng = mapWord.get("Phonice_eng");
            String ExPlanation_CH = mapWord.get("ExPlanation_CH");

            int id = Integer.parseInt(ID);
            int word_id = Integer.parseInt(WordID);
            int course_id = Integer.parseInt(CourseID);

            AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();

            SQLiteDatabase db = mg.getDatabase(MyDictDBName);

            //查询是否存在

            String sql = String.format("select ID from db_table where ID=%d", id);
            Cursor c = db.rawQuery(sql,null);
            long rowid = 0;
            // A duplicate ID counts as success and leaves the stored row unchanged.
            if (c.moveToNext()) {
                c.close();
                return true;
            }
            else
            {
                c.close();
                ContentValues cv = new ContentValues();
                cv.put("ID", id);
                cv.put("WordID", word_id);
                cv.put("CourseID", course_id);
                cv.put("Spelling", Spelling);
                cv.put("Phonics_usa", Phonics_usa);
                cv.put("Phonice_eng", Phonice_eng);
                cv.put("ExPlanation_CH", ExPlanation_CH);
                cv.put("count", 0);
                cv.put("reserved ", 0);

                // insert returns -1 on failure, which is reported as false.
                rowid = db.insert("db_table", null, cv);
                if (rowid == -1) {
                    return false;
                } else
                    return true;
            }
    }

    //从数据库移除
    public static boolean DelFromMyDict(Map<String,String> mapWord) {
            String ID = mapWord.get("ID");
            //打开数据库
            AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
            SQLiteDatabase db = mg.getDatabase(MyDictDBName);

            // The ID string is bound as a query argument and never parsed; an ID matching no row
            // deletes nothing and gives false.
            String args[] = {ID};

            //执行删除
            int count = db.delete("db_table", "ID=?", args);
            if (count>0)
                return true;
            else
                return false;
    }


    /**
     * The reserved argument selects a decimal place in the stored reserved value, as traced below,
     * and is also the starting value of a new row.
     */
    public static boolean AddToLearningRecord(Map<String, String> mapWord,int reserved) {
        try {
            String ID = mapWord.get("ID");
            String WordID = mapWord.get("WordID");
            String CourseID = mapWord.get("CourseID");
            String Spelling = mapWord.get("Spelling");
            String Phonics_usa = mapWord.get("Phonics_usa");
            String Phonice_eng = mapWord.get("Phonice_eng");
            String ExPlanation_CH = mapWord.get("ExPlanation_CH");

            int id = Integer.parseInt(ID);
            int word_id = Integer.parseInt(WordID);
            int course_id = Integer.parseInt(CourseID);

            //打开数据库
            AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
            SQLiteDatabase db = mg.getDatabase(LearningRecord);

            //查询是否存在
            String sql = String.format("select ID, reserved from db_table where ID=%d", id);
            Cursor c = db.rawQuery(sql, null);
            long rowid = 0;
            if (c.moveToNext()) {
                // On this path rowid holds the stored ID, so the return value depends only on
                // whether an insert failed; the update's row count is not checked.
                rowid = c.getInt(c.getColumnIndex("ID"));
                int nReserved = c.getInt(c.getColumnIndex("reserved"));
                int curReserved = 0;
                // With reserved a power of ten this picks the digit at that place: reserved 10 and
                // stored 123 give 123 % 100 = 23, then 23 / 10 = 2. A zero digit adds reserved to
                // the stored value, so stored 5 becomes 15; any other digit resets the whole value
                // to reserved, so 123 becomes 10.
                curReserved = nReserved%(reserved*10)/reserved;

                //根据所移动的位置,判断熟练度

                //移动至左侧
                if (curReserved == 0)
                    nReserved +=reserved;
                else
                    nReserved = reserved;

                ContentValues values = new ContentValues();
                values.put("reserved ", nReserved);

                //更新数据
                String strWhere = String.format("ID=%d", id);
                db.update("db_table", values, strWhere, null);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("ID", id);
                cv.put("WordID", word_id);
                cv.put("CourseID", course_id);
                cv.put("Spelling", Spelling);
                cv.put("Phonics_usa", Phonics_usa);
                cv.put("Phonice_eng", Phonice_eng);
                cv.put("ExPlanation_CH", ExPlanation_CH);
                // A new row starts with reserved itself, and count is not set.
                cv.put("reserved ", reserved);

                rowid = db.insert("db_table", null, cv);
            }

            // Closed after either branch, before the main database is touched.
            c.close();


            //打开主数据库更新熟悉情况
            SQLiteDatabase db_dict = mg.getDatabase(SQLiteHelper.db_name);

            // The main word table is updated on every call, whether the record was inserted or
            // updated; an ID matching no row there is not treated as an error.
            ContentValues cv_dict = new ContentValues();
            cv_dict.put("reserved ", 1);

            //更新数据
            String strWhere = String.format("ID=%d", id);
            String tableName = SQLiteHelper.tb_name;
            db_dict.update(tableName, cv_dict, strWhere, null);

            if (rowid == -1)
                return false;
            else
                return true;
        }
        catch (Exception e){
            if (e != null)
                e.printStackTrace();
        }
        // Any exception, including a division by a zero reserved, is printed and reported as false.
        return false;
    }

    // 创建课程表
    public static void CreateCourseTableIfNotExists(String courseID)
    {
        // "if not exists" lets this run on every call; any failure is printed and swallowed, so
        // callers get no sign of whether the table exists.
        try{
            // 打开数据库
            AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();
            SQLiteDatabase db = mg.getDatabase(SQLiteHelper.db_name);

            // 创建表
            String tableName = SQLiteSowordsHelper.GetCourseTableName(courseID);
            // Per-course tables are keyed by WordID and carry a Pronunciation column, but have no
            // ID or CourseID column.
            String createSQL = String.format("create table if not exists %s (" +
                            "WordID integer primary key," +      // 单词ID
                            "Spelling text," +                   // 单词
                            "Phonics_usa text," +                // USA发音
                            "Phonice_eng text," +                // ENG发音
                            "Pronunciation text," +              // 发音
                            "ExPlanation_CH text," +             // 解释
                            "count integer," +                   // 单词出现的频率
                            "reserved integer);", tableName);
            db.execSQL(createSQL);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String GetCourseTableName(String courseID)
    {
        // A hyphen is not allowed in an unquoted SQL name, so hyphens become underscores; other
        // characters pass through, and a null courseID throws.
        return SQLiteHelper.tb_pre + courseID.replace("-", "_");
    }

    // 获取该表的记录数
    public static int GetTableRowCount(String courseID)
    {
        // Stays 0 when the table is missing or the query fails, since the exception is only
        // printed.
        int WordCount = 0;
        // 打开数据库
        SQLiteDatabase db = AssetsDatabaseManager.getManager().getDatabase(SQLiteHelper.db_name);
        try {
            // 构造语句
            String tableName = SQLiteSowordsHelper.GetCourseTableName(courseID);
            // The count is aliased WordCount so it can be read back by column name below.
            String sqlInit = "select count(*) WordCount from " + tableName + " ;";

            // 执行查询
            Cursor c = db.rawQuery(sqlInit, null);

            if (c.moveToNext()) {
                WordCount = c.getInt(c.getColumnIndex("WordCount"));
            }
            c.close();
        } catch (Exception e){
            e.printStackTrace();
        }

        return WordCount;
    }
}
