package ir.evvavo.PIQOlibrary.stubs;

import com.sun.net.httpserver.Headers;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the accounts server (not the real service): phone and email sign-in with accounts
 * in memory, IdTokens signed RS256 by its own key for the App-Id of the request, and that key
 * served as the RSA XML that the library parses. Codes are "sent" by printing them.
 */
public class AccountsServer extends StubServer {

    public static final String ISSUER = "http://issuer.example";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");

    private final KeyPair keys;
    /** verification id → phone number it was sent for */
    private final Map<String, String> verifications = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();

    private static class Account {
        String password;
        boolean activated;
    }

    public AccountsServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    /** Adds an activated account, as one signed up and activated earlier would be. */
    public void addAccount(String email, String password) {
        Account account = new Account();
        account.password = password;
        account.activated = true;
        accounts.put(email, account);
    }

    @Override
    protected Reply answer(String path, JSONObject body, Headers headers) throws Exception {
        String appId = headers.getFirst("Appson-Identity-App-Id");
        if (appId == null || appId.isEmpty()) {
            return Reply.error(400, "PARAMETER_NOT_AVAILABE_IN_REQUEST_HEADER");
        }
        switch (path) {
            case "api/authentication/phonenumber/start": {
                String phone = body.optString("PhoneNumber");
                String verificationId = UUID.randomUUID().toString();
                verifications.put(verificationId, phone);
                sendCode(phone, 5, "SMS");
                return Reply.ok(new JSONObject().put("VerificationId", verificationId));
            }
            case "api/authentication/phonenumber/commit": {
                String phone = body.optString("PhoneNumber");
                if (!phone.equals(verifications.get(body.optString("VerificationId")))
                        || !body.optString("VerificationCode").equals(lastCode(phone))) {
                    return Reply.error(400, "User can't be verified.");
                }
                return Reply.ok(new JSONObject().put("IdToken", token(phone, appId)));
            }
            case "api//application/key":
                return Reply.ok(new JSONObject().put("PublicKey", publicKeyXml()));
            case "api/account/email": {
                String email = body.optString("userIdentifiers");
                JSONObject answer = new JSONObject();
                if (accounts.containsKey(email)) {
                    answer.put("IsValid", "true");
                } else {
                    answer.put("IsValid", "false").put("Errors", new JSONArray().put(new JSONObject().put("ErrorKey",
                            EMAIL.matcher(email).matches() ? "Input is not recognized." : "Email is not valid.")));
                }
                return Reply.ok(new JSONArray().put(answer));
            }
            case "api/account/email/signup": {
                String email = body.optString("email");
                Account account = accounts.get(email);
                if (account == null) {
                    account = new Account();
                    accounts.put(email, account);
                } else if (account.activated) {
                    return Reply.error(400, "Parameter is not valid.");
                }
                account.password = body.optString("password");
                sendCode(email, 5, "Activation mail");
                return Reply.ok(new JSONObject().put("UserIdentifier", email).put("AccountId", UUID.randomUUID().toString()));
            }
            case "api/email/verificationId/Add": {
                String email = body.optString("email");
                if (!accounts.containsKey(email)) {
                    return Reply.error(404, "User not found.");
                }
                sendCode(email, 5, "Activation mail");
                return Reply.ok(new JSONObject());
            }
            case "api/email/activate": {
                String email = body.optString("email");
                Account account = accounts.get(email);
                if (account == null || !body.optString("verificationId").equals(lastCode(email))) {
                    return Reply.error(400, "User can't be verified.");
                }
                account.activated = true;
                return Reply.ok("");
            }
            case "api/authentication/email": {
                String email = body.optString("Email");
                Account account = accounts.get(email);
                if (account == null || !account.password.equals(body.optString("Password"))) {
                    return Reply.error(401, "Username and password combination is not recognized.");
                }
                if (!account.activated) {
                    return Reply.error(403, "Email has not been activated yet");
                }
                return Reply.ok(new JSONObject().put("IdToken", token(email, appId)));
            }
            case "api/email/resetpassword/start": {
                String email = body.optString("email");
                if (!accounts.containsKey(email)) {
                    return Reply.error(404, "User not found.");
                }
                System.out.println("Password reset mail to " + email);
                return Reply.ok(new JSONObject());
            }
            default:
                return Reply.error(404, "Request is not recognized.");
        }
    }

    private String token(String subject, String appId) {
        Date now = new Date();
        return Jwts.builder()
                .setIssuer(ISSUER)
                .setAudience(appId)
                .setSubject(subject)
                .setIssuedAt(now)
                .setExpiration(new Date(now.getTime() + 3600_000L))
                .signWith(keys.getPrivate(), SignatureAlgorithm.RS256)
                .compact();
    }

    private String publicKeyXml() {
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        return "<RSAKeyValue><Modulus>" + unsigned(key.getModulus()) + "</Modulus><Exponent>"
                + unsigned(key.getPublicExponent()) + "</Exponent></RSAKeyValue>";
    }

    private static String unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes[0] == 0) {
            bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }
}
