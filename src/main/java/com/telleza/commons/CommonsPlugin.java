/*
 * Cordova plugin that answers "getPropertyValue" with a project preference read through the web
 * view. It sends the value back as {"value": ...} inside the shared success envelope, and rejects
 * any other action with an "internal" error.
 */
package com.telleza.commons;

import kotlin.text.StringsKt;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommonsPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return "getPropertyValue".equals(action) ? this.getPropertyValue(callbackContext, PluginUtils.helpers.getFirstArgument(args)) : PluginUtils.helpers.rejectUnknownAction(callbackContext, action);
    }

    private boolean getPropertyValue(CallbackContext callbackContext, JSONObject options) throws JSONException {
        String value = "";
        if (options.has("key")) {
            String key = options.getString("key");
            // If the key is blank, value stays empty.
            if (!StringsKt.isBlank(key)) {
                // getPreference falls back to "" when the preference is not defined, so a missing,
                // blank or undefined key all send an empty value.
                value = PluginUtils.helpers.getPreference(this.webView, key);
            }
        }

        // Osetrenie, ak by preferencie projektu nemali definovanu premennu
        JSONObject result = new JSONObject();
        result.put("value", value);
        return PluginUtils.helpers.resolveWith(callbackContext, result.toString());
    }
}
