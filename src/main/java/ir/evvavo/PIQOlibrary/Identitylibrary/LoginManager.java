/*
 * Runs the login flow. start does one of three things: it verifies a stored token, fetches the
 * application public key first when that key is missing, or opens the phone, email or chooser
 * dialog according to the preferred type. Every step reports back through the shared callback,
 * which maps server error descriptions to user messages, clears the session on fatal errors and
 * forwards success, failure or cancel to the stored listener. State lives in static fields set by
 * start, and isLoginInProgress keeps a second flow from starting; it is cleared when the flow
 * ends, either here or by SessionReset. Dialogs opened along the way are pushed on DialogStack, so
 * one dismissAll closes them together.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import ir.evvavo.PIQOlibrary.Appson;
import ir.evvavo.PIQOlibrary.CustomUiObject.PersianTextView;
import ir.evvavo.PIQOlibrary.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decides on what type of “First Time Log In Scheme” is presented and creates a sequence of UIs to cover user’s choices and login flow for each of them.
 */
public class LoginManager {

    /**
     * advertises if a login process is currently running in the library
     */
    public static boolean isLoginInProgress = false;

    /**
     * a reference to the last set context
     */
    private static Context mContext;

    /**
     * Log tag of the Login Manager class
     */
    private static String TAG = "LOGIN CLASS";

    /**
     * the preferred login type
     */
    private static int loginType;

    /**
     * extra info passed when the login process was started
     */
    private static String extra;

    /**
     * a simple dialog to choose login type
     */
    private static Dialog loginTypeDialog;

    /**
     * two buttons of the loginType dialog cached in memory
     */
    private static PersianTextView logInByEmailTextView, logInByPhoneTextView;

    /**
     * Listener callback of the library user
     */
    private static LoginListener listener;

    /**
     * starts the login process: verifies a stored token or shows a login dialog
     *
     * @param context     application context
     * @param type        preferred login type
     * @param loginListener  Listener callback of the library user
     * @param requestExtra extra info
     */
    protected static void start(Context context, final int type, LoginListener loginListener, String requestExtra) {
        // A call made while a flow is running is ignored entirely, so its listener never hears
        // back.
        if (!isLoginInProgress) {
            isLoginInProgress = true;
            mContext = context;
            listener = loginListener;
            loginType = type;
            extra = requestExtra;
            // Preferences are bound to the context before any PrefsStore read below. The dialog
            // stack is reset, and the phone verifier gets the same context.
            PreferencesHolder.getInstance().init(mContext);
            DialogStack.init();
            PhoneVerifier.setContext(mContext);
            // A stored tokenId means an earlier login, so it is verified instead of asking again.
            // Verification needs userPublicKey, so a missing key is fetched first and verification
            // continues from fetchPublicKey.
            if (PrefsStore.getValue("tokenId").length() > 0) {
                if (PrefsStore.getValue("userPublicKey").length() > 0) {
                    TokenVerifier.verifyLogin(callback);
                } else fetchPublicKey();
            } else {
                // With no stored token, the preferred type opens the phone or email dialog
                // directly, passing false, whereas the chooser opens those same dialogs with true.
                // Any other type shows the chooser.
                if (loginType == Identity.PHONE_LOGIN) PhoneLoginDialog.showLoginDialog(context, callback, false);
                else if (loginType == Identity.EMAIL_LOGIN) EmailLoginDialog.showEmailDialog(context, callback, false);
                else createLoginTypeDialog().show();
            }
        }
    }

    /**
     * starts the login with the login type chooser on the library-wide context and hands the
     * token on to the caller
     *
     * @param loginListener listener of the caller
     */
    public static void login(final ir.evvavo.PIQOlibrary.Interface.LoginListener loginListener) {
        // Adapter for the public listener interface. It starts on the library-wide Appson context
        // with OPTIONAL_LOGIN and no extra, and on success forwards only the token, dropping the
        // account id and phone number.
        start(Appson.mContext, Identity.OPTIONAL_LOGIN, new LoginListener() {
            @Override
            public void onSuccess(String token, String userAccountId, String userPhone) {
                loginListener.onSuccess(token);
            }

            @Override
            public void onFailed(String reason) {
                loginListener.onFailed(reason);
            }

            @Override
            public void onUserCancelled() {
                loginListener.onUserCancelled();
            }
        }, null);
    }

