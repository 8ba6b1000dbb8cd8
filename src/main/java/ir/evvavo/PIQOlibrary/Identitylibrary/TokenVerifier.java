/*
 * Checks the stored token's signature against the stored public key and reports through the
 * listener: success with the stored account id and phone, otherwise onTokenExpired.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

public class TokenVerifier {

    protected static void verifyLogin(IdentityListener loginInterface) {
        String token = PrefsStore.getValue("tokenId");
        try {
            // verify that this token hasn't been modified
            if (JwtHelper.verifySignature(token, RsaKeyConverter.parseXmlPublicKey(PrefsStore.getValue("userPublicKey")))) {
                loginInterface.onSuccess(token, PrefsStore.getValue("userAccountId"), PrefsStore.getValue("userPhoneNumber"));
            } else {
                loginInterface.onTokenExpired("token is not valid");
            }
        } catch (Exception e) {
            // Any exception from parsing the key or verifying is also reported as onTokenExpired,
            // with its message.
            e.printStackTrace();
            loginInterface.onTokenExpired(e.getMessage());
        }
    }

}
