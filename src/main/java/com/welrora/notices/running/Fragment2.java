/*
 * Shows the last seven days of running data for the connected watch as two line charts, one for
 * distance and one for duration. onCreateView inflates the layout and finds both GridChart views,
 * then starts a worker thread running fetchData only when the Bluetooth core reports state 3.
 * fetchData fills two insertion-ordered maps, keyed by day, from the content provider. It then
 * posts a task to the fragment's handler, which builds both charts from those maps. fetchData and
 * the posted chart builders lock the same fragment instance, so a later fetch cannot clear the
 * maps while a chart is being built from them.
 */
package com.welrora.notices.running;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.smartwatch.content.RunningDataContentProvider;
import com.welrora.util.TypeConvertUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class Fragment2 extends Fragment {

	private static final String TAG = Fragment2.class.getSimpleName();
	/**
	 * Formats calendar days as yyyyMMdd; these strings become the map keys and are passed to
	 * TypeConvertUtil.getMils to match RUN_DATE.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	View v;
	GridChart gridchart;
	GridChart gridchart1;
	private static Context mContext;
	/**
	 * Keyed by yyyyMMdd day string. LinkedHashMap keeps insertion order, oldest day first, so
	 * chart labels and values come out in the same order. Both maps are filled in one loop and so
	 * hold the same keys.
	 */
	LinkedHashMap<String, Integer> hmDistanceData = new LinkedHashMap<String, Integer>();
	LinkedHashMap<String, Integer> hmTimelenData = new LinkedHashMap<String, Integer>();
	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructs the
	 * fragment; fetchData posts chart building through it from its worker thread.
	 */
	Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Stored in a static field that getViews, both chart builders and fetchData read, so it
		// must be set before any of them run.
		mContext = getActivity().getBaseContext();
		v = inflater.inflate(TypeConvertUtil.getResourceId(mContext,"R.layout.running_page2"), container, false);
		getViews(v);
		// state 3: watch connected
		if (SmartWatchApp.bluetoothCore != null && 3 == SmartWatchApp.bluetoothCore.getState())
		{
			// Content-provider queries run off the calling thread; the charts are filled later
			// through mHandler.
			new Thread(){
				public void run() {
					fetchData();
					super.run();
				}
			}.start();
		}
		else
		{
			// Without a connected watch no fetch starts, so the charts get no titles or line data
			// from this fragment.
			Toast.makeText(getActivity().getApplicationContext(), TypeConvertUtil.getResourceId(mContext,"R.string.no_watch_connected"), Toast.LENGTH_SHORT).show();
		}
		return v;
	}

	private void getViews(View view)
	{
		gridchart = (GridChart)v.findViewById(TypeConvertUtil.getResourceId(mContext,"R.id.gridchart"));
		gridchart1 = (GridChart)v.findViewById(TypeConvertUtil.getResourceId(mContext,"R.id.gridchart1"));
	}

	private void initGridChart()
	{
		List<String> ytitle = new ArrayList<String>();
		// Five blank entries followed by the axis label give six Y titles, and only the last one
		// carries text.
		ytitle.add(" ");
		ytitle.add(" ");
		ytitle.add(" ");
		ytitle.add(" ");
		ytitle.add(" ");
		ytitle.add(mContext.getString(TypeConvertUtil.getResourceId(mContext,"R.string.distance"))+"(m)");

		List<String> xtitle = new ArrayList<String>();
		// A blank title before and after the day labels pads the X axis; with seven days there are
		// nine titles.
		xtitle.add(" ");
		Set<String> dates = hmDistanceData.keySet();
		for(Iterator<String> it = dates.iterator(); it.hasNext(); )
		{
			// Drops the year, so a yyyyMMdd key becomes an MMdd label.
			xtitle.add(it.next().substring(4));
		}
		xtitle.add(" ");
		gridchart.setAxisXColor(Color.LTGRAY);
		gridchart.setAxisYColor(Color.LTGRAY);
		gridchart.setBorderColor(Color.TRANSPARENT);
		gridchart.setAxisMarginTop(10.0f);
		gridchart.setAxisMarginLeft(20.0f);
		//设置横纵向标题值
		gridchart.setAxisYTitles(ytitle);
		gridchart.setAxisXTitles(xtitle);

		//设置经纬线颜色和经纬线虚实
		gridchart.setLongtitudeFontSize(20);
		gridchart.setLongtitudeFontColor(Color.WHITE);
		gridchart.setLatitudeColor(Color.GRAY);
		gridchart.setLatitudeFontColor(Color.WHITE);
		gridchart.setLongitudeColor(Color.GRAY);
		gridchart.setLatitudeFontSize(30);
		gridchart.setDisplayAxisXTitle(true);
		gridchart.setDisplayAxisYTitle(true);
		gridchart.setDisplayLatitude(false);
		gridchart.setDisplayLongitude(true);

		List<LineEntity> lines = new ArrayList<LineEntity>();
		LineEntity distanceLine = new LineEntity();
		distanceLine.setTitle("MA5");
		distanceLine.setLineColor(Color.YELLOW);
		//add the dataList
		List<Float> distanceValues = new ArrayList<Float>();
		for(Iterator<String> it = dates.iterator(); it.hasNext(); )
		{
			String date = it.next();
			// Values are read in the same key order as the labels; a day with no stored row
			// contributes 0.
			distanceValues.add((float) hmDistanceData.get(date));
		}
		distanceLine.setLineData(distanceValues);
		lines.add(distanceLine);

		//最后绑定数据
		gridchart.setLineData(lines);
	}

	private void initGridChart1()
	{
		List<String> ytitle = new ArrayList<String>();
		ytitle.add(" ");
		ytitle.add(" ");
		ytitle.add(" ");
		ytitle.add(" ");
		ytitle.add(" ");
		ytitle.add(mContext.getString(TypeConvertUtil.getResourceId(mContext,"R.string.timelen"))+"(min)");

		List<String> xtitle = new ArrayList<String>();
		xtitle.add(" ");
		Set<String> dates = hmTimelenData.keySet();
		for(Iterator<String> it = dates.iterator(); it.hasNext(); )
		{
			xtitle.add(it.next().substring(4));
		}
		xtitle.add(" ");
		gridchart1.setAxisXColor(Color.LTGRAY);
		gridchart1.setAxisYColor(Color.LTGRAY);
		gridchart1.setBorderColor(Color.TRANSPARENT);
		gridchart1.setAxisMarginTop(10.0f);
		gridchart1.setAxisMarginLeft(20.0f);
		//设置横纵向标题值
		gridchart1.setAxisYTitles(ytitle);
		gridchart1.setAxisXTitles(xtitle);

		//设置经纬线颜色和经纬线虚实
		gridchart1.setLongtitudeFontSize(20);
		gridchart1.setLongtitudeFontColor(Color.WHITE);
		gridchart1.setLongitudeColor(Color.GRAY);
		gridchart1.setLatitudeColor(Color.GRAY);
		gridchart1.setLatitudeFontColor(Color.WHITE);
		gridchart1.setLatitudeFontSize(30);
		gridchart1.setDisplayAxisXTitle(true);
		gridchart1.setDisplayAxisYTitle(true);
		gridchart1.setDisplayLatitude(false);
		gridchart1.setDisplayLongitude(true);

		List<LineEntity> lines = new ArrayList<LineEntity>();
		LineEntity timelenLine = new LineEntity();
		timelenLine.setTitle("MA6");
		timelenLine.setLineColor(Color.CYAN);
		//add the dataList
		List<Float> timelenValues = new ArrayList<Float>();
		for(Iterator<String> it = dates.iterator(); it.hasNext(); )
		{
			String date = it.next();
			timelenValues.add((float) hmTimelenData.get(date));
		}
		timelenLine.setLineData(timelenValues);
		lines.add(timelenLine);
		//最后绑定数据
		gridchart1.setLineData(lines);
	}

	private synchronized void fetchData()
	{
		if (SmartWatchApp.Btdevice != null)
		{
			// Clearing first keeps the maps at exactly the seven days of this call; a null
			// Btdevice leaves both the maps and the charts unchanged.
			hmDistanceData.clear();
			hmTimelenData.clear();
			int days = 7;
			Calendar cal = Calendar.getInstance();
			// Stepping back seven days and then adding one before each query makes the window run
			// from six days ago to today, with today as the last key.
			cal.add(Calendar.DAY_OF_YEAR, -days);
			String theDateStr;
			for (int i = 0; i < days; i++)
			{
				cal.add(Calendar.DAY_OF_YEAR, 1);
				theDateStr = sdf.format(cal.getTime());
				int distance = 0;
				int timelen = 0;
				// Matches the day by its millisecond value from getMils and by the connected
				// device's name.
				Cursor c = mContext.getContentResolver().query(RunningDataContentProvider.CONTENT_URI, new String[] {
						"_id", "RUN_DISTANCE", "RUN_TIMELEN"
				}, "RUN_DATE=? and RUN_DEVICENAME=?", new String[] {
						TypeConvertUtil.getMils(theDateStr).toString(), SmartWatchApp.Btdevice.getName()
				}, null);
				// Only the first matching row is read; with no row or a null cursor the day keeps
				// 0 distance and 0 minutes.
				if (c != null && c.moveToNext())
				{
					distance = c.getInt(c
							.getColumnIndex("RUN_DISTANCE"));
					// Integer division by 60 gives the minutes shown on the duration chart label
					// and drops any remainder; for example 150 becomes 2.
					timelen = c.getInt(c
							.getColumnIndex("RUN_TIMELEN")) / 60;
				}
				else
				{
					Log.d(TAG, "no data !");
				}
				if (c != null)
				{
					c.close();
				}
				hmDistanceData.put(theDateStr, distance);
				hmTimelenData.put(theDateStr, timelen);
			}
			// Chart setters run through mHandler rather than on this worker thread.
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					// Takes the same lock as fetchData, so the maps are not cleared or refilled
					// while both charts read them.
					synchronized (Fragment2.this) {
						initGridChart();
						initGridChart1();
					}
				}
			});
		}
	}
}
