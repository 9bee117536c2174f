package com.welrora.smartwatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnedor.smartwatch.R;
import com.welrora.service.NotificationService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chooses the apps whose notifications NotificationService forwards to the watch, and the list
 * mode, stored in the "com.welrora.notification" preferences that the service reads.
 */
public class EditNotificationActivity extends BaseActivity {

	private static final String PREFS = "com.welrora.notification";
	private static final String KEY_MODE = "com.welrora.notification.excludeMode";
	private static final String KEY_PACKAGES = "com.welrora.notification.packageList";

	private SharedPreferences sharedPreferences;
	private ToggleButton tbMode;
	private AppAdapter adapter;
	private final Set<String> checkedPackages = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_notification);
		sharedPreferences = getSharedPreferences(PREFS, MODE_MULTI_PROCESS);
		tbMode = (ToggleButton) findViewById(R.id.tbMode);
		tbMode.setChecked(sharedPreferences.getBoolean(KEY_MODE, true));
		checkedPackages.addAll(Arrays.asList(sharedPreferences.getString(KEY_PACKAGES, "").split(",", 0)));
		checkedPackages.remove("");

		final PackageManager pm = getPackageManager();
		List<ApplicationInfo> apps = pm.getInstalledApplications(0);
		Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(pm));
		adapter = new AppAdapter(this, apps);
		ListView listPackages = (ListView) findViewById(R.id.listPackages);
		listPackages.setAdapter(adapter);
		listPackages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String packageName = adapter.getItem(position).packageName;
				if (!checkedPackages.remove(packageName)) {
					checkedPackages.add(packageName);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list only takes effect while NotificationService is an enabled accessibility service.
		String enabled = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		boolean on = enabled != null && enabled.contains(NotificationService.class.getName());
		findViewById(R.id.tvAccessibilityError).setVisibility(on ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_notifications, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.btnSave) {
			StringBuilder list = new StringBuilder();
			for (String packageName : checkedPackages) {
				if (list.length() > 0) {
					list.append(',');
				}
				list.append(packageName);
			}
			sharedPreferences.edit().putBoolean(KEY_MODE, tbMode.isChecked())
					.putString(KEY_PACKAGES, list.toString()).commit();
			finish();
			return true;
		} else if (item.getItemId() == R.id.btnUncheckAll) {
			checkedPackages.clear();
			adapter.notifyDataSetChanged();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class AppAdapter extends ArrayAdapter<ApplicationInfo> {
		private final PackageManager pm;

		AppAdapter(Context context, List<ApplicationInfo> apps) {
			super(context, R.layout.list_application_item, apps);
			pm = context.getPackageManager();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_application_item, parent, false);
			}
			ApplicationInfo app = getItem(position);
			((ImageView) convertView.findViewById(R.id.ivIcon)).setImageDrawable(app.loadIcon(pm));
			((TextView) convertView.findViewById(R.id.tvPackage)).setText(app.loadLabel(pm));
			((CheckBox) convertView.findViewById(R.id.chkEnabled)).setChecked(checkedPackages.contains(app.packageName));
			return convertView;
		}
	}
}
