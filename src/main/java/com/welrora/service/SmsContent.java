/*
 * Both reads run the same query, sorted by descending _id, and look only at the first row.
 * getLastDbid gives the newest id, and getLastSmsInfo turns that row into an SmsInfo with the
 * contact name looked up.
 */
package com.welrora.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads SMS rows from the given content://sms/... uri, newest (highest _id) first.
 */
public class SmsContent {
	private Context mContext;
	private Uri uri;

	public SmsContent(Context context, Uri uri) {
		this.mContext = context;
		this.uri = uri;
	}

	/**
	 * The order of this projection fixes the column indices below: 0 _id, 1 address, 2 body, 3
	 * date, 4 type.
	 */
	private Cursor queryNewest() {
		return mContext.getContentResolver().query(uri,
				new String[] { "_id", "address", "body", "date", "type" }, null, null, "_id desc");
	}

	/**
	 * The _id of the newest row, 0 when there is none.
	 */
	public int getLastDbid() {
		int id = 0;
		Cursor cursor = queryNewest();
		// A null cursor and an empty result both leave the id at 0.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}

	/**
	 * The newest row as a one-element list (empty when there is none); the name is the matching
	 * contact's, or null.
	 */
	public List<SmsInfo> getLastSmsInfo() {
		List<SmsInfo> infos = new ArrayList<SmsInfo>();
		Cursor cursor = queryNewest();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String address = cursor.getString(1);
				// Only the first matching contact name is used. When none matches, the name is
				// null.
				ArrayList<String> names = BtServicUtil.getContactNameFromPhoneBook(mContext, address);
				infos.add(new SmsInfo(cursor.getInt(0), address, names.size() > 0 ? names.get(0) : null,
						cursor.getString(2), cursor.getString(3), cursor.getInt(4)));
			}
			cursor.close();
		}
		return infos;
	}
}
