/*
 * Settings screen for the call feature. It loads its preference layout, listens for changes on the
 * default shared preferences, and offers a confirmation dialog for clearing history. Clicking the
 * clear-history preference shows that dialog through the activity's managed showDialog and
 * onCreateDialog path, and confirming starts a service by action inside this package. Preference
 * changes are only logged, together with the current preset text value.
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

public class SmartWeiCallSet extends BasePreActivity  implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	public String TAG = "SmartWeiCallSet" ;
	/**
	 * Id passed to showDialog and matched in onCreateDialog; any other id gives no dialog.
	 */
	private static final int DIALOG_ALERT_CLEAR_HISTORY 	= 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.smartwatchweicall);
        PreferenceManager.getDefaultSharedPreferences(this)
        .registerOnSharedPreferenceChangeListener(this);
        
        // The key read from resources must match a preference in the layout, because the result is
        // used directly.
        findPreference(getString(R.string.preference_weicall_key_clear_history)).setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference paramPreference) {
						showDialog(DIALOG_ALERT_CLEAR_HISTORY);
						// Returning true marks the click as handled.
						return true;
					}
				});
        
        
	}
	   @Override 
	    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) 
	    { 

			return super.onPreferenceTreeClick(preferenceScreen, preference);

		
	  }
		    
		/**
		 * Builds a spinner dialog with no set end, showing the working message; it is returned
		 * unshown for the caller to display.
		 */
		private Dialog createProgressDialog() {

			ProgressDialog localProgressDialog = new ProgressDialog(this);
			localProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			localProgressDialog.setMessage(getString(R.string.working));
			return localProgressDialog;
		}

		/**
		 * The positive button has WeiCallService clear the watch's missed calls. The negative
		 * button cancels the dialog.
		 */
		private Dialog createClearHistoryDialog() {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
			localBuilder
			.setMessage(R.string.preferences_weicall_clear_history_confirm_txt)
			.setPositiveButton(R.string.preferences_dialog_ok,
					new DialogInterface.OnClickListener() {
						/**
						 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
						 *      int)
						 */
						@Override
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
							Log.e(TAG, "我点了未接电话的清除按钮");
							// setPackage limits the action to a service inside this app.
							startService(new Intent("android.intent.action.weicallid.cleanhis").setPackage(getPackageName()));
						}
					})
					.setNegativeButton(R.string.preferences_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface paramDialogInterface,
										int paramInt) {
							paramDialogInterface.cancel();
						}
			});

			return localBuilder.create();
		}

		@Override
		protected Dialog onCreateDialog(int id) {
			// The managed-dialog mechanism calls this once per id and caches the result, so later
			// showDialog calls reuse the same dialog.
			return id == DIALOG_ALERT_CLEAR_HISTORY ? createClearHistoryDialog() : null;
		}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Reads the preset text on every change, whichever key changed, falling back to "default"
		// when it is unset; the value is only logged.
		String value = sharedPreferences.getString("edittext_preference_weicall_info", "default");
		Log.e(TAG, "我改动了预设短信的值需要传入手表->" + value);
	}
	    
	@Override 
	public void onDestroy() { 
		PreferenceManager.getDefaultSharedPreferences(this)
		.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy(); 
	}
}
