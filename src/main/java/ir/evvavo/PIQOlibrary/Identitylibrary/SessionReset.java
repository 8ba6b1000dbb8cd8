/*
 * Resets a user session. Preferences are bound to the context and wiped, and the login and
 * network-request flags are cleared so a new start or send is accepted. The phone and email
 * dialogs' error texts are also hidden.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.content.Context;

/**
 * clears the current user session
 */
public class SessionReset {

    /**
     * Clears the stored preferences, resets the login state and hides the error texts
     * of the login dialogs.
     *
     * @param context application context
     */
    protected static void clearSession(Context context) {
        PreferencesHolder.getInstance().init(context);
        PrefsStore.clearAll();
        LoginManager.isLoginInProgress = false;
        DialogUtils.hideView(PhoneLoginDialog.errTextView);
        DialogUtils.hideView(PhoneVerificationDialog.errTextView);
        DialogUtils.hideView(EmailLoginDialog.errTextView);
        Identity.onGoingNetworkRequest = false;
    }
}
