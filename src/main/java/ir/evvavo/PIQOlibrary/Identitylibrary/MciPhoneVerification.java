/*
 * Runs a phone-operator OTP purchase across two dialogs held in static fields. startVerification
 * shows the code-entry dialog, sends the OTP push request and starts a two-minute resend timer. A
 * successful push stores its TransactionId, and callPaymentShowInfo then fetches the product item,
 * whose details open a second dialog with its own code field. Typing a four-digit code there and
 * tapping buy sends the charge request with that TransactionId and code, and the caller's
 * MakePurchaseListener receives the result. Every method reads or writes the shared static fields,
 * and transactionId is set only by a successful push.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import ir.evvavo.PIQOlibrary.Appson;
import ir.evvavo.PIQOlibrary.CustomUiObject.PersianEditText;
import ir.evvavo.PIQOlibrary.CustomUiObject.PersianTextView;
import ir.evvavo.PIQOlibrary.Interface.InfoListener;
import ir.evvavo.PIQOlibrary.Interface.MakePurchaseListener;
import ir.evvavo.PIQOlibrary.Interface.PaymentRequestResultListener;
import ir.evvavo.PIQOlibrary.R;
import ir.evvavo.PIQOlibrary.payment.PaymentUrls;
import ir.evvavo.PIQOlibrary.payment.RequestManager;
import ir.evvavo.PIQOlibrary.product.ProductInfo;
import ir.evvavo.PIQOlibrary.product.ProductItem;
import ir.evvavo.PIQOlibrary.util.DateUtils;
import ir.evvavo.PIQOlibrary.util.DigitConverter;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so only one verification flow exists at a time; starting another overwrites
 * the context, listener, phone number, product and view references of the previous one.
 */
public class MciPhoneVerification {

    private static String TAG = "PhoneVerificationForMCI";
    private static Dialog verificationDialog;
    /**
     * Saved by the four-argument startVerification; dialogs, toasts, colour lookups and the
     * product-info request all use it, so it must be set before any of them runs.
     */
    private static Context mContext;
    /**
     * The caller's listener; it receives the charge result, cancellations, and push failures
     * relayed through infoListener.
     */
    private static MakePurchaseListener purchaseListener;

    /**
     * Sent as PhoneNumber in both the push and the charge request, in place of those methods'
     * destination argument, which only goes to the request task.
     */
    private static String mDestinationAddress;
    /**
     * Passed to RequestManager by the push and charge requests; callPaymentShowInfo uses its own
     * parameter of the same name instead.
     */
    private static String sessionToken = "";

    /**
     * timerTextView, resendVerificationCodeTextView and errTextView are reassigned by both dialog
     * builders, so the timer and resend handler act on whichever dialog was built last.
     */
    private static PersianTextView timerTextView;
    private static PersianTextView resendVerificationCodeTextView;
    private static PersianTextView sendTextView;

    /**
     * The typed code converted to Latin digits; the buy handler sends it as Pin.
     */
    private static String interedVerifyCode;

    /**
     * One shared timer; initiateCountDownTimer cancels it before creating a new one.
     */
    private static CountDownTimer countDownTimer;

    static InfoListener infoListener;
    /**
     * Set from Response.TransactionId when a push succeeds and read by the buy handler as the
     * charge TransactionId; a failed push leaves the previous value in place.
     */
    private static String transactionId;

    private static Boolean paymentInProgress = false;

    protected static PersianTextView errTextView;

    static Dialog verificationWithInfoDialog;

    private static PersianTextView buyTextView;

    /**
     * ProductInfo from the latest four-argument startVerification; the buy handler charges its
     * product code, item code and msisdn, even when the info dialog was opened from
     * Identity.globalProductInfo.
     */
    private static ProductInfo purchaseRequest;

