/*
 * Relays phone call events to a paired device. A telephony state listener turns each ringing,
 * off-hook and idle transition into a list of values with matching command codes, and sends them
 * on background threads. It uses the static flags hangup and isTalking, plus
 * SmartWatchApp.iscallPhone, to choose which end-of-call code goes out. A broadcast receiver
 * registered in onStart restarts the service with a saved preference on a call-show action and
 * stops it on a stop action. onDestroy undoes the registrations and broadcasts a stop-all action.
 */
package com.welrora.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welrora.modle.CallInfo;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.util.ServiceUitl;
import com.welrora.util.WLog;

import java.util.ArrayList;

public class PhoneService extends Service{
	public String TAG = PhoneService.class.getSimpleName();
	TelephonyManager telephonyManager;
	/**
	 * Stays null until assigned, and onDestroy detaches it only when both it and telephonyManager
	 * are non-null.
	 */
	CallStateListener callStateListener = null;
	CallReceiver mCallReceiver = null; 
	
	/**
	 * 接听时置true，响铃或空闲结束命令发送后置false
	 * */
	public static boolean isTalking=false;
	/**
	 * 来电响铃时置true，接听或挂断命令发送后置false
	 */

	public static boolean hangup=false;
	@Override 
	public void onStart(Intent intent, int startId) { 
		// Marks the phone service as running, and onDestroy sets this back to false.
		SmartWatchApp.stopboolphone=true;
		// The null check keeps repeated onStart calls from registering a second receiver.
		// onDestroy unregisters it and nulls it, so a later start registers again.
		if (mCallReceiver == null) {
			mCallReceiver = new CallReceiver();
			IntentFilter filter = new IntentFilter("android.intent.action.phoneid.callshow");
			filter.addAction("android.intent.action.smartService.stop");
			registerReceiver(mCallReceiver, filter);
		}
		super.onStart(intent, startId); 
	}
	@Override
	public IBinder onBind(Intent arg0) { 
		// Started service only, so binding returns no binder.
		return null;
	}
	@Override
	public void onDestroy() {
		if(telephonyManager != null && callStateListener != null)  
		{  
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}   
		if (mCallReceiver != null) {  
			unregisterReceiver(mCallReceiver);  
			mCallReceiver = null;  
			} 
		// The running flag is cleared before the broadcast goes out, so it is already false when
		// the stop-all action is sent.
		SmartWatchApp.stopboolphone=false;
		 Intent locIntent = new Intent("android.intent.action.stopboolallstop");
	     sendBroadcast(locIntent);
		Log.e(TAG,"停止 呼叫设置PhoneService服务及相应该的监听,smartApp.stopboolphone="+SmartWatchApp.stopboolphone);
		super.onDestroy();
	}

	/**
	 * Holds the Context used for the contact lookup on ringing. Every callback other than
	 * onCallStateChanged is a no-op.
	 */
	private class CallStateListener extends PhoneStateListener {  
		Context context;
		public CallStateListener(Context c) { 
			super();
			context=c;
		}
		@Override  
		public void onSignalStrengthChanged(int asu){} 
		@Override  
		public void onMessageWaitingIndicatorChanged(boolean mwi){}  
		@Override  
		public void onCallForwardingIndicatorChanged(boolean cfi){} 
		@Override  
		public void onDataActivity(int direction){}
		@Override  
		public void onDataConnectionStateChanged(int state){} 
		@Override  
		public void onCellLocationChanged(CellLocation location){} 
		@Override  
		public void onServiceStateChanged(ServiceState serviceState){} 

