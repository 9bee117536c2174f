/*
 * Holds static helpers that hex-encode byte arrays, format and parse dates in two fixed patterns,
 * and map a "R.type.name" string to a resource id.
 */
package com.welrora.util;

import android.content.Context;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TypeConvertUtil {
	
	private static final String TAG = TypeConvertUtil.class.getSimpleName();

	public static String bytesToHexString(byte[] bytes) {
		String ret ;
		int len;
		if(bytes == null){
			ret = "NULL";
		}else if((len = bytes.length) == 0){
			ret = "EMPTY";
		}else{
			// Signum 1 reads the bytes as an unsigned magnitude, and the width of two digits per
			// byte keeps leading zeros. For example, {0x0A, 0xFF} gives the format "%04X" and the
			// result "0AFF".
			BigInteger bi = new BigInteger(1, bytes);
			ret = String.format("%0" + (len << 1) + "X", bi);
		}
		return ret;
	}
	
	/**
	 * A new formatter is returned on each call, so callers never share a SimpleDateFormat, which
	 * is not thread-safe. Both patterns use the default locale and time zone.
	 */
	public static SimpleDateFormat getSDF_0() {
		
		return new SimpleDateFormat("yyyyMMdd");
	}
	
	public static SimpleDateFormat getSDF_1() {
		
		return new SimpleDateFormat("MM/dd");
	}
	
	public static String formatDate0(long miles) {
		
		return getSDF_0().format(new Date(miles));
	}

	public static String formatDate1(long miles){
		
		return getSDF_1().format(new Date(miles));
	}
	
	/**
	 * 由日期字符串(yyyyMMdd)转换为mils
	 * @param dateStr
	 * @return
	 */
	public static Long getMils(String dateStr) {
		Long ret;
		try {
			// The result is midnight of that day in the default time zone, and unparsable text
			// yields 0.
			ret = getSDF_0().parse(dateStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			ret = 0L;
		}
		return ret;
	}
	
	/**
	 * For "R.drawable.icon", posFirstDot is 1 and posSecondDot is 10, so resType is "drawable" and
	 * resName is "icon". The id is looked up in the fixed package and is 0 when no such resource
	 * exists.
	 */
	public static int getResourceId(Context context, String resourceStr){
		int ret = 0;
		if(resourceStr != null && !"".equals(resourceStr) && resourceStr.contains("R.")){
			int posFirstDot = resourceStr.indexOf("R.") +1;
			int posSecondDot = resourceStr.lastIndexOf(".");
			String resName = resourceStr.substring(posSecondDot +1);
			String resType = resourceStr.substring(posFirstDot +1, posSecondDot);
			ret = context.getResources().getIdentifier(resName, resType, "com.selnedor.smartwatch");
		}
		return ret;
	}
}
