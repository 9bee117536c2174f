/*
 * Forwards golf score broadcasts to the watch. When SmartWatchApp.isGolfEnabled is set and the
 * action equals COM_SONOSTAR_RECEIVER_BCFPH, onReceive reads the B, C, F, Hole and Par string
 * extras. It pads each one to four characters with formatNum, then sends them with a parallel list
 * of golf sub-commands through BtServicUtil.SendAllMsgs under "golfID".
 */
package com.welrora.smartwatch.golf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welrora.service.BtServicUtil;
import com.welrora.smartwatch.SmartWatchApp;

import java.util.ArrayList;

public class GolfCustomReceiver extends BroadcastReceiver {

	public static final String COM_SONOSTAR_RECEIVER_BCFPH = "android.intent.action.sendGolf.forZTE";

	// 手表内切换球洞后广播
	public static final String COM_SONOSTAR_CHANGEHOLE_SEND = "android.intent.action.ChangeGolfHoleNum.fromZTE";
		

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		
		if(SmartWatchApp.isGolfEnabled){
			// 成绩信息
			if(COM_SONOSTAR_RECEIVER_BCFPH.equals(intent.getAction())){
				String b = intent.getStringExtra("B");
				String c = intent.getStringExtra("C");
				String f = intent.getStringExtra("F");
				String par = intent.getStringExtra("Par");
				String hole = intent.getStringExtra("Hole");
				
				// Values and sub-commands are paired by position, so Hole comes fourth and Par
				// fifth in both lists. Reordering only one list would pair values with the wrong
				// sub-commands.
				ArrayList<String> sendmsg = new ArrayList<String>();
				sendmsg.add(formatNum(b));
				sendmsg.add(formatNum(c));
				sendmsg.add(formatNum(f));
				sendmsg.add(formatNum(hole));
				sendmsg.add(formatNum(par));
				ArrayList<String> sendmsgcmd = new ArrayList<String>();
				sendmsgcmd.add(SmartWatchApp.GOLF_SUBCMD_B);
				sendmsgcmd.add(SmartWatchApp.GOLF_SUBCMD_C);
				sendmsgcmd.add(SmartWatchApp.GOLF_SUBCMD_F);
				sendmsgcmd.add(SmartWatchApp.GOLF_SUBCMD_HOLE);
				sendmsgcmd.add(SmartWatchApp.GOLF_SUBCMD_PAR);
				BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "golfID",0);
				
			}
		}
	}

	// 左侧补零到 4 位，超过 4 位时取末尾 4 位
	private String formatNum(String num){
		// Examples: "7" gives "000" + "7" = "0007", "12345" gives "2345", and a null extra gives
		// "0000".
		String ret = "0000";
		if(null != num){
			if(num.length() < 4){
				ret = ret.substring(0, 4 - num.length()) + num;
			}else{
				ret = num.substring(num.length() - 4);
			}
		}
		return ret;
	}
}
