/*
 * Lists the known watches as a plain device picker and returns the tapped one to the caller. The
 * list comes from a copy of SmartWatchApp.watches, so later adds or removes on that list do not
 * change the open screen. A tap sets RESULT_OK with the device's name and Bluetooth address as the
 * deviceName and deviceBtMac extras, then finishes.
 */
package com.welrora.smartwatch;

import android.app.ListActivity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class WatchChooser extends ListActivity{

	DeviceArrayAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 this.getListView().setBackgroundColor(Color.WHITE);
		// The unchecked cast needs SmartWatchApp.watches to be an ArrayList, because clone returns
		// Object.
		mAdapter = new DeviceArrayAdapter(this, (ArrayList<BluetoothDevice>) SmartWatchApp.watches.clone());
		this.setListAdapter(mAdapter);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		Intent intent=new Intent();
		intent.putExtra("deviceName",mAdapter.getItem(position).getName());
		intent.putExtra("deviceBtMac",mAdapter.getItem(position).getAddress());
		setResult(RESULT_OK, intent);
		finish();
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Keeps its own reference to the list it is given and serves both items and rows from it, by
	 * position.
	 */
	public class DeviceArrayAdapter extends ArrayAdapter<BluetoothDevice> {
		  private final Context context;
		  private final ArrayList<BluetoothDevice> watches;
		  
		  public DeviceArrayAdapter(Context context, ArrayList<BluetoothDevice> devices) {
			    super(context, android.R.layout.simple_list_item_1, devices);
			    this.context = context;
			    this.watches = devices;
			  }
		  @Override
			public BluetoothDevice getItem(int position) {
				return watches.get(position);
			}

		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		    LayoutInflater inflater = (LayoutInflater) context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // Each row is inflated fresh, with convertView ignored, and shows the device name in
		    // black text.
		    View rowView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		    TextView tvName = (TextView)rowView.findViewById(android.R.id.text1);
		    
		    tvName.setTextColor(Color.BLACK);
		    tvName.setText(watches.get(position).getName());
		    return rowView;
		  }
	}
	
}
