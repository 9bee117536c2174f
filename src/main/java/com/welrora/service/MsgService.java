/*
 * Bridges phone messaging to a watch. Starting the service with the isopen action registers a
 * receiver for the msgid broadcasts and a content observer on the SMS provider. The other start
 * actions, except cleanhis, re-broadcast themselves so that the receiver does the work. Settings
 * come from the app's shared preferences and from the msgID row of SmartWatchTableHelper. New
 * inbox messages are detected by comparing database ids with mLastSmsInboxDbid and are sent from
 * worker threads in pieces of at most 70 characters. Every send goes through
 * BtServicUtil.SendAllMsgs as a list of values and a list of command strings built in step, under
 * the name "msgID".
 */
package com.welrora.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.welrora.db.SmartWatchTableHelper;
import com.welrora.modle.MsgInfo;
import com.welrora.modle.SmartWatchBaseInfo;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.util.ServiceUitl;

import java.util.ArrayList;
import java.util.List;

public class MsgService extends Service {
	public String  TAG = MsgService.class.getSimpleName();
 
	MsgReceiver msgReceiver = null;
	public int CmdIsNotify = 0;
	public int CmdIsNewEvent = 0;
	private Context mContext;
	private SmsInboxObserver smsInboxObserver;
	/**
	 * SMS_URI_ALL is the URI the observer watches, including descendants. SMS_URI_INBOX is the URI
	 * that is queried for the newest message.
	 */
	public static final String SMS_URI_ALL   = "content://sms/"; 
	public static final String SMS_URI_INBOX = "content://sms/inbox";
	/**
	 * The observer is constructed with this handler, so its onChange callbacks are delivered
	 * through the handler that is created with the service.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Holds the highest inbox database id already handled. It stays 0 until regSmsInboxObserver
	 * sets it, and only messages with a larger id are forwarded.
	 */
	private int mLastSmsInboxDbid = 0;

