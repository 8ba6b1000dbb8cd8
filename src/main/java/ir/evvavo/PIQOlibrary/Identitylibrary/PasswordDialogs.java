/*
 * Builds the two email password dialogs: one asks for an existing password, the other for a new
 * password typed twice. Each call creates a new dialog, stores its views in static fields shared
 * with the email login code, pushes it on DialogStack and returns it for the caller to show. Both
 * dialogs check input locally, store the email and password through PrefsStore, then hand off to
 * EmailLoginDialog. Identity.onGoingNetworkRequest allows only one request at a time. errTextView
 * is shared, so it points at whichever dialog was created last.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import ir.evvavo.PIQOlibrary.CustomUiObject.PersianEditText;
import ir.evvavo.PIQOlibrary.CustomUiObject.PersianTextView;
import ir.evvavo.PIQOlibrary.R;

import java.util.regex.Pattern;

/**
 * password input dialogs
 */
public class PasswordDialogs {

    /**
     * views of the password dialogs
     */
    protected static PersianTextView sendTextView, resetPasswordTextView, errTextView;

    /**
     * holder of the reset password link, shown after a failed password
     */
    protected static LinearLayout resetPasswordHolder;

    /**
     * send button of the password confirm dialog
     */
    public static PersianTextView receiveEmailTextView;

    /**
     * simple password dialog
     */
    protected static Dialog passwordDialog;

    /**
     * dialog with a password and a repeat password field
     */
    public static Dialog passwordConfirmDialog;

    /**
     * application context
     */
    static Context mContext;

