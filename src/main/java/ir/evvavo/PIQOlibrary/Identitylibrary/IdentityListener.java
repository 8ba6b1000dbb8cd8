/*
 * Receives results from the identity dialogs: token success, error text, failed requests, parse
 * failures and user cancellation. onErrorResponse is the only method that returns a value, and the
 * dialogs show that string in their error views, so the implementation decides the wording. Every
 * call shown passes null as the errorType argument of the error callbacks.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

/**
 * Notifier to inform resource of the results of token requests.
 */
public interface IdentityListener {
    /**
     * When token is received successfully,
     * this method is called.
     * @param tokenId Id Token
     * @param accountId Account id read from the token
     * @param userPhoneNumber Stored user phone number
     */
    void onSuccess(String tokenId, String accountId, String userPhoneNumber);

    /**
     * When a request is not successful,
     * this method is called and returns the text to be shown.
     * @param errorType
     * @param description
     */
    String onErrorResponse(String errorType, String description);

    /**
     * Called when a network request fails.
     * @param responseString
     */
    void onRequestFailed(String responseString);

    /**
     * A response had an error and could not be parsed.
     * @param errorType
     * @param error
     */
    void onParseError(String errorType, String error);

    void onTokenExpired(String error);

    /**
     * When user pressed cancel or back button on dialogs,
     * this method is called to notify resource module
     * of user cancellation.
     */
    void onUserCancelled();
}
