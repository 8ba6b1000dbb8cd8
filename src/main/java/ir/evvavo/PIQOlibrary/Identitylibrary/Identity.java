package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.content.Context;

import ir.evvavo.PIQOlibrary.Appson;
import ir.evvavo.PIQOlibrary.product.ProductInfo;

public class Identity {

    public static int OPTIONAL_LOGIN = 0;
    public static int PHONE_LOGIN = 1;
    public static int EMAIL_LOGIN = 2;
    public static boolean onGoingNetworkRequest = false;
    public static ProductInfo globalProductInfo;

    /** Call this method to help user login.
     *
     * @param loginInterface represents a callback function to be called when authentication finished
     * @param phone phone number passed on to the login process and the product info
     */
    public static void login(int appId,LoginListener loginInterface,  String phone, String productCode, String productItemCode, String productSerial) {
        // Starts login with the library-wide Appson.mContext rather than a caller context, and
        // passes the phone on as given, without normalizing it.
        LoginManager.start(Appson.mContext,appId,loginInterface,phone);
        // Each login call replaces the product info kept from any earlier call.
        globalProductInfo = new ProductInfo(phone, productCode, productItemCode, productSerial);
    }


    /**
     * Performs logout of user
     * @param context current context
     */
    public static void logout(Context context) {
        // Only the stored session is cleared; globalProductInfo keeps its value.
        SessionReset.clearSession(context);
    }
}
