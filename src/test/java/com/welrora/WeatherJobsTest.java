package com.welrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.smartwatch.SmartWeatherSet;
import com.welrora.standin.ServiceHost;
import com.welrora.standin.StandInWatch.Frame;
import com.welrora.standin.WebServices;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class WeatherJobsTest extends AppTest {

	private static final String BEIJING = "[0x71=Beijing, 0x72=25, 0x73=C, 0x7d=32, 0x74=Mon, 0x75=28, 0x76=18,"
			+ " 0x77=Tue, 0x78=27, 0x79=17, 0x7a=Wed, 0x7b=24, 0x7c=15]";

	private SmartWeatherSet screen;

	@Before
	public void startWebServices() throws Exception {
		WebServices.start();
	}

	private void openSettings() {
		launchConnected();
		screen = Robolectric.buildActivity(SmartWeatherSet.class).setup().get();
	}

	/** The user picks this value in the setting's list dialog. */
	private List<String> choose(String key, String value) {
		ListPreference pref = (ListPreference) screen.findPreference(key);
		PreferenceScreen root = screen.getPreferenceScreen();
		// Clicks the preference's row, found by identity, as a user would; that opens the dialog
		// that ShadowDialog then reports as the latest.
		for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
			if (root.getRootAdapter().getItem(i) == pref) {
				root.onItemClick(null, null, i, 0);
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf((AlertDialog) dialog).clickOnItem(pref.findIndexOfValue(value));
		dialog.dismiss(); // the list posts this dismiss to the dialog's window, which is not drawn here
		return forecast();
	}

	/** The weather frames the watch gets next (past the service's 3 s throttle). */
	private List<String> forecast() {
		// Each forecast ends with sub 0x7c; when none comes (an unknown city), runUntil gives up
		// after 3000 ms and the list holds whatever arrived, often nothing.
		ServiceHost.runUntil(() -> watch.frames("0x07", "0x7c").size() > 0, 3000);
		List<String> sent = new ArrayList<>();
		for (Frame f : watch.frames("0x07", null)) {
			sent.add(f.sub + "=" + f.text());
		}
		// Clearing here keeps the next call from seeing these frames again; the 4 s idle then
		// carries the clock past the 3 s throttle.
		watch.forgetFrames();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return sent;
	}

	@Test
	public void twoCitiesChosenInTurnGiveTheirOwnForecastInCelsiusThenFahrenheit() {
		openSettings();
		assertEquals(BEIJING, choose("list_preference_weathercity", "Beijing").toString());
		assertEquals("[0x71=London, 0x72=12, 0x73=C, 0x7d=26, 0x74=Mon, 0x75=14, 0x76=7, 0x77=Tue, 0x78=13, 0x79=6,"
				+ " 0x7a=Wed, 0x7b=15, 0x7c=8]", choose("list_preference_weathercity", "London").toString());
		// Only the unit changes: 12 °C × 1.8 + 32 = 53.6 → 54 and 7 °C → 44.6 → 45, while 0x71 and
		// 0x7d stay the same.
		assertEquals("[0x71=London, 0x72=54, 0x73=F, 0x7d=26, 0x74=Mon, 0x75=57, 0x76=45, 0x77=Tue, 0x78=55, 0x79=43,"
				+ " 0x7a=Wed, 0x7b=59, 0x7c=46]", choose("list_preference_weather_showtype", "f").toString());
	}

	@Test
	public void withNoCityStoredTheLastKnownLocationGivesTheCity() {
		openSettings();
		LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.2);
		here.setLongitude(121.5);
		// With no city stored, the position must be in place before the update-time change
		// triggers a new forecast.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		assertEquals("[0x71=Shanghai, 0x72=22, 0x73=C, 0x7d=11, 0x74=Mon, 0x75=24, 0x76=19, 0x77=Tue, 0x78=25, 0x79=20,"
				+ " 0x7a=Wed, 0x7b=27, 0x7c=21]", choose("list_preference_weather_updatetiem", "30").toString());
	}

	@Test
	public void anUnknownCityGivesNoFrames() {
		openSettings();
		assertEquals("[]", choose("list_preference_weathercity", "New York").toString());
		// The unknown city is not kept: the preference still has no value.
		assertEquals(null, ((ListPreference) screen.findPreference("list_preference_weathercity")).getValue());
		// a stored city the forecast service no longer knows
		RuntimeEnvironment.getApplication().getSharedPreferences(SmartWatchApp.SHARED_PREFENCE, 0).edit()
				.putString("list_preference_weathercity", "Atlantis").putString("preference_woeid", "1").commit();
		// The city was stored directly, so only this watch request triggers the lookup, which must
		// send nothing and keep the link up.
		watch.send("0x84", "0x05", "");
		assertEquals("[]", forecast().toString());
		assertTrue(watch.isLinked());
	}

	/** A stored city: forecast on start, again on the watch's request with one refresh timer; Wi-Fi lost. */
	@Test
	public void watchAsksAgainAndWifiLossIsReported() {
		RuntimeEnvironment.getApplication().getSharedPreferences(SmartWatchApp.SHARED_PREFENCE, 0).edit()
				.putString("list_preference_weathercity", "Beijing").putString("preference_woeid", "2151330").commit();
		launchConnected();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(BEIJING, forecast().toString());
		// After the watch's request the count must come back to this number within 2000 ms, i.e.
		// the old timer ended as the new one started.
		int timers = timerThreads();
		watch.send("0x84", "0x05", "");
		assertEquals(BEIJING, forecast().toString());
		assertTrue("the old refresh timer stopped", ServiceHost.runUntil(() -> timerThreads() == timers, 2000));

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		// Sub commands compare case-sensitively, so this 0x7A frame is not the forecast's 0x7a;
		// forecast() has already cleared those anyway.
		assertTrue(ServiceHost.runUntil(() -> watch.frames("0x07", "0x7A").size() == 1, 3000));
	}

	/**
	 * java.util.Timer names its threads "Timer-N", so this counts every live timer in the JVM, not
	 * only the app's.
	 */
	private static int timerThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t.getName().startsWith("Timer-") && t.isAlive() ? 1 : 0;
		}
		return n;
	}
}
