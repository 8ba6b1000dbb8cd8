/*
 * Chains four steps. startPurchase logs the user in by phone, then fetchProductInfo asks for the
 * product item and showInfoDialog presents it. A buy tap calls sendPurchaseRequest, which ends in
 * showSuccessDialog or showErrorDialog while the caller's InfoListener hears the outcome. Every
 * dialog is built inside runOnUiThread on the stored context cast to Activity, so Appson.mContext
 * must hold an Activity before startPurchase runs. The loginInProgress flag drops a new
 * startPurchase call while a login is still pending.
 */
package ir.evvavo.PIQOlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import ir.evvavo.PIQOlibrary.Identitylibrary.Identity;
import ir.evvavo.PIQOlibrary.Identitylibrary.LoginListener;
import ir.evvavo.PIQOlibrary.Interface.InfoListener;
import ir.evvavo.PIQOlibrary.Interface.PaymentRequestResultListener;
import ir.evvavo.PIQOlibrary.payment.PaymentUrls;
import ir.evvavo.PIQOlibrary.payment.RequestManager;
import ir.evvavo.PIQOlibrary.product.ProductItem;
import ir.evvavo.PIQOlibrary.util.DateUtils;
import ir.evvavo.PIQOlibrary.util.DigitConverter;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login, product lookup and purchase request run as one chain. Context, API key and user token are
 * kept in static fields between the steps.
 */
public class PurchaseFlow {

    static String TAG = "Pay";
    /**
     * API key from the latest startPurchase. It is sent as the fourth execute argument of both the
     * product and the purchase request.
     */
    private static String apiKey;
    /**
     * Copy of Appson.mContext taken when a purchase starts. fetchProductInfo and showErrorDialog
     * use it, so it is null until startPurchase has run once.
     */
    private static Context mContext;
    /**
     * Login token kept for sendPurchaseRequest, which runs later from a dialog tap.
     */
    private static String userToken;
    /**
     * Set before login and cleared by each login callback and by a failed product request.
     */
    private static Boolean loginInProgress = false;

    /**
     * Starts the chain unless a login is pending. A call made while the flag is set returns
     * without calling the listener. Context and key are stored before login so the later steps can
     * use them.
     */
    public static void startPurchase(final InfoListener listener, final String productCode, final String username, final String productItemCode, String apiKeyValue) {


        if (loginInProgress != true) {
            loginInProgress = true;
            mContext = Appson.mContext;
            apiKey = apiKeyValue;
            // The API key goes in the third slot of Identity.login, where Payment.makePurchase
            // passes a token.
            Identity.login(Identity.PHONE_LOGIN, new LoginListener() {
                @Override
                public void onSuccess(String token, String userAccountId, String userPhone) {
                    userToken = token;
                    // fetchProductInfo only starts the request, so the flag is cleared right away.
                    // A new purchase can therefore begin while the product lookup is still
                    // running.
                    fetchProductInfo(token, listener, productCode, productItemCode);
                    loginInProgress = false;
                }

                @Override
                public void onFailed(String message) {
                    listener.onFailed(message);
                    loginInProgress = false;
                }

                @Override
                public void onUserCancelled() {
                    listener.onUserCancelled();
                    loginInProgress = false;
                }
            }, apiKey, productCode, username, productItemCode);
        }
    }

