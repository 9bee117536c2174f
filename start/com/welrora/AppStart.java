/*
 * Starts the app under Robolectric as a user would: SmartWatchApp and the launcher
 * SmartWatchActivity, Bluetooth on, the stand-in watch SMW-0001 in range. It prints what the main
 * screen shows and writes target/main-screen.png; -Dclick=button1,button2 taps those buttons in
 * turn (search, connect, ...) and shows the screen after each. Run by the README's start command.
 */
package com.welrora;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.smartwatch.R;
import com.welrora.smartwatch.SmartWatchActivity;
import com.welrora.standin.PhoneData;
import com.welrora.standin.ServiceHost;
import com.welrora.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Bluetooth is turned on, the providers are registered and the watch is bonded before the
		// activity is built, so the lifecycle calls run by setup() already see them.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		PhoneData.install();
		StandInWatch watch = StandInWatch.inRange("SMW-0001", "00:11:22:33:44:55");
		ActivityController<SmartWatchActivity> controller = Robolectric.buildActivity(SmartWatchActivity.class).setup();
		SmartWatchActivity activity = controller.get();
		// 100 steps of 10 ms: the main looper runs, and the services asked for during setup are
		// created and started.
		ServiceHost.run(1000);
		show(activity, "main screen");
		String clicks = System.getProperty("click", "");
		// With no property set, the string is empty and split gives one empty name, which is
		// skipped below, as are empty names between commas.
		for (String name : clicks.split(",")) {
			if (name.isEmpty()) {
				continue;
			}
			// Ids are looked up by name in the resource package com.selnedor.smartwatch, the one R
			// belongs to.
			int id = activity.getResources().getIdentifier(name, "id", "com.selnedor.smartwatch");
			activity.findViewById(id).performClick();
			// After button1 the watch sends ACTION_FOUND, so a discovery started by that tap can
			// find it.
			if (name.equals("button1")) {
				watch.announce(activity);
			}
			ServiceHost.run(3000);
			show(activity, "after tapping " + name);
		}
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap throws on a zero width or height, which an undrawn window can have,
		// so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen picture: target/main-screen.png");
	}

	private static void show(SmartWatchActivity activity, String title) {
		System.out.println("---- " + title + " ----");
		ImageView watch = activity.findViewById(R.id.imageViewWatch);
		// Only the R.drawable.watch picture counts as connected; any other drawable prints as not
		// connected.
		System.out.println("watch picture: " + (shadowOf(watch.getDrawable()).getCreatedFromResId() == R.drawable.watch ? "connected" : "not connected")
				+ ", Bluetooth icon " + (activity.findViewById(R.id.imageViewBluetooth).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Prints leaf texts depth first: buttons in brackets, marked "(disabled)" when off; empty or
	 * non-visible TextViews are skipped. Visibility is checked only on the leaf, not on its
	 * parents.
	 */
	private static void print(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		} else if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			System.out.println((v instanceof Button ? "[" + ((TextView) v).getText() + "]" + (v.isEnabled() ? "" : " (disabled)")
					: ((TextView) v).getText()));
		}
	}
}
