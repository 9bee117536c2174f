package com.welrora.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

public class BluetoothUtil {

	/**
	 * 请求系统打开蓝牙（弹出系统确认界面）
	 */
	public static void requestEnableBluetooth(Context context) {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
