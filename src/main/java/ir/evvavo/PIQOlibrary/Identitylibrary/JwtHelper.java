/*
 * Handles ID tokens in two ways. extractAccountId splits a compact token, decodes its URL-safe
 * Base64 payload into JSON and saves the "sub" claim in PrefsStore as userAccountId, which
 * requestTokenWithPassword then reads back. verifySignature uses the jjwt parser with an RSA
 * public key and accepts a token only when the signed claims parse and both the issuer and
 * audience match.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.util.Base64;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.io.UnsupportedEncodingException;
import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JwtHelper static class handles JWT Token
 * decoding, error handling and signature verification.
 */
public class JwtHelper {
    /**
     * Reads the "sub" claim, the user, from the payload section of the token
     * (its "aud" claim is the application id), stores it as the user account id and returns it.
     * @param token Target id token
     * @return Stored account id, or an empty string if the payload could not be decoded
     */
    protected static String extractAccountId(String token, IdentityListener listener) throws JSONException {
        String[] splitJwt;
        try {
            // The dot is escaped because split takes a regex. A token without a second section
            // throws ArrayIndexOutOfBoundsException, which is not caught here and goes to the
            // caller's catch.
            splitJwt = token.split("\\.");
            // If decodePayload returned null after a parse error, getString throws
            // NullPointerException, after the listener has already received onParseError.
            PrefsStore.putValue("userAccountId", decodePayload(splitJwt[1], listener).getString("sub"));
            return PrefsStore.getValue("userAccountId");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Decodes base64-encoded payload of JWT Token and returns the
     * result as a JSONObject.
     * @param encodedString Base64 encoded payload of ID Token
     * @return JSON object representing ID Token's payload
     */
    private static JSONObject decodePayload(String encodedString, IdentityListener listener)
            throws UnsupportedEncodingException {
        // Decodes with the URL_SAFE alphabet, which uses "-" and "_" in place of "+" and "/".
        byte[] data = Base64.decode(encodedString, Base64.URL_SAFE);
        JSONObject jsonPayload = null;
        String decodedPayload = new String(data, "UTF-8");
        try {
            jsonPayload = new JSONObject(decodedPayload);
        } catch (JSONException e) {
            // On malformed JSON, the listener is told and null is returned instead of throwing.
            listener.onParseError(null, e.toString());
            e.printStackTrace();
        }
        return jsonPayload;
    }

    protected static boolean verifySignature(String token, PublicKey publicKey) {
        try {
            //This line will throw an exception if it is not a signed JWS
            Claims claims = Jwts.parser().setSigningKey(publicKey).parseClaimsJws(token).getBody();
            // The audience is compared with the appId stored in PrefsStore, and the null check
            // comes first so a token without an audience returns false.
            return "http://issuer.example".equals(claims.getIssuer())
                    && claims.getAudience() != null
                    && claims.getAudience().equals(PrefsStore.getValue("appId"));
        } catch (Exception ex) {
            return false;
        }
    }
}
