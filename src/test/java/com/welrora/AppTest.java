package com.welrora;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone as the tests start it: Bluetooth on, the phone's data providers, the stand-in watch
 * SMW-0001 in range; each test begins in a new app process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected final Application app = RuntimeEnvironment.getApplication();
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

	/** The data of the frames the watch received with this main (and sub) command. */
	protected List<String> texts(String main, String sub) {
		List<String> ret = new ArrayList<>();
		watch.frames(main, sub).forEach(f -> ret.add(f.text()));
		return ret;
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
		assertTrue("watch connected", connected());
		return activity;
	}

	/** Lets the app run until the watch is connected and the connection's start-up ran. */
	protected static boolean connected() {
		boolean linked = ServiceHost.runUntil(() -> SmartWatchApp.bluetoothCore.getState() == 3, 5000);
		ServiceHost.run(300);
		return linked;
	}
}
