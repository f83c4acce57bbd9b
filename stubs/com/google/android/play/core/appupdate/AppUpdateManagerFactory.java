package com.google.android.play.core.appupdate;

import android.content.Context;

/** Stand-in for Play Core's AppUpdateManagerFactory (the Play Store cannot be had here). */
public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    /**
     * The context is ignored.
     */
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
