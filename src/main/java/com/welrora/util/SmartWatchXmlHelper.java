/*
 * Reads app display settings from XML streams into SmartWatchModleShow objects. SmartInfoList
 * walks the stream with a pull parser and returns a page of appShow records chosen by offset and
 * count. getFileInfoCount counts History start tags. ReadDOMXMLNamelist builds a DOM tree and
 * fills one object from the appShow elements whose id attribute matches. Each method closes the
 * stream it is given in a finally block and prints and swallows parse errors, so callers get
 * whatever was gathered before a failure.
 */
package com.welrora.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.welrora.modle.SmartWatchModleShow;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class SmartWatchXmlHelper {
	
	private static final String TAG = "SmartWatchXmlHelper";
	
	/**
	 * 
	 * @param context
	 * @param inputStream
	 * @param type
	 * @param offset
	 * @param count
	 * @return
	 */
	public static SmartWatchModleShow[] SmartInfoList(Context context, InputStream inputStream, int type,
			int offset, int count) {
		// Holds the kept records. The returned array is empty when nothing matches or parsing
		// fails before the first record closes.
		ArrayList<SmartWatchModleShow> smartall = new ArrayList<SmartWatchModleShow>();
		// This stays null until the first kept appShow starts, so child tags of skipped records
		// fall into the null branch below and are ignored.
		SmartWatchModleShow smartdetail = null;
		N : {
			// get the parseXml object.
			XmlPullParser parser = Xml.newPullParser();
			try {
				// set the input with Stream xml
				parser.setInput(inputStream, "UTF-8");
				// get the type of xml
				int eventType = parser.getEventType();

				int skippedRecords = 0;
				int keptRecords = 0;
				
				/* loop the line of xml stream */
				loop : do {
					// get name of label
					String name = parser.getName();
					// Text events and the document start and end events have no name, so the
					// parser steps over them.
					if (name == null) {
						eventType = parser.next();
						continue;
					} else if (XmlPullParser.START_TAG == eventType
							&& "appShow".equals(name)) {
						// The first offset appShow start tags are counted and skipped. For
						// example, offset 2 with count 3 ignores records one and two and keeps
						// records three to five.
						if (skippedRecords < offset) {
							eventType = parser.next();
							skippedRecords++;
							continue;
						}
							smartdetail = new SmartWatchModleShow();
					} else if (smartdetail == null) {
						
						eventType = parser.next();
						continue;
					} else {

						//获取当前标签属性值
						if (XmlPullParser.START_TAG == eventType
								&& "appId".equals(name)) {
							// nextText() reads the element's text and leaves the parser on its end
							// tag, which the next() call at the bottom of the loop then steps
							// past.
							smartdetail.setAppId(parser.nextText());
						} else {
							if (XmlPullParser.START_TAG == eventType
									&& "appName".equals(name)) {
								// Unlike the other fields, the name text is passed through
								// ServiceUitl.getStringByName with the context before it is
								// stored.
								smartdetail.setAppName(ServiceUitl.getStringByName(context, parser.nextText()));
							} else {
								if (XmlPullParser.START_TAG == eventType
										&& "appIsPai".equals(name)) {
									// Numeric fields go through Integer.parseInt. Non-numeric text
									// throws, which ends the loop through the catch and keeps the
									// records gathered so far.
									smartdetail.setAppIsPai(Integer.parseInt(parser.nextText()));
								} else {
									if (XmlPullParser.START_TAG == eventType
											&& "appIsOpen".equals(name)) {
										smartdetail.setAppDefaultIsEnable(Integer.parseInt(parser.nextText()));
									} else {
										if (XmlPullParser.START_TAG == eventType
												&& "appModeSetShow".equals(name)) {
											smartdetail
													.setAppModeSetShow(Integer
															.parseInt(parser
																	.nextText()));
										} else {
											if (XmlPullParser.START_TAG == eventType
													&& "appModeNotifyShow".equals(name)) {
												smartdetail
														.setAppModeNotifyShow(Integer
																.parseInt(parser
																		.nextText()));
											} else {
												if (XmlPullParser.START_TAG == eventType
														&& "appModeNewEventShow"
																.equals(name)) {
													smartdetail
															.setAppModeNewEventShow(Integer.parseInt(parser
																	.nextText()));
												} else if (XmlPullParser.END_TAG == eventType
														&& "appShow"
																.equals(name)) {
													// A record is added only at its closing appShow tag.
													// keptRecords is incremented before the comparison,
													// so a count of zero or below never matches and
													// every remaining record is read.
													keptRecords++;
													smartall.add(smartdetail);
													if (keptRecords == count) {
														break loop;
													}
												}
											}
										}
									}
								}
							}
						}
					}
					eventType = parser.next();
				} while (XmlPullParser.END_DOCUMENT != eventType);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					// The caller's stream is closed here whether or not parsing succeeded.
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return smartall.toArray(new SmartWatchModleShow[smartall.size()]);
	}
	

	public static final int HISTORY_COUNT = -1;

	/**
	 * Counts History start tags at any depth in the document. On a parse error it returns the
	 * count reached so far, and it closes the stream either way.
	 */
	public static int getFileInfoCount(InputStream inputStream) {
		int size = 0;
		N : {
			// get the parseXml object.
			XmlPullParser parser = Xml.newPullParser();
			try {
				// set the input with Stream xml
				parser.setInput(inputStream, "UTF-8");
				// get the type of xml
				int eventType = parser.getEventType();
				/* loop the line of xml stream */
				do {
					if (XmlPullParser.START_TAG == eventType
							&& "History".equals(parser.getName()))
						size++;
					eventType = parser.next();
				} while (XmlPullParser.END_DOCUMENT != eventType);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return size;
	}
	
	
	
	/**
	 * Fills one object from every appShow whose id attribute equals strappid. With several
	 * matches, later values overwrite earlier ones; with no match, the returned object stays as
	 * freshly constructed.
	 */
	public static SmartWatchModleShow ReadDOMXMLNamelist(InputStream inputStream,String strappid) {
	    SmartWatchModleShow smart = new SmartWatchModleShow();  
	    try {  	      
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
	        // do not expand entity references from the parsed document
	        factory.setExpandEntityReferences(false);
	        DocumentBuilder builder = factory.newDocumentBuilder();  
	        Document dom = builder.parse(inputStream);  
	        Element root = dom.getDocumentElement();  
	        NodeList appShowList = root.getElementsByTagName("appShow");  
	        for (int i = 0; i <appShowList.getLength(); i++) {  
	            Element appShow = (Element) appShowList.item(i);  
	             // getAttribute returns an empty string, not null, for a missing attribute, so the
	             // equals call below cannot throw.
	             String appShowId = appShow.getAttribute("id").toString();
	             if(!appShowId.equals(strappid)){
	            	 Log.d(TAG, "ReadDOMXMLNamelist(strappid)不存在");  
	            	 continue;
	             }
	            NodeList childNodes = appShow.getChildNodes();
	            
	            for (int j = 0; j < childNodes.getLength(); j++) {
	                Node node = childNodes.item(j);
	                
	                // Only element children are read, so whitespace text nodes between tags are
	                // skipped.
	                if (node.getNodeType() == Node.ELEMENT_NODE) {  
	               	
	                    Element chileElement = (Element) node;  
	                    if ("appId".equals(chileElement.getNodeName())) {  
	                    	// Each field takes the text of the element's first child. An empty
	                    	// element has no child, so getFirstChild() returns null, and the
	                    	// resulting exception ends parsing with the fields set so far.
	                    	smart.setAppId(chileElement.getFirstChild().getNodeValue());  
	                    } else if ("appName".equals(chileElement.getNodeName())) {  
	                    	// In this path appName is stored as raw text and appIsOpen is never
	                    	// read, unlike in SmartInfoList.
	                    	smart.setAppName(chileElement.getFirstChild().getNodeValue());  
	                    } else if ("appIsPai".equals(chileElement.getNodeName())) {  
	                    	smart.setAppIsPai(Integer.parseInt(chileElement.getFirstChild().getNodeValue())); 
	                    }else if ("appModeSetShow".equals(chileElement.getNodeName())) {  
	                    	smart.setAppModeSetShow(Integer.parseInt(chileElement.getFirstChild().getNodeValue())); 
	                    	
	                         } else if ("appModeNotifyShow".equals(chileElement.getNodeName())) {  
	                        	 smart.setAppModeNotifyShow(Integer.parseInt(chileElement.getFirstChild().getNodeValue()));
	                        	 
	                             } else if ("appModeNewEventShow".equals(chileElement.getNodeName())) {  
	                            	 smart.setAppModeNewEventShow(Integer.parseInt(chileElement.getFirstChild().getNodeValue()));
	                                 } 
	                }  
	            }  
	        }
	    } catch (Exception e) {  e.printStackTrace();  } finally {
	        try {
	            inputStream.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return smart;  
	}
		
}
