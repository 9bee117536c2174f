/*
 * A base preference screen that, for as long as it exists, listens for one broadcast action and
 * opens SmartWatchActivity when that action arrives. The receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.welrora.smartwatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class BasePreActivity extends PreferenceActivity {

	private static final String TAG = BasePreActivity.class.getSimpleName();
	public DisPreConnectReceiver dispreConnectReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dispreConnectReceiver = new DisPreConnectReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter
				.addAction("android.intent.action.booldisconnect");
		registerReceiver(dispreConnectReceiver, localIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field after unregistering keeps a second call from unregistering a receiver
		// that is already gone.
		if (dispreConnectReceiver != null) {
			unregisterReceiver(dispreConnectReceiver);
			dispreConnectReceiver = null;
		}
	}

	public class DisPreConnectReceiver extends BroadcastReceiver {
		private DisPreConnectReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks for the same action string that onCreate registered; it uses the outer
			// activity to start the new screen.
			if (intent.getAction().equals(
					"android.intent.action.booldisconnect")) {
				Intent tempIntent = new Intent();
				tempIntent.setClass(BasePreActivity.this,
						SmartWatchActivity.class);
				BasePreActivity.this.startActivity(tempIntent);
			}
		}
	}
}
