/*
 * Handles the code-entry step after email sign-up. Each call builds a fresh dialog that shows the
 * address, accepts a five-character code and posts it with the stored email to the activation
 * endpoint. An empty success body then hands over to EmailLoginDialog.requestTokenWithPassword. A
 * two-minute CountDownTimer runs alongside; when it ends, the resend link becomes active, and
 * pressing it restarts the timer and asks for a new code. All fields are static, so the timer and
 * request callbacks write to the views from the most recent build.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;

import ir.evvavo.PIQOlibrary.CustomUiObject.PersianEditText;
import ir.evvavo.PIQOlibrary.CustomUiObject.PersianTextView;
import ir.evvavo.PIQOlibrary.R;

import java.util.HashMap;

public class EmailVerificationDialog {
    private static Context mContext;
    private static IdentityListener mListener;

    private static Dialog dialog;

    private static PersianTextView errTextView, timerTextView;
    private static PersianTextView sendTextView, resendVerificationCodeTextView;

    static String TAG = "EmailVerification";
    private static String interedVerifyCode, mDestinationAddress;

    private static int identityType;

    /**
     * Kept static so that a restart can cancel the timer that is already running.
     */
    private static CountDownTimer countDownTimer;

    /**
     * The dialog is built and shown before the timer starts, because the timer writes into
     * timerTextView from this build.
     */
    public static void showEmailVerification(Context context, int requestedIdentityType, String destinationAddress, IdentityListener listener) {
        mContext = context;
        mListener = listener;
        identityType = requestedIdentityType;
        mDestinationAddress = destinationAddress;
        createVerificationDialog(identityType, mDestinationAddress).show();
        initiateCountDownTimer();
    }

    /**
     * Creating verification dialog which shows required elements for user
     * to enter the verification code sent to his/her email address.
     */
    private static Dialog createVerificationDialog(int identityType, final String mDestinationAddress) {
        /*
        Creating the UI for dialog and getting reference of UI elements
         */
        dialog = new Dialog(mContext);
        // A new dialog is built on every call, unlike EmailLoginDialog, which reuses its dialog,
        // so the static view fields always point at the latest build.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_emailverification);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        sendTextView = dialog.findViewById(R.id.sendTextView);
        resendVerificationCodeTextView = dialog.findViewById(R.id.resendVerificationCodeTextView);
        timerTextView = dialog.findViewById(R.id.timerTextView);
        errTextView = dialog.findViewById(R.id.errTextView);

        PersianTextView destinationAddressTextView = dialog.findViewById(R.id.destinationAddressTextView);
        PersianTextView changeDestinationAddressTextView = dialog.findViewById(R.id.changeDestinationAddressTextView);
        final PersianEditText verifyCodeEditText = dialog.findViewById(R.id.verifyCodeEditText);
        AppCompatImageView closeImageView = dialog.findViewById(R.id.closeImageView);

        /*
        Setting the destination address which it's entered in last dialog
         */
        destinationAddressTextView.setText(mDestinationAddress);

        /*
        Setting the click listeners for dialog elements
         */
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close view only notifies the listener; it neither pops DialogStack nor
                // cancels the timer.
                mListener.onUserCancelled();
            }
        });

        verifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            /**
             * When the correct code length is entered into EditText field, sendTextView
             * become clickable.
             * @param s
             */
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Only exactly five characters enable sending; for example, four or six
                    // characters leave the button disabled.
                    if (s.length() == 5)
                        ButtonStyles.enableButton(sendTextView);
                    else
                        ButtonStyles.disableButton(sendTextView);
                } catch (Exception e) {
                }
            }
        });

        /*
        Send verification code on press to sendTextView
         */
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "sendVerifyTextView onClick: " + Identity.onGoingNetworkRequest);
                // The same shared Identity flag as the email step; while it is true, presses are
                // ignored.
                if (!Identity.onGoingNetworkRequest) {
                    Identity.onGoingNetworkRequest = true;
                    // The converted code is kept in interedVerifyCode, and sendVerificationCode
                    // reads it from there.
                    interedVerifyCode = PersianDigitConverter.toLatinDigits(verifyCodeEditText.getText().toString());
                    ButtonStyles.disableButton(sendTextView);
                    sendVerificationCode();
                }
            }
        });


        /*
        When email address is incorrect, user can go back and change it
        by clicking on changeDestinationAddressTextView.
         */
        changeDestinationAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top of DialogStack, normally this dialog, so the earlier address dialog
                // shows again; the timer keeps running.
                if (dialog != null) {
                    if (dialog.isShowing())
                        DialogStack.dismissTop();
                }
            }
        });

        /*
        Setting final details, adjust dialog size and push to dialog stack
         */
        DialogUtils.fitDialogWidth(dialog);
        // The push lets the close, back and success paths of the other dialogs dismiss this one
        // through DialogStack.
        DialogStack.push(dialog);
        return dialog;
    }

    /**
     * Sends the entered verification code to the remote service
     * and requests a token when the email is activated.
     */
    private static void sendVerificationCode() {
        // The button is re-enabled as soon as the request is prepared, so the disable in the click
        // handler lasts only until this point.
        if (sendTextView != null)
            ButtonStyles.enableButton(sendTextView);
        HashMap<String, String> params = new HashMap<String, String>();
        // The address comes from PrefsStore under userEmailAddress, not from mDestinationAddress
        // shown in the dialog.
        params.put("email", PrefsStore.getValue("userEmailAddress"));
        params.put("verificationId", interedVerifyCode);
        // Only the parameter names are logged, not the email or the code.
        Log.d("sendVerifyCode", "" + params.keySet());
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccessRequest(String response) {
                // Only an empty success body counts as activation; it starts the token request and
                // then pops this dialog. A non-empty body leaves everything as it is.
                if (response.equals("")) {
                    EmailLoginDialog.requestTokenWithPassword();
                    DialogStack.dismissTop();
                }
            }

            @Override
            public void onFailedRequest(String response) {
                if (sendTextView != null)
                    ButtonStyles.enableButton(sendTextView);
                // The listener's onErrorResponse text goes into this dialog's error view, and
                // onRequestFailed receives an empty string instead of the response.
                DialogUtils.showText(errTextView, mListener.onErrorResponse(null, response));
                mListener.onRequestFailed("");
            }
        };
        RequestManager requestManager = new RequestManager(ApiEndpoints.accountsBaseUrl +
                ApiEndpoints.emailActivatePath, params, callback, mContext);
        requestManager.new RequestTask().execute();
    }

    /**
     * Countdown timer for two minutes to resend the verification code.
     */
    private static void initiateCountDownTimer() {
        // The previous timer is cancelled first, so only one timer writes to the views and sets
        // the resend listener.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Runs 120000 ms in total with a 1 ms tick interval, so the label is refreshed as often as
        // ticks arrive.
        countDownTimer = new CountDownTimer(120000, 1) {
            public void onTick(long millisUntilFinished) {
                if (timerTextView != null) {
                    long totalSeconds = millisUntilFinished / 1000;
                    long minutes = totalSeconds / 60;
                    long seconds = totalSeconds % 60;
                    // Shows minutes and seconds; for example, millisUntilFinished 95400 gives 95
                    // seconds, which is 1 minute 35, shown as "01:35" after digit conversion.
                    timerTextView.setText(PersianDigitConverter.toPersianDigitsText(String.format("%02d:%02d", minutes, seconds)));
                }
            }

            public void onFinish() {
                // Only timerTextView is null-checked; resendVerificationCodeTextView comes from
                // the same build and is used directly.
                if (timerTextView != null) {
                    resendVerificationCodeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.basic_button_color));
                    resendVerificationCodeTextView.setEnabled(true);
                    resendVerificationCodeTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pressing disables and greys the link, restarts the two-minute timer
                            // and then requests a new code; the next onFinish attaches a fresh
                            // listener.
                            if (resendVerificationCodeTextView.isEnabled()) {
                                resendVerificationCodeTextView.setEnabled(false);
                                resendVerificationCodeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.deactive_button_font_color));
                                initiateCountDownTimer();
                                EmailVerificationDialog.resendVerificationCode();
                            }
                        }
                    });
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Requests a new verification code for the stored email address.
     */
    protected static void resendVerificationCode() {
        // Asks for a new code for the stored address; success is ignored, and failure shows the
        // listener's text in the error view.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", PrefsStore.getValue("userEmailAddress"));
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccessRequest(String response) {
            }

            @Override
            public void onFailedRequest(String response) {
                DialogUtils.showText(errTextView, mListener.onErrorResponse(null, response));
            }
        };
        RequestManager requestManager = new RequestManager(ApiEndpoints.accountsBaseUrl +
                ApiEndpoints.emailVerificationIdAddPath, params, callback, mContext);
        requestManager.new RequestTask().execute();
    }
}
