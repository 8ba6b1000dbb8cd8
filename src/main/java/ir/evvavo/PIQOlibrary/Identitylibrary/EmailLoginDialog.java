/*
 * Drives the email branch of sign-in: a modal collects an address, checks it locally, asks the
 * accounts service about it and opens the matching password dialog from PasswordDialogs. All state
 * is static and set by showEmailDialog, so the context and listener from the most recent call are
 * the ones every later callback uses. loginWithEmailPassword and requestTokenWithPassword take the
 * email and password from PrefsStore, not from this dialog, so those values must be stored before
 * either runs. Each dialog built here is pushed on DialogStack, and the close, back and success
 * paths unwind that stack.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;

import ir.evvavo.PIQOlibrary.CustomUiObject.PersianEditText;
import ir.evvavo.PIQOlibrary.CustomUiObject.PersianTextView;
import ir.evvavo.PIQOlibrary.R;
import ir.evvavo.PIQOlibrary.util.DigitConverter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email login procedure: collects the user's email address, checks its
 * registration status and continues with the password dialogs.
 * Also sends the stored email and password for sign up and token requests.
 */
public class EmailLoginDialog {
    // context to launch other dialogs from it
    private static Context mContext;
    // user email
    private static String email;
    // EditText for email
    private static PersianEditText emailEditText;
    // continue button after all required fields are filled
    private static PersianTextView continueTextView;
    // base dialog
    private static Dialog dialog;
    /**
     * Receives cancellations, errors and token results; it is replaced on every showEmailDialog
     * call, and pending request callbacks report to whichever listener was set last.
     */
    private static IdentityListener mListener;
    // TextView for displaying error messages
    protected static PersianTextView errTextView;
    /**
     * Read only while the dialog is being built, so a reused dialog keeps the back-button
     * visibility chosen at its first build.
     */
    private static boolean showBackButton;

    /**
     * Show email input dialog with an EditText to collect the email.
     * @param context
     * @param listener
     * @param showBackButton
     */
    protected static void showEmailDialog(Context context, IdentityListener listener, boolean showBackButton) {
        // These fields must be assigned before createDialog runs, because it reads mContext and
        // showBackButton.
        mContext = context;
        mListener = listener;
        EmailLoginDialog.showBackButton = showBackButton;
        createDialog().show();
    }

