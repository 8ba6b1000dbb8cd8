package ir.evvavo.PIQOlibrary;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ir.evvavo.PIQOlibrary.Identitylibrary.ApiEndpoints;
import ir.evvavo.PIQOlibrary.Interface.MakePurchaseListener;
import ir.evvavo.PIQOlibrary.payment.PaymentUrls;
import ir.evvavo.PIQOlibrary.stubs.AccountsServer;
import ir.evvavo.PIQOlibrary.stubs.PaymentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's part, with Robolectric as the host: starts the two stand-in servers, points the
 * library at them, initialises it on an activity, starts a purchase and prints what the dialog
 * now showing says. Run it with: mvn -B -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        AccountsServer accounts = new AccountsServer();
        PaymentServer payment = new PaymentServer();
        ApiEndpoints.accountsBaseUrl = accounts.start();
        PaymentUrls.baseUrl = payment.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AppsonUnityPlugin.getInstance().initializeUnityClient(activity);
            Payment.makePurchase(new MakePurchaseListener() {
                @Override
                public void onSuccessRequest(String message) {
                    System.out.println("game heard success: " + message);
                }

                @Override
                public void onFailedRequest(String message) {
                    System.out.println("game heard failure: " + message);
                }

                @Override
                public void onUserCancelled() {
                    System.out.println("game heard: cancelled");
                }
            }, 0, "game-api-key", "coins", "coins-100", "player");
            System.out.println("The dialog now showing says:");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        } finally {
            accounts.stop();
            payment.stop();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