    /**
     * Shows the product on the UI thread of context, which must be an Activity. Buy sends the
     * purchase request and closes the dialog. Cancel tells the listener and closes it.
     */
    private static void showInfoDialog(final ProductItem productItem, final Context context, final InfoListener listener, final String productCode, final String productItemCode) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(context);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.info);

                TextView purchaseTitleTextView = dialog.findViewById(R.id.purchaseTitleTextView);
                purchaseTitleTextView.setText(context.getString(R.string.buy_from) + " " + productItem.getPartnerName());

                TextView nameTextView = dialog.findViewById(R.id.nameTextView);
                nameTextView.setText(productItem.getName());

                TextView priceTextView = dialog.findViewById(R.id.priceTextView);
                priceTextView.setText(DigitConverter.toPersianDigits(DigitConverter.formatNumber(productItem.getPrice())) + " " + context.getString(R.string.rial));

                TextView descriptionTextView = dialog.findViewById(R.id.descriptionTextView);
                descriptionTextView.setText(productItem.getDescription());

                TextView purchaseTypeTextView = dialog.findViewById(R.id.purchaseTypeTextView);
                purchaseTypeTextView.setText(productItem.getPurchaseType());

                TextView partnerNameTextView = dialog.findViewById(R.id.partnerNameTextView);
                partnerNameTextView.setText(productItem.getPartnerName());

                TextView productNameTextView = dialog.findViewById(R.id.productNameTextView);
                productNameTextView.setText(productItem.getProductName());

                TextView buyTextView = dialog.findViewById(R.id.buyTextView);
                buyTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request is sent before the dialog closes; the listener hears the
                        // result later from sendPurchaseRequest.
                        sendPurchaseRequest(context, listener, productCode, productItemCode);

                        dialog.dismiss();
                    }
                });

                TextView cancelTextView = dialog.findViewById(R.id.cancelTextView);
                cancelTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onUserCancelled();
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // Width and height are changed on a copy of the current window attributes, taken
                // after show, so the dialog spans the screen width and its other attributes are
                // kept.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
            }
        });
    }

    /**
     * Sends the charge request with a new RUID and reference id, using the token saved at login,
     * then reports the parsed result through a dialog and the listener.
     */
    private static void sendPurchaseRequest(final Context context, final InfoListener listener, String productCode, String productItemCode) {

        String ruid = UUID.randomUUID().toString();
        String refid = UUID.randomUUID().toString();
        String date = DateUtils.getCurrentDate();

        HashMap<String, String> requestParamsMap = new HashMap<>();
        requestParamsMap.put("ProductItemCode", DigitConverter.toLatinDigits(productItemCode));
        requestParamsMap.put("ProductCode", DigitConverter.toLatinDigits(productCode));
        requestParamsMap.put("Date", DigitConverter.toLatinDigits(date));
        requestParamsMap.put("RUID", DigitConverter.toLatinDigits(ruid));
        // RefrenceId gets the raw UUID, without digit conversion.
        requestParamsMap.put("RefrenceId", refid);

        PaymentRequestResultListener paymentRequestResultListener = new PaymentRequestResultListener() {
            @Override
            public void onSuccessRequest(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Example: {"IsSuccess":false,"Error":{"Message":"x"}} shows x in the error
                    // dialog and passes {"Message":"x"} to onFailed. With IsSuccess true, the
                    // success dialog opens and the full response goes to onSuccess.
                    if (jsonObject.has("IsSuccess")) {

                        if (jsonObject.getBoolean("IsSuccess")) {
                            showSuccessDialog(context);
                            listener.onSuccess(response);
                        } else {
                            showErrorDialog(jsonObject.getJSONObject("Error").getString("Message"));
                            listener.onFailed(jsonObject.getJSONObject("Error").toString());
                        }
                    } else {
                        // Without IsSuccess the reply must carry a Message object holding a
                        // Message string; any other shape throws into the catch.
                        showErrorDialog(jsonObject.getJSONObject("Message").getString("Message"));
                        listener.onFailed(jsonObject.getJSONObject("Message").toString());
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed: no dialog appears and the listener gets no
                    // callback.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailedRequest(String response) {
                listener.onFailed(response);
            }
        };
        // userToken goes to RequestManager. Unlike the map, the execute arguments date, RUID and
        // product code are passed without digit conversion.
        RequestManager requestManagerChargeRequest = new RequestManager(
                PaymentUrls.baseUrl + PaymentUrls.tokenChargePath
                , requestParamsMap
                , paymentRequestResultListener
                , context
                , userToken);
        requestManagerChargeRequest.new RequestTask().execute(date
                , ruid
                , productCode
                , apiKey);


    }

    /**
     * Opens a success dialog on the UI thread of context, which must be an Activity; its OK label
     * closes it.
     */
    private static void showSuccessDialog(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog successDialog = new Dialog(context);

                successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                successDialog.setContentView(R.layout.success);


                TextView okTextView = successDialog.findViewById(R.id.ok);
                okTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        successDialog.dismiss();
                    }
                });
                successDialog.show();
            }
        });

    }

    /**
     * Requests product item information with the login token and the stored API key. An existing
     * item leads to the info dialog, an unknown one to the error dialog and a failed listener. A
     * failed request also clears loginInProgress.
     */
    private static void fetchProductInfo(String token, final InfoListener listener, final String productCode, final String productItemCode) {

        String ruid = UUID.randomUUID().toString();
        String date = DateUtils.getCurrentDate();
        // partnerName is the literal "s", sent only as the third execute argument.
        String partnerName = "s";

        HashMap<String, String> requestParamsMap = new HashMap<>();
        requestParamsMap.put("ProductItemCode", DigitConverter.toLatinDigits(productItemCode));
        requestParamsMap.put("ProductCode", DigitConverter.toLatinDigits(productCode));
        requestParamsMap.put("Date", DigitConverter.toLatinDigits(date));
        requestParamsMap.put("RUID", DigitConverter.toLatinDigits(ruid));

        PaymentRequestResultListener paymentRequestResultListener = new PaymentRequestResultListener() {
            @Override
            public void onSuccessRequest(String response) {
                try {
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
                        // An unknown product shows the error dialog and fails the listener with
                        // the fixed text "Product not exist".
                        showErrorDialog("محصولی با مشخصات ارسالی موجود نمی باشد.");
                        listener.onFailed("Product not exist");
                    } else {
                        // Uses the stored mContext, so the dialog opens on the Activity captured
                        // by startPurchase.
                        showInfoDialog(productItem, mContext, listener, productCode, productItemCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure shows a toast only and does not call the listener.
                    Toast.makeText(mContext, "مشکل در ارتباط با سرور. لطفا بعدا تلاش کنید.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailedRequest(String response) {
                // Reports the failure and clears the flag, which the login success path has
                // already cleared.
                listener.onFailed(response);
                loginInProgress = false;
            }
        };
        // The token passed in goes to RequestManager, and the stored API key is the fourth execute
        // argument.
        RequestManager requestManagerInfoRequest = new RequestManager(
                PaymentUrls.baseUrl + PaymentUrls.productItemInformationPath
                , requestParamsMap
                , paymentRequestResultListener
                , mContext
                , token);
        // get product information
        requestManagerInfoRequest.new RequestTask().execute(DigitConverter.toLatinDigits(date)
                , DigitConverter.toLatinDigits(ruid)
                , DigitConverter.toLatinDigits(partnerName)
                , apiKey);
    }


    /**
     * Shows the given text in a dialog that cannot be cancelled; only its close label dismisses
     * it. It is public, but it relies on mContext from startPurchase and casts it to Activity to
     * post to the UI thread.
     */
    public static void showErrorDialog(final String description) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialogDisplayError = new Dialog(mContext);

                dialogDisplayError.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogDisplayError.setContentView(R.layout.dialog_display_error);
                dialogDisplayError.setCancelable(false);
                dialogDisplayError.setCanceledOnTouchOutside(false);

                TextView errorDescriptionTextView = dialogDisplayError.findViewById(R.id.errorDescriptionTextView);
                errorDescriptionTextView.setText(description);

                TextView closeTextView = dialogDisplayError.findViewById(R.id.closeTextView);
                closeTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogDisplayError.dismiss();
                    }
                });

                dialogDisplayError.show();
            }
        });
    }


}
