/*
 * Adds nothing to ListPreference: its entries and values come from the attributes passed to the
 * constructor.
 */
package com.welrora.modle;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * 天气更新间隔（分钟）
 */
public class ListPreTime extends ListPreference {

	public ListPreTime(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
