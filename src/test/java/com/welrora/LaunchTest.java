/*
 * Launches the app and checks three things: the fifteen modules exist both in the in-memory
 * SmartInfo array and as rows of the SMART table, the main screen starts unconnected, and button1
 * is enabled.
 */
package com.welrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import com.selnedor.smartwatch.R;
import com.welrora.smartwatch.SmartWatchActivity;
import com.welrora.smartwatch.SmartWatchApp;

import org.junit.Test;

public class LaunchTest extends AppTest {

	@Test
	public void launchReadsTheModulesAndShowsTheMainScreen() {
		SmartWatchActivity activity = launch();
		assertEquals(15, SmartWatchApp.SmartInfo.length);
		// This opens the database file by its path, read-only, so the count comes from what the
		// launch wrote to disk and not from the app's own helpers.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("smartwatch.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM SMART", null)) {
			c.moveToFirst();
			assertEquals(15, c.getInt(0));
		}
		assertEquals("Not Connected", ((Button) activity.findViewById(R.id.button2)).getText().toString());
		assertTrue(activity.findViewById(R.id.button1).isEnabled());
	}
}
