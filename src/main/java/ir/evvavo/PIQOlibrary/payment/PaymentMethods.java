package ir.evvavo.PIQOlibrary.payment;

public class PaymentMethods {

    /**
     * The methods the payment server can name for selling a product.
     */
    public enum PaymentMethod {
        MciApiCharging,
        MciOtp
    }
}
