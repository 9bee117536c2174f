/*
 * Fetches weather and place data from Yahoo web services as XML documents and turns them into
 * model objects. Callers take the one shared instance from getInstance, then call getWeatherData,
 * getWeatherFiveData or getYahooPlaces. Each builds a request URL, downloads a DOM Document
 * through the shared HttpConnectHelper and hands it to YahooWeatherHelper for parsing. Failures
 * are logged and produce null or an empty result rather than an exception. The single-day and
 * place lookups finish with cancel, which asks the helper to disconnect.
 */
package com.welrora.util;

import android.util.Log;

import com.welrora.modle.SmarWatchWeatherInfo;
import com.welrora.modle.SmarWatchWeatherInfoFive;
import com.welrora.modle.YahooPlace;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Document;

public class WeatherDataModel {
	private static final String TAG = "WeatherDataModel";
	/**
	 * The first %s takes the location id, the second the unit, filled in by createURL.
	 */
	private static final String URL_YAHOO_API_WEATHER = "http://weather.yahooapis.com/forecastrss?w=%s&u=%s";
	private static final int REG_GET_WEATHER = 1;

	private static WeatherDataModel m_Instance = null;
	private HttpConnectHelper m_ConnectHelper = null;

	private WeatherDataModel() {
		m_ConnectHelper = new HttpConnectHelper();
	}

	/**
	 * Synchronized so that two threads making the first call cannot each create an instance.
	 */
	public synchronized static WeatherDataModel getInstance() {
		if (m_Instance == null) {
			m_Instance = new WeatherDataModel();
		}

		return m_Instance;
	}

	/**
	 * Returns null when strQuerry is null, when no URL is built, when the download gives no
	 * Document, or when downloading or parsing throws.
	 */
	public SmarWatchWeatherInfo getWeatherData(String strQuerry,
			String strUnit) {
		SmarWatchWeatherInfo weatherInfo = null;

		if (strQuerry == null) {
			Log.e(TAG, "Input is invalid");
		} else {
			weatherInfo = getYahooWeatherInfo(strQuerry, strUnit);
		}

		return weatherInfo;
	}

	public ArrayList<SmarWatchWeatherInfoFive> getWeatherFiveData(
			String strQuerry, String strUnit) {
		ArrayList<SmarWatchWeatherInfoFive> weatherInfo = null;
		if (strQuerry == null) {
			Log.e(TAG, "Input is invalid");
		} else {
			weatherInfo = getYahooWeatherInfofive(strQuerry, strUnit);
		}
		return weatherInfo;
	}

	private SmarWatchWeatherInfo getYahooWeatherInfo(String strWOEID,
			String strUnit) {
		SmarWatchWeatherInfo weatherInfo = null;

		if (strWOEID == null) {
			Log.e(TAG, "Invalid location");
			return weatherInfo;
		}
		final String strRegURL = createURL(REG_GET_WEATHER, strWOEID, strUnit);
		if (strRegURL == null) {
			Log.e(TAG, "Reg URL error");
			return weatherInfo;
		}
		Log.d(TAG, "构造请求天气url:" + strRegURL);
		try {
			Document doc = m_ConnectHelper.getDocumentFromURL(strRegURL);
			if (doc != null) {
				weatherInfo = YahooWeatherHelper.parserYahooWeatherInfo(doc);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "XML Pasing error:" + e);
		}
		// Reached after both success and a caught exception, so the helper is asked to disconnect
		// either way.
		cancel();
		return weatherInfo;
	}

	private ArrayList<SmarWatchWeatherInfoFive> getYahooWeatherInfofive(
			String strWOEID, String strUnit) {
		ArrayList<SmarWatchWeatherInfoFive> weatherInfofive = null;
		if (strWOEID == null) {
			Log.e(TAG, "Invalid location");
			return weatherInfofive;
		}
		final String strRegURL = createURL(REG_GET_WEATHER, strWOEID, strUnit);
		if (strRegURL == null) {
			Log.e(TAG, "Reg URL error");
			return weatherInfofive;
		}
		Log.d(TAG, "构造请求未来5日预报的url：" + strRegURL);
		// Creating the list before the request means a null Document or a caught exception yields
		// an empty list, not null.
		weatherInfofive = new ArrayList<SmarWatchWeatherInfoFive>();
		try {
			Document doc = m_ConnectHelper.getDocumentFromURL(strRegURL);
			if (doc != null) {
				weatherInfofive = YahooWeatherHelper
						.parserYahooWeatherInfofive(doc);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "XML Pasing error2:" + e);
		}
		return weatherInfofive;
	}

	/**
	 * Only REG_GET_WEATHER is handled; any other type returns null. For example, (1, "12345", "c")
	 * gives ".../forecastrss?w=12345&u=c", and a null unit is formatted as "u=null".
	 */
	private String createURL(int nRequestType, String strData, String strUnit) {
		String strRes = null;
		if (strData == null) {
			Log.e(TAG, "Invalid input data");
			return strRes;
		}
		switch (nRequestType) {
		case REG_GET_WEATHER:
			strRes = String.format(URL_YAHOO_API_WEATHER, strData, strUnit);
			break;
		default:
			Log.e(TAG, "Not support this request:" + nRequestType);
			break;
		}
		return strRes;
	}

	/**
	 * Uses integer arithmetic that truncates toward zero: "21" gives 189/5 = 37, plus 32 = 69, and
	 * "-3" gives -27/5 = -5, plus 32 = 27. A non-numeric string throws NumberFormatException.
	 */
	public static String convertC2F(String strC) {
		String strF = "";
		if (strC == null) {
			return strF;
		}
		int nC = Integer.parseInt(strC);
		int nF = 9 * nC / 5 + 32;
		strF = Integer.toString(nF);
		return strF;
	}

	public ArrayList<YahooPlace> getYahooPlaces(String strInput) {
		if (strInput == null) {
			Log.e(TAG, "Invalid");
			return null;
		}

		String strRegURL = "";
		try {
			// If encoding throws, this assignment never completes and strRegURL stays empty, so
			// the request below is skipped.
			strRegURL += "http://where.yahooapis.com/v1/places.q('"
					+ URLEncoder.encode(strInput, "UTF-8") + "');";
			strRegURL += "start=0;";
			strRegURL += "count=10";
			strRegURL += "?";
			strRegURL += "appid=YOUR_YAHOO_APP_ID";
			strRegURL += "&";
			// The language tag comes from the device's default locale, for example "en-US".
			strRegURL += "lang=" + Locale.getDefault().getLanguage() + "-"
					+ Locale.getDefault().getCountry();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		ArrayList<YahooPlace> lstPlaces = new ArrayList<YahooPlace>();

		if (!"".equals(strRegURL)) {
			try {
				Document doc = m_ConnectHelper.getDocumentFromURL(strRegURL);
				if (doc != null) {
					lstPlaces = YahooWeatherHelper.parserYahooPlaces(doc);
				} else {
					Log.e(TAG, "doc is null!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "XML Pasing error2:" + e);
			}
		} else {
			Log.e(TAG, "url is empty");
		}
		cancel();
		return lstPlaces;
	}

	public void cancel() {
		m_ConnectHelper.requestDisconnect();
	}

}
