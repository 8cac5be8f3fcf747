/*
 * Opens one of three fixed web links from a list dialog, chosen by the tapped item's index 0, 1 or
 * 2, with the application instance as the context; any other index does nothing.
 */
package app.action;

import android.content.DialogInterface;

import com.jalbevo.timewindow.TimeWindowApp;

import util.AppUtils;

public final class LinkDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case 0:
                AppUtils.openUrl(TimeWindowApp.instance, "https://appstore.example/apk/app");
                return;
            case 1:
                AppUtils.openUrl(TimeWindowApp.instance, "https://files.example/s/share1");
                return;
            case 2:
                AppUtils.openUrl(TimeWindowApp.instance, "https://netdisk.example/s/share2");
                return;
            default:
        }
    }
}
