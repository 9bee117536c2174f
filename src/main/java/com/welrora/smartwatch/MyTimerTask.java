/*
 * Periodically refreshes the stored weather city from the device location. start schedules this
 * task on its own Timer at a fixed rate from now. On every run after the first, with a network
 * connection, it takes the last known coarse location and reverse-geocodes it to a city on an
 * AsyncTask. A further thread then looks up places for that city, stores the first match's woeid
 * and name in shared preferences and starts serviceIntent. Since neither a cancelled Timer nor an
 * already scheduled TimerTask can be scheduled again, an instance cannot be restarted after stop.
 */
package com.welrora.smartwatch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.welrora.modle.YahooPlace;
import com.welrora.util.ServiceUitl;
import com.welrora.util.WLog;
import com.welrora.util.WeatherDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTimerTask extends TimerTask {
	private static final String TAG = MyTimerTask.class.getSimpleName(); 
	private int updatetime;
	private Intent serviceIntent;
	private Context mContext;
	/**
	 * Counts runs. The run at start time has index 0 and is skipped, so with updatetime 1800000
	 * the first lookup happens 30 minutes after start.
	 */
	private int index = 0;
	private Timer timer = new Timer();

	public MyTimerTask(int updatetime, Intent serviceIntent, Context mContext) {
		super();
		this.updatetime = updatetime;
		this.serviceIntent = serviceIntent;
		this.mContext = mContext;
	}

	@Override
	public void run() {
		if ((index >= 1)) {
			if (!ServiceUitl.isNetworkConnected(mContext.getApplicationContext())) {
				WLog.e(TAG, "没有网络连接");
			} else {
				WLog.d(TAG, "call start weather service to 更新天气");
				this.getLocation();
			}
		}
		index++;
	}

	/**
	 * The period is updatetime in milliseconds; a second start throws IllegalStateException,
	 * because a TimerTask can be scheduled only once.
	 */
	public void start() {
		timer.scheduleAtFixedRate(this, new Date(), updatetime);
	}

	/**
	 * Returns the scheduled time of the most recent run, as TimerTask defines it.
	 */
	public long getScheduleTime() {
		return scheduledExecutionTime();
	}

	public void stop() {
		timer.cancel();
	}

	/**
	 * 获取当前位置 获得坐标
	 */
	private void getLocation() {

		// Picks the best enabled provider meeting the coarse, low-power criteria and reads only
		// its cached last fix, without requesting a new one; with no provider or no cached fix, no
		// lookup follows.
		LocationManager loctionManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// 查找到服务信息
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 低精度
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗

		String provider = loctionManager.getBestProvider(criteria, true);
		// 没有可用的位置提供者时按无位置处理
		Location loction = provider != null ? loctionManager
				.getLastKnownLocation(provider) : null;
		Log.d("weather", "getloaction");
		updateToNewLocation(loction);
	}

	/**
	 * 获取当前位置的经纬度
	 */
	private void updateToNewLocation(Location location) {
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			// Sent as "latitude,longitude", so 31.2 and 121.5 become "31.2,121.5"; the lookup then
			// runs in CityLookupTask, off the calling thread.
			String coord = Double.toString(latitude) + ","
					+ Double.toString(longitude);
			MyTimerTask.CityLookupTask cityLookupTask = new CityLookupTask();
			cityLookupTask.execute(coord);

		} else {
			WLog.d("WEATHER", "城市获取错误");
		}
	}

	/**
	 * 获取当前城市
	 */
	public String getcity(String coordinate) throws ClientProtocolException,
			IOException, JSONException {
		// Blocking request to a remote geocoder. Only a 200 response is parsed, reading
		// result.addressComponent.city; any other status returns null, and missing JSON keys throw
		// JSONException to the caller.
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(
				"http://api.map.baidu.com/geocoder?location=" + coordinate
						+ "&output=json"
						+ "&key=YOUR_API_KEY");
		HttpResponse response = client.execute(get);
		String city = null;
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			String parse = EntityUtils.toString(entity, "utf-8");
			JSONObject jsonObject = new JSONObject(parse);
			JSONObject result = jsonObject.getJSONObject("result");
			JSONObject addressComponent = result
					.getJSONObject("addressComponent");

			Log.d("Weather", addressComponent.toString());
			city = addressComponent.getString("city");
			Log.d("weather", city);

		}
		client.getConnectionManager().shutdown();
		return city;
	}

	/**
	 * 查询城市对应的地点信息并启动天气服务
	 * 
	 */
	class QueryPalcesThread extends Thread {
		private String input;

		public QueryPalcesThread(String input) {
			this.input = input;
		}

		/**
		 * Delegates to the shared WeatherDataModel; the thread itself is not interrupted.
		 */
		public void cancel() {
			WeatherDataModel.getInstance().cancel();
		}

		private ArrayList<YahooPlace> places;

		@Override
		public void run() {
			// Only the first place is used. Nothing is stored or started when the list is null or
			// empty or the woeid is null. commit writes synchronously before startService, so the
			// service sees the new woeid.
			try {
				places = WeatherDataModel.getInstance().getYahooPlaces(
						this.input);
				WLog.d("WEATHER", String.valueOf(places));

				if (places == null) {
					Log.e("WEATHER", "获取数据为null。");
					return;
				} else if (places.size() == 0) {
					Log.e("WEATHER", "获取数据为空。");
					return;
				}
				Log.d("WEATHER", "已成功从网络获取到数据");
				YahooPlace place = places.get(0);
				if (place != null) {
					String woeid = place.getWoeid();
					if (woeid != null) {
						SharedPreferences sp = mContext.getSharedPreferences(
								SmartWatchApp.SHARED_PREFENCE,
								Context.MODE_PRIVATE);
						SharedPreferences.Editor spEd = sp.edit();
						spEd.putString("preference_woeid", woeid);
						spEd.putString("list_preference_weathercity",
								place.getName());
						spEd.commit();
						Log.d("WEATHER", woeid);
						Log.d("WEATHER", place.getName());
						// setPackage limits the intent to this application's own package.
						mContext.startService(serviceIntent.setPackage(mContext.getPackageName()));
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * 根据坐标获取城市名称
	 * 
	 */
	class CityLookupTask extends AsyncTask<String, Void, Void> {
		private String city;

		@Override
		protected Void doInBackground(String... params) {
			try {
				city = getcity(params[0]);
				MyTimerTask.QueryPalcesThread queryPalcesThread = new QueryPalcesThread(
						city);
				queryPalcesThread.start();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			WLog.d(TAG, "获取城市完成");
		}

	}
}
