/*
 * Builds the app's real activity under Robolectric with extra preferences, exposes its web view
 * and invokes plugins directly through the plugin manager with a Reply callback. Reply keeps the
 * first result a plugin sends, and its accessors block until that result arrives. Tests can
 * therefore read synchronous and asynchronous answers the same way.
 */
package com.telleza.poland.mobile.auth.bank.prodma;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** MainActivity started as Android starts it, and the plugins' calls made as the app's JavaScript makes them. */
public final class StartedApp {
    public final MainActivity activity;
    public final CordovaWebView webView;

    private StartedApp(MainActivity activity) throws ReflectiveOperationException {
        this.activity = activity;
        // appView is declared in CordovaActivity, so it is looked up on that class rather than on
        // the subclass and made accessible before it is read.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        this.webView = (CordovaWebView) appView.get(activity);
    }

    public static StartedApp start() {
        return start(Collections.emptyMap());
    }

    /** Starts with these preferences added to those of config.xml, as a config.xml naming them would. */
    public static StartedApp start(Map<String, String> preferences) {
        // The map is static so that loadConfig, which runs during activity creation, can see it;
        // starts must therefore not overlap.
        Configured.extra = preferences;
        try {
            // setup takes the activity through create, start and resume, so the plugins and the
            // web view exist on return.
            return new StartedApp(Robolectric.buildActivity(Configured.class).setup().get());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static class Configured extends MainActivity {
        static Map<String, String> extra;

        @Override
        protected void loadConfig() {
            super.loadConfig();
            // This runs after config.xml is read, so a key also named there is overwritten by the
            // extra value.
            extra.forEach(preferences::set);
        }
    }

    public CordovaPlugin plugin(String service) {
        return webView.getPluginManager().getPlugin(service);
    }

    public Reply call(String service, String action, String jsonArgs) throws JSONException {
        Reply reply = new Reply(webView);
        // handled is execute's return value, while the result itself may arrive later on another
        // thread.
        reply.handled = plugin(service).execute(action, new JSONArray(jsonArgs), reply);
        return reply;
    }

    /** The callback the JavaScript side waits on: it sees the first result sent. */
    public static final class Reply extends CallbackContext {
        /**
         * Later results still go to the web view but are not kept here.
         */
        private PluginResult first;
        public boolean handled;

        public Reply(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            synchronized (this) {
                if (first == null) {
                    first = result;
                    // Wakes result() when it is waiting on this monitor.
                    notifyAll();
                }
            }
            super.sendPluginResult(result);
        }

        /** Waits for a reply sent from another thread, running the main looper meanwhile. */
        public synchronized PluginResult result() {
            // The limit is 10 seconds; each pass runs pending main-looper tasks and then waits 50
            // ms, releasing the monitor so another thread can deliver, which gives roughly 200
            // passes at most.
            long end = System.currentTimeMillis() + 10000;
            while (first == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                try {
                    wait(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (first == null) {
                throw new AssertionError("no reply");
            }
            return first;
        }

        public boolean ok() {
            return result().getStatus() == PluginResult.Status.OK.ordinal();
        }

        public String text() {
            PluginResult result = result();
            // String messages use getStrMessage for the raw text, while other types use
            // getMessage.
            return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(text());
        }
    }
}
