package ir.evvavo.PIQOlibrary.Identitylibrary;

/**
 * This interface should be used for handle callbacks of login method.
 *
 */
public interface LoginListener {

    /**
     * Login was successful
     * @param token on success we receive a token
     * @param userAccountId user account Id of user
     * @param userPhone user Phone number
     */
    void onSuccess(String token, String userAccountId, String userPhone);

    /**
     * Login was unsuccessful
     * @param reason may help you to display some notifies to user
     */
    void onFailed(String reason);

    /**
     * User has cancelled login process.
     */
    void onUserCancelled();
}
