package ir.evvavo.PIQOlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.evvavo.PIQOlibrary.Identitylibrary.ApiEndpoints;
import ir.evvavo.PIQOlibrary.Identitylibrary.Identity;
import ir.evvavo.PIQOlibrary.Identitylibrary.LoginListener;
import ir.evvavo.PIQOlibrary.Interface.InfoListener;
import ir.evvavo.PIQOlibrary.Interface.MakePurchaseListener;
import ir.evvavo.PIQOlibrary.payment.PaymentUrls;
import ir.evvavo.PIQOlibrary.stubs.AccountsServer;
import ir.evvavo.PIQOlibrary.stubs.PaymentServer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's side in the tests, as a rule: both stand-in servers, the library pointed at them and
 * initialised on a fresh activity with no stored session, and the person's taps on the showing
 * dialogs.
 */
public class Host extends ExternalResource {

    public AccountsServer accounts;
    public PaymentServer payment;
    public Activity activity;

    @Override
    protected void before() throws Exception {
        accounts = new AccountsServer();
        payment = new PaymentServer();
        ApiEndpoints.accountsBaseUrl = accounts.start();
        PaymentUrls.baseUrl = payment.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppsonUnityPlugin.getInstance().initializeUnityClient(activity);
        Identity.logout(activity);
    }

    @Override
    protected void after() {
        accounts.stop();
        payment.stop();
    }

    /** Answers the phone login dialog with a number of the form 09xxxxxxxxx and the code it gets. */
    public void answerPhoneLogin(String phone) throws Exception {
        type(R.id.phoneEditText, phone);
        tap(R.id.sendPhoneTextView);
        waitFor(() -> accounts.lastCode(phone) != null && !Identity.onGoingNetworkRequest);
        type(R.id.verifyCodeEditText, accounts.lastCode(phone));
        tap(R.id.sendTextView);
    }

    /** Runs the main looper until the condition holds, as the requests' answers come in. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The newest showing dialog that holds this view, or null. */
    public static Dialog showing(int viewId) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(viewId) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Whether a loading dialog (the one dialog with a spinner) is showing. */
    public static boolean loadingShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && hasSpinner(dialog.getWindow().getDecorView())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSpinner(View view) {
        if (view instanceof ProgressBar) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasSpinner(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static <T extends View> T view(int viewId) {
        Dialog dialog = showing(viewId);
        if (dialog == null) {
            throw new AssertionError("no showing dialog has view " + viewId);
        }
        return dialog.findViewById(viewId);
    }

    public static void type(int viewId, String text) {
        Host.<TextView>view(viewId).setText(text);
    }

    public static void tap(int viewId) {
        view(viewId).performClick();
    }

    public static String text(int viewId) {
        return Host.<TextView>view(viewId).getText().toString();
    }

    /** Everything a listener of the library heard, in order. */
    public static class Heard implements LoginListener, ir.evvavo.PIQOlibrary.Interface.LoginListener, InfoListener, MakePurchaseListener {
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(String token, String userAccountId, String userPhone) {
            events.add("success " + token + " " + userAccountId + " " + userPhone);
        }

        @Override
        public void onSuccess(String message) {
            events.add("success " + message);
        }

        @Override
        public void onSuccessRequest(String message) {
            events.add("success " + message);
        }

        @Override
        public void onFailed(String message) {
            events.add("failed " + message);
        }

        @Override
        public void onFailedRequest(String message) {
            events.add("failed " + message);
        }

        @Override
        public void onUserCancelled() {
            events.add("cancelled");
        }

        public String waitForOne() throws Exception {
            waitFor(() -> !events.isEmpty());
            return events.get(0);
        }
    }
}