    //Dialog of dialog_phoneverification
    public static void startVerification(final Context context, String phoneNumber, final MakePurchaseListener purchaseListener, final ProductInfo productInfo) {
        // The fields are set before createVerificationDialog runs, because that method builds its
        // dialog from mContext and its handlers read purchaseListener.
        Log.d(TAG, "verify: " + phoneNumber);
        //set neccesery params
        mContext = context;
        MciPhoneVerification.purchaseListener = purchaseListener;
        mDestinationAddress = phoneNumber;
        purchaseRequest = productInfo;
        createVerificationDialog(phoneNumber).show();

        //showing the information of requested product
        infoListener = new InfoListener() {
            @Override
            public void onSuccess(String jsonResponse) {
                Log.d(TAG, "onSuccess: ");

                // On a successful push the product info is requested; this listener does nothing,
                // because callPaymentShowInfo opens the info dialog itself on success and the buy
                // button reports to purchaseListener.
                InfoListener showInfoListener = new InfoListener() {
                    @Override
                    public void onSuccess(String jsonResponse) {
                    }

                    @Override
                    public void onFailed(String message) {
                    }

                    @Override
                    public void onUserCancelled() {
                    }
                };

                // The session token comes from the tokenId preference, and the product fields from
                // the productInfo passed to this call.
                callPaymentShowInfo(PrefsStore.getValue("tokenId"), showInfoListener, productInfo.getProductCode(), productInfo.getProductItemCode(), productInfo.getMsisdn());

            }

            @Override
            public void onFailed(String message) {
                // A push failure reaches the caller as onFailedRequest carrying the Error or
                // Message JSON text, or the exception text.
                Log.d(TAG, "onFailed: " + message);
                MciPhoneVerification.purchaseListener.onFailedRequest(message);
            }

            @Override
            public void onUserCancelled() {
                Log.d(TAG, "onUserCancelled: ");
                MciPhoneVerification.purchaseListener.onUserCancelled();
            }
        };

        //pushRequestToMCI for getting OTP
        startVerification(mContext, infoListener, productInfo.getProductCode(), productInfo.getProductItemCode(), productInfo.getId(), productInfo.getMsisdn());

        //Counting for request
        initiateCountDownTimer();

    }

