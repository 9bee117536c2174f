/*
 * Shows the message settings screen from R.xml.smartwatchmsg and forwards each preference change
 * to a service in this app as an action-only intent. The activity listens on the default shared
 * preferences from onCreate to onDestroy. Vibrate and sound changes get their own actions, and
 * every other key is treated as a preset-message change. The clear-history entry opens a
 * confirmation dialog whose OK button sends the clean-history action.
 */
package com.welrora.smartwatch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.selnedor.smartwatch.R;

public class SmartMsgSet extends BasePreActivity implements  SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * IDs passed to showDialog and matched in onCreateDialog; in this file only
	 * DIALOG_ALERT_CLEAR_HISTORY is ever shown.
	 */
	private static final int DIALOG_ALERT_CLEAR_HISTORY = 1;
    private static final int DIALOG_PROGRES_WORKING = 2;  //工作时候显示动画进度条
    private static final int DIALOG_NO_ENABLED_PREFERENCES = 3;
    public String TAG = "SmartMsgSet";
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.smartwatchmsg);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Paired with the unregister call in onDestroy.
        sp.registerOnSharedPreferenceChangeListener(this);
        /**
         * 添加清除短信点击事件。弹出确认框
         */
        
        findPreference(getString(R.string.preference_msg_key_clear_history))
        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // showDialog builds the dialog through onCreateDialog on first use and reuses it
                // afterwards.
                showDialog(DIALOG_ALERT_CLEAR_HISTORY);
                return true;
            }

        });
	}

	// 这里可以去添加对其他item的操作。
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Delegates unchanged; clicks on single entries are handled by their own listeners, such
        // as the clear-history one.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
	
    private Dialog createProgressDialog()
    {
        ProgressDialog alertDialog = new ProgressDialog(this);
        alertDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        alertDialog.setMessage(getString(R.string.working));
        return alertDialog;
    }
    
    private Dialog createClearHistoryDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.preferences_msg_clear_history_confirm_txt)
       .setPositiveButton(R.string.preferences_dialog_ok, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
         	  Log.e(TAG, "我点了短信清除按钮");
        	   // Only the confirm button reaches the clean-history action; the intent carries no
        	   // extras, just the action and this app's package.
        	   Intent localIntent = new Intent("android.intent.action.msgid.cleanhis");
        	   startService(localIntent.setPackage(getPackageName()));
           }
       })
       .setNegativeButton(R.string.preferences_dialog_cancel, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               dialog.cancel();
           }
       });
       
        return builder.create();
    }
    
    private Dialog createNoPreferencesDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_settings);
        builder.setPositiveButton(R.string.preferences_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // dialog.cancel() from the OK button also triggers this listener, so both OK and back
            // close the whole activity, not just the dialog.
            public void onCancel(DialogInterface dialog) {
                // exit the activity
                finish();
            }
        });
        return builder.create();
    }
    
    @Override
    public Dialog onCreateDialog(int id)
    {
        Dialog alertDialog = null;
        switch (id)
        {
            case DIALOG_ALERT_CLEAR_HISTORY:
                alertDialog = createClearHistoryDialog();
                
                break;
            case DIALOG_PROGRES_WORKING:
                alertDialog = createProgressDialog();
                break;
            case DIALOG_NO_ENABLED_PREFERENCES:
                alertDialog = createNoPreferencesDialog();
                break;
        }
        // An unknown id leaves alertDialog null.
        return alertDialog;
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		// Keys are compared by exact string; any key other than the two toggles, including ones
		// unrelated to the preset message, sends the setmsg action.
		if (key.equals("preference_msg_key_vibrate")) {
			// The value read here is only logged; the intent carries no extras, so the service is
			// told only which setting changed, not its new value.
			boolean vibrate = sharedPreferences.getBoolean("preference_msg_key_vibrate", true);
			Log.e(TAG, "振动preference_msg_key_vibrate="+vibrate);
			Intent localIntent = new Intent("android.intent.action.msgid.vibrate");
    	    startService(localIntent.setPackage(getPackageName()));
		}else if(key.equals("preference_msg_key_sound")){
			boolean sound = sharedPreferences.getBoolean("preference_msg_key_sound", true);
			Log.e(TAG, "声音 preference_msg_key_sound="+sound);
			Intent localIntent = new Intent("android.intent.action.msgid.sound");
    	    startService(localIntent.setPackage(getPackageName()));
		}else {
			// Falls back to "default" when the preset text has never been stored; again only
			// logged.
			String msgInfo = sharedPreferences.getString("edittext_preference_msg_info", "default");
			Log.e(TAG, "我改动了预设短信的值需要传入手表->"+msgInfo);
			Intent localIntent = new Intent("android.intent.action.msgid.setmsg");
    	    startService(localIntent.setPackage(getPackageName()));
		}
		
		
	}
	
	
	@Override
	public void onDestroy() {
		// Removes the listener registered in onCreate before the activity goes away.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	
	
	

}
