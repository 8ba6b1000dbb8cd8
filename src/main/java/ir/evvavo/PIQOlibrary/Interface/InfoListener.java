package ir.evvavo.PIQOlibrary.Interface;

/**
 * <h1>Info Listener</h1>
 * List  request invoke callback listener.
 */
public interface InfoListener {
    void onSuccess(String jsonString);

    void onFailed(String message);

    /**
     * Cancellation is reported apart from failure and carries no message.
     */
    void onUserCancelled();
}
