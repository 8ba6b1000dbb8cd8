/*
 * Requests a password-reset email for the address stored under "userEmailAddress" by posting it to
 * the accounts reset-start endpoint through RequestManager. On either outcome the reset text view
 * is re-enabled if it exists. Success shows a long toast. Failure passes the message to the
 * listener and shows the text the listener returns in the password dialog's error view.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

public class EmailSender {

    private static Context mContext;


    protected static void sendResetEmail(Context context, final IdentityListener listener) {
        // The context is kept in a static field so the anonymous callback can use it for the toast
        // after the request finishes; each later call replaces it.
        mContext = context;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("email", PrefsStore.getValue("userEmailAddress"));

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccessRequest(String response) {
                if (PasswordDialogs.resetPasswordTextView != null)
                    ButtonStyles.enableButton(PasswordDialogs.resetPasswordTextView);
                Toast.makeText(mContext, "ایمیل حاوی لینک بازنشانی کلمه عبور برای شما ارسال شد.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailedRequest(String message) {
                if (PasswordDialogs.resetPasswordTextView != null)
                    ButtonStyles.enableButton(PasswordDialogs.resetPasswordTextView);
                DialogUtils.showText(PasswordDialogs.errTextView, listener.onErrorResponse(null, message));
            }
        };

        RequestManager requestManager = new RequestManager(ApiEndpoints.accountsBaseUrl + ApiEndpoints.resetPasswordStartPath, parameters, callback, mContext);
        // Execute passes no path values; RequestTask runs the POST in the background and calls the
        // callback on the main thread.
        requestManager.new RequestTask().execute();
    }
}
