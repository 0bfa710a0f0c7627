/*
 * Shows the splash layout, then a java.util.Timer runs SplashScreenTimerTask with this activity
 * after one second, on the timer's own background thread rather than the UI thread.
 */
package com.oq.solution.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.SplashScreenTimerTask;

import com.oq.solution.R;

import java.util.Timer;

public class SplashScreenActivity  extends AppCompatActivity {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash_screen);
            new Timer().schedule(new SplashScreenTimerTask(this), 1000);
        }


    }
