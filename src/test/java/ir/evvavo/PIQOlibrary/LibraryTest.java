/*
 * Robolectric tests that the library holds the Host rule's activity as its context, opens its
 * purchase dialog on that activity with Persian-font controls, and shows and hides the loading
 * dialog on request.
 */
package ir.evvavo.PIQOlibrary;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.graphics.Typeface;

import ir.evvavo.PIQOlibrary.CustomUiObject.LoadingDialog;
import ir.evvavo.PIQOlibrary.CustomUiObject.PersianEditText;
import ir.evvavo.PIQOlibrary.CustomUiObject.PersianTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void initialiseKeepsTheActivityForTheDialogs() {
        // The check comes before any library call in the test, so the activity must already be set
        // when the rule hands over to the test.
        assertSame(host.activity, Appson.mContext);
        // A null listener is enough here, because the test only looks at the dialog that the call
        // opens.
        Payment.makePurchase(null, 0, "token", "p1", "i1", "user");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog's context is a wrapper around the activity, so its base context is the one
        // compared.
        assertSame(host.activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.phoneEditText) instanceof PersianEditText);
    }

    @Test
    public void loadingDialogShowsAndHides() {
        LoadingDialog.showLoading(host.activity);
        assertTrue(Host.loadingShowing());
        LoadingDialog.hideLoading();
        assertFalse(Host.loadingShowing());
    }

    @Test
    public void persianControlsUseTheBundledFont() {
        Payment.makePurchase(null, 0, "token", "p1", "i1", "user");
        Dialog dialog = ShadowDialog.getLatestDialog();
        PersianTextView send = dialog.findViewById(R.id.sendPhoneTextView);
        PersianEditText phone = dialog.findViewById(R.id.phoneEditText);
        // A typeface other than the default is taken as proof that the bundled font was applied;
        // the test does not check which font it is.
        assertNotEquals(Typeface.DEFAULT, send.getTypeface());
        assertNotEquals(Typeface.DEFAULT, phone.getTypeface());
    }
}
