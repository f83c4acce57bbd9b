/*
 * Reads store type and in-app update type from the first object of a Cordova options array, using
 * the keys in StoreVersionConst.
 */
package org.apache.cordova.store.version;

import com.google.android.play.core.install.model.AppUpdateType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreVersionUtils {
    public static final String GET_VERSION  = "getVersion";
    public static final String GOOGLE_PLAY_STORE_TYPE  = "GOOGLE_PLAY";
    public static final String APP_GALLERY_STORE_TYPE  = "APP_GALLERY";

    private StoreVersionUtils(){}

    /**
     * Returns APP_GALLERY only for the exact value "APP_GALLERY". Any other value, such as
     * "app_gallery", or a missing key gives GOOGLE_PLAY. Throws JSONException when index 0 holds
     * no object.
     */
    public static String getStoreType(final JSONArray options) throws JSONException {
        JSONObject jsonObj = options.getJSONObject(0);

        if(jsonObj.has(StoreVersionConst.STORE_TYPE.getName())) {
            String storeType = jsonObj.getString(StoreVersionConst.STORE_TYPE.getName());

            if(APP_GALLERY_STORE_TYPE.equals(storeType))
                return APP_GALLERY_STORE_TYPE;
            else
                return GOOGLE_PLAY_STORE_TYPE;
        }else {
            return GOOGLE_PLAY_STORE_TYPE;
        }
    }

    /**
     * getBoolean throws JSONException when immediateUpdate is missing, so callers must supply it.
     * true maps to IMMEDIATE and false to FLEXIBLE.
     */
    public static int updateType(final JSONArray options) throws JSONException {
        JSONObject jsonObj = options.getJSONObject(0);

        boolean immediateUpdate = jsonObj.getBoolean(StoreVersionConst.IMMEDIATE_FLAG.getName());
        int updateType = AppUpdateType.FLEXIBLE;
        if(immediateUpdate){
            updateType = AppUpdateType.IMMEDIATE ;
        }

        return updateType;
    }
}
