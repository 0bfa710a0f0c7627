package com.oq.solution.Activity;

import android.os.Bundle;

import b.b.c.f_2;

import c.g.a.a.SplashTimerTask;

import com.oq.solution.R;

import java.util.Timer;

public class SplashScreenActivity  extends f_2 {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash_screen);
            new Timer().schedule(new SplashTimerTask(this), 1000);
        }


    }
