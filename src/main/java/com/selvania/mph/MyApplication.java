/*
 * Registers a MyLifecycleHandler for activity lifecycle callbacks when the application is created.
 */
package com.selvania.mph;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }
}