    /**
     * Creates a simple password dialog
     *
     * @param context  application context
     * @param callback callback of the caller
     * @param email    email address stored with the password
     * @return created dialog to control sending email with password
     */
    protected static Dialog createPasswordDialog(Context context, final IdentityListener callback, final String email) {
        // The context and view fields are replaced on every call, so they always refer to the
        // latest dialog.
        mContext = context;
        passwordDialog = new Dialog(mContext);

        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passwordDialog.setContentView(R.layout.dialog_password);
        // Neither the back key nor outside touches close it; only the close and back icons do.
        passwordDialog.setCancelable(false);
        passwordDialog.setCanceledOnTouchOutside(false);

        final PersianEditText passwordEditText = passwordDialog.findViewById(R.id.passwordEditText);
        sendTextView = passwordDialog.findViewById(R.id.sendTextView);
        resetPasswordTextView = passwordDialog.findViewById(R.id.resetPasswordTextView);
        errTextView = passwordDialog.findViewById(R.id.errTextView);
        resetPasswordHolder = passwordDialog.findViewById(R.id.resetPasswordHolder);
        AppCompatImageView cancelImageView = passwordDialog.findViewById(R.id.closeImageView);
        AppCompatImageView backImageView = passwordDialog.findViewById(R.id.backImageView);


        // The reset holder is hidden at creation and again on each send attempt; other code shows
        // it.
        resetPasswordHolder.setVisibility(View.GONE);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close reports a cancel to the caller, then lets EmailLoginDialog close the email
                // flow.
                callback.onUserCancelled();
                EmailLoginDialog.cancelEmailDialog();
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops only the top dialog, returning to the previous step on DialogStack.
                DialogStack.dismissTop();
            }
        });
        resetPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared flag drops taps while any request is running. It is set here and
                // cleared elsewhere, for example by SessionReset.clearSession.
                if (!Identity.onGoingNetworkRequest) {
                    Identity.onGoingNetworkRequest = true;
                    ButtonStyles.disableButton(resetPasswordTextView);
                    EmailSender.sendResetEmail(mContext, callback);
                }
            }
        });
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPasswordHolder.setVisibility(View.GONE);
                // Length is checked on the raw text and must be at least 6 characters; for
                // example, 'abc12' fails with message13.
                if (passwordEditText.getText().toString().length() > 5) {
                    Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
                    // After Persian digits become Latin ones, only ASCII letters and digits may
                    // remain. For example, '۱۲۳abc' passes as '123abc', while a space or symbol
                    // gives message12.
                    if (pattern.matcher(PersianDigitConverter.toLatinDigits(passwordEditText.getText().toString())).matches()) {
                        if (!Identity.onGoingNetworkRequest) {
                            Identity.onGoingNetworkRequest = true;
                            // The email and the converted password are stored before the token
                            // request starts.
                            PrefsStore.putValue("userEmailAddress", email);
                            PrefsStore.putValue("userPassword",PersianDigitConverter.toLatinDigits(passwordEditText.getText().toString()));
                            ButtonStyles.disableButton(sendTextView);
                            EmailLoginDialog.requestTokenWithPassword();
                        }
                    } else {
                        DialogUtils.showText(errTextView, MessageStrings.message12);
                    }
                } else {
                    DialogUtils.showText(errTextView, MessageStrings.message13);
                }
            }
        });

        DialogUtils.fitDialogWidth(passwordDialog);
        DialogStack.push(passwordDialog);
        return passwordDialog;
    }

    /**
     * Creates a password dialog and a repeat password field
     *
     * @param context  application context
     * @param callback callback of the caller
     * @param email    email address stored with the password
     * @return created dialog to control receiving email with password
     */
    protected static Dialog createPasswordConfirmDialog(Context context, final IdentityListener callback, final String email) {
        // Same setup as the simple dialog, but it has its own send button and overwrites the
        // shared errTextView.
        mContext = context;
        passwordConfirmDialog = new Dialog(mContext);

        passwordConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        passwordConfirmDialog.setContentView(R.layout.dialog_password_and_confirm);
        passwordConfirmDialog.setCancelable(false);
        passwordConfirmDialog.setCanceledOnTouchOutside(false);

        final PersianEditText passwordEditText = passwordConfirmDialog.findViewById(R.id.passwordEditText);
        final PersianEditText passwordCheckEditText = passwordConfirmDialog.findViewById(R.id.passwordCheckEditText);
        receiveEmailTextView = passwordConfirmDialog.findViewById(R.id.receiveEmailTextView);
        errTextView = passwordConfirmDialog.findViewById(R.id.errTextView);
        AppCompatImageView cancelImageView = passwordConfirmDialog.findViewById(R.id.closeImageView);
        AppCompatImageView backImageView = passwordConfirmDialog.findViewById(R.id.backImageView);

        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close here goes straight to EmailLoginDialog without calling the callback.
                EmailLoginDialog.cancelEmailDialog();
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.dismissTop();
            }
        });
        receiveEmailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order. First the length must be at least 6 (message10). Then both
                // fields must be equal as typed, before digit conversion (message11). Finally only
                // letters and digits may remain (message12).
                if (passwordEditText.getText().toString().length() > 5) {
                    if (passwordEditText.getText().toString().equals(passwordCheckEditText.getText().toString())) {
                        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]*$");
                        if (pattern.matcher(PersianDigitConverter.toLatinDigits(passwordEditText.getText().toString())).matches()) {
                            if (!Identity.onGoingNetworkRequest) {
                                Identity.onGoingNetworkRequest = true;
                                PrefsStore.putValue("userEmailAddress", email);
                                PrefsStore.putValue("userPassword",PersianDigitConverter.toLatinDigits(passwordEditText.getText().toString()));
                                ButtonStyles.disableButton(receiveEmailTextView);
                                // After the values are stored, this starts the email-password
                                // login, whereas the simple dialog starts the token request.
                                EmailLoginDialog.loginWithEmailPassword();
                            }
                        } else {
                            DialogUtils.showText(errTextView, MessageStrings.message12);
                        }
                    } else {
                        DialogUtils.showText(errTextView, MessageStrings.message11);
                    }
                } else {
                    DialogUtils.showText(errTextView, MessageStrings.message10);
                }
            }
        });

        DialogUtils.fitDialogWidth(passwordConfirmDialog);
        // Pushed so that back and dismissAll treat it as the newest step.
        DialogStack.push(passwordConfirmDialog);
        return passwordConfirmDialog;
    }
}
