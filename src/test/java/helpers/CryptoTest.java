/*
 * Robolectric tests for the crypto helpers: AES-CCM sealing with associated data, key-store
 * encryption keyed by alias, and encrypted SharedPreferences. Each test checks a round trip. The
 * tests also check that altered input fails, that stored data gives no plaintext away, and that
 * older key-store ciphertexts still decrypt.
 */
package helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import app.crypto.AesCcmCipher;
import app.crypto.KeyStoreHelper;
import app.secureprefs.EncryptedPrefs;

import keystore.AndroidKeyStoreStandIn;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** app.crypto and app.secureprefs. */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    private static byte[] field(JSONObject object, String name) throws Exception {
        // Decodes a string field with Base64 DEFAULT; a missing name throws JSONException.
        return Base64.decode(object.getString(name), Base64.DEFAULT);
    }

    @Test
    public void aesCcmEncryptThenDecrypt() throws Exception {
        // encrypt returns the key at top level and, under value, the iv, ciphertext, mode and
        // associated data, each Base64 except mode.
        JSONObject sealed = AesCcmCipher.encrypt("secret".getBytes(StandardCharsets.UTF_8), "adata".getBytes(StandardCharsets.UTF_8));
        JSONObject value = sealed.getJSONObject("value");
        byte[] key = field(sealed, "key");
        byte[] iv = field(value, "iv");
        byte[] ct = field(value, "ct");
        assertEquals("CCM", value.getString("mode"));
        assertEquals("secret", AesCcmCipher.decrypt(ct, key, iv, field(value, "adata")));
        try {
            // Different associated data must fail with BadPaddingException rather than return
            // text.
            AesCcmCipher.decrypt(ct, key, iv, "other".getBytes(StandardCharsets.UTF_8));
            fail("changed adata decrypted");
        } catch (BadPaddingException expected) {
            // authentication fails
        }
        // Flips the low bit of the first ciphertext byte, so authentication must reject it.
        ct[0] ^= 1;
        try {
            AesCcmCipher.decrypt(ct, key, iv, field(value, "adata"));
            fail("changed ct decrypted");
        } catch (BadPaddingException expected) {
            // authentication fails
        }
    }

    @Test
    public void keyStoreHelperKeepsOneKeyPerAlias() throws Exception {
        AndroidKeyStoreStandIn.install();
        Context context = RuntimeEnvironment.getApplication();
        KeyStoreHelper.ensureKey(context, "alias");
        byte[] encrypted = KeyStoreHelper.encrypt("pin".getBytes(StandardCharsets.UTF_8));
        // ISO_8859_1 maps each byte to one char, so this finds the plaintext bytes anywhere in the
        // output.
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("pin"));
        // A second call for the same alias keeps the key, which the later decryption of the
        // earlier output shows.
        KeyStoreHelper.ensureKey(context, "alias");
        assertArrayEquals("pin".getBytes(StandardCharsets.UTF_8), KeyStoreHelper.decrypt(encrypted));
        // Encrypting the same text twice gives different bytes, so the output is not fixed by the
        // plaintext alone.
        assertFalse(Arrays.equals(encrypted, KeyStoreHelper.encrypt("pin".getBytes(StandardCharsets.UTF_8))));
        // A message written with the former fixed nonce still decrypts.
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Uses a 128-bit tag and a 12-byte nonce, encrypting directly under the alias's key taken
        // from the key store.
        cipher.init(Cipher.ENCRYPT_MODE, store.getKey("alias", null), new GCMParameterSpec(128, "blablablabla".getBytes()));
        // decrypt receives only the bare GCM output, with no nonce attached, and must still
        // recover the text.
        assertArrayEquals("old".getBytes(), KeyStoreHelper.decrypt(cipher.doFinal("old".getBytes())));
    }

    @Test
    public void encryptedPrefsStoreNothingInClearText() {
        AndroidKeyStoreStandIn.install();
        Context context = RuntimeEnvironment.getApplication();
        EncryptedPrefs prefs = new EncryptedPrefs(context);
        prefs.putString(context, "token", "abc123");
        prefs.putString(context, "user", "jan");
        assertEquals("abc123", prefs.getString(context, "token"));
        assertTrue(prefs.getAllKeys(context).contains("token"));
        // Reads the raw preferences file, named by the package name plus _encrypted, which must
        // contain neither the key name nor the value.
        String plain = context.getSharedPreferences(context.getPackageName() + "_encrypted", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(plain.contains("token") || plain.contains("abc123"));
        prefs.remove(context, "token");
        // After remove, getString answers null rather than an empty string.
        assertNull(prefs.getString(context, "token"));
        prefs.clear2(context);
        // clear2 leaves no keys behind.
        assertTrue(prefs.getAllKeys(context).isEmpty());
    }
}
