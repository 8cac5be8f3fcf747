/*
 * Each test taps a row, a dialog view or a menu item and checks where it leads: the next VIEW
 * intent's URL, the title of the latest dialog or the latest toast. nextUrl takes one started
 * activity from the shadow's queue on each call, so the calls must match the starts in order.
 */
package com.jalbevo.timewindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.jalbevo.timewindow.launcher.MainActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

/** Job 11: about, donate, help, QQ group and the options menu. */
public class LinksTest extends AppTest {
    private String nextUrl() {
        // The intent comes from the application's queue, because these links start their
        // activities with the new-task flag.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void aboutDialogShowsVersionAndOpensItsLinks() {
        MainActivity activity = launch();
        AlertDialog about = click(activity, R.id.item_about);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // The update link opens a list of three download places. Choosing entry i opens urls[i].
        about.findViewById(R.id.tv_update).performClick();
        idle();
        String[] urls = {"https://appstore.example/apk/app", "https://files.example/s/share1", "https://netdisk.example/s/share2"};
        for (int i = 0; i < urls.length; i++) {
            choose(latestDialog(), i);
            assertEquals(urls[i], nextUrl());
        }
        about.findViewById(R.id.tv_about).performClick();
        assertEquals("https://app-home.example/", nextUrl());
        about.findViewById(R.id.tv_donate).performClick();
        idle();
        assertEquals(string(R.string.donate_support), shadowOf(latestDialog()).getTitle().toString());

        activity.findViewById(R.id.item_help).performClick();
        assertEquals("https://app-home.example/#/help/timewindow", nextUrl());
    }

    @Test
    public void donateOpensThePaymentAppOrSaysItIsMissing() {
        MainActivity activity = launch();
        press(click(activity, R.id.donate), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("alipays://"));
        press(click(activity, R.id.donate), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://app-home.example/", nextUrl());

        // With activity checking on, starting an intent that nothing can handle throws. That makes
        // both the payment app and the group row fall back to their "not installed" toasts.
        shadowOf(app).checkActivities(true);
        press(click(activity, R.id.donate), DialogInterface.BUTTON_POSITIVE);
        assertEquals("未安装支付宝", toast());
        activity.findViewById(R.id.group).performClick();
        assertEquals("未安装QQ", toast());
    }

    @Test
    public void optionsMenuHasItsThreeItems() {
        MainActivity activity = launch();
        // onCreateOptionsMenu fills a RoboMenu, and its items are then looked up by ids declared
        // as integer resources.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());
        // Each menu item opens its own dialog, which is identified by its title.
        activity.onMenuItemSelected(0, menu.findItem(R.integer.menu_about));
        assertEquals(string(R.string.about), shadowOf(latestDialog()).getTitle().toString());
        activity.onMenuItemSelected(0, menu.findItem(R.integer.menu_donate));
        assertEquals(string(R.string.donate_support), shadowOf(latestDialog()).getTitle().toString());
        activity.onMenuItemSelected(0, menu.findItem(R.integer.menu_preset));
        assertEquals(string(R.string.one_key_preset), shadowOf(latestDialog()).getTitle().toString());
    }
}
