package com.welrora.smartwatch.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.welrora.modle.RunningData;

/**
 * Running records received from the watch, one row per date and watch, kept in runningdata.db.
 * RUN_DATE holds the local midnight of the day in milliseconds.
 */
public class RunningDataContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.selnedor.smartwatch.runningdata";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/running");
	private static final String TABLE = "RUNNING";
	private DBHelper mHelper;

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, "runningdata.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + "(" + RunningData.COLUMN_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," + RunningData.RUN_DATE + " INTEGER,"
					+ RunningData.RUN_STEPS + " INTEGER," + RunningData.RUN_CALORIES + " INTEGER,"
					+ RunningData.RUN_DISTANCE + " INTEGER," + RunningData.RUN_TIMELEN + " INTEGER,"
					+ RunningData.RUN_DEVICENAME + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
				null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + AUTHORITY;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
		return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}
}
