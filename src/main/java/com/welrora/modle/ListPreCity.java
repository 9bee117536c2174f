/*
 * Replaces the list's immediate save with a place lookup. The chosen city is searched on a worker
 * thread, and the change goes through on the main thread only when a woeid is found.
 */
package com.welrora.modle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.welrora.util.WeatherDataModel;

import java.util.ArrayList;

/**
 * 天气城市列表。A chosen city is first looked up with the place search; its woeid is stored as
 * "preference_woeid" and only then is the city value set, so the forecast fetched on that change
 * is the new city's. When no place is found the choice is not taken.
 */
public class ListPreCity extends ListPreference {
	private static final String TAG = ListPreCity.class.getSimpleName();

	public ListPreCity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean callChangeListener(final Object newValue) {
		// Bound to the main looper, so the posted step that calls the listener and setValue runs
		// on the UI thread whatever thread started the lookup.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				ArrayList<YahooPlace> places = WeatherDataModel.getInstance().getYahooPlaces((String) newValue);
				if (places == null || places.size() == 0 || places.get(0).getWoeid() == null) {
					Log.e(TAG, "no place found for " + newValue);
					return;
				}
				// Committed before the listener runs, so code reacting to the city change reads
				// the matching woeid.
				getSharedPreferences().edit().putString("preference_woeid", places.get(0).getWoeid()).commit();
				handler.post(new Runnable() {
					public void run() {
						if (ListPreCity.super.callChangeListener(newValue)) {
							setValue((String) newValue);
						}
					}
				});
			}
		}.start();
		// False keeps ListPreference from storing newValue now. setValue stores it after a
		// successful lookup, and a failed lookup leaves the old city.
		return false;
	}
}
