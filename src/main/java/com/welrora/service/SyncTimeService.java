/*
 * Pushes the phone's clock and a stored time-format choice to the watch over the Bluetooth helper
 * BtServicUtil. A start with the synctime action registers one SyncReceiver for three actions and
 * then broadcasts synctime and timeformatid to it. The synctime branch sends from a worker thread
 * and stops based on flags in SmartWatchApp. The timeformatid branch maps a stored preference to a
 * format command. A stop broadcast ends the service, and onDestroy unregisters the receiver,
 * clears stopboolsystime and broadcasts stopboolallstop.
 */
package com.welrora.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.welrora.smartwatch.SmartWatchApp;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Sends the phone's current time to the watch when the sync broadcast arrives, and the chosen time
 * format when the timeformatid broadcast does; clears its running flag and announces the stop
 * when destroyed.
 */
public class SyncTimeService extends Service
{
	public String TAG =  SyncTimeService.class.getSimpleName();
	
	/**
	 * Preference key in the "Database" file that the timeformatid branch reads.
	 */
	private final String key = "timeformatid";
	
	/**
	 * Holds the receiver registered by the latest synctime start, or null once onDestroy has
	 * unregistered it.
	 */
	public SyncReceiver mSyncReceiver ;
	private class SyncReceiver extends BroadcastReceiver
	{
	  @Override
	public void onReceive(final Context paramContext, Intent paramIntent)
	    {
		    if (paramIntent.getAction().equals("android.intent.action.sync.synctime"))
	    	{
				// Sending runs on a separate thread so onReceive returns at once and no Bluetooth
				// work happens inside the broadcast callback.
				Thread localThread = new Thread(new Runnable()
				{
					public void run()
					{		
			    		while(true)
			    		{								
			    			// The loop ends once systimesncy is set or at least one send has been
			    			// counted. If the counter starts at 0, one send raises it to 1 and the
			    			// next pass breaks out. Before breaking, it clears boolsystime and
			    			// announces that with a broadcast.
			    			if(SmartWatchApp.systimesncy || SmartWatchApp.systimesncycounts >= 1)		  
			    			{	
			    				SmartWatchApp.boolsystime = false;
			       				Intent locIntent = new Intent("android.intent.action.boolsystime"); 
			       				sendBroadcast(locIntent);
			       				break;		  
			    			}
							Calendar c = Calendar.getInstance();
							int year = c.get(Calendar.YEAR);
							// Calendar months run from 0 to 11, so the 1 is added to give 1 to 12
							// for the watch.
							int month = c.get(Calendar.MONTH)+1;
							int day = c.get(Calendar.DAY_OF_MONTH);			
							int hour = c.get(Calendar.HOUR_OF_DAY);	
							int miuter = c.get(Calendar.MINUTE);	
							int second = c.get(Calendar.SECOND);
							
							String strsynctime = getsyncTimes(year,month,day,hour,miuter,second);
							ArrayList<String> testsync = new ArrayList<String>();
							ArrayList<String> testsynccmd = new ArrayList<String>();
							testsync.add(strsynctime);
							// The command list is paired index for index with the data list, so
							// "0x31" applies to the time string at the same position.
							testsynccmd.add("0x31");
					    	BtServicUtil.SendAllMsgs(testsync, testsynccmd, "sync", 0);	
					    	Log.e(TAG, "去同步时间第"+SmartWatchApp.systimesncycounts+"次是："+strsynctime);
					    	SmartWatchApp.systimesncycounts +=1;
						}
					}
				});
  
				localThread.start();		
	    	}else if (paramIntent.getAction().equals("android.intent.action.sync.timeformatid"))
			{
				// The watch face page stored by SmartWatchSetBg (RadioButton1..4) goes to the watch
				// as its time format sub-command, with no data.
				String[] cmds = { SmartWatchApp.SYNC_TIMEFORMAT, SmartWatchApp.SYNC_TIMEFORMAT2,
						SmartWatchApp.SYNC_TIMEFORMAT3, SmartWatchApp.SYNC_TIMEFORMAT4 };
				// The "null" default and any value other than RadioButton1 to RadioButton4 fail
				// the match, so nothing is sent.
				String result = getSharedPreferences("Database", Context.MODE_PRIVATE).getString(key, "null");
				if (result.matches("RadioButton[1-4]")) {
					ArrayList<String> testsync = new ArrayList<String>();
					ArrayList<String> testsynccmd = new ArrayList<String>();
					testsync.add("");
					// "RadioButton" has 11 characters, so index 11 is the digit. For example,
					// "RadioButton3" gives '3' - '1' = 2 and selects SYNC_TIMEFORMAT3.
					testsynccmd.add(cmds[result.charAt(11) - '1']);
					BtServicUtil.SendAllMsgs(testsync, testsynccmd, "sync", 0);
				}
			}else if(paramIntent.getAction().equals("android.intent.action.smartService.stop"))
			{
				Log.e(TAG, "syntimestop..........");				
				// stopSelf leads to onDestroy, which unregisters this receiver.
				SyncTimeService.this.stopSelf();
			}
	    			  	
	    }
	}
	
