package ir.evvavo.PIQOlibrary.util;

import android.content.Context;

public class Utils {

    /**
     * Density-independent pixels times the display density, as whole pixels.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
