/*
 * Shows the watch's app entries from SmartWatchApp.SmartInfo as an icon list. getListItems turns
 * each entry into a map of display fields: it picks an icon by app id and asks SetEnable, which
 * reads SmartWatchTableHelper, for an enabled or disabled label. ListViewAppIconAdapter then
 * renders those maps. The list is built in onCreate and rebuilt in onRestart, so table changes
 * made while the screen was hidden show on return. Any options menu item opens a version dialog.
 */
package com.welrora.smartwatch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.selnedor.smartwatch.R;
import com.welrora.db.SmartWatchTableHelper;
import com.welrora.modle.SmartWatchBaseInfo;
import com.welrora.notices.running.RunningActivity;
import com.welrora.util.ListViewAppIconAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartWatchAppList extends BaseActivity {
	private static final String TAG = "SmartWatchAppList";

	public ListView AppListView;
	private List<Map<String, Object>> listItems;
	private ListViewAppIconAdapter listViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartapplistscreen);

		AppListView = (ListView) this.findViewById(R.id.appScreenList);

		listItems = getListItems();
		listViewAdapter = new ListViewAppIconAdapter(SmartWatchAppList.this,
				listItems);
		AppListView.setAdapter(listViewAdapter);
	}

	/**
	 * Returns null when SmartInfo is null; otherwise it returns one map per SmartInfo entry, in
	 * array order. Each map holds "image", "name2", "AppId", "appName", "appIsPai" and the three
	 * "appMode…Show" keys. For example, id "runningID" gets appicon_running, and an unrecognised
	 * id such as "xID" falls through to app_icon.
	 */
	private List<Map<String, Object>> getListItems() {
		if (SmartWatchApp.SmartInfo == null) {
			return null;
		} else {
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

			for (int i = 0; i < SmartWatchApp.SmartInfo.length; i++) {

				Map<String, Object> map = new HashMap<String, Object>();
				// Fills "name2" first, before any other key is put.
				SetEnable(SmartWatchApp.SmartInfo[i].getAppId(), map);
				if (SmartWatchApp.SmartInfo[i].getAppId().equals("msgID")) {
					map.put("image", R.drawable.newman_sms2_application_icn);
				} else if (SmartWatchApp.SmartInfo[i].getAppId().equals("notifyID")) {
					map.put("image", R.drawable.notification_icon);
				} else if (SmartWatchApp.SmartInfo[i].getAppId().equals("phoneID")) {
					map.put("image", R.drawable.newman_phone_application_icn);
				} else if (SmartWatchApp.SmartInfo[i].getAppId().equals("scheduleID")) {
					map.put("image", R.drawable.newman_calendar_application_icn);
				} else if (SmartWatchApp.SmartInfo[i].getAppId().equals("communicateID")) {
					map.put("image", R.drawable.missed_call);
				} else if (SmartWatchApp.SmartInfo[i].getAppId().equals("musicplayID")) {
					map.put("image", R.drawable.media_icon);
				} else if (SmartWatchApp.SmartInfo[i].getAppId().equals("weatherID")) {
					map.put("image", R.drawable.newman_weather_application_icn);
				} else if (SmartWatchApp.SmartInfo[i].getAppId().equals("findID")) {
					// "findID" and "screenID" reuse the missed_call icon that "communicateID" also
					// uses.
					map.put("image", R.drawable.missed_call);
				} else if (SmartWatchApp.SmartInfo[i].getAppId().equals("screenID")) {
					map.put("image", R.drawable.missed_call);
				} else if (SmartWatchApp.SmartInfo[i].getAppId().equals("emailID")) {
					map.put("image", R.drawable.gmail_icon);
				} else if (SmartWatchApp.SmartInfo[i].getAppId().equals("runningID")) {
					map.put("image", R.drawable.appicon_running);
					// Only the running entry gets "issys" and "setjump"; maps for all other ids
					// lack these two keys.
					map.put("issys", true);
					map.put("setjump", RunningActivity.class);

				} else if (SmartWatchApp.SmartInfo[i].getAppId().equals("cameraID")) {
					map.put("image", R.drawable.ic_launcher_camera);
				} else if (SmartWatchApp.SmartInfo[i].getAppId().equals("golfID")) {
					map.put("image", R.drawable.golf);
				} else {
					map.put("image", R.drawable.app_icon);
				}

				map.put("AppId", SmartWatchApp.SmartInfo[i].getAppId());
				map.put("appName", SmartWatchApp.SmartInfo[i].getAppName());
				map.put("appIsPai", SmartWatchApp.SmartInfo[i].getAppIsPai());
				map.put("appModeSetShow", SmartWatchApp.SmartInfo[i].getAppModeSetShow());
				map.put("appModeNotifyShow", SmartWatchApp.SmartInfo[i].getAppModeNotifyShow());
				map.put("appModeNewEventShow", SmartWatchApp.SmartInfo[i].getAppModeNewEventShow());

				listItems.add(map);
			}
			return listItems;
		}
	}

	/**
	 * Looks up the stored row for this app id. A value of 1 from getAppIsEnable puts the name_ok
	 * text into the caller's map; any other value puts name_nok.
	 */
	public void SetEnable(String strAppid, Map<String, Object> map) {
		SmartWatchBaseInfo tmpBase = SmartWatchTableHelper.getFileInfoByName(
				this, strAppid);
		if (tmpBase.getAppIsEnable() == 1) {
			map.put("name2", SmartWatchAppList.this.getString(R.string.name_ok));
		} else {
			map.put("name2",
					SmartWatchAppList.this.getString(R.string.name_nok));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the table and replaces the adapter, so enable labels changed while the activity
		// was stopped are shown.
		listItems = this.getListItems();
		listViewAdapter = new ListViewAppIconAdapter(SmartWatchAppList.this,
				listItems);
		AppListView.setAdapter(listViewAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.applist, menu);
		return true;
	}

	/**
	 * Ignores which item was chosen: every selection opens the version dialog and reports the
	 * event as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showVersionInfo();
		return true;
	}

	private void showVersionInfo() {
		// The positive button's listener is empty, so pressing it only dismisses the dialog.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.app_version)
				.setMessage("GRAND Watch " + "V" + "10.0.0B01")
				.setPositiveButton(R.string.preference_msg_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface paramDialogInterface,
									int paramInt) {
							}
						}).create();
		dialog.show();
	}
}
