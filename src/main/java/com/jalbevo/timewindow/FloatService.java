/*
 * Keeps the floating window's position and visibility in step with the screen orientation, and on
 * Android O and later keeps the service in the foreground with a minimal notification. It works on
 * the FloatWindow and preferences that TimeWindowApp.onCreate sets up, so those must exist before
 * a configuration change arrives.
 */
package com.jalbevo.timewindow;

import app.floatwindow.FloatWindow;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

public class FloatService extends Service
{

	@Override
	public IBinder onBind(Intent i)
	{
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		FloatWindow floatWindow = TimeWindowApp.instance.floatWindow;
		int orientation = TimeWindowApp.getOrientation();
		// Screen size is read again on each change because width and height swap on rotation.
		FloatWindow.windowManager.getDefaultDisplay().getRealMetrics(FloatWindow.displayMetrics);
		FloatWindow.screenWidth = FloatWindow.displayMetrics.widthPixels;
		FloatWindow.screenHeight = FloatWindow.displayMetrics.heightPixels;
		boolean visible = false;
		// show_type 0 shows the window in both orientations, 1 only in portrait and 2 only in
		// landscape; any other value hides it.
		int showType = TimeWindowApp.prefs.getInt("show_type", 0);
		// 按横竖屏恢复各自保存的位置，-123456 表示未保存
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			floatWindow.layoutParams.x = TimeWindowApp.prefs.getInt("p_x", -123456);
			floatWindow.layoutParams.y = TimeWindowApp.prefs.getInt("p_y", -123456);
			if (showType == 0 || showType == 1) {
				visible = true;
			}
		} else {
			floatWindow.layoutParams.x = TimeWindowApp.prefs.getInt("l_x", -123456);
			floatWindow.layoutParams.y = TimeWindowApp.prefs.getInt("l_y", -123456);
			if (showType == 0 || showType == 2) {
				visible = true;
			}
		}
		floatWindow.setVisible(visible);
		WindowManager.LayoutParams params = floatWindow.layoutParams;
		// The sentinel is replaced by a centred position after the saved values are read; e.g.
		// screen width 1080 and measured width 200 give x = 540 - 100 = 440.
		if (params.x == -123456) {
			params.x = FloatWindow.screenWidth / 2 - floatWindow.floatView.getMeasuredWidth() / 2;
		}
		if (params.y == -123456) {
			params.y = FloatWindow.screenHeight / 2 - floatWindow.floatView.getMeasuredHeight() / 2;
		}
		// Queued last, so the handler runs only after position and visibility have been set.
		floatWindow.handler.sendEmptyMessage(2);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startInForeground();
		}
	}

	private void startInForeground() {
		String channelId = "defservice";
		String channelName = "defservice";
		int importance = NotificationManager.IMPORTANCE_MIN;
		NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(channel);
		Notification.Builder builder = new Notification.Builder(getApplicationContext(), channelId);
		startForeground(1, builder.build());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(true);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The intent is ignored; START_STICKY asks the system to recreate the service after it is
		// killed.
		return START_STICKY;
	}


}
