package ir.evvavo.PIQOlibrary.Interface;

import ir.evvavo.PIQOlibrary.Identitylibrary.RequestCallback;

/**
 * <h1>Payment Request Listener</h1>
 * Interface for listening to the result message of payment request.
 */
public interface PaymentRequestResultListener extends RequestCallback {
    /**
     * Only two outcomes exist here, with no separate callback for cancellation.
     */
    void onSuccessRequest(String orderId);

    void onFailedRequest(String message);
}
