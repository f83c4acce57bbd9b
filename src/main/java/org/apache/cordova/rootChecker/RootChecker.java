/*
 * Cordova plugin answering the "checkDevice" action with the string "true" or "false". In a
 * debuggable build the answer is always "true" and the root detector's result is not used.
 * Otherwise the answer is the detector's isRooted result. On initialization it also makes the web
 * view ignore touches while another window covers it.
 */
package org.apache.cordova.rootChecker;

import rootcheck.RootDetector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class RootChecker extends CordovaPlugin {
    public static final String TAG = "com.cubaza.rootChecker";

    private Context getContext() {
        return cordova.getActivity().getApplicationContext();
    }

    private boolean isDebug() {
        boolean debugMode = false;
        try {
            PackageManager pm = getContext().getPackageManager ();
            PackageInfo appInfo = pm.getPackageInfo(getContext().getPackageName(), 0);

            // The app counts as debuggable only when the FLAG_DEBUGGABLE bit is set in its
            // application flags.
            debugMode = (appInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e)  {        }
        // If the package lookup throws NameNotFoundException, debugMode keeps its initial false.
        return debugMode;
    }


    @Override
    public boolean execute(final String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // A detector is built on every call, including calls for actions that are not handled.
        RootDetector detector = new RootDetector(this.getContext());

        if ("checkDevice".equals(action)) {
            if (isDebug()) {
                callbackContext.success("true");
            } else {
                boolean rooted = detector.isRooted();
                Log.d(TAG,"Rooted without Busybox " + (rooted ? "detected" : "not detected"));

                callbackContext.success(rooted ? "true": "false");
            }
            return true;
        }

        // Returning false tells Cordova the action is not handled by this plugin.
        return false;
    }


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        // With this flag set, Android drops touch events delivered while the view is obscured by
        // another window.
        webView.getView().setFilterTouchesWhenObscured(true);

    }

}
