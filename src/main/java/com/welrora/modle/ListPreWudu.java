/*
 * A plain ListPreference whose entries and values come from the given attributes.
 */
package com.welrora.modle;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * 温度单位（c/f）
 */
public class ListPreWudu extends ListPreference {

	public ListPreWudu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
