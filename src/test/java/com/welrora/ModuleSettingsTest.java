/*
 * Walks from the main screen into the module list, each module's switch screen and its settings
 * screens. It checks what each tap writes to the SMART table, which services run and which frames
 * reach the watch. The static helpers chain: openList taps the watch image, follow checks and
 * builds the activity the last tap started, tapRow clicks a module's row by app id, openModule
 * combines these, and openSettings goes one step further through the title row. Each follow takes
 * an intent off the started-activity queue, so a tap whose screen is not followed must be drained
 * before the next follow.
 */
package com.welrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selnedor.smartwatch.R;
import com.welrora.db.SmartWatchTableHelper;
import com.welrora.service.MsgService;
import com.welrora.smartwatch.SmartFindSet;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.smartwatch.SmartWatchAppList;
import com.welrora.smartwatch.SmartWatchScreenSet;
import com.welrora.smartwatch.SmartWatchSetBg;
import com.welrora.smartwatch.smartWatchSet;
import com.welrora.standin.ServiceHost;
import com.welrora.standin.StandInWatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ModuleSettingsTest extends AppTest {

	/** Opens the screen the app started last from this one. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue and returns null when
		// nothing was started, in which case the next line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The activity is built from the very intent the tap produced, so any extras the tapping
		// screen put on it reach the new screen.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The watch image on the main screen opens the module list. */
	static SmartWatchAppList openList(Activity main) {
		main.findViewById(R.id.imageViewWatch).performClick();
		return follow(main, SmartWatchAppList.class);
	}

	/** Taps the module's row in the list; returns the row's view. */
	static TextView tapRow(SmartWatchAppList list, String appId) {
		// Rows are matched by their index into SmartWatchApp.SmartInfo, which works only while the
		// adapter lists the modules in that array's order.
		ListAdapter adapter = list.AppListView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (SmartWatchApp.SmartInfo[i].getAppId().equals(appId)) {
				// The row view is built straight from the adapter, so it does not need to be laid
				// out on screen before it is clicked.
				android.view.View row = adapter.getView(i, null, list.AppListView);
				row.performClick();
				return row.findViewById(R.id.iconRowBody);
			}
		}
		// No row has this app id.
		throw new AssertionError(appId);
	}

	/** The module's screen, opened from the main screen through the module list. */
	static smartWatchSet openModule(Activity main, String appId) {
		SmartWatchAppList list = openList(main);
		tapRow(list, appId);
		return follow(list, smartWatchSet.class);
	}

	/**
	 * Every switch row carries a checkbox with the same id, so the row id is what picks the
	 * checkbox.
	 */
	static CheckBox box(smartWatchSet set, int row) {
		return set.findViewById(row).findViewById(R.id.SetRowCheckbox);
	}

	/**
	 * Reads one flag of the module's SMART row through SmartWatchTableHelper. Any column name
	 * other than the two listed falls through to the new-event flag.
	 */
	static int stored(Context c, String appId, String column) {
		switch (column) {
		case "ISENABLED":
			return SmartWatchTableHelper.getFileInfoByName(c, appId).getAppIsEnable();
		case "ISNOTTIFICATION":
			return SmartWatchTableHelper.getFileInfoByName(c, appId).getAppIsNotify();
		default:
			return SmartWatchTableHelper.getFileInfoByName(c, appId).getAppIsNewEvent();
		}
	}

	@Test
	public void moduleListAndSwitchesWriteSmartAndStartOrStopTheService() {
		Activity main = launchConnected();
		SmartWatchAppList list = openList(main);
		assertEquals(15, list.AppListView.getAdapter().getCount());
		assertEquals("Enabled", tapRow(list, "msgID").getText().toString());
		// The row tap also started the module screen; that intent is drained here so the next
		// tap's intent is the one examined.
		shadowOf(list).getNextStartedActivity();
		assertEquals("Disabled", tapRow(list, "notifyID").getText().toString());
		shadowOf(list).getNextStartedActivity();
		// the running row is a system module: it opens the running screen itself
		tapRow(list, "runningID");
		assertEquals("com.welrora.notices.running.RunningActivity",
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		smartWatchSet msg = openModule(main, "msgID");
		assertTrue(ServiceHost.isRunning(MsgService.class));
		// Unticking the open switch stores 0, stops MsgService and greys out the notify switch;
		// ticking it again stores 1 and restarts the service.
		box(msg, R.id.SetFeatureOpenEnabler).performClick();
		ServiceHost.run(200);
		assertEquals(0, stored(msg, "msgID", "ISENABLED"));
		assertFalse(ServiceHost.isRunning(MsgService.class));
		assertFalse(box(msg, R.id.SetFeatureInformEnabler).isEnabled());
		box(msg, R.id.SetFeatureOpenEnabler).performClick();
		ServiceHost.run(200);
		assertEquals(1, stored(msg, "msgID", "ISENABLED"));
		assertTrue(ServiceHost.isRunning(MsgService.class));

		// notify and new-event switches: stored, and the service tells the watch
		box(msg, R.id.SetFeatureInformEnabler).performClick();
		box(msg, R.id.SetNewEventFeatureEnabler).performClick();
		// 0x2B is the later of the two frames, so waiting for it means 0x2A is in as well; both
		// frames must carry y.
		assertTrue(ServiceHost.runUntil(() -> watch.frames("0x02", "0x2B").size() == 1, 3000));
		assertEquals(1, stored(msg, "msgID", "ISNOTTIFICATION"));
		assertEquals(1, stored(msg, "msgID", "ISNEWEVENT"));
		assertEquals("y", watch.frames("0x02", "0x2A").get(0).text());
		assertEquals("y", watch.frames("0x02", "0x2B").get(0).text());

		// a module without a settings screen has no title row to tap
		assertNull(openModule(main, "scheduleID").findViewById(R.id.setTitleRowHeader));
	}

	@Test
	public void eachTitleRowOpensItsSettingsScreen() {
		Activity main = launch();
		// Each pair is an app id and the simple class name its title row must start. The app id is
		// used as the assertion message so a failure names the module.
		String[][] screens = { { "phoneID", "SmartPhoneSet" }, { "msgID", "SmartMsgSet" },
				{ "weicallID", "SmartWeiCallSet" }, { "notifyID", "EditNotificationActivity" },
				{ "communicateID", "SmartCommunicateSet" }, { "weatherID", "SmartWeatherSet" },
				{ "findID", "SmartFindSet" }, { "screenID", "SmartWatchScreenSet" },
				{ "emailID", "SmartEmailAccout" }, { "sceneID", "SmartWatchSetBg" }, { "cameraID", "CameraSet" } };
		for (String[] s : screens) {
			smartWatchSet set = openModule(main, s[0]);
			set.findViewById(R.id.setTitleRowHeader).performClick();
			Intent next = shadowOf(set).getNextStartedActivity();
			assertEquals(s[0], "com.welrora.smartwatch." + s[1], next.getComponent().getClassName());
			// Resolving through the package manager shows the target is declared as an activity,
			// not merely named in the intent.
			assertNotNull(s[0], main.getPackageManager().resolveActivity(next, 0));
		}
	}

	/** The module's title row opens its settings screen. */
	static <T extends Activity> T openSettings(Activity main, String appId, Class<T> cls) {
		smartWatchSet set = openModule(main, appId);
		set.findViewById(R.id.setTitleRowHeader).performClick();
		return follow(set, cls);
	}

	/** The watch face pages chosen, as the time format sub-commands the watch received. */
	private List<String> timeFormats() {
		List<String> ret = new ArrayList<>();
		watch.frames("0x03", null).stream().filter(f -> !f.sub.equals("0x31")).forEach(f -> ret.add(f.sub));
		return ret;
	}

	@Test
	public void sceneRowOpensTheWatchFaceWhoseChoiceIsStoredAndReachesTheWatch() {
		Activity main = launchConnected();
		SmartWatchSetBg face = openSettings(main, "sceneID", SmartWatchSetBg.class);
		// After each setCurrentItem the test runs briefly before clicking that page's radio
		// button.
		ServiceHost.run(50);
		RadioButton first = face.findViewById(R.id.RadioButton1);
		assertTrue(first.isChecked());
		ViewPager pages = face.findViewById(R.id.guidePages);
		pages.setCurrentItem(1);
		ServiceHost.run(50);
		face.findViewById(R.id.RadioButton2).performClick();
		pages.setCurrentItem(3);
		ServiceHost.run(50);
		face.findViewById(R.id.RadioButton4).performClick();
		face.findViewById(R.id.RadioButton4).performClick(); // the stored page again: nothing to tell
		// Three format frames are expected: 0x32 for the first page, sent at connect, then 0x33
		// and 0x36 for the second and fourth pages. The extra 300 ms shows that the repeated tap
		// adds none.
		assertTrue(ServiceHost.runUntil(() -> timeFormats().size() >= 3, 3000));
		ServiceHost.run(300);
		// the first page, stored at the first start, came with the connect
		assertEquals(List.of("0x32", "0x33", "0x36"), timeFormats());
		// The choice is stored under timeformatid in the Database preferences, by the radio
		// button's name.
		assertEquals("RadioButton4", face.getSharedPreferences("Database", Context.MODE_PRIVATE).getString("timeformatid", null));
		assertFalse(first.isChecked());
		// A fresh screen must show the stored page's button as checked once that page is
		// displayed.
		face = Robolectric.buildActivity(SmartWatchSetBg.class).setup().get();
		((ViewPager) face.findViewById(R.id.guidePages)).setCurrentItem(3);
		ServiceHost.run(50);
		assertTrue(((RadioButton) face.findViewById(R.id.RadioButton4)).isChecked());
		// the next connect: the time, and the stored format with it
		main.findViewById(R.id.button2).performClick();
		ServiceHost.run(3000);
		watch.forgetFrames();
		SmartWatchApp.bluetoothCore.myConnect(watch.name);
		assertTrue(ServiceHost.runUntil(() -> !timeFormats().isEmpty() && !watch.frames("0x03", "0x31").isEmpty(), 8000));
		// After the reconnect only 0x36 is sent: the stored format, not the first page.
		assertEquals(List.of("0x36"), timeFormats());
	}

	@Test
	public void chosenScreenPicturesGoToTheWatch() throws Exception {
		Activity main = launchConnected();
		SmartWatchScreenSet screen = openSettings(main, "screenID", SmartWatchScreenSet.class);
		screen.findViewById(R.id.getAllPhoto).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		for (int i = 1; i <= 2; i++) { // the user picks two of the gallery's pictures
			File file = new File(screen.getCacheDir(), "picture" + i + ".png");
			try (FileOutputStream png = new FileOutputStream(file)) {
				// Widths 10 and 20 with heights 11 and 12 make the two pictures recognisable by
				// size once decoded: 10x11 and 20x12.
				Bitmap.createBitmap(10 * i, 10 + i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
			}
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DATA, file.getPath());
			row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// Registers the file in MediaStore so the Uri handed back as the pick result points at
			// a row holding the file's path.
			Uri uri = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
			// Each result fills the next slot, so image1 and image2 hold the pictures and image3
			// stays empty.
			shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		}
		screen.findViewById(R.id.image2).performClick();
		screen.findViewById(R.id.image3).performClick(); // an empty slot: nothing to send
		screen.findViewById(R.id.image1).performClick();
		assertTrue(ServiceHost.runUntil(() -> watch.frames("0x08", "0x81").size() == 2, 5000));
		// The extra run shows that the empty slot sends nothing late: the count stays at two.
		ServiceHost.run(200);
		assertEquals(2, watch.frames("0x08", "0x81").size());
		List<String> sizes = new ArrayList<>();
		for (StandInWatch.Frame f : watch.frames("0x08", "0x81")) {
			// Each frame's data is the encoded picture itself, so decoding it checks the
			// dimensions rather than the bytes.
			Bitmap sent = BitmapFactory.decodeByteArray(f.data, 0, f.data.length);
			sizes.add(sent.getWidth() + "x" + sent.getHeight());
		}
		sizes.sort(null); // each tap sends on its own thread
		assertEquals(List.of("10x11", "20x12"), sizes);
	}

	@Test
	public void findPhoneRingsTheRingtoneChosenInSmartFindSetUntilClosed() {
		Activity main = launchConnected();
		SmartFindSet set = openSettings(main, "findID", SmartFindSet.class);
		// Tapping the first preference starts the ringtone picker.
		set.getPreferenceScreen().onItemClick(null, null, 0, 0);
		Intent picker = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri chosen = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(set).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
		// Robolectric's MediaPlayer needs media info registered for a source, or preparing it
		// fails; here the duration is 3000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(set, chosen), new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> rings = new ArrayList<>();
		// Records every MediaPlayer the app creates, so the test can see which source rang and in
		// what state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> rings.add(shadow));

		watch.send("0xC0", "0xC1", "");
		assertTrue(ServiceHost.runUntil(() -> !rings.isEmpty(), 3000));
		assertEquals(DataSource.toDataSource(set, chosen), rings.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, rings.get(0).getState());
		// the find-phone dialog: closing it tells the watch
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(ServiceHost.runUntil(() -> !watch.frames("0x09", "0x9A").isEmpty(), 3000));
		assertFalse(dialog.isShowing());
		// the chosen sound deleted since: the phone's ringtone rings instead
		ShadowMediaPlayer.addException(DataSource.toDataSource(set, chosen), new IOException("deleted"));
		DataSource ringtone = DataSource.toDataSource(set, Uri.parse("content://settings/system/ringtone"));
		ShadowMediaPlayer.addMediaInfo(ringtone, new ShadowMediaPlayer.MediaInfo(3000, 0));
		watch.send("0xC0", "0xC1", "");
		// Three players are expected: the first ring, one for the deleted sound that fails, and
		// one for the default ringtone, which must reach STARTED.
		assertTrue(ServiceHost.runUntil(() -> rings.size() == 3 && rings.get(2).getState() == ShadowMediaPlayer.State.STARTED, 3000));
		assertEquals(ringtone, rings.get(2).getDataSource());
	}
}
