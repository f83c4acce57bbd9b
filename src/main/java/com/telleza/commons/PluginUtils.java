/*
 * Shared helpers for Cordova plugins that wrap each reply sent through them in a JSON envelope
 * tagged with os "android" and a status of "success" or "error". The resolveWith and rejectWith
 * entry points send the envelope through the CallbackContext and return true or false, which the
 * plugins' execute methods pass back to Cordova.
 */
package com.telleza.commons;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PluginUtils {
    public static final Helpers helpers = new Helpers();

    public static final class Helpers {
        public final boolean rejectUnknownAction(CallbackContext context, String action){
            return rejectWith(context,"internal","Action " + action + " not found");
        }

        public final boolean hasNonEmptyParam(JSONObject params, String paramName){
            String value = params.optString(paramName);
            // Whitespace-only values count as empty, and a missing parameter gives "" from
            // optString, so both return false.
            return !kotlin.text.StringsKt.isBlank(value);
        }

        public final void sendError(CallbackContext context,String type, String message){
            context.error(buildErrorJson(type,message));
        }

        public final String buildErrorJson(String errorCode, String message){
            JSONObject root = new JSONObject();
            try{
                root.put("os","android");
                root.put("status","error");
                root.put("code",errorCode);
                // The message is embedded as nested JSON when it parses, so an error text like
                // {"a":1} becomes an object instead of a quoted string.
                root.put("errorMessage",toJsonIfPossible(message));
            } catch (JSONException exception){
                    exception.getMessage();
            }

            String json = root.toString();
            return json;
        }

        public final void sendSuccess(CallbackContext context, String response){
            context.success(buildSuccessJson(response));
        }

        public final String buildSuccessJson(String response){
            JSONObject root = new JSONObject();
            try{
                root.put("os","android");
                root.put("status","success");
                // This uses the same parsing as errors: CommonsPlugin passes an already serialized
                // object, which lands here as a nested object under "response".
                root.put("response",toJsonIfPossible(response));
            } catch (JSONException exception){
                exception.getMessage();
            }
            String json = root.toString();
            return json;
        }


        public final JSONObject getFirstArgument(JSONArray args) throws JSONException {
            // Throws JSONException when the array is empty or its first element is not a JSON
            // object.
            JSONObject firstArgument = args.getJSONObject(0);
            return firstArgument;
        }

        public final String getPreference(CordovaWebView view, String property){
            String preference = view.getPreferences().getString(property,"");
            return preference;
        }

        public final Object toJsonIfPossible(String message){
            Object result;
           try {
               // Tries an object first, then an array, and finally keeps the raw text: "[1,2]"
               // becomes a JSONArray, while "abc" stays a String.
               result = new JSONObject(message);
           } catch (JSONException e){
               try{
                   result = new JSONArray(message);
               } catch (JSONException e1){
                   result = message;
               }
           }
           return result;
        }

        public final boolean rejectWith(CallbackContext context, String type, String message){
            sendError(context,type,message);
            return false;
        }

        public final boolean resolveWith(CallbackContext context, String response){
            sendSuccess(context,response);
            return true;
        }

        private Helpers() {
        }


    }
}
