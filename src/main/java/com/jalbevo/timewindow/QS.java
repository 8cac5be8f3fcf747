/*
 * A quick-settings tile that toggles the floating window. On an active tile a tap turns the window
 * off; on an inactive tile it turns it on only when overlay drawing is allowed, otherwise it shows
 * a toast and opens UriLaunchActivity with the panel collapsed. Turning on or off saves the
 * switch, sends the status broadcast and an ENABLE_FLOAT_VIEW broadcast carrying the new state.
 */
package com.jalbevo.timewindow;

import app.floatwindow.ToastUtil;

import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import com.jalbevo.timewindow.launcher.UriLaunchActivity;

import util.AppUtils;

/**
 * 快捷开关
 */
public class QS extends TileService
{
    @Override
    public void onClick()
    {
        super.onClick();
        if (getQsTile().getState() == Tile.STATE_ACTIVE) {
            getQsTile().setState(Tile.STATE_INACTIVE);
            TimeWindowApp.instance.setFloatEnabled(false,true,true);
            TimeWindowApp.instance.sendBroadcast(new Intent("com.jalbevo.timewindow.ENABLE_FLOAT_VIEW").putExtra("switch",false));
        }
        else
        {
            if (AppUtils.canDrawOverlays(this)) {
                TimeWindowApp.instance.setFloatEnabled(true,true,true);
                TimeWindowApp.instance.sendBroadcast(new Intent("com.jalbevo.timewindow.ENABLE_FLOAT_VIEW").putExtra("switch",true));
                getQsTile().setState(Tile.STATE_ACTIVE);
            } else {
                ToastUtil.showToast("\u8bf7\u5148\u5f00\u542f\u60ac\u6d6e\u7a97\u6743\u9650", Toast.LENGTH_SHORT);
                Intent launchIntent = new Intent(this, UriLaunchActivity.class);
                launchIntent.setPackage(TimeWindowApp.instance.getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityAndCollapse(launchIntent);
            }
        }
        // Required for the state change to show on the tile.
        getQsTile().updateTile();
    }
}
