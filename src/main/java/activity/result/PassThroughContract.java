/*
 * Hands a caller-built Intent back unchanged for launching, and wraps the returned result code and
 * data Intent in an ActivityResult without inspecting them.
 */
package activity.result;

import android.content.Context;
import android.content.Intent;

public final class PassThroughContract extends ActivityResultContract {
    public static final Companion companion = new Companion();
    @Override
    public Intent createIntent(Context context, Object input){
        // The input must be an Intent; any other type throws ClassCastException here.
        return this.passThroughIntent(context, (Intent) input);
    }


    public Intent passThroughIntent(Context context, Intent input){
        return input;
    }

    @Override
    public androidx.activity.result.ActivityResult parseResult(int resultCode, Intent intent){
        return new androidx.activity.result.ActivityResult(resultCode, intent);
    }

    public static final class Companion {
        private Companion(){}
    }
}
