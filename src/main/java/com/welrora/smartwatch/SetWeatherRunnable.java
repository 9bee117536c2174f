/*
 * Runs one weather push to the watch and then reschedules itself through a fresh MyTimerTask. It
 * reads the city name from WeatherService and picks the current temperature for the stored unit.
 * When at least three forecast days exist, it sends thirteen values through BtServicUtil, each
 * paired by position with a SmartWatchApp weather ID. The timer restarts on every run, even when
 * nothing was sent, so a missing forecast only delays data until the next period.
 */
package com.welrora.smartwatch;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welrora.modle.SmarWatchWeatherInfo;
import com.welrora.modle.SmarWatchWeatherInfoFive;
import com.welrora.service.BtServicUtil;
import com.welrora.service.WeatherService;
import com.welrora.util.WLog;

import java.util.ArrayList;

/**
 * 获取新的天气信息更新后传入到智能手表中
 */
public class SetWeatherRunnable implements Runnable{
	static final private String TAG = SetWeatherRunnable.class.getSimpleName();
	
	private String city = "null";        //当前城市
	/**
	 * Minutes between updates, parsed with Integer.parseInt when the timer is rebuilt; a
	 * non-numeric value throws there and no new timer is started.
	 */
	private String uptime = "240";  //更新时间（分钟）
	private String showtype = "c";  //当前温度的单位“c/f”
	private Context context;
	private Intent intent;
	
	SmarWatchWeatherInfo mSmarWatchWeatherInfo ;
	ArrayList<SmarWatchWeatherInfoFive> FiveList;
	public MyTimerTask updateTask;
	
	//构造方法初始化
	public SetWeatherRunnable(String city,String uptime,String showtype,Context context,Intent intent,SmarWatchWeatherInfo mSmarWatchWeatherInfo,
			ArrayList<SmarWatchWeatherInfoFive> FiveList,MyTimerTask updateTask){
		this.city = city;
		this.uptime = uptime;
		this.showtype = showtype;
		this.context = context;
		this.intent = intent;
		this.mSmarWatchWeatherInfo = mSmarWatchWeatherInfo;
		this.FiveList = FiveList;
		this.updateTask = updateTask;
	}
	
	@Override
	public void run() {
		String name = WeatherService.GetCityName(context); //获取当前的城市名称
		
		String temp = "";   //当前温度
		String unit = "";   //当前温度的单位（摄氏度or华氏度）
		
		if(mSmarWatchWeatherInfo!=null){
		unit = mSmarWatchWeatherInfo.getTempUnit();
		// A unit of exactly "C" asks getTemperature for variant 1; any other unit, including
		// lowercase "c", asks for variant 2.
		if (mSmarWatchWeatherInfo.getTempUnit().equals("C")) {
			temp = mSmarWatchWeatherInfo.getTemperature(1);
		}else{
			temp = mSmarWatchWeatherInfo.getTemperature(2);
		}
		}else {
			Log.e(TAG, "天气数据实例为 null");
		}
		
		Log.d(TAG, "城市:"+name+",当前温度:" + temp + ",单位:"+unit);

		
		if(mSmarWatchWeatherInfo!=null){
		    // The forecast list passed to the constructor is replaced here, so it survives only
		    // when the weather instance is null, and then nothing is sent anyway.
		    FiveList = mSmarWatchWeatherInfo.getFiveDays();  //预报5天的天气
		}
		if(FiveList==null){
			Log.e(TAG, "5日预报数据为null");
		}
		
		//获取到当前城市的天气后存入列表，准备传入到手表（需要至少3天的预报）
	    if(mSmarWatchWeatherInfo!=null&&FiveList!=null&&FiveList.size()>2){
	    	
	    	// Data and ID lists are parallel: entry i of sendmsg is sent under entry i of
	    	// sendmsgcmd, so both must keep the same order and length (13: city, temperature,
	    	// unit, code, then weekday, high and low for forecast days 0 to 2).
	    	ArrayList<String> sendmsg = new ArrayList<String>(); //要发送的天气数据
            sendmsg.add(name);   //添加城市名称
            sendmsg.add(temp);   //添加当前温度
            sendmsg.add(unit);   //添加温度单位
            sendmsg.add(mSmarWatchWeatherInfo.getCode());   //添加当前代号
            sendmsg.add(FiveList.get(0).getWeekname());     //添加前3天的天气预报
            sendmsg.add(FiveList.get(0).getMhigh());
            sendmsg.add(FiveList.get(0).getMlow());
            sendmsg.add(FiveList.get(1).getWeekname());
            sendmsg.add(FiveList.get(1).getMhigh());
            sendmsg.add(FiveList.get(1).getMlow());
            sendmsg.add(FiveList.get(2).getWeekname());
            sendmsg.add(FiveList.get(2).getMhigh());
            sendmsg.add(FiveList.get(2).getMlow());
            
            ArrayList<String> sendmsgcmd = new ArrayList<String>();  //天气数据对应的命令
            sendmsgcmd.add(SmartWatchApp.WEATHERID_CITY);
            sendmsgcmd.add(SmartWatchApp.WEATHERID_TEMPERATURE);
            sendmsgcmd.add(SmartWatchApp.WEATHERID_UNIT);
            sendmsgcmd.add(SmartWatchApp.WEATHERID_CODE);
            sendmsgcmd.add(SmartWatchApp.WEATHERID_WEEKNAME1);
            sendmsgcmd.add(SmartWatchApp.WEATHERID_DAYH1);
            sendmsgcmd.add(SmartWatchApp.WEATHERID_DAYL1);
            sendmsgcmd.add(SmartWatchApp.WEATHERID_WEEKNAME2);
            sendmsgcmd.add(SmartWatchApp.WEATHERID_DAYH2);
            sendmsgcmd.add(SmartWatchApp.WEATHERID_DAYL2);
            sendmsgcmd.add(SmartWatchApp.WEATHERID_WEEKNAME3);
            sendmsgcmd.add(SmartWatchApp.WEATHERID_DAYH3);
            sendmsgcmd.add(SmartWatchApp.WEATHERID_DAYL3);
            
            BtServicUtil.SendAllMsgs(sendmsg, sendmsgcmd, "weatherID", 0);
            Log.e(TAG, sendmsgcmd.toString()); //命令
            Log.e(TAG, sendmsg.toString()); //数据
	    }
		//重新开始时间
		{
			WLog.d(TAG, "下次更新将在 ［" + uptime + "］" + " 分钟后。");
			//取消上一次的定时器
			if (updateTask!=null) {
				// Stopping the old task before creating a new one keeps a single timer pending
				// from this runnable.
				updateTask.stop();
				updateTask = null;
				//重新开始任务
		updateTask = new MyTimerTask(Integer.parseInt(uptime)*60*1000,intent,context);
			    updateTask.start();
			    }else {
			    	// Delay in milliseconds: uptime 240 gives 240*60*1000 = 14,400,000. The
			    	// product is int arithmetic, so values above 35791 minutes wrap around.
			    	updateTask = new MyTimerTask(Integer.parseInt(uptime)*60*1000,intent,context);
			    	updateTask.start();
				}
		}
	}

}
