/*
 * Asks the connected watch to send running data over Bluetooth, both on a schedule and once for
 * history. As a Runnable, run checks the clock and then re-posts itself on the given Handler every
 * DELAY milliseconds. At minute 00 of any hour it calls requestData(0); at 00:00 it calls
 * requestData(1) first and requestData(0) three seconds later. requestHistoryData, guarded by an
 * app-wide flag, works out how many days to ask for from the newest RUN_DATE in the provider.
 * requestData sends nothing unless the Bluetooth core reports state 3.
 */
package com.welrora.notices.running;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.welrora.service.BtServicUtil;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.smartwatch.content.RunningDataContentProvider;
import com.welrora.util.TypeConvertUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RunningDataRequest implements Runnable {

	private static final String TAG = RunningDataRequest.class
			.getSimpleName();
	/**
	 * Polling period in milliseconds; because it is shorter than a minute, the minute-00 check can
	 * match on more than one tick.
	 */
	private static long DELAY= 30000;
	private Handler mHandler;
	private Context mContext;

	public RunningDataRequest(Handler handler,Context context) {
		mHandler = handler;
		mContext= context;
	}

	public void run() {
		if (isHourly()) {
			if (isZeroHour()) {
				requestData(1);
				mHandler.postDelayed(new Runnable() {
					public void run() {
						requestData(0);
					}
				}, 3000);
			} else {
				requestData(0);
			}
		}
		// Re-posted on every run, whether or not a request went out, so polling continues as a
		// loop on mHandler.
		mHandler.postDelayed(this, DELAY);
	}

	private boolean isHourly() {
		boolean ret = false;
		SimpleDateFormat sdf = new SimpleDateFormat("mm");
		String minuteStr = sdf.format(new Date());
		if ("00".equals(minuteStr)) {
			ret = true;
		}
		return ret;
	}

	private boolean isZeroHour() {
		boolean ret = false;
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		String hourStr = sdf.format(new Date());
		if ("00".equals(hourStr)) {
			ret = true;
		}
		return ret;
	}

	public static void requestHistoryData(Context context) {
		if (!SmartWatchApp._flagRunningRequestHistoryData) {
			// Set before the provider lookup, so even when parsing fails no further history
			// request is made while the flag stays true.
			SmartWatchApp._flagRunningRequestHistoryData = true;// 请求一次

			String lastDate = getLatestDate(context);
			if ("".equals(lastDate)) {
				Log.d(TAG, "还没有数据，请求最近30天的");
				requestData(30);
			} else {
				Date todayDt = new Date();
				Date lastDateDt;
				try {
					lastDateDt = new SimpleDateFormat("yyyyMMdd").parse(lastDate);
					// The count is clamped to 0..30. Newest data three days before today gives 2,
					// and data from yesterday gives 0, which sends the same 0x01 command as the
					// hourly request.
					int days = (int) days(lastDateDt, todayDt);

					if (days < 0) {
						days = 0;
					}
					if (days > 30) {
						days = 30;
					}
					Log.d(TAG, "有数据(最新数据为"+lastDate+")，请求最近"+ days + "天的");
					requestData(days);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void requestData(int days) {
		// state 3: watch connected
		if (SmartWatchApp.bluetoothCore != null && SmartWatchApp.bluetoothCore.getState() == 3 )
		{
			// A positive count is sent as a two-digit string under command 0x00, so 7 becomes 07
			// and 30 stays 30; zero or less sends command 0x01 with a single empty payload.
			if (days > 0) {
				String dayStr;
				if (days < 10) {
					dayStr = "0" + days;
				} else {
					dayStr = "" + days;
				}
				ArrayList<String> sendmsg = new ArrayList<String>();
				sendmsg.add(dayStr);
				ArrayList<String> sendmsgcmd = new ArrayList<String>();
				sendmsgcmd.add("0x00");
				BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "runningID",0);
			}else{
				ArrayList<String> sendmsgcmd = new ArrayList<String>();
				sendmsgcmd.add("0x01");
				ArrayList<String> emptyData = new ArrayList<String>();
				emptyData.add("");
				BtServicUtil.SendAllMsgs(emptyData, sendmsgcmd, "runningID",0);
			}
		}
	}

	public static String getLatestDate(Context context)
	{
		String ret = "";
		Cursor c = context.getContentResolver().query(RunningDataContentProvider.CONTENT_URI, new String[] {
				"RUN_DATE"
		}, null, null, "RUN_DATE DESC");
		// Sorted by RUN_DATE descending, so the first row holds the newest stored date; with no
		// rows the result stays empty.
		if (c != null && c.moveToNext())
		{
			Long ms = c.getLong(c
                    .getColumnIndex("RUN_DATE"));
			ret = TypeConvertUtil.formatDate0(ms);
			// A stored date that formats as 00000000 counts as no data.
			if ("00000000".equals(ret))
			{
				ret = "";
			}
		}

		if (c != null)
		{
			c.close();
		}
		return ret;
	}

	/**
	 * 求出两个时间之间的天数减一;如果形参一大于形参二,天数就是负数.
	 */
	public static long days(Date date1, Date date2)
	{
		// Each time is converted to whole days since the epoch before subtracting, so the result
		// counts day boundaries crossed rather than 24-hour spans.
		long days = date2.getTime() / (1000 * 60 * 60 * 24) - date1.getTime() / (1000 * 60 * 60 * 24);
		days = days - 1;
		return days;
	}
}
