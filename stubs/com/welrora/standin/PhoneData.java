/*
 * Stand-in (test scope) for the phone's own data providers, which are not part of this app: SMS,
 * call log, contacts (contacts, data, phones, groups), SIM contacts, calendar and the gallery's
 * external images (which, as for an app of the code's target, take a file path). One small SQLite
 * provider stores the rows inserted through it, answers queries (projection, selection, sort order
 * with "limit") for real, notifies observers on change, and opens a gallery image's file for
 * reading (content://media/external/images/media/N).
 */
package com.welrora.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class PhoneData extends ContentProvider {

	private static final String[] AUTHORITIES = { "sms", "call_log", "com.android.contacts", "icc", "com.android.calendar", "media" };
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";

	private static final String[] TABLES = {
			"sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER, date INTEGER, read INTEGER DEFAULT 0,"
					+ " status INTEGER DEFAULT -1, type INTEGER DEFAULT 1, body TEXT, seen INTEGER DEFAULT 0)",
			"calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER DEFAULT 0, type INTEGER, new INTEGER DEFAULT 1, name TEXT)",
			"contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER DEFAULT 0, photo_id INTEGER)",
			"data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, data1 TEXT, display_name TEXT)",
			"groups (_id INTEGER PRIMARY KEY, title TEXT)",
			"adn (_id INTEGER PRIMARY KEY, name TEXT, number TEXT, display_name TEXT, has_phone_number INTEGER DEFAULT 1,"
					+ " contact_id INTEGER, raw_contact_id INTEGER, data1 TEXT)",
			"calendars (_id INTEGER PRIMARY KEY, name TEXT, calendar_displayName TEXT)",
			"events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER,"
					+ " hasAlarm INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)",
			"reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)",
			"external (_id INTEGER PRIMARY KEY, mime_type TEXT, _data TEXT)" };

	private SQLiteDatabase db;

	/** Registers one provider for all the phone's data authorities. */
	public static PhoneData install() {
		ProviderInfo info = new ProviderInfo();
		info.authority = String.join(";", AUTHORITIES);
		PhoneData provider = Robolectric.buildContentProvider(PhoneData.class).create(info).get();
		for (String authority : AUTHORITIES) {
			ShadowContentResolver.registerProviderInternal(authority, provider);
		}
		return provider;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table);
		}
		return true;
	}

	/** The table a URI names, the rows it narrows to, and the values its rows carry. */
	private static final class Target {
		String table;
		String where;
		ContentValues fixed = new ContentValues();
	}

	private static Target target(Uri uri) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		Target t = new Target();
		switch (uri.getAuthority()) {
		case "sms":
			t.table = "sms";
			if ("inbox".equals(first)) {
				t.where = "type=1";
				t.fixed.put("type", 1);
			} else if ("sent".equals(first)) {
				t.where = "type=2";
				t.fixed.put("type", 2);
			}
			break;
		case "call_log":
			t.table = "calls";
			break;
		case "icc":
			t.table = "adn";
			break;
		case "com.android.contacts":
			t.table = first;
			if ("data".equals(first) && path.size() > 1 && "phones".equals(path.get(1))) {
				t.where = "mimetype='" + PHONE + "'";
				t.fixed.put("mimetype", PHONE);
			}
			break;
		default:
			t.table = first;
		}
		String last = path.isEmpty() ? "" : path.get(path.size() - 1);
		if (path.size() > 1 && last.matches("\\d+")) {
			t.where = (t.where == null ? "" : t.where + " AND ") + "_id=" + last;
		}
		return t;
	}

	private static String and(String a, String b) {
		if (a == null || a.isEmpty()) {
			return b;
		}
		return b == null || b.isEmpty() ? a : "(" + a + ") AND (" + b + ")";
	}

	/**
	 * No permission is checked here; Android's SMS, contacts and calendar providers throw
	 * SecurityException to an app without the matching permission.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = target(uri);
		return db.query(t.table, projection, and(t.where, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = target(uri);
		ContentValues row = new ContentValues(values);
		row.putAll(t.fixed);
		long id = db.insert(t.table, null, row);
		changed(uri);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		int n = db.update(t.table, values, and(t.where, selection), selectionArgs);
		changed(uri);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		int n = db.delete(t.table, and(t.where, selection), selectionArgs);
		changed(uri);
		return n;
	}

	private void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
		Uri base = new Uri.Builder().scheme("content").authority(uri.getAuthority())
				.appendPath(uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0)).build();
		if (!base.equals(uri)) {
			getContext().getContentResolver().notifyChange(base, null);
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try (Cursor c = query(uri, new String[] { "_data" }, null, null, null)) {
			if (!c.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, whereas Android's providers return a MIME type for the URIs they
		// serve.
		return null;
	}
}
