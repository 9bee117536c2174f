/*
 * A DialogPreference subclass whose only addition is an isBack flag that starts false.
 */
package com.welrora.smartwatch;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class MyDialogPreference extends DialogPreference {

	boolean isBack = false;
	public MyDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
