/*
 * Opens every activity the manifest declares for the package, one after another once the main
 * screen is up, and checks each gets a decor view, so a missing layout or resource fails under
 * that activity's name.
 */
package com.welrora;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.smartwatch.smartWatchSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTest {

	/** Every activity of the manifest opens, its layout and resources found. */
	@Test
	@SuppressWarnings("unchecked")
	public void everyManifestActivityOpens() throws Exception {
		launch();
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.selnedor.smartwatch", PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : activities) {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
			// smartWatchSet is the one screen here given an extra: smartinfo, taken from the first
			// SmartInfo entry.
			if (cls == smartWatchSet.class) {
				intent.putExtra("smartinfo", SmartWatchApp.SmartInfo[0]);
			}
			assertNotNull(info.name, Robolectric.buildActivity(cls, intent).setup().get().getWindow().getDecorView());
		}
	}
}
