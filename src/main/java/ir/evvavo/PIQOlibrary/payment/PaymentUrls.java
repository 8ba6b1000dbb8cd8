package ir.evvavo.PIQOlibrary.payment;

/**
 * Payment server endpoints. The paths have no leading slash, so the base ends with one. It is
 * public and not final, so callers can change the host.
 */
public class PaymentUrls {
    public static String baseUrl = "https://payment.example/";

    public static String paymentMethodPath = "api/payment/method";
    public static String productItemInformationPath = "api/product/item/information";
    public static String tokenChargePath = "api/payment/token/charge";
    public static String otpPushPath = "api/payment/otp/push";
    public static String otpChargePath = "api/payment/otp/charge";
}
