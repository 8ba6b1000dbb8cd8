package ir.evvavo.PIQOlibrary.Interface;

/**
 * <h1>Make Purchase Listener</h1>
 * Interface for makePurchase request callback.
 */
public interface MakePurchaseListener {
    void onSuccessRequest(String message);

    void onFailedRequest(String message);

    /**
     * A cancelled purchase comes here, not to onFailedRequest, with no message.
     */
    void onUserCancelled();
}
