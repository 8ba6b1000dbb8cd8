/*
 * Switches a PersianTextView between an active look and a greyed-out one, always setting enabled
 * state, background and text colour together.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.graphics.Color;

import ir.evvavo.PIQOlibrary.CustomUiObject.PersianTextView;
import ir.evvavo.PIQOlibrary.R;

public class ButtonStyles {

    public static void enableButton(PersianTextView button) {
        button.setEnabled(true);
        button.setBackgroundResource(R.drawable.button_curve_bg);
        button.setTextColor(Color.WHITE);
    }

    /**
     * Disabling also swaps the background and greys the text, so the view looks inactive as well
     * as ignoring taps.
     */
    public static void disableButton(PersianTextView button) {
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.deactive_button_curve_bg);
        button.setTextColor(Color.parseColor("#9b9b9b"));
    }
}
