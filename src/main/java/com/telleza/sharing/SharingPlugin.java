/*
 * Shares plain text through the system share sheet for the web layer. The "share" action reads
 * "text" from the first argument and opens an ACTION_SEND chooser of type text/plain. Every other
 * action is rejected.
 */
package com.telleza.sharing;

import android.content.Intent;

import com.telleza.commons.PluginUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SharingPlugin extends CordovaPlugin {
   public static final SharingPlugin.Companion Companion = new SharingPlugin.Companion(null);

   @Override
   public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
      Intrinsics.checkNotNullParameter(action, "action");
      Intrinsics.checkNotNullParameter(args, "args");
      Intrinsics.checkNotNullParameter(callbackContext, "callbackContext");
      // The callback is resolved with "OK" as soon as the chooser starts, so success means only
      // that the chooser was shown, not that anything was shared. A missing "text" key makes
      // getString throw, and that JSONException propagates out of execute.
      if (Intrinsics.areEqual("share", action)) {
         PluginUtils.Helpers helpers = PluginUtils.helpers;
         JSONObject params = helpers.getFirstArgument(args);
         Intent intent = new Intent();
         intent.setAction("android.intent.action.SEND");
         intent.putExtra("android.intent.extra.TEXT", params.getString("text"));
         intent.setType("text/plain");
         this.cordova.getContext().startActivity(Intent.createChooser(intent, null));
         return helpers.resolveWith(callbackContext, "OK");
      } else {
         return PluginUtils.helpers.rejectWith(callbackContext, "internal", "action " + action + " not found");
      }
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
