/*
 * Finds the app's launcher activity from the manifest instead of naming a class, runs it through
 * Robolectric's setup(), draws its decor view into a bitmap and writes that bitmap out as a PNG.
 * The screen size comes from the @Config qualifiers, so the tall 2300dp height fits a long
 * settings list into one image.
 */
package com.jalbevo.timewindow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: the manifest's Application, then its LAUNCHER
 * activity, and saves the settings screen as target/settings-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h2300dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The launch intent is null when no activity declares LAUNCHER, and the getComponent call
        // below would then fail.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives the activity through create, start, resume and visible, so the decor view
        // is laid out and has a width and height when it is drawn.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path is resolved against the working directory, and the target folder must
        // already exist or the stream cannot open.
        File file = new File("target/settings-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("settings screen saved to " + file.getAbsolutePath());
    }
}