	@Override
	public void onCreate() {
		// Kept for the SmsContent queries made later by the receiver and the observer.
		mContext = this;
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, final int startId) {
		super.onStart(intent, startId);
		// A null intent or a null action is only logged, and stopboolmsg is left unchanged in
		// those cases.
		if (intent == null) {
			Log.e(TAG, "intent is null");
		} else if (intent.getAction() == null) {
			Log.e(TAG, "action is null");
		} else {
			// Set for every started action. onDestroy sets it back to false.
			SmartWatchApp.stopboolmsg = true;			
			// Only this action registers the receiver and observer. The actions below re-broadcast
			// themselves for that receiver, but cleanhis, which is sent to the watch at once.
			if (intent.getAction().equals("android.intent.action.msgid.isopen")) {
				if (msgReceiver != null) { // opened again: the earlier receiver and observer go first
					unregisterReceiver(msgReceiver);
					getContentResolver().unregisterContentObserver(smsInboxObserver);
				}
				msgReceiver = new MsgReceiver();
				IntentFilter localIntentFilter = new IntentFilter();
				localIntentFilter.addAction("android.intent.action.msgid.isnotify");
				localIntentFilter.addAction("android.intent.action.msgid.isnewvent");
				localIntentFilter.addAction("android.intent.action.msgid.setmsg");
				localIntentFilter.addAction("android.intent.action.msgid.allmsg");
 				localIntentFilter.addAction("android.intent.action.smartService.stop");
				localIntentFilter.addAction("android.intent.action.msgid.onemsg");
				localIntentFilter.addAction("android.intent.action.msgid.vibrate");
				localIntentFilter.addAction("android.intent.action.msgid.sound");
				
				registerReceiver(msgReceiver, localIntentFilter);
				regSmsInboxObserver();
			} else if (intent.getAction().equals("android.intent.action.msgid.isnotify")) {
				Log.e(TAG, "打开通知监听发一次广播");
				// This service handles the re-broadcast only through the receiver that isopen
				// registers.
				Intent locIntent = new Intent("android.intent.action.msgid.isnotify");
				sendBroadcast(locIntent);
			} else if (intent.getAction().equals("android.intent.action.msgid.isnewvent")) {
				Log.e(TAG, "打开开启事件监听发一次广播");
				Intent locIntent = new Intent("android.intent.action.msgid.isnewvent");
				sendBroadcast(locIntent);
			} else if (intent.getAction().equals("android.intent.action.msgid.setmsg")) {
				Log.e(TAG, "打开开启事件监听 处理设置后的短信 发送给手表");
				Intent locIntent = new Intent("android.intent.action.msgid.setmsg");
				sendBroadcast(locIntent);
			} else if (intent.getAction().equals("android.intent.action.msgid.cleanhis")) {
				Log.e(TAG, "直接处理设置后的清除命令 发送给手表");
				// The clear command is one empty value paired with MSGID_SUBCMD_DELETEALL. It is
				// sent here directly, so it does not need the receiver to be registered.
				ArrayList<String> sendCleanMsg = new ArrayList<String>();
				ArrayList<String> sendmsgCleanCmd = new ArrayList<String>();
				sendCleanMsg.add("");
				sendmsgCleanCmd.add(SmartWatchApp.MSGID_SUBCMD_DELETEALL);
				BtServicUtil.SendAllMsgs(sendCleanMsg, sendmsgCleanCmd, "msgID", 0);
			} else if (intent.getAction().equals("android.intent.action.msgid.vibrate")) {
				Log.e(TAG, "振动....");
				Intent locIntent = new Intent("android.intent.action.msgid.vibrate");
				sendBroadcast(locIntent);
			} else if (intent.getAction().equals("android.intent.action.msgid.sound")) {
				Log.e(TAG, "声音....");
				Intent locIntent = new Intent("android.intent.action.msgid.sound");
				sendBroadcast(locIntent);
			}
		}
	}

 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

 
	@Override
	public void onDestroy() {
		// The receiver is nulled after unregistering, so a later isopen will not unregister it a
		// second time.
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
			msgReceiver = null;
			Log.e(TAG, "关闭短信服务-->同时取消广播注册");
		}
		if (smsInboxObserver!=null) {
			getContentResolver().unregisterContentObserver(smsInboxObserver);
		}
		// Clears the flag and announces the stop to any other listeners through the
		// stopboolallstop broadcast.
		SmartWatchApp.stopboolmsg = false;
		Intent locIntent = new Intent("android.intent.action.stopboolallstop");		
		sendBroadcast(locIntent);
		Log.e(TAG, "短信服务关了smartApp.stopboolmsg="+SmartWatchApp.stopboolmsg);
		super.onDestroy();
	}

	/**
	 * Handles one action per broadcast. Each settings branch sends exactly one command string
	 * together with exactly one value.
	 */
	private class MsgReceiver extends BroadcastReceiver { 
		@Override
		public void onReceive(Context context, Intent intent) {
			// The msgID row is read for every broadcast, although only the isnotify and isnewvent
			// branches use it.
			SmartWatchBaseInfo TempBaseInfos = SmartWatchTableHelper.getFileInfoByName(context, "msgID");
			if (intent.getAction().equals("android.intent.action.msgid.isnotify")) {

				ArrayList<String> sendNotifyMsg = new ArrayList<String>();
				ArrayList<String> sendmsgNotifyCmd = new ArrayList<String>();
				sendmsgNotifyCmd.add("0x2A");

				// Only a stored value of 1 produces "y". Any other value produces "n".
				if (TempBaseInfos.getAppIsNotify() == 1) {
					Log.e(TAG, "开启通知要做的事 标记位赋值CmdIsNotify==1");
					sendNotifyMsg.add("y");

				} else {
					Log.e(TAG, "开启通知要做的事 标记位赋值CmdIsNotify==0");
					sendNotifyMsg.add("n");

				}
				BtServicUtil.SendAllMsgs(sendNotifyMsg, sendmsgNotifyCmd, "msgID", 0);
			}

			else if (intent.getAction().equals("android.intent.action.msgid.isnewvent")) {

				ArrayList<String> sendNewEventMsg = new ArrayList<String>();
				ArrayList<String> sendmsgNewEventCmd = new ArrayList<String>();
				sendmsgNewEventCmd.add("0x2B");

				if (TempBaseInfos.getAppIsNewEvent() == 1) {
					Log.e(TAG, "开启事件监听要做事CmdIsNewEvent=1");
					sendNewEventMsg.add("y");

				} else {
					Log.e(TAG, "关闭事件监听要做事CmdIsNewEvent=0");
					sendNewEventMsg.add("n");

				}
				BtServicUtil.SendAllMsgs(sendNewEventMsg, sendmsgNewEventCmd, "msgID", 0);
			} else if (intent.getAction().equals("android.intent.action.msgid.setmsg")) {
				
				SharedPreferences sharedPreferences = getSharedPreferences(SmartWatchApp.SHARED_PREFENCE,
				Context.MODE_PRIVATE);
				// When the preference was never saved, the literal text "default" is what gets
				// sent to the watch.
				String tempValue = sharedPreferences.getString("edittext_preference_msg_info", "default");
		 
				ArrayList<String> sendDefaultMsg = new ArrayList<String>();
				ArrayList<String> sendmsgDefaultCmd = new ArrayList<String>();
				sendmsgDefaultCmd.add("0x2C");
				sendDefaultMsg.add(tempValue);
				BtServicUtil.SendAllMsgs(sendDefaultMsg, sendmsgDefaultCmd, "msgID", 0);
				Log.e(TAG, "我要把这个值:" + tempValue + "传给手表");
	
			} else if (intent.getAction().equals("android.intent.action.msgid.cleanhis")) {
				Log.e(TAG, "发送清除的命令给到手表");
			} else if (intent.getAction().equals("android.intent.action.msgid.vibrate")) {
				SharedPreferences sharedPreferences = getSharedPreferences(SmartWatchApp.SHARED_PREFENCE,
						Context.MODE_PRIVATE);
				// A missing preference counts as true, so the watch receives "y" until the user
				// turns vibration off.
				boolean vibrate = sharedPreferences.getBoolean("preference_msg_key_vibrate", true);

				ArrayList<String> sendVibrateMsg = new ArrayList<String>();
				ArrayList<String> sendmsgVibrateCmd = new ArrayList<String>();
				sendmsgVibrateCmd.add("0x2E");

				if (vibrate) {
					Log.e(TAG, "开启振动vibrate");
					sendVibrateMsg.add("y");

				} else {
					Log.e(TAG, "开启振动vibrate");
					sendVibrateMsg.add("n");

				}
				BtServicUtil.SendAllMsgs(sendVibrateMsg, sendmsgVibrateCmd, "msgID", 0);
			}

			else if (intent.getAction().equals("android.intent.action.msgid.sound")) {
				SharedPreferences sharedPreferences = getSharedPreferences(SmartWatchApp.SHARED_PREFENCE,
						Context.MODE_PRIVATE);
				// As with vibration, a missing preference counts as true, so the watch receives
				// "y".
				boolean sound = sharedPreferences.getBoolean("preference_msg_key_sound", true);

				ArrayList<String> sendSoundMsg = new ArrayList<String>();
				ArrayList<String> sendmsgSoundCmd = new ArrayList<String>();
				sendmsgSoundCmd.add("0x2F");

				if (sound) {
					Log.e(TAG, "开启声音SOUND");
					sendSoundMsg.add("y");

				} else {
					Log.e(TAG, "开启声音SOUND");
					sendSoundMsg.add("n");

				}
				BtServicUtil.SendAllMsgs(sendSoundMsg, sendmsgSoundCmd, "msgID", 0);
			}

			else if (intent.getAction().equals("android.intent.action.msgid.onemsg")) {
				// the watch asks for one message: the newest in the inbox
				List<SmsInfo> infos = new SmsContent(mContext, Uri.parse(SMS_URI_INBOX)).getLastSmsInfo();
				if (infos.size() > 0) {
					// Runs on a new thread so that splitting and sending happen off the thread
					// that runs onReceive.
					new Thread(new SendSmsRunnable(infos.get(0))).start();
				}
			}

			else if (intent.getAction().equals("android.intent.action.smartService.stop")) {
				Log.e(TAG,"msgstop..........");
				// stopSelf leads to onDestroy, which unregisters this receiver and the observer.
				stopSelf();
			}
		}

	}

	/**
	 * Sends six fields, each paired with the command string at the same index: id with 0x21,
	 * address with 0x22, person with 0x23, read with 0x24, body with 0x25 and date with 0x26.
	 * Numeric fields become text through string concatenation.
	 */
	public static void sendSms(MsgInfo tempmsg) {
		ArrayList<String> sendmsg = new ArrayList<String>();
		sendmsg.add(tempmsg.getId() + "");
		sendmsg.add(tempmsg.getAddress());
		sendmsg.add(tempmsg.getPerson());
		sendmsg.add(tempmsg.getRead() + "");
		sendmsg.add(tempmsg.getBody());
		sendmsg.add(tempmsg.getDate());

		ArrayList<String> sendmsgcmd = new ArrayList<String>();
		sendmsgcmd.add("0x21");
		sendmsgcmd.add("0x22");
		sendmsgcmd.add("0x23");
		sendmsgcmd.add("0x24");
		sendmsgcmd.add("0x25");
		sendmsgcmd.add("0x26");

		BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "msgID", 0);
	}

	private void regSmsInboxObserver(){
		// The baseline id is read before the observer is registered, so messages already in the
		// inbox are never forwarded.
		mLastSmsInboxDbid = new SmsContent(mContext,Uri.parse(SMS_URI_INBOX)).getLastDbid();
		smsInboxObserver = new SmsInboxObserver(mHandler, mContext);
		getContentResolver().registerContentObserver(Uri.parse(SMS_URI_ALL), true, smsInboxObserver);
	}
	
	
	class SendSmsRunnable implements Runnable {
		private SmsInfo smsmsg;
		public SendSmsRunnable(SmsInfo tempmsg){
			smsmsg = tempmsg;
		}
		@Override
		public void run() {
			int oneSize = 70;
			if(smsmsg.getSmsbody().length()>oneSize){
				// 根据长度分割, 每70个字发送一次
				int smsCount = smsmsg.getSmsbody().length() / oneSize;
				// Rounds up, so a partly filled last piece still counts as a piece.
				if(smsmsg.getSmsbody().length() % oneSize > 0) {
					smsCount ++;
				}
				int max = smsCount - 1;
				SmsInfo clipSms;
				try {
					// A single clone is reused. Each pass overwrites the clone's body before
					// sending, while smsmsg keeps the full body that the substrings are cut from.
					clipSms = (SmsInfo) smsmsg.clone();
					// Pieces are sent from last to first. For a 150-character body: 150/70 = 2,
					// remainder 10, so smsCount is 3 and max is 2. The loop sends characters
					// 140–150, then 70–140, then 0–70.
					for(int counter = max;counter>=0;counter--){
					        int start = counter * oneSize;
					    	int end = (counter + 1) * oneSize;
					        if(counter == max){
					        	end = smsmsg.getSmsbody().length();
					        }
					    	clipSms.setSmsbody(smsmsg.getSmsbody().substring(start,end));
							MsgService.sendSms(clipSms);
					}					
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}			
			}else{
				// A body of 70 characters or fewer is sent whole, without cloning.
				MsgService.sendSms(smsmsg);					
			}

		}	
	}
	
	public class SmsInboxObserver extends ContentObserver {
		private List<SmsInfo> infos;
		private Context mContext;
		public SmsInboxObserver(Handler handler,Context context) {
			super(handler);
			mContext = context;
		}
		@Override
		public void onChange(boolean selfChange) {
			Uri uri=Uri.parse(SMS_URI_INBOX); 
		    SmsContent smscontent = new SmsContent(mContext,uri);
		    infos = smscontent.getLastSmsInfo();
		    if (infos !=null && infos.size() > 0) {
		    	SmsInfo theSms = infos.get(0);
		    	// The stored id is updated before the thread starts, so a repeated onChange for
		    	// the same message will not send it again.
		    	if (theSms.getDbId() > mLastSmsInboxDbid) {
		    		mLastSmsInboxDbid = theSms.getDbId(); 
		    		new Thread( new SendSmsRunnable(theSms)).start();  
		    	}
		    }
			else{
				Log.e(TAG,"无数据");
			}
			super.onChange(selfChange);			
		}
	}
	
	/**
	 * Uses the same six command strings as the MsgInfo overload, so both kinds of message reach
	 * the watch in one layout. The date is formatted by ServiceUitl.getDateTimeStr.
	 */
	public static void sendSms(SmsInfo tempmsg) {
		ArrayList<String> sendmsg = new ArrayList<String>();
		sendmsg.add(tempmsg.getDbId() + "");
		sendmsg.add(tempmsg.getPhoneNumber());
		sendmsg.add(tempmsg.getName());
		sendmsg.add(tempmsg.getType() + "");
		sendmsg.add(tempmsg.getSmsbody());
		sendmsg.add(ServiceUitl.getDateTimeStr(tempmsg.getDate()));

		ArrayList<String> sendmsgcmd = new ArrayList<String>();
		sendmsgcmd.add("0x21");
		sendmsgcmd.add("0x22");
		sendmsgcmd.add("0x23");
		sendmsgcmd.add("0x24");
		sendmsgcmd.add("0x25");
		sendmsgcmd.add("0x26");

		BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "msgID", 0);
	}
}