	@Override
	public void onStart(Intent intent, int startId) 
	{					
		if(intent == null)
		{
		  	  Log.e(TAG,"sys err");
		}else
		{
		  	// Set for any non-null start, whatever the action. onDestroy sets it back to false.
		  	SmartWatchApp.stopboolsystime = true;
			String action = intent.getAction();
            if ("android.intent.action.sync.synctime".equals(action))
            {
            	Log.e(TAG,  "开启服务 同步时间服务-->SyncTimeService--ISOPEN");
            	
  		    	// The receiver is registered before the broadcasts below, so it receives the sync
  		    	// broadcast sent right after. A receiver from an earlier start goes first.
  		    	if (mSyncReceiver != null)
  		    		unregisterReceiver(mSyncReceiver);
  		    	mSyncReceiver = new SyncReceiver();
    	    	IntentFilter localIntentFilter = new IntentFilter();
    	    	localIntentFilter.addAction("android.intent.action.sync.synctime");
    	    	localIntentFilter.addAction("android.intent.action.smartService.stop");
    	    	localIntentFilter.addAction("android.intent.action.sync.timeformatid");
    	    	registerReceiver(mSyncReceiver,localIntentFilter);
    	    	Intent locIntent = new Intent("android.intent.action.sync.synctime"); 
    	    	sendBroadcast(locIntent);
    	    	locIntent = new Intent("android.intent.action.sync.timeformatid");
    	    	sendBroadcast(locIntent);
            }
		}
		super.onStart(intent, startId);
		
	}

	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}
	  public void onDestroy()
	  {
			if (mSyncReceiver!=null)
			{
				unregisterReceiver(mSyncReceiver);
				mSyncReceiver=null;
			}
			// Cleared before the stopboolallstop broadcast, so any listener reading the flag sees
			// the stopped state.
			SmartWatchApp.stopboolsystime = false;
  	    	Intent locIntent = new Intent("android.intent.action.stopboolallstop"); 
  	    	sendBroadcast(locIntent);
			Log.e(TAG, "停止 同步时间SyncTimeService服务及相应该的监听,smartApp.stopboolsystime="+SmartWatchApp.stopboolsystime);

			super.onDestroy();
		}


  	/**
  	 * Builds "year-MM-dd HH:mm:ss" by string concatenation. Each field whose value divided by 10
  	 * is 0 gets a leading "0", and the year is not padded. A year of 0 is left out entirely, along
  	 * with its dash. For example, hour 9, minute 5 and second 30 give "09:05:30".
  	 */
  	public String getsyncTimes(int year,int month,int day, int hour ,int miuter, int second)
  	{
  	
		String tresyncTime = "";
		if(year != 0)
		{
			tresyncTime +=year+"-";
		}
		if(month/10 == 0)
		{
			tresyncTime +="0"+month+"-";
		}else
			tresyncTime +=month+"-";
		if(day/10 == 0)
		{
			tresyncTime +="0"+day+" ";
		}else
			tresyncTime +=day+" ";
		if(hour/10 == 0)
		{
		  tresyncTime +="0"+hour+":";
		}else
			tresyncTime +=hour+":";	  
		if(miuter/10 == 0)
		{
			tresyncTime +="0"+miuter+":";
		}else
			tresyncTime +=miuter+":";		  
		if(second/10 == 0)
		{
			tresyncTime +="0"+second;
		}else
			tresyncTime +=second;
		
		return tresyncTime;
  	}
  
  }
