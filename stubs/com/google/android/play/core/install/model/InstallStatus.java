package com.google.android.play.core.install.model;

/** Stand-in for Play Core's InstallStatus constants (the Play Store cannot be had here). */
public final class InstallStatus {
    /**
     * Only DOWNLOADED is defined; the library has further statuses.
     */
    public static final int DOWNLOADED = 11;

    private InstallStatus() {
    }
}
