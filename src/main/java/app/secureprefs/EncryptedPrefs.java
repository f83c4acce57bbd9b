/*
 * Wraps an EncryptedSharedPreferences store named after the app package plus "_encrypted". Its
 * keys are encrypted with AES256-SIV and its values with AES256-GCM, under an AES256-GCM master
 * key. The constructor creates the store, so the initPrefs call at the start of every method
 * returns at once afterwards. Writes use apply, which queues the change and returns before it
 * reaches disk.
 */
package app.secureprefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.util.Set;

public class EncryptedPrefs {

    private SharedPreferences prefs;

    public EncryptedPrefs(Context context) {
        initPrefs(context);
    }

    private void initPrefs(Context context) {
        if (prefs != null)
            return;

        try {
            prefs = EncryptedSharedPreferences.create(
                    context,
                    String.format("%s_encrypted", context.getPackageName()),
                    new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            // Every creation failure, master key problems included, turns into this unchecked
            // exception.
            throw new EncryptedPrefsException();
        }
    }

    public void remove(Context context, String key) {
        initPrefs(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    public void clear2(Context context) {
        initPrefs(context);

        SharedPreferences.Editor editor = prefs.edit();
        // Removes every entry of this encrypted store only.
        editor.clear();
        editor.apply();
    }

    public String getString(Context context, String key) {
        initPrefs(context);

        // Returns null when the key is absent.
        return prefs.getString(key, null);
    }

    public Set getAllKeys(Context context) {
        initPrefs(context);

        return prefs.getAll().keySet();
    }

    public void putString(Context context, String key, String value) {
        initPrefs(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
