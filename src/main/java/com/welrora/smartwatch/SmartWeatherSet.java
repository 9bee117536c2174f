/*
 * Shows the weather settings screen, with city, update interval and display type, and keeps each
 * list entry's summary in step with the stored choice. onCreate loads the preference layout,
 * registers for changes on the default shared preferences, and fills in summaries only for keys
 * that already have a value in the app's named preferences. A change to any of the three keys
 * refreshes its summary and calls tryUpdateWeather. When the network is up, that starts the
 * weather service if a city is stored, or otherwise works out a city from the last known location.
 * The location lookup runs on a QueryPalcesThread, which turns the coordinates into a city, asks
 * WeatherDataModel for matching places, stores the first place's woeid and name, and then starts
 * the weather service.
 */
package com.welrora.smartwatch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.selnedor.smartwatch.R;
import com.welrora.modle.ListPreCity;
import com.welrora.modle.ListPreTime;
import com.welrora.modle.ListPreWudu;
import com.welrora.modle.YahooPlace;
import com.welrora.service.WeatherService;
import com.welrora.util.ServiceUitl;
import com.welrora.util.WLog;
import com.welrora.util.WeatherDataModel;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartWeatherSet  extends BasePreActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private Context mcontext;
	/**
	 * Typed handles to the three list preferences, looked up by key in onCreate; the casts assume
	 * the layout declares these custom classes under those keys.
	 */
	public ListPreCity listprecity;
	public ListPreTime listpreupdattiem;
	public ListPreWudu listpreushowtype;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().getDecorView().setBackgroundResource(R.drawable.background);
        
        // Must run before the findPreference calls below, which return null until the layout's
        // preferences have been added.
        addPreferencesFromResource(R.xml.smartwatchweather);
        

        mcontext = this;
        
        listprecity = (ListPreCity)findPreference("list_preference_weathercity");
        listpreupdattiem = (ListPreTime)findPreference("list_preference_weather_updatetiem");
        listpreushowtype = (ListPreWudu)findPreference("list_preference_weather_showtype");
        
        
        // Registered here and unregistered in onDestroy. The listener watches the default shared
        // preferences, while the starting values below are read from the app's named preferences
        // file.
        PreferenceManager.getDefaultSharedPreferences(this)
	      .registerOnSharedPreferenceChangeListener(this);
        
        SharedPreferences settings = getSharedPreferences(SmartWatchApp.SHARED_PREFENCE, Context.MODE_PRIVATE);
        String citynamekey = "list_preference_weathercity";
        String updataetimekey = "list_preference_weather_updatetiem";
        String showlktypekey = "list_preference_weather_showtype";
        
        // The literal "null" is the default for a missing key, so a value equal to "null" means
        // never set; a stored value that is literally "null" is treated the same way.
        String weathercity = settings.getString(citynamekey, "null");
	    String weatherupdatatime = settings.getString(updataetimekey, "null");
	    String weathershowtype = settings.getString(showlktypekey, "null");
	    if(!weathercity.equals("null"))
	    {
	    	
	    	// The city summary comes from WeatherService rather than from the list entry's text.
	    	listprecity.setSummary(WeatherService.GetCityName(this));//默认城市同步
	    }
	    if(!weatherupdatatime.equals("null"))
	    {		
	    	listpreupdattiem.setSummary(getText2(listpreupdattiem)); 
	    }
	    if(!weathershowtype.equals("null"))
	    {		
	    	listpreushowtype.setSummary(getText3(listpreushowtype)); 
	    }   
	    
    }
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		return super.onPreferenceTreeClick(preferenceScreen, preference);

	}
	

	/**
	 * Only the three weather keys are handled and every other key is ignored. Each branch
	 * refreshes that preference's summary first and then asks for a weather update, so changing
	 * the city, the interval or the display type each triggers a refresh.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

		String citynamekey = "list_preference_weathercity";
        String updataetimekey = "list_preference_weather_updatetiem";
        String showlktypekey = "list_preference_weather_showtype";
		if(key.equals(citynamekey))
		{
			listprecity.setSummary(WeatherService.GetCityName(this));				
			tryUpdateWeather(prefs);			
		}
		else if(key.equals(updataetimekey))
		{
			listpreupdattiem.setSummary(getText2(listpreupdattiem));		
			tryUpdateWeather(prefs);
		}
		else if(key.equals(showlktypekey))
		{
			listpreushowtype.setSummary(getText3(listpreushowtype));	
			tryUpdateWeather(prefs);
		}

	}
	
	/**
	 * Does nothing without a network connection. With a city stored in prefs it starts the weather
	 * service by action, limited to this package by setPackage. Without a city it falls back to
	 * the device's last location.
	 */
	private void tryUpdateWeather(SharedPreferences prefs)
	{
		
		//没有网络连接
		if(!ServiceUitl.isNetworkConnected(getApplicationContext()))
		{
			Log.d("weather set","no network");
			return;
		}
		
		//如果网络可用，连接天气服务
		Intent localIntent =
                new Intent("android.intent.action.weatherid.city");
		if(!prefs.getString("list_preference_weathercity", "null").equals("null"))//已选择城市
		{
			Log.d("weather set","select city");
			startService(localIntent.setPackage(getPackageName()));
		}
		else
		{
			getLocation();
		}
    
	}
	
	//获取最近一次的定位结果
	
		private void getLocation(){
			// Asks for the best enabled provider with coarse accuracy, low power, and no altitude
			// or bearing. Only a cached fix is read and no new location request is made, so a
			// device with no recent fix yields null.
			LocationManager loctionManager = (LocationManager) getApplication().getSystemService(Context.LOCATION_SERVICE);// 定位服务  
			Criteria criteria = new Criteria();  
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);  
			criteria.setAltitudeRequired(false);  
			criteria.setBearingRequired(false);  
			criteria.setCostAllowed(true);  
			criteria.setPowerRequirement(Criteria.POWER_LOW);  
			  
			String provider = loctionManager.getBestProvider(criteria, true);  
			// getBestProvider returns null when no enabled provider matches; the location is then
			// null and updateToNewLocation only logs.
			Location location = provider != null ? loctionManager.getLastKnownLocation(provider) : null;  
			Log.d("weather","getloaction");
			updateToNewLocation(location);
		}  	
		//根据获取的地址信息转换为城市
		private void updateToNewLocation(Location location) {  
	          
	      // A null location ends the flow with a log entry, and the city stays unset.
	      if (location !=null) {  
	           
	          double latitude = location.getLatitude();  
	          double longitude = location.getLongitude();  
	          // Coordinates are joined as latitude then longitude: 31.2 and 121.5 give
	          // "31.2,121.5", which is passed unchanged into the geocoder request's location
	          // parameter.
	          String coord = Double.toString(latitude)+","+Double.toString(longitude);
	          // The lookup runs on its own thread because getcity makes blocking HTTP calls, which
	          // Android does not allow on the main thread.
	          QueryPalcesThread thread = new QueryPalcesThread(coord);
	            thread.start();  
	      } else {  
			  WLog.d("WEATHER","城市获取错误");
	      }  
	   }
	
	/**
	 * Blocking reverse geocode: sends the coordinate string to the geocoder web service and reads
	 * result.addressComponent.city from the JSON reply. Returns null when the status is not 200;
	 * network and JSON errors propagate to the caller.
	 */
	public String getcity(String coordinate) throws ClientProtocolException, IOException, JSONException {
		String city=null;
		HttpClient client = new DefaultHttpClient();// Get向服务器发起请求，Post表示向服务器提交新数据  
		HttpGet get = new HttpGet("http://api.map.baidu.com/geocoder?location="+coordinate+"&output=json&key=YOUR_BAIDU_MAP_KEY");
		HttpResponse response = client.execute(get);
		if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){//请求成功  
            String result = EntityUtils.toString(response.getEntity(),"utf-8");
            // getJSONObject throws JSONException if result or addressComponent is missing, so a
            // malformed reply surfaces as an exception and not as a null city.
            JSONObject resultObj = new JSONObject(result).getJSONObject("result");
            JSONObject addressComponent =resultObj.getJSONObject("addressComponent"); 
            Log.d("Weather",addressComponent.toString());
            city = addressComponent.getString("city");
            WLog.d("weather",city);
        }  
		// Releases the client's connections after the response has been read.
		client.getConnectionManager().shutdown();
		return city; 
	}
	
	/**
	 * Worker thread that turns a coordinate string into a stored city and then starts the weather
	 * service; its fields serve a single run.
	 */
	class QueryPalcesThread extends Thread {  
        private String input;  
        private ArrayList<YahooPlace> places;  
        public QueryPalcesThread(String input) {  
            this.input = input;  
        }  
        public void cancel() {  
            // Passes the cancel on to the shared WeatherDataModel instance; it does not stop this
            // thread itself.
            WeatherDataModel.getInstance().cancel();  
        }  
        public void run() {  
            try {  
            	String city=getcity(input);
                // A null city from getcity is passed on as it is; a null or empty places list ends
                // the run below with an error log.
                places = WeatherDataModel.getInstance().getYahooPlaces(city);  
                WLog.d("WEATHER",String.valueOf(places));
                if (places == null) {  
                	Log.e("WEATHER", "获取数据为null。");  
                	return;  
                }             
                if (places.size() == 0) {  
                	Log.e("WEATHER", "获取数据为空。");  
                    return;  
                }  
                Log.d("WEATHER", "已成功从网络获取到数据");  
                // Only the first match is used. Its woeid and name are written together in one
                // commit, so the two keys change as a pair.
                YahooPlace place=places.get(0);    
                if(place!=null)
                {
                	 String woeid=place.getWoeid();
                	 if(woeid!=null)
                     {  
   
                 		// Written to the app's named preferences file, the same file onCreate
                 		// reads the stored city from.
                 		SharedPreferences settings = getApplication().getSharedPreferences(SmartWatchApp.SHARED_PREFENCE, Context.MODE_PRIVATE);
                         SharedPreferences.Editor ed = settings.edit();
                         ed.putString("preference_woeid", woeid);
               		    ed.putString("list_preference_weathercity",place.getName());
               			
               			// commit writes synchronously, which is fine on this worker thread and
               			// stores both values before the service is started.
               			ed.commit();
               			
                   		Log.d("WEATHER", woeid);
                   		Log.d("WEATHER", place.getName());
                           //城市已更新，启动天气服务
                           Intent localIntent =
                                   new Intent("android.intent.action.weatherid.city");
                           startService(localIntent.setPackage(getPackageName()));
                     }
                }
               
            } catch (Exception e) {  
                // Any failure, whether from HTTP, JSON or the places lookup, is only printed; the
                // stored city stays as it was and no service is started.
                e.printStackTrace();  
            }  
            // The thread was built without a Runnable target, so Thread.run does nothing here.
            super.run();  
        }  
    }  
	
	@Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the destroyed activity stops getting
        // preference callbacks.
        PreferenceManager.getDefaultSharedPreferences(this)
        .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setOptionText();
    }

	private void setOptionText() {
	}
	
	public String getText(Preference p)
	{
		// Returns the display label for the list's current value by finding the value's index in
		// entryValues and returning the entry at that index. With entryValues a, b and entries
		// Alpha, Beta, a value of b yields Beta. An unmatched value gives an empty string, and any
		// exception, such as a null current value, is swallowed and also gives an empty string.
		// For an EditTextPreference it returns the typed text.
		String text = "";
		try{
		if (p instanceof ListPreCity) {    
	        //获取该ListPreference的值 
			String currentValue = ((ListPreCity)p).getValue(); 
	        //获取该ListPreference的entries 
	        CharSequence[] entries = ((ListPreCity)p).getEntries(); 
	        //获取该ListPreference的entryValues 
	        CharSequence[] entryValues = ((ListPreCity)p).getEntryValues(); 
	        //判断当前值currentValue在entryValues中的位置 
	        for(int i=0;i<entryValues.length;i++){         
	            if(currentValue.equals((String) entryValues[i])){           
	                //返回该ListPreference的当前显示文本  
	                text = (String) entries[i]; 
	                break; 
	            } 
	        } 
	        
		}else if (p instanceof EditTextPreference) {  
	        
			EditTextPreference editTextPreference = (EditTextPreference) p;  
	        text = editTextPreference.getText();  
	       
			
	    }
		}catch(Exception e){
			
		}
		
		return text;
	}
	
	public String getText2(Preference p)
	{
		// Same lookup as getText, applied to ListPreTime; it supplies the update-interval summary.
		String text = "";
		try{
		if (p instanceof ListPreTime) {    
	        //获取该ListPreference的值 
			String currentValue = ((ListPreTime)p).getValue(); 
	        //获取该ListPreference的entries 
	        CharSequence[] entries = ((ListPreTime)p).getEntries(); 
	        //获取该ListPreference的entryValues 
	        CharSequence[] entryValues = ((ListPreTime)p).getEntryValues(); 
	        //判断当前值currentValue在entryValues中的位置 
	        for(int i=0;i<entryValues.length;i++){         
	            if(currentValue.equals((String) entryValues[i])){           
	                //返回该ListPreference的当前显示文本  
	                text = (String) entries[i]; 
	                break; 
	            } 
	        } 
	        
		}else if (p instanceof EditTextPreference) {  
	        
			EditTextPreference editTextPreference = (EditTextPreference) p;  
	        text = editTextPreference.getText();  
	       
			
	    }
		}catch(Exception e){
			
		}
		
		return text;
	}
	
	//列表ListPreWudu
	public String getText3(Preference p)
	{
		// Same lookup as getText, applied to ListPreWudu; it supplies the display-type summary.
		String text = "";
		try{
		if (p instanceof ListPreWudu) {    
	        //获取该ListPreference的值 
			String currentValue = ((ListPreWudu)p).getValue(); 
	        //获取该ListPreference的entries 
	        CharSequence[] entries = ((ListPreWudu)p).getEntries(); 
	        //获取该ListPreference的entryValues 
	        CharSequence[] entryValues = ((ListPreWudu)p).getEntryValues(); 
	        //判断当前值currentValue在entryValues中的位置 
	        for(int i=0;i<entryValues.length;i++){         
	            if(currentValue.equals((String) entryValues[i])){           
	                //返回该ListPreference的当前显示文本  
	                text = (String) entries[i]; 
	                break; 
	            } 
	        } 
	        
		}else if (p instanceof EditTextPreference) {  
	        
			EditTextPreference editTextPreference = (EditTextPreference) p;  
	        text = editTextPreference.getText();  
	       
			
	    }
		}catch(Exception e){
			
		}
		
		return text;
	}
	
}
