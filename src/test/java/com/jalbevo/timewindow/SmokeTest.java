package com.jalbevo.timewindow;

import static org.junit.Assert.*;

import com.jalbevo.timewindow.launcher.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TimeWindowApp);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("HH:mm:ss", ((ItemView) a.findViewById(R.id.time_container)).valueTv.getText().toString());
    }
}
