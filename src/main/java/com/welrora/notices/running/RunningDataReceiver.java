/*
 * Writes one running-data record from the watch into the running-data content provider, either on
 * its own thread through start or synchronously through receive. A record with a null or empty
 * date, or the date string 00000000, is dropped with no write and no broadcast. Otherwise the date
 * is converted to milliseconds and an existing row for that date and device is looked up. The
 * record then either updates that row or is inserted, and ACTION_RECEIVED is broadcast.
 */
package com.welrora.notices.running;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.welrora.smartwatch.content.RunningDataContentProvider;
import com.welrora.util.TypeConvertUtil;
import com.welrora.util.WLog;

public class RunningDataReceiver extends Thread{
	private static final String TAG= RunningDataReceiver.class.getSimpleName();
	/**
	 * Intent action sent after each stored record, prefixed with this class's full name.
	 */
	public static final String ACTION_RECEIVED = RunningDataReceiver.class.getName() + ".ACTION_RECEIVED";
	private RunningDataItem dataItem;
	private Context mContext;
	public RunningDataReceiver(Context context,RunningDataItem  dataItem)
	{
		mContext = context;
		this.dataItem=dataItem;
	}
	@Override
	public void run() {
		receive(dataItem);
		super.run();
	}
	public void receive(RunningDataItem data)
	{
		if (data != null)
		{
			String theDate = data.getDate();
			if (theDate != null && !"".equals(theDate))
			{
				WLog.d(TAG, "接收到date:"+theDate+"的数据");
				if (!"00000000".equals(theDate))
				{
					ContentValues values = new ContentValues();
					values.put("RUN_STEPS",
							data.getSteps());
					values.put("RUN_CALORIES",
							data.getCalories());
					values.put("RUN_DISTANCE",
							data.getDistance());
					values.put("RUN_TIMELEN",
							data.getTimelen());
					values.put("RUN_DEVICENAME", data.getDevicename());
					// Stored as milliseconds from getMils, the same form that Fragment2 and
					// getLatestDate read from RUN_DATE.
					values.put("RUN_DATE",
							TypeConvertUtil.getMils(theDate));

					// The existence check and the update match on RUN_DATE and RUN_DEVICENAME: one
					// row per day and watch.
					Cursor c = mContext.getContentResolver().query(RunningDataContentProvider.CONTENT_URI, new String[] {
									"RUN_DATE"
							}, "RUN_DATE=? AND RUN_DEVICENAME=?",
							new String[] {
									TypeConvertUtil.getMils(theDate).toString(), String.valueOf(data.getDevicename())
							}, null);
					if (c != null && c.getCount() > 0)
					{
						// The cursor is only needed for its row count, so it is closed before the
						// update runs.
						c.close();
						int ret = mContext.getContentResolver().update(
								RunningDataContentProvider.CONTENT_URI, values, "RUN_DATE=? AND RUN_DEVICENAME=?",
								new String[] {
										TypeConvertUtil.getMils(theDate).toString(), String.valueOf(data.getDevicename())
								});
						WLog.d(TAG, "udpate row count: "+ret);
					}
					else
					{
						if (c != null)
						{
							c.close();
						}
						Uri ret = mContext.getContentResolver().insert(RunningDataContentProvider.CONTENT_URI, values);
						if (ret != null)
						{
							WLog.d(TAG, "inserted "+ret );
						}
					}
					// Sent after either an update or an insert, even when insert returned null.
					mContext.sendBroadcast(new Intent(ACTION_RECEIVED));
				}
			}


		}
	}
}
