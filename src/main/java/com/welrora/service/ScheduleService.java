/*
 * Keeps a cache of device calendar events and relays them to a watch through
 * BtServicUtil.SendAllMsgs. Starting the service with the isopen action registers ScheduleReceiver
 * and broadcasts isnotify, isnewvent and allmsg to it. The allmsg branch loads the cache with
 * GetScheduleEvent and restarts the service with callshow, which registers ScheduleContentObserver
 * to reload the cache when a new event appears or the row count drops. A Timer built in the
 * constructor scans the cache every five seconds and sends events whose start has just passed.
 * scheduleInfos is shared by the main-thread receiver and observer and the timer thread; the stop
 * broadcast leads to onDestroy, which tears everything down.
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
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welrora.db.SmartWatchTableHelper;
import com.welrora.modle.ScheduleInfo_a;
import com.welrora.modle.SmartWatchBaseInfo;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.util.ServiceUitl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleService extends Service {
 
	TelephonyManager telephonyManager;
	public String TAG = "ScheduleService+devone";
	
	public  int CmdIsNotify=0;
	public  int CmdIsNewEvent=0;//开启事件监听
	ScheduleReceiver mScheduleReceiver=null;
	ScheduleContentObserver mScheduleContentObserver;	
	/**
	 * Cached events, highest _id first as GetScheduleEvent returns them; null until the allmsg
	 * broadcast first loads it, and replaced as a whole, with only the state2 flags changed in
	 * place by scanfSend.
	 */
	ArrayList<ScheduleInfo_a> scheduleInfos;
	
	/**
	 * Picked in onCreate; only calanderEventURL is queried or observed in this class.
	 */
	Uri calanderURL;
	Uri calanderEventURL;
	Uri calanderRemiderURL ;

	 /**
	  * Built with the service object so the constructor can schedule on it; cancelled in
	  * onDestroy, after which it cannot take new tasks.
	  */
	 public Timer    timers=new Timer();

	/**
	 * Registered on calanderEventURL when callshow arrives with a true extra; one query per change
	 * decides whether scheduleInfos is reloaded.
	 */
	public class ScheduleContentObserver extends ContentObserver
	{
		private Context ctx;
		public ScheduleContentObserver(Context context,Handler handler)
		{
			super(handler);
			ctx=context;
		}

		@Override
		public boolean deliverSelfNotifications()
		{
			return false;
		}

		@Override
		public void onChange(boolean selfChange){
			
			 // Same projection and _id-descending order as GetScheduleEvent, so the first row is
			 // the event with the highest _id.
			 Cursor csr = ctx.getContentResolver().query(calanderEventURL
					   , new String[]{"_id","calendar_id","title","description","dtstart","dtend"}, null, null, "_id desc ");//倒序输出
			
			// Fewer rows than cached entries is taken as a removal and the cache is reloaded; for
			// example 5 cached entries and 4 rows take this branch.
			if(csr!=null&&scheduleInfos.size()>csr.getCount()){
				int tempid=0;
				if(scheduleInfos!=null&&scheduleInfos.size()>0){
					 // Read before the reload; only the log line uses it.
					 tempid=Integer.parseInt(scheduleInfos.get(0).getEventid());
					 
				 }
				scheduleInfos=GetScheduleEvent();
				Log.e(TAG, "你删除了一条日历事件记录 eventid="+tempid);
		
			 }else if(csr!=null&&csr.moveToFirst()){
				ScheduleInfo_a temp_ScheduleInfo=new ScheduleInfo_a();
				int temp_evetid=csr.getInt(csr.getColumnIndex("_id"));
				temp_ScheduleInfo.setEventid(csr.getString(csr.getColumnIndex("_id")));
				temp_ScheduleInfo.setCalendar_id(csr.getString(csr.getColumnIndex("calendar_id")));
				temp_ScheduleInfo.setTitle(csr.getString(csr.getColumnIndex("title")));
				temp_ScheduleInfo.setDescription(csr.getString(csr.getColumnIndex("description")));
				temp_ScheduleInfo.setDtstart(ServiceUitl.getDateTimeStr(csr.getString(csr.getColumnIndex("dtstart"))));
				temp_ScheduleInfo.setDtend(ServiceUitl.getDateTimeStr(csr.getString(csr.getColumnIndex("dtend"))));
				 
				if(!Isexist(temp_evetid,scheduleInfos)){
				scheduleInfos=GetScheduleEvent();
				// After the reload, index 0 is the newly added highest-_id event.
				Log.e(TAG, "新的一个日历事件记录记录：" + scheduleInfos.get(0).toString());
				
				}else{
				Log.e(TAG, "可能是日历记录其它的改变：");
			 }
		
			 
			}
			 // Closed on every branch, including when neither condition held.
			 if(csr!=null){
			 csr.close();
			 }
		}
	}

	/**
	 * Handles the service's own broadcasts registered in onStart; each switch branch replies with
	 * one y/n value under one command.
	 */
	private class ScheduleReceiver extends BroadcastReceiver {
		 
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			// The stored switch row for scheduleID, fetched on every broadcast, including those
			// that do not use it.
			SmartWatchBaseInfo TempBaseInfos=SmartWatchTableHelper.getFileInfoByName(paramContext,"scheduleID");
			if (paramIntent.getAction().equals("android.intent.action.scheduleid.isnotify")) {
				ArrayList<String> sendNotifyMsg=new ArrayList<String>();
			 	ArrayList<String> sendmsgNotifyCmd=new ArrayList<String>();
			 	
				sendmsgNotifyCmd.add("0x6A");
				// A value of 1 sends y, any other value n, under command 0x6A.
				if(TempBaseInfos.getAppIsNotify()==1){	
					Log.e(TAG, "开启通知要做的事 标记位赋值CmdIsNotify==1");
					sendNotifyMsg.add("y");
				}else{
					Log.e(TAG, "开启通知要做的事 标记位赋值CmdIsNotify==0");
					sendNotifyMsg.add("n");
				}
				
				BtServicUtil.SendAllMsgs(sendNotifyMsg, sendmsgNotifyCmd,"scheduleID", 0);
				
			} else if (paramIntent.getAction().equals("android.intent.action.scheduleid.isnewvent")) {
				ArrayList<String> sendNewEventMsg=new ArrayList<String>();
			 	ArrayList<String> sendmsgNewEventCmd=new ArrayList<String>();
				sendmsgNewEventCmd.add("0x6B");
					// Same rule as the notify switch, under command 0x6B.
					if(TempBaseInfos.getAppIsNewEvent()==1){
					Log.e(TAG, "开启事件监听要做事CmdIsNewEvent=1");
					sendNewEventMsg.add("y");
				}else{
					Log.e(TAG, "关闭事件监听要做事CmdIsNewEvent=0");
					sendNewEventMsg.add("n");
				}
				
				BtServicUtil.SendAllMsgs(sendNewEventMsg, sendmsgNewEventCmd,"scheduleID", 0);
				
			}else if (paramIntent.getAction().equals("android.intent.action.scheduleid.allmsg2")) {
				Log.e(TAG, "我把最近10条给他们");
				// Indices 0 through 10 pass the check, so up to eleven newest events go out, each
				// as seven fields paired one-to-one with commands 0x10 to 0x16.
				if(scheduleInfos!=null){
					if(scheduleInfos.size()>0){
						for(int i=0;i<scheduleInfos.size();i++){
							if(i<=10){
								ArrayList<String> sendmsg = new ArrayList<String>();
								sendmsg.add(scheduleInfos.get(i).getDtstart());
								sendmsg.add(scheduleInfos.get(i).getTitle());
								sendmsg.add(scheduleInfos.get(i).getDescription());
								sendmsg.add(scheduleInfos.get(i).getCount());
								sendmsg.add(scheduleInfos.get(i).getCountnum());
								sendmsg.add(scheduleInfos.get(i).getState());
								sendmsg.add(scheduleInfos.get(i).getDtend());
								
								ArrayList<String> sendmsgcmd = new ArrayList<String>();
								sendmsgcmd.add("0x10");
								sendmsgcmd.add("0x11");
								sendmsgcmd.add("0x12");
								sendmsgcmd.add("0x13");
								sendmsgcmd.add("0x14");
								sendmsgcmd.add("0x15");
								sendmsgcmd.add("0x16");
								BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd,"scheduleID3", 0);
							}
						}
					}
					
				}
			}else if (paramIntent.getAction().equals("android.intent.action.scheduleid.allmsg")) {
				Log.e(TAG, "一开启服务就把日历最近10记录拿下来");
				// Replaces the cache; from here the timer has entries to scan.
				scheduleInfos=GetScheduleEvent();
				
				if(scheduleInfos!=null){
					if(scheduleInfos.size()>0){
						for(int i=0;i<scheduleInfos.size();i++){
							Log.e(TAG, "将之前的数据存放在临时表中---"+scheduleInfos.get(i).toString());
						}
						Log.e(TAG, "不发送发送完");
						// Only when boolFirstpage is set, clears SmartWatchApp.boolschedu and
						// announces it with the boolschedu broadcast.
						if(SmartWatchApp.boolFirstpage){
						SmartWatchApp.boolschedu=false;
						Intent locIntent = new Intent("android.intent.action.boolschedu");
						sendBroadcast(locIntent);
						}
						
					}
					
				}
				
				// Restarts this service with callshow and a true extra, which onStart turns into
				// registering the content observer; this runs even when no events were found.
				Intent localIntent = new Intent("android.intent.action.scheduleid.callshow");
				localIntent.putExtra("SCHEDULEID_CALLSHOW", true);
				startService(localIntent.setPackage(getPackageName()));
			}else if(paramIntent.getAction().equals("android.intent.action.smartService.stop")){
				Log.e(TAG, "schedulestop..........");
				// stopSelf leads to onDestroy, which unregisters this receiver.
				ScheduleService.this.stopSelf();
			}
		}
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// From Froyo (API 8) the calendar provider uses the com.android.calendar authority;
		// earlier releases use the calendar authority.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			calanderURL = Uri.parse("content://com.android.calendar/calendars");
			calanderEventURL = Uri	.parse("content://com.android.calendar/events");
			calanderRemiderURL = Uri.parse("content://com.android.calendar/reminders");
		} else {
			calanderURL = Uri.parse("content://calendar/calendars");
			calanderEventURL = Uri.parse("content://calendar/events");
			calanderRemiderURL = Uri.parse("content://calendar/reminders");
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null && intent.getAction() != null) {
			SmartWatchApp.stopboolschedu=true;
			// isopen must arrive first: it creates mScheduleReceiver, which the switch broadcasts
			// and the callshow branch rely on.
			if (intent.getAction().equals("android.intent.action.scheduleid.isopen")) {
				Log.e(TAG, "开启服务 呼叫设置服务-->ScheduleService--ISOPEN");
				mScheduleReceiver = new ScheduleReceiver();
				IntentFilter localIntentFilter = new IntentFilter();
				localIntentFilter.addAction("android.intent.action.scheduleid.isnotify");
				localIntentFilter.addAction("android.intent.action.scheduleid.isnewvent");
				localIntentFilter.addAction("android.intent.action.scheduleid.allmsg");
				localIntentFilter.addAction("android.intent.action.scheduleid.allmsg2");
				

				localIntentFilter.addAction("android.intent.action.smartService.stop");
				registerAppReceiver(mScheduleReceiver, localIntentFilter);
				//广播消息  拿各自开启的开关
				Intent locIntent2 = new Intent("android.intent.action.scheduleid.isnotify");
				
				Intent locIntent3 = new Intent("android.intent.action.scheduleid.isnewvent");
				Intent locIntent4 = new Intent("android.intent.action.scheduleid.allmsg");
				
				// Sent only after registering so ScheduleReceiver receives them: the two switch
				// states, then the initial load that leads to callshow.
				sendBroadcast(locIntent2);
				sendBroadcast(locIntent3);
				sendBroadcast(locIntent4);
		
			} else if (intent.getAction().equals("android.intent.action.scheduleid.isnotify")) {
				Log.e(TAG, "打开通知监听发一次广播");
				Intent locIntent = new Intent("android.intent.action.scheduleid.isnotify");
				sendBroadcast(locIntent);
			}else if (intent.getAction().equals("android.intent.action.scheduleid.isnewvent")) {
				Log.e(TAG, "打开开启事件监听发一次广播");
				Intent locIntent = new Intent("android.intent.action.scheduleid.isnewvent");
				sendBroadcast(locIntent);
			}else if (intent.getAction().equals("android.intent.action.scheduleid.callshow")) {
				// Requires the boolean SCHEDULEID_CALLSHOW extra, which the allmsg branch of
				// ScheduleReceiver always adds.
				boolean locbool = (Boolean) intent.getExtras().get("SCHEDULEID_CALLSHOW");
				// false removes the observer; true registers a new one on the events URI only,
				// since notifyForDescendants is false.
				if(!locbool){
					 
					if (mScheduleContentObserver != null) {
						getContentResolver().unregisterContentObserver(mScheduleContentObserver);
						mScheduleContentObserver = null;
					  }
					Log.e(TAG, "关闭监听");
				}else{
					mScheduleContentObserver =new ScheduleContentObserver(getBaseContext(), new Handler());
					getContentResolver().registerContentObserver(calanderEventURL, false,mScheduleContentObserver);
					Log.e(TAG, "开启监听");
				}
				// Adds callshow to the actions mScheduleReceiver is registered for, then
				// broadcasts callshow.
				IntentFilter localIntentFilter = new IntentFilter();
				localIntentFilter.addAction("android.intent.action.scheduleid.callshow");
				registerAppReceiver(mScheduleReceiver, localIntentFilter);
				Intent locIntent = new Intent("android.intent.action.scheduleid.callshow");
				sendBroadcast(locIntent);
			}
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; earlier
		// releases use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// Undoes setup in order: observer, receiver, timer; then clears stopboolschedu and
		// announces it with the stopboolallstop broadcast.
		if (mScheduleContentObserver != null) {
			getContentResolver().unregisterContentObserver(mScheduleContentObserver);
			mScheduleContentObserver = null;
		}
		if (mScheduleReceiver != null) {
			unregisterReceiver(mScheduleReceiver);
			mScheduleReceiver = null;
		}
		
		if(timers!=null){
			timers.cancel();
			Log.e(TAG, "timers服务停止了");
		}
		
		SmartWatchApp.stopboolschedu=false;
		Intent locIntent = new Intent("android.intent.action.stopboolallstop");
		sendBroadcast(locIntent);
		Log.e(TAG, "日历设置ScheduleService服务及相应该的监听,smartApp.stopboolschedu="+SmartWatchApp.stopboolschedu);
		super.onDestroy();
	}

	/**
	 * Reads every event row, highest _id first, into a new list; gives an empty list when the
	 * query returns no cursor or no rows.
	 */
	public ArrayList<ScheduleInfo_a> GetScheduleEvent() {
		ArrayList<ScheduleInfo_a> listSchedule = new ArrayList<ScheduleInfo_a>();
		ScheduleInfo_a mScheduleInfo = null;
	
		Cursor cursorEvent = this.getApplicationContext().getContentResolver()
				.query(calanderEventURL, new String[]{"_id","calendar_id","title","description","dtstart","dtend"}
				, null, null, "_id desc ");//倒序输出
		while (cursorEvent != null && cursorEvent.moveToNext()) {
			mScheduleInfo = new ScheduleInfo_a();
			mScheduleInfo.setEventid(cursorEvent.getString(cursorEvent.getColumnIndex("_id")));// 事件id
			mScheduleInfo.setCalendar_id(cursorEvent.getString(cursorEvent.getColumnIndex("calendar_id")));
			mScheduleInfo.setTitle(cursorEvent.getString(cursorEvent.getColumnIndex("title")));// 日程标题
			mScheduleInfo.setDescription(cursorEvent.getString(cursorEvent.getColumnIndex("description")));// 日程描述
			mScheduleInfo.setDtstart(ServiceUitl.getDateTimeStr(cursorEvent.getString(cursorEvent.getColumnIndex("dtstart"))));// 日程开始日期
			mScheduleInfo.setDtend(ServiceUitl.getDateTimeStr(cursorEvent.getString(cursorEvent.getColumnIndex("dtend"))));// 结束日期
			// State is derived from start and end by getDateendsate; state 4 sets state2 to 0,
			// which marks the event for scanfSend, and any other state sets 1.
			mScheduleInfo.setState(ServiceUitl.getDateendsate(cursorEvent.getString(cursorEvent.getColumnIndex("dtstart")),cursorEvent.getString(cursorEvent.getColumnIndex("dtend"))));// 日程状态
			
			if(Integer.parseInt(mScheduleInfo.getState())==4){
				mScheduleInfo.setState2("0");
			}else{
				mScheduleInfo.setState2("1");
			}
			mScheduleInfo.setDtstartcall(ServiceUitl.getDateCall(cursorEvent.getString(cursorEvent.getColumnIndex("dtstart"))));
			// countnum is the 1-based position and count the total rows: three rows give 1/3, 2/3
			// and 3/3. icounts is static and reset after the loop, so every instance shares it.
			mScheduleInfo.setCountnum(String.valueOf(icounts));
			mScheduleInfo.setCount(String.valueOf(cursorEvent.getCount()));
			listSchedule.add(mScheduleInfo);
			icounts++;
			
		}
		
		icounts=1;
		Log.e(TAG, "每有日历提醒事件："+listSchedule.size());
		if(cursorEvent!=null){
			cursorEvent.close();
		}
		return listSchedule;	
	}

	
	/**
	 * Running position used by GetScheduleEvent; it is back at 1 whenever that method returns.
	 */
	public static int icounts=1;
	
	/**
	 * Linear search comparing each cached eventid, parsed as an int, with id; false for an empty
	 * list.
	 */
	public boolean Isexist(int id ,ArrayList<ScheduleInfo_a> events){
		boolean isExist=false;
		for(int i=0;i<events.size();i++){
			if(Integer.parseInt(events.get(i).getEventid())==id)
			{
				isExist=true;
				break;
			}
		}
		return isExist;
	}
	
	public ScheduleService(){ 

		// Scheduled at construction, before onCreate, on the Timer's own thread with no initial
		// delay and a 5000 ms period; ticks do nothing until scheduleInfos holds events.
		timers.scheduleAtFixedRate(new TimerTask() { 
		    @Override 
		    public void run() { 

		    	if(scheduleInfos!=null){
		    		if(scheduleInfos.size()>0){
		    			scanfSend(scheduleInfos);//扫描看看是否现在时间有所需要提前执行的事件
		    		} 
		    	}
		    } 
		}, 0, 5000); 
		          
	}
	
	
	/**
	 * Sends each event whose state2 is 0 and whose start lies in the last 15 minutes, then sets
	 * its state2 to 1 so later ticks skip it until a reload rebuilds the objects.
	 */
	public void scanfSend(ArrayList<ScheduleInfo_a> events){
		for(int i=0;i<events.size();i++){
			
			if(Integer.parseInt(events.get(i).getState2())==0){
				
				SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
				// dtstartcall is read as epoch milliseconds.
				Date l_time = new Date(Long.parseLong(events.get(i).getDtstartcall()));
			
				// The window is [0, 900000) ms after the start: an event starting at 10:00:00 is
				// sent by a tick at 10:00:03 (3000 ms) but not by one at 10:15:00 (900000 ms) or
				// before 10:00:00.
				if(System.currentTimeMillis()-l_time.getTime()>=0&&System.currentTimeMillis()-l_time.getTime()<15*60*1000){//事件到了
					Log.e(TAG, "currentTimeMillis="+System.currentTimeMillis());
					Log.e(TAG, "l_time="+l_time.getTime());
					 
					 events.get(i).setState2("1");
					 Log.e(TAG, "发送一条命令出去");
					 ArrayList<String> sendmsg = new ArrayList<String>();
						sendmsg.add(events.get(i).getDtstart());
						sendmsg.add(events.get(i).getTitle());
						sendmsg.add(events.get(i).getDescription());
						sendmsg.add(events.get(i).getCount());
						sendmsg.add(events.get(i).getCountnum());
						sendmsg.add(events.get(i).getState());
						sendmsg.add(events.get(i).getDtend());
						ArrayList<String> sendmsgcmd = new ArrayList<String>();
						// Same seven fields as the allmsg2 reply, paired with commands 0x00 to
						// 0x06 instead of 0x10 to 0x16.
						sendmsgcmd.add("0x00");
						sendmsgcmd.add("0x01");
						sendmsgcmd.add("0x02");
						sendmsgcmd.add("0x03");
						sendmsgcmd.add("0x04");
						sendmsgcmd.add("0x05");
						sendmsgcmd.add("0x06");
						BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd,"scheduleID", 0);
						
				}
			
			}
		}
	
	
	}

	
	}
