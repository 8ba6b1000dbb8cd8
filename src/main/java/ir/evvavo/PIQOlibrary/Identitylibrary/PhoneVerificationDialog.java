/*
 * Shows a dialog for entering a five-digit verification code sent to a phone number. Showing it
 * starts a request through PhoneVerifier and a two-minute countdown, after which a resend link
 * becomes active. Sending posts the code, the stored phone number and the stored verification id
 * to the accounts endpoint. On success, it saves the IdToken, extracts the account id through
 * JwtHelper and reports onSuccess. All fields are static, and each show builds a new Dialog,
 * pushes it onto DialogStack and replaces the view fields that the timer and the request callbacks
 * use.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;

import ir.evvavo.PIQOlibrary.CustomUiObject.PersianEditText;
import ir.evvavo.PIQOlibrary.CustomUiObject.PersianTextView;
import ir.evvavo.PIQOlibrary.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerificationDialog {

    private static Context mContext;
    private static String TAG = "VERIFICATION CLASS";
    private static Dialog dialog;
    /**
     * Set on each send click, already converted to Latin digits, and read by sendVerificationCode.
     */
    private static String interedVerifyCode;
    private static String mDestinationAddress;
    protected static PersianTextView errTextView;
    private static IdentityListener mListener;
    private static CountDownTimer countDownTimer;
    private static PersianTextView sendTextView;

    private static PersianTextView resendVerificationCodeTextView;
    private static PersianTextView timerTextView;
    /**
     * Taken from the caller, for example Identity.PHONE_LOGIN from the login dialog.
     */
    private static int verificationType;

    public static void showVerificationDialog(Context context, int requestedVerificationType, String destinationAddress, IdentityListener listener) {
        mContext = context;
        mListener = listener;
        verificationType = requestedVerificationType;
        mDestinationAddress = destinationAddress;


        // The build runs first so that timerTextView and resendVerificationCodeTextView exist
        // before the timer's callbacks use them.
        buildVerificationDialog(mDestinationAddress).show();
        startSmsListening();
        initiateCountDownTimer();

    }


    private static Dialog buildVerificationDialog(String mDestinationAddress) {

        // Unlike the login dialog, a new Dialog is created on every call.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_phoneverification);
        // Neither the back key nor an outside touch closes it, so only the close image or the
        // change link leaves this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        sendTextView = dialog.findViewById(R.id.sendTextView);
        resendVerificationCodeTextView = dialog.findViewById(R.id.resendVerificationCodeTextView);
        timerTextView = dialog.findViewById(R.id.timerTextView);
        PersianTextView destinationAddressTextView = dialog.findViewById(R.id.destinationAddressTextView);
        PersianTextView changeDestinationAddressTextView = dialog.findViewById(R.id.changeDestinationAddressTextView);
        final PersianEditText verifyCodeEditText = dialog.findViewById(R.id.verifyCodeEditText);
        verifyCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

        AppCompatImageView closeImageView = dialog.findViewById(R.id.closeImageView);
        errTextView = dialog.findViewById(R.id.errTextView);

        destinationAddressTextView.setText(PersianDigitConverter.toPersianDigits(mDestinationAddress));

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close removes the whole stack, including the login dialog beneath, stops the
                // countdown and clears the login-in-progress flag.
                DialogStack.dismissAll();
                // The timer is started right after the build on the same thread, so it is set
                // before any click can arrive.
                countDownTimer.cancel();
                mListener.onUserCancelled();
                LoginManager.isLoginInProgress = false;
            }
        });

        verifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The padding is saved before the style change and restored after it, so the
                    // button keeps its padding whatever ButtonStyles applies.
                    int paddingDrawableBottom = sendTextView.getPaddingBottom();
                    int paddingDrawableLeft = sendTextView.getPaddingLeft();
                    int paddingDrawableRight = sendTextView.getPaddingRight();
                    int paddingDrawableTop = sendTextView.getPaddingTop();

                    // For example, "۱۲۳۴۵" converts to "12345", which is all digits with length 5,
                    // so the button is enabled. "1234" or "12a45" leaves it disabled.
                    if ((editable.length() == 5) && TextUtils.isDigitsOnly(PersianDigitConverter.toLatinDigits(verifyCodeEditText.getText().toString()))) {
                        ButtonStyles.enableButton(sendTextView);
                    } else {
                        ButtonStyles.disableButton(sendTextView);
                    }
                    sendTextView.setPadding(paddingDrawableLeft, paddingDrawableTop, paddingDrawableRight, paddingDrawableBottom);
                } catch (Exception e) {
                }
            }

        });

        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interedVerifyCode = verifyCodeEditText.getText().toString();
                interedVerifyCode = PersianDigitConverter.toLatinDigits(interedVerifyCode);
                // The button stays disabled until either request callback re-enables it, which
                // blocks repeated submissions meanwhile. Any earlier error text is hidden.
                ButtonStyles.disableButton(sendTextView);
                DialogUtils.hideView(errTextView);

                //send data to login system
                sendVerificationCode();
            }
        });

        changeDestinationAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (dialog != null && dialog.isShowing()) {

                    // Only the top dialog is popped, which returns to the dialog beneath it on
                    // DialogStack, such as the phone login dialog.
                    DialogStack.dismissTop();
                }
            }
        });

        DialogUtils.fitDialogWidth(dialog);
        DialogStack.push(dialog);
        return dialog;
    }

    protected static void startSmsListening() {
        // Called when the dialog is shown and again on each resend click.
        PhoneVerifier.sendPhoneNumber(mListener);
    }


    protected static void sendVerificationCode() {
        // The phone number and the verification id come from PrefsStore, not from this dialog's
        // fields.
        HashMap<String, String> userData = new HashMap<>();
        userData.put("VerificationCode", interedVerifyCode);
        userData.put("PhoneNumber", PrefsStore.getValue("userPhoneNumber"));
        userData.put("VerificationId", PrefsStore.getValue("userVerificationId"));
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onSuccessRequest(String result) {
                if (sendTextView != null) {
                    ButtonStyles.enableButton(sendTextView);
                }
                JSONObject response = null;
                try {
                    response = new JSONObject(result);
                    // The token is stored before onSuccess, which reads it, the account id and the
                    // phone number back from PrefsStore. JwtHelper is called first for the account
                    // id.
                    PrefsStore.putValue("tokenId", response.getString("IdToken"));

                    JwtHelper.extractAccountId(response.getString("IdToken"), mListener);


                    mListener.onSuccess(PrefsStore.getValue("tokenId"),
                            PrefsStore.getValue("userAccountId"),
                            PrefsStore.getValue("userPhoneNumber"));


                } catch (JSONException e) {
                    e.printStackTrace();
                    mListener.onParseError(null, e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    mListener.onTokenExpired(e.getMessage());
                }
            }

            @Override
            public void onFailedRequest(String result) {
                if (sendTextView != null) {
                    ButtonStyles.enableButton(sendTextView);
                }
                // The listener's onErrorResponse supplies the text shown in errTextView, and then
                // onRequestFailed is called with the raw result.
                DialogUtils.showText(errTextView, mListener.onErrorResponse(null, result));
                mListener.onRequestFailed(result);

            }
        };
        RequestManager requestManager = new RequestManager(ApiEndpoints.accountsBaseUrl + ApiEndpoints.phoneNumberCommitPath, userData, requestCallback, mContext);
        requestManager.new RequestTask().execute();
    }


    private static void initiateCountDownTimer() {

        // The previous timer is cancelled so that a resend does not leave two timers updating the
        // same views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // 120000 ms is two minutes. The 1 ms interval asks for ticks as often as CountDownTimer
        // can deliver them.
        countDownTimer = new CountDownTimer(120000, 1) {
            public void onTick(long millisUntilFinished) {
                if (timerTextView == null) {
                    return;
                }
                // For example, 95400 ms left gives 95 seconds, which is 1 minute and 35 seconds,
                // shown as "01:35" in Persian digits.
                long mills = millisUntilFinished / 1000;
                long sec = mills % 60;

                long min = mills / 60;

                String timeText = String.format("%02d:%02d", min, sec);
                timerTextView.setText(PersianDigitConverter.toPersianDigitsText(timeText));
            }

            public void onFinish() {
                if (timerTextView == null) {
                    return;
                }

                // When the countdown ends, the resend link takes the active color and is enabled.
                resendVerificationCodeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.basic_button_color));
                resendVerificationCodeTextView.setEnabled(true);
                resendVerificationCodeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click disables and greys the link again, then restarts both the
                        // countdown and the SMS request.
                        if (resendVerificationCodeTextView.isEnabled()) {
                            resendVerificationCodeTextView.setEnabled(false);
                            resendVerificationCodeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.deactive_button_font_color));
                            initiateCountDownTimer();
                            startSmsListening();
                        }
                    }
                });
            }
        };
        countDownTimer.start();
    }
}
