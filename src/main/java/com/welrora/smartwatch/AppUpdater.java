/*
 * Checks a remote XML version file for a newer build of this app, downloads the new APK to a
 * temporary folder on external storage, and opens it with the system installer. Callers get one
 * shared instance through newInstance, run checkUpdate, then startDownload, then startUpgrade once
 * the Handler gets the finished message; cancelDownload may run from any thread during the
 * download. The parsed VersionConfig in newVer and the downloadFlag are the state that links these
 * steps, and both stay on the shared instance between calls.
 */
package com.welrora.smartwatch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.welrora.util.WLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppUpdater {
	private static final String TAG = AppUpdater.class.getSimpleName();
	private Context mContext;
	private Handler mHandler;

	// SD卡根目录下的临时下载目录
	public static final String LOCAL_TEMP_DIR = Environment
			.getExternalStorageDirectory() + "/.mtt/";
	// 版本.xml文件的http访问路径
	public static final String VERSION_INFO_URL = "http://updates.example/bpm/version.xml";
	public static final String APP_UPGRADE_CONFIRM = AppUpdater.class.getName()
			+ ".APP_UPGRADE_CONFIRM";

	/**
	 * Volatile so that a cancel set on one thread is seen by the download loop running on another.
	 */
	private volatile boolean downloadFlag = false; // 是否继续下载，false时停止下载

	VersionConfig newVer;
	static AppUpdater instance;

	private AppUpdater(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * Builds the object only once, but every call swaps in the given Context and Handler, so
	 * progress messages go to the latest caller while newVer carries over.
	 */
	public static AppUpdater newInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new AppUpdater(context, handler);
		}
		instance.mContext = context;
		instance.mHandler = handler;
		return instance;
	}

	/**
	 * Runs the check on a new thread because it does network I/O; the result is only logged.
	 */
	public void checkUpdate(final boolean showNoneedUpdateToast) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (checkNewVersion()) {
					WLog.d(TAG, "弹出升级确认提示框");
				} else {
					WLog.d(TAG, "不需要升级");
				}
			}
		}) {
		}.start();
	}

	private boolean checkNewVersion() {
		WLog.d(TAG, "从网络检查是否有新版本");
		try {
			URL myURL = new URL(VERSION_INFO_URL);
			HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "application/xml");
			InputStream inStream = null;
			// On a non-OK response inStream stays null, so newVer keeps its earlier value, or null
			// if no check ever succeeded.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inStream = conn.getInputStream();
			}
			if (inStream != null) {
				newVer = new VersionConfig();
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(inStream, "utf-8");
				int eventCode = parser.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_DOCUMENT:
						WLog.d(TAG, "读到START_DOCUMENT");
						break;
					// nextText reads the element's text, and a tag matched again later overwrites
					// the earlier value.
					case XmlPullParser.START_TAG:
						if ("name".equals(parser.getName())) {
							newVer.setName(parser.nextText());
						} else if ("code".equals(parser.getName())) {
							newVer.setCode(Integer.parseInt(parser.nextText()));
						} else if ("url".equals(parser.getName())) {
							newVer.setUrl(parser.nextText());
						}
						break;
					}
					eventCode = parser.next();
				}
				inStream.close();
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		try {
			int oldVersionCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
			// The remote code must be strictly greater than the installed versionCode: installed 5
			// with remote 6 returns true, while 6 against 6 returns false.
			if (newVer != null && newVer.getCode() > oldVersionCode) {
				WLog.d(TAG, "有新版本，询问是否需要升级？");
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Does nothing until a check has filled newVer.
	 */
	public void startDownload() {
		if (newVer != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						File dir = new File(LOCAL_TEMP_DIR);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// Set before down_file starts, because its loop only runs while the flag
						// is true.
						setDownloadFlag(true);
						down_file(newVer.getUrl(), LOCAL_TEMP_DIR);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 根据URL解析文件名
	 * 
	 * @param url
	 * @return
	 */
	private String getFileName(String url) {
		// With no slash, lastIndexOf gives -1 and the whole string is returned.
		int posStart = url.lastIndexOf("/");
		String name = url.substring(posStart + 1);
		WLog.d(TAG, "file name: " + name);
		return name;
	}

	/**
	 * @param urlStr
	 *            APK文件URL
	 * @param path
	 *            本地SD卡路径
	 * @throws IOException
	 */
	private void down_file(String urlStr, String path) throws IOException {
		// Takes the name the same way as getFileName, so startUpgrade looks for the same file that
		// this method writes.
		String filename = urlStr.substring(urlStr.lastIndexOf("/") + 1);
		URL myURL = new URL(urlStr);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		int fileSize = conn.getContentLength(); // 根据响应获取文件大小, -1 when the server does not give it
		if (is == null)
			throw new RuntimeException("stream is null");
		FileOutputStream fos = new FileOutputStream(path + filename);
		// 把数据存入路径+文件名
		byte buf[] = new byte[1024];
		int downLoadedFileSize = 0; // 已经下载好的大小
		// 0: 开始, 1: 进度, 2: 完成
		sendMsg(0, 0);
		// The flag is checked before each read, so a cancel stops the loop after at most one more
		// 1024-byte chunk, and no finished message is sent.
		while (downloadFlag) {
			int numread = is.read(buf);
			if (numread != -1) {
				fos.write(buf, 0, numread);
				downLoadedFileSize += numread;
				WLog.d(TAG, "downloaded: " + downLoadedFileSize);
				// For a 2048-byte file with 1024 bytes read, this gives 1024 / 2048 * 100 = 50.
				// When the length is unknown (-1), it reports 0.
				sendMsg(1, fileSize > 0
						? (int) (downLoadedFileSize * 1f / fileSize * 100) : 0);
			} else {
				// A read of -1 means the stream has ended, so the finished message is sent before
				// the loop breaks.
				sendMsg(2, 0);
				try {
					is.close();
				} catch (Exception ex) {
					WLog.d(TAG, "error: " + ex.getMessage());
				}
				break;
			}
		}
		try {
			fos.close();
			is.close();
		} catch (Exception ex) {
			WLog.d(TAG, "error: " + ex.getMessage());
		}
	}

	/**
	 * The what code carries the stage, and the percentage goes in the Bundle under "progress". The
	 * Handler runs this on its own thread.
	 */
	private void sendMsg(int flag, int progerss) {
		WLog.d(TAG, "progerss: " + progerss);
		Message msg = new Message();
		msg.what = flag;
		Bundle bd = new Bundle();
		bd.putInt("progress", progerss);
		msg.setData(bd);
		mHandler.sendMessage(msg);
	}

	/**
	 * Needs newVer to be set, and the APK to have been fully written by down_file under the same
	 * name.
	 */
	public void startUpgrade() {
		String fileName = LOCAL_TEMP_DIR + this.getFileName(newVer.getUrl());
		File apkfile = new File(fileName);
		Uri uri = Uri.fromFile(apkfile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	public void cancelDownload() {
		setDownloadFlag(false);
	}

	/**
	 * @return the downloadFlag
	 */
	public boolean isDownloadFlag() {
		return downloadFlag;
	}

	/**
	 * @param downloadFlag
	 *            the downloadFlag to set
	 */
	public void setDownloadFlag(boolean downloadFlag) {
		this.downloadFlag = downloadFlag;
	}

	class VersionConfig {
		private String name;
		private int code;
		private String url;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

	}

}
