/*
 * Gets weather data for a stored city and passes it to SetWeatherRunnable, which drives the watch
 * display and its periodic update task. An isopen start registers WeatherReceiver. If no city is
 * stored, it resolves one from the last known location through a reverse-geocoding request and a
 * place lookup that saves woeid and name. Either way, a weatherid.city broadcast follows after 3 s
 * and the Wi-Fi receiver is registered. City broadcasts are throttled to one per 3000 ms by
 * disablRequest. Wi-Fi changes become mHandler messages that either request fresh weather or send
 * the no-network command.
 */
package com.welrora.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.welrora.modle.SmarWatchWeatherInfo;
import com.welrora.modle.YahooPlace;
import com.welrora.smartwatch.MyTimerTask;
import com.welrora.smartwatch.SetWeatherRunnable;
import com.welrora.smartwatch.SmartWatchApp;
import com.welrora.util.WLog;
import com.welrora.util.WeatherDataModel;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherService extends Service
{

	public String TAG = WeatherService.class.getSimpleName();
	/**
	 * Both receivers are created with the service. reg registers mWeatherReceiver, and reg2
	 * registers mWifiReceiver.
	 */
	WeatherReceiver mWeatherReceiver = new WeatherReceiver();
	WifiReceiver mWifiReceiver = new WifiReceiver();
	/**
	 * Set only on an isopen start, before reg registers the receiver that uses it.
	 */
	public WeatherDataModel m_DataModel;
	
	/**
	 * Passed into each SetWeatherRunnable and replaced by the task it leaves behind. onDestroy
	 * stops it.
	 */
	MyTimerTask updateTask = null;

	private class WeatherReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context paramContext, final Intent paramIntent)
		{
			if (paramIntent != null)
			{
				String strTempAction = paramIntent.getAction();
				if (strTempAction.equals("android.intent.action.weatherid.city"))
				{
					// Throttle: a city request within MIN_REQEUST_INTERVAL of the previous
					// accepted one is dropped.
					if(disablRequest==true){
						WLog.e(TAG,"两次操作不能短于3000ms");
						return;
					}
					disablRequest=true;
					// Removing the pending reset first keeps only one reset queued, timed from
					// this request.
					mHandler.removeCallbacks(resetDisableRequest);
					mHandler.postDelayed(resetDisableRequest, MIN_REQEUST_INTERVAL);
					
					SharedPreferences sharedPreferences = getSharedPreferences(
							SmartWatchApp.SHARED_PREFENCE, MODE_PRIVATE);
					final String city = sharedPreferences.getString(
							"list_preference_weathercity", "null");
					final String woeid = sharedPreferences.getString(
							"preference_woeid", "null");
					final String uptime = sharedPreferences.getString("list_preference_weather_updatetiem", "240");
					final String showtype = sharedPreferences.getString("list_preference_weather_showtype", "c");
					// The "null" default marks "no city chosen", so no fetch happens until one is
					// stored.
					if (!city.equals("null"))
					{
						Log.d(TAG, "500ms 后，取城市：" + city + "的天气数据...");
						Handler localHandler = new Handler();
						// The fetch starts 500 ms later on a new thread, because getWeatherData
						// does network work. Its result goes back through mHandler, so
						// SetWeatherRunnable and the updateTask swap run on the handler's thread.
						localHandler.postDelayed(new Runnable()
						{
							public void run()
							{
								try
								{
									new Thread() {
										public void run() {
											
											SmarWatchWeatherInfo smarWatchWeatherInfo = m_DataModel.getWeatherData(woeid, showtype);
											mHandler.post(new Runnable() {
												public void run() {
													SetWeatherRunnable r = new SetWeatherRunnable(city, uptime, showtype, paramContext, paramIntent, smarWatchWeatherInfo, null, updateTask);
													r.run();
													updateTask = r.updateTask;
												}
											});

											super.run();
										}
									}.start();	

								} catch (Exception localException)
								{
									localException.printStackTrace();
								}
							}
						}, 500);
					} else
					{
						Log.e(TAG, "not select city");
					}

				} else if (strTempAction.equals("android.intent.action.weatherid.wificlose"))
				{
					Log.e(TAG, "发送无网络命令");
					// 发送无网络的命令 0x7A 
					ArrayList<String> sendmsg = new ArrayList<String>();
					sendmsg.add("");
					ArrayList<String> sendmsgcmd = new ArrayList<String>();
					sendmsgcmd.add("0x7A");
					BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "weatherID",0);
				}else if(strTempAction.equals("android.intent.action.smartService.stop"))
				{
					Log.e(TAG, "weatherstop..........");
		    		WeatherService.this.stopSelf();
				}

			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		Log.i(TAG, "onStart");
		super.onStart(intent, startId);

		if (intent == null || intent.getAction() == null)
		{
			return;
		}
		WLog.d(TAG, "onStart ACTION=" + intent.getAction() + ",startid:" + startId);
		
		SmartWatchApp.stopboolweather = true;
		// Set for every start with a non-null action. onDestroy clears it.
		if (intent.getAction().equals("android.intent.action.weatherid.isopen"))
		{
			m_DataModel = WeatherDataModel.getInstance();
			reg();
			SharedPreferences shared = getSharedPreferences(SmartWatchApp.SHARED_PREFENCE, Context.MODE_PRIVATE);
			String weathercity = shared.getString("list_preference_weathercity", "null");
			// Both the "null" default and an empty string count as no city, which triggers the
			// location path.
			if (weathercity.equals("null")||"".equals(weathercity))
			{
				//无城市时主动去获取一次
				getLocation();
				Log.d("weather set", "not select city");
			} else
			{
				WLog.d(TAG, "3s 后，尝试从网络取用户设置城市的天气数据：" + weathercity);
				final Intent localIntent = new Intent("android.intent.action.weatherid.city");
				// After 3 s, this asks the receiver for weather and only then starts listening to
				// Wi-Fi changes.
				mHandler.postDelayed(new Runnable()
				{
					public void run()
					{
						sendBroadcast(localIntent);
						reg2();
					}

				}, 3000);
			}
		}

		// This relays a start request as a broadcast, which reaches WeatherReceiver only if reg
		// has already run.
		if (intent.getAction().equals("android.intent.action.weatherid.city"))
		{
			Log.d(TAG, "startservice... then sendbroad...");
			intent.getExtras();
			Intent locIntent = new Intent("android.intent.action.weatherid.city");
			sendBroadcast(locIntent);
		}

	}
	
	  /**
	   * Looks up a city from the device's position. It picks the best enabled low-power, coarse
	   * provider with costs allowed and no altitude or bearing.
	   */
	  private void getLocation()
	  {
	    LocationManager loctionManager = (LocationManager) getApplication().getSystemService(Context.LOCATION_SERVICE);
	    Criteria locCriteria = new Criteria();
	    // Only enabled providers are considered.
	    locCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
	    locCriteria.setAltitudeRequired(false);
	    locCriteria.setBearingRequired(false);
	    locCriteria.setCostAllowed(true);
	    locCriteria.setPowerRequirement(Criteria.POWER_LOW);
	    String locStrProvider = loctionManager.getBestProvider(locCriteria, true);
	    // Only the cached last fix is used; no location updates are requested, so this can be
	    // null, as it is when no provider is on.
	    Location currentLocation = locStrProvider == null ? null : loctionManager.getLastKnownLocation(locStrProvider);
	    Log.d("weather", "getloaction");
	    updateToNewLocation(currentLocation);
	  }

	  private void updateToNewLocation(Location paramLocation)
	  {
	    if (paramLocation != null)
	    {
	      double latitude = paramLocation.getLatitude();
	      double longitude = paramLocation.getLongitude();
	      // Produces "latitude,longitude". For example, 31.2 and 121.5 become "31.2,121.5".
	      String coordinates = Double.toString(latitude)+","+Double.toString(longitude);
	      CityLookupTask cityTask = new CityLookupTask();
	      cityTask.execute( 
	      		coordinates 
	      	);

	    }else
	    {
	    	WLog.d("WEATHER", "城市获取错误");
	    }
	  }
	  //根据经纬度获取城市名
	  public String getcity(String latlong) throws ClientProtocolException, IOException, JSONException{
		 // Reverse-geocodes the coordinates with a blocking HTTP GET, so callers must be off the
		 // main thread. It returns the "city" field of result.addressComponent in the JSON body.
		 HttpClient httpClient=new DefaultHttpClient();
		 HttpGet httpGet=new HttpGet("http://api.map.baidu.com/geocoder?location="+latlong+"&output=json&key=YOUR_BAIDU_MAP_KEY");
		 HttpResponse httpResponse=httpClient.execute(httpGet);
		
		 String city=null;
		 // Any status other than 200 leaves city null.
		 if (httpResponse.getStatusLine().getStatusCode()==200) {
			HttpEntity entity=httpResponse.getEntity();
			String result=EntityUtils.toString(entity, "utf-8");
			JSONObject json=new JSONObject(result);
			
			json=json.getJSONObject("result").getJSONObject("addressComponent");
			Log.d("Weather", json.toString());
			city=json.getString("city");
			Log.d("weather", city);
		}
		 httpClient.getConnectionManager().shutdown();
		 return city;    
	 }

	/*************************************************************************
	 * 根据给定的地址找雅虎的Where ID
	 * 
	 *************************************************************************/
	class QueryPalcesThread extends Thread
	{
		/**
		 * The text searched for places, taken from getcity.
		 */
		private String input;
		private ArrayList<YahooPlace> places;

		public QueryPalcesThread(String paramString)
		{
			this.input = paramString;
		}

		/**
		 * Delegates to the shared WeatherDataModel instance, so it cancels that model's current
		 * work, not just this thread.
		 */
		public void cancel(){
			WeatherDataModel.getInstance().cancel();
		}
		public void run()
		{
			try
			{
				// Runs on this thread because getYahooPlaces is a blocking lookup. A null or empty
				// result ends the run with nothing stored.
				places = WeatherDataModel.getInstance().getYahooPlaces(input);
				if (places == null)
				{
					//获取数据为空
					Log.e("WEATHER", "获取数据为null。");
					return;
				}
				WLog.d("WEATHER", places.toString());

				int size = places.size();
				if (size == 0)
				{
					//获取数据为空
					Log.e("WEATHER", "获取数据为空。");
					return;
				}
				Log.d("WEATHER", "已成功从网络获取到数据");
				// Only the first match is used. It is stored only if it has a woeid.
				YahooPlace place = places.get(0);
				if (place != null)
				{
					String value = place.getWoeid();
					if (value != null)
					{
						Context localContext = WeatherService.this.getApplication();
						SharedPreferences prefs = localContext.getSharedPreferences(
								SmartWatchApp.SHARED_PREFENCE, Context.MODE_PRIVATE);
						SharedPreferences.Editor pe = prefs.edit();
						pe.putString("preference_woeid", value);
						pe.putString("list_preference_weathercity", place.getName());
						
						// commit writes synchronously, so the woeid and city name are saved before
						// the delayed city broadcast reads them.
						pe.commit();
						Log.d("WEATHER", value);
						Log.d("WEATHER", place.getName());
						
						// Posted to mHandler from this background thread, so the broadcast and
						// reg2 run on the handler's thread 3 s later.
						WeatherService.this.mHandler.postDelayed(new Runnable()
						{
							public void run()
							{
								Intent localIntent = new Intent("android.intent.action.weatherid.city");
								sendBroadcast(localIntent);
								reg2();
							}
						}, 3000);
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			super.run();
		}

	}

	/**
	 * Runs getcity off the main thread and then starts QueryPalcesThread with the city name. A
	 * failure in getcity is logged and no place lookup starts.
	 */
	class CityLookupTask extends AsyncTask<String, Void, Void>
	{
		private String city;
		@Override
		protected Void doInBackground(String... params)
		{
			try {
				city=getcity(params[0]);
				QueryPalcesThread localQueryPalcesThread = new QueryPalcesThread(
						city
						);
				localQueryPalcesThread.start();
				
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
			WLog.d(TAG,"获取城市完成");
		}

	}

	/*************************************************************************
	 * 监听wifi动作
	 * 
	 *************************************************************************/
	public class WifiReceiver extends BroadcastReceiver
	{
		/**
		 * A private constructor, so only WeatherService creates this receiver.
		 */
		private WifiReceiver()
		{
		}

		@Override
		public void onReceive(Context c, Intent intent)
		{
			// The wifi_state check passes only when the extra is 1 (WIFI_STATE_DISABLED). A
			// missing extra reads as 0 in the first test and is ignored.
			String action = intent.getAction();
			// wifi 状态为已关闭时发送无网络消息
			if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)
					&& intent.getIntExtra("wifi_state", 0) != 0
					&& intent.getIntExtra("wifi_state", 1) == 1)
			{
				Message tempMessage = new Message();
				tempMessage.what = WIFISATE;
				tempMessage.arg1 = WIFICLOSE;
				mHandler.sendMessage(tempMessage);
			}
			
			if("android.net.wifi.SCAN_RESULTS".equals(action))
			{
				// 扫描结果不做处理
			}
			if ("android.net.wifi.STATE_CHANGE".equals(action))
			{
				// CONNECTED asks for fresh weather. DISCONNECTED and UNKNOWN are both treated as
				// Wi-Fi closed. Other states send nothing.
				NetworkInfo localNetworkInfo = intent.getParcelableExtra("networkInfo");
				if (localNetworkInfo.getState().equals(NetworkInfo.State.CONNECTED))
				{
					Log.e("Tag", "CONNECTED");
					Message tempMessage = new Message();
					tempMessage.what = WIFISATE;
					tempMessage.arg1 = WIFIOPEN;
					mHandler.sendMessage(tempMessage);
				}

				if (localNetworkInfo.getState().equals(NetworkInfo.State.DISCONNECTED))
				{
					Log.e("Tag", "DISCONNECTED！");// 描述的是上下网的广播状态
					Message tempMessage = new Message();
					tempMessage.what = WIFISATE;
					tempMessage.arg1 = WIFICLOSE;
					mHandler.sendMessage(tempMessage);
				}

				if (localNetworkInfo.getState().equals(NetworkInfo.State.UNKNOWN))
				{
					Log.e("Tag", "UNKNOWN！");
					Message tempMessage = new Message();
					tempMessage.what = WIFISATE;
					tempMessage.arg1 = WIFICLOSE;
					mHandler.sendMessage(tempMessage);
				}

			}
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Exceptions from unregistering are caught and logged, so the update task is still stopped,
	 * the flag cleared and stopboolallstop still broadcast.
	 */
	public void onDestroy()
	{

		try
		{
			unregisterReceiver(mWeatherReceiver);
			unregisterReceiver(mWifiReceiver);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		//停止更新天气预报
		if(updateTask != null){
			updateTask.stop();
			updateTask=null;
		}
		SmartWatchApp.stopboolweather = false;
    	Intent locIntent = new Intent("android.intent.action.stopboolallstop"); 
    	sendBroadcast(locIntent);
		super.onDestroy();
	}

	/**
	 * Unlike the "null" string used elsewhere, this returns null when no city has been stored.
	 */
	public static String GetCityName(Context paramContext)
	{
		SharedPreferences preferences = paramContext.getSharedPreferences(
				SmartWatchApp.SHARED_PREFENCE, Context.MODE_PRIVATE);
		String strCity = preferences.getString("list_preference_weathercity", null);
		return strCity;
	}

	/**
	 * WIFISATE is the message type. WIFIOPEN and WIFICLOSE travel in arg1.
	 */
	public static final int WIFISATE = 9;
	public static final int WIFIOPEN = 1;
	public static final int WIFICLOSE = 0;

	/**
	 * Listens for the city, wificlose and stop actions. The only caller is the isopen start.
	 */
	private void reg()
	{
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.weatherid.city");
		localIntentFilter.addAction("android.intent.action.weatherid.wificlose");
		localIntentFilter.addAction("android.intent.action.smartService.stop");
		registerReceiver(mWeatherReceiver, localIntentFilter);
	}

	/**
	 * Subscribes to several Wi-Fi actions, but only WIFI_STATE_CHANGED and STATE_CHANGE lead to
	 * any action.
	 */
	private void reg2()
	{
		IntentFilter localIntentFilter2 = new IntentFilter();
		localIntentFilter2.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		localIntentFilter2.addAction("android.net.wifi.SCAN_RESULTS");
		localIntentFilter2.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
		localIntentFilter2.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		localIntentFilter2.addAction("android.net.wifi.STATE_CHANGE");
		localIntentFilter2.addAction("android.net.wifi.RSSI_CHANGED");
		registerReceiver(mWifiReceiver, localIntentFilter2);
	}

	
	/**
	 * Created with the service, so it runs on the thread that built the service. It turns WIFISATE
	 * messages into broadcasts and ignores any other what or arg1 value.
	 */
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

				case WIFISATE:
					switch (msg.arg1)
					{
						case WIFIOPEN:
							// wifi 已连接，立即刷新天气
							Log.d(TAG, "监听到 wifi CONNECTED，立刻更新一下天气数据");
							final Intent localIntent = new Intent("android.intent.action.weatherid.city");
							sendBroadcast(localIntent);
							break;

						case WIFICLOSE:
							Log.e("Tag", "colse----DISCONNECTED or UNKNOWN----");
							// 发送无网络命令
							Intent localIntent2 = new Intent("android.intent.action.weatherid.wificlose");
							sendBroadcast(localIntent2);
							break;
					}
			}
		}
	};

	
	/**
	 * True while a city request is within the throttle window. resetDisableRequest clears it after
	 * MIN_REQEUST_INTERVAL.
	 */
	private boolean disablRequest=false;
	Runnable resetDisableRequest=new Runnable() {
		
		@Override
		public void run() {
			disablRequest=false;
			
		}
	};
	

	/**
	 * Milliseconds, used both for the throttle window and as the delay of resetDisableRequest.
	 */
	public static final long MIN_REQEUST_INTERVAL = 3000;
}
