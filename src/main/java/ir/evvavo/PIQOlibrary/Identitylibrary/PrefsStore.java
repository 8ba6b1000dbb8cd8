/*
 * Reads and writes string values in the preferences of the PreferencesHolder singleton, and
 * removes a fixed set of session keys in one call.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

public class PrefsStore {


    protected static void putValue(String key, String value) {
        // apply() commits asynchronously: getValue sees the new value at once, while the write to
        // disk happens later.
        PreferencesHolder.getInstance().preferences.edit().putString(key, value).apply();
    }

    public static String getValue(String key) {
        // A missing key yields an empty string rather than null, so callers test for emptiness.
        return PreferencesHolder.getInstance().preferences.getString(key, "");
    }

    protected static void clearAll(){
        // Each key is removed in its own edit; keys not named here survive clearAll.
        PreferencesHolder.getInstance().preferences.edit().remove("appId").apply();
        PreferencesHolder.getInstance().preferences.edit().remove("userVerificationId").apply();
        PreferencesHolder.getInstance().preferences.edit().remove("userPhoneNumber").apply();
        PreferencesHolder.getInstance().preferences.edit().remove("userEmailAddress").apply();
        PreferencesHolder.getInstance().preferences.edit().remove("userAccountId").apply();
        PreferencesHolder.getInstance().preferences.edit().remove("tokenId").apply();
        PreferencesHolder.getInstance().preferences.edit().remove("userPublicKey").apply();
        PreferencesHolder.getInstance().preferences.edit().remove("userPassword").apply();
    }
}
