/*
 * Asks Android for a set of runtime permissions and turns the answer into a map from permission
 * name to granted flag. Before launching, checkPermissions can answer at once when every requested
 * permission is already granted. Otherwise the companion builds the request Intent, which carries
 * the names under the PERMISSIONS extra, and parseResult reads back the names and grant codes from
 * the matching extras.
 */
package activity.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import androidx.core.content.ContextCompat;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import support.collections.MapsKt;

public final class RequestMultiplePermissions extends ActivityResultContract {
    public static final Companion companion = new Companion();

    /** Vytvori intent na vyziadanie povoleni **/
    @Override
    public Intent createIntent(Context context, Object input){
        return this.createRequestIntent(
                context,
                (String[]) input);
    }

    @Override
    public SynchronousResult getSynchronousResult(
            Context context,
            Object input
    ){
        return this.checkPermissions(
              context,
              (String[]) input
        );
    }

    public Intent createRequestIntent(Context context, String[] input){
        Intent intent =  companion.buildRequestIntent(input);
        return intent;
    }

    public SynchronousResult checkPermissions(
            Context context,
            String[] input) {
        // An empty request is answered synchronously with an empty map.
        if (input.length == 0) {
            return new SynchronousResult(MapsKt.emptyMap());
        } else {
            String[] permissions = input;
            int permissionsSize = input.length;

            String p;
            for (int permissionsIndex = 0; permissionsIndex < permissionsSize; ++permissionsIndex) {
                p = permissions[permissionsIndex];
                // One permission not yet granted ends the check with null, meaning no synchronous
                // result; the map is built only once the whole array passes.
                if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
            }
            // coerceAtLeast keeps the initial capacity at 16 or more, so even a request for three
            // permissions starts with at least 16 slots.
            int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16);
            LinkedHashMap result = new LinkedHashMap(capacity);

            for (int permissionsIndex = 0; permissionsIndex < permissionsSize; ++permissionsIndex) {
                p = permissions[permissionsIndex];
                // Every entry is true here because the loop above already confirmed each grant;
                // insertion order follows the input array.
                result.put(p, true);
            }
            return new SynchronousResult(result);
        }
    }
    // na odpoved
    // result sa ulozi do map
    @Override
    public Map parseResult(int resultCode, Intent intent){

        // prevod na mapu
        if(resultCode != Activity.RESULT_OK) return MapsKt.emptyMap();
        // A missing result Intent, like a non-OK result code, is reported as an empty map rather
        // than as denials.
        if(intent == null ) return MapsKt.emptyMap();
        String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");

        // vytvori skupinu bool dat-> ci dane povolenie je alebo nie
        if(grantResults != null && permissions != null){
            Collection grantState = new ArrayList(grantResults.length);
            for (int grantResult : grantResults) {
                // Each code maps to true only when it equals PERMISSION_GRANTED, so grant results
                // {0, -1} for names {A, B} become A=true, B=false.
                grantState.add(grantResult == PackageManager.PERMISSION_GRANTED);
            }
            // zip pairs names and flags by position and stops at the shorter list, so extra names
            // or codes are dropped.
            return MapsKt.toMap(CollectionsKt.zip(ArraysKt.asList(permissions), grantState));
        } else {
            return MapsKt.emptyMap();
        }
    }


    public static final class Companion {
        public final Intent buildRequestIntent(String[] input){
            Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            return intent;
        }


        private Companion() {
        }
    }

}
