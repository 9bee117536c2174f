/*
 * Renders SmartWatchBaseIcon items as rows that pair an image with a text label, both given by the
 * icon as resource ids. Each new row wraps the inflated layout in a fresh LinearLayout. Recycled
 * rows are cast back to LinearLayout and refilled with the current item's values.
 */
package com.welrora.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrora.modle.SmartWatchBaseIcon;

import java.util.List;

public class ListViewHomeIconAdapter extends ArrayAdapter<SmartWatchBaseIcon> {
	private static final String TAG = "ListViewHomeIconAdapter";
	/**
	 * The layout resource id that is inflated into each new row's wrapper.
	 */
	private int resource;

	public ListViewHomeIconAdapter(Context context, int resource,
			List<SmartWatchBaseIcon> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SmartWatchBaseIcon baseIcon = getItem(position);
		int tempbasename = baseIcon.getBaseiconname();
		int tempbaseimagerurl = baseIcon.getBaseiconurl();

		LinearLayout tempLayout;
		if (convertView == null) {
			tempLayout = new LinearLayout(getContext());
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Because attachToRoot is true, the inflated views become children of the wrapper. The
			// code below expects an ImageView at child index 0 and a TextView at index 1.
			vi.inflate(resource, tempLayout, true);
			Log.d(TAG, "convertView is null now");
		} else {
			tempLayout = (LinearLayout) convertView;
			Log.d(TAG, "convertView is not null now");
		}
		ImageView imageView = (ImageView) tempLayout.getChildAt(0);
		TextView textView = (TextView) tempLayout.getChildAt(1);
		// Both values are resource ids, so setText(int) looks up a string resource and
		// setImageResource looks up a drawable.
		textView.setText(tempbasename);
		imageView.setImageResource(tempbaseimagerurl);
		return tempLayout;
	}
}
