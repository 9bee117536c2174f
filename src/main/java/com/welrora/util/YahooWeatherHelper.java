package com.welrora.util;

import com.welrora.modle.SmarWatchWeatherInfo;
import com.welrora.modle.SmarWatchWeatherInfoFive;
import com.welrora.modle.YahooPlace;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the forecast RSS (yweather:units, yweather:condition, yweather:forecast) and the place
 * search answer (place elements with woeid and name children) into the models.
 */
public class YahooWeatherHelper {
	private static final String NS_YWEATHER = "http://xml.weather.yahoo.com/ns/rss/1.0";

	/**
	 * Returns null when the document has no units or condition, as in the answer for an unknown
	 * woeid.
	 */
	public static SmarWatchWeatherInfo parserYahooWeatherInfo(Document doc) {
		NodeList units = doc.getElementsByTagNameNS(NS_YWEATHER, "units");
		NodeList condition = doc.getElementsByTagNameNS(NS_YWEATHER, "condition");
		if (units.getLength() == 0 || condition.getLength() == 0) {
			return null;
		}
		Element cond = (Element) condition.item(0);
		return new SmarWatchWeatherInfo(((Element) units.item(0)).getAttribute("temperature"),
				cond.getAttribute("temp"), cond.getAttribute("code"),
				parserYahooWeatherInfofive(doc));
	}

	public static ArrayList<SmarWatchWeatherInfoFive> parserYahooWeatherInfofive(Document doc) {
		ArrayList<SmarWatchWeatherInfoFive> days = new ArrayList<SmarWatchWeatherInfoFive>();
		NodeList forecasts = doc.getElementsByTagNameNS(NS_YWEATHER, "forecast");
		for (int i = 0; i < forecasts.getLength(); i++) {
			Element day = (Element) forecasts.item(i);
			days.add(new SmarWatchWeatherInfoFive(day.getAttribute("day"), day.getAttribute("text"),
					day.getAttribute("high"), day.getAttribute("low")));
		}
		return days;
	}

	public static ArrayList<YahooPlace> parserYahooPlaces(Document doc) {
		ArrayList<YahooPlace> places = new ArrayList<YahooPlace>();
		NodeList list = doc.getElementsByTagNameNS("*", "place");
		for (int i = 0; i < list.getLength(); i++) {
			Element place = (Element) list.item(i);
			places.add(new YahooPlace(childText(place, "woeid"), childText(place, "name")));
		}
		return places;
	}

	private static String childText(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagNameNS("*", name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}
}
