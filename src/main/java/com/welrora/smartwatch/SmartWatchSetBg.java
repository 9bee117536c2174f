/*
 * Lets the user pick one of four options, each on its own swipeable page, with a row of dot
 * indicators under the pager. The choice is stored as "RadioButton1" to "RadioButton4" under key
 * timeformatid in the "Database" shared preferences. A click that changes the choice commits the
 * new value, updates the radio buttons through SetRidaobutton and sends the
 * android.intent.action.sync.timeformatid broadcast. onCreate restores the saved choice, and
 * SmartWatchApp.isTrueStop2 is true from onStart until onDestroy.
 */
package com.welrora.smartwatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.selnedor.smartwatch.R;

import java.util.ArrayList;

public class SmartWatchSetBg extends Activity {
	private ViewPager viewPager; // ViewPager
	/**
	 * Holds the four inflated pages; list index equals pager position, and the adapter and
	 * indicator dots both rely on that.
	 */
	private ArrayList<View> pageViews; // 需要滑动的页面
	private ViewGroup main; // main布局
	private ViewGroup group; // 包裹滑动图片LinearLayout
	/**
	 * Only a loop temporary in onCreate; the dots themselves are kept in imageViews.
	 */
	private ImageView imageView; // 图片
	/**
	 * One dot per page, indexed the same as pageViews.
	 */
	private ImageView[] imageViews; // 多个ImageView
	private static final String TAG = SmartWatchSetBg.class.getSimpleName();
	private RadioButton tv1, tv2, tv3, tv4;
	private final String key="timeformatid";

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();

		View view01 = inflater.inflate(R.layout.item01, null);
		View view02 = inflater.inflate(R.layout.item02, null);
		View view03 = inflater.inflate(R.layout.item03, null);
		View view04 = inflater.inflate(R.layout.item04, null);

		pageViews = new ArrayList<View>();
		pageViews.add(view01);
		pageViews.add(view02);
		pageViews.add(view03);
		pageViews.add(view04);

		imageViews = new ImageView[pageViews.size()];
	
		main = (ViewGroup)inflater.inflate(R.layout.smartwatchbglistpage, null);

		group = (ViewGroup) main.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) main.findViewById(R.id.guidePages);

		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(SmartWatchSetBg.this);
			// Each dot is 20 by 20 pixels, with 20 pixels of padding on its left and right.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;

			// The pager opens on page 0, so the first dot starts focused.
			if (i == 0) {
				// 默认选中第一张图片
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}

			group.addView(imageViews[i]);
		}
		setContentView(main);

		// The radio buttons are looked up inside each page view, because they live in the page
		// layouts rather than in main.
		tv1= (RadioButton) view01.findViewById(R.id.RadioButton1);
		tv1.setOnClickListener(new TextViewOnClickListener());
		tv2= (RadioButton) view02.findViewById(R.id.RadioButton2);
		tv2.setOnClickListener(new TextViewOnClickListener());
		tv3= (RadioButton) view03.findViewById(R.id.RadioButton3);
		tv3.setOnClickListener(new TextViewOnClickListener());
		tv4= (RadioButton) view04.findViewById(R.id.RadioButton4);
		tv4.setOnClickListener(new TextViewOnClickListener());

		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		
		// If nothing has been saved yet, the default "null" string reaches SetRidaobutton's
		// fallback branch, which checks RadioButton1.
		String result = getSharedPreferences("Database",Context.MODE_PRIVATE)
				.getString(key, "null");
		SetRidaobutton(result);
	}

	/**
	 * One class serves all four buttons and branches on the clicked view's id.
	 */
	private class TextViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SharedPreferences sp = getSharedPreferences("Database",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();

			Intent intent;
			if (v.getId() == R.id.RadioButton1) {
				// If the stored value already matches the clicked button, it only logs; nothing is
				// written and no broadcast is sent, so repeated clicks send nothing more.
				String result = sp.getString(key, "null");

				if( result.equals("RadioButton1")){
					Log.e(TAG, "不做adioButton1命令");
				}else{
					editor.putString(key, "RadioButton1");
					// commit writes the value before the broadcast goes out, so a receiver reading
					// timeformatid gets the new choice.
					editor.commit();
					SetRidaobutton("RadioButton1");

					// The intent carries no extras; the choice travels only through the shared
					// preference.
					intent = new Intent("android.intent.action.sync.timeformatid");
					sendBroadcast(intent);			
					Log.e(TAG, "发送RadioButton1命令");
				}
			} else if (v.getId() == R.id.RadioButton2) {
				String result = sp.getString(key, "null");

				if( result.equals("RadioButton2")){
					Log.e(TAG, "不做adioButton2命令");
				}else{
					editor.putString(key, "RadioButton2");
					editor.commit();
					SetRidaobutton("RadioButton2");

					intent = new Intent("android.intent.action.sync.timeformatid");
					sendBroadcast(intent);			
					Log.e(TAG, "发送RadioButton2命令");
				}
			} else if (v.getId() == R.id.RadioButton3) {
				String result = sp.getString(key, "null");
				if( result.equals("RadioButton3")){
					Log.e(TAG, "不做adioButton3命令");
				}else{
					editor.putString(key, "RadioButton3");
					editor.commit();
					SetRidaobutton("RadioButton3");
					intent = new Intent("android.intent.action.sync.timeformatid");
					sendBroadcast(intent);			
					Log.e(TAG, "发送RadioButton3命令");
				}
			} else if (v.getId() == R.id.RadioButton4) {
				String result = sp.getString(key, "null");

				if( result.equals("RadioButton4")){
					Log.e(TAG, "不做adioButton4命令");
				}else{
					editor.putString(key, "RadioButton4");
					editor.commit();
					SetRidaobutton("RadioButton4");

					intent = new Intent("android.intent.action.sync.timeformatid");
					sendBroadcast(intent);			
					Log.e(TAG, "发送RadioButton4命令");
				}
			}
		}

	}

	/**
	 * Checks exactly one of the four buttons. Any string other than the four names, including the
	 * "null" default, checks RadioButton1. For example, "RadioButton3" leaves tv3 checked and tv1,
	 * tv2 and tv4 cleared.
	 */
	public void SetRidaobutton(String strValue) {
		if (strValue.equals("RadioButton1")) {
			tv1.setChecked(true);
			tv2.setChecked(false);
			tv3.setChecked(false);
			tv4.setChecked(false);
		} else if (strValue.equals("RadioButton2")) {
			tv1.setChecked(false);
			tv2.setChecked(true);
			tv3.setChecked(false);
			tv4.setChecked(false);
		} else if (strValue.equals("RadioButton3")) {
			tv1.setChecked(false);
			tv2.setChecked(false);
			tv3.setChecked(true);
			tv4.setChecked(false);
		} else if (strValue.equals("RadioButton4")) {
			tv1.setChecked(false);
			tv2.setChecked(false);
			tv3.setChecked(false);
			tv4.setChecked(true);
		} else {
			tv1.setChecked(true);
			tv2.setChecked(false);
			tv3.setChecked(false);
			tv4.setChecked(false);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cleared only here; onStop leaves the flag true.
		SmartWatchApp.isTrueStop2 = false;
	}

	protected void onStart() {
		super.onStart();
		SmartWatchApp.isTrueStop2 = true;
	}

	/**
	 * Serves the fixed pageViews list. instantiateItem adds the prebuilt view and returns that
	 * same view as the page key, which lets isViewFromObject use an identity check.
	 */
	private class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Marks the dot at the selected position as focused and every other dot as plain. For
		 * example, at position 2, dot 2 is focused and dots 0, 1 and 3 are plain.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}

	}
}