		@Override  
		public void onCallStateChanged(int state, final String incomingNumber) {   
			//当有电话打入时，state为RINGING状态,并且回调的参数包含了呼入电话的电话号码,incomingNumber为电话号码
			WLog.e(TAG,"state:"+state+",number:"+incomingNumber);
			switch (state) {   
			// None of the idle branches returns, so one idle event can start several threads when
			// more than one flag is set.
			case TelephonyManager.CALL_STATE_IDLE:{/**空闲*/
				Log.e(TAG, "手机空闲");
				// Restores the ringer mode saved in SmartWatchApp, but only when ringerbool is
				// set.
				if (SmartWatchApp.ringerbool) {
					Log.e(TAG, "空闲还原音量");
					AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					audioManager.setRingerMode(SmartWatchApp.ringerMode);
				}
				// isTalking is set by the off-hook thread, so an answered call ends with 0x1F and
				// an empty value, and all three flags are cleared.
				if (isTalking) {
					new Thread(new Runnable() {
						public void run() {
							ArrayList<String> testphoe=new ArrayList<String>(); 
							ArrayList<String> testphoecmd=new ArrayList<String>();
							testphoe.add("");
							testphoecmd.add("0x1F");
							BtServicUtil.SendAllMsgs(testphoe, testphoecmd,"phoneID",0);
							Log.e(TAG, "通话结束命令发送完成-2");
							hangup=false; 
							isTalking=false; 
							SmartWatchApp.iscallPhone=false;
						}
					}).start();
				}
				// When SmartWatchApp.iscallPhone is set, 0x19 is sent and the same three flags are
				// cleared.
				if (SmartWatchApp.iscallPhone) {
					new Thread(new Runnable() {
						public void run() {
							ArrayList<String> testphoe=new ArrayList<String>(); 
							ArrayList<String> testphoecmd=new ArrayList<String>();
							testphoe.add("");
							testphoecmd.add("0x19");
							BtServicUtil.SendAllMsgs(testphoe, testphoecmd,"phoneID",0);
							Log.e(TAG, "通话结束命令发送完成-333");
							hangup=false; 
							isTalking=false; 
							SmartWatchApp.iscallPhone=false;
						}
					}).start();
				}
				if (hangup) {
					// 等待通话记录写入后，根据最近一条记录的类型发送挂断命令
					new Thread(new Runnable(){
						public void run(){
							try {
								// Interruption is only printed, and the call log query runs
								// anyway.
								Thread.sleep(5000); 
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						    // Sorted newest first, so moveToFirst lands on the latest entry, and
						    // only that row is read.
						    Cursor csr = getApplicationContext().getContentResolver().query(CallLog.Calls.CONTENT_URI , null, null,null, "date desc limit 12");  
							ArrayList<String> testphoe=new ArrayList<String>(); 
							ArrayList<String> testphoecmd=new ArrayList<String>();
							testphoe.add("");
							CallInfo temp_call;
							 // With a null or empty cursor no code is added, so SendAllMsgs gets
							 // one value and zero codes.
							 if (csr != null && csr.moveToFirst()) { 
								 temp_call=new CallInfo();
								 temp_call.set_id(csr.getInt(csr.getColumnIndex("_id")));
								 temp_call.set_number(csr.getString(csr.getColumnIndex("number")));
								 temp_call.set_date(ServiceUitl.getDateTimeStr(csr.getString(csr.getColumnIndex("date"))));
								 temp_call.set_duration(csr.getString(csr.getColumnIndex("duration")));
								 temp_call.set_new(csr.getString(csr.getColumnIndex("new")));
								 
								 ArrayList<String> arryTestPhone=BtServicUtil.getContactNameFromPhoneBook(getApplicationContext(),temp_call.get_number());
								 if (arryTestPhone!=null&&arryTestPhone.size()>0) {
									 temp_call.set_name(arryTestPhone.get(0));
								}
								 temp_call.set_type(csr.getInt(csr.getColumnIndex("type")));
								 // Only the type decides the command: MISSED_TYPE gives 0x1E, and
								 // any other type gives 0x1C.
								 int type = csr.getInt(csr.getColumnIndex("type"));
								 // 3为未接来电
								 if (type == CallLog.Calls.MISSED_TYPE) {
									testphoecmd.add("0x1E");
								 } else {
									testphoecmd.add("0x1C");
								 }
								 Log.e("jones","jonesnyj="+type+"电话"+csr.getString(csr.getColumnIndex("number")));
							 }
							 // The cursor is closed whether or not it had rows.
							 if (csr != null) {
								 csr.close();
							 }
							BtServicUtil.SendAllMsgs(testphoe,testphoecmd,"phoneID",0);
				        	Log.e(TAG, "挂掉命令已结束-1");
				        	hangup=false;
				        	isTalking=false;
						}
					}).start();
			        
				}
			} 
			break;   
			case TelephonyManager.CALL_STATE_RINGING:{ 
				// Ringing arms hangup and clears isTalking, so the following off-hook or idle
				// event decides between answered and missed.
				hangup=true; 
				isTalking=false;
				new Thread(new Runnable() {
					public void run() {

						String strtempName="";
						String strtempName2="";
						ArrayList<String> arryTestPhone=BtServicUtil.getContactNameFromPhoneBook(context,incomingNumber);
						if (arryTestPhone!=null&&arryTestPhone.size()>0) {
							strtempName=arryTestPhone.get(0);
							strtempName2="";
							// The first match becomes the name, and strtempName2 ends as the last
							// entry from index 1 on. For [Ann, Family, Work] it sends Ann and
							// Work, and with one match it stays empty.
							for (int i = 0; i < arryTestPhone.size(); i++) {
								if(i>=1){
									strtempName2=arryTestPhone.get(i);
								}
							}
						}
						ArrayList<String> testphoe=new ArrayList<String>(); 
						ArrayList<String> testphoecmd=new ArrayList<String>();
						// Three value/code pairs go out in fixed order: name with 0x11, number
						// with 0x12, second entry with 0x13.
						testphoe.add(strtempName);
						testphoecmd.add("0x11");
						testphoe.add(incomingNumber);
						testphoecmd.add("0x12");
						testphoe.add(strtempName2);
						testphoecmd.add("0x13");
						BtServicUtil.SendAllMsgs(testphoe, testphoecmd,"phoneID",0);
						Log.e(TAG,"主人是："+strtempName+"所属组:"+strtempName2+"电话号码是："+incomingNumber+"我要去发送一次广播");
						}
				}).start();
		          break; 
			}
			case TelephonyManager.CALL_STATE_OFFHOOK:{  
				Log.e(TAG, "手机 挂起");
				// 0x1D is sent only when a ring set hangup. The thread then clears hangup and sets
				// isTalking, so the later idle sends 0x1F instead of the call-log path.
				if (hangup)  
					{
					new Thread(new Runnable() {
					public void run() {
						ArrayList<String> testphoe=new ArrayList<String>(); 
						ArrayList<String> testphoecmd=new ArrayList<String>();
						testphoe.add("");
						testphoecmd.add("0x1D");
						BtServicUtil.SendAllMsgs(testphoe, testphoecmd,"phoneID",0); 
						Log.e(TAG, "接听命令发送结束" );
						hangup=false; 
						isTalking=true;
						}
					}).start();
				}
				break;  
				}  
			}  
	}
	}

	/**
	 * Handles the two actions registered in onStart.
	 */
	private class CallReceiver extends BroadcastReceiver {
	  public CallReceiver() { 
	  }
	  @Override
	  public void onReceive(Context context, Intent intent) {
	   String action = intent.getAction();
	   if(action.equals("android.intent.action.phoneid.callshow"))
	   {
	    Intent localIntent = new Intent("android.intent.action.phoneid.callshow");
	    // Reads the saved checkbox, which defaults to false when never set, and forwards it as an
	    // extra.
	    boolean bol  = getSharedPreferences(SmartWatchApp.SHARED_PREFENCE,Context.MODE_PRIVATE).getBoolean("checkbox_preference_phone",false);
	    localIntent.putExtra("PHONEID_CALLSHOW", bol); 
	    // setPackage restricts the intent to this app's package.
	    startService(localIntent.setPackage(getPackageName()));
	   }
	   else if(action.equals("android.intent.action.smartService.stop")){
		   Log.e(TAG, "phonestop..........");
		   // stopSelf leads to onDestroy, which unregisters this receiver.
		   PhoneService.this.stopSelf();
	   }
	  }
	 }

}
