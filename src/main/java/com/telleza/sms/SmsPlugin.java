/*
 * Opens the SMS composer with a prefilled recipient and message for the web layer. The "sendSMS"
 * action first checks, on the calling thread, that both parameters are present and non-empty,
 * rejecting the first missing one by name. It then starts the chooser from Cordova's thread pool.
 * The callback is resolved with "OK" at once, without waiting for the pool task.
 */
package com.telleza.sms;

import android.content.Intent;
import android.net.Uri;

import com.telleza.commons.PluginUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SmsPlugin extends CordovaPlugin {
   public static final SmsPlugin.Companion Companion = new SmsPlugin.Companion(null);

   /**
    * Always rejects with code "internal", so execute can return its result directly, e.g.
    * "Required Params not provided: recipient".
    */
   private final boolean rejectMissingParam(CallbackContext callbackContext, String param) {
      return PluginUtils.helpers.rejectWith(callbackContext, "internal", "Required Params not provided: " + param);
   }

   /**
    * Builds an ACTION_VIEW intent on an "smsto:" URI, e.g. recipient "123" gives "smsto:123", with
    * the text in the "sms_body" extra. It runs on a pool thread after the callback is already
    * resolved, so a failure here is rethrown on that thread and never reaches the caller.
    */
   private static final void sendSmsIntent(JSONObject params, SmsPlugin plugin) {
      try {
         String recipient = params.getString("recipient");
         String message = params.getString("message");
         Intent intent = new Intent("android.intent.action.VIEW");
         intent.setData(Uri.parse("smsto:" + recipient));
         intent.putExtra("sms_body", message);
         plugin.cordova.getContext().startActivity(Intent.createChooser(intent, null));
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
      Intrinsics.checkNotNullParameter(action, "action");
      Intrinsics.checkNotNullParameter(args, "args");
      Intrinsics.checkNotNullParameter(callbackContext, "callbackContext");
      if (Intrinsics.areEqual("sendSMS", action)) {
         PluginUtils.Helpers helpers = PluginUtils.helpers;
         final JSONObject params = helpers.getFirstArgument(args);
         // Recipient is checked before message, so when both are missing only "recipient" is
         // reported.
         if (!helpers.hasNonEmptyParam(params, "recipient")) {
            return this.rejectMissingParam(callbackContext, "recipient");
         } else if (!helpers.hasNonEmptyParam(params, "message")) {
            return this.rejectMissingParam(callbackContext, "message");
         } else {
            final SmsPlugin plugin = this;
            // The intent is launched off the bridge thread; params and this are captured as finals
            // for the Runnable.
            this.cordova.getThreadPool().execute(new Runnable() {
               public final void run() {
                  SmsPlugin.sendSmsIntent(params, plugin);
               }
            });
            return helpers.resolveWith(callbackContext, "OK");
         }
      } else {
         return PluginUtils.helpers.rejectWith(callbackContext, "internal", "Action " + action + " not found");
      }
   }

   // Rethrows checked exceptions from code run on the thread pool without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Holds no members; it is only created for the static Companion field.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
