/*
 * Seeds the platform content providers (contacts, SMS, call log, calendar and SIM contacts) and
 * sends phone-state broadcasts. It then checks which frames the connected watch receives and what
 * the watch's own requests change on the phone. insert and contact write rows straight through the
 * content resolver. phoneState brackets each broadcast with short runs so the services handle the
 * states in order. await polls the recorded frames for up to 9 s. Preference screens are built
 * with screen, and their switches are flipped on the preference objects.
 */
package com.welrora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.selnedor.smartwatch.R;
import com.welrora.smartwatch.SmartCommunicateSet;
import com.welrora.smartwatch.SmartMsgSet;
import com.welrora.smartwatch.SmartPhoneSet;
import com.welrora.smartwatch.SmartWeiCallSet;
import com.welrora.standin.ServiceHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** Calls, SMS, call log, calendar and contacts reach the watch. */
public class PhoneDataJobsTest extends AppTest {


	/**
	 * The varargs are read as key, value pairs, so an odd count throws on the last key. The
	 * returned id is parsed from the Uri the provider answers with.
	 */
	private long insert(String uri, String... keyValues) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < keyValues.length; i += 2) {
			v.put(keyValues[i], keyValues[i + 1]);
		}
		return ContentUris.parseId(app.getContentResolver().insert(Uri.parse(uri), v));
	}

	/**
	 * Creates a group, a contact whose has_phone_number is 1 or 0, a phone data row only when
	 * number is not null, and a group_membership row pointing at the group's id. raw_contact_id
	 * reuses the contact id.
	 */
	private void contact(String name, String number, String group) {
		String g = String.valueOf(insert("content://com.android.contacts/groups", "title", group));
		String c = String.valueOf(insert("content://com.android.contacts/contacts", "display_name", name, "has_phone_number", number == null ? "0" : "1"));
		if (number != null) {
			insert("content://com.android.contacts/data/phones", "contact_id", c, "raw_contact_id", c, "data1", number, "display_name", name);
		}
		insert("content://com.android.contacts/data", "contact_id", c, "raw_contact_id", c, "mimetype", "vnd.android.cursor.item/group_membership", "data1", g);
	}


	/**
	 * Waits for at least count frames, so a later frame of the same kind also satisfies it. On
	 * timeout the message lists every frame recorded.
	 */
	private void await(String main, String sub, int count) {
		assertTrue(main + "/" + sub + " x" + count + " in " + watch.frames(),
				ServiceHost.runUntil(() -> watch.frames(main, sub).size() >= count, 9000));
	}

	private void phoneState(String state, String number) {
		ServiceHost.run(200); // the call flags are set once the last frame is ACKed
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// The short run lets the receiver finish before the next state is sent.
		ServiceHost.run(100);
	}

	private static <T extends PreferenceActivity> T screen(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	@Test
	public void callsReachTheWatchOnceWhileTheSwitchIsTicked() {
		contact("Ann", "5551234", "Family");
		launchConnected();
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234"); // "Show incoming calls" unticked
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		ServiceHost.run(300);
		// With the switch unticked, ringing and idle send no 0x01 frame at all.
		assertEquals(0, watch.frames("0x01", null).size());
		CheckBoxPreference show = (CheckBoxPreference) screen(SmartPhoneSet.class).findPreference("checkbox_preference_phone");
		show.setChecked(true);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		await("0x01", "0x13", 1);
		// An answered call that is then hung up sends 0x1D and then 0x1F. A call that rings and
		// goes idle without being answered sends 0x1E instead, as checked below.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		await("0x01", "0x1D", 1);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		await("0x01", "0x1F", 1);
		// a caller not in the contacts, who hangs up before the call is answered
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
		await("0x01", "0x13", 2);
		// The call is logged before idle, as type 3, which Android's call log uses for missed
		// calls.
		insert("content://call_log/calls", "number", "5550000", "date", "" + System.currentTimeMillis(), "type", "3");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		await("0x01", "0x1E", 1);
		ServiceHost.run(500);
		// An unknown caller gives an empty name and an empty group but keeps the number as
		// received.
		assertEquals(Arrays.asList("Ann", ""), texts("0x01", "0x11"));
		assertEquals(Arrays.asList("5551234", "5550000"), texts("0x01", "0x12"));
		assertEquals(Arrays.asList("Family", ""), texts("0x01", "0x13"));
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(watch.frames("0x01", "0x1D").size(),
				watch.frames("0x01", "0x1F").size(), watch.frames("0x01", "0x1E").size()));
		// Once the switch is unticked again, a third ringing adds no 0x11 frame, so the count
		// stays at two.
		show.setChecked(false);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5559999");
		ServiceHost.run(500);
		assertEquals(2, watch.frames("0x01", "0x11").size());
	}

	@Test
	public void ringerComesBackOnlyAfterTheCallTheWatchSilenced() {
		// Set before launch so the switch is already on when the call handling starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_preference_phone", true).commit();
		launchConnected();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		// The watch's request while the phone is ringing silences the ringer, and idle restores
		// the mode the phone had before, here normal.
		watch.send("0xA0", "0xA3", "");
		assertTrue(ServiceHost.runUntil(() -> audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT, 3000));
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// the user sets the phone to vibrate; the next call ends as it was
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		// Without a request from the watch, the call leaves the vibrate mode the user chose
		// untouched.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	@Test
	public void newInboxSmsGoesToTheWatchLongOnesInChunks() {
		contact("Ann", "5551234", "Family");
		launchConnected();
		insert("content://sms/inbox", "address", "5551234", "body", "Hi", "date", "1000");
		// The new inbox row reaches the watch as number (0x22), contact name (0x23) and body
		// (0x25), and the test waits for 0x26.
		await("0x02", "0x26", 1);
		assertEquals(Arrays.asList("5551234", "Ann", "Hi"),
				Arrays.asList(texts("0x02", "0x22").get(0), texts("0x02", "0x23").get(0), texts("0x02", "0x25").get(0)));
		// a message the phone sent is no new message for the watch
		insert("content://sms/sent", "address", "5551234", "body", "Sent", "date", "1500");
		// 150 characters are split into 70-character pieces a, b and c, which the watch receives
		// last piece first: c, b, a. The sent message adds no frames, since the awaited count of
		// four is Hi plus the three pieces.
		String a = "a".repeat(70), b = "b".repeat(70), c = "c".repeat(10);
		insert("content://sms/inbox", "address", "5550000", "body", a + b + c, "date", "2000");
		await("0x02", "0x25", 4);
		assertEquals(Arrays.asList("Hi", c, b, a), texts("0x02", "0x25"));
		// The unknown sender gets an empty name.
		assertEquals("", texts("0x02", "0x23").get(1));
		// a body whose bytes add up to 3: its checksum has one hex digit
		insert("content://sms/inbox", "address", "5550000", "body", "À 8h", "date", "3000");
		// The message only has to arrive, as the fifth body frame.
		await("0x02", "0x25", 5);
	}

	@Test
	public void smsSettingsReachTheWatchAndClearingAsksFirst() {
		launchConnected();
		SmartMsgSet set = screen(SmartMsgSet.class);
		((CheckBoxPreference) set.findPreference("preference_msg_key_vibrate")).setChecked(false);
		((CheckBoxPreference) set.findPreference("preference_msg_key_sound")).setChecked(false);
		await("0x02", "0x2F", 1);
		((CheckBoxPreference) set.findPreference("preference_msg_key_vibrate")).setChecked(true);
		((EditTextPreference) set.findPreference("edittext_preference_msg_info")).setText("On my way");
		await("0x02", "0x2C", 1);
		await("0x02", "0x2E", 2);
		// 0x2E follows the vibrate switch (n, then y), 0x2F follows the sound switch, and 0x2C
		// carries the reply text.
		assertEquals(Arrays.asList("n", "y"), texts("0x02", "0x2E"));
		assertEquals(Arrays.asList("n"), texts("0x02", "0x2F"));
		assertEquals(Arrays.asList("On my way"), texts("0x02", "0x2C"));
		// Cancel must send no clear frame; only OK does, which is awaited next.
		clearHistory(set, "preference_msg_key_clear_history", "Clear the message history on the watch?");
		await("0x02", "0x2D", 1);
	}

	/** Asks to clear the watch's history: Cancel first, which sends nothing, then OK. */
	private void clearHistory(PreferenceActivity set, String key, String question) {
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			// Checked before each button, so the pass after Cancel proves nothing was sent. Both
			// screens' clear frames are counted because this helper serves either screen.
			assertEquals(0, watch.frames("0x02", "0x2D").size() + watch.frames("0x04", "0x4D").size());
			// The click listener is called directly with a null preference, so it must not use its
			// argument.
			set.findPreference(key).getOnPreferenceClickListener().onPreferenceClick(null);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(ask.isShowing());
			assertEquals(question, shadowOf(ask).getMessage().toString());
			ask.getButton(button).performClick();
			ServiceHost.run(300);
		}
	}

	@Test
	public void callLogChangesGoToTheWatch() {
		contact("Ann", "5551234", "Family");
		Activity main = launchConnected();
		insert("content://call_log/calls", "number", "5551234", "date", "1000", "type", "3");
		await("0x04", "0x45", 1);
		insert("content://call_log/calls", "number", "5550000", "date", "2000", "type", "2");
		await("0x04", "0x45", 2);
		// a rejected call goes too; a voicemail is no call
		insert("content://call_log/calls", "number", "5551234", "date", "3000", "type", "5");
		await("0x04", "0x45", 3);
		// Type 4 is left out, and the run that follows shows that no fourth frame came.
		insert("content://call_log/calls", "number", "5559999", "date", "4000", "type", "4");
		ServiceHost.run(300);
		// Each logged call of types 3, 2 and 5 gives one 0x45 frame carrying its type. The name
		// comes from the contacts, so the unknown number arrives as the text null.
		assertEquals(Arrays.asList("5551234", "5550000", "5551234"), texts("0x04", "0x42"));
		assertEquals(Arrays.asList("Ann", "null", "Ann"), texts("0x04", "0x44"));
		assertEquals(Arrays.asList("3", "2", "5"), texts("0x04", "0x45"));
		// the log emptied: nothing to send
		app.getContentResolver().delete(Uri.parse("content://call_log/calls"), null, null);
		ServiceHost.run(300);
		assertEquals(3, watch.frames("0x04", "0x45").size());
		// opened once more, then switched off: later calls stay on the phone
		app.startService(new Intent("android.intent.action.weicallid.isopen").setPackage(app.getPackageName()));
		ServiceHost.run(300);
		ModuleSettingsTest.box(ModuleSettingsTest.openModule(main, "weicallID"), R.id.SetFeatureOpenEnabler).performClick();
		ServiceHost.run(300);
		insert("content://call_log/calls", "_id", "10", "number", "5551234", "date", "5000", "type", "3"); // ids are never reused
		ServiceHost.run(300);
		assertEquals(3, watch.frames("0x04", "0x45").size());
	}

	@Test
	public void clearingTheCallHistoryAsksFirst() {
		launchConnected();
		clearHistory(screen(SmartWeiCallSet.class), "preference_weicall_key_clear_history", "Clear the call history on the watch?");
		await("0x04", "0x4D", 1);
	}

	@Test
	public void calendarAlertsSendEachEventsOwnEndAndTheListOnRequest() {
		launchConnected();
		long now = System.currentTimeMillis();
		SimpleDateFormat watchDate = new SimpleDateFormat("yyyyMMddHHmmss");
		// Offsets from now in ms for start and end: Over ended an hour ago, while Dentist and
		// Lunch start in 2 s and end in 1 h and 2 h.
		String[][] events = { { "Over", "-7200000", "-3600000" }, { "Dentist", "2000", "3600000" }, { "Lunch", "2000", "7200000" } };
		for (String[] e : events) {
			insert("content://com.android.calendar/events", "calendar_id", "1", "title", e[0], "description", e[0] + " note",
					"dtstart", "" + (now + Long.parseLong(e[1])), "dtend", "" + (now + Long.parseLong(e[2])));
		}
		// Two alerts arrive, Lunch first, and each 0x06 is that event's own end in the
		// yyyyMMddHHmmss format.
		await("0x70", "0x06", 2);
		ServiceHost.run(300);
		// newest first; the event already over is not alerted
		assertEquals(Arrays.asList("Lunch", "Dentist"), texts("0x70", "0x01"));
		assertEquals(Arrays.asList(watchDate.format(new Date(now + 7200000)), watchDate.format(new Date(now + 3600000))), texts("0x70", "0x06"));
		// The watch's list request brings back all three events under 0x71, Over included, in the
		// same order of latest end first.
		watch.send("0x72", "0x20", "");
		await("0x71", "0x16", 3);
		assertEquals(Arrays.asList("Lunch", "Dentist", "Over"), texts("0x71", "0x11"));
		assertEquals(Arrays.asList(watchDate.format(new Date(now + 7200000)), watchDate.format(new Date(now + 3600000)),
				watchDate.format(new Date(now - 3600000))), texts("0x71", "0x16"));
	}

	@Test
	public void contactsUploadAsTheTwoSwitchesSay() {
		contact("Ann", "5551234", "Family");
		contact("Bob", "5555678", "Work");
		contact("Cy", null, "Work");
		// SIM contacts come from the icc/adn provider and are sent only once the SIM switch is
		// ticked.
		insert("content://icc/adn", "name", "Sue", "number", "5550001");
		insert("content://icc/adn", "name", "Tom", "number", "5550002");
		launchConnected();
		// Both upload switches start unticked, so the launch sends no contacts.
		ServiceHost.run(300);
		assertEquals(0, watch.frames("0x05", "0x51").size());
		SmartCommunicateSet set = screen(SmartCommunicateSet.class);
		((CheckBoxPreference) set.findPreference("checkbox_preference_communicate_phone")).setChecked(true);
		// The phone's contacts arrive in reverse order of insertion; Cy, with no number, gets an
		// empty number and an empty group.
		await("0x05", "0x56", 3);
		assertEquals(Arrays.asList("Cy", "Bob", "Ann"), texts("0x05", "0x51"));
		assertEquals(Arrays.asList("", "5555678", "5551234"), texts("0x05", "0x52"));
		assertEquals(Arrays.asList("", "Work", "Family"), texts("0x05", "0x55"));
		((CheckBoxPreference) set.findPreference("checkbox_preference_communicate_sim")).setChecked(true);
		await("0x05", "0x56", 5);
		assertEquals(Arrays.asList("Tom", "Sue"), texts("0x05", "0x51").subList(3, 5));
		assertEquals(Arrays.asList("5550002", "5550001"), texts("0x05", "0x52").subList(3, 5));
		// 0x56 gives the source: 1 for the phone's three contacts and 2 for the SIM's two.
		assertEquals(Arrays.asList("1", "1", "1", "2", "2"), texts("0x05", "0x56"));
	}

	@Test
	public void watchMarksReadRepliesAndAsksForOneMessage() {
		insert("content://sms/inbox", "address", "5551234", "body", "First", "date", "1000");
		insert("content://sms/inbox", "address", "5550000", "body", "Second", "date", "2000");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("edittext_preference_msg_info", "On my way").commit();
		launchConnected();
		// After these four requests, the first SMS is marked read and the second is not. The
		// stored reply text has gone to 5551234, and one message, Second, has been sent to the
		// watch.
		watch.send("0xB0", "0xB1", "1");
		watch.send("0xB0", "0xB1", "");
		watch.send("0xB0", "0xB2", "5551234");
		watch.send("0xB0", "0xB3", "");
		await("0x02", "0x26", 1);
		assertEquals(Arrays.asList("Second"), texts("0x02", "0x25"));
		// Sorting by _id returns the rows in the order they were inserted.
		try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "read" }, null, null, "_id")) {
			c.moveToFirst();
			assertEquals(1, c.getInt(0));
			c.moveToNext();
			assertEquals(0, c.getInt(0));
		}
		SmsManager sms = SmsManager.getDefault();
		assertEquals("5551234", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("On my way", shadowOf(sms).getLastSentTextMessageParams().getText());
		assertNull(shadowOf(sms).getLastSentTextMessageParams().getScAddress()); // the phone's own service centre
	}

	@Test
	public void watchPagesThroughSmsCallsAndContacts() {
		// Three items of each kind are seeded, dated 1000, 2000 and 3000.
		for (int i = 1; i <= 3; i++) {
			insert("content://sms/inbox", "address", "555000" + i, "body", "m" + i, "date", i + "000");
			insert("content://call_log/calls", "number", "555000" + i, "date", i + "000", "type", "1");
			contact("P" + i, "555000" + i, "G");
		}
		launchConnected();
		// Set directly in the default preferences after launch, before the watch's page requests.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("checkbox_preference_communicate_phone", true).commit();
		// For each kind, the page 1 requests bring back the two older items, newest first: m2 and
		// m1, 5550002 and 5550001, P2 and P1. The request for page 9 adds no SMS.
		watch.send("0xD0", "0xD1", "1");
		watch.send("0xD0", "0xD2", "1");
		watch.send("0xD0", "0xD3", "1");
		watch.send("0xD0", "0xD1", "9");
		await("0x05", "0x56", 2);
		ServiceHost.run(300);
		assertEquals(Arrays.asList("m2", "m1"), texts("0x02", "0x25"));
		assertEquals(Arrays.asList("5550002", "5550001"), texts("0x04", "0x42"));
		assertEquals(Arrays.asList("P2", "P1"), texts("0x05", "0x51"));
	}
}
