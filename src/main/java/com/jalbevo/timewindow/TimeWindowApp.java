/*
 * Application object holding the state shared across the app: the static instance and prefs, the
 * FloatWindow with its static screen fields, the timer offset and the cached scene type. onCreate
 * fills these before other classes read them and, if the saved switch is on, starts the floating
 * window again. setFloatEnabled turns the window on or off: on reloads the timer state, shows the
 * window and registers a receiver that stops the timer when the screen goes off and starts it when
 * it comes on; off hides the window and unregisters that receiver.
 */
package com.jalbevo.timewindow;

import app.floatwindow.FloatWindow;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import util.PrefsHelper;

import java.util.Locale;
import java.util.TimeZone;

public class TimeWindowApp extends Application
{
	
	public static Locale locale;        //当前语言环境
	public static TimeZone timeZone;
	/**
	 * Both scene fields are read from preferences on first use; null means not yet read.
	 */
	public Integer sceneTypeSetSecond;
	public Integer sceneType;
	public  FloatWindow floatWindow;
	public static long timeOffset;
	public static TimeWindowApp instance;

	public static PrefsHelper prefs;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		prefs = new PrefsHelper(this);

		//初始化过程
		FloatWindow.appContext = this;
		FloatWindow.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		FloatWindow.displayMetrics = new DisplayMetrics();
		// FloatService.onConfigurationChanged refreshes these static screen fields after rotation.
		FloatWindow.windowManager.getDefaultDisplay().getRealMetrics(FloatWindow.displayMetrics);
		FloatWindow.screenWidth = FloatWindow.displayMetrics.widthPixels;
		FloatWindow.screenHeight = FloatWindow.displayMetrics.heightPixels;
		floatWindow = new FloatWindow();

		locale = Locale.getDefault();
		timeZone = TimeZone.getDefault();
		
		// Re-applies the stored switch on start without saving it again (save=false) and without
		// sending the status broadcast (broadcast=false).
		if (prefs.getBoolean("floatSwitch", false))
		{
			setFloatEnabled(true, false, false);//开始计时
		}
	}

	public static int getOrientation() {
		// Returns one of the Configuration.ORIENTATION_ constants.
		return instance.getResources().getConfiguration().orientation;
	}


	/**
	 * Each stored value falls back to its default if reading it throws: offset 0, "datunm" -1,
	 * "millisecond" 0. allowPause is true only when the scene type is 0.
	 */
	public static void restoreTimeState(boolean countdown) {
		// 读取失败时使用默认值
		long offsetValue = 0L;
		try {
			offsetValue = prefs.prefs.getLong("time_offset", 0L);
		} catch (Exception e) {
		}
		timeOffset = offsetValue;
		long start = -1L;
		try {
			start = prefs.prefs.getLong("datunm", -1L);
		} catch (Exception e) {
		}
		long goal = 0L;
		try {
			goal = prefs.prefs.getLong("millisecond", 0L);
		} catch (Exception e) {
		}
		boolean allowPause = instance.getSceneType() == 0;

		instance.floatWindow.configure(countdown, goal, start, allowPause);
	}

	public void setAlarmRepeating(boolean enable) {
		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The same request code 0 and intent are used in both branches, so the cancel branch
			// matches the PendingIntent of an alarm set earlier.
			pendingIntent = PendingIntent.getService(this, 0, new Intent(this,FloatService.class), PendingIntent.FLAG_IMMUTABLE);

		}else {
			pendingIntent = PendingIntent.getService(this, 0, new Intent(this,FloatService.class), 0);
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (enable) {
			long now = System.currentTimeMillis();
			// Fires at once, then every 60,000 ms, waking the device, and each time starts
			// FloatService.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, now, 1000 * 60, pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}

	public BroadcastReceiver screenReceiver;
	/**
	 * 启动或关闭悬浮窗
	 * @param enable true start false stop
	 * @param save 保存选项
	 * @param broadcast 发送状态广播
	 */
	public void setFloatEnabled(boolean enable, boolean save, boolean broadcast)
	{
		if (save)
		{
			prefs.putBoolean("floatSwitch", enable);
		}
		if (enable)
		{
			boolean countdown = TimeWindowApp.prefs.getBoolean("countdown",false);

			restoreTimeState(countdown);
			floatWindow.show();
			// A receiver from an earlier enable is unregistered first, so repeated enables leave
			// only one registered.
			if (screenReceiver!=null)
			{
				unregisterReceiver(screenReceiver);
				screenReceiver = null;
			}
			screenReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
					{
						floatWindow.startTimer();//如果解锁 开启线程
					}
					else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
					{
						floatWindow.stopTimer();//如果锁屏 停止线程
					}
				}
			};
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(screenReceiver, filter);

		}
		else
		{
			//关闭所有的计时
			floatWindow.hideFloat(true);

			if (screenReceiver!=null)
			{
				unregisterReceiver(screenReceiver);
				screenReceiver = null;
			}
		}

		if (broadcast)
		{
			instance.sendBroadcast(new Intent("com.jalbevo.timewindow.ENABLE_FLOAT_SHOW"));
		}

	}

	public  int getSceneTypeSetSecond() {
		if (sceneTypeSetSecond == null)
		{
			// -1 is returned when nothing is stored.
			sceneTypeSetSecond = prefs.getInt("KEY_SCENE_TYPE_SET_SECOND",-1);
		}
		return sceneTypeSetSecond;
	}


	public  int getSceneType()
	{
		if (sceneType == null)
		{
			sceneType = prefs.getInt("sceneType",0);
		}
		return sceneType;
	}

	public void setSceneType(int sceneType) {
		// Cache and stored value are updated together, so getSceneType and restoreTimeState see
		// the new type.
		this.sceneType = sceneType;
		prefs.putInt("sceneType",sceneType);
	}


}
