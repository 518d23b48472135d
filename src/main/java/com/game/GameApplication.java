/*
 * Starts crash reporting with the application context before the base onCreate runs.
 */
package com.game;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        CrashReport.initCrashReport(getApplicationContext());
        super.onCreate();
    }
}
