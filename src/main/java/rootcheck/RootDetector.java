/*
 * Decides whether the device looks rooted by combining three RootDetectorHelper checks with a
 * package lookup for known root-manager apps.
 */
package rootcheck;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telleza.device.status.RootDetectorHelper;

/**
 * Root check used by RootChecker: test-keys builds, su binaries and installed root managers.
 */
public class RootDetector {
    private static final String[] ROOT_MANAGER_PACKAGES = {
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su"
    };

    private final Context context;

    public RootDetector(Context context) {
        this.context = context;
    }

    public boolean isRooted() {
        RootDetectorHelper helper = RootDetectorHelper.getInstance();
        // The checks short-circuit left to right, so the which subprocess and the package lookups
        // run only when the tag and su-path checks have found nothing.
        return helper.isDetectedTestKeys() || helper.isFoundSuBinary() || helper.isSuExists()
                || isRootManagerInstalled();
    }

    private boolean isRootManagerInstalled() {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : ROOT_MANAGER_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for an absent package, so reaching
                // the return means this listed package is installed.
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
