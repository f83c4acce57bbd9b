/*
 * Robolectric tests that drive the DeviceStatus plugin through StartedApp. Between calls they
 * change shadowed build values, application flags, keyguard state and the default locale, which
 * shows that each answer follows the current state. The last test calls RootDetectorHelper
 * directly.
 */
package com.telleza.device.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.telleza.poland.mobile.auth.bank.prodma.StartedApp;
import com.telleza.poland.mobile.auth.bank.prodma.StartedApp.Reply;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.engine.SystemWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** DeviceStatus on the started app, and the checks of RootDetectorHelper. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {

    /**
     * Waits through Reply.json for the plugin's first result and returns its nested response
     * object; a missing response throws JSONException.
     */
    private static JSONObject response(StartedApp app, String action, String args) throws Exception {
        return app.call("DeviceStatus", action, args).json().getJSONObject("response");
    }

    @Test
    public void startAppliesTextZoomPreferences() {
        Map<String, String> zoom = new HashMap<>();
        zoom.put("TextZoom", "150");
        // TextZoom 150 is applied to the system web view's settings at start.
        assertEquals(150, ((SystemWebView) StartedApp.start(zoom).webView.getView()).getSettings().getTextZoom());
        // The same map is reused, so this second start has both keys; TextZoomEnable false keeps
        // the default zoom of 100 despite TextZoom 150.
        zoom.put("TextZoomEnable", "false");
        assertEquals(100, ((SystemWebView) StartedApp.start(zoom).webView.getView()).getSettings().getTextZoom());
    }

    @Test
    public void isEmulatorFollowsBuildValues() throws Exception {
        StartedApp app = StartedApp.start();
        assertFalse(response(app, "isEmulator", "[]").getBoolean("emulator"));
        // A generic fingerprint is enough to flip the answer from false to true on the same app.
        ShadowBuild.setFingerprint("generic/sdk/generic:15/test");
        assertTrue(response(app, "isEmulator", "[]").getBoolean("emulator"));
    }

    @Test
    public void isDebugAndDebuggerAttached() throws Exception {
        StartedApp app = StartedApp.start();
        assertFalse(response(app, "isDebug", "[]").getBoolean("debug"));
        // The flag is set on the running activity's ApplicationInfo, and the next call already
        // sees it.
        app.activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(response(app, "isDebug", "[]").getBoolean("debug"));
        // Even a debuggable app reports no debugger attached here.
        assertFalse(response(app, "isDebuggerAttached", "[]").getBoolean("debuggerAttached"));
    }

    @Test
    public void deviceIsSecuredFollowsKeyguard() throws Exception {
        StartedApp app = StartedApp.start();
        // secure comes back as the string false or true, not as a JSON boolean.
        assertEquals("false", response(app, "deviceIsSecured", "[]").getString("secure"));
        shadowOf((KeyguardManager) app.activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        assertEquals("true", response(app, "deviceIsSecured", "[]").getString("secure"));
    }

    @Test
    public void initLocaleAnswersOkWithGivenAndDefaultList() throws Exception {
        // Robolectric's LocaleManager service keeps no override config to read back.
        StartedApp app = StartedApp.start();
        // localeList is a comma-separated string, and an options object without it still answers
        // OK.
        assertEquals("OK", response(app, "initLocale", "[{\"localeList\":\"de,fr\"}]").getString("locale"));
        assertEquals("OK", response(app, "initLocale", "[{}]").getString("locale"));
    }

    @Test
    public void getLanguageAndUnknownAction() throws Exception {
        StartedApp app = StartedApp.start();
        // Only the language part of the default locale is reported, so pl-PL gives pl.
        Locale.setDefault(Locale.forLanguageTag("pl-PL"));
        assertEquals("pl", response(app, "getLanguage", "[]").getString("lang"));
        Reply unknown = app.call("DeviceStatus", "nope", "[]");
        // execute returns false for an unknown action, and the reply still carries code internal.
        assertFalse(unknown.handled);
        assertEquals("internal", unknown.json().getString("code"));
    }

    @Test
    public void isModifiedReportsFlagsFromThreadPool() throws Exception {
        StartedApp app = StartedApp.start();
        ShadowBuild.setTags("test-keys");
        JSONObject modified = response(app, "isModified", "[]");
        // A test-keys build yields two flags in this order: TEST_KEYS, and RELEASE_KEYS because
        // the tags lack release-keys.
        assertTrue(modified.getBoolean("modified"));
        assertEquals("[\"TEST_KEYS\",\"RELEASE_KEYS\"]", modified.getJSONArray("flags").toString());
        ShadowBuild.setTags("release-keys");
        JSONObject clean = response(app, "isModified", "[]");
        assertFalse(clean.getBoolean("modified"));
        // A clean build omits the flags key entirely rather than sending an empty array.
        assertFalse(clean.has("flags"));
    }

    @Test
    public void buildTagRules() {
        RootDetectorHelper helper = RootDetectorHelper.getInstance();
        // Each helper property reads Build.TAGS when called, so changing the tags between
        // assertions takes effect on the same instance.
        ShadowBuild.setTags("dev-keys");
        assertTrue(helper.isDetectedDevKeys());
        assertFalse(helper.isDetectedTestKeys());
        assertTrue(helper.isNotFoundReleaseKeys());
        ShadowBuild.setTags("release-keys");
        assertFalse(helper.isDetectedDevKeys() || helper.isDetectedTestKeys() || helper.isNotFoundReleaseKeys());
    }
}
