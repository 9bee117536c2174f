package com.welrora.smartwatch;

import android.os.Bundle;

import com.selnedor.smartwatch.R;

/**
 * Camera remote settings: the shutter sound switch that MyCamera reads when the watch takes a
 * photo.
 */
public class CameraSet extends BasePreActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.cameraset);
	}
}
