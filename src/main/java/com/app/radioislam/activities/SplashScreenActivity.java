/*
 * Splash screen: shows the banner image as the whole content view, then after 2000 ms starts
 * HomeActivity and finishes itself so Back does not return here.
 */
package com.app.radioislam.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.app.radioislam.R;

/**
 * Shows the banner briefly, then opens HomeActivity.
 */
public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView banner = new ImageView(this);
        banner.setImageResource(R.drawable.notification_banner_image);
        setContentView(banner);
        // new Handler() binds to the calling thread's looper, here the main one, so run executes
        // on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class));
                finish();
            }
        }, 2000);
    }
}
