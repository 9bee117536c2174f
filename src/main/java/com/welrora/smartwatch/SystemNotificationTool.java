/*
 * Static helpers for the app's system UI: a status-bar notification that cannot be cleared and
 * shows the watch connection state, the removal of that notification, and an overlay dialog shown
 * when the phone has been found. updateWatchConnectState picks the notification from the shared
 * Bluetooth core and the activity's Bluetooth switch. Every notification uses the same id, so each
 * call replaces the previous one and removeNotification clears it.
 */
package com.welrora.smartwatch;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.selnedor.smartwatch.R;

public class SystemNotificationTool{

	/**
	 * Type codes for showNotification; any value other than connected or connecting is shown as
	 * not connected.
	 */
	public static int TYPE_SHOW_DISCONNECTED = 0 ;
	public static int TYPE_SHOW_CONNECTED = 1 ;
	public static int TYPE_SHOW_CONNECTING = 2 ;
    private static final String TAG = SystemNotificationTool.class.getSimpleName();
	/**  
     * 在系统栏显示设备的连接状态通知：已连接、连接中或未连接。
     *   
     * @param type 显示的类型 define:TYPE_SHOW_DISCONNECTED, TYPE_SHOW_CONNECTED or TYPE_SHOW_CONNECTING
     * @param context    应用程序的上下文  
     */ 
	public static void showNotification(int type , Context context){
		
		CharSequence title ;
		CharSequence message ;
		if(type == TYPE_SHOW_CONNECTED){
			title=context.getResources().getString(R.string.name_smartwatch);
			message=context.getResources().getString(R.string.Connected);

		}else if(type == TYPE_SHOW_CONNECTING){
			title=context.getResources().getString(R.string.name_smartwatch);
			message=context.getResources().getString(R.string.Connecting);
		}else{
			title=context.getResources().getString(R.string.name_smartwatch);
			message=context.getResources().getString(R.string.Not_Connected);
		}
        // The intent reopens SmartWatchActivity. The setClass call at the end replaces the
        // component set earlier with this app's own package.
        Intent intent = new Intent();

        ComponentName comp = new ComponentName("com.mtt.smartwatch", SmartWatchActivity.class.getName());
        intent.setComponent(comp);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setClass(context, SmartWatchActivity.class);
		// With request code 0 and no flags, an existing matching PendingIntent is reused as it is.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		
	
		 //创建一个Notification对象
        Notification notif = new Notification(R.drawable.status_bar, "Smart watch still run background!", System.currentTimeMillis());

        //设置Notification做什么
        notif.setLatestEventInfo(context, title, message, contentIntent);
        //该Notification不能被清除
        notif.flags |= Notification.FLAG_NO_CLEAR;

		
		 // The string resource id also serves as the notification id, and removeNotification
		 // cancels that same id.
		 NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
         //使用Notification
         nm.notify(R.string.name_smartwatch, notif);


	}
	/**  
     * 移除通知栏消息  
     * @param context    应用程序的上下文 
     */ 
	public static void removeNotification(Context context){
		  NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		  nm.cancel(R.string.name_smartwatch);
	}
	  /**  
     * 显示手机找到了，这时候需要提示用户，手机找到了  
     * @param context    应用程序的上下文  
     * @return  AlertDialog
     */ 
	public static AlertDialog showSystemDialogPhoneFound(final Context context){
		
		 	View v = View.inflate(context, R.layout.smartwatchfindcmd, null);		 
	        AlertDialog.Builder b = new AlertDialog.Builder(context);
	        b.setView(v);
	        final AlertDialog d = b.create();
	        // TYPE_SYSTEM_ALERT lets the dialog appear over other apps and from a context that is
	        // not an activity; it needs the system alert window permission.
	        d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	        d.show();
	        
	       
	        
	        // Attributes are changed after show and then applied again: full width in portrait,
	        // half width in landscape. A 1080 by 1920 portrait display gives 1080, and a 1920 by
	        // 1080 landscape display gives 960.
	        WindowManager.LayoutParams lp=d.getWindow().getAttributes();
	     
	        WindowManager wm =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
	        Display display = wm.getDefaultDisplay();
	        if(display.getHeight() > display.getWidth()){
	        	 lp.width = (int)(display.getWidth() * 1.0); //设置宽度 
	        }else{
	        	 lp.width = (int)(display.getWidth() * 0.5); //设置宽度 
	        }

	        
	        d.getWindow().setAttributes(lp);
	        // Every dismissal, from the button or any other way, resets
	        // SmartWatchApp.FindingPhoneAlerting and sends the broadcast below.
	        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					SmartWatchApp.FindingPhoneAlerting = false;
					context.sendBroadcast(new Intent("android.intent.action.findid.colsemusic"));
				}
			});

	        // The button is looked up in the dialog's window, which holds the inflated layout once
	        // the dialog is shown.
	        Button okButton = (Button) d.getWindow().findViewById(R.id.dialog_button_ok);

	        okButton.setOnClickListener(new View.OnClickListener() {
	        	   		
	        		
	        	   		@Override
	        	   		public void onClick(View v) {
	        	   			d.dismiss();
	        	   			
	        	   		}
	        	   	});
	        return d;
	}
	
	public static void updateWatchConnectState(Context context)
	{
		// Without a Bluetooth core, or with the switch off, a disconnected notification is posted
		// and then cancelled at once, so nothing stays in the status bar. Otherwise a state of 3
		// shows connected and any other state shows disconnected.
		if(SmartWatchApp.bluetoothCore == null || !SmartWatchActivity.BlueSwich){
			showNotification(TYPE_SHOW_DISCONNECTED, context);
			removeNotification(context);
		}else if(SmartWatchApp.bluetoothCore != null && SmartWatchActivity.BlueSwich){
			if(SmartWatchApp.bluetoothCore.getState() != 3){
				showNotification(TYPE_SHOW_DISCONNECTED, context);
			}else{
				showNotification(TYPE_SHOW_CONNECTED, context);
			}
		}
	}
}
