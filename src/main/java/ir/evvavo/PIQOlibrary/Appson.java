package ir.evvavo.PIQOlibrary;

import android.content.Context;

public class Appson {

    /**
     * Application Context variable
     */
    public static Context mContext;

    /**
     * Context init for PIQO library
     *
     * @param context context used by the library
     */
    public static void init(Context context) {
        // Replaces any earlier context. Pass an Activity, because PurchaseFlow casts this value to
        // Activity and dialogs are built on it.
        mContext = context;
    }
}
