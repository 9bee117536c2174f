/*
 * Watches the phone's call log while started and forwards each newly seen call entry to a paired
 * watch through BtServicUtil.SendAllMsgs, along with on/off settings read from
 * SmartWatchTableHelper. An "isopen" start intent registers a ContentObserver on CallLog.Calls and
 * a private BroadcastReceiver, then broadcasts five actions to itself so the receiver pushes the
 * current settings straight away. The observer reads the newest call-log row and checks its id
 * against the cached list weicallInfos. Only for an unseen id does it refresh the cache and send
 * the entry on a worker thread. The static flag SmartWatchApp.stopboolwei is set true on any start
 * intent that has an action and false in onDestroy, which also broadcasts a global stop action.
 */
package com.welrora.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.util.Log;

import com.welrora.db.SmartWatchTableHelper;
import com.welrora.modle.CallInfo;
import com.welrora.modle.SmartWatchBaseInfo;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.util.ServiceUitl;

import java.util.ArrayList;

public class WeiCallService extends Service {
	public String TAG = "WeiCallService";
    WeicallReceiver weicallReceiver =null;
    /**
     * Cache of the newest call-log rows (at most 12, from GetWeiCalls); Isexist reads it to tell a
     * new entry from an update of one already sent, and it is replaced wholesale rather than
     * edited.
     */
    ArrayList<CallInfo> weicallInfos;
    WeiCallContentObserver mwCallContentObserver =null;
    
