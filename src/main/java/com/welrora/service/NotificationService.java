/*
 * Forwards notifications to the watch through an accessibility service that listens only for
 * notification-state-changed events. Each event passes a package filter, loaded from the shared
 * preferences and kept current by a listener. The notification's text is read from its extras or,
 * when it has a content view, from the view's actions by reflection. The text is cut to 70
 * characters, titled with the app label, stamped with the current time, and handed to
 * MsgService.sendSms.
 */
package com.welrora.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.welrora.modle.MsgInfo;
import com.welrora.smartwatch.SmartWatchApp;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class NotificationService extends AccessibilityService implements SharedPreferences.OnSharedPreferenceChangeListener {

	final static int TEXT_MAX_LEN = 70;
	private static final String TAG = NotificationService.class.getSimpleName();

	SmartWatchApp app;	

	/**
	 * When true, the package list excludes; when false, it includes. packages stays null until
	 * onServiceConnected loads it, so the filter relies on that call coming first.
	 */
	private boolean mode = true;
	private String[] packages = null;
	SharedPreferences sharedPreferences;

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event)
	{

		// When the global switch is off, every event is only logged and dropped.
		if(!SmartWatchApp.isNotifyEnabled){
			Log.e(TAG, "此功能未启用");
		}else{
			PackageManager pm = getPackageManager();
			String eventPackageName = event.getPackageName().toString();		
			// When mode (excludeMode) is true, listed packages are dropped. When it is false, only
			// listed packages pass. With the default "" list, split yields [""], so no package is
			// dropped and every event passes.
			if(mode){
				for(String packageName: packages){
					if(packageName.equalsIgnoreCase(eventPackageName))
						return;
				}
			}else{
				boolean  flag = false;
				for(String packageName: packages){
					if(packageName.equalsIgnoreCase(eventPackageName)){
						flag = true;
						break;
					}
				}
				if(!flag){
					Log.i("com.welrora.notification", eventPackageName + " was not found in the list. returning.");
					return;
				}
			}
				
			String text = getText(event);
			Log.d(TAG,text);
			if(text != null && text.length() > 0){
				// Text is cut at 70 characters, so a 100-character text becomes its first 70
				// characters plus "...", 73 characters in all.
				if(text.length() > TEXT_MAX_LEN){
					text = text.substring(0, TEXT_MAX_LEN);
					text +="...";
				}
				String title  = null;
				try{
					// If the package cannot be found, the package name itself becomes the title.
					title =pm.getApplicationLabel(pm.getApplicationInfo(eventPackageName, 0)).toString();
				}catch(PackageManager.NameNotFoundException e){
					title = eventPackageName;
				}
				MsgInfo msg = new MsgInfo();
				msg.setBody(text);
				msg.setAddress(title);
				// The timestamp has 14 digits, from year down to seconds.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				msg.setDate(sdf.format(new Date()));
				// Only body, address and date are set on this MsgInfo before it is sent.
				MsgService.sendSms(msg);
			}
		}
   }

	@Override
	protected void onServiceConnected() {
		app = (SmartWatchApp) getApplication();
		// MODE_MULTI_PROCESS makes this preferences file reload values that another process has
		// written.
		sharedPreferences = getSharedPreferences("com.welrora.notification",  MODE_MULTI_PROCESS);
		mode = sharedPreferences.getBoolean("com.welrora.notification.excludeMode",true);

		// A limit of 0 drops trailing empty entries, so "a,b," gives [a, b]. Entries are not
		// trimmed, so "a, b" leaves " b", which never matches a package.
		packages = sharedPreferences.getString("com.welrora.notification.packageList", "").split(",",0);
		// The listener updates mode and packages whenever either key changes.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);		
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();        
        // notificationTimeout is the minimum gap in milliseconds between two delivered events of
        // the same type.
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.notificationTimeout = 100;
        this.setServiceInfo(info);
	}
	
	@Override
	public void onInterrupt() {
		// Once the listener is removed here, later preference changes stop reaching mode and
		// packages.
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		if ("com.welrora.notification.excludeMode".equals(key)) {
			mode = sharedPreferences.getBoolean("com.welrora.notification.excludeMode",true);
		} else if ("com.welrora.notification.packageList".equals(key)) {
			packages = sharedPreferences.getString("com.welrora.notification.packageList", "").split(",",0);
		}
	}
	
	// reads the text actions of the notification's RemoteViews by reflection (without views, its
	// title and text)
	private String getText(AccessibilityEvent event) {
		String ret = "";
		Notification notification = (Notification) event.getParcelableData();
		if (notification != null && notification.contentView == null && notification.extras != null) {
			// A notification built the usual way (Notification.Builder) has no views of its own:
			// its title and text come from its extras, joined as the views' texts are.
			ArrayList<String> parts = new ArrayList<String>();
			for (String key : new String[] { Notification.EXTRA_TITLE, Notification.EXTRA_TEXT }) {
				CharSequence part = notification.extras.getCharSequence(key);
				if (part != null) {
					parts.add(part.toString());
				}
			}
			// With only a title this gives "Title". With both it gives "Title:Text". With neither
			// it gives "", which onAccessibilityEvent skips.
			return TextUtils.join(":", parts);
		}
		if(notification!=null && notification.contentView!=null){
			RemoteViews views = notification.contentView;
			Class secretClass = views.getClass();
			try {
				ArrayList<String> textList=new ArrayList<String>();
				// Scans the RemoteViews' private mActions list. For each action it collects the
				// mValue and mType fields, searching the action's own class and its direct
				// superclass.
				for (Field field: secretClass.getDeclaredFields()) {
					if (field.getName().equals("mActions")) {
						field.setAccessible(true);
						@SuppressWarnings("unchecked")
						ArrayList<Object> actions = (ArrayList<Object>) field.get(views);
						for (Object action : actions) {
							List<Field> fields = new ArrayList<Field>(Arrays.asList(action.getClass().getDeclaredFields()));
							fields.addAll(Arrays.asList(action.getClass().getSuperclass().getDeclaredFields()));
							Object value = null;
							Integer type = null;
							for (Field innerField : fields) {
								innerField.setAccessible(true);
								if (innerField.getName().equals("mValue")) {
									value = innerField.get(action);
								} else if(innerField.getName().equals("mType")) {
									type = innerField.getInt(action);
								} else if(innerField.getName().equals("viewId")) {
									Integer.valueOf(innerField.getInt(action));
								}
							}
							// now we can use the extracted values
							if (type != null && value != null && (type == 9 || type == 10)) {
								textList.add(value.toString());
							}
						}
					}
				}
				// Only the first two texts are joined with ":", and the rest are appended with no
				// separator, so [T, x, y] gives "T:xy".
				if(textList.size()==1){
					return ret= textList.get(0);
				}else if(textList.size()==2){
					return ret= textList.get(0)+":"+textList.get(1)+"";
				}else if(textList.size()>2){
					ret = textList.get(0)+":"+textList.get(1)+"";
					for(int i = 2;i < textList.size();i++){
						ret += textList.get(i);
					}
					return ret;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An empty list or any reflection failure leaves ret as "", so the event is not forwarded.
		return ret;
	}	
}
