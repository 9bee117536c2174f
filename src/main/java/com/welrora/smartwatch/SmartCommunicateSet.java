package com.welrora.smartwatch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.selnedor.smartwatch.R;

/**
 * Contacts settings: phone and SIM contacts switches. Turning one on has CommunicateService send
 * that list to the watch.
 */
public class SmartCommunicateSet extends BasePreActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public String TAG = "SmartCommunicateSet";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.smartwatchcommunicate);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.e(TAG, key + " changed");
		if ("checkbox_preference_communicate_phone".equals(key)) {
			sendBroadcast(new Intent(SmartWatchApp.COM_MTT_SMARTWATCH_ACTION_COMMUNICATEID_PHONECONTACTS));
		} else if ("checkbox_preference_communicate_sim".equals(key)) {
			sendBroadcast(new Intent(SmartWatchApp.COM_MTT_SMARTWATCH_ACTION_COMMUNICATEID_SIMCONTACTS));
		}
	}

	@Override
	public void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
}
