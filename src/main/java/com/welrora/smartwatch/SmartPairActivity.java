/*
 * Shows the phone's bonded Bluetooth devices, marks the one whose name equals
 * SmartWatchApp.ConnectBlueName, and lets the user choose another to connect to. Tapping a row
 * stores the new name in SmartWatchApp, rebuilds the list, stops the keep-alive service and asks
 * bluetoothCore to connect by name. A receiver registered in onCreate and removed in onDestroy
 * rebuilds the list whenever the adapter turns on or off. onStart and onDestroy set and clear the
 * isTrueStop flags in SmartWatchApp.
 */
package com.welrora.smartwatch;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selnedor.smartwatch.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SmartPairActivity extends Activity {
	
	public ListView PairListView; //显示已配对的蓝牙设备
	ArrayList<HashMap<String, Object>> listItem; // 存放文字、图片信息
	public ListBlueReceiver listBlueReceiver = null;
	public TextView txtscan; //蓝牙发现按钮
	public TextView textbluetitle; //智能手表的标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		listBlueReceiver  =new ListBlueReceiver();//实例蓝牙变化广播
		/** 初始化广播接收器 */
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 监听蓝牙关闭和打开的状态
		// Registered before the layout is set; the receiver's callbacks call showBlueList, which
		// needs PairListView, but broadcasts arrive on the main thread only after onCreate
		// returns.
		registerReceiver(listBlueReceiver, filter);
		
		setContentView(R.layout.smarthbluepair);
		setTitle("Smart watch设备");
		
		PairListView = (ListView) findViewById(R.id.pairblue);
		txtscan = (TextView) findViewById(R.id.textbluename);
		textbluetitle = (TextView) findViewById(R.id.textbluetitle);
		/**
		 * 点击这个发现配对设备
		 */
		txtscan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system Bluetooth settings for pairing; when the user returns, onStart
				// rebuilds the list, picking up newly bonded devices.
				int BLUETOOTH_SETTINGS = 1;
				final Intent intent = new Intent(
						Settings.ACTION_BLUETOOTH_SETTINGS);
				SmartPairActivity.this
						.startActivityForResult(
								intent,
								BLUETOOTH_SETTINGS);
			}
		});
		showBlueList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listBlueReceiver != null) {
			unregisterReceiver(listBlueReceiver);  //注销广播接收
			listBlueReceiver = null;
		}
		// Both flags are cleared when the screen is destroyed, undoing the true values set in
		// onStart and in the row click.
		SmartWatchApp.isTrueStop = false;  //当停止服务的时候需要重新连接将其还原
		SmartWatchApp.isTrueStop2 = false; //当不需要连接的也得停止的时候
	}

	@Override
	protected void onStart() {
		SmartWatchApp.isTrueStop2 = true; //正在显示该界面
		super.onStart();
		showBlueList();// 初始化显示
	}

	// 查询当前有那些蓝牙设备已经配对
	public void BlueScan() {
		// With no adapter the list stays empty and the title keeps its layout text.
		if (SmartWatchApp.mBluetoothAdapter != null) {
			textbluetitle.setText("已配对的Smart watch");
			Set<BluetoothDevice> bondedDevices = SmartWatchApp.mBluetoothAdapter.getBondedDevices();
			// When no devices are bonded, the title changes only if Bluetooth is off; otherwise it
			// keeps the paired-devices text over an empty list.
			if (bondedDevices.size() > 0) { // 存在配对设备
				// 保存设备名称
				listItem.clear();
				for (Iterator<BluetoothDevice> iterator = bondedDevices.iterator(); iterator
				.hasNext();) {
					BluetoothDevice device = iterator.next();
					HashMap<String, Object> map = new HashMap<String, Object>();
					// A device counts as the chosen watch only when its name equals
					// ConnectBlueName exactly; two bonded devices with the same name are both
					// marked.
					if (SmartWatchApp.ConnectBlueName.equals(device.getName())) {
						map.put("blueItemImage", R.drawable.bluechekdevicetrue);// 添加图像资源
					}else {
						map.put("blueItemImage", R.drawable.ic_blue_con);// 添加图像资源
					}
					map.put("textbluename", device.getName());
					if (SmartWatchApp.ConnectBlueName.equals(device.getName())) {
						map.put("textblueconect",
						"已配对 设定为外部连接设备");
					}else {
						map.put("textblueconect","已配对");
					}
					listItem.add(map); // 添加列表项
					
				}
			}else if (!SmartWatchApp.mBluetoothAdapter.isEnabled()) {
				textbluetitle.setText("本地蓝牙未开");
			}
		}
	}

	public boolean chekblueName(String strname) {
		
		// True only for names of at least 9 characters that begin with "SmartEink": "SmartEink2"
		// passes, "Smart" fails on length, "SmartWatch1" fails on the prefix.
		if (strname.length() < 9) {
			return false;
		}else {
			
			String strresult = strname.substring(0, 9);
			if (strresult.equals("SmartEink")) {
				return true;
			}else {
				return false;
			}
		}
		
	}

	// 初始化信息
	public void showBlueList() {
		// 生成动态数组，加入数据
		listItem = new ArrayList<HashMap<String, Object>>();
		// BlueScan fills the new listItem before the adapter wraps it; each call builds a fresh
		// adapter and click listener.
		BlueScan();
		// 生成适配器，数组===》ListItem
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,// ListItem的数据源
				R.layout.bluepair,// ListItem的XML实现
				// 动态数组与ListItem对应的子项
				new String[] { "blueItemImage", "textbluename", "textblueconect" },
				// ListItem的XML文件里面对应的ID
				new int[] { R.id.blueItemImage, R.id.textbluename, R.id.textblueconect });
		// 添加并且显示
		PairListView.setAdapter(listItemAdapter);
		// 添加点击事件
		PairListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				//先赋值蓝牙名字，再改变关闭之前的
				SmartWatchApp.ConnectBlueName = ((TextView)view.findViewById(R.id.textbluename)).getText().toString();
				// Rebuilding right after setting the name moves the chosen-device icon and text to
				// the tapped row.
				showBlueList();
				
				/**
				 * 停止服务
				 */
				SmartWatchApp.isTrueStop = true; //再次连接连接上指定的蓝牙
				// SmartService stays and links the chosen watch (stopping it would stop the
				// feature services after the new link started them); the keep-alive, which holds
				// the old watch's address, stops.
				Intent tempIntent = new Intent(
						"android.intent.action.base.basesever");
				SmartPairActivity.this.stopService(tempIntent.setPackage(getPackageName()));
				// Connects by the stored name, not by the device address.
				SmartWatchApp.bluetoothCore.myConnect(SmartWatchApp.ConnectBlueName);
			}
		});
		
	}

	
	
	//监听当前蓝牙状态
	public class ListBlueReceiver extends BroadcastReceiver {  
        
        /**
         * Private, so only this activity creates the receiver.
         */
        private ListBlueReceiver() {
        }
        
        @Override  
        public void onReceive(Context context, Intent intent) {  
              
            if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){  //蓝牙状态  
                // A missing state extra yields Integer.MIN_VALUE, which matches neither case and
                // is ignored; the turning-on and turning-off states are ignored too.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE)) {  
                  case BluetoothAdapter.STATE_OFF:
                      //蓝牙关闭要记录下来
                	  SmartWatchApp.localeBluetoothIsEnabled = false;
                	  
                	  showBlueList();
                      
                    break;  
                      
                  case BluetoothAdapter.STATE_ON:  
                      
                      //蓝牙打开要取消通知状态
                	  SmartWatchApp.localeBluetoothIsEnabled = true;
                	  
                      
                      showBlueList();
                 	  // The stopincount counter is reset whenever Bluetooth comes back on.
                 	  SmartWatchApp.stopincount = 0;
                      
                      
                    break;  
                  default:
                	  break;
                      
                }   
                      
            }  
                
        } 
        
    }
	
	
	
}
