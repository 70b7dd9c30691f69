/*
 * Reads the launch options from system properties and builds a Screen. It then replays each step
 * through Screen's type, tap, swipe and back, and after each one lets show print the texts and
 * toast and save an image.
 */
package com.calroren.discountprofitcalculator;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric (the Android host here), the way a user opens it, and prints
 * what the screen shows; not part of the test run. With -Dprice.url it asks that price server for
 * the day prices, without it the device has no network. -Dsteps takes what the user then does,
 * separated by ';': "type ID TEXT", "tap ID_OR_TEXT", "swipe left", "swipe right", "back". The
 * screen is printed after each step and saved as target/app-launch-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

    @Test
    public void launch() throws IOException {
        // An empty property becomes a null url, which Screen takes as a device with no network.
        String url = System.getProperty("price.url", "");
        Screen screen = new Screen(url.isEmpty() ? null : url);
        show(screen, 0, "start");
        // Without the property the split yields one empty step, which reaches continue, so only
        // the start screen is shown.
        String[] steps = System.getProperty("steps", "").split(";");
        for (int n = 0; n < steps.length; n++) {
            // A limit of 3 keeps spaces inside typed text: "type ed_x 1 2" types "1 2".
            String[] step = steps[n].trim().split(" ", 3);
            if ("type".equals(step[0])) {
                screen.type(step[1], step.length > 2 ? step[2] : "");
            } else if ("tap".equals(step[0])) {
                screen.tap(step[1]);
            } else if ("swipe".equals(step[0])) {
                screen.swipe("left".equals(step[1]));
            } else if ("back".equals(step[0])) {
                screen.back();
            } else {
                // An unknown verb prints and saves nothing. The images still use n + 1, so file
                // numbers follow step positions and may skip one.
                continue;
            }
            show(screen, n + 1, steps[n].trim());
        }
    }

    private static void show(Screen screen, int n, String step) throws IOException {
        System.out.println("=== " + step);
        System.out.print(screen.dump());
        System.out.println("toast: " + Screen.toast());
        // Under Robolectric, leaving the app shows up as a started activity (the home intent) or a
        // killed process.
        if (shadowOf(screen.activity).getNextStartedActivity() != null || ShadowProcess.wasKilled(android.os.Process.myPid())) {
            System.out.println("the app went to the home screen and its process ended");
        }
        View window = screen.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        // A dialog has its own window outside the activity's decor view, so it is painted by hand,
        // centred over a half-transparent black layer.
        if (Screen.dialog() != null) {
            View dialog = Screen.dialog().getWindow().getDecorView();
            canvas.drawColor(0x80000000);
            canvas.translate((window.getWidth() - dialog.getWidth()) / 2f, (window.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        File png = new File("target/app-launch-" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }
}
