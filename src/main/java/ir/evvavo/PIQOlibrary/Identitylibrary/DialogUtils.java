/*
 * Small helpers for dialogs and text views: stretching a dialog window to full width with height
 * fitted to content, and showing or hiding a PersianTextView.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ir.evvavo.PIQOlibrary.CustomUiObject.PersianTextView;

public class DialogUtils {

    public static void fitDialogWidth(Dialog dialog) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        Window dialogWindow = dialog.getWindow();
        // Copying the current attributes first keeps the window's other settings, so only width
        // and height change.
        p.copyFrom(dialogWindow.getAttributes());
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
    }

    public static void showText(PersianTextView textView, String message) {
        // A null or empty message leaves the view's visibility and text unchanged rather than
        // showing a blank line.
        if (textView != null && message != null && message.length() > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(message);
        }

    }


    public static void hideView (PersianTextView textView) {
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }
}
