package ir.evvavo.PIQOlibrary.payment;

import android.content.Context;

import ir.evvavo.PIQOlibrary.CustomUiObject.LoadingDialog;
import ir.evvavo.PIQOlibrary.Interface.PaymentRequestResultListener;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * A payment server request: the identity request, with the execute values (date, RUID, partner or
 * product code, API key) and the user token sent as headers, and the library-wide loading dialog.
 */
public class RequestManager extends ir.evvavo.PIQOlibrary.Identitylibrary.RequestManager {

    private static final String[] HEADER_NAMES = {"Date", "RUID", "PartnerName", "ApiKey"};
    private String userToken;

    public RequestManager(String url, HashMap<String, String> params, PaymentRequestResultListener listener, Context context, String userToken) {
        super(url, params, listener, context);
        this.userToken = userToken;
    }

    @Override
    protected void addHeaders(HttpURLConnection conn, String... values) {
        for (int i = 0; i < values.length && i < HEADER_NAMES.length; i++) {
            if (values[i] != null) {
                conn.setRequestProperty(HEADER_NAMES[i], values[i]);
            }
        }
        if (userToken != null) {
            conn.setRequestProperty("UserToken", userToken);
        }
    }

    @Override
    protected void showLoading(Context context) {
        LoadingDialog.showLoading(context);
    }

    @Override
    protected void hideLoading() {
        LoadingDialog.hideLoading();
    }
}
