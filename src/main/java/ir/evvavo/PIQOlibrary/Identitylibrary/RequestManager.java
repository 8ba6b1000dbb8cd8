/*
 * Sends one JSON POST to a fixed URL on an AsyncTask and reports the outcome to a RequestCallback.
 * The constructor stores the URL, parameters, context and callback. RequestTask shows a loading
 * dialog, serialises the parameters as a flat JSON object, adds the app-id header, and keeps the
 * response body or the last error line in its fields. On the main thread, handleResult hides the
 * dialog and chooses success or failure. Exceptions instead go through onRequestFailed, which
 * cancels the task so that onCancelled reports the stored message.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestManager {

    private URL requestUrl;
    private HashMap<String, String> params;
    /**
     * Set by onRequestFailed and checked in onCancelled to tell a failure-driven cancel from any
     * other cancel; onPreExecute resets it for each run.
     */
    private boolean requestFailed = false;
    private String failureMessage = "";
    private Context mContext;
    private String TAG = "REQUEST MANAGER";
    RequestCallback callback;

    public RequestManager(String url, HashMap<String, String> params, RequestCallback callback, Context context) {
        try {
            // A malformed URL is only printed; the assignments after it are skipped, so all four
            // fields stay unset.
            this.requestUrl = new URL(url);
            this.params = params;
            this.mContext = context;
            this.callback = callback;
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Lines are joined without separators, so line breaks in the body are dropped; an IOException
     * is printed, and the text read so far is returned.
     */
    private String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return response.toString();
    }

    private void onRequestFailed(String message, RequestTask task) {
        Log.d(TAG, "requestFailed: " + message);
        this.requestFailed = true;
        this.failureMessage = message;
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, and onCancelled
        // reports failureMessage to the callback.
        task.cancel(true);
    }


    private String getAppId() {
        String appId = "";
        // The id is read from the manifest meta-data key "Appson-Identity-App-Id" only when the
        // cached "appId" preference is empty, then cached, so later requests skip the package
        // lookup. If the package is not found, the callback gets the failure and an empty id is
        // returned.
        if (PrefsStore.getValue("appId").equals(""))
            try {
                PackageManager manager = mContext.getPackageManager();
                ApplicationInfo info = manager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                appId = info.metaData.getString("Appson-Identity-App-Id");
                PrefsStore.putValue("appId", appId);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
                callback.onFailedRequest(ex.getMessage());
            }
        else
            appId = PrefsStore.getValue("appId");
        return appId;
    }


    /**
     * Headers sent with every request; the execute values are not used here.
     */
    protected void addHeaders(HttpURLConnection conn, String... values) {
        conn.setRequestProperty("Appson-Identity-App-Id", getAppId());
    }

    protected void showLoading(Context context) {
        LoadingDialog.show(context);
    }

    protected void hideLoading() {
        LoadingDialog.dismiss();
    }

    /**
     * Represents an asynchronous url HTTP call to the server
     */
    public class RequestTask extends AsyncTask<String, Void, String> {

        String response;
        String errorMessage;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground, so the dialog is up
            // before any network work begins.
            showLoading(mContext);
            requestFailed = false;
        }

        @Override
        protected String doInBackground(String... path) {
            return sendRequest(path);
        }

        /**
         * The path arguments go only to addHeaders and the return value is always null. The
         * outcome is left in response or errorMessage for handleResult.
         */
        protected String sendRequest(String... path) {
            URL url = requestUrl;

            try {
                // Each parameter becomes a string-valued field of one flat object, for example
                // {"email": "..."}.
                JSONObject jsonParams = new JSONObject();
                for (Map.Entry<String, String> entry : params.entrySet())
                    jsonParams.put(entry.getKey(), entry.getValue());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                addHeaders(conn, path);
                // Both timeouts are in milliseconds: 70000 ms is 70 seconds each.
                conn.setReadTimeout(70000);
                conn.setConnectTimeout(70000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Every request property must be set before this line, because opening the output
                // stream starts the connection.
                OutputStream os = conn.getOutputStream();
                os.write(jsonParams.toString().getBytes("UTF-8"));
                os.close();

                // Only status 200 reads the body. Any other status, such as 201 or 400, reads the
                // error stream instead and leaves response null.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                    response = readStream(conn.getInputStream());
                else {
                    InputStream errorStream = conn.getErrorStream();
                    InputStreamReader errorStreamReader = new InputStreamReader(errorStream);
                    BufferedReader errorReader = new BufferedReader(errorStreamReader);

                    String aLine = null;
                    // Each error line overwrites errorMessage, so only the last line is kept and
                    // passed to onFailedRequest.
                    while ((aLine = errorReader.readLine()) != null) {
                        System.out.println(aLine);
                        errorMessage = aLine;
                    }
                    errorReader.close();
                }

            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                onRequestFailed(ex.getMessage(), this);
            } catch (IOException ex) {
                ex.printStackTrace();
                onRequestFailed(ex.getMessage(), this);
            } catch (Exception ex) {
                ex.printStackTrace();
                onRequestFailed(ex.getMessage(), this);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            handleResult(result);
        }

        // The result argument is unused; the response read in the background is reported instead.
        protected void handleResult(String result) {
            // The ongoing-request flag is cleared on completion here, and on cancel in
            // onCancelled.
            Identity.onGoingNetworkRequest = false;
            hideLoading();
            // A request that read no body fails. The email-activate path counts as success even with
            // an empty body; every other path needs a non-empty response.
            if (response == null || (!requestUrl.toString().contains(ApiEndpoints.emailActivatePath) && response.length() <= 0))
                callback.onFailedRequest(errorMessage);
            else
                callback.onSuccessRequest(response);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Identity.onGoingNetworkRequest = false;
            // Only a cancel caused by onRequestFailed reaches the callback; any other cancel
            // clears the flag but leaves the loading dialog as it is.
            if (requestFailed) {
                hideLoading();
                callback.onFailedRequest(failureMessage);
            }
        }

    }

}
