package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Play Core's AppUpdateManager: the Play Store cannot be had here. Every manager
 * reads one shared store state, by default with no update available; only a test's own call
 * (setUpdate, sendInstallState, reset) changes it. Update flows and completeUpdate are recorded.
 */
public class AppUpdateManager {
    private static int updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
    private static final Set<Integer> allowedUpdateTypes = new HashSet<>();
    private static final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    /** Each startUpdateFlowForResult call as {updateType, activity, requestCode}. */
    public static final List<Object[]> startedFlows = new ArrayList<>();
    public static int completeUpdateCalls;

    AppUpdateManager() {
    }

    public static void setUpdate(int availability, Integer... allowedTypes) {
        updateAvailability = availability;
        allowedUpdateTypes.clear();
        allowedUpdateTypes.addAll(java.util.Arrays.asList(allowedTypes));
    }

    public static void sendInstallState(int installStatus) {
        for (InstallStateUpdatedListener listener : listeners) {
            listener.onStateUpdate(new InstallState(installStatus));
        }
    }

    public static void reset() {
        setUpdate(UpdateAvailability.UPDATE_NOT_AVAILABLE);
        listeners.clear();
        startedFlows.clear();
        completeUpdateCalls = 0;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo(updateAvailability, new HashSet<>(allowedUpdateTypes)));
    }

    /**
     * Only records the call and always returns true; the library instead starts the Play Store
     * update screen and returns whether it could.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode) {
        startedFlows.add(new Object[]{appUpdateType, activity, requestCode});
        return true;
    }

    /**
     * Only counts the call; the library's completeUpdate restarts the app to install a downloaded
     * flexible update.
     */
    public Task<Void> completeUpdate() {
        completeUpdateCalls++;
        return Tasks.forResult(null);
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }
}
