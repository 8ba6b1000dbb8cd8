/*
 * Shows a phone-number entry dialog that is kept in a static field and reused while the context
 * stays the same, and pushes it onto DialogStack each time it is shown. As the user types, the
 * field is rewritten in Persian digits, and the send button is enabled only for three accepted
 * number shapes. On send, the text is turned back into Latin digits, normalized by PhoneNormalizer
 * and stored under "userPhoneNumber", and PhoneVerificationDialog is opened unless
 * Identity.onGoingNetworkRequest is already set. All state is static, so only one context,
 * listener and back-button setting are active at a time.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import ir.evvavo.PIQOlibrary.CustomUiObject.PersianEditText;
import ir.evvavo.PIQOlibrary.CustomUiObject.PersianTextView;
import ir.evvavo.PIQOlibrary.R;

public class PhoneLoginDialog {
    /**
     * Replaced on every showLoginDialog call, and buildDialog compares the cached dialog's context
     * against it to decide whether to rebuild.
     */
    static Context mContext;
    static String TAG = "PhoneLogin Class";

    static Dialog dialog;
    /**
     * The cancel listener reads this field each time it fires, but the back image's visibility is
     * set only when the dialog is built.
     */
    static boolean showBackButton;
    protected static PersianTextView errTextView;
    static IdentityListener mListener;
    /**
     * Holds the last normalized number taken from a send click.
     */
    private static String phoneNumber;

    /**
     * showBackButton decides whether the back button is shown and whether cancelling pops the
     * dialog stack or reports a cancellation.
     */
    public static void showLoginDialog(Context context, IdentityListener listener, boolean showBackButton) {
        mContext = context;
        mListener = listener;
        // listener.toString() throws on a null listener, so callers must pass a non-null one.
        Log.d(TAG, "login: HERE!" + listener.toString());
        PhoneLoginDialog.showBackButton = showBackButton;
        // buildDialog pushes the dialog onto DialogStack before it is shown.
        buildDialog().show();

    }

    protected static Dialog buildDialog() {
        // The dialog is rebuilt only when there is none yet or it belongs to another context.
        // Otherwise it is reused with its existing listeners, which still reach the current
        // listener through the static mListener.
        if (dialog == null || dialog.getContext() != mContext) {
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_login_by_phone);
            dialog.setCancelable(true);
            // The back key cancels the dialog, but a touch outside it does not.
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // With a back button, cancelling pops this dialog off DialogStack. Without
                    // one, it reports a user cancellation instead.
                    if (showBackButton) {
                        DialogStack.dismissTop();
                    } else {
                        mListener.onUserCancelled();
                    }
                }
            });

            final PersianEditText phoneEditText = dialog.findViewById(R.id.phoneEditText);
            final PersianTextView sendPhoneTextView = dialog.findViewById(R.id.sendPhoneTextView);
            AppCompatImageView closeImageView = dialog.findViewById(R.id.closeImageView);
            AppCompatImageView backImageView = dialog.findViewById(R.id.backImageView);
            // The static field is overwritten on each rebuild so that other classes in the package
            // reach the current error view.
            errTextView = dialog.findViewById(R.id.errTextView);

            if (showBackButton) {
                backImageView.setVisibility(View.VISIBLE);
            } else {
                backImageView.setVisibility(View.GONE);
            }

            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onUserCancelled();
                }
            });

            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogStack.dismissTop();
                }
            });

            phoneEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // The watcher is detached while setText runs, because setText would
                        // otherwise fire afterTextChanged again and recurse.
                        phoneEditText.removeTextChangedListener(this);
                        phoneEditText.setText(PersianDigitConverter.toPersianDigits(phoneEditText.getText().toString()));
                        // setText resets the cursor, so it is moved back to the end of the
                        // rewritten text.
                        if (phoneEditText.length() > 0) {
                            phoneEditText.setSelection(phoneEditText.length());
                        }
                        phoneEditText.addTextChangedListener(this);

                        // The button starts disabled and is enabled below only when the length and
                        // prefix match. Any other length, such as 12, leaves it disabled.
                        ButtonStyles.disableButton(sendPhoneTextView);

                        // Accept 9xxxxxxxxx, 09xxxxxxxxx or 00989xxxxxxxxx
                        if ((editable.length() == 10)) {
                            // Each digit is one character in either script, so the lengths hold
                            // after conversion. For example, "۹۱۲۳۴۵۶۷۸۹" has 10 characters, its
                            // first converts to "9", and the button is enabled. Only the prefix is
                            // checked, not the remaining characters.
                            if (PersianDigitConverter.toLatinDigits(editable.subSequence(0, 1).toString()).equals("9")) {
                                ButtonStyles.enableButton(sendPhoneTextView);
                            }
                        } else if ((editable.length() == 11)) {
                            if (PersianDigitConverter.toLatinDigits(editable.subSequence(0, 2).toString()).equals("09")) {
                                ButtonStyles.enableButton(sendPhoneTextView);
                            }
                        } else if (editable.length() == 14) {
                            // Fourteen characters are the "0098" prefix plus a ten-digit number
                            // starting with 9.
                            if (PersianDigitConverter.toLatinDigits(editable.subSequence(0, 5).toString()).equals("00989")) {
                                ButtonStyles.enableButton(sendPhoneTextView);
                            }
                        }

                    } catch (Exception e) {
                        // Any exception is only printed, and the button keeps whatever state it
                        // had reached.
                        e.printStackTrace();
                    }
                }
            });

            sendPhoneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String phoneNumberTemp = phoneEditText.getText().toString();
                    // The normalizer receives Latin digits. An empty result is treated as an
                    // invalid number, and the message03 toast is shown.
                    phoneNumberTemp = PersianDigitConverter.toLatinDigits(phoneNumberTemp);
                    phoneNumberTemp = PhoneNormalizer.normalizePhone(phoneNumberTemp);
                    phoneNumber = phoneNumberTemp;

                    if (!phoneNumberTemp.equals("")) {
                        // If a request is already marked as ongoing, the click does nothing.
                        // Otherwise the flag is set before the verification dialog opens.
                        if (!Identity.onGoingNetworkRequest) {
                            Identity.onGoingNetworkRequest = true;
                            PrefsStore.putValue("userPhoneNumber", phoneNumberTemp);
                            // The number is read back from PrefsStore, so the verification dialog
                            // receives the value just stored.
                            PhoneVerificationDialog.showVerificationDialog(mContext, Identity.PHONE_LOGIN, PrefsStore.getValue("userPhoneNumber"), mListener);
                        }
                    } else {
                        Toast.makeText(mContext, MessageStrings.message03, Toast.LENGTH_LONG).show();
                    }


                }
            });


            // The width is fitted only when the dialog is built, while the push below runs on
            // every call, including reuse.
            DialogUtils.fitDialogWidth(dialog);
        }

        DialogStack.push(dialog);
        return dialog;
    }




}
