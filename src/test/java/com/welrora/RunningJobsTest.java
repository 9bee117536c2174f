/*
 * Drives the running-record feature: main-screen buttons write and list rows, framed day records
 * from the watch land in RunningDataContentProvider, and the running screen turns those rows into
 * totals, a history list and two charts. Dates come from midnight and day, relative to the run's
 * own day, so the expected values hold on any day. send always goes through the shared watch
 * field, so a test can switch it to another watch.
 */
package com.welrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnedor.smartwatch.R;
import com.welrora.notices.running.GridChart;
import com.welrora.notices.running.LineEntity;
import com.welrora.notices.running.RunningActivity;
import com.welrora.smartwatch.SmartWatchActivity;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.smartwatch.SmartWatchAppList;
import com.welrora.smartwatch.content.RunningDataContentProvider;
import com.welrora.standin.ServiceHost;
import com.welrora.standin.StandInWatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class RunningJobsTest extends AppTest {

	/** Local midnight, days before today, in ms. */
	private static long midnight(int daysBack) {
		// Uses the default zone, as day does, so RUN_DATE values and sent dates agree; daysBack 1
		// gives yesterday at 00:00:00.000 local.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -daysBack);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String day(int daysBack) {
		return new SimpleDateFormat("yyyyMMdd").format(midnight(daysBack));
	}

	private int rows() {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RunningDataContentProvider.CONTENT_URI, null, null, null, null)) {
			return c.getCount();
		}
	}

	/** Add two sample rows, list them (_id, RUN_DATE as local midnight), delete all. */
	@Test
	public void mainScreenButtonsAddListAndDeleteRunningRows() {
		SmartWatchActivity a = launch();
		a.findViewById(R.id.buttonAdd).performClick();
		a.findViewById(R.id.buttonAdd).performClick();
		// The list is read only after buttonUpdate is clicked, here and again after the delete.
		a.findViewById(R.id.buttonUpdate).performClick();
		ListAdapter list = ((ListView) a.findViewById(R.id.listViewRunningData)).getAdapter();
		assertEquals(2, list.getCount());
		for (int i = 0; i < 2; i++) {
			Cursor c = (Cursor) list.getItem(i);
			// Row i holds the local midnight i days back: today first, then yesterday.
			assertEquals(midnight(i), c.getLong(c.getColumnIndex("RUN_DATE")));
		}
		a.findViewById(R.id.buttonDeleteAll).performClick();
		a.findViewById(R.id.buttonUpdate).performClick();
		assertEquals(0, ((ListView) a.findViewById(R.id.listViewRunningData)).getAdapter().getCount());
	}

	/**
	 * On connect the phone asks for 30 days; three days of records (one sent twice, one
	 * dated 00000000) show as three rows with their totals and as points on both charts.
	 */
	@Test
	public void watchRecordsShowInHistoryAndCharts() throws Exception {
		launchConnected();
		// The first request after connect must carry 30, the number of days asked for.
		assertTrue(ServiceHost.runUntil(() -> watch.frames("0x21", "0x00").stream().anyMatch(f -> f.text().equals("30")), 8000));
		send(2, "3000-150-2500-1800");
		send(1, "2000-100"); // a short record: left out
		send(1, "2000-100-1500-900");
		send(0, "1000-50-800-600");
		assertTrue(ServiceHost.runUntil(() -> rows() == 3, 3000));

		RunningActivity running = openFromModuleList();
		View page1 = running.findViewById(R.id.rDayTotal).getRootView();
		// A record dated 00000000, framed by hand; rows stays 3 below, so it adds none.
		watch.send("0x87", "0x00", "0x001900000000-9-9-9-90x00");
		// Today is sent again: its row changes in place, the third value going from 800 to 1000
		// and the fourth from 600 to 720.
		send(0, "1200-60-1000-720");
		TextView distance = page1.findViewById(R.id.rDistanceTotal);
		// Distance sums the third values, 2500+1500+1000 = 5000m; before the resend it reads
		// 4800m, so this wait ends only once the resend is applied.
		assertTrue(ServiceHost.runUntil(() -> distance.getText().toString().equals("5000m"), 3000));
		assertEquals(3, rows());
		assertEquals("3", ((TextView) page1.findViewById(R.id.rDayTotal)).getText().toString());
		// Time sums the fourth values as seconds, 1800+900+720 = 3420 s, shown as 57′0".
		assertEquals("57′0\"", ((TextView) page1.findViewById(R.id.rTimelenTotal)).getText().toString());
		ListView list = page1.findViewById(R.id.listViewRunningData);
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1000m", ((TextView) first.findViewById(R.id.rDistance)).getText().toString());
		assertEquals("12′0\"", ((TextView) first.findViewById(R.id.rTimelen)).getText().toString());

		// A fresh running screen with radio1 clicked; after 500 ms each chart holds seven points,
		// oldest first, with the days that have no rows at 0.
		running = openFromModuleList();
		running.findViewById(R.id.radio1).performClick();
		ServiceHost.run(500);
		GridChart chart = running.findViewById(R.id.gridchart);
		GridChart chart1 = running.findViewById(R.id.gridchart1);
		assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 2500f, 1500f, 1000f), points(chart));
		// The second chart shows the fourth values in minutes: 1800/60 = 30, 900/60 = 15, 720/60 =
		// 12.
		assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 30f, 15f, 12f), points(chart1));
	}

	/** Two watches' records for the same day are two rows, each kept. */
	@Test
	public void twoWatchesKeepTheirOwnRowForTheSameDay() {
		StandInWatch second = StandInWatch.inRange("SMW-0002", "00:11:22:33:44:66");
		SmartWatchActivity a = launchConnected();
		send(0, "1000-50-800-600");
		assertTrue(ServiceHost.runUntil(() -> rows() == 1, 3000));
		// button2 drops the first watch; the second is then connected directly and the watch field
		// swapped so send goes through it.
		a.findViewById(R.id.button2).performClick();
		ServiceHost.run(300);
		SmartWatchApp.bluetoothCore.myConnect(second.name);
		assertTrue(connected());
		watch = second;
		send(0, "2000-100-1500-900");
		ServiceHost.runUntil(() -> rows() == 2, 3000);
		a.findViewById(R.id.buttonUpdate).performClick();
		// Both records are for today, yet each watch keeps its own row.
		assertEquals(2, ((ListView) a.findViewById(R.id.listViewRunningData)).getAdapter().getCount());
	}

	/** The user leaves the running screen before its charts are filled in. */
	@Test
	public void leavingTheChartsBeforeTheyFillDoesNotCrash() throws Exception {
		launchConnected();
		ActivityController<RunningActivity> running = Robolectric.buildActivity(RunningActivity.class).setup();
		// Real time lets the screen's background work start while it is up; the teardown and the
		// 300 ms after it must throw nothing.
		Thread.sleep(1000);
		running.pause().stop().destroy();
		ServiceHost.run(300);
	}

	/** The hourly request: at local 00:00 the phone asks the watch for the last day, then for today. */
	@Test
	public void atMidnightThePhoneAsksForOneDayThenToday() {
		TimeZone zone = TimeZone.getDefault();
		long now = new Date().getTime();
		// The raw offset puts local time at 00:00:05: if now % 86400000 is 43200000, the offset is
		// -43195000 ms, which lands 5000 ms past a day boundary.
		TimeZone.setDefault(new SimpleTimeZone((int) (5000 - now % 86400000L), "00:00:05 now"));
		try {
			launchConnected();
			assertTrue(ServiceHost.runUntil(() -> !watch.frames("0x21", "0x01").isEmpty(), 8000));
			// The first 0x21/0x00 frame asks for 01, one day, ahead of the 0x21/0x01 frame awaited
			// above.
			assertEquals("01", watch.frames("0x21", "0x00").get(0).text());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	private void send(int daysBack, String values) {
		// Frames the dated record: its length as four decimal digits after 0x, the data, then
		// 0x00; 8 date characters, a dash and 1000-50-800-600 make 24, giving 0x0024.
		String data = day(daysBack) + "-" + values;
		watch.send("0x87", "0x00", String.format("0x%04d", data.length()) + data + "0x00");
	}

	@SuppressWarnings("unchecked")
	private static List<Float> points(GridChart chart) {
		// Reads the chart's private lineData field by reflection and returns its first line's
		// values, so it depends on that field's name.
		return ((List<LineEntity>) ReflectionHelpers.getField(chart, "lineData")).get(0).getLineData();
	}

	private static RunningActivity openFromModuleList() {
		// Clicks each module row until one starts RunningActivity; getNextStartedActivity consumes
		// each started intent, so rows that open other screens are passed over.
		SmartWatchAppList apps = Robolectric.buildActivity(SmartWatchAppList.class).setup().get();
		ListView list = apps.AppListView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			row.performClick();
			Intent next = shadowOf(apps).getNextStartedActivity();
			if (next != null && RunningActivity.class.getName().equals(next.getComponent().getClassName())) {
				RunningActivity a = Robolectric.buildActivity(RunningActivity.class, next).setup().get();
				ServiceHost.run(300);
				return a;
			}
		}
		throw new AssertionError("no running row");
	}
}