    /**
     * get and store the application specific public key before token verification
     */
    private static void fetchPublicKey() {
        // The request carries only the stored appId.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appId", PrefsStore.getValue("appId"));

        RequestCallback publicRequestCallback = new RequestCallback() {
            @Override
            public void onSuccessRequest(String response) {
                try {
                    // Expects a JSON object with a PublicKey field. It is stored as userPublicKey
                    // before verification, so a later start can go straight to TokenVerifier.
                    PrefsStore.putValue("userPublicKey", new JSONObject(response).getString("PublicKey"));
                    TokenVerifier.verifyLogin(callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing field or a body that is not JSON ends in onParseError, which
                    // reports failure and clears the whole session.
                    callback.onParseError(null, e.getMessage());
                }
            }

            @Override
            public void onFailedRequest(String error) {
                // Trace: for the unresolved-host description, onRequestFailed clears the session,
                // which sets isLoginInProgress to false, so the check below is skipped and the
                // listener hears only once. Any other error is reported here and the state is
                // reset.
                callback.onRequestFailed(error);
                // No dialog is open on this path, so a failure not already reported ends the login.
                if (isLoginInProgress) {
                    listener.onFailed(error);
                    resetLoginState();
                }
            }
        };

        // The endpoint is the accounts base URL plus the application key path. The inner
        // RequestTask is bound to this RequestManager instance and started with execute.
        RequestManager request = new RequestManager(ApiEndpoints.accountsBaseUrl + ApiEndpoints.applicationKeyPath, params,publicRequestCallback,mContext);
        request.new RequestTask().execute();
    }

    /**
     * a simple dialog to choose login type
     *
     * @return created dialog
     */
    protected static Dialog createLoginTypeDialog() {
        Log.d(TAG, "createLoginTypeDialog() pressed");
        // The chooser is rebuilt only when mContext has changed since it was built; otherwise the
        // same instance and its listeners are reused.
        if (loginTypeDialog == null || loginTypeDialog.getContext() != mContext) {
            loginTypeDialog = new Dialog(mContext);

            loginTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loginTypeDialog.setContentView(R.layout.dialog_logintypeselect);
            loginTypeDialog.setCanceledOnTouchOutside(false);

            logInByEmailTextView = loginTypeDialog.findViewById(R.id.logInByEmailTextView);
            logInByEmailTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled only while the next dialog is created and shown, then
                    // enabled again, so the chooser works when the user comes back to it.
                    ButtonStyles.disableButton(logInByEmailTextView);
                    EmailLoginDialog.showEmailDialog(mContext, callback, true);
                    ButtonStyles.enableButton(logInByEmailTextView);
                }
            });
            logInByPhoneTextView = loginTypeDialog.findViewById(R.id.logInByPhoneNumberTextView);
            logInByPhoneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ButtonStyles.disableButton(logInByPhoneTextView);
                    PhoneLoginDialog.showLoginDialog(mContext, callback, true);
                    ButtonStyles.enableButton(logInByPhoneTextView);
                }
            });

            ImageView closeImageView = loginTypeDialog.findViewById(R.id.closeImageView);
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon ends the whole flow and reports a user cancel.
                    cancelLogin();
                }
            });

            // Catches every other way the chooser closes, such as the back key, since only outside
            // touches are blocked here.
            loginTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A finished or cancelled login has already dismissed it.
                    if (isLoginInProgress) cancelLogin();
                }
            });
            DialogUtils.fitDialogWidth(loginTypeDialog);
        }
        // Pushed on every call, reuse included, so dismissAll and dismissTop treat it as the
        // current step.
        DialogStack.push(loginTypeDialog);
        return loginTypeDialog;
    }

    /**
     * restart the login process
     */
    private static void retryLogin() {
        // Clears every stored value, tokenId included, so the retried flow asks for credentials
        // instead of verifying again. Both this call and resetLoginState clear isLoginInProgress,
        // so the flag is set again before a dialog reopens.
        SessionReset.clearSession(mContext);
        resetLoginState();
        isLoginInProgress = true;
        // Same dialog choice as the no-token branch of start.
        if (loginType == Identity.PHONE_LOGIN) PhoneLoginDialog.showLoginDialog(mContext, callback, false);
        else if (loginType == Identity.EMAIL_LOGIN) EmailLoginDialog.showEmailDialog(mContext, callback, false);
        else createLoginTypeDialog().show();
    }

    /**
     * cancel the login process
     */
    private static void cancelLogin() {
        // Clearing the flag first means that when the chooser's dismiss listener runs for the
        // dismissAll below, it does not call cancelLogin a second time.
        isLoginInProgress = false;
        DialogStack.dismissAll();
        listener.onUserCancelled();
    }

    /**
     * mark the login as finished and dismiss any visible dialogs
     */
    private static void resetLoginState() {
        // Ends a flow without telling the listener; callers report the outcome themselves.
        isLoginInProgress = false;
        DialogStack.dismissAll();
    }

    /**
     * handles the results of the login dialogs and requests
     */
    static IdentityListener callback = new IdentityListener() {
        @Override
        public void onSuccess(String tokenId, String accountId, String userPhoneNumber) {
            // Success is reported before the dialogs close and the flow is marked finished. No
            // stored session data is cleared here.
            listener.onSuccess(tokenId, accountId, userPhoneNumber);
            DialogStack.dismissAll();
            isLoginInProgress = false;
        }

        @Override
        public String onErrorResponse(String errorType, String description) {
            // Compares the server description by substring against a fixed list, and the first
            // match wins. It returns the mapped message for the caller to show. The message stays
            // null when the description is null or nothing matches, and also in the
            // email-activation and unexpected-error branches.
            String message = null;
            Log.d(TAG, "/" + errorType + "*" + description + "/");
            if (description != null) {
                if (description.contains("User can't be verified.")) {
                    message = MessageStrings.message16;
                } else if (description.contains("Username and password combination is not recognized.")) {
                    message = MessageStrings.message17;
                } else if (description.contains("PARAMETER_NOT_AVAILABE_IN_REQUEST_HEADER")) {
                    message = MessageStrings.message20;
                } else if (description.contains("Attempt limit exceeded. Try in a few minutes.")) {
                    message = MessageStrings.message21;
                } else if (description.contains("Parameter is not valid.")) {
                    message = MessageStrings.message22;
                } else if (description.contains("Bad request.")) {
                    message = MessageStrings.message23;
                } else if (description.contains("Input is not recognized.")) {
                    message = MessageStrings.message24;
                } else if (description.contains("Token is not recognized.")) {
                    message = MessageStrings.message25;
                } else if (description.contains("Request is not recognized.")) {
                    message = MessageStrings.message26;
                    // This branch and the Application not found branch treat a bad application id
                    // as fatal. The listener fails with a fixed reason, the session is cleared and
                    // all dialogs close, yet a message is still returned.
                    listener.onFailed("application id is wrong or not found");
                    SessionReset.clearSession(mContext);
                    DialogStack.dismissAll();
                } else if (description.contains("Could not determine remote IP address.")) {
                    message = MessageStrings.message27;
                } else if (description.contains("Oops! something went wrong.")) {
                    message = MessageStrings.message28;
                } else if (description.contains("Too many requests.")) {
                    message = MessageStrings.message29;
                } else if (description.contains("User not found.")) {
                    message = MessageStrings.message30;
                } else if (description.contains("Phone number is not valid.")) {
                    message = MessageStrings.message31;
                } else if (description.contains("Parameter is null or empty.")) {
                    message = MessageStrings.message32;
                } else if (description.contains("Siminformation is not valid.")) {
                    message = MessageStrings.message33;
                } else if (description.contains("Siminformation is duplicate.")) {
                    message = MessageStrings.message34;
                } else if (description.contains("Internal server error.Please contact your administrator")) {
                    message = MessageStrings.message35;
                } else if (description.contains("Request source not recognized")) {
                    message = MessageStrings.message36;
                } else if (description.contains("Application not found")) {
                    message = MessageStrings.message18;
                    listener.onFailed("application id is wrong or not found");
                    SessionReset.clearSession(mContext);
                    DialogStack.dismissAll();
                } else if (description.contains("There is no valid ResetPasswordRequest record for this email.")) {
                    message = MessageStrings.message19;
                } else if (description.contains("Email has not been activated yet")) {
                    // An unactivated email produces no message. Instead, the email login is run
                    // again, the verification dialog opens with this callback, and a new code is
                    // requested.
                    EmailLoginDialog.loginWithEmailPassword();
                    EmailVerificationDialog.showEmailVerification(mContext, Identity.EMAIL_LOGIN, PrefsStore.getValue("userEmailAddress"), this);
                    EmailVerificationDialog.resendVerificationCode();
                } else if (description.contains("unexpected error")) {
                    // Fatal with the server's own description, and no message is returned.
                    listener.onFailed(description);
                    SessionReset.clearSession(mContext);
                    DialogStack.dismissAll();
                }
            }
            return message;
        }

        @Override
        public void onUserCancelled() {
            listener.onUserCancelled();
            DialogStack.dismissAll();
            isLoginInProgress = false;
        }

        @Override
        public void onParseError(String errorType, String description) {
            // Parse failures always end the flow, because clearSession also clears
            // isLoginInProgress.
            listener.onFailed(description);
            SessionReset.clearSession(mContext);
            DialogStack.dismissAll();
        }

        @Override
        public void onRequestFailed(String description) {
            // Only the unresolved-host error for the accounts host is handled here, reported as no
            // internet connection. Other failures are left to whoever called this, as
            // fetchPublicKey does.
            if (description != null && description.contains("Unable to resolve host \"accounts.example\": No address associated with hostname")) {
                listener.onFailed("no internet connection");
                SessionReset.clearSession(mContext);
                DialogStack.dismissAll();
            }
        }

        @Override
        public void onTokenExpired(String message) {
            // An expired token restarts the flow from a cleared session.
            retryLogin();
        }
    };
}
