package com.welrora.smartwatch;

import android.os.Bundle;

import com.selnedor.smartwatch.R;

/**
 * Incoming-call settings. CallStateReceiver reads the caller display switch at each call.
 */
public class SmartPhoneSet extends BasePreActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.smartwatchphone);
	}
}
