/*
 * Shows the running records stored for the current watch as a list, with totals above it. On view
 * creation it inflates layouts looked up by name, caches the three total TextViews, registers a
 * receiver for RunningDataReceiver.ACTION_RECEIVED on the application context, and loads data when
 * a named device exists. reloadData queries RunningDataContentProvider for rows matching the
 * device name, sums distance and time into the totals, then hands the same cursor to
 * RunningDataListAapter. The fragment owns cursor c: each reload closes the previous one, and
 * onDestroy closes the last one and unregisters the receiver. onResume empties the list when the
 * Bluetooth core is absent or its state is not 3.
 */
package com.welrora.notices.running;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrora.modle.RunningData;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.smartwatch.content.RunningDataContentProvider;
import com.welrora.util.TypeConvertUtil;

public class Fragment1 extends Fragment {
	/**
	 * This is static so the static adapter class can resolve resource ids by name. It is
	 * overwritten on every onCreateView and shared by all instances.
	 */
	private static Context mContext;
	private static final String TAG = Fragment1.class.getSimpleName();
	private ListView lvRunningData;
	TextView tvDayTotal;
	TextView tvDistanceTotal;
	TextView tvTimelenTotal;
	/**
	 * The adapter reads this same cursor object, so it must stay open while that adapter is
	 * attached to the list.
	 */
	Cursor c;
	RunningDataListAapter mAdapter;
	LayoutInflater inflater;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	this.inflater = inflater;
    	// Must be set before the layout lookup and getViews, which both read mContext.
    	mContext = getActivity().getBaseContext();
        View v = inflater.inflate(
        		TypeConvertUtil.getResourceId(mContext, "R.layout.running_page1"),
        		container, false);
        // Must run before reloadData, which returns early while tvDayTotal is null.
        getViews(v);
    	IntentFilter filter = new IntentFilter();
		filter.addAction(RunningDataReceiver.ACTION_RECEIVED);
	    // Registered on the application context, so onDestroy unregisters it on that same context.
	    getActivity().getApplicationContext().registerReceiver(receiver, filter);
    	// The list view has to be found before reloadData calls setAdapter on it.
    	lvRunningData = (ListView) v.findViewById(TypeConvertUtil.getResourceId(mContext, "R.id.listViewRunningData"));
    	// The query filters by device name, so loading only starts once a device with a name
    	// exists.
    	if(SmartWatchApp.Btdevice != null
				&& SmartWatchApp.Btdevice.getName() != null){
	    	reloadData();
    		}
        return v;
    }
    
    @Override
    public void onResume() {
    	// Not connected (state 3): clear the list
    	if(SmartWatchApp.bluetoothCore == null
    			|| 3 != SmartWatchApp.bluetoothCore.getState())
    	{
    		// Clearing the list means swapping in an adapter with a null cursor. The old cursor
    		// stays in c until the next reload or onDestroy closes it.
    		if(mAdapter != null && mAdapter.getCount() > 0)
    		{
	    		if(lvRunningData != null )
	    		{
	    			mAdapter = new RunningDataListAapter(inflater, null);
	        		lvRunningData.setAdapter(mAdapter);
	    		}
    		}
    	}
    	super.onResume();
    }
    
	/**
	 * Reloads totals and list each time the running-data broadcast arrives. Intents with any other
	 * action, and null intents, are ignored.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null ) {
				String action = intent.getAction();
				if (RunningDataReceiver.ACTION_RECEIVED.equals(action)) {
					 reloadData();
				}
			}
		}
	};
	
	/**
	 * Does nothing when no device is set or the fragment is detached. Totals are computed by
	 * walking the cursor before the adapter gets it, which works because getView repositions the
	 * cursor for each row.
	 */
	private void reloadData() 
	{
		if(SmartWatchApp.Btdevice != null)
		{
			Log.d(TAG, "SmartWatchApp.Btdevice name :" + SmartWatchApp.Btdevice.getName());
			if (getActivity() == null) {
				Log.e(TAG, "getActivity()==null");
				return;
			}
			if(getActivity().getContentResolver() == null)
			{
				Log.e(TAG, "getActivity().getContentResolver()==null");
				return;
			}
			// Closes the previous result before replacing the reference, so only one query cursor
			// is open at a time.
			if(c != null)
				c.close();
			// Returns rows newest first by RUN_DATE. The device name is bound as a selection
			// argument rather than concatenated into the SQL.
			c = getActivity().getContentResolver().query(RunningDataContentProvider.CONTENT_URI,
					new String[]{RunningData.COLUMN_ID, RunningData.RUN_DATE, RunningData.RUN_STEPS, 
					RunningData.RUN_CALORIES, RunningData.RUN_DISTANCE, RunningData.RUN_DEVICENAME, RunningData.RUN_TIMELEN}, 
    				RunningData.RUN_DEVICENAME + "=?", new String[]{SmartWatchApp.Btdevice.getName()}, RunningData.RUN_DATE + " desc");
			if(c != null)
			{
				if(tvDayTotal == null)
				{
					Log.e(TAG, "tvDayTotal==null");
					return;
				}
    			// Shows the row count, so five stored runs display "5".
    			tvDayTotal.setText(c.getCount() + "");
    			int distance = 0;
    			int timelen = 0;
    			// A fresh cursor starts before the first row. For example, rows of 1200 m/600 s
    			// and 800 m/400 s sum to 2000 m and 1000 s.
    			while( c.moveToNext()){
    				distance+=c.getInt(c.getColumnIndex(RunningData.RUN_DISTANCE));
    				timelen += c.getInt(c.getColumnIndex(RunningData.RUN_TIMELEN));
    			}
    			
    			if(tvDistanceTotal == null)
    			{
    				Log.e(TAG, "tvDistanceTotal==null");
					return;
    			}
        		tvDistanceTotal.setText(distance + "m");
        		
        		if(tvTimelenTotal == null)
        		{
        			Log.e(TAG, "tvTimelenTotal==null");
					return;
        		}
        		// Continuing the example, 1000 s is shown as 16′40".
        		tvTimelenTotal.setText(formatTimelen(timelen));
    		}
			if(c != null)
			{
				if(inflater == null)
				{
					Log.e(TAG, " inflater is null");
					return;
				}
				mAdapter = new RunningDataListAapter(inflater, c);
	    		lvRunningData.setAdapter(mAdapter);
			}
		}
	}
	/**
	 * Looks up the three total views by resource name. Any view that is not found stays null, and
	 * reloadData stops at the first null one.
	 */
	private void getViews(View v){
		tvDayTotal = (TextView)v.findViewById(TypeConvertUtil.getResourceId(mContext, "R.id.rDayTotal"));
		tvDistanceTotal = (TextView)v.findViewById(TypeConvertUtil.getResourceId(mContext, "R.id.rDistanceTotal"));
		tvTimelenTotal = (TextView)v.findViewById(TypeConvertUtil.getResourceId(mContext, "R.id.rTimelenTotal"));
	}
	
	@Override
	public void onDestroy() {
		getActivity().getApplicationContext().unregisterReceiver(receiver);
		if(c!=null)
			c.close();
		super.onDestroy();
	}

	/**
	 * Splits seconds into hours, minutes and seconds and omits leading zero units. For example,
	 * 3725 gives 1h2′5", 125 gives 2′5", and 0 gives 0".
	 */
	private static String formatTimelen(int timelen) {
		int hour, min, sec;
		String rtn = "";
		hour = timelen / 3600;
		min = ( timelen % 3600) / 60;
		sec = (timelen % 3600) % 60;
		if(hour > 0)
		{
			rtn += hour + "h" + min + "′" + sec + "\"";
		}else if(min > 0)
		{
			rtn += min + "′" + sec + "\"";
		}else{
			rtn += sec + "\"";
		}
        return rtn;
    }

	/**
	 * List adapter over a cursor that it never closes; the fragment owns that cursor. A null
	 * cursor makes the list empty.
	 */
	public static class RunningDataListAapter extends BaseAdapter{
		Cursor c;
		LayoutInflater inflater;
		public RunningDataListAapter(LayoutInflater inflater, Cursor c) {
			super();
			this.inflater = inflater;
			this.c = c;
		}

		@Override
		public int getCount() {
			return c==null?0:c.getCount();
		}

		@Override
		public Cursor getItem(int position) {
			// Returns the cursor itself, moved to the row, so it must be read before anything
			// moves it again. Returns null when there is no cursor.
			if (c!=null) {
				c.moveToPosition(position);
			}

			return c;
		}

		@Override
		public long getItemId(int position) {
			// Uses the list position as the id, not the table's _ID column.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates without a parent and caches the five TextViews in the view's tag, so
			// recycled rows skip the findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(
						TypeConvertUtil.getResourceId(mContext, "R.layout.running_dataitem"), null);
				viewHolder = new ViewHolder();
				viewHolder.tvDate = (TextView) convertView.findViewById(TypeConvertUtil.getResourceId(mContext, "R.id.rDate"));
				viewHolder.tvDistance = (TextView) convertView.findViewById(TypeConvertUtil.getResourceId(mContext, "R.id.rDistance"));
				viewHolder.tvTimelen = (TextView) convertView.findViewById(TypeConvertUtil.getResourceId(mContext, "R.id.rTimelen"));
				viewHolder.tvCalories = (TextView) convertView.findViewById(TypeConvertUtil.getResourceId(mContext, "R.id.rCalories"));
				viewHolder.tvSpeed = (TextView) convertView.findViewById(TypeConvertUtil.getResourceId(mContext, "R.id.rSpeed"));
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(c != null)
			{
				// Every call moves the shared cursor, so a row's content never depends on where
				// the totals loop or an earlier row left it.
				c.moveToPosition(position);
				long msDate = c.getLong(c.getColumnIndex(RunningData.RUN_DATE));
				viewHolder.tvDate.setText(TypeConvertUtil.formatDate1(msDate));
				int distance = c.getInt(c.getColumnIndex(RunningData.RUN_DISTANCE));
				viewHolder.tvDistance.setText(distance + "m");
				
				int timelen = c.getInt(c.getColumnIndex(RunningData.RUN_TIMELEN));
				viewHolder.tvTimelen.setText(formatTimelen(timelen) + "");
				
				// Shows calories as an int followed by the app's kcal string resource.
				viewHolder.tvCalories.setText(c.getInt(c.getColumnIndex(RunningData.RUN_CALORIES)) + inflater.getContext().getString(TypeConvertUtil.getResourceId(mContext, "R.string.kcal")));
				
				// Speed is only computed for a positive duration, which avoids division by zero.
				// For example, 2000 m over 600 s gives 2000 × 3.6 / 600 = 12.00 km/h.
				if(timelen > 0 )
				{
					// m/s -> km/h
					double speed = distance * 3.6 / timelen;
					// String.format uses the default locale, so the decimal separator can differ
					// between devices.
					viewHolder.tvSpeed.setText(String.format("%.2f", speed) + "km/h");
				}else{
					viewHolder.tvSpeed.setText("");
				}
			}
			return convertView;
		}
		
		/**
		 * Holds one row's five views and is stored as that row's tag.
		 */
		static class ViewHolder {
			TextView tvDate;
			TextView tvDistance;
			TextView tvTimelen;
			TextView tvCalories;
			TextView tvSpeed;
		}
		
	}
	
}
