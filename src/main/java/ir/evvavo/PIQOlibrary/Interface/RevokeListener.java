package ir.evvavo.PIQOlibrary.Interface;

/**
 * <h1>Revoke Listener</h1>
 * Listen to call back message received from revoke request.
 */
public interface RevokeListener {
    void onSuccess(String jsonString);

    void onFailed(String message);

    /**
     * A cancelled revoke comes here, not to onFailed, with no message.
     */
    void onUserCancelled();
}
