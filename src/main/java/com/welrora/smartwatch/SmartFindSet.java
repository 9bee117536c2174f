package com.welrora.smartwatch;

import android.os.Bundle;

import com.selnedor.smartwatch.R;

/**
 * Find-phone settings: the ring tone FindService plays when the watch looks for the phone.
 */
public class SmartFindSet extends BasePreActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.smartwatchfind);
	}
}
