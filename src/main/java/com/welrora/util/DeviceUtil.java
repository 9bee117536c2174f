/*
 * Returns the device's model name, read from the Android Build.MODEL field.
 */
package com.welrora.util;

import android.os.Build;

public class DeviceUtil {
	
	public static String getDeviceModel(){
		return Build.MODEL;
	}
}
