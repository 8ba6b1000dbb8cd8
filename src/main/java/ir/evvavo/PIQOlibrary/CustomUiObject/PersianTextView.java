/*
 * A TextView that applies the IRANSans font from the app's assets/fonts folder at construction, as
 * used for LoadingDialog's message. Both constructors repeat the same steps, and any Throwable
 * from loading the asset is swallowed so the view keeps its default typeface.
 */
package ir.evvavo.PIQOlibrary.CustomUiObject;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class PersianTextView extends TextView {

    public PersianTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Typeface myFont =Typeface.createFromAsset(context.getAssets(), "fonts/IRANSans.ttf");
            this.setTypeface(myFont);
        } catch (Throwable ex) {
            // keep the default typeface
        }
    }

    public PersianTextView(Context context) {
        super(context);
        try {
            Typeface myFont = Typeface.createFromAsset(context.getAssets(), "fonts/IRANSans.ttf");
            this.setTypeface(myFont);
        } catch (Throwable ex) {
            // keep the default typeface
        }
    }
}
