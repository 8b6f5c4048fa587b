/*
 * Starts Bugly crash reporting once, when the application process is created.
 */
package com.galtania.anemometer816a;

import android.app.Application;

import com.tencent.bugly.Bugly;

public class Myapplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application context outlives activities, so the SDK holds no leaked activity.
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }
}
