/*
 * Unchecked exception EncryptedPrefs throws when its encrypted store cannot be created.
 */
package app.secureprefs;

public class EncryptedPrefsException extends RuntimeException {
}
