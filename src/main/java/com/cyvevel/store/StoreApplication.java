/*
 * Registers one activity lifecycle listener when the application is created, built from the
 * application and an action task with code 1.
 */
package com.cyvevel.store;

import android.app.Application;

import unnamed.ActionTask;
import unnamed.LifecycleCallbacks;

public final class StoreApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new LifecycleCallbacks(this, new ActionTask(1, this)));
    }
}
