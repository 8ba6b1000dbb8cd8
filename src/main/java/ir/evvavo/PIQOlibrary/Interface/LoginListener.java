/*
 * Callbacks for a login outcome: access token, failure message, or user cancellation.
 */
package ir.evvavo.PIQOlibrary.Interface;

public interface LoginListener {

    void onSuccess(String AccessToken);

    void onFailed(String message);

    void onUserCancelled();

}
