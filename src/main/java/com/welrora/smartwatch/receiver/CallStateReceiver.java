/*
 * Relays phone call states to the watch when call assist and the "checkbox_preference_phone"
 * preference are both on and the Bluetooth core reports state 3. The TelephonyManager state extra
 * becomes a flag (ringing 1, idle 0, offhook 2), and each case starts threads that send phoneID
 * messages through BtServicUtil.SendAllMsgs. The static hangup and isTalking flags, together with
 * SmartWatchApp.iscallPhone, carry a call across broadcasts. Ringing sends the caller details and
 * sets hangup, and offhook after ringing sends an answer. Idle restores a saved ringer mode and
 * sends talk-finished, watch-call hang-up or a missed/answered record, depending on which flags
 * are set.
 */
package com.welrora.smartwatch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welrora.modle.CallInfo;
import com.welrora.service.BtServicUtil;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.util.ServiceUitl;

import java.util.ArrayList;

public class CallStateReceiver extends BroadcastReceiver {

	protected static final String TAG = CallStateReceiver.class
			.getSimpleName();

	
	/**
	 * Set when a call rings and cleared when it is answered or the phone goes idle. It is static,
	 * so it survives between broadcasts and is shared with the threads started below.
	 */
	public static boolean hangup = false;
	/**
	 * True from the answer message until an idle event sends the talk-finished message.
	 */
	public static boolean isTalking = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent == null)
			return;
		// the phone module is on and its caller display switch (SmartPhoneSet) is ticked
		if(SmartWatchApp.isCallAssistEnabled && context.getSharedPreferences(SmartWatchApp.SHARED_PREFENCE, Context.MODE_PRIVATE).getBoolean("checkbox_preference_phone", false)){
			final SmartWatchApp app = (SmartWatchApp) context
					.getApplicationContext();
			if (app == null || SmartWatchApp.bluetoothCore == null) {
				return;
			}
	
			final int btConState = SmartWatchApp.bluetoothCore.getState();
			// 3: 蓝牙已连接
			if (3 != btConState) {
				return;
			}
	
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			// 取得来电的号码
			final String incomingNumber = intent
					.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			// Any other or missing state leaves flag at -1, which matches no case, so nothing is
			// sent.
			int flag = -1;
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				flag = 1;
			}
			if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				flag = 0;
			}
			if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				flag = 2;
			}
	
			switch (flag) {
			case 1:
				hangup = true;
				isTalking = false;
				
				// Contact lookup and sending run on a new thread instead of the receiver's
				// main-thread callback.
				new Thread(new Runnable() {
					public void run() {
						String contactName = "";
						String otherContactName = "";
						ArrayList<String> contactNames = BtServicUtil
								.getContactNameFromPhoneBook(context, incomingNumber);
						// contactName takes the first match, and the loop leaves otherContactName
						// holding the last match from index 1 on. For example, matches A, B, C
						// give name A and attribute C, and a single match leaves the attribute
						// empty.
						if (contactNames != null && contactNames.size() > 0) {
							contactName = contactNames.get(0);
							otherContactName = "";
							for (int i = 0; i < contactNames.size(); i++) {
								if (i >= 1) {
									otherContactName = contactNames.get(i);
								}
							}
						}
						// Three values, paired by position with NAME, NUMHOME and ATTRIBUTE.
						ArrayList<String> sendmsg = new ArrayList<String>();
						ArrayList<String> sendmsgcmd = new ArrayList<String>();
						sendmsg.add(contactName);
						sendmsgcmd.add(SmartWatchApp.PHONEID_SUBCMD_NAME);
						sendmsg.add(incomingNumber);
						sendmsgcmd.add(SmartWatchApp.PHONEID_SUBCMD_NUMHOME);
						sendmsg.add(otherContactName);
						sendmsgcmd.add(SmartWatchApp.PHONEID_SUBCMD_ATTRIBUTE);
						BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "phoneID",0);
							
								
					}
				}).start();
				
				// 来电
				break;
			case 0:
				// 恢复保存的铃声模式
				if(SmartWatchApp.ringerbool){
					// The ringer mode saved when the watch silenced this call is restored once.
					AudioManager audioManager = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setRingerMode(SmartWatchApp.ringerMode);
					SmartWatchApp.ringerbool = false;
				}
				
				// Up to three threads can start from one idle event. The first two clear the flags on
				// their own threads, so their order is not fixed.
				if(isTalking){
					new Thread(new Runnable() {
						public void run() {
								ArrayList<String> sendmsg = new ArrayList<String>();
								ArrayList<String> sendmsgcmd = new ArrayList<String>();
								sendmsg.add("");
								sendmsgcmd.add(SmartWatchApp.PHONEID_SUBCMD_TALKFINISH);
								BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "phoneID",0);
								Log.e(TAG, "通话结束命令发送完成-2");
								hangup = false;
								isTalking = false;
								SmartWatchApp.iscallPhone = false;
						}
					}).start();
					
				}
				
				// A call placed from the watch gets its own hang-up message. It is sent in
				// addition to the talk-finished message above when both flags are set.
				if(SmartWatchApp.iscallPhone){
					// 手表拨打电话的挂起
					new Thread(new Runnable() {
						public void run() {
								ArrayList<String> sendmsg = new ArrayList<String>();
								ArrayList<String> sendmsgcmd = new ArrayList<String>();
								sendmsg.add("");
								sendmsgcmd.add(SmartWatchApp.PHONEID_SUBCMD_WATCHCALLHANGUP);
								BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "phoneID",0);
								Log.e(TAG, "通话结束命令发送完成-333");
								hangup = false;
								isTalking = false;
								SmartWatchApp.iscallPhone = false;
						}
					}).start();
				}
				
				
				// If hangup is still set, the call rang and no answer message cleared the flag.
				if(hangup){
					// 手机挂起
					new Thread(new Runnable() {
						public void run() {
							try {
								// After the wait, the newest call-log row is read to tell a missed
								// call from an answered one.
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								
								e.printStackTrace();
							}
							
							// DEFAULT_SORT_ORDER sorts newest first, and only the first row is
							// used.
							Cursor csr = context.getApplicationContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER + " limit 12");
							ArrayList<String> arrayPhoneNumber = new ArrayList<String>();
							ArrayList<String> arrayPhoneCmd = new ArrayList<String>();
							// The value list always holds one empty string, but a command is added
							// only when a row exists. With no cursor or an empty log, one empty
							// value goes out with no command.
							arrayPhoneNumber.add("");
							if (csr != null && csr.moveToFirst()) {
									CallInfo call = new CallInfo();
									call.set_id(csr.getInt(csr.getColumnIndex(CallLog.Calls._ID)));
									call.set_number(csr.getString(csr.getColumnIndex(CallLog.Calls.NUMBER)));
									call.set_date(ServiceUitl.getDateTimeStr(csr.getString(csr.getColumnIndex(CallLog.Calls.DATE))));
									call.set_duration(csr.getString(csr.getColumnIndex(CallLog.Calls.DURATION)));
									call.set_new(csr.getString(csr.getColumnIndex(CallLog.Calls.NEW)));
									ArrayList<String> contactNames = BtServicUtil
											.getContactNameFromPhoneBook(context.getApplicationContext(), call.get_number());
									if (contactNames != null && contactNames.size() >0) {
										call.set_name(contactNames.get(0));
									}
									call.set_type(csr.getInt(csr.getColumnIndex(CallLog.Calls.TYPE)));
									int type = csr.getInt(csr.getColumnIndex(CallLog.Calls.TYPE));
									// A missed call sends HANGUPN; any other type, such as
									// incoming or outgoing, sends HANGUP.
									if(type == CallLog.Calls.MISSED_TYPE){
										// 未接来电
										arrayPhoneCmd.add(SmartWatchApp.PHONEID_SUBCMD_HANGUPN);
									}else {
										// 接电话记录
										arrayPhoneCmd.add(SmartWatchApp.PHONEID_SUBCMD_HANGUP);
									}
									
									Log.e("jones", "jonesnyj="+type+"电话"+csr.getString(csr.getColumnIndex(CallLog.Calls.NUMBER)));
							}
							if (csr != null) {
								csr.close();
							}
							BtServicUtil.SendAllMsgs(arrayPhoneNumber, arrayPhoneCmd, "phoneID",0);
							Log.e(TAG, "挂掉命令已结束-1");
						}
					}).start();
					// cleared now, not after the 5 s wait, so a call ringing meanwhile keeps its flag
					hangup = false;
					isTalking = false;
				}
				break;
			case 2:
				Log.e(TAG,"手机 挂起");
				
				// Only an offhook that follows ringing sends the answer message. An outgoing call
				// goes offhook with hangup false and sends nothing here.
				if(hangup){
					new Thread(new Runnable() {
						public void run() {
								ArrayList<String> sendmsg = new ArrayList<String>();
								ArrayList<String> sendmsgcmd = new ArrayList<String>();
								sendmsg.add("");
								sendmsgcmd.add(SmartWatchApp.PHONEID_SUBCMD_ANSWER);
								BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "phoneID",0);
								Log.e(TAG, "接听命令发送结束");
								hangup = false;
								isTalking = true;
						}
					}).start();
				}
				break;

			}

		}

	}
}
