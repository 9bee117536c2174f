package com.welrora;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.welrora.smartwatch.SmartWatchActivity;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.standin.PhoneData;
import com.welrora.standin.ServiceHost;
import com.welrora.standin.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone as the tests start it: Bluetooth on, the phone's data providers, the stand-in watch
 * SMW-0001 in range; each test begins in a new app process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StandInWatch watch;
	protected PhoneData phoneData;

	@Before
	public void startPhone() {
		ServiceHost.reset();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		phoneData = PhoneData.install();
		watch = StandInWatch.inRange("SMW-0001", "00:11:22:33:44:55");
	}

	@After
	public void stopPhone() {
		StandInWatch.clear();
		ServiceHost.reset();
	}

	/** Opens the app from the launcher. */
	protected SmartWatchActivity launch() {
		SmartWatchActivity activity = Robolectric.buildActivity(SmartWatchActivity.class).setup().get();
		ServiceHost.run(100);
		return activity;
	}

	/** Opens the app and connects the watch as the user does (search, then connect). */
	protected SmartWatchActivity launchConnected() {
		SmartWatchActivity activity = launch();
		SmartWatchApp.bluetoothCore.myConnect(watch.name);
		assertTrue("watch connected", ServiceHost.runUntil(() -> SmartWatchApp.bluetoothCore.getState() == 3, 5000));
		ServiceHost.run(300);
		return activity;
	}
}
