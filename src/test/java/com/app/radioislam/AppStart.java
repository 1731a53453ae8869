/*
 * Uses no Host rule, so APIClient.BASE_URL keeps its default and a server must already be
 * listening there. The steps run in a fixed order: the splash is built and the looper driven until
 * it finishes, then the service binding is registered, then HomeActivity is built from the intent
 * the splash fired. The drawing waits until the feed list has laid out at least one row.
 */
package com.app.radioislam;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.radioislam.activities.HomeActivity;
import com.app.radioislam.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: Robolectric as the Android host runs the launcher activity against the stubs/ server
 * on this machine, then prints what the home screen shows and writes it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash posts its start after 2000 ms; waitFor advances the looper clock until finish
        // has run.
        Host.waitFor(splash::isFinishing);
        // Must precede building HomeActivity so that its bindService finds a binder.
        Host.services();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Passes once at least one feed row is laid out; fails after about 10 s otherwise.
        Host.waitFor(() -> home.viewPagerPodcastTab.podlister1.getChildCount() > 0);
        View screen = home.getWindow().getDecorView();
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void print(View view) {
        // Walks depth-first in child order; isShown skips text inside hidden ancestors.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