    public int CmdIsNotify = 0;
	public int CmdIsNewEvent = 0;

    
	@Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            if (intent.getAction() != null) 
            {
            	// Set for every start intent that carries an action, including the single-shot
            	// ones below, so the flag alone does not mean the observer is registered.
            	SmartWatchApp.stopboolwei =true;
                if (intent.getAction().equals("android.intent.action.weicallid.isopen")) 
	            {
	        		// Opened again while running: the earlier observer and receiver go first.
	        		if (mwCallContentObserver != null)
	        			getContentResolver().unregisterContentObserver(mwCallContentObserver);
	        		if (weicallReceiver != null)
	        			unregisterReceiver(weicallReceiver);
	        		// The Handler is created on the thread running onStart, which for a Service is
	        		// the main thread, so onChange runs there too; the sending is therefore moved
	        		// to worker threads.
	        		mwCallContentObserver = new WeiCallContentObserver(WeiCallService.this, new Handler());
					// With notifyForDescendants false, only changes reported on the Calls URI
					// itself reach the observer.
					getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, mwCallContentObserver);
					weicallReceiver = new WeicallReceiver();
				    IntentFilter localIntentFilter = new IntentFilter();
	                localIntentFilter.addAction("android.intent.action.weicallid.isnotify");//开启通知
	                localIntentFilter.addAction("android.intent.action.weicallid.isnewvent"); //开启其他事件
	                localIntentFilter.addAction("android.intent.action.weicallid.setmsg");
	                localIntentFilter.addAction("android.intent.action.weicallid.cleanhis");//清空
	                localIntentFilter.addAction("android.intent.action.weicallid.allmsg");
	                localIntentFilter.addAction("android.intent.action.smartService.stop");
                    // Registration must come before the broadcasts below, or they would arrive
                    // with this receiver not yet listening.
                    registerReceiver(weicallReceiver, localIntentFilter);
                    // These five self-broadcasts make the receiver act at once: the notify and
                    // new-event settings go to the watch, while setmsg, cleanhis and allmsg only
                    // log or do nothing there; the stop action is deliberately not sent.
                    Intent locIntent = new Intent("android.intent.action.weicallid.isnotify");
        			Intent locIntent2 = new Intent("android.intent.action.weicallid.isnewvent");
        			Intent locIntent3= new Intent("android.intent.action.weicallid.setmsg");
        			Intent locIntent4= new Intent("android.intent.action.weicallid.cleanhis");
        			Intent locIntent5= new Intent("android.intent.action.weicallid.allmsg");
        			sendBroadcast(locIntent);
        			sendBroadcast(locIntent2);
        			sendBroadcast(locIntent3);
        			sendBroadcast(locIntent4);
        			sendBroadcast(locIntent5);
                    Log.e(TAG,"打开未接来电服务-->WeicallReceiver_ISOPEN");
	            }else if(intent.getAction().equals("android.intent.action.weicallid.isnotify")) 
	            {
	            	Log.e(TAG,"打开通知监听发一次广播");
	    			// Unlike isopen, this branch registers nothing, so this service's receiver
	    			// handles the broadcast only if an earlier isopen left it registered.
	    			Intent locIntent = new Intent("android.intent.action.weicallid.isnotify");
	    			sendBroadcast(locIntent);
	            }else if(intent.getAction().equals("android.intent.action.weicallid.isnewvent")) 
	            {
	            	Log.e(TAG,"打开开启事件监听发一次广播");
	    			Intent locIntent = new Intent("android.intent.action.weicallid.isnewvent");
	    			sendBroadcast(locIntent);
	            }else if(intent.getAction().equals("android.intent.action.weicallid.setmsg")) 
	            {
	            	Log.e(TAG,"打开开启事件监听 处理未接来电设置后的短信 发送给手表");
	            	
	            	// The fallback "default" is not empty, so a missing preference still leads to
	            	// the broadcast; only a stored empty text skips it.
	            	String tempValue = getSharedPreferences(SmartWatchApp.SHARED_PREFENCE, Context.MODE_PRIVATE).getString("edittext_preference_weicall_info", "default");
	            	if(tempValue.length()>0){
		            	Intent locIntent = new Intent("android.intent.action.weicallid.setmsg");
		            	sendBroadcast(locIntent);
	            	}
	            }else if(intent.getAction().equals("android.intent.action.weicallid.cleanhis")) 
	            {
	            	// The clear-history dialog's OK: the watch's missed calls are deleted at once.
	            	Log.e(TAG,"直接处理设置后的清除未接来电命令 发送给手表");
	            	ArrayList<String> sendCleanCallMsg = new ArrayList<String>();
	            	ArrayList<String> sendCleanCallCmd = new ArrayList<String>();
	            	// The clear command carries one empty message paired with the delete-all
	            	// subcommand, so both lists have the same length.
	            	sendCleanCallMsg.add("");
	            	sendCleanCallCmd.add(SmartWatchApp.WEICALLID_SUBCMD_DELETEALL);
	            	BtServicUtil.SendAllMsgs(sendCleanCallMsg, sendCleanCallCmd, "weicallID", 0);
	            }
           }
        }
    }
	@Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
    	if(mwCallContentObserver !=null)
    		getContentResolver().unregisterContentObserver(mwCallContentObserver);
        if(weicallReceiver !=null)
		{
			unregisterReceiver(weicallReceiver);
			// Nulling the receiver lets a later pass see that none is registered; the observer
			// field is left as it is.
			weicallReceiver = null;
			Log.e(TAG, "关闭未接电话服务-->同时取消广播注册");
		}
        SmartWatchApp.stopboolwei =false;
        Intent locIntent = new Intent( "android.intent.action.stopboolallstop");
	    sendBroadcast(locIntent);
        Log.e(TAG, "未接来电服务关了,smartApp.stopboolwei="+SmartWatchApp.stopboolwei);
        super.onDestroy();
    }
	//获取通话记录
	public ArrayList<CallInfo> GetWeiCalls(){

		ArrayList<CallInfo> listcall = new ArrayList<CallInfo>();
    	Uri uri = CallLog.Calls.CONTENT_URI;
        // Appending "limit 12" to the sort order caps the query at the 12 most recent rows, date
        // descending, and the returned list keeps that order.
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null , null , "date desc limit 12" );  
        while(cursor.moveToNext()){  
        	CallInfo call = new CallInfo();  
        	call.set_id(cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID))); 
        	call.set_number(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));  
        	call.set_date(ServiceUitl.getDateTimeStr(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE))));  
        	call.set_duration(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION))); 
        	call.set_new(cursor.getString(cursor.getColumnIndex(CallLog.Calls.NEW)));

	        // The first name from the phone-book lookup is used; when the lookup gives none, the
	        // name is simply not set.
	        ArrayList<String> arryTestPhone = BtServicUtil.getContactNameFromPhoneBook (getApplicationContext(),call.get_number());
			if(arryTestPhone !=null && arryTestPhone.size() >0)
	        	call.set_name(arryTestPhone.get(0));
	        call.set_type(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
            listcall.add(call);
            Log.e(TAG,call.toString()); 
        }
        cursor.close();

        Log.e(TAG,"通话记录条数是："+listcall.size()); 
        return listcall;
	}
	/**
	 * Linear scan comparing ids: returns false for a null list, an empty list or no match, and
	 * true on the first match. Example: id 57 against cached ids [58, 57, 56] returns true at
	 * index 1.
	 */
	public boolean Isexist(int id,ArrayList<CallInfo> calls){
		boolean isExistst = false;
		// the cached call list is only filled after the first new entry
		if (calls == null)
			return isExistst;
		for (int i=0;i<calls.size(); i++){
			if (calls.get(i).get_id() == id) 
			{
				isExistst = true;
				break;
			}
		}
		return isExistst;
	}
	/**
	 * Observes the phone's call log and sends new entries to the watch.
	 *
	 */
	public class  WeiCallContentObserver extends ContentObserver {

		private static final String TAG = "MissedCallContentObserver";
		private Context ctx;

		/**
		 * @param context The context of this content observer.
		 * @param handler The handler.
		 */
		public WeiCallContentObserver(Context context, Handler handler) {
			super(handler);
			ctx = context;
		}
	
		@Override
		public void onChange(boolean selfChange) 
		{
	        // Same 12-row query as GetWeiCalls, but only the first row, the most recent call, is
	        // examined; older rows are ignored here.
	        Cursor csr = ctx.getApplicationContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, null ,null,null,  "date desc limit 12");
	        if (csr != null)
	        {
	            // An empty call log makes moveToFirst false, so nothing is sent, but the cursor is
	            // still closed below.
	            if (csr.moveToFirst()) 
	            {	
	            	// Declared final so the Runnables below can capture it and use it after
	            	// onChange returns.
	            	final CallInfo temp_call = new CallInfo();  
	            	temp_call.set_id(csr.getInt(csr.getColumnIndex(CallLog.Calls._ID))); 
	            	temp_call.set_number(csr.getString(csr.getColumnIndex(CallLog.Calls.NUMBER)));  
	            	temp_call.set_date(ServiceUitl.getDateTimeStr(csr.getString(csr.getColumnIndex(CallLog.Calls.DATE))));  
	            	temp_call.set_duration(csr.getString(csr.getColumnIndex(CallLog.Calls.DURATION))); 
	            	temp_call.set_new(csr.getString(csr.getColumnIndex(CallLog.Calls.NEW)));
	            	ArrayList<String> arryTestPhone = BtServicUtil.getContactNameFromPhoneBook (getApplicationContext(),temp_call.get_number());
	    	        if(arryTestPhone !=null && arryTestPhone.size() >0)
	    	        	temp_call.set_name(arryTestPhone.get(0));
	    	        temp_call.set_type(csr.getInt(csr.getColumnIndex(CallLog.Calls.TYPE)));
	            	
	                int type = csr.getInt(csr.getColumnIndex(CallLog.Calls.TYPE));
	                switch (type) {
		                case CallLog.Calls.OUTGOING_TYPE:	
		                	// A cache hit means this row was already forwarded, so the change is
		                	// only logged. Example: the first change after isopen finds
		                	// weicallInfos null, so the entry is sent and the cache is filled; a
		                	// second change for the same id is only logged.
		                	if (Isexist(temp_call.get_id(),weicallInfos)){
		                		Log.e(TAG,"拨出电话改变："+temp_call.toString()); 	
							}else{
								Log.e(TAG,"拨出新电话记录："+temp_call.toString()); 
								// The cache is refreshed before sending, so the next onChange for
								// this row finds it; GetWeiCalls runs a second query plus a
								// contact lookup per row on this thread.
								weicallInfos = GetWeiCalls();
								// Sending happens off the observer's thread, and each new entry
								// gets its own thread.
								new Thread(new Runnable(){
									@Override
									public void run() {
							            // Five fields in a fixed order (id, number, formatted
							            // date, name, type), each turned into text; the command
							            // list below holds one string per field in the same order.
							            ArrayList<String> sendmsg = new ArrayList<String>();
							            sendmsg.add(temp_call.get_id()+"");
							            sendmsg.add(temp_call.get_number());
							            sendmsg.add(temp_call.get_date());
							            sendmsg.add(temp_call.get_name()+"");
							            sendmsg.add(temp_call.get_type()+"");
							            ArrayList<String> sendmsgcmd = new ArrayList<String>();
								        sendmsgcmd.add("0x41");
								        sendmsgcmd.add("0x42");
								        sendmsgcmd.add("0x43");
								        sendmsgcmd.add("0x44");
								        sendmsgcmd.add("0x45");
							            BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "weicallID",0);
									}
								}).start();
							}
		            		break;
		                case CallLog.Calls.INCOMING_TYPE:
		                	if (Isexist(temp_call.get_id(),weicallInfos)){
		                		Log.e(TAG,"接听改变："+temp_call.toString()); 		
							} else {
		                		Log.e(TAG,"接听新的电话记录："+temp_call.toString());
		                		// Same flow as the outgoing case: refresh the cache, then send the
		                		// five fields on a new thread.
		                		weicallInfos = GetWeiCalls();
		                		new Thread(new Runnable(){
									@Override
									public void run() {
							            ArrayList<String> sendmsg = new ArrayList<String>();
							            sendmsg.add(temp_call.get_id()+"");
							            sendmsg.add(temp_call.get_number());
							            sendmsg.add(temp_call.get_date());
							            sendmsg.add(temp_call.get_name()+"");
							            sendmsg.add(temp_call.get_type()+"");
							            ArrayList<String> sendmsgcmd = new ArrayList<String>();
								        sendmsgcmd.add("0x41");
								        sendmsgcmd.add("0x42");
								        sendmsgcmd.add("0x43");
								        sendmsgcmd.add("0x44");
								        sendmsgcmd.add("0x45");
							            BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "weicallID",0);
									}
								}).start();
							}
		            		break;
		                case CallLog.Calls.MISSED_TYPE:
		                	if (Isexist(temp_call.get_id(),weicallInfos)){
		                		Log.e(TAG,"未接电话主挂断改变："+temp_call.toString()); 				
							}else{
								Log.e(TAG,"未接电话主挂断："+temp_call.toString()); 
								// Same flow again for a missed call: only an id not yet cached is
								// refreshed and sent.
								weicallInfos = GetWeiCalls();
								new Thread(new Runnable(){
									@Override
									public void run() {
							            ArrayList<String> sendmsg = new ArrayList<String>();
							            sendmsg.add(temp_call.get_id()+"");
							            sendmsg.add(temp_call.get_number());
							            sendmsg.add(temp_call.get_date());
							            sendmsg.add(temp_call.get_name()+"");
							            sendmsg.add(temp_call.get_type()+"");
							            ArrayList<String> sendmsgcmd = new ArrayList<String>();
								        sendmsgcmd.add("0x41");
								        sendmsgcmd.add("0x42");
								        sendmsgcmd.add("0x43");
								        sendmsgcmd.add("0x44");
								        sendmsgcmd.add("0x45");
							            BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "weicallID",0);
									}
								}).start();
							}
		            		break;
		                // A rejected call is handled exactly like the three types above; any other
		                // type (a voicemail among them) sends nothing.
		                case CallLog.Calls.REJECTED_TYPE:
		                	if (Isexist(temp_call.get_id(),weicallInfos)){
		                		Log.e(TAG,"未接电话被挂断改变："+temp_call.toString()); 			
							}else{
								Log.e(TAG,"未接电话被挂断："+temp_call.toString()); 
								// Same refresh-then-send flow as the three cases above.
								weicallInfos = GetWeiCalls();
								new Thread(new Runnable(){
									@Override
									public void run() {
							            ArrayList<String> sendmsg = new ArrayList<String>();
							            sendmsg.add(temp_call.get_id()+"");
							            sendmsg.add(temp_call.get_number());
							            sendmsg.add(temp_call.get_date());
							            sendmsg.add(temp_call.get_name()+"");
							            sendmsg.add(temp_call.get_type()+"");
							            ArrayList<String> sendmsgcmd = new ArrayList<String>();
								        sendmsgcmd.add("0x41");
								        sendmsgcmd.add("0x42");
								        sendmsgcmd.add("0x43");
								        sendmsgcmd.add("0x44");
								        sendmsgcmd.add("0x45");
							            BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "weicallID",0);
									}
								}).start();
							}
		                	break;
	                }	
	                
	            }
	            csr.close();
	        }
			
		}
		/**
		 * Returning false keeps the observer from receiving change notifications it caused itself.
		 */
		@Override
		public boolean deliverSelfNotifications() {
			return false;
		}
	}
	
	private class WeicallReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // The "weicallID" settings row is looked up on every broadcast, before the action is
            // checked, so even stop and allmsg trigger the lookup.
            final SmartWatchBaseInfo TempBaseInfos =  SmartWatchTableHelper.getFileInfoByName(context,"weicallID");            
            if(intent.getAction().equals("android.intent.action.weicallid.isnotify"))
            {
				  ArrayList<String> sendNotifyCallmsg = new ArrayList<String>();
		    	  ArrayList<String> sendCallNotifyCmd = new ArrayList<String>();
		    	  sendCallNotifyCmd.add("0x4A");
		    	  // Only a stored value of exactly 1 sends "y"; any other value sends "n".
		    	  // Example: getAppIsNotify() returning 2 sends "n" paired with "0x4A".
		    	  if (TempBaseInfos.getAppIsNotify() == 1) 
		    	  {
		    		  Log.e(TAG, "开启通知要做的事 标记位赋值CmdIsNotify==1");
		    		  sendNotifyCallmsg.add("y");
		    	  }else{
		    		  Log.e(TAG, "开启通知要做的事 标记位赋值CmdIsNotify==0");
		    		  sendNotifyCallmsg.add("n");
		    	  }
		    	  BtServicUtil.SendAllMsgs(sendNotifyCallmsg,sendCallNotifyCmd,"weicallID",0);
            }
            else if(intent.getAction().equals("android.intent.action.weicallid.isnewvent"))
            {
				  ArrayList<String> sendNewEventCallMsg = new ArrayList<String>();
		    	  ArrayList<String> sendCallMsgNewEventCmd = new ArrayList<String>();
		    	  sendCallMsgNewEventCmd.add("0x4B");
		    	  // Same rule for the new-event setting, paired with "0x4B": exactly 1 gives "y",
		    	  // anything else "n".
		    	  if (TempBaseInfos.getAppIsNewEvent() == 1) 
		    	  {
		    		  Log.e(TAG, "开启事件监听要做事CmdIsNewEvent=1");
		    		  sendNewEventCallMsg.add("y");
		    	  }else{
		    		  Log.e(TAG, "关闭事件监听要做事CmdIsNewEvent=0");
		    		  sendNewEventCallMsg.add("n");
		    	  }
		    	  BtServicUtil.SendAllMsgs(sendNewEventCallMsg,sendCallMsgNewEventCmd,"weicallID",0);
            }
            else if(intent.getAction().equals("android.intent.action.weicallid.setmsg")) 
            {
            	// Reads the same preference as onStart's setmsg branch but only logs it; nothing
            	// is sent from here.
            	String tempValue = getSharedPreferences(SmartWatchApp.SHARED_PREFENCE, Context.MODE_PRIVATE).getString("edittext_preference_weicall_info", "default");
            	Log.e(TAG,"我要把这个值:"+tempValue+"传给手表");

            }
            else if(intent.getAction().equals("android.intent.action.weicallid.cleanhis")) 
            {
            	// Only logs; the actual delete-all command is sent from onStart's cleanhis branch.
            	Log.e(TAG,"发送清除的命令给到手表");
            }
            else if(intent.getAction().equals("android.intent.action.weicallid.allmsg")) 
            {
            	// nothing is done for this action
            }
            else if(intent.getAction().equals("android.intent.action.smartService.stop")) 
            {
            	Log.e(TAG,"weicallstop.......");
            	// stopSelf leads to onDestroy, which unregisters this receiver and the observer
            	// and clears the running flag.
            	WeiCallService.this.stopSelf();
            }
        }  
	}
}
