package ir.evvavo.PIQOlibrary.util;

import ir.evvavo.PIQOlibrary.Appson;
import ir.evvavo.PIQOlibrary.Interface.PaymentRequestResultListener;
import ir.evvavo.PIQOlibrary.payment.PaymentCallback;
import ir.evvavo.PIQOlibrary.payment.PaymentMethods;
import ir.evvavo.PIQOlibrary.payment.PaymentUrls;
import ir.evvavo.PIQOlibrary.payment.RequestManager;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Asks the payment server which method sells a product to a phone number.
 */
public class PaymentChecker {

    /**
     * The answer {"IsSuccess":true,"Response":{"PaymentMethod":…,"IsDirect":…}} goes to
     * onDirectPayment or onIndirectPayment; a refusal, an unknown method or a failed request goes
     * to onError.
     */
    public static void checkPaymentMethod(String phoneNumber, String productCode, String username, String productItemCode, final PaymentCallback callback) {
        String ruid = UUID.randomUUID().toString();
        String date = DateUtils.getCurrentDate();

        HashMap<String, String> requestParamsMap = new HashMap<>();
        requestParamsMap.put("PhoneNumber", DigitConverter.toLatinDigits(phoneNumber));
        requestParamsMap.put("ProductCode", DigitConverter.toLatinDigits(productCode));
        requestParamsMap.put("ProductItemCode", DigitConverter.toLatinDigits(productItemCode));
        requestParamsMap.put("Date", date);
        requestParamsMap.put("RUID", ruid);

        PaymentRequestResultListener listener = new PaymentRequestResultListener() {
            @Override
            public void onSuccessRequest(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.getBoolean("IsSuccess")) {
                        callback.onError(jsonObject.getJSONObject("Error").getString("Message"));
                        return;
                    }
                    JSONObject method = jsonObject.getJSONObject("Response");
                    PaymentMethods.PaymentMethod paymentMethod = PaymentMethods.PaymentMethod.valueOf(method.getString("PaymentMethod"));
                    if (method.getBoolean("IsDirect")) {
                        callback.onDirectPayment(paymentMethod);
                    } else {
                        callback.onIndirectPayment(paymentMethod);
                    }
                } catch (Exception e) {
                    callback.onError(e.toString());
                }
            }

            @Override
            public void onFailedRequest(String message) {
                callback.onError(message);
            }
        };
        new RequestManager(PaymentUrls.baseUrl + PaymentUrls.paymentMethodPath, requestParamsMap, listener, Appson.mContext, username)
                .new RequestTask().execute(date, ruid, productCode, null);
    }
}
