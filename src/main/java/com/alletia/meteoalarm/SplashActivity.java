/*
 * Launcher screen built on SSplashActivity, which takes its layout and next-screen intent from the
 * two overrides below.
 */
package com.alletia.meteoalarm;

import android.content.Intent;
import android.os.Bundle;

import com.alletia.meteoalarm.classes.SAppChecker;
import com.alletia.sbaseobjects.SSplashActivity;

/**
 * Launcher screen: runs the app check and hands over to HomeActivity.
 */
public class SplashActivity extends SSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check gets this activity as its context and runs only after super.onCreate has
        // returned.
        SAppChecker.check(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected Intent getNextScreenIntent() {
        return new Intent(this, HomeActivity.class);
    }
}
