package com.welrora.smartwatch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.selnedor.smartwatch.R;

/**
 * Incoming-call settings. A change of the caller display switch is handed to PhoneService.
 */
public class SmartPhoneSet extends BasePreActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public String TAG = "SmartPhoneSet";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.smartwatchphone);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("checkbox_preference_phone".equals(key)) {
			Log.e(TAG, "checkbox_preference_phone=" + sharedPreferences.getBoolean(key, false));
			sendBroadcast(new Intent(SmartWatchApp.COM_MTT_SMARTWATCH_ACTION_PHONEID_CALLSHOW));
		}
	}

	@Override
	public void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
}