    /**
     * Builds the non-cancelable code-entry dialog, binds the shared view fields to it, wires its
     * controls and pushes it onto DialogStack; the caller shows it.
     */
    private static Dialog createVerificationDialog(String phoneNumber) {
        verificationDialog = new Dialog(mContext);
        verificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        verificationDialog.setContentView(R.layout.dialog_phoneverification_mci);
        // Back press and outside taps are disabled, so leaving goes through the close icon, which
        // tells purchaseListener.
        verificationDialog.setCancelable(false);
        verificationDialog.setCanceledOnTouchOutside(false);
        sendTextView = verificationDialog.findViewById(R.id.sendTextView);
        resendVerificationCodeTextView = verificationDialog.findViewById(R.id.resendVerificationCodeTextView);
        timerTextView = verificationDialog.findViewById(R.id.timerTextView);
        PersianTextView destinationAddressTextView = verificationDialog.findViewById(R.id.destinationAddressTextView);
        PersianTextView changeDestinationAddress = verificationDialog.findViewById(R.id.changeDestinationAddressTextView);
        final PersianEditText verifyCodeEditText = verificationDialog.findViewById(R.id.verifyCodeEditText);
        // Numeric keypad for the code field.
        verifyCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        AppCompatImageView cancelImageView = verificationDialog.findViewById(R.id.closeImageView);
        errTextView = verificationDialog.findViewById(R.id.errTextView);
        //set destination address number
        destinationAddressTextView.setText(PersianDigitConverter.toPersianDigits(phoneNumber));

        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes every stacked dialog, reports the cancellation and clears LoginManager's
                // in-progress flag.
                DialogStack.dismissAll();
                purchaseListener.onUserCancelled();
                LoginManager.isLoginInProgress = false;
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
                    // Padding is read before the style change and set again after it, so the
                    // button keeps its padding whatever enableButton or disableButton do to it.
                    int bP = sendTextView.getPaddingBottom();
                    int lP = sendTextView.getPaddingLeft();
                    int rP = sendTextView.getPaddingRight();
                    int tP = sendTextView.getPaddingTop();
                    // Enabled only for exactly four characters that are all digits after
                    // Persian-to-Latin conversion: "۱۲۳۴" becomes "1234" and passes, while "123"
                    // or "12a4" do not.
                    if (s.length() == 4 && TextUtils.isDigitsOnly(PersianDigitConverter.toLatinDigits(verifyCodeEditText.getText().toString()))) {
                        ButtonStyles.enableButton(sendTextView);
                    } else {
                        ButtonStyles.disableButton(sendTextView);
                    }
                    sendTextView.setPadding(lP, tP, rP, bP);
                } catch (Exception ignored) {

                }
            }
        });
        //fetching product information after the code is entered
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The code is stored in Latin digits, the button is disabled until the watcher
                // sees a valid code again, and any earlier error is hidden.
                interedVerifyCode = PersianDigitConverter.toLatinDigits(verifyCodeEditText.getText().toString());
                ButtonStyles.disableButton(sendTextView);
                DialogUtils.hideView(errTextView);


                InfoListener showInfoListener = new InfoListener() {
                    @Override
                    public void onSuccess(String jsonResponse) {
                        Log.d(TAG, "InfoListener showInfoListener onSuccess: " + jsonResponse);
                    }

                    @Override
                    public void onFailed(String message) {
                        Log.d(TAG, "InfoListener showInfoListener onFailed: " + message);
                    }

                    @Override
                    public void onUserCancelled() {
                        Log.d(TAG, "InfoListener showInfoListener onUserCancelled: ");
                    }
                };
                // Uses the product held in Identity.globalProductInfo, not the ProductInfo passed
                // to startVerification. The info dialog opened on success handles the rest of the
                // purchase.
                callPaymentShowInfo(PrefsStore.getValue("tokenId"), showInfoListener, Identity.globalProductInfo.getProductCode(), Identity.globalProductInfo.getProductItemCode(), Identity.globalProductInfo.getMsisdn());


            }
        });
        changeDestinationAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top dialog only while this dialog is showing.
                if (verificationDialog != null && verificationDialog.isShowing())
                    DialogStack.dismissTop();
            }
        });
        DialogUtils.fitDialogWidth(verificationDialog);
        DialogStack.push(verificationDialog);
        return verificationDialog;
    }


    /**
     * Sends the OTP push request. On success it stores the returned TransactionId before calling
     * infoListener.onSuccess, so anything the listener starts can already read it.
     */
    public static void startVerification(final Context context, final InfoListener infoListener, final String productCode, final String productItemCode, final String productItemId, final String destination) {
        Log.d(TAG, "pushRequestToMCI: ");
        // A fresh RUID and ReferenceCode per call, so each resend goes out as a new request.
        String ruid = UUID.randomUUID().toString();
        String referenceCode = UUID.randomUUID().toString();

        String date = DateUtils.getCurrentDate();

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("ProductItemCode", productItemCode);
        paramsMap.put("ProductItemId", productItemId);
        paramsMap.put("ProductCode", productCode);
        paramsMap.put("ReferenceCode", referenceCode);
        paramsMap.put("Date", date);
        paramsMap.put("RUID", ruid);
        // PhoneNumber comes from mDestinationAddress, not from destination, which is passed only
        // to the request task.
        paramsMap.put("PhoneNumber", mDestinationAddress);
        Log.d(TAG, "pushRequestToMCI: paramsMap:" + paramsMap.toString());


        PaymentRequestResultListener pushToMciListener = new PaymentRequestResultListener() {
            @Override
            public void onSuccessRequest(String response) {
                Log.d(TAG, "onSuccessRequest: " + response);
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // Three outcomes: IsSuccess true passes the whole response on, false passes
                    // the Error object as text, and a missing IsSuccess passes the Message object.
                    // If Error or Message is not a JSON object, getJSONObject throws and the catch
                    // reports the exception text instead.
                    if (jsonObject.has("IsSuccess")) {
                        if ((jsonObject.getBoolean("IsSuccess"))) {
                            JSONObject responseObject = jsonObject.getJSONObject("Response");
                            MciPhoneVerification.transactionId = responseObject.getString("TransactionId");
                            infoListener.onSuccess(response);
                        } else {
                            infoListener.onFailed(jsonObject.getJSONObject("Error").toString());
                        }

                    } else {
                        infoListener.onFailed(jsonObject.getJSONObject("Message").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    infoListener.onFailed(e.toString());
                    Log.d(TAG, "onSuccessRequest: " + e.toString());
                }
            }

            @Override
            public void onFailedRequest(String message) {
                Log.d(TAG, "onFailedRequest: " + message.toString());
                // Request-level failures are also shown as a toast here, unlike charge failures.
                Toast.makeText(mContext, message.toString(), Toast.LENGTH_LONG).show();
                infoListener.onFailed(message);
            }
        };

        // Uses the class sessionToken field; the task gets date, RUID, product code and
        // destination in that order.
        RequestManager pushToMciOtpManager = new RequestManager(PaymentUrls.baseUrl + PaymentUrls.otpPushPath, paramsMap, pushToMciListener, context, sessionToken);
        pushToMciOtpManager.new RequestTask().execute(date, ruid, productCode, destination);

    }


    /**
     * Sends the charge request that spends the OTP, carrying the TransactionId from the push and
     * the user's code as Pin. The response is sorted into the same three outcomes as the push
     * response, but nothing is stored.
     */
    public static void chargeRequestToMci(final Context context, final InfoListener infoListener, final String productCode, final String productItemCode, final String destination, String TransactionId, String Pin) {
        String ruid = UUID.randomUUID().toString();
        // ReferenceCode is sent empty here, while the push sends a new UUID.
        String referenceCode = "";
        String date = DateUtils.getCurrentDate();

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("ProductItemCode", productItemCode);
        paramsMap.put("ReferenceCode", referenceCode);
        paramsMap.put("TransactionId", TransactionId);
        paramsMap.put("Pin", Pin);
        // Date and RUID are converted to Latin digits for the parameter map; the request task
        // still receives the unconverted date and ruid.
        paramsMap.put("Date", DigitConverter.toLatinDigits(date));
        paramsMap.put("ProductCode", productCode);
        paramsMap.put("RUID", DigitConverter.toLatinDigits(ruid));
        paramsMap.put("PhoneNumber", mDestinationAddress);
        Log.d(TAG, "chargeRequestToMCI: " + paramsMap.toString());

        PaymentRequestResultListener showResultListener = new PaymentRequestResultListener() {
            @Override
            public void onSuccessRequest(String response) {
                Log.d(TAG, "onSuccessRequest: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("IsSuccess")) {
                        if ((jsonObject.getBoolean("IsSuccess"))) {
                            infoListener.onSuccess(response);
                        } else {
                            infoListener.onFailed(jsonObject.getJSONObject("Error").toString());
                        }

                    } else {
                        infoListener.onFailed(jsonObject.getJSONObject("Message").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    infoListener.onFailed(e.toString());
                    Log.d(TAG, "onSuccessRequest: " + e.toString());
                }
            }

            @Override
            public void onFailedRequest(String message) {
                Log.d(TAG, "onFailedRequest: " + message.toString());
                // No toast here; the buy handler's listener reports the failure and closes the
                // dialogs.
                infoListener.onFailed(message);
            }
        };


        RequestManager chargeToMciManager = new RequestManager(PaymentUrls.baseUrl + PaymentUrls.otpChargePath, paramsMap, showResultListener, context, sessionToken);
        chargeToMciManager.new RequestTask().execute(date, ruid, productCode, destination);


    }

    // timer active when code sent
    private static void initiateCountDownTimer() {
        // Cancels any running timer first so only one drives the shared views. Resend depends on
        // this: it restarts the timer, and startVerification then starts it again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Two minutes, with a one-millisecond tick interval.
        countDownTimer = new CountDownTimer(120 * 1000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Null until a dialog builder has bound the timer view.
                if (timerTextView == null)
                    return;
                // Example: 95500 ms left gives 95 seconds, so minutes 1 and seconds 35, shown as
                // 01:35 in Persian digits.
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                timerTextView.setText(PersianDigitConverter.toPersianDigitsText(String.format("%02d:%02d", minutes, seconds)));
            }

            @Override
            public void onFinish() {
                if (timerTextView == null)
                    return;
                // Only after expiry is the resend link recoloured, enabled and given this class's
                // click handler.
                resendVerificationCodeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.basic_button_color));
                resendVerificationCodeTextView.setEnabled(true);
                resendVerificationCodeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The isEnabled check plus the immediate disable let one tap trigger only
                        // one resend per countdown.
                        if (resendVerificationCodeTextView.isEnabled()) {
                            resendVerificationCodeTextView.setEnabled(false);
                            resendVerificationCodeTextView.setTextColor(ContextCompat.getColor(mContext, R.color.deactive_button_font_color));
                            // The timer restarts before the resend; startVerification starts it
                            // again, and the cancel at the top of this method keeps a single timer
                            // running.
                            initiateCountDownTimer();
                            resendVerificationCode();
                        }
                    }
                });
            }
        };
        countDownTimer.start();
    }

    private static void resendVerificationCode() {
        // Resends by running the whole flow again with Identity.globalProductInfo: a new
        // verification dialog, a new push, and purchaseRequest replaced by that product.
        startVerification(mContext, mDestinationAddress, purchaseListener, Identity.globalProductInfo);

    }

    /**
     * mContext is cast to Activity, so a non-Activity context throws ClassCastException here;
     * runOnUiThread lets request callbacks call this from any thread.
     */
    public static void showErrorDialog(final String errorDescription) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog errorDialog = new Dialog(mContext);
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setContentView(R.layout.dialog_display_error);
                // Not pushed onto DialogStack, so only its own close button dismisses it.
                errorDialog.setCancelable(false);
                errorDialog.setCanceledOnTouchOutside(false);
                TextView errorDescriptionTextView = errorDialog.findViewById(R.id.errorDescriptionTextView);
                TextView closeTextView = errorDialog.findViewById(R.id.closeTextView);
                errorDescriptionTextView.setText(errorDescription);
                closeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorDialog.dismiss();
                    }
                });
                errorDialog.show();
            }
        });
    }

    //getting information of the requested product item
    public static void callPaymentShowInfo(final String sessionToken, final InfoListener infoListener, String productCode, String productItemCode, String phoneNumber) {
        // Requests the product item's details. A valid item opens the info dialog and restarts the
        // timer, an empty item shows an error dialog, and a failed request goes to infoListener.
        String ruid = UUID.randomUUID().toString();
        String date = DateUtils.getCurrentDate();

        // A fixed partnerName passed to the request task rather than put in the parameter map.
        String partnerName = "s";

        HashMap<String, String> paramsMap = new HashMap<>();
        // Every parameter is converted with DigitConverter.toLatinDigits before sending, so
        // Persian-digit input goes out as Latin digits.
        paramsMap.put("ProductItemCode", DigitConverter.toLatinDigits(productItemCode));
        paramsMap.put("ProductCode", DigitConverter.toLatinDigits(productCode));
        paramsMap.put("Date", DigitConverter.toLatinDigits(date));
        paramsMap.put("RUID", DigitConverter.toLatinDigits(ruid));


        PaymentRequestResultListener showInfoListener = new PaymentRequestResultListener() {
            @Override
            public void onSuccessRequest(String response) {
                Log.d("callPaymentShowInfo", "onSuccessRequest: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response is read as a flat product object with no IsSuccess wrapper; any
                    // missing key makes getString or getInt throw, which lands in the catch, shows
                    // a server-error toast and does not call infoListener.
                    ProductItem productItem = new ProductItem(jsonObject.getString("Name"), jsonObject.getString("Code"), jsonObject.getString("Description"), jsonObject.getString("PurchaseType"), jsonObject.getInt("Price"), jsonObject.getString("PartnerName"), jsonObject.getString("ProductName"));
                    // An item with empty name, code, description and purchase type and a price of
                    // zero counts as no product, which leads to the error dialog and
                    // onFailed("Product not exist"). PartnerName and ProductName are not checked.
                    if (productItem.getName().equals("") && productItem.getCode().equals("") && productItem.getDescription().equals("") && productItem.getPurchaseType().equals("") && productItem.getPrice() == 0) {
                        Toast.makeText(mContext, "محصولی با مشخصات ارسالی موجود نمی باشد.", Toast.LENGTH_LONG);
                        showErrorDialog("محصولی با مشخصات ارسالی موجود نمی باشد.");
                        infoListener.onFailed("Product not exist");
                    } else {


                        // Shows the number from the userPhoneNumber preference, not
                        // mDestinationAddress. initiateCountDownTimer runs again because building
                        // this dialog rebound timerTextView and resendVerificationCodeTextView.
                        createVerifyWithInfoDialog(PrefsStore.getValue("userPhoneNumber"), productItem, mContext, infoListener, productCode, productItemCode).show();
                        initiateCountDownTimer();
                    }


                } catch (Exception e) {
                    Log.d("callPaymentShowInfo", "onSuccessRequest: " + e.toString());
                    Toast.makeText(mContext, "مشکل در ارتباط با سرور. لطفا بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailedRequest(String message) {
                // Request failures go straight to infoListener with no toast or dialog.
                infoListener.onFailed(message);
            }
        };

        // Uses the sessionToken parameter, which shadows the class field.
        RequestManager showInfoRequestManager = new RequestManager(PaymentUrls.baseUrl + PaymentUrls.productItemInformationPath, paramsMap, showInfoListener, mContext, sessionToken);

        showInfoRequestManager.new RequestTask().execute(DigitConverter.toLatinDigits(date), DigitConverter.toLatinDigits(ruid), DigitConverter.toLatinDigits(partnerName), phoneNumber);


    }


    /**
     * Builds the product-info dialog with its own code field and buy button and pushes it onto
     * DialogStack; the caller shows it. The dialog is created on Appson.mContext, while its
     * strings come from the mContext parameter, which shadows the static field.
     */
    public static Dialog createVerifyWithInfoDialog(String phoneNumber, ProductItem productItem, Context mContext, final InfoListener infoListener, final String productCode, final String productItemCode) {
        verificationWithInfoDialog = new Dialog(Appson.mContext);
        verificationWithInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        verificationWithInfoDialog.setContentView(R.layout.dialog_with_info);
        verificationWithInfoDialog.setCancelable(false);
        verificationWithInfoDialog.setCanceledOnTouchOutside(false);
        ((TextView) verificationWithInfoDialog.findViewById(R.id.purchaseTitleTextView)).setText(mContext.getString(R.string.buy_from) + " " + productItem.getPartnerName());
        ((TextView) verificationWithInfoDialog.findViewById(R.id.nameTextView)).setText(productItem.getName());
        ((TextView) verificationWithInfoDialog.findViewById(R.id.priceTextView)).setText(DigitConverter.toPersianDigits(DigitConverter.formatNumber(productItem.getPrice())) + " " + mContext.getString(R.string.rial));
        ((TextView) verificationWithInfoDialog.findViewById(R.id.descriptionTextView)).setText(productItem.getDescription());
        ((TextView) verificationWithInfoDialog.findViewById(R.id.purchaseTypeTextView)).setText(productItem.getPurchaseType());
        ((TextView) verificationWithInfoDialog.findViewById(R.id.partnerNameTextView)).setText(productItem.getPartnerName());
        ((TextView) verificationWithInfoDialog.findViewById(R.id.productNameTextView)).setText(productItem.getProductName());

        (verificationWithInfoDialog.findViewById(R.id.buyTextView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificationWithInfoDialog.dismiss();
            }
        });

        (verificationWithInfoDialog.findViewById(R.id.cancelTextView)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoListener.onUserCancelled();
                verificationWithInfoDialog.dismiss();
            }
        });

        // Views are rebound to this dialog, so the timer, resend link and error display now update
        // it instead of the verification dialog.
        buyTextView = verificationWithInfoDialog.findViewById(R.id.buyTextView);
        resendVerificationCodeTextView = verificationWithInfoDialog.findViewById(R.id.resendVerificationCodeTextView);
        timerTextView = verificationWithInfoDialog.findViewById(R.id.timerTextView);
        PersianTextView destinationAddressTextView = verificationWithInfoDialog.findViewById(R.id.destinationAddressTextView);
        PersianTextView changeDestinationAddress = verificationWithInfoDialog.findViewById(R.id.changeDestinationAddressTextView);
        final PersianEditText verifyCodeEditText = verificationWithInfoDialog.findViewById(R.id.verifyCodeEditText);
        verifyCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        PersianTextView cancelTextView = verificationWithInfoDialog.findViewById(R.id.cancelTextView);
        errTextView = verificationWithInfoDialog.findViewById(R.id.errTextView);
        //set destination address number
        destinationAddressTextView.setText(PersianDigitConverter.toPersianDigits(phoneNumber));

        // Buy starts disabled until the watcher sees a four-digit code.
        ButtonStyles.disableButton(buyTextView);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes every stacked dialog and clears LoginManager's in-progress flag.
                DialogStack.dismissAll();
                LoginManager.isLoginInProgress = false;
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
                    int bP = buyTextView.getPaddingBottom();
                    int lP = buyTextView.getPaddingLeft();
                    int rP = buyTextView.getPaddingRight();
                    int tP = buyTextView.getPaddingTop();
                    // The same four-digit rule and padding restore as in the verification dialog,
                    // applied to the buy button.
                    if (s.length() == 4 && TextUtils.isDigitsOnly(PersianDigitConverter.toLatinDigits(verifyCodeEditText.getText().toString()))) {
                        ButtonStyles.enableButton(buyTextView);
                    } else {
                        ButtonStyles.disableButton(buyTextView);
                    }
                    buyTextView.setPadding(lP, tP, rP, bP);
                } catch (Exception ignored) {

                }
            }
        });

        buyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code goes out as Pin with transactionId from the last successful push; the
                // product fields come from purchaseRequest, not from the productCode or
                // productItemCode passed to this method.
                interedVerifyCode = PersianDigitConverter.toLatinDigits(verifyCodeEditText.getText().toString());
                //Send interedVerifyCode to service provider and wait for messages
                ButtonStyles.disableButton(buyTextView);
                DialogUtils.hideView(errTextView);
                InfoListener chargeListener = new InfoListener() {
                    @Override
                    public void onSuccess(String jsonResponse) {
                        Log.d(TAG, "onSuccess: " + jsonResponse);
                        // Success, failure and cancellation each reach purchaseListener and then
                        // close every stacked dialog.
                        purchaseListener.onSuccessRequest(jsonResponse);
                        DialogStack.dismissAll();

                    }

                    @Override
                    public void onFailed(String message) {
                        Log.d(TAG, "chargeListener onFailed: " + message);
                        purchaseListener.onFailedRequest(message);
                        DialogStack.dismissAll();

                    }

                    @Override
                    public void onUserCancelled() {
                        purchaseListener.onUserCancelled();
                        DialogStack.dismissAll();
                    }
                };
                chargeRequestToMci(MciPhoneVerification.mContext, chargeListener, purchaseRequest.getProductCode(), purchaseRequest.getProductItemCode(), purchaseRequest.getMsisdn(), transactionId, interedVerifyCode);


            }
        });
        changeDestinationAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls dismissTop twice because both this dialog and the verification dialog were
                // pushed onto DialogStack, this one last.
                if (verificationWithInfoDialog != null && verificationWithInfoDialog.isShowing()) {
                    DialogStack.dismissTop();
                    DialogStack.dismissTop();
                }
            }
        });
        DialogUtils.fitDialogWidth(verificationWithInfoDialog);
        // Pushed so that DialogStack.dismissAll in the handlers above closes it along with the
        // rest.
        DialogStack.push(verificationWithInfoDialog);


        return verificationWithInfoDialog;
    }
}
