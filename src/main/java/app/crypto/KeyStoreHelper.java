/*
 * Encrypts and decrypts byte arrays with a key held in the Android keystore. ensureKey opens the
 * keystore, creates the key for an alias when it is missing, and caches it in static fields.
 * encrypt and decrypt then use whichever key the latest ensureKey call loaded, so ensureKey must
 * run first and every caller shares that cache. On the AES path, output is a random 12-byte GCM
 * nonce followed by ciphertext and tag, and decrypt also accepts older data that has no nonce
 * prefix.
 */
package app.crypto;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.security.auth.x500.X500Principal;

public abstract class KeyStoreHelper {

    /**
     * Chooses between the AES/GCM and RSA paths in every method; it is fixed to true.
     */
    private static final Boolean useAesKeys = true;
    private static final Integer keyValidityYears = 100;
    /**
     * Nonce length in bytes, which is also the size of the prefix encrypt writes and decrypt
     * strips.
     */
    private static final int GCM_IV_LENGTH = 12;

    private static KeyStore keyStore;

    private static KeyStore.PrivateKeyEntry privateKeyEntry;
    /**
     * Set only by loadKey; null until ensureKey succeeds, and replaced whenever ensureKey loads
     * another alias.
     */
    private static SecretKey secretKey;

    public static byte[] decrypt(byte[] encrypted)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (useAesKeys) {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            try {
                // Takes the first 12 bytes as the nonce and the rest as ciphertext plus 128-bit
                // tag; only an AEADBadTagException falls through to the older layout, and any
                // other failure propagates.
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, encrypted, 0, GCM_IV_LENGTH));
                return cipher.doFinal(encrypted, GCM_IV_LENGTH, encrypted.length - GCM_IV_LENGTH);
            } catch (AEADBadTagException e) {
                // Written before each message carried its own nonce.
            }
            // Older layout: the whole input is ciphertext and tag, decrypted with a constant
            // nonce.
            GCMParameterSpec spec = new GCMParameterSpec(128, "blablablabla".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
            byte[] result = cipher.doFinal(encrypted);
            return result;
        } else {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());

            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(encrypted), cipher);
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte) nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i).byteValue();
            }

            return bytes;
        }
    }

    public static byte[] encrypt(byte[] raw)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (useAesKeys) {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A fresh nonce for every message, sent in front of the ciphertext.
            byte[] iv = new byte[GCM_IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            // setRandomizedEncryptionRequired(false) in buildAesSpec is what lets the keystore key
            // accept this caller-chosen nonce.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
            ByteArrayOutputStream enc = new ByteArrayOutputStream();
            enc.write(iv);
            // Example: 5 bytes of input give 12 nonce bytes, then 5 ciphertext bytes and a 16-byte
            // tag, 33 bytes in all.
            enc.write(cipher.doFinal(raw));
            return enc.toByteArray();
        } else {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
            cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(
                    outputStream, cipher);
            cipherOutputStream.write(raw);
            cipherOutputStream.close();
            return outputStream.toByteArray();
        }
    }

    /**
     * Generates the key inside AndroidKeyStore under the alias; nothing is returned because
     * loadKey reads it back from the store afterwards.
     */
    private static void createKey(Context context, String alias)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        AlgorithmParameterSpec spec;
        if (useAesKeys) {
            spec = buildAesSpec(alias);
        } else {
            spec = buildRsaSpec(context, alias);
        }

        if (useAesKeys) {
            KeyGenerator keyGen = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore"
            );
            keyGen.init(spec);
            keyGen.generateKey();
        } else {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA,
                    "AndroidKeyStore"
            );
            kpg.initialize(spec);
            kpg.generateKeyPair();
        }
    }

    /**
     * The resulting key can only be used with GCM and no padding, for both encryption and
     * decryption.
     */
    private static AlgorithmParameterSpec buildAesSpec(String alias) {
        return new KeyGenParameterSpec
                .Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
        )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(false)
                .build();
    }

    private static AlgorithmParameterSpec buildRsaSpec(Context context, String alias)
            throws NoSuchAlgorithmException {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The self-signed certificate is valid from now until keyValidityYears (100) years later.
        end.add(Calendar.YEAR, keyValidityYears);

        return new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal(String.format(
                        "CN=%s, OU=%s",
                        alias,
                        context.getPackageName()
                )))
                .setSerialNumber(
                        BigInteger.ONE
                )
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .setKeySize(2048)
                .setKeyType("RSA")
                .build();
    }

    /**
     * Any failure, including a null or wrong-typed entry in loadKey, is rethrown as
     * IllegalStateException naming the alias.
     */
    public static void ensureKey(Context context, String alias) {
        try {
            loadKeyStore();
            if (!keyStore.containsAlias(alias)) {
                createKey(context, alias);
            }
            loadKey(alias);
        } catch (Exception e) {
            throw new IllegalStateException("No keystore key for " + alias, e);
        }
    }

    private static void loadKeyStore()
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // Replaces the cached keystore on every call; the Android keystore is opened with
        // load(null), as it takes no stream or password.
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
    }

    private static void loadKey(String alias)
            throws IOException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableEntryException, CertificateException {
        if (KeyStoreHelper.keyStore == null) {
            loadKeyStore();
        }
        if (useAesKeys) {
            // No protection parameter is passed, and the cast assumes the alias holds a secret-key
            // entry.
            KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) KeyStoreHelper.keyStore.getEntry(alias, null);
            secretKey = entry.getSecretKey();
        } else {
            KeyStoreHelper.privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        }
    }
}
