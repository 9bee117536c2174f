/*
 * Copies debug and error messages to logcat and to a per-day file on external storage. The static
 * block opens the file once, when the class loads, and names it from the load date, so a process
 * running past midnight keeps writing to the earlier day's file. d and e both route through
 * writeLogToFile, which writes nothing when the file failed to open. close releases the stream.
 */
package com.welrora.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WLog {

	private static final String TAG = WLog.class.getSimpleName();
	public static final boolean LOGABLE = true;
	public static String LOG_FILE_PATH = Environment
			.getExternalStorageDirectory() + "/smartwatch-log-";
	/**
	 * The stream is opened in append mode and stays null if the file cannot be created or opened.
	 */
	static FileOutputStream fw;
	static {
		try {
			Log.d(TAG, "log file path:" + LOG_FILE_PATH
					+ new SimpleDateFormat("yyyyMMdd").format(new Date()));
			File f = new File(LOG_FILE_PATH
					+ new SimpleDateFormat("yyyyMMdd").format(new Date()));
			if (!f.exists()) {
				Log.d(TAG, "log file not exist , create it !");
				f.createNewFile();
			}
			fw = new FileOutputStream(f, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void d(String tag, String msg) {
		if (LOGABLE) {
			Log.d(tag, msg);
			writeLogToFile(Log.DEBUG, tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LOGABLE) {
			Log.e(tag, msg);
			writeLogToFile(Log.ERROR, tag, msg);
		}
	}

	private static void writeLogToFile(int logLevel, String tag, String logMsg) {
		if (fw == null) {
			Log.e(TAG, "日志文件null");
		} else {
			try {
				String levelTag = "[D]";
				if (logLevel == Log.ERROR) {
					levelTag = "[E]";
				}
				// Each line holds the level tag, the tag in brackets, a yyyy-MM-dd HH:mm:ss
				// timestamp, a colon and the message, and ends in CRLF. The bytes are encoded with
				// the platform default charset.
				fw.write(new StringBuilder(levelTag).append("[").append(tag).append("]")
						.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date())).append(":").append(logMsg)
						.append("\r\n").toString().getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	} 
	
	/**
	 * fw is not reset to null, so writes after close reach the closed stream, and the IOException
	 * they raise is printed.
	 */
	public static void close(){
		if(fw!=null){
			try {
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
