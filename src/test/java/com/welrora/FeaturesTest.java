package com.welrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.selnedor.smartwatch.R;
import com.welrora.service.NotificationService;
import com.welrora.service.SmartService;
import com.welrora.smartwatch.CameraSet;
import com.welrora.smartwatch.EditNotificationActivity;
import com.welrora.smartwatch.MyCamera;
import com.welrora.smartwatch.music.MusicService;
import com.welrora.smartwatch.smartWatchSet;
import com.welrora.standin.ServiceHost;
import com.welrora.standin.ShadowBusyCamera;
import com.welrora.standin.StandInWatch.Frame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeaturesTest extends AppTest {

	/** Switches the module on in its screen, as the user does. */
	private static void enable(Activity main, String appId) {
		CheckBox open = ModuleSettingsTest.box(ModuleSettingsTest.openModule(main, appId), R.id.SetFeatureOpenEnabler);
		assertFalse(open.isChecked());
		open.performClick();
		ServiceHost.run(100);
	}

	private List<String> framesOf(String main, String sub) {
		List<String> ret = new ArrayList<>();
		for (Frame f : watch.frames(main, sub)) {
			if (!(main.equals("0x04") && f.sub.startsWith("0x4"))) { // 0x04 also carries missed-call flags
				ret.add(f.sub + "=" + f.text());
			}
		}
		return ret;
	}

	private static void install(String packageName, String label) {
		PackageInfo p = new PackageInfo();
		p.packageName = packageName;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = packageName;
		p.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/** A notification with its own layout, or a plain one built the usual way. */
	private static AccessibilityEvent posted(String packageName, String title, String text, boolean ownLayout) {
		Notification n = new Notification.Builder(RuntimeEnvironment.getApplication()).setContentTitle(title)
				.setContentText(text).setSmallIcon(R.drawable.notification_icon).build();
		if (ownLayout) {
			RemoteViews views = new RemoteViews(packageName, R.layout.list_application_item);
			views.setTextViewText(R.id.tvPackage, title);
			views.setTextViewText(R.id.textView1, text);
			n.contentView = views;
		}
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		e.setPackageName(packageName);
		e.setParcelableData(n);
		return e;
	}

	@Test
	public void chosenAppsNotificationsReachTheWatch() {
		install("org.example.chat", "Chat");
		install("org.example.news", "News");
		install("org.example.game", "Game");
		Activity main = launchConnected();
		enable(main, "notifyID");
		NotificationService service = Robolectric.setupService(NotificationService.class);
		ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
		// none ticked yet: every app's notifications go
		service.onAccessibilityEvent(posted("org.example.game", "Level up", "You won", false));
		assertTrue(ServiceHost.runUntil(() -> watch.frames("0x02", "0x25").size() == 1, 3000));
		EditNotificationActivity edit = ModuleSettingsTest.openSettings(main, "notifyID", EditNotificationActivity.class);
		edit.findViewById(R.id.tbMode).performClick(); // only the ticked apps
		ListView apps = edit.findViewById(R.id.listPackages);
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			String name = ((ApplicationInfo) apps.getAdapter().getItem(i)).packageName;
			if (name.equals("org.example.chat") || name.equals("org.example.news")) {
				apps.performItemClick(apps.getAdapter().getView(i, null, apps), i, i);
			}
		}
		shadowOf(edit).clickMenuItem(R.id.btnSave);

		service.onAccessibilityEvent(posted("org.example.game", "Level up", "You won", false)); // not chosen
		service.onAccessibilityEvent(posted("org.example.chat", "Anna", "See you at 8", true));
		assertTrue(ServiceHost.runUntil(() -> watch.frames("0x02", "0x25").size() == 2, 3000));
		service.onAccessibilityEvent(posted("org.example.news", "Rain", "Umbrellas out", false));
		assertTrue(ServiceHost.runUntil(() -> watch.frames("0x02", "0x25").size() == 3, 3000));
		assertEquals(List.of("0x22=Game", "0x22=Chat", "0x22=News"), framesOf("0x02", "0x22"));
		assertEquals(List.of("0x25=Level up:You won", "0x25=Anna:See you at 8", "0x25=Rain:Umbrellas out"), framesOf("0x02", "0x25"));
	}

	@Test
	public void trackChangesReachTheWatchAndItsKeysControlThePlayer() {
		Activity main = launchConnected();
		AudioManager audio = (AudioManager) ServiceHost.get(SmartService.class).getSystemService(Context.AUDIO_SERVICE);
		watch.send("0x85", "0x01", ""); // music is off: the key is dropped
		ServiceHost.run(200);
		assertEquals(0, shadowOf(audio).getDispatchedMediaKeyEvents().size());

		enable(main, "musicplayID");
		assertTrue(ServiceHost.isRunning(MusicService.class));
		main.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("artist", "Nina")
				.putExtra("album", "Blue").putExtra("track", "Song 1"));
		assertTrue(ServiceHost.runUntil(() -> watch.frames("0x04", "0x02").size() == 1, 3000));
		main.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("artist", "Nina")
				.putExtra("album", "Blue").putExtra("track", "Song 2"));
		assertTrue(ServiceHost.runUntil(() -> watch.frames("0x04", "0x02").size() == 2, 3000));
		assertEquals(List.of("0x00=Blue", "0x01=Nina", "0x02=Song 1", "0x00=Blue", "0x01=Nina", "0x02=Song 2"),
				framesOf("0x04", null));

		watch.send("0x85", "0x00", "");
		watch.send("0x85", "0x01", "");
		watch.send("0x85", "0x02", "");
		assertTrue(ServiceHost.runUntil(() -> shadowOf(audio).getDispatchedMediaKeyEvents().size() == 6, 3000));
		List<Integer> keys = new ArrayList<>();
		for (KeyEvent k : shadowOf(audio).getDispatchedMediaKeyEvents()) {
			keys.add(k.getAction() == KeyEvent.ACTION_DOWN ? k.getKeyCode() : -k.getKeyCode());
		}
		assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, -KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
				KeyEvent.KEYCODE_MEDIA_NEXT, -KeyEvent.KEYCODE_MEDIA_NEXT,
				KeyEvent.KEYCODE_MEDIA_PREVIOUS, -KeyEvent.KEYCODE_MEDIA_PREVIOUS), keys);
	}

	@Test
	public void golfScoresReachTheWatchWhenGolfIsOn() {
		Activity main = launchConnected();
		Intent score = new Intent("android.intent.action.sendGolf.forZTE").putExtra("B", "3").putExtra("C", "12")
				.putExtra("F", "1").putExtra("Par", "4").putExtra("Hole", "7");
		main.sendBroadcast(score); // golf is off
		ServiceHost.run(200);
		assertEquals(0, watch.frames("0x60", null).size());
		enable(main, "golfID");
		main.sendBroadcast(score);
		main.sendBroadcast(new Intent(score).putExtra("Hole", "8").putExtra("B", "12345"));
		assertTrue(ServiceHost.runUntil(() -> watch.frames("0x60", "0x04").size() == 2, 3000));
		assertEquals(List.of("0x00=0003", "0x01=0012", "0x02=0001", "0x03=0007", "0x04=0004",
				"0x00=2345", "0x01=0012", "0x02=0001", "0x03=0008", "0x04=0004"), framesOf("0x60", null));
	}

	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void watchOpensTheCameraTakesPhotosAndClosesIt() {
		Activity main = launchConnected();
		enable(main, "cameraID");
		CameraSet set = ModuleSettingsTest.openSettings(main, "cameraID", CameraSet.class);
		assertTrue(((CheckBoxPreference) set.findPreference("preference_camera_sound_enable")).isChecked());
		File photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		assertFalse(photos.exists()); // no DCIM/Camera folder yet: the camera makes it
		String click = "/system/media/audio/ui/camera_click.ogg";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(click), new ShadowMediaPlayer.MediaInfo(600, 0));
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));

		watch.send("0x81", "0x00", ""); // the camera is not open yet: nothing to take
		watch.send("0x81", "0x02", "");
		assertTrue(ServiceHost.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MyCamera camera = Robolectric.buildActivity(MyCamera.class, open).setup().get();
		SurfaceView surface = camera.findViewById(R.id.surface_camera);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			cb.surfaceCreated(holder);
		}
		Camera hardware = ReflectionHelpers.getField(camera, "mCamera");
		for (int i = 1; i <= 3; i++) {
			if (i == 3) { // the shutter sound off in CameraSet
				set.getPreferenceScreen().onItemClick(null, null, 0, 0);
			}
			if (i == 2) { // the screen's own shutter
				camera.findViewById(R.id.imageViewTake).performClick();
			} else {
				watch.send("0x81", "0x00", "");
			}
			assertTrue(ServiceHost.runUntil(() -> shadowOf(hardware).hasRequestedAutoFocus(), 3000));
			shadowOf(hardware).invokeAutoFocusCallback(true, hardware);
			assertEquals(i, photos.list().length);
			assertTrue(camera.findViewById(R.id.imageViewAnim).getAnimation() != null); // the thumbnail
			ServiceHost.run(700);
		}
		assertEquals(2, sounds.size());
		assertEquals(DataSource.toDataSource(click), sounds.get(0).getDataSource());

		// the preview goes and comes back while another app holds the camera: the released one stays unused
		for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			cb.surfaceDestroyed(holder);
		}
		Camera other = Camera.open();
		for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, 0, 640, 480);
		}
		watch.send("0x81", "0x00", "");
		ServiceHost.run(300);
		assertFalse(shadowOf(hardware).isPreviewing() || shadowOf(hardware).hasRequestedAutoFocus());
		assertEquals(3, photos.list().length);
		other.release();

		watch.send("0x81", "0x03", "");
		assertTrue(ServiceHost.runUntil(camera::isFinishing, 3000));
	}
}
