/*
 * Launches whatever activity the manifest's launch intent names and runs the main looper for two
 * simulated seconds. It then prints every window on screen with its texts. When screen.png is set,
 * it also saves the activity's decor view as a PNG. Every output line starts with [screen], so a
 * caller can pick them out of the test log.
 */
package com.ralrirel.psl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Not a unit test (name does not match surefire's includes): the body of the "start" command.
 * Launches the manifest's launcher activity on a phone with a proximity sensor, waits for its
 * entrance animations, prints its on-screen texts and (optionally) renders
 * the decor view to a PNG when -Dscreen.png=FILE is given (Launch then switches Robolectric to
 * -Drobolectric.graphicsMode=NATIVE; for SDK 35 its native library comes from android-all).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenDump {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is resolved at run time, so the dump follows the manifest.
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The sensor is added before the activity starts, so the supported screen is the one
        // shown.
        TestSupport.addProximitySensor();
        Activity a = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = a.getWindow().getDecorView();
        System.out.println("[screen] activity: " + cls.getName());
        // every window on screen (activity decor view, dialogs, popups), bottom to top
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            System.out.println("[screen] window: " + w.getClass().getSimpleName()
                    + (w == root ? " (activity)" : ""));
            for (String t : Views.texts(w)) System.out.println("[screen]   text: " + t);
        }

        String png = System.getProperty("screen.png");
        if (png != null) {
            // A decor view that was never laid out has zero width, and createBitmap throws on a
            // zero size. Such a view is first measured and laid out at exactly 480 by 800 pixels.
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File f = new File(png);
            // try-with-resources closes the file even if compress throws. The quality of 100 has
            // no effect on PNG, which is lossless.
            try (OutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[screen] wrote " + f.getAbsolutePath() + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
        }
    }
}
