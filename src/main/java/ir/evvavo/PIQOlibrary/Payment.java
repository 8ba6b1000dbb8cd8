/*
 * Runs the payment screens that follow a phone login. makePurchase logs the user in and asks
 * PaymentChecker which payment method applies. The callback from initPaymentCheckerInterface then
 * either hands off to PurchaseFlow through purchase or starts MCI OTP phone verification.
 * callPaymentShowInfo fetches a product item and shows it in a verification dialog;
 * createVerifyWithInfoDialog wires that dialog's code field, buy button and resend countdown. The
 * dialog, its views, the timer and the entered code sit in static fields, so only the most
 * recently built dialog is tracked. All toasts and dialogs use Appson.mContext, which must be set
 * first.
 */
package ir.evvavo.PIQOlibrary;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import ir.evvavo.PIQOlibrary.CustomUiObject.PersianEditText;
import ir.evvavo.PIQOlibrary.CustomUiObject.PersianTextView;
import ir.evvavo.PIQOlibrary.Identitylibrary.ButtonStyles;
import ir.evvavo.PIQOlibrary.Identitylibrary.DialogStack;
import ir.evvavo.PIQOlibrary.Identitylibrary.DialogUtils;
import ir.evvavo.PIQOlibrary.Identitylibrary.Identity;
import ir.evvavo.PIQOlibrary.Identitylibrary.IdentityListener;
import ir.evvavo.PIQOlibrary.Identitylibrary.LoginListener;
import ir.evvavo.PIQOlibrary.Identitylibrary.LoginManager;
import ir.evvavo.PIQOlibrary.Identitylibrary.MciPhoneVerification;
import ir.evvavo.PIQOlibrary.Identitylibrary.PersianDigitConverter;
import ir.evvavo.PIQOlibrary.Identitylibrary.PrefsStore;
import ir.evvavo.PIQOlibrary.Interface.InfoListener;
import ir.evvavo.PIQOlibrary.Interface.MakePurchaseListener;
import ir.evvavo.PIQOlibrary.Interface.PaymentRequestResultListener;
import ir.evvavo.PIQOlibrary.payment.PaymentCallback;
import ir.evvavo.PIQOlibrary.payment.PaymentMethods;
import ir.evvavo.PIQOlibrary.payment.PaymentUrls;
import ir.evvavo.PIQOlibrary.payment.RequestManager;
import ir.evvavo.PIQOlibrary.product.ProductItem;
import ir.evvavo.PIQOlibrary.util.DateUtils;
import ir.evvavo.PIQOlibrary.util.DigitConverter;
import ir.evvavo.PIQOlibrary.util.PaymentChecker;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class Payment {

    static String TAG = Payment.class.getSimpleName();
    static IdentityListener mListener;

    /**
     * Latest dialog built by createVerifyWithInfoDialog. The change-address handler reads this
     * field at click time rather than a captured copy, so it acts on whichever dialog was built
     * last.
     */
    static Dialog verificationWithInfoDialog;

    /**
     * Error label of the current dialog, hidden whenever the buy button is tapped. It is
     * protected, so code in the same package and subclasses can reach it.
     */
    protected static PersianTextView errTextView;
    /**
     * These three views belong to the current dialog and stay null until
     * createVerifyWithInfoDialog runs. That is why the timer callbacks check timerTextView before
     * touching them.
     */
    private static PersianTextView resendVerificationCodeTextView;
    private static PersianTextView buyTextView;
    private static PersianTextView timerTextView;

    /**
     * One shared timer. initiateCountDownTimer cancels any running one before starting another, so
     * a restart never leaves two timers writing the same label.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Code typed in the dialog, stored with Latin digits when buy is tapped.
     */
    private static String interedVerifyCode;
    private static String mDestinationAddress;


    /**
     * Arguments are forwarded by position, so the second to fifth become startPurchase's product
     * code, username, product item code and API key, whatever they are called here. The callers in
     * initPaymentCheckerInterface pass them in that order.
     */
    public static void purchase(InfoListener infoListener, String token,String productCode,String productItemCode,String username){
        PurchaseFlow.startPurchase(infoListener,token,productCode,productItemCode,username);
    }


    /**
     * Logs in by phone and, on success, picks a payment route. After login the payment check does
     * not use this method's arguments. It reads product code, username and item code from
     * Identity.globalProductInfo and the phone from the PrefsStore key userPhoneNumber, so the
     * login must have filled those.
     */
    public static void makePurchase(final MakePurchaseListener listener, int paymentType, String token
            ,String productCode, String productItemCode, String username) {
        final LoginListener loginListener = new LoginListener() {
            @Override
            public void onSuccess(String token, String userAccountId, String userPhone) {
                Toast.makeText(Appson.mContext, "عملیات موفق " + token, Toast.LENGTH_LONG).show();
                // The callback built here turns the checker's answer into a PurchaseFlow purchase,
                // an OTP verification or a failure.
                PaymentCallback paymentCallback = initPaymentCheckerInterface(listener);
                PaymentChecker.checkPaymentMethod(PrefsStore.getValue("userPhoneNumber")
                        , Identity.globalProductInfo.getProductCode()
                        , Identity.globalProductInfo.getUsername()
                        , Identity.globalProductInfo.getProductItemCode()
                        , paymentCallback);
            }

            // Login failure and cancellation reach the caller's listener first, then a toast shows
            // them.
            @Override
            public void onFailed(String message) {
                listener.onFailedRequest(message);
                Toast.makeText(Appson.mContext, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onUserCancelled() {
                listener.onUserCancelled();
                Toast.makeText(Appson.mContext, " کنسل توسط کاربر", Toast.LENGTH_LONG).show();
            }
        };

        Identity.login(Identity.PHONE_LOGIN, loginListener, token,productCode,productItemCode,username);
    }


    /**
     * Requests product item information. When the item exists, it shows the verification dialog
     * and starts its two-minute resend countdown. Every code, the date and the RUID pass through
     * DigitConverter.toLatinDigits before they go into the request.
     */
    public static void callPaymentShowInfo(String username, final InfoListener listener,String productCode, String productItemCode,  String token) {

        // A new RUID for each call. The same value goes into the parameter map and into the second
        // execute argument, so the two match.
        String ruid = UUID.randomUUID().toString();
        String date = DateUtils.getCurrentDate();
        // partnerName is the literal "s" and is sent only as the third execute argument, not in
        // the map.
        String partnerName = "s";

        HashMap<String, String> requestParamsMap = new HashMap<>();
        requestParamsMap.put("ProductItemCode", DigitConverter.toLatinDigits(productItemCode));
        requestParamsMap.put("ProductCode", DigitConverter.toLatinDigits(productCode));
        requestParamsMap.put("Date", DigitConverter.toLatinDigits(date));
        requestParamsMap.put("RUID", DigitConverter.toLatinDigits(ruid));

        PaymentRequestResultListener paymentRequestResultListener = new PaymentRequestResultListener() {
            @Override
            public void onSuccessRequest(String response) {
                Log.d("callPaymentShowInfo", "onSuccessRequest: " + response);

                try {
                    // A missing key or a non-integer Price throws here. That ends in the generic
                    // server-error toast and a failure for the listener.
                    JSONObject jsonObject = new JSONObject(response);
                    ProductItem productItem = new ProductItem(
                            jsonObject.getString("Name")
                            , jsonObject.getString("Code")
                            , jsonObject.getString("Description")
                            , jsonObject.getString("PurchaseType")
                            , jsonObject.getInt("Price")
                            , jsonObject.getString("PartnerName")
                            , jsonObject.getString("ProductName"));

                    // The server signals an unknown product by returning empty strings for these
                    // fields and zero from getPrice().
                    if (productItem.getName().equals("") &&
                            productItem.getCode().equals("") &&
                            productItem.getDescription().equals("") &&
                            productItem.getPurchaseType().equals("") &&
                            productItem.getPrice() == 0) {
                        // On this path only a toast appears; the listener gets no callback.
                        Toast.makeText(Appson.mContext, "محصولی با مشخصات ارسالی موجود نمی باشد.", Toast.LENGTH_LONG).show();
                    } else {
                        // The cancel handler of the dialog tells the listener.
                        verificationWithInfoDialog = createVerifyWithInfoDialog(PrefsStore.getValue("userPhoneNumber"), productItem, Appson.mContext, listener, productCode, productItemCode);
                        verificationWithInfoDialog.show();
                        // Started after the dialog is built because the timer writes into
                        // timerTextView and resendVerificationCodeTextView, which
                        // createVerifyWithInfoDialog assigns.
                        initiateCountDownTimer();
                    }
                } catch (Exception e) {
                    Log.d("callPaymentShowInfo", "onSuccessRequest: " + e.toString());
                    Toast.makeText(Appson.mContext, "مشکل در ارتباط با سرور. لطفا بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                    listener.onFailed(e.getMessage());
                }
            }

            // Request failures go straight to the listener, with no toast.
            @Override
            public void onFailedRequest(String response) {
                listener.onFailed(response);
            }
        };
        // RequestManager receives the caller's username here, in the slot where PurchaseFlow
        // passes a login token. The token itself travels as the fourth execute argument.
        RequestManager requestManagerInfoRequest = new RequestManager(
                PaymentUrls.baseUrl + PaymentUrls.productItemInformationPath
                , requestParamsMap
                , paymentRequestResultListener
                , Appson.mContext
                , username);
        // get product information
        requestManagerInfoRequest.new RequestTask().execute(DigitConverter.toLatinDigits(date)
                , DigitConverter.toLatinDigits(ruid)
                , DigitConverter.toLatinDigits(partnerName)
                , token);
    }


    /**
     * Builds, but does not show, a product dialog that cannot be cancelled, stores it and its
     * views in the static fields, and pushes it onto DialogStack. The buy button starts disabled
     * and is enabled only while the code field holds exactly four digits. The Dialog is created on
     * Appson.mContext, while labels are read from context, so both must be usable.
     */
    public static Dialog createVerifyWithInfoDialog(String destinationAddress, final ProductItem productItem, final Context context, final InfoListener listener,String productCode, String productItemCode) {
        verificationWithInfoDialog = new Dialog(Appson.mContext);

        verificationWithInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        verificationWithInfoDialog.setContentView(R.layout.dialog_with_info);
        // Back press and outside taps cannot close it. Only the cancel and change-address handlers
        // or a DialogStack call dismiss it.
        verificationWithInfoDialog.setCancelable(false);
        verificationWithInfoDialog.setCanceledOnTouchOutside(false);

        TextView purchaseTitleTextView = verificationWithInfoDialog.findViewById(R.id.purchaseTitleTextView);
        purchaseTitleTextView.setText(context.getString(R.string.buy_from) + " " + productItem.getPartnerName());

        TextView nameTextView = verificationWithInfoDialog.findViewById(R.id.nameTextView);
        nameTextView.setText(productItem.getName());

        TextView priceTextView = verificationWithInfoDialog.findViewById(R.id.priceTextView);
        // The price goes through DigitConverter.formatNumber, is shown in Persian digits and is
        // followed by the rial label.
        priceTextView.setText(DigitConverter.toPersianDigits(DigitConverter.formatNumber(productItem.getPrice())) + " " + context.getString(R.string.rial));

        TextView descriptionTextView = verificationWithInfoDialog.findViewById(R.id.descriptionTextView);
        descriptionTextView.setText(productItem.getDescription());

        TextView purchaseTypeTextView = verificationWithInfoDialog.findViewById(R.id.purchaseTypeTextView);
        purchaseTypeTextView.setText(productItem.getPurchaseType());

        TextView partnerNameTextView = verificationWithInfoDialog.findViewById(R.id.partnerNameTextView);
        partnerNameTextView.setText(productItem.getPartnerName());

        TextView productNameTextView = verificationWithInfoDialog.findViewById(R.id.productNameTextView);
        productNameTextView.setText(productItem.getProductName());

        TextView buyButton = verificationWithInfoDialog.findViewById(R.id.buyTextView);
        // buyTextView is looked up further down by the same id and given its own listener. A view
        // keeps only the last listener set, so that later one is what a tap triggers.
        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                verificationWithInfoDialog.dismiss();
            }
        });

        TextView cancelButton = verificationWithInfoDialog.findViewById(R.id.cancelTextView);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onUserCancelled();
                verificationWithInfoDialog.dismiss();
            }
        });

        // Kept in static fields so the code watcher and the countdown timer can reach them after
        // this method returns.
        buyTextView = verificationWithInfoDialog.findViewById(R.id.buyTextView);
        resendVerificationCodeTextView = verificationWithInfoDialog.findViewById(R.id.resendVerificationCodeTextView);
        timerTextView = verificationWithInfoDialog.findViewById(R.id.timerTextView);
        PersianTextView changeDestinationAddressTextView = verificationWithInfoDialog.findViewById(R.id.changeDestinationAddressTextView);
        PersianTextView destinationAddressTextView = verificationWithInfoDialog.findViewById(R.id.destinationAddressTextView);

        final PersianEditText verifyCodeEditText = verificationWithInfoDialog.findViewById(R.id.verifyCodeEditText);
        verifyCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);


        // Same view as cancelButton above. This listener replaces that one, so a cancel tap
        // dismisses every stacked dialog, clears the login flag and tells the listener.
        final PersianTextView cancelTextView = verificationWithInfoDialog.findViewById(R.id.cancelTextView);
        errTextView = verificationWithInfoDialog.findViewById(R.id.errTextView);

        // callPaymentShowInfo passes the stored phone number here, shown in Persian digits.
        destinationAddressTextView.setText(PersianDigitConverter.toPersianDigits(destinationAddress));

        // Stays disabled until the watcher below sees a valid four-digit code.
        ButtonStyles.disableButton(buyTextView);

        cancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogStack.dismissAll();
                LoginManager.isLoginInProgress = false;
                listener.onUserCancelled();
            }
        });

        verifyCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Padding is read before the style call and written back after it, so the
                    // button keeps its padding whatever the enable or disable style sets.
                    int paddingBottom = buyTextView.getPaddingBottom();
                    int paddingLeft = buyTextView.getPaddingLeft();
                    int paddingRight = buyTextView.getPaddingRight();
                    int paddingTop = buyTextView.getPaddingTop();

                    // Length is checked on the raw text and digits on the Latin-converted text.
                    // For example, 1234 enables the button, while 123 or 12345 disables it.
                    if (s.length() == 4 && TextUtils.isDigitsOnly(PersianDigitConverter.toLatinDigits(verifyCodeEditText.getText().toString()))) {
                        ButtonStyles.enableButton(buyTextView);
                    } else {
                        ButtonStyles.disableButton(buyTextView);
                    }

                    buyTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                } catch (Exception e) {

                }
            }
        });

        // Final buy handler. It stores the entered code in interedVerifyCode with Latin digits,
        // disables the button against repeat taps and hides the error label.
        buyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                interedVerifyCode = PersianDigitConverter.toLatinDigits(verifyCodeEditText.getText().toString());

                ButtonStyles.disableButton(buyTextView);
                DialogUtils.hideView(errTextView);
            }
        });

        changeDestinationAddressTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while the dialog is showing. DialogStack.dismissTop closes the top
                // entry, which is this dialog if nothing was pushed after it.
                if (null != verificationWithInfoDialog && verificationWithInfoDialog.isShowing()) {
                    DialogStack.dismissTop();
                }
            }
        });

        DialogUtils.fitDialogWidth(verificationWithInfoDialog);

        // Pushed last so that DialogStack.dismissAll and dismissTop, used by cancel, change
        // address and payment errors, can close it.
        DialogStack.push(verificationWithInfoDialog);

        return verificationWithInfoDialog;
    }

    /**
     * Starts the two-minute wait before a code can be resent, cancelling any earlier timer first.
     * While it runs, the label shows the remaining time as minutes and seconds. When it finishes,
     * the resend label becomes active.
     */
    private static void initiateCountDownTimer() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Runs 120000 ms with a 1 ms tick interval. The label only changes when the whole-second
        // value changes.
        countDownTimer = new CountDownTimer(120000, 1) {
            public void onTick(long millisUntilFinished) {
                if (null == timerTextView) {
                    return;
                }

                // Example: 75400 ms left gives 75 seconds, so minute 1 and second 15, formatted as
                // 01:15 and then shown in Persian digits.
                final long allSeconds = millisUntilFinished / 1000;
                final long minute = allSeconds / 60;
                final long second = allSeconds % 60;

                timerTextView.setText(PersianDigitConverter.toPersianDigitsText(String.format("%02d:%02d", minute, second)));
            }

            // When time runs out, the resend label is recoloured, enabled and given a click
            // handler.
            public void onFinish() {
                if (null == timerTextView) {
                    return;
                }

                resendVerificationCodeTextView.setTextColor(ContextCompat.getColor(Appson.mContext, R.color.basic_button_color));
                resendVerificationCodeTextView.setEnabled(true);

                resendVerificationCodeTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabling at once means repeated taps restart the timer only once per
                        // finished period.
                        if (resendVerificationCodeTextView.isEnabled()) {
                            resendVerificationCodeTextView.setEnabled(false);
                            resendVerificationCodeTextView.setTextColor(ContextCompat.getColor(Appson.mContext, R.color.deactive_button_font_color));
                            // Restarting goes through initiateCountDownTimer, which cancels the
                            // old timer first.
                            initiateCountDownTimer();
                        }
                    }
                });
            }
        }.start();
    }


    /**
     * Builds the callback PaymentChecker reports to. Direct MCI API charging and every indirect
     * method start PurchaseFlow with the product data in Identity.globalProductInfo. Direct MCI
     * OTP starts phone verification. An error fails the listener and closes all stacked dialogs.
     */
    public static PaymentCallback initPaymentCheckerInterface(final MakePurchaseListener listener) {
        return new PaymentCallback() {
            @Override
            public void onDirectPayment(PaymentMethods.PaymentMethod paymentMethod) {
                Log.d(TAG, "paymentAsMCI: " + paymentMethod.toString());

                // The two MCI checks are separate ifs. A direct method other than these two leads
                // to no action and no listener call.
                if (paymentMethod == PaymentMethods.PaymentMethod.MciApiCharging) {

                    // Through purchase these reach startPurchase as product code, username, item
                    // code and API key.
                    purchase(newInfoListener(listener)
                            , Identity.globalProductInfo.getProductCode()
                            , Identity.globalProductInfo.getUsername()
                            , Identity.globalProductInfo.getProductItemCode()
                            , Identity.globalProductInfo.getApiKey());
                }

                if (paymentMethod == PaymentMethods.PaymentMethod.MciOtp) {
                    // The stored phone number is turned from its 98 form into a leading-zero form
                    // before verification starts.
                    MciPhoneVerification.startVerification(
                            Appson.mContext, phoneNumberAdapter_98To0(PrefsStore.getValue("userPhoneNumber"))
                            , listener, Identity.globalProductInfo);
                }
            }

            // Every indirect method goes to PurchaseFlow the same way as MCI API charging.
            @Override
            public void onIndirectPayment(PaymentMethods.PaymentMethod paymentMethod) {
                purchase(newInfoListener(listener)
                        , Identity.globalProductInfo.getProductCode()
                        , Identity.globalProductInfo.getUsername()
                        , Identity.globalProductInfo.getProductItemCode()
                        , Identity.globalProductInfo.getApiKey());
            }

            @Override
            public void onError(String reason) {
                listener.onFailedRequest(reason);
                Log.d(TAG, "failedWithMessage: " + reason);

                // Closes every stacked dialog, including a verification dialog if one is open.
                DialogStack.dismissAll();
            }
        };
    }

    /**
     * Adapts a MakePurchaseListener to InfoListener. Success maps to onSuccessRequest, failure to
     * onFailedRequest and cancel to onUserCancelled, each with the same string.
     */
    @NonNull
    private static InfoListener newInfoListener(final MakePurchaseListener listener) {
        return new InfoListener() {
            @Override
            public void onSuccess(String response) {
                listener.onSuccessRequest(response);
            }

            @Override
            public void onFailed(String response) {
                listener.onFailedRequest(response);
            }

            @Override
            public void onUserCancelled() {
                listener.onUserCancelled();
            }
        };
    }

    /**
     * Replaces a leading +98 or 98 with 0 and returns anything else unchanged. For example, +98123
     * and 98123 both become 0123, while 0123 stays as it is. The input must be non-null and at
     * least three characters long, or substring throws.
     */
    private static String phoneNumberAdapter_98To0(String phoneNumber) {
        if (phoneNumber.substring(0, 3).equalsIgnoreCase("+98")) {
            return "0" + phoneNumber.substring(3);
        } else if (phoneNumber.substring(0, 2).equalsIgnoreCase("98")) {
            return "0" + phoneNumber.substring(2);
        } else {
            return phoneNumber;
        }
    }

}
