package com.google.android.play.core.install;

/** Stand-in for Play Core's InstallStateUpdatedListener (the Play Store cannot be had here). */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
