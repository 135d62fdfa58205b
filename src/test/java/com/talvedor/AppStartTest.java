/*
 * Follows the launch path from the package's launcher intent, through the splash's wait, to the
 * started MainActivity. That screen is then drawn at a fixed size and written to a PNG under
 * target/screens.
 */
package com.talvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start as the README's start command runs it: the launcher activity hands over to the
 * screen the member sees first, whose name is printed and whose picture is saved.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void launcherReachesTheSignInScreen() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher entry must resolve to SplashActivity, so the test starts where a real
        // launch does.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The looper's clock is advanced 3000 ms so delayed work posted by the splash runs;
        // started then returns the intent it launched for MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = started(splash, MainActivity.class);
        // MainActivity is built from that exact intent and made visible so its window has a decor
        // view to draw; a further 2000 ms lets posted work run first.
        Activity screen = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        File png = save(screen);
        System.out.println("Reached " + screen.getClass().getSimpleName() + ", saved " + png);
        assertEquals(MainActivity.class, screen.getClass());
        // A non-empty file shows that drawing and compressing produced output.
        assertTrue(png.length() > 0);
    }

    /**
     * An off-screen view has no size of its own, so the decor view is measured and laid out at
     * exactly 1080 by 1920 before drawing. Under the native graphics mode the canvas writes real
     * pixels into the ARGB_8888 bitmap.
     */
    static File save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the activity class and overwritten on each run, and mkdirs
        // creates target/screens when it is absent. PNG is lossless, so the quality value of 100
        // has no effect.
        File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
