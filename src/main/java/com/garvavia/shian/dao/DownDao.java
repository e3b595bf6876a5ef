/*
 * Stores offline-download records in one SQLite table, one row per VedioDownloadInfo. Updates and
 * deletes match on playpath, while _id only fixes the order rows are read back. List writes and
 * list deletes each run in a single transaction. Reads map cursor columns back into the
 * constructor in COLUMNS order, and the state queries split rows by down_state. closeDb closes
 * only this instance's helper.
 */
package com.garvavia.shian.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvavia.shian.bean.VedioDownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录的数据库操作，每个实例有自己的连接，closeDb只关闭自己的
 */
public class DownDao {

    private static final String DB_NAME = "shian_down.db";
    private static final String TABLE = "down_info";
    /**
     * COLUMNS order must match both the constructor parameters and the cursor indexes in query;
     * moving one name shifts every value read back.
     */
    private static final String COLUMNS = "course_id, course_name, news_abstract, news_pic, sub_title, sub_course_id, "
            + "short_title, playpath, savepath, currentposition, vediolength, down_state, position";

    /**
     * The helper opens the database on the first getReadableDatabase or getWritableDatabase call
     * and runs onCreate then if the file is new.
     */
    private final DownHelper helper;

    public DownDao(Context context) {
        helper = new DownHelper(context);
    }

    /**
     * Inserts every info as a new row and makes no duplicate check; isHasFile is the way to test
     * for an existing record first.
     */
    public void saveInfos(List<VedioDownloadInfo> infos, Context context) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (VedioDownloadInfo info : infos) {
                ContentValues values = new ContentValues();
                values.put("course_id", info.getCourse_id());
                values.put("course_name", info.getCourse_name());
                values.put("news_abstract", info.getNewsAbstract());
                values.put("news_pic", info.getNewsPic());
                values.put("sub_title", info.getSubTitle());
                values.put("sub_course_id", info.getSubCourse_id());
                values.put("short_title", info.getShortTitle());
                values.put("playpath", info.getPlaypath());
                values.put("savepath", info.getSavepath());
                values.put("currentposition", info.getCurrentposition());
                values.put("vediolength", info.getVediolength());
                values.put("down_state", info.getDownState());
                values.put("position", info.getPosition());
                db.insert(TABLE, null, values);
            }
            // Reached only when the loop finishes. endTransaction then commits, and if an
            // exception skipped this line it rolls back every insert.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 同一用户的同一章节或同一下载地址是否已有记录
     */
    public boolean isHasFile(String subCourseId, String url) {
        // True if any row matches either the section id or the address. For example, a new address
        // for a section that is already saved still returns true.
        return DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                "SELECT COUNT(*) FROM " + TABLE + " WHERE sub_course_id = ? OR playpath = ?",
                new String[]{subCourseId, url}) > 0;
    }

    /**
     * 状态不等于state的记录（传5即未下载完的）
     */
    public List<VedioDownloadInfo> getInfosNotInState(int state) {
        return query("down_state != ?", state);
    }

    /**
     * 状态等于state的记录（传5即已下载完的）
     */
    public List<VedioDownloadInfo> getInfosInState(int state) {
        return query("down_state = ?", state);
    }

    /**
     * 保存下载状态和进度
     */
    public void updateInfo(VedioDownloadInfo info) {
        // Only progress, length and state are written; the other columns keep the values from the
        // first save. Every row with this playpath is updated.
        ContentValues values = new ContentValues();
        values.put("currentposition", info.getCurrentposition());
        values.put("vediolength", info.getVediolength());
        values.put("down_state", info.getDownState());
        helper.getWritableDatabase().update(TABLE, values, "playpath = ?", new String[]{info.getPlaypath()});
    }

    public void delete(VedioDownloadInfo info) {
        // Removes every row with this playpath; it touches only the record, not the file at
        // savepath.
        helper.getWritableDatabase().delete(TABLE, "playpath = ?", new String[]{info.getPlaypath()});
    }

    /**
     * Same match as delete, with all removals committed together or rolled back together if one
     * throws.
     */
    public void deleteInfor(List<VedioDownloadInfo> infos) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (VedioDownloadInfo info : infos) {
                db.delete(TABLE, "playpath = ?", new String[]{info.getPlaypath()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void closeDb() {
        // Closes the helper's open database; a later call on this DAO reopens it through the
        // helper.
        helper.close();
    }

    private List<VedioDownloadInfo> query(String where, int state) {
        List<VedioDownloadInfo> list = new ArrayList<VedioDownloadInfo>();
        // Rows come back in insertion order via _id. The state is bound as text, but down_state
        // has INTEGER affinity, so SQLite converts "5" to 5 before comparing and the match works
        // as numbers.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE
                + " WHERE " + where + " ORDER BY _id", new String[]{String.valueOf(state)});
        try {
            while (cursor.moveToNext()) {
                // Indexes follow COLUMNS; for example, index 9 is currentposition read as a long
                // and index 11 is down_state read as an int.
                list.add(new VedioDownloadInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8), cursor.getLong(9), cursor.getLong(10),
                        cursor.getInt(11), cursor.getInt(12)));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return list;
    }

    private static class DownHelper extends SQLiteOpenHelper {

        DownHelper(Context context) {
            // Version 1. onCreate runs only when the file does not exist, so changing the table
            // requires raising this version, because an existing database file never runs onCreate
            // again.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT gives ids that rise and are never reused, which keeps ORDER BY _id in
            // insertion order.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, course_id TEXT, "
                    + "course_name TEXT, news_abstract TEXT, news_pic TEXT, sub_title TEXT, sub_course_id TEXT, "
                    + "short_title TEXT, playpath TEXT, savepath TEXT, currentposition INTEGER, "
                    + "vediolength INTEGER, down_state INTEGER, position INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
