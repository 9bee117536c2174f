/*
 * Keeps one row of watch settings per TYPEID in the SMART table, with integer enabled,
 * notification and new-event flags carried in and out as SmartWatchBaseInfo. Every method opens
 * its own SmartWatchDBHelper and closes the database and helper in finally, so calls share no open
 * connection. insert relies on getFileInfoByName to keep TYPEID unique, since the schema does not
 * enforce it, and update and updateType address the row by that TYPEID. Errors are printed and
 * turned into false, null or 0.
 */
package com.welrora.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.welrora.modle.SmartWatchBaseInfo;

public class SmartWatchTableHelper {

    private static final String TAG = "SmartWatchTableHelper";

    /**
     * 插入智能手表的信息
     */
    public static boolean insert(Context context, SmartWatchBaseInfo sm) {
        boolean operateflag = false;
        // 先判断，不重复保存
        if (getFileInfoByName(context, sm.getAppTypeId()) != null) {
            return operateflag;
        }
        SmartWatchDBHelper mOpenHelper = new SmartWatchDBHelper(context);

        // Gets the data repository in write mode
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("TYPEID", sm.getAppTypeId());
            cv.put("ISENABLED", sm.getAppIsEnable());
            cv.put("ISNOTTIFICATION", sm.getAppIsNotify());
            cv.put("ISNEWEVENT", sm.getAppIsNewEvent());
            db.insert("SMART", null, cv);
            // True once db.insert returns without throwing; its returned row id is not inspected.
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
     * 更新表单
     */
    public static boolean update(Context context, SmartWatchBaseInfo sm) {
        SmartWatchDBHelper mOpenHelper = new SmartWatchDBHelper(context);

        // Gets the data repository in write mode
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        boolean operateflag = false;
        try {
            ContentValues cv = new ContentValues();
            String TYPEID = sm.getAppTypeId();
            // A null or empty TYPEID leaves the table untouched and returns false.
            if (null != TYPEID && !"".equals(TYPEID)) {
                StringBuilder sb = new StringBuilder();
                sb.append("TYPEID");
                sb.append("=");
                // Escapes TYPEID into a quoted literal with inner quotes doubled, so watch'1
                // becomes TYPEID='watch''1' and no selection arguments are needed.
                DatabaseUtils.appendEscapedSQLString(sb, TYPEID);
                cv.put("TYPEID", sm.getAppTypeId());
                cv.put("ISENABLED", sm.getAppIsEnable());
                cv.put("ISNOTTIFICATION", sm.getAppIsNotify());
                cv.put("ISNEWEVENT", sm.getAppIsNewEvent());
                // Rewrites all four columns of every row with this TYPEID, including TYPEID itself
                // with the same value; zero matching rows still returns true.
                db.update("SMART", cv, sb.toString(), null);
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
     * 删除一条记录
     */
    public static boolean delete(Context context, String TYPEID) {
        SmartWatchDBHelper mOpenHelper = new SmartWatchDBHelper(context);

        // Gets the data repository in write mode
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        boolean operateflag = false;
        try {
            // String.valueOf makes a null TYPEID the text "null", so only rows whose TYPEID is
            // literally that are deleted.
            String delete_where_str = "TYPEID=?";
            db.delete("SMART", delete_where_str, new String[]{String.valueOf(TYPEID)});
            operateflag = true;// 删除成功
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            mOpenHelper.close();
        }
        return operateflag;
    }

    public static boolean DelALL(Context context) {
        SmartWatchDBHelper mOpenHelper = new SmartWatchDBHelper(context);
        // Gets the data repository in write mode
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        boolean operateflag = false;
        try {
            // A null where clause deletes every SMART row, while SMARTLIST is left as it is.
            db.delete("SMART", null, null);
            operateflag = true;// 删除成功
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            mOpenHelper.close();
        }
        return operateflag;
    }

    /**
     * 根据镖式ID查找记录
     */
    public static SmartWatchBaseInfo getFileInfoByName(Context context, String strTpyeID) {
        SmartWatchDBHelper mOpenHelper = new SmartWatchDBHelper(context);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cur = null;
        SmartWatchBaseInfo sm = null;
        try {
            String[] col = {"ID", "TYPEID", "ISENABLED", "ISNOTTIFICATION", "ISNEWEVENT"};
            String where_str = "TYPEID=?";
            String[] where_args = {String.valueOf(strTpyeID)};
            cur = db.query("SMART", col, where_str, where_args, null, null, null);
            // Reads only the first matching row, by position in col: 1 TYPEID, 2 ISENABLED, 3
            // ISNOTTIFICATION, 4 ISNEWEVENT. Null is returned when nothing matches or the query
            // throws.
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                String tpypid = cur.getString(1);
                int isenabled = cur.getInt(2);
                int isnottification = cur.getInt(3);
                int isnewevent = cur.getInt(4);
                sm = new SmartWatchBaseInfo(tpypid, isenabled, isnottification, isnewevent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            db.close();
            mOpenHelper.close();
        }
        return sm;
    }

    /**
     * 获取记录
     */
    public static SmartWatchBaseInfo[] getFileInfoList(Context context, int order) {
        SmartWatchDBHelper mOpenHelper = new SmartWatchDBHelper(context);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor cur = null;
        SmartWatchBaseInfo[] smlist = null;
        try {
            String[] col = {"ID", "TYPEID", "ISENABLED", "ISNOTTIFICATION", "ISNEWEVENT"};
            String order_str = "";
            // Orders 0 and 1 both put enabled rows first (ISENABLED DESC); any other value leaves
            // order_str empty, so no sort is requested and SQLite decides the row order.
            if (order == 0)          //镖式使能
                order_str = "ISENABLED DESC";
            if (order == 1)
                order_str = "ISENABLED DESC";
            cur = db.query("SMART", col, null, null, null, null, order_str);
            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty array is returned.
            cur.moveToFirst();
            // Sized from getCount, so k never passes the end while the loop visits each row once.
            smlist = new SmartWatchBaseInfo[cur.getCount()];
            int k = 0;
            while (!cur.isAfterLast()) {
                String AppTypeId = cur.getString(1);
                int IsEnable = cur.getInt(2);
                int IsNotify = cur.getInt(3);
                int IsNewEvent = cur.getInt(4);
                smlist[k++] = new SmartWatchBaseInfo(AppTypeId, IsEnable, IsNotify, IsNewEvent);
                cur.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
            if (db != null)
                db.close();
            if (mOpenHelper != null)
                mOpenHelper.close();
        }
        // Null only when the query or the array setup throws; a throw inside the loop returns the
        // array with its later slots still null.
        return smlist;
    }

    /**
     * 获取表里的记录条数
     */
    public static int getFileInfoCount(Context context) {
        SmartWatchDBHelper mOpenHelper = new SmartWatchDBHelper(context);

        // Gets the data repository in write mode
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        Cursor cur = null;
        try {
            String[] col = {"ID"};
            // Counts rows by fetching the ID column of every row and taking the cursor size, e.g.
            // three rows give 3.
            cur = db.query("SMART", col, null, null, null, null, null);
            if (cur == null)
                return 0;
            // The finally block still closes the cursor, database and helper after this value is
            // chosen.
            return cur.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cur != null)
                cur.close();
            if (db != null)
                db.close();
            if (mOpenHelper != null)
                mOpenHelper.close();
        }
    }

    //更新设置项
    public static boolean updateType(Context context, String TYPEID, String strName, int value) {
        SmartWatchDBHelper mOpenHelper = new SmartWatchDBHelper(context);

        // Gets the data repository in write mode
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        boolean operateflag = false;
        try {
            ContentValues cv = new ContentValues();
            // strName is used as the column name and value as its new integer, e.g. ("w1",
            // "ISENABLED", 0) sets ISENABLED=0 where TYPEID='w1'; a null or empty TYPEID returns
            // false.
            if (null != TYPEID && !"".equals(TYPEID)) {
                StringBuilder sb = new StringBuilder();
                sb.append("TYPEID");
                sb.append("=");
                DatabaseUtils.appendEscapedSQLString(sb, TYPEID);
                cv.put(strName, value);
                // An unknown column name makes update throw, and the catch turns that into false.
                db.update("SMART", cv, sb.toString(), null);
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
}