    /**
     * Creates the dialog for accepting email, or reuses it
     * if it was already created for the same context.
     * @return
     */
    private static Dialog createDialog() {
        // A new dialog is built only when none exists or the context changed. A reused dialog
        // keeps its earlier text, error view and button state.
        if (dialog == null || dialog.getContext() != mContext) {
            /*
            Creating the dialog and getting reference of UI elements
             */
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_email);
            // With cancel and outside-touch dismissal off, the close and back views are the only
            // ways out of the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            final AppCompatImageView closeImageView = dialog.findViewById(R.id.closeImageView);
            AppCompatImageView backImageView = dialog.findViewById(R.id.backImageView);
            emailEditText = dialog.findViewById(R.id.emailEditText);
            continueTextView = dialog.findViewById(R.id.continueTextView);
            // errTextView is protected static, so other classes in this package can show messages
            // in the dialog that was built last.
            errTextView = dialog.findViewById(R.id.errorTextView);

            // if a back button was requested from the dialog,
            // make it visible to user
            if (showBackButton) {
                backImageView.setVisibility(View.VISIBLE);
            } else {
                backImageView.setVisibility(View.GONE);
            }

            /*
            Setting the click listeners for dialog elements
             */

            // pressing on close button dismisses all dialogs
            // and notifies the listener of the cancellation
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close clears the whole stack first, then notifies the listener, then resets
                    // the LoginManager flag so a new login can start.
                    DialogStack.dismissAll();
                    mListener.onUserCancelled();
                    LoginManager.isLoginInProgress = false;
                }
            });

            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back pops only the top of DialogStack and shows whatever dialog lies beneath
                    // it. The listener is not told.
                    DialogStack.dismissTop();
                }
            });

            /*
            EditText listener for email field
             */
            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // if email field has correct email format continue button becomes clickable
                @Override
                public void afterTextChanged(Editable s) {
                    if (emailEditText.getText().length() > 5) {
                        // The text goes through DigitConverter.toLatinDigits before validation,
                        // the same form submitEmail checks and sends.
                        if (InputValidator.isValid(DigitConverter.toLatinDigits(
                                emailEditText.getText().toString()), InputValidator.ValidationType.EMAIL_ADDRESS)) {
                            ButtonStyles.enableButton(continueTextView);
                        } else {
                            ButtonStyles.disableButton(continueTextView);
                        }
                    } else {
                        ButtonStyles.disableButton(continueTextView);
                    }
                }
            });

            /*
            Continue button.
            After a valid email is entered, the continue button becomes clickable,
            and the user can submit the email.
             */
            continueTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw text is stored; submitEmail and checkEmailRegistration apply the
                    // digit conversion again themselves.
                    email = emailEditText.getText().toString();
                    submitEmail(email);
                }
            });

            // continue button has to be disabled in beginning when no email is entered
            ButtonStyles.disableButton(continueTextView);

            // set correct dialog width depending on device screen width
            DialogUtils.fitDialogWidth(dialog);
        }

        // The dialog is pushed on every call, even when it is reused, so each showEmailDialog adds
        // one stack entry.
        DialogStack.push(dialog);

        return dialog;
    }

    /**
     * Sends the stored email and password to the sign up endpoint and,
     * on success, shows the email verification dialog.
     */
    protected static void loginWithEmailPassword() {
        // Uses lowercase keys "email" and "password" with the values stored under userEmailAddress
        // and userPassword; both must already be stored.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", PrefsStore.getValue("userEmailAddress"));
        params.put("password", PrefsStore.getValue("userPassword"));
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccessRequest(String response) {
                // receiveEmailTextView is re-enabled on both outcomes; the null check covers the
                // case where PasswordDialogs has not built that view.
                if (PasswordDialogs.receiveEmailTextView != null)
                    ButtonStyles.enableButton(PasswordDialogs.receiveEmailTextView);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success needs both UserIdentifier and AccountId. Any other JSON reports
                    // "unexpected error" through onErrorResponse and ignores its return value.
                    if (jsonObject.has("UserIdentifier") && jsonObject.has("AccountId")) {
                        // if password confirm dialog has been shown, dismiss it to show email verification
                        if (PasswordDialogs.passwordConfirmDialog != null && PasswordDialogs.passwordConfirmDialog.isShowing()) {
                            // The confirm dialog is popped first and dismissAll then clears the
                            // rest, so the verification dialog opens on an empty stack.
                            DialogStack.dismissTop();
                        }
                        DialogStack.dismissAll();
                        // The verification step gets Identity.EMAIL_LOGIN and the stored address,
                        // not the text currently in emailEditText.
                        EmailVerificationDialog.showEmailVerification(mContext, Identity.EMAIL_LOGIN,
                                PrefsStore.getValue("userEmailAddress"), mListener);
                    } else {
                        mListener.onErrorResponse(null, "unexpected error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mListener.onParseError(null, e.toString());
                }
            }

            @Override
            public void onFailedRequest(String response) {
                if (PasswordDialogs.receiveEmailTextView != null)
                    ButtonStyles.enableButton(PasswordDialogs.receiveEmailTextView);
                // The listener's onErrorResponse supplies the text shown in the password dialog's
                // error view, and onRequestFailed is also called, so each failure fires both
                // callbacks.
                DialogUtils.showText(PasswordDialogs.errTextView, mListener.onErrorResponse(null, response));
                mListener.onRequestFailed(response);
            }
        };
        RequestManager requestManager = new RequestManager(ApiEndpoints.accountsBaseUrl +
                ApiEndpoints.accountEmailSignupPath, params, callback, mContext);
        // RequestTask is an inner class, so it is created through this RequestManager, which
        // carries the URL, params and callback.
        requestManager.new RequestTask().execute();
    }

    /**
     * If user presses Done/Continue button on email dialog,
     * it checks the validity of the email and sends a request
     * to check the registration status of the given email.
     *
     * @param interedEmail The user entered email address as user identifier
     */
    private static void submitEmail(String interedEmail) {
        // Repeats the text watcher's length and format checks; failing either shows message04 and
        // sends nothing.
        if (interedEmail.length() > 5 &&
                InputValidator.isValid(DigitConverter.toLatinDigits(interedEmail),
                InputValidator.ValidationType.EMAIL_ADDRESS)) {
            // The shared Identity flag blocks a second request while one is marked as running; a
            // click made while it is true is ignored without any message.
            if (!Identity.onGoingNetworkRequest) {
                Identity.onGoingNetworkRequest = true;
                DialogUtils.hideView(errTextView);
                // The button stays disabled until either callback of checkEmailRegistration turns
                // it back on.
                ButtonStyles.disableButton(continueTextView);
                checkEmailRegistration(interedEmail);
            }
        } else {
            DialogUtils.showText(errTextView, MessageStrings.message04);
        }
    }

    /**
     * Performing a web request to check the email registration status.
     * Depending on the result, the matching password dialog is shown
     * or an error message is displayed.
     *
     * @param interedEmail
     */
    private static void checkEmailRegistration(final String interedEmail) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The service receives the digit-converted address under the key userIdentifiers.
        params.put("userIdentifiers", DigitConverter.toLatinDigits(interedEmail));
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccessRequest(String response) {
                // The button is re-enabled before parsing, so a retry is possible even if the body
                // turns out to be malformed.
                ButtonStyles.enableButton(continueTextView);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Only the first array element is read, and IsValid is compared as the string
                    // "true". A valid entry opens the password dialog; otherwise the first
                    // ErrorKey in Errors picks what happens next.
                    if (jsonArray.getJSONObject(0).getString("IsValid").equals("true")) {
                        PasswordDialogs.createPasswordDialog(mContext, mListener, DigitConverter.toLatinDigits(interedEmail)).show();
                    } else if (jsonArray.getJSONObject(0).has("Errors")) {
                        // "Email is not valid." shows message04, and "Input is not recognized."
                        // opens the password-confirm dialog instead. Any other key changes nothing
                        // on screen.
                        String errorKey = jsonArray.getJSONObject(0).getJSONArray("Errors")
                                .getJSONObject(0).getString("ErrorKey");
                        if (errorKey.equals("Email is not valid.")) {
                            DialogUtils.showText(errTextView, MessageStrings.message04);
                        }
                        if (errorKey.equals("Input is not recognized.")) {
                            PasswordDialogs.createPasswordConfirmDialog(mContext, mListener, DigitConverter.toLatinDigits(interedEmail)).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mListener.onParseError(null, e.toString());
                }
            }

            @Override
            public void onFailedRequest(String response) {
                ButtonStyles.enableButton(continueTextView);
                // A failed call shows message15 locally and passes the raw response to
                // onRequestFailed.
                DialogUtils.showText(errTextView, MessageStrings.message15);
                mListener.onRequestFailed(response);
            }
        };
        RequestManager requestManager = new RequestManager(ApiEndpoints.accountsBaseUrl +
                ApiEndpoints.accountEmailPath, params, callback, mContext);
        requestManager.new RequestTask().execute();
    }

    /**
     * Requests a token using the stored email and password.
     */
    protected static void requestTokenWithPassword() {
        // This endpoint gets capitalised keys "Email" and "Password", unlike the lowercase keys
        // used for sign-up.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Email", PrefsStore.getValue("userEmailAddress"));
        params.put("Password", PrefsStore.getValue("userPassword"));
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccessRequest(String response) {
                if (PasswordDialogs.sendTextView != null)
                    ButtonStyles.enableButton(PasswordDialogs.sendTextView);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The token is stored first, then extractAccountId writes userAccountId.
                    // onSuccess reads that key back, so the extraction must come before the
                    // callback.
                    PrefsStore.putValue("tokenId", jsonObject.getString("IdToken"));
                    JwtHelper.extractAccountId(jsonObject.getString("IdToken"), mListener);

                    // on success, return tokenId, AccountId and userPhoneNumber
                    mListener.onSuccess(jsonObject.getString("IdToken"), PrefsStore.getValue("userAccountId"),
                            PrefsStore.getValue("userPhoneNumber"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mListener.onParseError(null, e.getMessage());
                } catch (Exception e) {
                    mListener.onErrorResponse(null, e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailedRequest(String response) {
                if (PasswordDialogs.sendTextView != null)
                    ButtonStyles.enableButton(PasswordDialogs.sendTextView);
                // A failed token request reveals the reset-password holder, if PasswordDialogs has
                // built it, next to the error text.
                if (PasswordDialogs.resetPasswordHolder != null)
                    PasswordDialogs.resetPasswordHolder.setVisibility(View.VISIBLE);
                DialogUtils.showText(PasswordDialogs.errTextView, mListener.onErrorResponse(null, response));
            }
        };
        RequestManager requestManager = new RequestManager(ApiEndpoints.accountsBaseUrl + ApiEndpoints.authenticationEmailPath, params, callback, mContext);
        requestManager.new RequestTask().execute();
    }

    /**
     * Every time user cancels entering email, we reset the login progress flag,
     * dismiss all the dialogs from dialog stack and finally notify
     * the listener of the cancellation.
     */
    public static void cancelEmailDialog() {
        // Does the same as the close view, but resets the login flag before tearing down the stack
        // and notifying the listener.
        LoginManager.isLoginInProgress = false;
        DialogStack.dismissAll();
        mListener.onUserCancelled();
    }
}
