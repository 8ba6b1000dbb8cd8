package ir.evvavo.PIQOlibrary.payment;

/**
 * The answer of PaymentChecker: which method sells the product, directly or not, or why none does.
 */
public interface PaymentCallback {
    void onDirectPayment(PaymentMethods.PaymentMethod paymentMethod);

    void onIndirectPayment(PaymentMethods.PaymentMethod paymentMethod);

    void onError(String reason);
}
