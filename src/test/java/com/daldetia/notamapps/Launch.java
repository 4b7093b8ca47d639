/*
 * Makes no assertions. It starts StandInServices and builds MainActivity through its lifecycle. It
 * prints the title and the class name of the fragment in main_container, then renders the decor
 * view into a PNG file. GraphicsMode NATIVE is what makes Robolectric draw real pixels, so the
 * saved image shows the screen.
 */
package com.daldetia.notamapps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServices;

/**
 * Starts the app as a user would, on Robolectric: the stand-in services, then MainActivity. It
 * prints the title and the screen shown and draws the window into target/screen.png. Run it with
 * mvn -q test -Dtest=Launch (its name keeps it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        StandInServices.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Screen: " + activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_container).getClass().getSimpleName());

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist; PNG is
        // lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window drawn to target/screen.png");
    }
}
