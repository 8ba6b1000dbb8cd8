/*
 * Starts phone verification by posting the number stored under "userPhoneNumber", with
 * AlreadyExists set to "false", to the phone-number start endpoint. A successful response is
 * parsed as JSON, and its VerificationId is saved under "userVerificationId" for later steps. A
 * parse error goes to listener.onParseError. A request failure goes to both onErrorResponse and
 * onRequestFailed. setContext must run first because the request uses the static context.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerifier {
    static String TAG = "ServerCall";
    private static Context mContext;

    /**
     * Call this before sendPhoneNumber, whose request uses mContext.
     */
    protected static void setContext(Context context) {
        mContext = context;
    }

    protected static void sendPhoneNumber(final IdentityListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("PhoneNumber", PrefsStore.getValue("userPhoneNumber"));
        parameters.put("AlreadyExists", "false");

        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccessRequest(String response) {
                try {
                    Log.d(TAG, "onSuccessRequest: " + response);
                    // If VerificationId is missing or the body is not JSON, a JSONException is
                    // thrown, nothing is stored, and the parse-error path runs.
                    PrefsStore.putValue("userVerificationId", (new JSONObject(response)).getString("VerificationId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onParseError(null, e.toString());
                }
            }

            @Override
            public void onFailedRequest(String message) {
                Log.d(TAG, "sendPhoneNumber() onFailedRequest " + message);
                // Both listener methods get the same message, with onErrorResponse called first.
                listener.onErrorResponse(null, message);
                listener.onRequestFailed(message);
            }
        };


        RequestManager requestManager = new RequestManager(ApiEndpoints.accountsBaseUrl + ApiEndpoints.phoneNumberStartPath, parameters, callback, mContext);
        requestManager.new RequestTask().execute();
    }
}
