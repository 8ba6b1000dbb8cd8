/*
 * Keeps the accounts service base URL and relative request paths for phone, email and
 * application-key calls as static, non-final strings that any code able to see them may reassign.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

/**
 * <h1>Api endpoints</h1>
 * This class holds web service endpoints.
 */
public class ApiEndpoints {
    /**
     * Ends with a slash while the paths start without one, so appending a path directly gives a
     * single separator.
     */
    public static String accountsBaseUrl="https://accounts.example/";

    protected static String phoneNumberStartPath="api/authentication/phonenumber/start";
    protected static String phoneNumberCommitPath="api/authentication/phonenumber/commit";
    protected static String emailActivatePath="api/email/activate";
    protected static String applicationKeyPath = "api//application/key";
    protected static String authenticationEmailPath = "api/authentication/email";
    protected static String accountEmailPath = "api/account/email";
    public static String accountEmailSignupPath = "api/account/email/signup";

    protected static String emailVerificationIdAddPath = "api/email/verificationId/Add";
    protected static String resetPasswordStartPath = "api/email/resetpassword/start";
}
