/*
 * Runs the phone side of the watch link as a started service. onStart hands this service's Handler
 * to the shared Bluetooth core and connects to the address passed in the intent. The Handler then
 * gets connection-state changes and raw reads; each read is split into fields by
 * BtServicUtil.getCmdAcceptMsg and routed by a group code and a sub-code to calls, broadcasts,
 * ringer changes, media keys, running-data storage or firmware handling. Once the link is up and
 * pairing allows it, connectedInit registers a receiver that starts the feature services enabled
 * in the database and schedules follow-up queries. State is shared through static fields on
 * SmartWatchApp, and onDestroy reads those flags to decide whether to close or restart the base
 * service.
 */
package com.welrora.service;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.welrora.db.SmartWatchTableHelper;
import com.welrora.modle.SmartWatchBaseInfo;
import com.welrora.notices.running.RunningDataItem;
import com.welrora.notices.running.RunningDataReceiver;
import com.welrora.notices.running.RunningDataRequest;
import com.welrora.smartwatch.AppUpdater;
import com.welrora.smartwatch.FirmwareUpdater;
import com.welrora.smartwatch.MusicTool;
import com.welrora.smartwatch.MyCamera;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.smartwatch.music.MusicService;
import com.welrora.util.ServiceUitl;
import com.welrora.util.WLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SmartService extends Service {

	public String TAG = SmartService.class.getSimpleName();
	/**
	 * Created here but only registered in connectedInit, so unregSmartwatchReceiver catches the
	 * exception thrown when it was never registered.
	 */
	SmartWatchReceiver mSmartWatchReceiver = new SmartWatchReceiver();
	/**
	 * Holds text from the watch that has not been consumed yet. After every read it is cleared and
	 * refilled with the remainder returned in field 1, so a command split across two reads is
	 * joined on the next one.
	 */
	ArrayList<String> CMDArrayList = new ArrayList<String>();
	public Timer mTimer = new Timer();
	/**
	 * Set only from the "BlueAddress" extra in onStart. onDestroy passes it on when it restarts
	 * the base service, so it stays "" if no valid address ever arrived.
	 */
	public String blueToothAddress = "";
	/**
	 * Resolved from the address in onStart and used later to tag running data with the device
	 * name. It stays null if the adapter was missing.
	 */
	public BluetoothDevice device;
	ActivityManager mActivityManager = null;
	List<ActivityManager.RunningServiceInfo> mServiceList;
	private Context mContext;
	/**
	 * Posted on mHandler 2000 ms after each connection; onDestroy removes it with removeCallbacks.
	 */
	RunningDataRequest runningRequester;
	Runnable requestRunningHistory;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "SmartService");
		// Kept so the anonymous runnables and receivers below can reach the service as a Context.
		mContext = this;
		mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Gets mHandler, so it runs on the same looper as the command handling.
		runningRequester = new RunningDataRequest(mHandler, mContext);
		requestRunningHistory = new Runnable() {
			@Override
			public void run() {
				RunningDataRequest.requestHistoryData(mContext);
			}
		};
		// Both receivers live for the whole life of the service; unreg removes them in onDestroy.
		reg();
		reg1();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// The system can restart a started service with a null intent. Such starts, and starts
		// without an action, are ignored before any shared flag changes.
		if (intent == null || intent.getAction() == null)
			return;

		SmartWatchApp.stopboolsmart = true;

		if ("android.intent.action.smartService".equals(intent.getAction()) && SmartWatchApp.bluetoothCore != null) {

			// The core must report to this handler before connect is called, or the first state
			// change and reads would go elsewhere.
			SmartWatchApp.bluetoothCore.setmHandler(mHandler);

			// Gives each new connection an empty shared output buffer.
			setmOutStringBuffer(new StringBuffer(""));

			Bundle bd = intent.getExtras();

			if (bd != null) {
				String mac = bd.getString("BlueAddress");
				// A missing or empty address ends the start here. The handler and buffer have
				// already been switched over, but no connect is attempted.
				if (mac != null && !"".equals(mac)) {
					blueToothAddress = mac;
				} else {
					return;
				}

				SmartWatchApp.bluetoothCore.cehckIsPaired(blueToothAddress);

				if (SmartWatchApp.mBluetoothAdapter != null) {
					// getRemoteDevice builds the device object from the address string. The
					// connect result arrives later as MESSAGE_STATE_CHANGE on mHandler.
					device = SmartWatchApp.mBluetoothAdapter
							.getRemoteDevice(mac);
					if (device != null) {
						SmartWatchApp.bluetoothCore.connect(device);
						SmartWatchApp.iseixt = true;
					}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is not supported.
		return null;
	}

	@Override
	public void onDestroy() {
		WLog.e(TAG, "onDestroy");

		// Receivers go first so no broadcast reaches a service that is being torn down.
		unreg();
		mTimer.cancel();

		// mHandler can still hold these delayed posts; removing them keeps the running and weather
		// requests from firing after the service is gone.
		mHandler.removeCallbacks(runningRequester);
		mHandler.removeCallbacks(requestRunningHistory);
		mHandler.removeCallbacks(checkWeather);

		Intent locIntent = new Intent("android.intent.action.smartService.stop");
		sendBroadcast(locIntent);
		SmartWatchApp.iseixt = false;
		SmartWatchApp.stopboolsmart = false;

		// With isTrueStop false the service does not simply end. If the activity flag is set and
		// the base service is running, the base service is told to close and a full-stop broadcast
		// follows; otherwise the base service is started again if it is not running.
		if (!SmartWatchApp.isTrueStop) {

			if (SmartWatchApp.boolSmartWatchActivityWindow2) {
				// Only the first 100 running services are searched for the base service.
				mServiceList = mActivityManager.getRunningServices(100);
				boolean boolsync = ServiceUitl.isServiceRunning(
						mServiceList,
						SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_BASESEVER);
				if (boolsync) {
					Log.e(TAG, "自己开启服务..111111...true");

					Intent locIntent3 = new Intent(
							"android.intent.action.base.close");
					sendBroadcast(locIntent3);

					// The handler is created on the main thread, where onDestroy runs. The
					// stop-all broadcast goes out 2000 ms after the close broadcast.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent locIntent2 = new Intent(
									"android.intent.action.stopboolallstop");
							sendBroadcast(locIntent2);
						}
					}, 2000);
				}

			} else {
				WLog.e(TAG, "别人开启服务.....false");
				// These locals shadow the fields of the same names; the lookup is repeated with
				// the same limit of 100.
				ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
						.getRunningServices(100);
				boolean boolsync = ServiceUitl
						.isServiceRunning(
								mServiceList,
								SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_BASESEVER);
				if (!boolsync) {
					Intent tempiIntent = new Intent(
							"android.intent.action.base.basesever");
					// Carries the last address under the same "BlueAddress" key that onStart
					// reads.
					tempiIntent.putExtra("BlueAddress", blueToothAddress);
					startService(tempiIntent.setPackage(getPackageName()));
				}
			}
		}
		super.onDestroy();
	}

	/**
	 * Writes the static buffer on SmartWatchApp, so the buffer is shared app-wide rather than held
	 * by this service.
	 */
	public void setmOutStringBuffer(StringBuffer mOutStringBuffer) {
		SmartWatchApp.mOutStringBuffer = mOutStringBuffer;
	}

	public StringBuffer getmOutStringBuffer() {
		return SmartWatchApp.mOutStringBuffer;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	// Handles connection state changes and commands received from the watch
	private final Handler mHandler = new Handler() {
		// The handler is built at field initialisation on the thread that creates the service (the
		// main thread), so every command below runs on the main looper; blocking work is moved to
		// new threads.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SmartWatchApp.MESSAGE_STATE_CHANGE: // connection state changed
				switch (msg.arg1) {
				case 3: // connected
					WLog.e(TAG, "蓝牙状态已连接....");
					if (SmartWatchApp.bluetoothCore != null) {
						// connectedInit checks bond and authorisation itself, so a state change to
						// 3 alone does not start the feature services.
						connectedInit();
					}
					break;
				case 1: // listening
					Log.e(TAG, "AcceptThread启动，监听并准备连接....");
					break;

				case 0: // disconnected
					Log.e(TAG, "没有连接....这时候关闭自己？？？");
					try {
						// Clears the time-sync flags so the next connection syncs the time again.
						SmartWatchApp.systimesncy = false;
						SmartWatchApp.systimesncycounts = 0;
						Intent locIntent = new Intent(
								"android.intent.action.booldisconnect");
						sendBroadcast(locIntent);
						// stopSelf leads to onDestroy, which may restart the base service. It runs
						// before the dialog dismiss, so a failing dismiss cannot prevent the stop.
						stopSelf();

						SmartWatchApp.progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				break;
			case SmartWatchApp.MESSAGE_READ: // data read from the watch
				// The whole buffer is decoded as UTF-8. The checked encoding exception is the only
				// one this block catches.
				final byte[] readBuf = (byte[]) msg.obj;
				try {
					final String data_str = new String(readBuf, 0,
							readBuf.length, "UTF-8");

					CMDArrayList.add(data_str);

					// Field layout as used below: [0] is non-empty when a complete command was
					// found, [1] is the unparsed remainder, [2] is the group code, [3] is the
					// sub-code and [4] is the payload. For example, group "0x88" with sub "0xEF"
					// calls onReplyER on the core.
					String[] strCmd = BtServicUtil.getCmdAcceptMsg(CMDArrayList);

					// Replies to commands the phone sent: "0x00" goes to onReplyOK and "0xEF" goes
					// to onReplyER. Other sub-codes are dropped.
					if (!strCmd[0].equals("") && strCmd[2].equals("0x88")) {

						if (strCmd[3].equals("0x00")) {
							if (SmartWatchApp.bluetoothCore != null)
								SmartWatchApp.bluetoothCore.onReplyOK();
						} else if (strCmd[3].equals("0xEF")) {
							if (SmartWatchApp.bluetoothCore != null)
								SmartWatchApp.bluetoothCore.onReplyER();
						}

					} else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0xA0")) { // 电话提醒

						if (strCmd[3].equals("0xA1")) { // no-op

						} else if (strCmd[3].equals("0xA2")) { // 挂电话
							// Ending the call runs on its own thread. Any failure is only logged,
							// so the watch gets no reply either way.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										BtServicUtil.getTelecomManager(SmartService.this)
												.endCall();

										WLog.d(TAG, "挂电话");
									} catch (Exception e) {
										WLog.e(TAG,
												"挂电话 出错：" + e.getMessage());
									}

								}
							}).start();

						} else if (strCmd[3].equals("0xA3")) { // 静音

							new Thread(new Runnable() {
								public void run() {
									try {
										AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

										// The current ringer mode is stored in the shared fields
										// and the flag set before the phone is switched to silent,
										// so that mode stays available to other code.
										SmartWatchApp.ringerbool = true;
										SmartWatchApp.ringerMode = audioManager
												.getRingerMode();

										audioManager
												.setRingerMode(AudioManager.RINGER_MODE_SILENT);

										WLog.d(TAG, "静音");
									} catch (Exception e) {

										WLog.e(TAG, "静音出错：" + e.getMessage());
									}
								}
							}).start();

						} else if (strCmd[3].equals("0xA4")
								&& !strCmd[4].equals("")) { // 回拨电话

							// ACTION_CALL dials the payload directly. FLAG_ACTIVITY_NEW_TASK is
							// required because the activity is started from a service context.
							SmartWatchApp.iscallPhone = true;

							Intent phoneIntent = new Intent("android.intent.action.CALL", Uri
									.parse("tel:" + strCmd[4]));

							phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getBaseContext().startActivity(phoneIntent);
						}

					} else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0xB0")) {

						// The payload (field 4) goes unchanged to the helper; an empty payload is
						// ignored.
						if (strCmd[3].equals("0xB1")) { // 把未读 改成 已读
							if (!strCmd[4].equals(""))
								BtServicUtil.updateMsgRead(
										getApplicationContext(), strCmd[4]);

						} else if (strCmd[3].equals("0xB2")) { // 回复短信

							if (!strCmd[4].equals(""))
								BtServicUtil.sendMsg(getApplicationContext(),
										strCmd[4]);

						} else if (strCmd[3].equals("0xB3")) {

							// 0xB3 carries nothing used here and only triggers the broadcast.
							Intent locIntent = new Intent(
									"android.intent.action.msgid.onemsg");
							sendBroadcast(locIntent);

						}

					} else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0xC0")) { // 查找手机

						// The flag comes from the database pass in SmartWatchReceiver. While it is
						// off, the find request is dropped.
						if (SmartWatchApp.isFindphoneEnabled && strCmd[3].equals("0xC1")) {
							Intent locIntent = new Intent(
									"android.intent.action.findid.isopen");
							sendBroadcast(locIntent);
						}
					} else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0x72")) { // 日历

						if (strCmd[3].equals("0x20")) {
							Log.e(TAG, "请求前10条日历数据");
							Intent locIntent2 = new Intent(
									"android.intent.action.scheduleid.allmsg2");
							sendBroadcast(locIntent2);
						}
					} else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0x81")) { // 手表 拍照
						// The three sub-codes are checked separately but cannot match together. A
						// photo is taken only when the camera screen is open, and the screen is
						// opened only from idle, which prevents a second instance. Exit is always
						// broadcast.
						if (strCmd[3].equals("0x00")) {
							WLog.d(TAG, "手表按下了拍照。。。isCameraEnabled:"
									+ SmartWatchApp.isCameraEnabled
									+ "  CameraState:"
									+ SmartWatchApp.getCameraState());

							if (SmartWatchApp.isCameraEnabled &&
									SmartWatchApp.getCameraState() == SmartWatchApp.CAMERA_STATE_OPENED) {
								Intent newBroad = new Intent(MyCamera.ACTION_TAKE_PHOTO);
								sendBroadcast(newBroad);
							}
						}
						if (strCmd[3].equals("0x02")) { // 手表 进入拍照界面
							if (SmartWatchApp.isCameraEnabled &&
									SmartWatchApp.getCameraState() == SmartWatchApp.CAMERA_STATE_IDLE) {
								WLog.d(TAG, "进入拍照界面。。。");
								Intent newIntent = new Intent(mContext, MyCamera.class);
								newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(newIntent);
							}
						}
						if (strCmd[3].equals("0x03")) { // 手表 退出拍照界面
							WLog.d(TAG, "退出拍照界面");
							Intent newBroad = new Intent(MyCamera.ACTION_EXIT_CAMERA);
							sendBroadcast(newBroad);
						}
					}
					else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0x00")) {

						WLog.d(TAG, "返回配对结果:" + strCmd[4]);

						// The pairing result is in field 4: "0x00" accepts, "0x01" rejects, and
						// any other value changes nothing.
						if ("0x00".equals(strCmd[4])) { // accept
							SmartWatchApp.bluetoothCore.processPairAccept(); // 配对成功
						} else if ("0x01".equals(strCmd[4])) { // reject
							SmartWatchApp.bluetoothCore.processReject(); // 配对不成功
						}

					} else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0x82")) { // 手表点击gmail的某一条后操作

						if (strCmd[3].equals("0x20")) { // 根据ID改变信息状态
							Log.e(TAG, "去改变那个状态 把未读改为已读");

							if (!strCmd[4].equals("")) {

								// The broadcast carries no extras; the message id is left in
								// SmartWatchApp.gmailunmberID.
								SmartWatchApp.gmailunmberID = strCmd[4];

								Intent locIntent2 = new Intent(
										"android.intent.action.gmail.changermsgsate");
								sendBroadcast(locIntent2);

							}
						}

					} else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0x83")) {

						if (strCmd[3].equals("0x30")) { // 获得未读信息条数

							Log.e(TAG, "请求要给的未读的条数");

							Intent locIntent2 = new Intent(
									"android.intent.action.gmail.noreadcount");
							sendBroadcast(locIntent2);

						}
					} else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0x84")) {

						if (strCmd[3].equals("0x40")) { // 10条Gmail发送给手表

							Log.e(TAG, "取前10条包括已读未读的");

							Intent locIntent2 = new Intent(
									"android.intent.action.gmail.tenmsg");
							sendBroadcast(locIntent2);

						} 
						else if (strCmd[3].equals("0x04")) { // 获取手表版本号
							WLog.d(TAG, "收到FW版本号：" + strCmd[4]);
							// The version string is handed to the singleton, where the listener
							// installed by connectedInit is called.
							FirmwareUpdater fu = FirmwareUpdater.getInstance();
							fu.setmFirmwareVer(strCmd[4]);
						}
						else if (strCmd[3].equals("0x05")) { // 主动要求更新天气
							Log.d(TAG, "手表主动要求立刻获取天气数据");

							Intent locIntent = new Intent(
									"android.intent.action.weatherid.city");
							sendBroadcast(locIntent);
						}
						
					}

					else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0xD0")) {
						// Sub-codes D1, D2 and D3 map to page types 1, 2 and 3, each with the
						// payload from field 4.
						if (strCmd[3].equals("0xD1")) {
							BtServicUtil.sendOnePageData(getApplicationContext(), 1, strCmd[4]);
						} else if (strCmd[3].equals("0xD2")) {
							BtServicUtil.sendOnePageData(getApplicationContext(), 2, strCmd[4]);
						} else if (strCmd[3].equals("0xD3")) {
							BtServicUtil.sendOnePageData(getApplicationContext(), 3, strCmd[4]);
						}
					}

					else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0xF0")) {

						if (strCmd[3].equals("0xF1")) {

							// Marks the time as synced; a disconnect resets this to false.
							SmartWatchApp.systimesncy = true;

						}
					} else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0x85")) { // 控制音乐播放

						if (SmartWatchApp.isMusicPlayEnabled) {
							if ("0x00".equals(strCmd[3])) {
								// This flag is reset to false by connectedInit. Until it becomes
								// true, play is sent and then next 50 ms later; after that, a
								// single play/pause toggle is sent.
								if (!SmartWatchApp.isMuiscMetachangeToldWatch) {
									WLog.d(TAG, "特殊处理：PLAY 50ms NEXT");
									MusicTool.broadcastMediaKeyIntents(mContext,
											KeyEvent.KEYCODE_MEDIA_PLAY);
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											MusicTool.broadcastMediaKeyIntents(mContext,
													KeyEvent.KEYCODE_MEDIA_NEXT);
										}
									}, 50);
								} else {
									WLog.d(TAG, "普通处理：PLAY_PAUSE");
									MusicTool
											.broadcastMediaKeyIntents(mContext, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
								}
							} else if ("0x01".equals(strCmd[3])) {
								MusicTool.broadcastMediaKeyIntents(mContext,
										KeyEvent.KEYCODE_MEDIA_NEXT);
							} else if ("0x02".equals(strCmd[3])) {
								MusicTool.broadcastMediaKeyIntents(mContext,
										KeyEvent.KEYCODE_MEDIA_PREVIOUS);
							}
						} else {
							Log.w(TAG, "music play control function is not enabled!");
						}
					}
					else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0x87")) {
						if (strCmd[3].equals("0x00")) {
							WLog.d(TAG, "收到Running数据：");
							try {
								// Drops the first 6 and last 4 characters and splits the rest on
								// '-'. A core of "D-1200-80-950-30" gives date D, 1200 steps, 80
								// calories, 950 distance and timelen 30. A payload too short to
								// trim, or a field that is missing or not numeric, throws a
								// RuntimeException that is caught below and logged.
								strCmd[4] = strCmd[4].substring(6, strCmd[4].length() - 4);
							
								String[] data = strCmd[4].split("-");
								if (data[0] == null) { break; }
								RunningDataItem dataItem = new RunningDataItem();
								// The date field is cut to at most 8 characters.
								if (data[0].length() > 8) {
									data[0] = data[0].substring(0, 8);
								}
								dataItem.setDate(data[0]);
							
								dataItem.setSteps(Integer.parseInt(data[1]));
								dataItem.setCalories(Integer.parseInt(data[2]));
								dataItem.setDistance(Integer.parseInt(data[3]));
								// timelen is optional. Its parse failure is caught on its own, so
								// the item is still stored without it.
								if (data.length > 4) {
									try {
										dataItem.setTimelen(Integer.parseInt(data[4]));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								} else {
									Log.e(TAG, "no timelen data");
								}
								if (device == null || device.getName() == null) {
									Log.e(TAG, "no device");
								} else {
									dataItem.setDevicename(device.getName());
								}
								// The item is stored through RunningDataReceiver even when no
								// device name was available.
								new RunningDataReceiver(mContext, dataItem).start();
							} catch (RuntimeException e) {
								WLog.e(TAG, "Running数据格式错误：" + strCmd[4]);
							}
						}
						else if (strCmd[3].equals("0x01")) {
							Intent newBroad = new Intent("com.mtt.smartwatch.ACTION_RUNNING_SHARE");
							sendBroadcast(newBroad);
						}
					}
					else if (!strCmd[0].equals("")
							&& strCmd[2].equals("0x30")) {
						// The payload is parsed as an integer acknowledgement for the firmware
						// transfer.
						FirmwareUpdater.getInstance().processAck(Integer.parseInt(strCmd[4]));
					}

					// Resets the pending text to the trimmed remainder, so the next read is
					// appended after it.
					CMDArrayList.clear();
					CMDArrayList.add(strCmd[1].trim());

				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
				break;
			case SmartWatchApp.MESSAGE_DEVICE_NAME: // connected device name
				Log.e(TAG, "已连接的设备的名字："
						+ msg.getData().getString(SmartWatchApp.DEVICE_NAME));
				break;
			case SmartWatchApp.MESSAGE_TOAST: // connection failed or lost
				// Connection failure or loss is only logged. The disconnect path is the
				// state-change case 0.
				WLog.e(TAG, "Bluetooth SPP 连接失败 或 连接丢失 错误信息："
						+ msg.getData().getString(SmartWatchApp.TOAST));
				break;
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing STATE extra also reads as 0, so such a broadcast starts connectedInit as
			// well.
			if ("com.mtt.smartwatch.ACTION_WATCH_MYCON_STATE_CHANGED".equals(action)) {
				int state = intent.getIntExtra("STATE", 0);

				if (state == 0) {
					WLog.d(TAG, "授权成功事件发生，开始进行连接。。。");
					connectedInit();
				}
			}
		}

	};

	private void reg() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mtt.smartwatch.ACTION_WATCH_MYCON_STATE_CHANGED");
		registerReceiver(receiver, filter);
	}

	// 接收系统时间广播
	private BroadcastReceiver myreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d(TAG, intent.getAction());

			// TIME_TICK is sent once a minute and can only be received through a receiver
			// registered in code like this one. Here it only logs when a device is stored in
			// preferences but the core is absent or not in state 3.
			if (intent.getAction().equals("android.intent.action.TIME_TICK")) {

				if (PreferenceManager.getDefaultSharedPreferences(mContext)
						.getString("bluetoothdevice", null) != null
						&& (SmartWatchApp.bluetoothCore == null || SmartWatchApp.bluetoothCore.getState() != 3)) {

					WLog.e(TAG, "T_T");
				}

			}

		}

	};

	/**
	 * unregSmartwatchReceiver catches its own exceptions, so a failure there does not skip
	 * unregistering myreceiver.
	 */
	private void unreg() {

		try {

			unregisterReceiver(receiver);
			unregSmartwatchReceiver();
			unregisterReceiver(myreceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reg1() {
		// 注册广播
		IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");
		registerReceiver(myreceiver, filter);
	}

	/**
	 * Runs only with a bonded SmartWatchApp.Btdevice and a core. When pairing is required, the
	 * core must also report isAllowed. It is reached from state 3 and from the authorisation
	 * broadcast.
	 */
	private void connectedInit() {

		if (SmartWatchApp.Btdevice == null
				|| SmartWatchApp.Btdevice.getBondState() != BluetoothDevice.BOND_BONDED
				|| SmartWatchApp.bluetoothCore == null) {
			WLog.d(TAG, "条件不符合，未进行连接初始化。。");
			return;
		}

		if (!SmartWatchApp.Flag_Needpair || SmartWatchApp.bluetoothCore.isAllowed()) {
			WLog.d(TAG, "已配对、已授权，开始连接。。");
		} else {
			WLog.d(TAG, "条件不符合，未进行连接初始化。。");
			return;
		}

		SmartWatchApp.iseixt = false;
		SmartWatchApp.isMuiscMetachangeToldWatch = false;

		// The receiver is registered before its own action is broadcast. That order makes
		// SmartWatchReceiver's service-start pass run now; if the broadcast went first it would be
		// missed.
		regSmartwatchReceiver();

		Intent locIntent = new Intent("android.intent.action.smartService");
		sendBroadcast(locIntent);
		SmartWatchApp.myconneting = false;
		// a new link: the time goes to the watch again, and the next drop restarts this service
		// again (SmartWatchActivity's keep-alive)
		SmartWatchApp.systimesncycounts = 0;
		SmartWatchApp.stopincount = 0;

		// Removing before posting leaves at most one pending request of each kind when this runs
		// again. Running data is requested at 2000 ms and history at 5000 ms.
		mHandler.removeCallbacks(runningRequester);
		mHandler.postDelayed(runningRequester, 2000);
		
		mHandler.removeCallbacks(requestRunningHistory);
		mHandler.postDelayed(requestRunningHistory, 5000);
		
		mHandler.postDelayed(new Runnable() {
			public void run() {
				FirmwareUpdater fu = FirmwareUpdater.getInstance();
				fu.queryFirmwareVer();
				// The listener is set in the same main-thread run as the query. The version reply
				// arrives in a later handler message, so the listener is already in place when it
				// comes.
				fu.setOnFirmwareVerChangedListener(new FirmwareUpdater.OnFirmwareVerChangedListener() {
					@Override
					public void onFirmwareVerChanged(String version) {
						Log.d(TAG, "收到Firmware版本号：" + version);
						// Any version other than "V1.2-N-P6", including an empty one, sends the
						// upgrade-confirm broadcast.
						if (!"V1.2-N-P6".equals(version)) {
							mContext.sendBroadcast(new Intent(AppUpdater.APP_UPGRADE_CONFIRM));
						} else {
							Log.d(TAG, "查询手表固件版本已是最新");
						}
					}
				});
			}
		}, 5000);
		
		// Sends the dialog broadcast only when SmartWatchApp.isstopnofi is set.
		if (SmartWatchApp.isstopnofi) {
			Log.e(TAG, "通知数据通讯中的对话框");
			Intent locIntent2 = new Intent("android.intent.action.notoctydiaglo");
			sendBroadcast(locIntent2);
		}

	}

	/**
	 * On the smartService action, reads the rows from SmartWatchTableHelper.getFileInfoList(…, 0).
	 * For each row type it updates the matching enabled flag and starts that feature's service if
	 * it is enabled and not running, then restarts the time-sync service. The stoptome action
	 * stops this service.
	 */
	private class SmartWatchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			String tempAction = paramIntent.getAction();

			if (tempAction.equals("android.intent.action.smartService")) {

				// The running list is fetched again before each check, so a service started
				// earlier in the loop is seen by later checks.
				mServiceList = mActivityManager.getRunningServices(60);

				SmartWatchBaseInfo[] TempBaseInfos = SmartWatchTableHelper
						.getFileInfoList(getApplicationContext(),
								0);
				for (int i = 0; i < TempBaseInfos.length; i++) {

					// isCallAssistEnabled follows the row's enabled value even when PhoneService
					// is already running.
					if (TempBaseInfos[i].getAppTypeId().equals("phoneID")) { // 电话

						if (TempBaseInfos[i].getAppIsEnable() == 1) {
							SmartWatchApp.isCallAssistEnabled = true;
							mServiceList = mActivityManager
									.getRunningServices(60);
							boolean tempBool = ServiceUitl
									.isServiceRunning(
											mServiceList,
											SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_PHONESERVICE);
							if (!tempBool) {// 如果没有在运行，调起服务

								Log.e(TAG, "主服务通过查找DB开启启动服务：呼叫设置->PhoneService");

								Intent tempiIntent = new Intent(
										"android.intent.action.phoneid.isopen");
								getApplicationContext().startService(
										tempiIntent.setPackage(getPackageName()));
							}
						} else {
							SmartWatchApp.isCallAssistEnabled = false;
						}
					}

					if (TempBaseInfos[i].getAppTypeId().equals("msgID")) {

						mServiceList = mActivityManager.getRunningServices(60);
						boolean tempBool = ServiceUitl
								.isServiceRunning(
										mServiceList,
										SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_MSGSERVICE);
						if (!tempBool && TempBaseInfos[i].getAppIsEnable() == 1) {
							Log.e(TAG, "主服务通过查找DB开启启动服务：短信服务->MsgService");
							SmartWatchApp.boolmsg = true;
							Intent tempiIntent = new Intent(
									"android.intent.action.msgid.isopen");
							getApplicationContext().startService(tempiIntent.setPackage(getPackageName()));

						}

					}

					if (TempBaseInfos[i].getAppTypeId().equals("findID")) { // 查找手机

						if (TempBaseInfos[i].getAppIsEnable() == 1) {
							SmartWatchApp.isFindphoneEnabled = true;
						} else {
							SmartWatchApp.isFindphoneEnabled = false;
						}

						mServiceList = mActivityManager.getRunningServices(60);
						boolean tempBool = ServiceUitl
								.isServiceRunning(
										mServiceList,
										SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_FINDSERVICE);
						if (!tempBool && TempBaseInfos[i].getAppIsEnable() == 1) {
							Log.e(TAG, "主服务通过查找DB开启启动服务：查找手机服务->FindService");
							Intent tempiIntent = new Intent(
									"android.intent.action.findid.isopen");
							getApplicationContext().startService(tempiIntent.setPackage(getPackageName()));
						}

					}

					if (TempBaseInfos[i].getAppTypeId().equals("weicallID")) { // 未接来电

						mServiceList = mActivityManager.getRunningServices(60);

						boolean tempBool = ServiceUitl
								.isServiceRunning(
										mServiceList,
										SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_WEICALLSERVICE);

						if (!tempBool && TempBaseInfos[i].getAppIsEnable() == 1) {
							SmartWatchApp.boolwei = true;
							Log.e(TAG, "主服务通过查找DB开启启动服务：查找未接来电服务->weicallService");
							Intent tempiIntent2 = new Intent(
									"android.intent.action.weicallid.isopen");
							getApplicationContext().startService(tempiIntent2.setPackage(getPackageName()));

						}

					}

					if (TempBaseInfos[i].getAppTypeId().equals("communicateID")) { // 通讯录

						mServiceList = mActivityManager.getRunningServices(60);

						boolean tempBool = ServiceUitl
								.isServiceRunning(
										mServiceList,
										SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_COMMUNICATESERVICE);

						if (!tempBool && TempBaseInfos[i].getAppIsEnable() == 1) {
							SmartWatchApp.boolcommun = true;
							Log.e(TAG, "主服务通过查找DB开启启动服务：查找通讯录服务->communicateIDService");
							Intent tempiIntent3 = new Intent(
									"android.intent.action.communicateid.isopen");
							getApplicationContext().startService(tempiIntent3.setPackage(getPackageName()));
						}

					}

					if (TempBaseInfos[i].getAppTypeId().equals("weatherID")) { // 天气预报

						mServiceList = mActivityManager.getRunningServices(60);
						boolean tempBool = ServiceUitl
								.isServiceRunning(
										mServiceList,
										SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_WEATHERSERVICE);
						if (!tempBool && TempBaseInfos[i].getAppIsEnable() == 1) {
							Log.e(TAG, "主服务通过查找DB开启启动服务：查找天气服务->WEATHEReIDService");
							Intent tempiIntent6 = new Intent(
									"android.intent.action.weatherid.isopen");
							getApplicationContext().startService(tempiIntent6.setPackage(getPackageName()));
						}

					}

					if (TempBaseInfos[i].getAppTypeId().equals("scheduleID")) { // 日历

						mServiceList = mActivityManager.getRunningServices(60);
						boolean tempBool = ServiceUitl
								.isServiceRunning(
										mServiceList,
										SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_SCHEDULEIDSERVICE);
						if (!tempBool && TempBaseInfos[i].getAppIsEnable() == 1) {
							SmartWatchApp.boolschedu = true;
							Log.e(TAG, "主服务通过查找DB开启启动服务：查找日历服务->SCHEDULEIDService");
							Intent tempiIntent5 = new Intent(
									"android.intent.action.scheduleid.isopen");
							getApplicationContext().startService(tempiIntent5.setPackage(getPackageName()));
						}

					}

					if (TempBaseInfos[i].getAppTypeId().equals("emailID")) { // 邮件

						mServiceList = mActivityManager.getRunningServices(60);

						boolean tempBool = ServiceUitl
								.isServiceRunning(
										mServiceList,
										SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_EMAILSERVICE);
						if (!tempBool && TempBaseInfos[i].getAppIsEnable() == 1) {
							Log.e(TAG, "主服务通过查找DB开启启动服务：查找gEmail服务->EmailService");
							Intent tempiIntent4 = new Intent(
									"android.intent.action.gmail.isopen");
							getApplicationContext().startService(tempiIntent4.setPackage(getPackageName()));
						}

					}

					if (TempBaseInfos[i].getAppTypeId().equals("screenID")) {

						Log.e(TAG, "屏保不开服务!");
					}

					// There is no running check here. Calling startService on a running service
					// only delivers another start to it.
					if (TempBaseInfos[i].getAppTypeId().equals("musicplayID")) {

						if (TempBaseInfos[i].getAppIsEnable() == 1) {
							SmartWatchApp.isMusicPlayEnabled = true;

							Intent newService = new Intent(mContext, MusicService.class);
							getApplicationContext().startService(newService);

						} else {
							SmartWatchApp.isMusicPlayEnabled = false;
						}
					}

					if (TempBaseInfos[i].getAppTypeId().equals("cameraID")) {

						if (TempBaseInfos[i].getAppIsEnable() == 1) {
							SmartWatchApp.isCameraEnabled = true;
						} else {
							SmartWatchApp.isCameraEnabled = false;
						}
					}

					if (TempBaseInfos[i].getAppTypeId().equals("notifyID")) {

						if (TempBaseInfos[i].getAppIsEnable() == 1) {
							SmartWatchApp.isNotifyEnabled = true;
						} else {
							SmartWatchApp.isNotifyEnabled = false;
						}
					}
					
					if (TempBaseInfos[i].getAppTypeId().equals("golfID")) {

						if (TempBaseInfos[i].getAppIsEnable() == 1) {
							SmartWatchApp.isGolfEnabled = true;
						} else {
							SmartWatchApp.isGolfEnabled = false;
						}
					}
				}

				// 时间同步判断
				boolean boolsync = ServiceUitl
						.isServiceRunning(
								mServiceList,
								SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_SYNCSERVICE);
				if (!boolsync) {
					WLog.e(TAG, "开启　［时间同步服务->TimeSyncService］");
					SmartWatchApp.boolsystime = true;
					Intent tempiIntent4 = new Intent(
							"android.intent.action.sync.synctime");
					getApplicationContext().startService(tempiIntent4.setPackage(getPackageName()));
				} else {

					WLog.e(TAG, "先停止　再开启，　时间同步服务2999->SyncService");
					SmartWatchApp.boolsystime = true;
					Intent tempiIntent4 = new Intent(
							"android.intent.action.sync.synctime");
					// Stopping and then starting the service makes it start fresh on every
					// connection, not only when it was missing.
					getApplicationContext().stopService(tempiIntent4.setPackage(getPackageName()));
					getApplicationContext().startService(tempiIntent4.setPackage(getPackageName()));

				}

			} else if (tempAction
					.equals("android.intent.action.smartService.stoptome")) {
				Log.e(TAG, "stop SmartService");
				// Stops this service; onDestroy then runs its restart logic.
				stopSelf();
			}
		}
	}

	/**
	 * One filter covers both actions that SmartWatchReceiver tells apart.
	 */
	private void regSmartwatchReceiver() {

		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.smartService");
		localIntentFilter
				.addAction("android.intent.action.smartService.stoptome");
		registerReceiver(mSmartWatchReceiver, localIntentFilter);
	}

	private void unregSmartwatchReceiver() {

		try {

			unregisterReceiver(mSmartWatchReceiver);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for a weather refresh only when the weather service is running and a network is
	 * connected; otherwise it only logs. onDestroy removes any pending post of it from mHandler.
	 */
	Runnable checkWeather = new Runnable() {
		@Override
		public void run() {
			mServiceList = mActivityManager.getRunningServices(60);
			boolean isEnableWeatchService = ServiceUitl.isServiceRunning(mServiceList,
					SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_WEATHERSERVICE);
			
			if (!isEnableWeatchService) {
				Log.d(TAG, "［天气同步服务］未运行中");
				return;
			}
			
			if (!ServiceUitl.isNetworkConnected(getApplicationContext())) {
				WLog.d(TAG, "没有网络，无法获取数据");
				return;
			}

			WLog.d(TAG, "主动要求更新一下天气数据");

			Intent intent = new Intent("android.intent.action.weatherid.city");
			sendBroadcast(intent);
		}
	};
	
}
