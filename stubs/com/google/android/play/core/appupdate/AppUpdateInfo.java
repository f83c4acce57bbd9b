package com.google.android.play.core.appupdate;

import java.util.Set;

/** Stand-in for Play Core's AppUpdateInfo (the Play Store cannot be had here). */
public class AppUpdateInfo {
    /**
     * Only availability and allowed types are held, without the library's other fields.
     */
    private final int updateAvailability;
    private final Set<Integer> allowedUpdateTypes;

    AppUpdateInfo(int updateAvailability, Set<Integer> allowedUpdateTypes) {
        this.updateAvailability = updateAvailability;
        this.allowedUpdateTypes = allowedUpdateTypes;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return allowedUpdateTypes.contains(appUpdateType);
    }
}
