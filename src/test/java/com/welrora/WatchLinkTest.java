/*
 * Runs the watch link from both ends: tests click the main screen's buttons and send Bluetooth
 * broadcasts as the user and system would, while the watch records every frame the phone sends and
 * answers with frames of its own. State is read back from button2's text, the watch's link and
 * connection counts, the services ServiceHost reports running, and the status notification.
 * ServiceHost.run and runUntil move time along so timers, reconnects and service work get their
 * turn, and several checks depend on those waits being long enough.
 */
package com.welrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.widget.Button;
import android.widget.ListView;

import com.selnedor.smartwatch.R;
import com.welrora.service.BaseSever;
import com.welrora.service.CommunicateService;
import com.welrora.service.EmailService;
import com.welrora.service.FindService;
import com.welrora.service.MsgService;
import com.welrora.service.SmartService;
import com.welrora.service.SyncTimeService;
import com.welrora.smartwatch.SmartPairActivity;
import com.welrora.smartwatch.SmartWatchActivity;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.smartwatch.SmartWatchAppList;
import com.welrora.smartwatch.WatchChooser;
import com.welrora.standin.ServiceHost;
import com.welrora.standin.ShadowCallEnder;
import com.welrora.standin.StandInWatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Map;

/** The watch link as the user and the watch see it: search, connect, keep-alive, watch commands. */
public class WatchLinkTest extends AppTest {

	/**
	 * button2's label reflects the link state, so tests read it as the state the user sees.
	 */
	private static String button2(SmartWatchActivity a) {
		return ((Button) a.findViewById(R.id.button2)).getText().toString();
	}

	/** Search (button1) with these devices in range. */
	private void search(SmartWatchActivity a, BluetoothDevice... found) {
		// button1 starts the search; each device is then reported through an ACTION_FOUND
		// broadcast, and 100 ms lets the receivers handle them.
		a.findViewById(R.id.button1).performClick();
		for (BluetoothDevice d : found) {
			app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		}
		ServiceHost.run(100);
	}

	private Notification notification() {
		// The status notification posted under the id R.string.name_smartwatch, null once it has
		// been removed.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.name_smartwatch);
	}

	@Test
	public void searchCollectsTheWatchesAndTimesOutAfter20s() {
		SmartWatchActivity a = launch();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		search(a);
		assertEquals("Searching…", button2(a));
		// Twenty seconds on the main looper reach the search timeout: discovery stops and the
		// label falls back to Not Connected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		ServiceHost.run(50);
		assertFalse(adapter.isDiscovering());
		assertEquals("Not Connected", button2(a));

		// A device named Phone-7 is found alongside two watches, yet only the two watches are
		// collected; with more than one found, button2 offers to connect to more.
		BluetoothDevice phone = adapter.getRemoteDevice("00:AA:BB:CC:DD:EE");
		shadowOf(phone).setName("Phone-7");
		search(a, watch.device(), phone, StandInWatch.inRange("SMW-0002", "00:11:22:33:44:66").device());
		assertEquals(2, SmartWatchApp.watches.size());
		assertEquals("Click to connect to more", button2(a));
	}

	@Test
	public void connectOneWatchStartsTheEnabledServices() {
		SmartWatchActivity a = launch();
		search(a, watch.device());
		assertEquals("Click to connect to SMW-0001", button2(a));
		a.findViewById(R.id.button2).performClick();
		// Idling the looper once shows the Connecting… state before connected() waits for the
		// link.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Connecting…", button2(a));
		assertTrue(connected());
		assertEquals("Disconnect from SMW-0001", button2(a));
		// Of the services, MsgService and FindService start on connect while EmailService does
		// not.
		assertTrue(ServiceHost.isRunning(MsgService.class) && ServiceHost.isRunning(FindService.class));
		assertFalse(ServiceHost.isRunning(EmailService.class));
	}

	@Test
	public void severalWatchesConnectTheOneChosen() {
		SmartWatchActivity a = launch();
		StandInWatch second = StandInWatch.inRange("SMW-0002", "00:11:22:33:44:66");
		search(a, watch.device(), second.device());
		a.findViewById(R.id.button2).performClick();
		// With two watches found, button2 opens WatchChooser for a result; picking position 1 and
		// handing its result back connects SMW-0002 alone.
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		WatchChooser chooser = Robolectric.buildActivity(WatchChooser.class, request.intent).setup().get();
		ListView list = chooser.getListView();
		list.performItemClick(null, 1, 1);
		shadowOf(a).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertTrue(connected());
		assertEquals("Disconnect from SMW-0002", button2(a));
		assertTrue(second.isLinked());
		assertFalse(watch.isLinked());
	}

