/*
 * Stores and reads SMARTLIST rows, which hold text contents filed under a TYPEID and KINDID pair.
 * Each static method opens a new SmartWatchDBHelper, runs one statement and closes the database
 * and helper in finally, so no connection outlives a call. A SmartWatchListInfo carries the three
 * columns both ways, and failures are printed and reported as false or null.
 */
package com.welrora.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.welrora.modle.SmartWatchListInfo;

public class SmartWatchListTableHelper {

    private static final String TAG = "SmartWatchListTableHelper";

    /**
     * 插入记录
     */
    public static boolean insert(Context context, SmartWatchListInfo sm) {
        SmartWatchDBHelper mOpenHelper = new SmartWatchDBHelper(context);

        // Gets the data repository in write mode
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // insert makes no duplicate check, so inserting twice for one TYPEID and KINDID leaves two
        // rows, and getFileInfoByName then returns only one of them.
        boolean operateflag = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put("TYPEID", sm.getAppTypeId());
            cv.put("KINDID", sm.getKINDID());
            cv.put("ALLCONTENTS", sm.getALLCONTENTS());
            db.insert("SMARTLIST", null, cv);
            // Set once db.insert returns without throwing; the row id it returns is not inspected.
            operateflag = true;// 入库成功
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            mOpenHelper.close();
        }
        return operateflag;
    }

    /**
     * 更新数据库
     */
    public static boolean update(Context context, SmartWatchListInfo sm) {
        SmartWatchDBHelper mOpenHelper = new SmartWatchDBHelper(context);

        // Gets the data repository in write mode
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        boolean operateflag = false;
        try {
            ContentValues cv = new ContentValues();
            String TYPEID = sm.getAppTypeId();
            // A null or empty TYPEID skips the update and returns false.
            if (null != TYPEID && !"".equals(TYPEID)) {
                StringBuilder sb = new StringBuilder();
                sb.append("TYPEID");
                sb.append("=");
                // Appends TYPEID as a quoted literal with inner quotes doubled, e.g. a'b gives
                // TYPEID='a''b'; KINDID is bound as an argument below instead.
                DatabaseUtils.appendEscapedSQLString(sb, TYPEID);
                cv.put("TYPEID", sm.getAppTypeId());
                cv.put("KINDID", sm.getKINDID());
                cv.put("ALLCONTENTS", sm.getALLCONTENTS());
                // Matches the SMARTLIST row with this TYPEID and KINDID. Returns true even when no
                // row matched.
                db.update("SMARTLIST", cv, sb.toString() + " AND KINDID=?", new String[]{String.valueOf(sm.getKINDID())});
                operateflag = true;// 更新成功
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            mOpenHelper.close();
        }
        return operateflag;
    }

    /**
     * 根据镖式ID，列表ID查找记录
     */
    public static SmartWatchListInfo getFileInfoByName(Context context, String strTpyeID, String strKind) {
        SmartWatchDBHelper mOpenHelper = new SmartWatchDBHelper(context);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cur = null;
        SmartWatchListInfo sm = null;
        try {
            String[] col = {"ID", "TYPEID", "KINDID", "ALLCONTENTS"};
            String where_str = "TYPEID=? AND KINDID=?";
            // String.valueOf turns a null argument into the text "null", which is then matched
            // literally.
            String[] where_args = {String.valueOf(strTpyeID), String.valueOf(strKind)};
            cur = db.query("SMARTLIST", col, where_str, where_args, null, null, null);
            // Only the first matching row is read, by position in col: index 1 is TYPEID, 2 KINDID
            // and 3 ALLCONTENTS, and the ID is skipped.
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                String tpypid = cur.getString(1);
                String kinid = cur.getString(2);
                String allcontents = cur.getString(3);
                sm = new SmartWatchListInfo(tpypid, kinid, allcontents);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            db.close();
            mOpenHelper.close();
        }
        // Null when no row matches or the query throws.
        return sm;
    }

}
