/*
 * Drives the StoreVersionGMS getVersion action through the started app against an AppUpdateManager
 * whose static store state each test sets before calling. Each call is expected to answer success
 * with version 0.0.0 whatever the store says. The tests then look at the side effects: update
 * flows recorded by AppUpdateManager, and snackbars found in the activity's view tree.
 */
package org.apache.cordova.store.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.telleza.poland.mobile.auth.bank.prodma.StartedApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** StoreVersionGMS getVersion and the in-app update flow over the Play Store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreVersionGMSTest {
    private StartedApp app;

    @Before
    public void setUp() {
        // The manager's state is static and outlives each test, so it is reset before the app
        // starts; otherwise flows, listeners and counts from earlier tests would leak into the
        // next.
        AppUpdateManager.reset();
        app = StartedApp.start();
    }

    private void getVersion(String options) throws Exception {
        JSONObject reply = app.call("StoreVersionGMS", "getVersion", options).json();
        assertEquals("{\"version\":\"0.0.0\",\"success\":true}", reply.toString());
        // Runs what getVersion posted to the main looper, so flows and snackbars exist before the
        // test looks for them.
        ShadowLooper.idleMainLooper();
    }

    /** The text view and button that a snackbar shows, or null. */
    private static View[] findSnackbar(View view) {
        // Depth-first search for a group whose only two children are a TextView then a Button, the
        // shape the Snackbar class used here builds; the first match in tree order wins, and null
        // means no snackbar is shown.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getChildCount() == 2 && group.getChildAt(0) instanceof TextView && group.getChildAt(1) instanceof Button) {
                return new View[]{group.getChildAt(0), group.getChildAt(1)};
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View[] found = findSnackbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void getVersionWithNoUpdateDoesNothingElse() throws Exception {
        getVersion("[{\"immediateUpdate\":true}]");
        assertTrue(AppUpdateManager.startedFlows.isEmpty());
        assertNull(findSnackbar(app.activity.getWindow().getDecorView()));
        assertFalse(app.call("StoreVersionGMS", "nope", "[]").handled);
    }

    @Test
    public void availableUpdateStartsFlowOfRequestedType() throws Exception {
        // Both types are allowed: immediateUpdate true starts an IMMEDIATE flow on the activity
        // with request code 3400, false starts a FLEXIBLE one, and an empty options object starts
        // none, so only two flows are recorded.
        AppUpdateManager.setUpdate(UpdateAvailability.UPDATE_AVAILABLE, AppUpdateType.IMMEDIATE, AppUpdateType.FLEXIBLE);
        getVersion("[{\"immediateUpdate\":true}]");
        getVersion("[{\"immediateUpdate\":false}]");
        getVersion("[{}]");
        assertEquals(2, AppUpdateManager.startedFlows.size());
        Object[] immediate = AppUpdateManager.startedFlows.get(0);
        assertEquals(AppUpdateType.IMMEDIATE, immediate[0]);
        assertSame(app.activity, immediate[1]);
        assertEquals(3400, immediate[2]);
        assertEquals(AppUpdateType.FLEXIBLE, AppUpdateManager.startedFlows.get(1)[0]);
        // With only FLEXIBLE allowed, the two calls add a single flow, and it is FLEXIBLE.
        AppUpdateManager.setUpdate(UpdateAvailability.UPDATE_AVAILABLE, AppUpdateType.FLEXIBLE);
        getVersion("[{\"immediateUpdate\":true}]");
        getVersion("[{\"immediateUpdate\":false}]");
        assertEquals(3, AppUpdateManager.startedFlows.size());
        assertEquals(AppUpdateType.FLEXIBLE, AppUpdateManager.startedFlows.get(2)[0]);
    }

    @Test
    public void developerTriggeredUpdateShowsSnackbarThatCompletes() throws Exception {
        // An update already in progress shows a snackbar with the caller's texts, and clicking its
        // button calls completeUpdate once.
        AppUpdateManager.setUpdate(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS);
        getVersion("[{\"contentText\":\"Ready\",\"submitBtnText\":\"Install\"}]");
        View[] snackbar = findSnackbar(app.activity.getWindow().getDecorView());
        assertEquals("Ready", ((TextView) snackbar[0]).getText().toString());
        assertEquals("Install", ((Button) snackbar[1]).getText().toString());
        snackbar[1].performClick();
        assertEquals(1, AppUpdateManager.completeUpdateCalls);
    }

    @Test
    public void downloadedInstallStateShowsDefaultSnackbar() throws Exception {
        // Even with no update available, getVersion leaves an install listener registered, so a
        // DOWNLOADED state shows a snackbar with the default text and button.
        getVersion("[{}]");
        AppUpdateManager.sendInstallState(InstallStatus.DOWNLOADED);
        View[] snackbar = findSnackbar(app.activity.getWindow().getDecorView());
        assertEquals("An update has just been downloaded.", ((TextView) snackbar[0]).getText().toString());
        assertEquals("Update", ((Button) snackbar[1]).getText().toString());
    }

    @Test
    public void storeVersionUtilsRules() throws Exception {
        // Any storeType but APP_GALLERY, or none, falls back to GOOGLE_PLAY; updateType maps
        // immediateUpdate to the constants and throws JSONException when it is missing.
        assertEquals("APP_GALLERY", StoreVersionUtils.getStoreType(new JSONArray("[{\"storeType\":\"APP_GALLERY\"}]")));
        assertEquals("GOOGLE_PLAY", StoreVersionUtils.getStoreType(new JSONArray("[{\"storeType\":\"OTHER\"}]")));
        assertEquals("GOOGLE_PLAY", StoreVersionUtils.getStoreType(new JSONArray("[{}]")));
        assertEquals(AppUpdateType.IMMEDIATE, StoreVersionUtils.updateType(new JSONArray("[{\"immediateUpdate\":true}]")));
        assertEquals(AppUpdateType.FLEXIBLE, StoreVersionUtils.updateType(new JSONArray("[{\"immediateUpdate\":false}]")));
        try {
            StoreVersionUtils.updateType(new JSONArray("[{}]"));
            throw new AssertionError("missing immediateUpdate accepted");
        } catch (org.json.JSONException expected) {
            // immediateUpdate is required
        }
    }
}
