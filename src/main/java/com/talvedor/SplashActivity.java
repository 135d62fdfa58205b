/*
 * Shows a splash screen for splashDelay milliseconds, then opens MainActivity and finishes itself
 * so Back does not return here. Meanwhile it plays top and bottom animations on two images and
 * fades a sun, landscapes and backgrounds into a day scene. The DayNightSwitch lets the user swap
 * that scene to night and back while the splash is showing.
 */
package com.talvedor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mahfa.dnswitch.DayNightSwitch;

import com.mahfa.dnswitch.DayNightSwitchListener;

public class SplashActivity extends AppCompatActivity {
    /**
     * This is the delay in milliseconds before the handler moves to MainActivity.
     */
    private static int splashDelay = 3000;

    Animation topAnimation, bottomAnimation;
    ImageView notifImage, wideImage, sunView, dayLandscapeView, nightLandscapeView;
    View dayBgView, nightBgView;

    DayNightSwitch dayNightSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        try {
            // The fullscreen flag hides the status bar, and any failure here is ignored.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
        }

        //Animations
        notifImage = findViewById(R.id.imageNotif);
        wideImage = findViewById(R.id.imageWide);
        topAnimation = AnimationUtils.loadAnimation(this, R.anim.top_animation);
        bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_animation);
        notifImage.setAnimation(topAnimation);
        wideImage.setAnimation(bottomAnimation);

        topAnimation = AnimationUtils.loadAnimation(this, R.anim.top_animation);
        sunView = findViewById(R.id.sun);
        dayLandscapeView = findViewById(R.id.day_landscape);
        nightLandscapeView = findViewById(R.id.night_landscape);
        dayBgView = findViewById(R.id.day_bg);
        nightBgView = findViewById(R.id.night_bg);
        dayNightSwitch = findViewById(R.id.day_night_switch);
        // The switch starts fully transparent and fades in with the rest of the scene.
        dayNightSwitch.setAlpha(0);

        // This sets up the opening day scene: the sun moves up 110 px and becomes visible, the day
        // layers show and the night layers hide.
        sunView.animate().translationY(-110).setDuration(3000);
        sunView.animate().alpha(1).setDuration(1500);
        dayLandscapeView.animate().alpha(1).setDuration(1800);
        dayBgView.animate().alpha(1).setDuration(1800);
        nightBgView.animate().alpha(0).setDuration(1800);
        nightLandscapeView.animate().alpha(0).setDuration(1800);

        dayNightSwitch.animate().alpha(1).setDuration(1800);

        dayNightSwitch.setListener(new DayNightSwitchListener() {
            // The branch follows dayNightSwitch.isNight(), not the isNight argument.
            @Override
            public void onSwitch(boolean isNight) {

                if (dayNightSwitch.isNight()) { // Night mode(moon)

                    // For night, the sun moves down 110 px and fades out, the day layers fade out
                    // and the night layers fade in.
                    sunView.animate().translationY(110).setDuration(1000);
                    sunView.animate().alpha(0).setDuration(1500);
                    dayLandscapeView.animate().alpha(0).setDuration(1300);
                    dayBgView.animate().alpha(0).setDuration(1300);
                    nightBgView.animate().alpha(1).setDuration(1800);
                    nightLandscapeView.animate().alpha(1).setDuration(1800);

                } else { // Day Mode (sun)
                    if (dayNightSwitch.isNight()) return;
                    // These are the same targets as the opening scene in onCreate, so switching
                    // back restores the day view.
                    sunView.animate().translationY(-110).setDuration(3000);
                    sunView.animate().alpha(1).setDuration(1500);
                    dayLandscapeView.animate().alpha(1).setDuration(1800);
                    dayBgView.animate().alpha(1).setDuration(1800);
                    nightBgView.animate().alpha(0).setDuration(1800);
                    nightLandscapeView.animate().alpha(0).setDuration(1800);
                }


            }
        });


        // A Handler created here runs its Runnable on the main thread after splashDelay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, splashDelay);

    }

}
