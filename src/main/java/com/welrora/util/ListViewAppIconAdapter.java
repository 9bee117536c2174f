/*
 * Turns a list of string-keyed maps into list rows, each showing an icon, a title and a subtitle
 * taken from the map's "image", "appName", "issys" and "name2" entries. A row's layout is inflated
 * once, and its views are cached in a ListItemView tag, so recycled rows skip the view lookups.
 * Clicking a row either starts the Activity class stored under "setjump" or opens smartWatchSet
 * with a SmartWatchModleShow built from the same map. A per-row boolean array is sized from the
 * list length at construction.
 */
package com.welrora.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.smartwatch.R;
import com.welrora.modle.SmartWatchModleShow;
import com.welrora.smartwatch.smartWatchSet;

import java.util.List;
import java.util.Map;

public class ListViewAppIconAdapter extends BaseAdapter {
	private static final String TAG = "ListViewAppIconAdapter";
	private Context context; // 运行上下文
	/**
	 * The list is held by reference, not copied, so every getView call reads the caller's current
	 * list.
	 */
	private List<Map<String, Object>> listItems; // 信息集合
	private LayoutInflater listContainer; // 视图容器
	/**
	 * One entry per row, allocated with the list.
	 */
	private boolean[] hasChecked;

	public final class ListItemView { // 自定义控件集合
		public ImageView image;
		public TextView name1;
		public TextView name2;
	}

	public ListViewAppIconAdapter(Context context,
			List<Map<String, Object>> data) {
		this.context = context;
		this.listItems = data;
		// The array is sized from getCount() after listItems is assigned, so a null list gives a
		// zero-length array, and its size does not follow later changes to the list.
		hasChecked = new boolean[getCount()];
		listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文

		if (listContainer == null) {
			Log.e(TAG, "null 1");
		}
	}

	@Override
	public int getCount() {
		return listItems != null ? listItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private void checkedChange(int checkedID) {
		hasChecked[checkedID] = !hasChecked[checkedID];
	}

	/**
	 * checkedID must be below the list size seen at construction.
	 */
	public boolean hasChecked(int checkedID) {
		return hasChecked[checkedID];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 自定义视图
		ListItemView listItemView = null;

		// A null convertView means there is no recycled row, so the layout is inflated and its
		// three views are found once and stored as the tag. Recycled rows reuse that tag.
		if (convertView == null) {
			listItemView = new ListItemView();

			// 获取list_item布局文件的视图
			convertView = listContainer
					.inflate(R.layout.smarticonlist, null);

			// 获取控件对象
			listItemView.image = (ImageView) convertView
					.findViewById(R.id.iconRowAppImage);
			listItemView.name1 = (TextView) convertView
					.findViewById(R.id.iconHeader);
			listItemView.name2 = (TextView) convertView
					.findViewById(R.id.iconRowBody);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// ------------------------------------
		// 设置文字和图片
		listItemView.image.setBackgroundResource((Integer) listItems.get(
				position).get("image"));
		listItemView.name1.setText((String) listItems.get(position).get(
				"appName"));
		// When an "issys" entry is present, the subtitle first becomes the sys_module string. It
		// is replaced by "name2" only when that entry is false or absent: issys=true shows
		// sys_module, and issys=false or no entry shows name2.
		boolean issys = false;
		if (listItems.get(position).get("issys") != null) {
			issys = (Boolean) listItems.get(position).get("issys");
			listItemView.name2.setText(R.string.sys_module);
		}
		if (!issys) {
			listItemView.name2.setText((String) listItems.get(position).get(
					"name2"));
		}
		// A Class stored under "setjump" turns the row into a shortcut to that Activity. A new
		// listener is set on every call, so a recycled row never keeps the previous row's target.
		Class jumpClass = null;
		if (listItems.get(position).get("setjump") != null) {
			jumpClass = (Class) listItems.get(position).get("setjump");
		}
		if (jumpClass != null) {
			// The value is copied to a final local so the anonymous listener can capture it.
			final Class jumpTarget = jumpClass;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, jumpTarget);
					context.startActivity(intent);
				}
			});
		} else {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d(TAG,
							"listItemView.image.setOnClickListener_onlcik()");
					// The row's map must hold non-null "AppId" and "appName" values, because
					// toString() is called on them. The remaining entries are cast to Integer and
					// passed to the setters.
					Intent intent = new Intent(context, smartWatchSet.class);
					Bundle bundle = new Bundle();
					SmartWatchModleShow smartinfo = new SmartWatchModleShow();
					smartinfo.setAppId(listItems.get(position).get("AppId")
							.toString());
					smartinfo.setAppName(listItems.get(position).get("appName")
							.toString());
					smartinfo.setAppIsPai((Integer) listItems.get(position)
							.get("appIsPai"));
					smartinfo
							.setAppModeSetShow((Integer) listItems
									.get(position).get("appModeSetShow"));
					smartinfo
							.setAppModeNotifyShow((Integer) listItems.get(
									position).get("appModeNotifyShow"));
					smartinfo.setAppModeNewEventShow((Integer) listItems.get(
							position).get("appModeNewEventShow"));
					// The model travels as a Serializable extra under the key "smartinfo", so the
					// receiving Activity reads it back by that key.
					bundle.putSerializable("smartinfo", smartinfo);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
