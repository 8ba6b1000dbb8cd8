/*
 * Receives a RequestManager outcome: response body on success, message on failure.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

public interface RequestCallback {
    void onSuccessRequest(String response);
     void onFailedRequest(String message);
}
