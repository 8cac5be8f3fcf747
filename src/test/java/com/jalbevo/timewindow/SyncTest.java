/*
 * Exercises network time sync against a TimeServer created with a one-hour offset. Each test
 * starts the server and launches MainActivity; stopServer stops it afterwards. sync() picks a
 * source from the time-sync row, then polls the main looper until the sync thread's success toast
 * appears. The result lands in TimeWindowApp.timeOffset, in prefs and in the row's subtitle.
 */
package com.jalbevo.timewindow;

import static org.junit.Assert.*;

import com.jalbevo.timewindow.launcher.MainActivity;

import org.junit.After;
import timeserver.TimeServer;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 9: network time through the stand-in time server of stubs/. */
public class SyncTest extends AppTest {
    /**
     * One hour in milliseconds; every network source should report roughly this offset.
     */
    private static final long OFFSET = 3600000;
    private TimeServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new TimeServer(OFFSET);
        activity = launch();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private String subtitle() {
        return ((ItemView) activity.findViewById(R.id.item_time_sync)).subtitleView.getText().toString();
    }

    /** Waits for the sync thread's report on the main thread. */
    private void awaitToast(String text) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about ten seconds, and runs idle() each time so
        // a toast posted from the sync thread can appear.
        for (int i = 0; i < 200 && (toast() == null || !toast().startsWith(text)); i++) {
            Thread.sleep(50);
            idle();
        }
        // The toast text is the failure message, so a wrong report shows what was said; the reset
        // keeps the next wait from matching this toast.
        assertTrue(toast(), toast().startsWith(text));
        ShadowToast.reset();
    }

    private void sync(int source) throws InterruptedException {
        choose(click(activity, R.id.item_time_sync), source);
        awaitToast(string(R.string.calibrateSuccess));
        idle();
    }

    @Test
    public void eachSourceSetsTheOffsetShownOnTheRowAndTheClock() throws Exception {
        String[] names = app.getResources().getStringArray(R.array.net_time);
        // Sources 1 to 5 are the network ones; timeOffset is zeroed first so each pass proves its
        // own sync, and 5000 ms of slack allows for network delay.
        for (int source = 1; source <= 5; source++) {
            TimeWindowApp.timeOffset = 0;
            sync(source);
            assertEquals(names[source], OFFSET, TimeWindowApp.timeOffset, 5000);
            assertEquals(source, TimeWindowApp.prefs.getInt("time_source", 0));
            assertEquals(TimeWindowApp.timeOffset, TimeWindowApp.prefs.prefs.getLong("time_offset", 0));
            // The subtitle joins the source name with the offset in ms, for example
            // name(+3600012ms).
            assertEquals(names[source] + "(+" + TimeWindowApp.timeOffset + "ms)", subtitle());
        }
        TimeWindowApp.prefs.putString("pattern", "HH");
        app.setFloatEnabled(true, true, true);
        // With pattern HH, the tick shows the hour of the shifted time, which proves the clock
        // applies the offset.
        assertEquals(new SimpleDateFormat("HH").format(new Date(System.currentTimeMillis() + OFFSET)), tick());

        TimeWindowApp.timeOffset = 0;
        ((ItemView) activity.findViewById(R.id.item_time_sync)).iconIv.performClick(); // sync again
        // Clicking the row's icon runs the sync again with the stored source.
        awaitToast(string(R.string.calibrateSuccess));
        assertEquals(OFFSET, TimeWindowApp.timeOffset, 5000);

        // Source 0 is local time: the offset and its stored copy become 0 at once, with no wait
        // for the network.
        choose(click(activity, R.id.item_time_sync), 0);
        assertEquals(0, TimeWindowApp.timeOffset);
        assertEquals(0, TimeWindowApp.prefs.prefs.getLong("time_offset", 1));
        assertEquals(names[0], subtitle());
    }

    @Test
    public void aFailingSourceSaysSoAndKeepsTheOldOffset() throws Exception {
        sync(2);
        long offset = TimeWindowApp.timeOffset;
        // After the server stops, source 4 fails: the failure toast appears, and the offset and
        // stored source stay those of the earlier sync of source 2.
        server.stop();
        choose(click(activity, R.id.item_time_sync), 4);
        awaitToast(string(R.string.calibrateFail));
        assertEquals(offset, TimeWindowApp.timeOffset);
        assertEquals(2, TimeWindowApp.prefs.getInt("time_source", 0));
    }
}
