package com.welrora.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ServiceUitl {

	/** Dates sent to the watch: 14 digits of local time, as NotificationService also writes them. */
	private static final String WATCH_DATE_FORMAT = "yyyyMMddHHmmss";

	/**
	 * 服务是否在运行：className 为服务类的完整类名
	 */
	public static boolean isServiceRunning(List<ActivityManager.RunningServiceInfo> mServiceList, String className) {
		if (mServiceList == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : mServiceList) {
			if (info.service != null && className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 毫秒数（数据库里的日期）转成手表用的 yyyyMMddHHmmss；没有日期时为空串
	 */
	public static String getDateTimeStr(String millis) {
		if (millis == null || millis.equals("")) {
			return "";
		}
		return new SimpleDateFormat(WATCH_DATE_FORMAT).format(new Date(Long.parseLong(millis)));
	}

	/**
	 * 日程状态：1 已结束，2 进行中，4 未开始。没有结束时间的日程以开始时间作结束。
	 */
	public static String getDateendsate(String dtstart, String dtend) {
		long start = Long.parseLong(dtstart);
		long end = (dtend == null || dtend.equals("")) ? start : Long.parseLong(dtend);
		long now = System.currentTimeMillis();
		if (now > end) {
			return "1";
		} else if (now >= start) {
			return "2";
		}
		return "4";
	}

	/**
	 * 日程提醒的时刻（毫秒数字符串）：日程开始时
	 */
	public static String getDateCall(String dtstart) {
		return String.valueOf(Long.parseLong(dtstart));
	}

	/**
	 * 按名字取字符串资源；没有这个资源时返回名字本身
	 */
	public static String getStringByName(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", "com.selnedor.smartwatch");
		if (id == 0) {
			return name;
		}
		return context.getResources().getString(id);
	}
}
