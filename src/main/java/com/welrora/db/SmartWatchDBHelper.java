/*
 * Opens the smartwatch.db SQLite file and, when it is first created, builds two tables: SMART,
 * holding integer flags per TYPEID, and SMARTLIST, holding text contents keyed by TYPEID and
 * KINDID.
 */
package com.welrora.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SmartWatchDBHelper extends SQLiteOpenHelper {
    private static final String SQL_CREATE_TABLE_SMART = "CREATE TABLE IF NOT EXISTS SMART(ID INTEGER PRIMARY KEY AUTOINCREMENT,TYPEID TEXT,ISENABLED INTEGER,ISNOTTIFICATION INTEGER,ISNEWEVENT INTEGER);";
    private static final String SQL_CREATE_TABLE_SMARTLIST = "CREATE TABLE IF NOT EXISTS SMARTLIST(ID INTEGER PRIMARY KEY AUTOINCREMENT,TYPEID TEXT,KINDID TEXT,ALLCONTENTS TEXT);";

    public static final String DATABASE_NAME = "smartwatch.db";
    public static final int DATABASE_VERSION = 1;

    private static final String TAG = "SmartWatchDBHelper";


    /**
     * Package-private, so only the table helpers in this package construct it, and each of their
     * calls builds a fresh instance.
     */
    SmartWatchDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_SMART);
        db.execSQL(SQL_CREATE_TABLE_SMARTLIST);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
