/*
 * Cordova plugin whose one action, "setCookie", stores a cookie for a URL in the web view's cookie
 * manager. Replies are JSON of the form {"response": ..., "error": false} or {"message": ...,
 * "error": true}; if building that JSON fails, the bare text is sent instead. initialize must run
 * before execute, since setCookie reads the web view it stores.
 */
package com.telleza.cordova.webview.cookie;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookieManager extends CordovaPlugin {

    private CordovaWebView webView;

    private String getStringOrEmpty(
            JSONObject object,
            String key
    ) throws JSONException{
        // An absent key gives "" rather than an exception, so a call without "url" or
        // "cookieValue" passes empty strings to the cookie manager.
        return object.has(key) ? object.getString(key) : "";
    }

    private static String buildErrorResponse(String message) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("message", message);
        root.put("error", true);
        return root.toString();
    }

    public static String buildSuccessResponse(String response) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("response", response);
        root.put("error", false);
        return root.toString();
    }

    public static void sendError(CallbackContext context, String message) {
        String json;
        try {
            json = buildErrorResponse(message);
        } catch (JSONException e) {
            // Falls back to the plain message so the callback still receives an error.
            json = message;
        }
        context.error(json);
    }

    public static void sendSuccess(CallbackContext context, String response) {
        String json;
        try {
            json = buildSuccessResponse(response);
        } catch (JSONException e) {
            json = response;
        }
        context.success(json);
    }

    private void setCookie(
            CallbackContext callbackContext,
            JSONArray args
    ) throws JSONException {
        JSONObject cordovaCall = args.getJSONObject(0);
        String requestUrl = getStringOrEmpty(cordovaCall, "url");
        String cookie = getStringOrEmpty(cordovaCall, "cookieValue");
        String message = "OK";
        this.webView.getCookieManager().setCookie(requestUrl, cookie);
        // The reply is the fixed text "OK", wrapped as {"response":"OK","error":false}.
        sendSuccess(callbackContext, message);
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean status = true;
        switch (action) {
            case "setCookie":
                setCookie(callbackContext, args);
                break;
            default:
                // Returning false together with the error reply tells Cordova that this plugin
                // does not handle the action.
                status = false;
                sendError(callbackContext,"Action " + action + " not defined");
        }
        return status;
    }

    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
        // The base plugin is set up first, and then the web view is also kept in this class's own
        // field, which setCookie reads.
        super.initialize(cordova, webView);
        this.webView = webView;
    }
}
