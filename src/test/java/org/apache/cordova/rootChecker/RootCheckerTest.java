/*
 * Checks RootChecker through the started app's call path, and RootDetector directly. The test
 * expects checkDevice to answer true when the build carries test-keys tags or the app is flagged
 * debuggable, and false otherwise. Unknown actions stay unhandled.
 */
package org.apache.cordova.rootChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.telleza.poland.mobile.auth.bank.prodma.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import rootcheck.RootDetector;

/** RootChecker on the started app, and RootDetector's rules. */
@RunWith(RobolectricTestRunner.class)
public class RootCheckerTest {
    private StartedApp app;

    @Before
    public void setUp() {
        app = StartedApp.start();
        // Release tags are set before each test, so checkDevice starts from a build the test
        // expects to read as not rooted.
        ShadowBuild.setTags("release-keys");
    }

    private String checkDevice() throws Exception {
        return app.call("RootChecker", "checkDevice", "[]").text();
    }

    @Test
    public void startDropsObscuredTouches() {
        assertTrue(app.webView.getView().getFilterTouchesWhenObscured());
    }

    @Test
    public void checkDeviceAnswersDetectorOrTrueWhenDebuggable() throws Exception {
        assertEquals("false", checkDevice());
        ShadowBuild.setTags("test-keys");
        assertEquals("true", checkDevice());
        ShadowBuild.setTags("release-keys");
        shadowOf(app.activity.getPackageManager()).getInternalMutablePackageInfo(app.activity.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("true", checkDevice());
        assertFalse(app.call("RootChecker", "nope", "[]").handled);
    }

    @Test
    public void rootManagerPackageMeansRooted() {
        RootDetector detector = new RootDetector(app.activity);
        assertFalse(detector.isRooted());
        // Installing a package under this name in the shadow package manager is enough for the
        // same detector to report rooted, with no new detector.
        PackageInfo magisk = new PackageInfo();
        magisk.packageName = "com.topjohnwu.magisk";
        shadowOf(app.activity.getPackageManager()).installPackage(magisk);
        assertTrue(detector.isRooted());
    }
}
