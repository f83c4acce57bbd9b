/*
 * Wraps the Play in-app update manager for one activity and web view. checkUpdateAvailable fetches
 * update info asynchronously. When an update is available and the requested type is allowed, it
 * starts the update flow. When a developer-triggered update is already running, it instead shows a
 * snackbar that can complete the install. Each call also registers an install-state listener that
 * shows the same snackbar once a download finishes, replacing the listener from the previous call.
 * The first object in the options array supplies immediateUpdate and the optional snackbar texts.
 */
package org.apache.cordova.store.version;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

public class GPStoreCheck {
    private static final String TAG = "GPStoreVersionPlugin";
    private final Activity activity;
    private final CordovaWebView webView;
    private final AppUpdateManager appUpdateManager;
    /**
     * Listener registered by the latest checkUpdateAvailable call, kept so the next call can
     * unregister it; at most one is registered through this object.
     */
    private InstallStateUpdatedListener listener;

    /**
     * Request code passed with the update flow, so the activity can recognise the flow's result by
     * this value.
     */
    public static final int RESULT_CODE = 3400;

    public GPStoreCheck(Activity activity, CordovaWebView webView) {
        this.activity = activity;
        this.webView = webView;
        // The manager is built from the application context, not the activity.
        appUpdateManager = AppUpdateManagerFactory.create(activity.getApplicationContext());
    }

    /**
     * Both texts start as defaults that options[0] may override. When submitBtnText is absent, the
     * button reads "Update", not "RESTART". For example, {"contentText":"Ready"} gives "Ready"
     * with "Update". "RESTART" survives only when reading the options throws first, as with an
     * empty array, and in that case both defaults stay.
     */
    private void popupSnackBarForCompleteUpdate(AppUpdateManager appUpdateManager, JSONArray options) {
        String contentText = "An update has just been downloaded.";
        String submitBtnText = "RESTART";
        try {
            JSONObject jsonObj = options.getJSONObject(0);

            if(jsonObj.has(StoreVersionConst.CONTENT_TEXT.getName())) {
                contentText = jsonObj.getString(StoreVersionConst.CONTENT_TEXT.getName());
            }

            if(jsonObj.has(StoreVersionConst.SUBMIT_BTN_TEXT.getName())) {
                submitBtnText = jsonObj.getString(StoreVersionConst.SUBMIT_BTN_TEXT.getName());
            }
            else {
                submitBtnText = "Update";
            }

        }catch (Exception e){}


        // LENGTH_INDEFINITE keeps the snackbar showing until it is dismissed or replaced.
        Snackbar snackbar =
                Snackbar.make(webView.getView(),
                        contentText,
                        Snackbar.LENGTH_INDEFINITE);
        // The action asks the manager to install the already downloaded update.
        snackbar.setAction(submitBtnText, view -> appUpdateManager.completeUpdate());
        snackbar.show();
    }

    public void checkUpdateAvailable(final JSONArray options) {
        // The task completes asynchronously; the listeners added below run once it finishes.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        try {

            // Logging only: a missing immediateUpdate key or an empty options array throws here,
            // is swallowed, and the check still continues.
            Log.d(TAG, "Update Type: "+ StoreVersionUtils.updateType(options));
            Log.d(TAG, "StoreType Type: "+ StoreVersionUtils.getStoreType(options));
        }catch (Exception e){}
        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            Log.d(TAG, "In update successful task: " + (UpdateAvailability.UPDATE_AVAILABLE == appUpdateInfo.updateAvailability()));
            // The flow starts only if the type that the options ask for is allowed.
            if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.UPDATE_AVAILABLE
            ) {


                try {

                    // Throws when immediateUpdate is absent, and no flow starts.
                    int updateType = StoreVersionUtils.updateType(options);
                    Log.d(TAG, "In check task. Update type: "+ updateType);
                    // If the platform does not allow the requested type, nothing is started and
                    // nothing is reported.
                    if (appUpdateInfo.isUpdateTypeAllowed(updateType)) {
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                updateType,
                                activity,
                                RESULT_CODE);
                    }
                }catch (Exception e){
                    // Catches both a missing immediateUpdate flag and any failure from starting
                    // the flow.
                    Log.e(TAG, "Update flow not started", e);
                }
            } else if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // An update is already in progress: offer to complete it.
                popupSnackBarForCompleteUpdate(appUpdateManager, options);
            }
        });

        appUpdateInfoTask.addOnFailureListener(e -> {

        });

        // Create a listener to track request state updates, in place of the one of an earlier call.
        if (listener != null) {
            appUpdateManager.unregisterListener(listener);
        }
        // The lambda captures this call's options, so snackbar texts always come from the most
        // recent call.
        listener = state -> {
            // If the update is downloaded but not installed,
            // notify the user to complete the update.
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackBarForCompleteUpdate(appUpdateManager, options);
            }
        };
        appUpdateManager.registerListener(listener);
    }
}
