/*
 * Home screen of the watch companion app: it shows whether Bluetooth is on and whether a watch is
 * connected, and lets the user search for watches, connect or disconnect, open settings, and fill
 * a list of running records with random test values. Most of the state it reads and writes lives
 * in static fields of SmartWatchApp: the connection core, the found watches, and the connecting
 * and permission flags. searchWatchReceiver handles discovery, adapter and connection broadcasts
 * and usually ends in updateViews, which rebuilds the connect button and icons from that shared
 * state. NotificationReceiver handles the app's own switch broadcasts to dismiss the sync progress
 * dialog and to restart the background service. onStart and onResume also call updateViews, so the
 * screen is rebuilt each time it comes forward.
 */
package com.welrora.smartwatch;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;

import com.selnedor.smartwatch.R;
import com.welrora.smartwatch.content.RunningDataContentProvider;
import com.welrora.util.BluetoothUtil;
import com.welrora.util.ListViewHomeIconAdapter;
import com.welrora.util.ServiceUitl;
import com.welrora.util.TypeConvertUtil;
import com.welrora.util.WLog;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SmartWatchActivity extends BaseActivity {
	private Context mContext = this;
	public static String TAG = SmartWatchActivity.class.getSimpleName();
	private Button btnSearch, btnConnect,btnSetting;
	private ProgressBar pbarDiscovering;
	public static ListView smartListView;
	private ImageView imgBluetooth,imgWatch;
    public Button btnButton;
    SmartWatchApp app;
	ProgressDialog downloadDialog,progressDialog;
	private Button btnAdd,btnDeleteAll,btnUpdate,btnTestAck;
	SimpleCursorAdapter mAdapter;
	Cursor runningCursor;
	private ListView lvRunningData;
	private BluetoothCore bluetoothCore;
	
	/**
	 * Only ever set to true, in onStart, when the adapter is enabled.
	 */
	public static boolean BlueSwich = false;
	/**
	 * Counts matching switch broadcasts since the last onStart; NotificationReceiver acts only on
	 * the first one.
	 */
	public static int incount=0;
	public static ListViewHomeIconAdapter baseIconadapter;
	public String tempDEVICE_NAME = "";
	public static SharedPreferences.Editor editor;
	public String tempTOAST = "";
	/**
	 * The Bluetooth on/off value that updateViews trusts. onResume copies it from SmartWatchApp,
	 * and adapter state broadcasts overwrite it through setBluetoothOnOffState.
	 */
	public static boolean bluetoothOnOFFState = false;
	ActivityManager mActivityManager;
	List<ActivityManager.RunningServiceInfo> mServiceList;
	ArrayList<String> CMDArrayList = new ArrayList<String>();
	

	// For receiving system notification
    public NotificationReceiver notificationReceiver = null;
	
	/**
	 * Created during field initialisation on the main thread, so its messages run on the UI thread
	 * and may touch dialogs directly. It is handed to AppUpdater in onCreate.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int tempProgress;
			switch (msg.what) {
			// Moves the download bar to the "progress" int in the message bundle, for example 40
			// shows 40 of the dialog's maximum. It does nothing while no download dialog exists.
			case 1: // firmware update progress
				tempProgress = data.getInt("progress");
				if (null != downloadDialog) {
					WLog.d(TAG, "更新进度：" + tempProgress);
					downloadDialog.setProgress(tempProgress);
				}
				break;
			// Relabels the dialog's negative button and replaces its click action so a press only
			// dismisses the dialog.
			case 2:
				if (null != downloadDialog) {
					Button b = downloadDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					b.setText("Upgrade");
					b.setOnClickListener(new View.OnClickListener() {
                    //修改确定按钮的动作
						@Override
						public void onClick(View v) {
							downloadDialog.dismiss();
						}
					});
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "oncreate");
		SystemNotificationTool.updateWatchConnectState(SmartWatchActivity.this);

		// startApp runs before anything reads SmartWatchApp.bluetoothCore, and auto_connect calls
		// getState on it without a null check.
		app = (SmartWatchApp) getApplication();
		
		app.startApp();
		AppUpdater.newInstance(this, mHandler).checkUpdate(false);
		// The receiver is registered before findViews, but broadcasts are delivered on the main
		// thread after onCreate returns, so the views it touches are set by then.
		reg();
		bluetoothCore = SmartWatchApp.bluetoothCore;

		SmartWatchApp.boolSmartWatchActivityWindow2 = true;

		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		setContentView(R.layout.mysmartwatch);
		findViews();
		bindEnvent();
		//自动连接
		auto_connect(bluetoothCore);
		// Kept in a static field so code outside this instance can reach the home list.
		smartListView = (ListView) findViewById(R.id.HomeScreenList);
		SmartWatchApp.boolFirstpage = true;

		//监听
		android.content.IntentFilter localIntentFilter = new android.content.IntentFilter();
		// Every action in this filter is handled by NotificationReceiver; the last one is accepted
		// but does nothing there.
		localIntentFilter.addAction("android.intent.action.boolmsg");// 短信通知
		localIntentFilter.addAction("android.intent.action.boolwei");// 其他应用通知
		localIntentFilter.addAction("android.intent.action.boolcommun");// 未接来电
		localIntentFilter.addAction("android.intent.action.boolschedu");// 日程通知
		localIntentFilter.addAction("android.intent.action.boolsystime");// 时光通知
		localIntentFilter.addAction("android.intent.action.stopboolallstop");// 防被杀通知
		//未接来电对话框消失
		localIntentFilter.addAction("android.intent.action.notoctydiaglo");
		notificationReceiver = new NotificationReceiver();
		registerReceiver(notificationReceiver, localIntentFilter);
		// Shared dialog: goSetting shows it while the service starts, and NotificationReceiver
		// dismisses it 3 seconds after the first switch broadcast.
		SmartWatchApp.progressDialog = new ProgressDialog(this);
	}


	/**
	 * 自动连接
	 * @param bluetoothCore
	 */
	private void auto_connect(BluetoothCore bluetoothCore) {
		// Reconnects only when a device value was saved under "bluetoothdevice" and the core's
		// state is not 3, the value that the connect button treats as already connected. With no
		// saved value it does nothing.
		Log.i("AutoConnect","auto_connect");
		//得到连接地址->判断是否已经连接->进行自动连接
		if (PreferenceManager.getDefaultSharedPreferences(mContext)
								.getString("bluetoothdevice",null) != null
				&&SmartWatchApp.bluetoothCore.getState() != 3) {
			bluetoothCore.myConnect(PreferenceManager.getDefaultSharedPreferences(mContext)
																.getString("bluetoothdevice",null));
		}
	}

	@Override
	protected void onStart() {
		WLog.e(TAG, "onStart-------------");
		
		super.onStart();
		shwobaselist(this);
		SmartWatchApp.boolFirstpage = true;
		SmartWatchApp.boolSmartWatchActivityWindow = true;
		SmartWatchApp.boolSmartWatchActivityWindow2 = true;
		// Resetting both counters lets NotificationReceiver act once again in each start cycle.
		incount = 0;
		SmartWatchApp.stopincount = 0;
		
		//如果BT功能没有打开，则用系统界面打开
		if (null != SmartWatchApp.mBluetoothAdapter) {
			if (!SmartWatchApp.mBluetoothAdapter.isEnabled()) {
				BluetoothUtil.requestEnableBluetooth(mContext);
			}
		}
		//修改界面上BT状态显示
		if (null != SmartWatchApp.mBluetoothAdapter
				&& SmartWatchApp.mBluetoothAdapter.isEnabled()) {
			imgBluetooth.setVisibility(View.VISIBLE);
			BlueSwich = true;
		}
		SystemNotificationTool.updateWatchConnectState(SmartWatchActivity.this);

		// Redraws the connect button from the state that has just been refreshed.
		updateViews();
	}
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		SmartWatchApp.boolFirstpage = false;
		SmartWatchApp.boolSmartWatchActivityWindow = false;
	}
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Unregisters searchWatchReceiver; NotificationReceiver is removed and nulled separately
		// below so a second pass cannot unregister it twice.
		unreg();
		super.onDestroy();
		
		if (notificationReceiver != null){
			unregisterReceiver(notificationReceiver);
			notificationReceiver = null;
		}
		SmartWatchApp.boolSmartWatchActivityWindow2 = false;
		// Closes the last cursor opened by the Update button, which the list adapter still holds.
		if (runningCursor != null) {
			runningCursor.close();
		}
	}
	
	
	public    static void shwobaselist(Context cx)
	{
	}
	
	
	private void scannerMediaFile(){
		ContentResolver cr = getContentResolver();
		Uri userUri = Uri.parse("content://com.android.email.provider/account ");
		Cursor cursor = cr.query(userUri, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0)
		{
			while(cursor.moveToNext())
			{
				for(int i = 0; i < cursor.getColumnCount(); i++) {
					if (cursor.getString(i) !=null){
						Log.e("userCursor", cursor.getColumnName(i)+"="+cursor.getString(i));
					}
				}
				Log.e("userCursor", "------------------------------");
			}
		}
		
	}
	
	
	public static final class GmailLabelColumns {  
	         /** The display name of the label. */ 
	         public static final String NAME = "name"; 
	   
	        /** The canonical name of the label. */ 
	         public static final String CANONICAL_NAME = "canonicalName"; 
	   
	         /** The number of unread conversations with the label. */ 
	         public static final String NUM_UNREAD_CONVERSATIONS = "numUnreadConversations"; 
	   
	        /** The number of total conversations with the label. */ 
	         public static final String NUM_CONVERSATIONS = "numConversations"; 
	   
	     } 
	
	 
	public void queryGmailLabels() { 
		    	String account ="someone@mail.example";
	         Uri LABELS_URI = Uri.parse("content://gmail-ls/labels/"); 
	         Uri ACCOUNT_URI = Uri.withAppendedPath(LABELS_URI, account); 
	         
	         Cursor cursor = this.getContentResolver().query(ACCOUNT_URI, null, 
	        		null, null, null); 
	         
	        if (cursor != null && cursor.moveToFirst()) { 
	        int unreadColumn = cursor.getColumnIndex(GmailLabelColumns.NUM_UNREAD_CONVERSATIONS); 
	        int nameColumn = cursor.getColumnIndex(GmailLabelColumns.NAME); 
	         int conicalColumn = cursor.getColumnIndex(GmailLabelColumns.CANONICAL_NAME); 
	         int conversationsColumn = cursor.getColumnIndex(GmailLabelColumns.NUM_CONVERSATIONS); 
	         do { 
	                 // Get the field values 
	                 String unread = cursor.getString(unreadColumn); 
	                 String name = cursor.getString(nameColumn); 
	                 String strconicalColumn = cursor.getString(conicalColumn); 
	                 String strconversationsColumn = cursor.getString(conversationsColumn); 
	                 
	                 Log.e(TAG, "--"+unread); 
	                 Log.e(TAG, "--"+name); 
	                 Log.e(TAG, "--"+strconicalColumn); 
	                 Log.e(TAG, "--"+strconversationsColumn); 
	         } while (cursor.moveToNext()); 
	    } 
	        if (cursor != null) {
	        	cursor.close();
	        }
	 }
	/**
	 * Looks up every widget field; bindEnvent and updateViews dereference them without null
	 * checks, so this must run after setContentView and before those calls.
	 */
	private void findViews() {
		btnSearch = (Button) findViewById(R.id.button1);
		btnConnect = (Button) findViewById(R.id.button2);
		btnSetting = (Button) findViewById(R.id.button3);
		pbarDiscovering = (ProgressBar) findViewById(R.id.progressBar1);
		imgBluetooth = (ImageView) findViewById(R.id.imageViewBluetooth);
		imgWatch = (ImageView) findViewById(R.id.imageViewWatch);
		
		btnAdd = (Button) findViewById(R.id.buttonAdd);
		btnDeleteAll = (Button) findViewById(R.id.buttonDeleteAll);
		btnUpdate = (Button) findViewById(R.id.buttonUpdate);
		
		lvRunningData = (ListView) findViewById(R.id.listViewRunningData);
		
		btnTestAck = (Button) findViewById(R.id.buttonTestAck);
	}

	/**
	 * Day offset for the Add button; it keeps growing across clicks for the life of this activity
	 * instance.
	 */
	int dateAdd=0;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	
	@SuppressLint("NewApi")
	public void bindEnvent() {
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean resultBool;
				// Search is refused while Bluetooth is on, a watch is known, and the core is in
				// state 2 or 3, or while a permission connection is in progress. In any other case
				// a new search starts.
				if (SmartWatchApp.localeBluetoothIsEnabled 
						&& null != SmartWatchApp.Btdevice
						&& null != SmartWatchApp.bluetoothCore
						&& (SmartWatchApp.bluetoothCore.getState() == 3 
								|| SmartWatchApp.bluetoothCore.getState() == 2)){
					WLog.d(TAG,"BT已连接或连接中，不响应此操作");					
				} else if(SmartWatchApp.localeBluetoothIsEnabled && SmartWatchApp.myconneting){
					Log.d(TAG,"正在发起SmartWatch授权连接，不响应此操作");
				}else{
					Log.d(TAG,"理论上此时允许进行Search");
					// On success the progress bar stays visible until a discovery-finished or
					// search-timeout broadcast hides it.
					resultBool = app.startSearchWatch();
					if (resultBool) {
						pbarDiscovering.setVisibility(View.VISIBLE);
						btnConnect.setText(R.string.Searching);
						btnConnect.setEnabled(true);
					} else {
						Log.e(TAG, "启动蓝牙装置搜索失败");
					}			
				}
			}
		});
		
		btnConnect.setOnClickListener(new View.OnClickListener() {//连接	
			@Override
			public void onClick(View v) {
				// While connecting, a press gives up the pending pairing; the following check only
				// logs.
				if (SmartWatchApp.myconneting) {
					SmartWatchApp.bluetoothCore.forgivPair();
					if (SmartWatchApp.bluetoothCore != null
							&& SmartWatchApp.Flag_Needpair
							&& !SmartWatchApp.bluetoothCore.isAllowed()) {
						Log.e(TAG, "手动放弃");
					}
				} else {
					// With no connection attempt running, state 3 disconnects. One known watch
					// connects by its name, several open WatchChooser, and zero watches does
					// nothing.
					if (SmartWatchApp.bluetoothCore.getState() == 3) {//已经连接
						SmartWatchApp.bluetoothCore.manualDisconnect();
					} else if (SmartWatchApp.watches.size() == 1){//只有一个手表		
						BluetoothDevice btDevice =  SmartWatchApp.watches.get(0);
						SmartWatchApp.bluetoothCore.myConnect(btDevice.getName());//连接
	
					} else if (SmartWatchApp.watches.size() > 1) {//有多个手表，显示手表列表		
						// Disabled so a second chooser cannot be opened; onActivityResult turns it
						// back on whatever the result.
						btnConnect.setEnabled(false);
						startActivityForResult(new Intent(mContext, WatchChooser.class),1000);//启动 WatchChooser.class,供用户选择
					}
				}
			}
		});
		btnSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goSetting();
			}
		});
		imgWatch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setting();
			}
		});
		//添加数据
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field except RUN_DATE is an independent random int passed through Math.abs.
				ContentValues values = new ContentValues();
		        // Each click dates the new row one day earlier than the previous one: the first
		        // row gets today, the second yesterday, and so on (dateAdd 3 subtracts 259200000
		        // ms). The L suffix keeps the multiplication in long arithmetic. sdf turns the
		        // result into a yyyyMMdd day, stored as its local midnight in ms like the watch's rows.
		        values.put("RUN_DATE", TypeConvertUtil.getMils(sdf.format(new Date(System.currentTimeMillis()-86400000L*dateAdd++))));
		        values.put("RUN_STEPS", Math.abs((new Random().nextInt())));
		        values.put("RUN_CALORIES", Math.abs((new Random().nextInt())));
		        values.put("RUN_DISTANCE", Math.abs((new Random().nextInt())));
		        // With no current device the RUN_DEVICENAME column is left out of the row.
		        if (SmartWatchApp.Btdevice != null){
		        	values.put("RUN_DEVICENAME", SmartWatchApp.Btdevice.getName());
		        }
		        values.put("RUN_TIMELEN", Math.abs((new Random().nextInt())));
		        getContentResolver().insert(RunningDataContentProvider.CONTENT_URI, values);				
			}
		});
		//清空数据
		btnDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null selection with no arguments asks the provider to remove all running rows.
				getContentResolver().delete(RunningDataContentProvider.CONTENT_URI, null, null);
			}
		});
		//更新数据
		btnUpdate.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				//Content Provider of Running Data
				if (runningCursor != null) {
					runningCursor.close();
				}
				// SimpleCursorAdapter needs an "_id" column in the projection. Flag 0 registers no
				// content observer, so rows added or deleted later appear only after another press
				// of Update.
				runningCursor = getContentResolver().query(RunningDataContentProvider.CONTENT_URI, new String[] { "_id", "RUN_DATE" }, 
				          null, null, null);
				mAdapter = new SimpleCursorAdapter(mContext, 
					           android.R.layout.simple_list_item_2, 
					           runningCursor, 
					           new String[] { "_id", "RUN_DATE"}, 
					           new int[] { android.R.id.text1, android.R.id.text2 }, 0);
					       lvRunningData.setAdapter(mAdapter);
			}
		});
		
		
		btnTestAck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FirmwareUpdater fu = FirmwareUpdater.getInstance();				
				// Feeds the updater an acknowledgement for the block it is currently on, as if the
				// watch had sent it.
				fu.processAck(fu.getCurBlockId());
			}
		});
		
	}


	private void delayEnableBtnConnect() {
		mHandler.removeCallbacks(enableBtnConnect);
		mHandler.postDelayed(enableBtnConnect, 5000);
	}

	Runnable enableBtnConnect = new Runnable() {
		@Override
		public void run() {
			btnConnect.setEnabled(true);
		}
	};


	/**
	 * Checks up to 60 running services for the main service. If it is not running, and a device is
	 * known and Bluetooth is on, it shows the sync dialog and starts the service with the device
	 * address. If it is running and SmartWatchApp.iseixt is false, it opens the app list;
	 * otherwise nothing happens.
	 */
	private void goSetting() {
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		mServiceList = mActivityManager.getRunningServices(60);
		//疑似主服务是否开启
		 boolean  smartServiceRunning = ServiceUitl.isServiceRunning(mServiceList, SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_SMARTSERVICE);

		if(smartServiceRunning==false){//（主服务还没有开启）
			if (SmartWatchApp.Btdevice != null
					&& SmartWatchApp.localeBluetoothIsEnabled) {
				SmartWatchApp.progressDialog.setMessage("同步数据中");
				SmartWatchApp.progressDialog.show();
				WLog.d(TAG,"启动主服务　L647");
				
				Intent tempIntent = new Intent(
						"android.intent.action.smartService");//SmartService
				tempIntent.putExtra("BlueAddress",
						SmartWatchApp.Btdevice.getAddress());
				// setPackage limits the action-string intent to this app's own service.
				startService(tempIntent.setPackage(getPackageName()));
			}
		}else if (!SmartWatchApp.iseixt) {
			startActivity(new Intent(mContext, SmartWatchAppList.class));//启动 SmartWatchAppList
		}
	}

	private void connectTo(String btMac) {
		Intent tempIntent = new Intent("android.intent.action.smartService");
		tempIntent.putExtra("BlueAddress", btMac);
		startService(tempIntent.setPackage(getPackageName()));
	}

	/**
	 * Opens the app list directly, without the service check that goSetting makes.
	 */
	private void setting() {
		startActivity(new Intent(mContext, SmartWatchAppList.class));
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "onResume-------------");
		// Reloads the on/off flag from the app, overriding any value a broadcast set while the
		// screen was hidden.
		bluetoothOnOFFState = SmartWatchApp.localeBluetoothIsEnabled;
		if (null != SmartWatchApp.bluetoothCore) {
			Log.d(TAG, "bluecore");
			// Lets the core look for paired watches before the button is redrawn.
			SmartWatchApp.bluetoothCore.checkPairedWatch();//此时检查未配对的手表
		}	
		updateViews();
		super.onResume();
	}
	
	/**
	 * 注册广播接收器
	 */
	private void reg() {
		// Every action here is handled in searchWatchReceiver; unreg in onDestroy is the only
		// place it is removed.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(SmartWatchApp.ACTION_FOUND_SMARTWATCH);

		filter.addAction(SmartWatchApp.ACTION_SEARCH_TIMEOUT);
		filter.addAction("com.mtt.smartwatch.ACTION_WATCH_CON_STATE_CHANGED");
		filter.addAction("com.mtt.smartwatch.ACTION_WATCH_MYCON_STATE_CHANGED");
		filter.addAction(BluetoothCore.ACTION_SET_MYCONNECTING);
		filter.addAction(AppUpdater.APP_UPGRADE_CONFIRM);
		registerReceiver(searchWatchReceiver, filter);

	}

	/**
	 * 注销广播接收器
	 */
	private void unreg() {
		unregisterReceiver(searchWatchReceiver);
	}

	/**
	 * 更新各个窗口组件
	 */
	private void updateViews() {
		int nState;
		// Decision table for the connect button. With Bluetooth off or no core, it is disabled and
		// shows Not_Connected. State 3 counts as connected only when permission is not needed or
		// is granted. For example, state 3 with Flag_Needpair true and isAllowed false falls to
		// the last branch and leaves the button unchanged.
		if (false == bluetoothOnOFFState) {
			// 没有打开蓝牙装置的开关
			btnConnect.setEnabled(false);
			btnConnect.setText(R.string.Not_Connected);

		} else {
			// 打开了蓝牙装置
			if (null == SmartWatchApp.bluetoothCore) {
				Log.e(TAG, "blue service is null L847");
				btnConnect.setEnabled(false);
				btnConnect.setText(R.string.Not_Connected);
			} else {
				nState = SmartWatchApp.bluetoothCore.getState();
				WLog.d(TAG, "updateViews(... "
						+ " state:" + nState + ", "
						+ "（是否已“授权”）:" + SmartWatchApp.bluetoothCore.isAllowed() + ","
						+ "是否需要授权："+ SmartWatchApp.Flag_Needpair);
				if (nState == 3
						&& (!SmartWatchApp.Flag_Needpair || SmartWatchApp.bluetoothCore.isAllowed()) ) {//有的手表需要授权

					Log.d(TAG, "case 1");
					// 已经连接了手表
					imgWatch.setImageResource(R.drawable.watch);
					btnConnect.setEnabled(true);
					if (null != SmartWatchApp.Btdevice
							&& null != SmartWatchApp.Btdevice.getName()) {
						btnConnect
								.setText(getResources()
										.getString(R.string.Disconnect_from)
										+ SmartWatchApp.Btdevice.getName());
					}

				} else if (nState == 4
						|| nState == 0) {
					// 没有连接手表
					imgWatch.setImageResource(R.drawable.watch_off);
					// For states 4 and 0, the label depends on the number of found watches unless
					// a connection attempt is running, in which case the current text is kept.
					if (false == SmartWatchApp.myconneting) {
						if (SmartWatchApp.watches.size() == 1) {//只有1台设备
							WLog.d(TAG, "目前有 1只手表");

							BluetoothDevice btDevice = SmartWatchApp.watches.get(0);
							btnConnect.setEnabled(true);
							btnConnect.setText(getResources()
									.getString(R.string.Click_to_Connect_to)
									+ btDevice.getName());
						} else if (SmartWatchApp.watches.size() > 1) {//有多台设备
							WLog.d(TAG, "目前有 多只手表：" + SmartWatchApp.watches.size());
							btnConnect.setEnabled(true);
							btnConnect
									.setText(R.string.Click_to_Connect_to_More);
						} else {
							WLog.d(TAG, "目前 没有手表!");
							btnConnect.setEnabled(false);
							btnConnect.setText(R.string.Not_Connected);
						}

					} else {
						Log.d(TAG, "连接中。。。");
					}
				} else {
					// 其它情况？?
					WLog.e(TAG, "其它情况？?");
				}
			}

		}// end of if
	}//end of updateViews

	/**
	 * Each branch either updates one widget directly or ends in updateViews, which rebuilds the
	 * screen from the shared state.
	 */
	private BroadcastReceiver searchWatchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				Log.e(TAG, "sys err ,intent is null");
				return;
			}
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				WLog.d(TAG, "蓝牙装置扫描结束");
				pbarDiscovering.setVisibility(View.INVISIBLE);

			} else if (SmartWatchApp.ACTION_SEARCH_TIMEOUT.equals(action)) {
				WLog.d(TAG, "蓝牙装置扫描 超时");
				pbarDiscovering.setVisibility(View.INVISIBLE);
				// Resets the label only if it still shows the searching text, so a "Connecting"
				// label set by another broadcast is kept.
				if (getResources().getString(R.string.Searching)
						.equals(btnConnect.getText().toString())) {
					btnConnect.setText("Not Connected");
				}
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {// 蓝牙设备状态改变
				// A missing extra reads as 0, which matches neither ON nor OFF, so as with the
				// turning states only updateViews runs.
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				if (BluetoothAdapter.STATE_ON == state) {
					imgBluetooth.setVisibility(View.VISIBLE);
					setBluetoothOnOffState(true);
				} else if (BluetoothAdapter.STATE_OFF == state) {
					imgBluetooth.setVisibility(View.INVISIBLE);
					setBluetoothOnOffState(false);
				}
				updateViews();
			} else if (SmartWatchApp.ACTION_FOUND_SMARTWATCH.equals(action)) {
				
				updateViews();
			} else if ("com.mtt.smartwatch.ACTION_WATCH_CON_STATE_CHANGED".equals(action)) {
				updateViews();
			} else if ("com.mtt.smartwatch.ACTION_WATCH_MYCON_STATE_CHANGED".equals(action)) {
				updateViews();
			} else if (BluetoothCore.ACTION_SET_MYCONNECTING.equals(action)) {
				// Sets the label directly instead of through updateViews, whose connecting branch
				// leaves the text alone.
				btnConnect.setText(R.string.Connecting);
				btnConnect.setEnabled(true);
			} else if(AppUpdater.APP_UPGRADE_CONFIRM.equals(action)) {
				showAppUpdateConfirmDialog();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1000 is the one used when the connect button opens WatchChooser; the chosen
		// name arrives in the "deviceName" extra.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			if (SmartWatchApp.bluetoothCore != null) {
				SmartWatchApp.bluetoothCore.myConnect(data.getStringExtra("deviceName"));
			} else {
				Log.e(TAG, "程序初始化未完成");
			}
		}
		btnConnect.setEnabled(true);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item closes this screen and stops the app.
		finish();
		app.stopApp();
		return true;
	}

	/**
	 * Static so adapter-state code can update the flag that updateViews reads.
	 */
	public static void setBluetoothOnOffState(boolean newVal) {
		bluetoothOnOFFState = newVal;
	}

	
	 private void showApkDownloadDialog() {    	
	 	downloadDialog = new ProgressDialog(this);  
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
        downloadDialog.setMessage("Downloading");  
        downloadDialog.setIndeterminate(false);  
        downloadDialog.setCancelable(false);
        downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadDialog.dismiss();
			}
		});
        downloadDialog.setProgress(0); 
        downloadDialog.show();
	 }
	
	private void showAppUpdateConfirmDialog() {
		AlertDialog updateDialog = new AlertDialog.Builder(this).create(); 
		updateDialog.setMessage(getResources().getString(R.string.Firmware_update));
		
		updateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.preferences_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	Log.d(TAG,"cancel");
            }
        }); 
		// Opens the bundled firmware asset, configures the updater with it, a version label and a
		// new main-thread Handler, then starts the update. An IOException only prints its stack
		// trace.
		updateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.preferences_dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "Ok");

				FirmwareUpdater fu = FirmwareUpdater.getInstance();
				try {					
					Log.d(TAG,"开始固件升级。。。");
					InputStream is  = mContext.getAssets().open("encrypt-soar-gg230.bin");
					fu.config(is, "V1.2-N-P6", new Handler());
											
					fu.updateFirmware();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		updateDialog.show();
	}
	
	/**
	 * The private constructor means only this activity creates it; it is registered in onCreate
	 * and removed in onDestroy.
	 */
	public class NotificationReceiver extends BroadcastReceiver {
		private NotificationReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// 开关控制

			String action = intent.getAction();

			Log.d(TAG, action);

			// The five switch actions share one handling path; which switch changed does not
			// matter, only the five flags checked below.
			if (action.equals("android.intent.action.boolmsg")
					|| action.equals("android.intent.action.boolwei")
					|| action.equals("android.intent.action.boolcommun")
					|| action.equals("android.intent.action.boolschedu")
					|| action.equals("android.intent.action.boolsystime")) {
				// Only when all five switches are off does a broadcast count. For example, three
				// such broadcasts raise incount to 1, 2 and 3, but only the first schedules the
				// dialog dismissal.
				if (!SmartWatchApp.boolmsg && !SmartWatchApp.boolwei
						&& !SmartWatchApp.boolcommun && !SmartWatchApp.boolschedu
						&& !SmartWatchApp.boolsystime) {
					SmartWatchActivity.incount++;
					if (SmartWatchActivity.incount == 1) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								SmartWatchApp.progressDialog.dismiss();
							}
						}, 3000);
					}
				}
			} else if (action.equals("android.intent.action.stopboolallstop")) {
				// 防止杀死服务，起动服务

				if (!SmartWatchApp.stopboolmsg
						&& !SmartWatchApp.stopboolwei
						&& !SmartWatchApp.stopboolcommun
						&& !SmartWatchApp.stopboolschedu
						&& !SmartWatchApp.stopboolsystime
						&& !SmartWatchApp.stopboolweather && !SmartWatchApp.stopboolfind
						&& !SmartWatchApp.stopboolphone
						&& !SmartWatchApp.stopboolsmart
						&& !SmartWatchApp.isTrueStop
						&& !SmartWatchApp.isTrueStop2) {
					Log.e(TAG,"我再来重启服务----------------------5555555");
					//是否开启主服务
					SmartWatchApp.stopincount++;
					if (SmartWatchApp.stopincount == 1) {
						mServiceList = mActivityManager.getRunningServices(60);
						 boolean smartServiceRunning = ServiceUitl.isServiceRunning(mServiceList, SmartWatchApp.COM_MTT_SMARTWATCH_SERVICE_SMARTSERVICE);
											
						// The service is started only if it is not already running, a device
						// address is known and Bluetooth is on; isTrueStop is checked again here
						// before starting it.
						if(!smartServiceRunning && null != SmartWatchApp.Btdevice 
								&& SmartWatchApp.localeBluetoothIsEnabled){
							if (!SmartWatchApp.isTrueStop){
								WLog.d(TAG,"启动主服务　L413");
								Intent tempIntent = new Intent("android.intent.action.smartService");
								tempIntent.putExtra("BlueAddress",SmartWatchApp.Btdevice.getAddress());
								startService(tempIntent.setPackage(getPackageName()));
								// Marks that this restart path has started the service.
								SmartWatchApp.isstopnofi = true;						
							}
						}
						
					}
				}
			} else if (action.equals("android.intent.action.notoctydiaglo")) {
			}
		}
	}
}
