package com.welrora.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Fetches a URL with GET and parses the answer as a namespace-aware XML document.
 */
public class HttpConnectHelper {
	private HttpURLConnection m_Connection = null;

	/**
	 * Throws on a network error, an HTTP error status or a body that is not XML.
	 */
	public Document getDocumentFromURL(String strURL) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(strURL).openConnection();
		m_Connection = conn;
		InputStream in = conn.getInputStream();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	public void requestDisconnect() {
		HttpURLConnection conn = m_Connection;
		m_Connection = null;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
