package ir.evvavo.PIQOlibrary.stubs;

import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the operator payment server (not the real billing service): products from the
 * catalogue in stubs/catalogue.json, the payment method that sells each, one-time codes "sent" by
 * printing them, and charges that are refused as unpaid unless a test's own call sets it paid.
 */
public class PaymentServer extends StubServer {

    private static final String[] PRODUCT_KEYS = {"Name", "Code", "Description", "PurchaseType", "PartnerName", "ProductName"};

    private final JSONArray catalogue;
    /** transaction id → phone number its code was sent to */
    private final Map<String, String> transactions = new ConcurrentHashMap<>();
    private volatile boolean paid = false;

    public PaymentServer() throws Exception {
        catalogue = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs", "catalogue.json")), StandardCharsets.UTF_8));
    }

    /** Billing answers unpaid until this is called with true. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    protected Reply answer(String path, JSONObject body, Headers headers) throws Exception {
        JSONObject product = find(body.optString("ProductCode"), body.optString("ProductItemCode"));
        switch (path) {
            case "api/payment/method": {
                if (product == null) {
                    return failure("Product not found.");
                }
                if (!isOperatorNumber(body.optString("PhoneNumber"))) {
                    return failure("Phone number is not served by this operator.");
                }
                return success(new JSONObject().put("PaymentMethod", product.getString("PaymentMethod"))
                        .put("IsDirect", product.getBoolean("IsDirect")));
            }
            case "api/product/item/information": {
                JSONObject answer = new JSONObject();
                for (String key : PRODUCT_KEYS) {
                    answer.put(key, product == null ? "" : product.getString(key));
                }
                return Reply.ok(answer.put("Price", product == null ? 0 : product.getInt("Price")));
            }
            case "api/payment/token/charge":
                if (product == null) {
                    return failure("Product not found.");
                }
                return charge();
            case "api/payment/otp/push": {
                if (product == null) {
                    return failure("Product not found.");
                }
                String phone = body.optString("PhoneNumber");
                String transactionId = UUID.randomUUID().toString();
                transactions.put(transactionId, phone);
                sendCode(phone, 4, "SMS");
                return success(new JSONObject().put("TransactionId", transactionId));
            }
            case "api/payment/otp/charge": {
                String phone = transactions.get(body.optString("TransactionId"));
                if (product == null || phone == null || !body.optString("Pin").equals(lastCode(phone))) {
                    return failure("Pin is not valid.");
                }
                return charge();
            }
            default:
                return Reply.error(404, "Request is not recognized.");
        }
    }

    private Reply charge() throws JSONException {
        if (!paid) {
            return failure("Charge was not paid.");
        }
        return success(new JSONObject().put("ReferenceId", UUID.randomUUID().toString()));
    }

    private JSONObject find(String productCode, String productItemCode) throws JSONException {
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject product = catalogue.getJSONObject(i);
            if (product.getString("ProductCode").equals(productCode) && product.getString("ProductItemCode").equals(productItemCode)) {
                return product;
            }
        }
        return null;
    }

    /** Numbers of this operator begin 091 or 099, with 0, 98 or +98 before the 9. */
    private static boolean isOperatorNumber(String phone) {
        return phone.matches("(0|98|\\+98)9[19]\\d{8}");
    }

    private static Reply success(JSONObject response) throws JSONException {
        return Reply.ok(new JSONObject().put("IsSuccess", true).put("Response", response));
    }

    private static Reply failure(String message) throws JSONException {
        return Reply.ok(new JSONObject().put("IsSuccess", false).put("Error", new JSONObject().put("Message", message)));
    }
}
