/*
 * Checks the splash flow under Robolectric: a tap on the day-night switch must show the night
 * scene fully within two seconds of looper time, and one more second must start MainActivity and
 * finish the splash.
 */
package com.talvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mahfa.dnswitch.DayNightSwitch;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SplashActivityTest extends AppTest {

    @Test
    public void switchFlipsTheSceneAndSplashHandsOverToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        DayNightSwitch dayNight = splash.findViewById(R.id.day_night_switch);

        dayNight.performClick();
        // Advances the main looper's virtual clock, running the posted and delayed tasks that fall
        // due without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(dayNight.isNight());
        assertEquals(1f, splash.findViewById(R.id.night_bg).getAlpha(), 0.01f);
        assertEquals(1f, dayNight.getAlpha(), 0.01f);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
