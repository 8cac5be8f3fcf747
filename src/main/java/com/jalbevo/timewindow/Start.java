/*
 * A broadcast receiver that takes no action on any intent it receives.
 */
package com.jalbevo.timewindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Start extends BroadcastReceiver
{

	@Override
	public void onReceive(final Context context, Intent intent)
    {
	}
}
