/*
 * Lazily creates one shared holder whose preferences are an AppPreferences built from the first
 * context passed to init; later init calls replace the stored context but keep the existing
 * preferences.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHolder {

    private static PreferencesHolder instance = null;

    protected SharedPreferences preferences;
    Context mContext;

    protected PreferencesHolder() {

    }

    protected static PreferencesHolder getInstance() {
        if (instance == null) {
            instance = new PreferencesHolder();
        }
        return instance;
    }

    protected void init(Context context) {
        this.mContext = context;
        if (preferences == null) {
            preferences = new AppPreferences(mContext);
        }
    }

}
