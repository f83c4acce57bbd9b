package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX AppCompat's AppCompatActivity: the real one needs generated R classes and
 * AndroidX resources that Debian's aapt cannot link. A plain Activity, so that CordovaActivity runs.
 */
public class AppCompatActivity extends Activity {
}
