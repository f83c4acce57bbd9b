/*
 * Performs AES in CCM mode through one shared Cipher instance. encrypt makes a fresh 256-bit key
 * for each call and lets the provider pick the nonce. It returns that key in Base64 beside a JSON
 * envelope holding the nonce, associated data and ciphertext. decrypt takes the raw key, nonce,
 * associated data and ciphertext back and returns the plaintext as a String. Both paths lock the
 * shared cipher, because another thread must not initialise it between this call's init and
 * doFinal.
 */
package app.crypto;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AesCcmCipher {

    /**
     * Created once when the class loads; if the transformation is unavailable, createCipher's
     * IllegalStateException surfaces as an ExceptionInInitializerError on first use of the class.
     */
    private static final Cipher cipher = createCipher();

    public static String decrypt(
            byte[] ct,
            byte[] key,
            byte[] iv,
            byte[] adata) throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        synchronized (cipher) {
            initCipher(Cipher.DECRYPT_MODE, secretKey, iv, adata);
            // The plaintext bytes become a String in the platform default charset; a tag mismatch
            // over associated data or ciphertext makes doFinal throw instead.
            return new String(cipher.doFinal(ct));
        }
    }

    public static JSONObject encrypt(
            byte[] toEncrypt,
            byte[] adata
    ) throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            JSONException {
        SecretKeySpec secretKey;
        byte[] ct;
        byte[] generatedIv;
        byte[] symEncodedKey;

        synchronized (cipher) {
            secretKey = generateAesKey();
            symEncodedKey = secretKey.getEncoded();
            // A null nonce selects the two-argument init, so the provider generates the nonce,
            // which getIV then reads back for the envelope.
            initCipher(Cipher.ENCRYPT_MODE, secretKey, null, adata);

            generatedIv = cipher.getIV();

            ct = cipher.doFinal(toEncrypt);
        }

        JSONObject value = new JSONObject();
        value.put("iv", Base64.encodeToString(generatedIv, Base64.DEFAULT));
        value.put("v", Integer.toString(1));
        // Stored as a string and matches the 256 bits used in generateAesKey.
        value.put("ks", Integer.toString(256));
        value.put("cipher", "AES");
        value.put("mode", "CCM");
        value.put("adata", Base64.encodeToString(adata, Base64.DEFAULT));
        value.put("ct", Base64.encodeToString(ct, Base64.DEFAULT));

        JSONObject result = new JSONObject();
        result.put("key", Base64.encodeToString(symEncodedKey, Base64.DEFAULT));
        result.put("value", value);
        result.put("native", true);

        return result;
    }

    private static SecretKeySpec generateAesKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256, new SecureRandom());
        Key key = keyGenerator.generateKey();
        return new SecretKeySpec(key.getEncoded(), "AES");
    }

    private static Cipher createCipher() {
        try {
            return Cipher.getInstance("AES/CCM/NoPadding");
        } catch (Exception e) {
            throw new IllegalStateException("AES/CCM/NoPadding is not available", e);
        }
    }

    private static void initCipher(int mode, Key secretKey, byte[] iv, byte[] adata)
            throws InvalidAlgorithmParameterException, InvalidKeyException {

        if (iv != null) {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(mode, secretKey, ivParameterSpec);
        } else {
            cipher.init(mode, secretKey);
        }

        // The associated data is fed after every init and before doFinal; decrypt must receive the
        // same bytes encrypt stored under adata.
        cipher.updateAAD(adata);
    }
}