	@Test
	public void savedWatchConnectsOnLaunchAndWhenBluetoothComesOn() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bluetoothdevice", "SMW-0001").commit();
		SmartWatchActivity a = launch();
		assertTrue(connected());
		a.findViewById(R.id.button2).performClick();
		ServiceHost.run(300);
		assertFalse(watch.isLinked());
		// After the user's disconnect, Bluetooth coming on reconnects the saved watch, which
		// counts a second connection.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		assertTrue(connected());
		assertEquals(2, watch.connections());
		assertEquals("Disconnect from SMW-0001", button2(a));
	}

	/** As after the system brings the services back, a watch saved, before the app is opened. */
	@Test
	public void servicesStartedWithoutAnActionWaitForTheApp() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bluetoothdevice", "SMW-0001").commit();
		// The services are started with plain intents and a time tick is sent while no screen is
		// up; the link is checked only after the main screen launches.
		for (Class<?> c : new Class<?>[] { SmartService.class, BaseSever.class, CommunicateService.class }) {
			app.startService(new Intent(app, c));
		}
		ServiceHost.run(100);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK)); // a minute on
		ServiceHost.run(100);
		launch();
		assertTrue(connected());
	}

	@Test
	public void connectSendsThePhoneTime() throws Exception {
		launchConnected();
		StandInWatch.Frame sync = watch.frames("0x03", "0x31").get(0);
		// The time sync frame carries the phone's local time as text; two minutes of slack cover
		// the time the connect took.
		long sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sync.text()).getTime();
		assertTrue(sync.text(), Math.abs(sent - System.currentTimeMillis()) < 120000);
	}

	@Test
	public void disconnectClosesTheLinkForGood() {
		SmartWatchActivity a = launch();
		search(a, watch.device());
		a.findViewById(R.id.button2).performClick();
		assertTrue(connected());
		a.findViewById(R.id.button2).performClick();
		// Six seconds give any reconnect a chance to happen; the watch must still count one
		// connection and SmartService must be stopped.
		ServiceHost.run(6000);
		assertEquals("Click to connect to SMW-0001", button2(a));
		assertFalse(watch.isLinked());
		assertEquals(1, watch.connections());
		assertFalse(ServiceHost.isRunning(SmartService.class));
	}

	@Test
	public void watchThatNeedsAuthorisationMustAcceptFirst() {
		// Pairing is required and the watch refuses: the link opens once and drops, one 0x00/0x00
		// frame is sent and no time sync follows.
		SmartWatchApp.Flag_Needpair = true;
		watch.acceptPairing = false;
		SmartWatchActivity a = launch();
		SmartWatchApp.bluetoothCore.myConnect(watch.name);
		assertTrue(ServiceHost.runUntil(() -> watch.connections() == 1 && !watch.isLinked(), 5000));
		ServiceHost.run(300);
		assertEquals(1, watch.frames("0x00", "0x00").size());
		assertTrue(watch.frames("0x03", "0x31").isEmpty());
		assertEquals("Not Connected", button2(a));

		watch.acceptPairing = true;
		// Once the watch accepts, a second connect is allowed and the time sync that follows every
		// connect is sent.
		SmartWatchApp.bluetoothCore.myConnect(watch.name);
		assertTrue(ServiceHost.runUntil(() -> SmartWatchApp.bluetoothCore.isAllowed(), 5000));
		assertTrue(ServiceHost.runUntil(() -> !watch.frames("0x03", "0x31").isEmpty(), 3000));
		assertEquals("Disconnect from SMW-0001", button2(a));
	}

	@Test
	public void lostLinkIsRestoredByTheKeepAlive() {
		// Built directly rather than through launch, so the link is made with myConnect.
		ActivityController<SmartWatchActivity> c = Robolectric.buildActivity(SmartWatchActivity.class).setup();
		ServiceHost.run(100);
		SmartWatchApp.bluetoothCore.myConnect(watch.name);
		assertTrue(connected());
		for (int drop = 2; drop <= 3; drop++) { // twice with the main screen up
			// A copy the lambda can capture; each drop adds one connection, so after drop 2 the
			// watch has counted 2, and the state must be back at 3.
			int links = drop;
			watch.outOfRange();
			assertTrue(ServiceHost.runUntil(() -> watch.connections() == links && SmartWatchApp.bluetoothCore.getState() == 3, 8000));
			ServiceHost.run(3000);
		}
		// With the main screen destroyed, the keep-alive still restores the link, a fourth
		// connection, and BaseSever keeps running.
		c.pause().stop().destroy();
		watch.outOfRange();
		assertTrue(ServiceHost.runUntil(() -> watch.connections() == 4 && SmartWatchApp.bluetoothCore.getState() == 3, 10000));
		assertTrue(ServiceHost.isRunning(BaseSever.class));
	}

	@Test
	public void exitFromTheMenuStopsEverything() {
		SmartWatchActivity a = launchConnected();
		ServiceHost.run(1000);
		shadowOf(a).clickMenuItem(R.id.action_exitapp);
		// Seven seconds let the shutdown finish: the screen finishes, the watch is not
		// reconnected, the services stop and the notification is removed.
		ServiceHost.run(7000);
		assertTrue(a.isFinishing());
		assertFalse(watch.isLinked());
		assertEquals(1, watch.connections());
		assertFalse(ServiceHost.isRunning(SmartService.class) || ServiceHost.isRunning(FindService.class));
		assertEquals(null, notification());
	}

	@Test
	public void pairedWatchesScreenListsAndSwitches() {
		StandInWatch second = StandInWatch.inRange("SMW-0002", "00:11:22:33:44:66");
		launchConnected();
		SmartPairActivity pair = Robolectric.buildActivity(SmartPairActivity.class).setup().get();
		ListView list = pair.PairListView;
		assertEquals(2, list.getAdapter().getCount());
		// The list order is not fixed, so the row for SMW-0002 is found by its textbluename.
		int other = "SMW-0002".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("textbluename")) ? 0 : 1;
		assertEquals("已配对", ((Map<?, ?>) list.getAdapter().getItem(other)).get("textblueconect"));
		// Clicking the other watch's row changes its textblueconect label and switches the link to
		// that watch.
		list.performItemClick(list.getAdapter().getView(other, null, list), other, other);
		ServiceHost.run(300);
		Map<?, ?> row = (Map<?, ?>) pair.PairListView.getAdapter().getItem(other);
		assertEquals("已配对 设定为外部连接设备", row.get("textblueconect"));
		assertTrue(ServiceHost.runUntil(() -> SmartWatchApp.bluetoothCore.getState() == 3 && second.isLinked(), 5000));
		assertFalse(watch.isLinked());
		// the new watch is served as after any connect
		assertTrue(ServiceHost.runUntil(() -> !second.frames("0x03", "0x31").isEmpty(), 5000));
		ServiceHost.run(3000);
		assertTrue(ServiceHost.isRunning(SmartService.class) && ServiceHost.isRunning(MsgService.class) && ServiceHost.isRunning(FindService.class)
				&& ServiceHost.isRunning(SyncTimeService.class));
		// txtscan does not search itself but opens the system Bluetooth settings.
		assertEquals("Search", pair.txtscan.getText().toString());
		pair.txtscan.performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(pair).getNextStartedActivity().getAction());
	}

	@Test
	public void notificationFollowsTheLinkAndOpensTheApp() {
		SmartWatchActivity a = launchConnected();
		// The notification's text follows the link, and its content intent opens
		// SmartWatchActivity.
		assertEquals("Connected", notification().extras.getString(Notification.EXTRA_TEXT));
		assertEquals(SmartWatchActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		a.findViewById(R.id.button2).performClick();
		ServiceHost.run(300);
		assertEquals("Not Connected", notification().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void settingsButtonOpensTheModuleList() {
		SmartWatchActivity a = launchConnected();
		// button3 leads to SmartWatchAppList, the module list.
		a.findViewById(R.id.button3).performClick();
		assertEquals(SmartWatchAppList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(shadows = ShadowCallEnder.class)
	public void watchEndsSilencesAndDialsCalls() {
		launchConnected();
		TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The phone is put in a call first so that ending it can be observed.
		shadowOf(telecom).setIsInCall(true);
		// The stray tail must be skipped so that the frames after it are still read.
		watch.sendRaw("#*e$"); // the end of a frame whose start was lost
		// 0xA0/0xA2 ends the call, 0xA3 silences the ringer and 0xA4 dials the number sent as the
		// frame's text, as the waits below show.
		watch.send("0xA0", "0xA2", "");
		assertTrue(ServiceHost.runUntil(() -> !telecom.isInCall(), 3000));
		watch.send("0xA0", "0xA3", "");
		assertTrue(ServiceHost.runUntil(() -> audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT, 3000));
		watch.send("0xA0", "0xA4", "5551234");
		assertTrue(ServiceHost.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 3000));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:5551234"), call.getData());
	}
}
