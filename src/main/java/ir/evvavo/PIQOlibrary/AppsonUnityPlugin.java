/*
 * Gives a Unity host one lazily created instance through which it hands its activity to
 * Appson.init, so the library's shared Appson.mContext becomes that activity.
 */
package ir.evvavo.PIQOlibrary;

import android.app.Activity;
import android.util.Log;

public class AppsonUnityPlugin extends Appson {

    public static AppsonUnityPlugin instance = null;
    public static AppsonUnityPlugin getInstance() {
        if (instance == null) {
            instance = new AppsonUnityPlugin();
        }
        return instance;
    }

    public void initializeUnityClient(Activity activity) {
        try {
            super.init(activity);
        } catch (NullPointerException e) {
            Log.e("AppsOn", "Exception in initialize AppsOn: " + e);
        }
    }

}
