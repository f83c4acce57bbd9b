/*
 * Cordova plugin for the "getVersion" action. It creates one GPStoreCheck on first use, starts an
 * asynchronous update check, and replies at once with a fixed success JSON before that check
 * completes. Any other action returns false so Cordova treats it as unhandled.
 */
package org.apache.cordova.store.version;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreVersionGMS extends CordovaPlugin {
    private static final String DEFAULT_VERSION_NAME = "0.0.0";
    public static final String TAG = "storeVersionPlugin";
    private GPStoreCheck checker;

    /**
     * The reply is constant: {"version":"0.0.0","success":true}, whatever version is installed.
     */
    private String prepareSuccessResponse() throws JSONException {
        JSONObject resultObject = new JSONObject();
        resultObject.put("version", DEFAULT_VERSION_NAME);
        resultObject.put("success", true);
        return resultObject.toString();

    }

    @Override
    public boolean execute(final String action, final JSONArray options, final CallbackContext callbackContext) throws JSONException {
        if (StoreVersionUtils.GET_VERSION.equals(action)) {

            // The first call creates the checker and its update manager; later calls reuse them.
            if (checker == null) {
                checker = new GPStoreCheck(cordova.getActivity(), this.webView);
            }
            checker.checkUpdateAvailable(options);

            // Success is sent without waiting for the update-info task, so the caller learns
            // nothing about the update outcome.
            callbackContext.success(prepareSuccessResponse());
            return true;
        }

        return false;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }
}
