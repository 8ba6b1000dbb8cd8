/*
 * End-to-end Robolectric tests of the purchase flows, driving the library's dialogs through the
 * Host helpers against the payment server that the Host rule runs. Each test first reaches a
 * starting point through a helper: a phone login, makePurchase up to the payment-method answer,
 * purchase up to the info dialog, or startVerification up to the code field. It then taps through
 * and checks what a Heard listener recorded as "success …", "failed …" or "cancelled". Replies
 * come from a local HTTP server, so each step after a request waits with waitFor instead of
 * asserting at once. Server-side facts, such as whether charges are paid and the last code sent,
 * are set and read through host.payment.
 */
package ir.evvavo.PIQOlibrary;

import static ir.evvavo.PIQOlibrary.Host.showing;
import static ir.evvavo.PIQOlibrary.Host.tap;
import static ir.evvavo.PIQOlibrary.Host.text;
import static ir.evvavo.PIQOlibrary.Host.type;
import static ir.evvavo.PIQOlibrary.Host.view;
import static ir.evvavo.PIQOlibrary.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;

import ir.evvavo.PIQOlibrary.Identitylibrary.Identity;
import ir.evvavo.PIQOlibrary.Identitylibrary.MciPhoneVerification;
import ir.evvavo.PIQOlibrary.Identitylibrary.PrefsStore;
import ir.evvavo.PIQOlibrary.product.ProductInfo;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    /**
     * This number starts with 0 and then 91, which matches the payment server's operator pattern;
     * the refusal test uses 0935…, whose third digit 3 fails it.
     */
    private static final String PHONE = "09121234567";

    @Rule
    public final Host host = new Host();
    /**
     * Collects the callbacks of the purchase under test; loggedIn uses its own Heard, so login
     * events never land here.
     */
    private final Host.Heard heard = new Host.Heard();

    /** A phone login as the game's earlier session would have left it. */
    private void loggedIn(String phone) throws Exception {
        Host.Heard login = new Host.Heard();
        // The login finishes only after the Host answers the phone prompt, so answerPhoneLogin
        // must follow the call, and waitForOne blocks until the login listener reports.
        Identity.login(Identity.PHONE_LOGIN, login, "", "", "", "");
        host.answerPhoneLogin(phone);
        login.waitForOne();
    }

    /** makePurchase from its start up to PaymentChecker's answer. */
    private void makePurchase(String phone, String productCode, String productItemCode) throws Exception {
        Payment.makePurchase(heard, 0, "game-api-key", productCode, productItemCode, "player");
        host.answerPhoneLogin(phone);
        // The server records a request's headers before it answers, so a non-null entry means the
        // payment-method request arrived. Waiting for the loading dialog to close as well lets the
        // same helper end on both the accepted and the refused answer.
        waitFor(() -> host.payment.headersOf("api/payment/method") != null && !Host.loadingShowing());
    }

    @Test
    public void makePurchase_oneTimeCodeProductIsBoughtWithTheCodeSent() throws Exception {
        // Without setPaid(true) the server refuses every charge as unpaid, so tests that expect
        // success set it before the flow starts.
        host.payment.setPaid(true);
        makePurchase(PHONE, "coins", "coins-100");
        waitFor(() -> showing(R.id.priceTextView) != null);
        // The number is shown in Persian digits, so 09121234567 reads back as ۰۹۱۲۱۲۳۴۵۶۷.
        assertEquals("۰۹۱۲۱۲۳۴۵۶۷", text(R.id.destinationAddressTextView));
        // lastCode gives the four-digit code the server last printed for this phone, which is the
        // pin that its otp charge accepts.
        type(R.id.verifyCodeEditText, host.payment.lastCode(PHONE));
        tap(R.id.buyTextView);
        String heardFirst = heard.waitForOne();
        // heardFirst is also the assertion message, so a failure shows the event that actually
        // arrived.
        assertTrue(heardFirst, heardFirst.startsWith("success {\"IsSuccess\":true"));
        assertNull(showing(R.id.verifyCodeEditText));
    }

    @Test
    public void makePurchase_tokenChargeProductGoesToTheInfoDialog() throws Exception {
        makePurchase(PHONE, "gems", "gems-10");
        waitFor(() -> showing(R.id.purchaseTypeTextView) != null);
        assertNull(showing(R.id.verifyCodeEditText));
        assertEquals("خرید از بازی نمونه", text(R.id.purchaseTitleTextView));
    }

    @Test
    public void makePurchase_indirectMethodGoesToTheInfoDialog() throws Exception {
        makePurchase(PHONE, "pass", "pass-month");
        waitFor(() -> showing(R.id.purchaseTypeTextView) != null);
        assertEquals("اشتراک ماهانه", text(R.id.nameTextView));
    }

    @Test
    public void makePurchase_refusalFailsAndClosesEveryDialog() throws Exception {
        // 0935… fails the operator pattern, so the server answers IsSuccess false with this
        // message, and no later step runs.
        makePurchase("09351234567", "coins", "coins-100");
        // The list must hold exactly this one event, so a cancel or a second failure after it
        // would also fail the test.
        assertEquals(Arrays.asList("failed Phone number is not served by this operator."), heard.events);
        // The phone dialog's close button is gone too, so the refusal leaves no dialog open.
        assertNull(showing(R.id.closeImageView));
        assertNull(showing(R.id.verifyCodeEditText));
    }

    /** purchase from its start, after a login, up to the info dialog. */
    private void purchase(String productCode, String productItemCode) throws Exception {
        loggedIn(PHONE);
        Payment.purchase(heard, productCode, "player", productItemCode, "game-api-key");
        // Also stops on an early event, so a flow that fails before the info dialog still lets the
        // helper return and the test's own assertions report what happened.
        waitFor(() -> showing(R.id.purchaseTypeTextView) != null || !heard.events.isEmpty());
    }

    @Test
    public void purchase_paidTokenChargeShowsSuccess() throws Exception {
        host.payment.setPaid(true);
        purchase("gems", "gems-10");
        // The price is shown in Persian digits grouped by thousands, followed by the currency
        // word.
        assertEquals("۱,۲۵۰,۰۰۰ ریال", text(R.id.priceTextView));
        assertEquals("بسته ۱۰ جواهر", text(R.id.descriptionTextView));
        assertEquals("بازی نمونه", text(R.id.partnerNameTextView));
        assertEquals("جواهر", text(R.id.productNameTextView));
        tap(R.id.buyTextView);
        assertTrue(heard.waitForOne().startsWith("success {\"IsSuccess\":true"));
        assertNotNull(showing(R.id.ok));
        // headersOf keeps only the last request to a path; here that is the single charge this
        // test made.
        Headers headers = host.payment.headersOf("api/payment/token/charge");
        assertEquals("gems", headers.getFirst("PartnerName"));
        assertEquals("game-api-key", headers.getFirst("ApiKey"));
        // The user token sent is the tokenId the earlier login saved, not the "player" argument
        // passed to purchase.
        assertEquals(PrefsStore.getValue("tokenId"), headers.getFirst("UserToken"));
        assertFalse(Host.loadingShowing());
    }

    @Test
    public void purchase_unpaidTokenChargeShowsTheServersMessage() throws Exception {
        purchase("gems", "gems-10");
        tap(R.id.buyTextView);
        // The server's Error object is passed to the listener as JSON, while its Message alone is
        // shown in the error dialog.
        assertEquals("failed {\"Message\":\"Charge was not paid.\"}", heard.waitForOne());
        waitFor(() -> showing(R.id.errorDescriptionTextView) != null);
        assertEquals("Charge was not paid.", text(R.id.errorDescriptionTextView));
    }

    @Test
    public void purchase_cancelAndUnknownProduct() throws Exception {
        purchase("gems", "gems-10");
        tap(R.id.cancelTextView);
        assertEquals(Arrays.asList("cancelled"), heard.events);

        // A fresh Heard keeps the second call's event apart from the cancel already recorded; the
        // login from the helper still holds.
        Host.Heard unknown = new Host.Heard();
        Payment.purchase(unknown, "gems", "player", "gems-999", "game-api-key");
        // The payment server never sends this text, so it comes from the library, which also shows
        // its own Persian error message.
        assertEquals("failed Product not exist", unknown.waitForOne());
        waitFor(() -> showing(R.id.errorDescriptionTextView) != null);
        assertEquals("محصولی با مشخصات ارسالی موجود نمی باشد.", text(R.id.errorDescriptionTextView));
    }

    @Test
    public void purchase_aCallDuringALoginIsDropped() throws Exception {
        Host.Heard dropped = new Host.Heard();
        Payment.purchase(heard, "gems", "player", "gems-10", "game-api-key");
        // Both calls start before the login is answered; the second is expected to be ignored
        // while the first waits on the login.
        Payment.purchase(dropped, "pass", "player", "pass-month", "game-api-key");
        host.answerPhoneLogin(PHONE);
        waitFor(() -> showing(R.id.purchaseTypeTextView) != null);
        // The info dialog shows the first call's product, so the first call, not the second, went
        // on.
        assertEquals("۱۰ جواهر", text(R.id.nameTextView));
        // Running the pending main-looper tasks lets any late callback for the dropped call be
        // recorded before the emptiness check.
        ShadowLooper.idleMainLooper();
        assertTrue(dropped.events.isEmpty());
    }

    /** The one-time-code purchase from its start, after a login, up to the product dialog with the code field. */
    private void startVerification() throws Exception {
        loggedIn(PHONE);
        MciPhoneVerification.startVerification(host.activity, PHONE, heard, new ProductInfo("game-api-key", "coins", "coins-100", "player"));
        waitFor(() -> showing(R.id.priceTextView) != null);
    }

    @Test
    public void oneTimeCode_buysOnlyWithAFourDigitCodeAndReportsTheCharge() throws Exception {
        host.payment.setPaid(true);
        startVerification();
        assertNotNull(showing(R.id.sendTextView));
        // Three digits, five digits and a non-digit all leave the buy button disabled; only
        // exactly four digits enable it.
        for (String code : new String[]{"123", "12345", "12a4"}) {
            type(R.id.verifyCodeEditText, code);
            assertFalse(code, view(R.id.buyTextView).isEnabled());
        }
        // Persian digits count as digits, so ۱۲۳۴ enables the button as well.
        type(R.id.verifyCodeEditText, "۱۲۳۴");
        assertTrue(view(R.id.buyTextView).isEnabled());
        type(R.id.verifyCodeEditText, host.payment.lastCode(PHONE));
        tap(R.id.buyTextView);
        assertTrue(heard.waitForOne().startsWith("success {\"IsSuccess\":true"));
        assertNull(showing(R.id.verifyCodeEditText));
    }

    @Test
    public void oneTimeCode_unpaidOrWrongCodeFails() throws Exception {
        // Charges are still unpaid here, so even the right code ends in the unpaid failure.
        startVerification();
        type(R.id.verifyCodeEditText, host.payment.lastCode(PHONE));
        tap(R.id.buyTextView);
        assertEquals("failed {\"Message\":\"Charge was not paid.\"}", heard.waitForOne());

        host.payment.setPaid(true);
        Host.Heard wrong = new Host.Heard();
        // A second verification with its own Heard starts a new transaction with a new code.
        MciPhoneVerification.startVerification(host.activity, PHONE, wrong, new ProductInfo("game-api-key", "coins", "coins-100", "player"));
        waitFor(() -> showing(R.id.priceTextView) != null);
        String code = host.payment.lastCode(PHONE);
        // Any four digits other than the sent code fail the pin check: 1111, or 2222 when the code
        // happens to be 1111.
        type(R.id.verifyCodeEditText, code.equals("1111") ? "2222" : "1111");
        tap(R.id.buyTextView);
        assertEquals("failed {\"Message\":\"Pin is not valid.\"}", wrong.waitForOne());
    }

    @Test
    public void oneTimeCode_closeCancels() throws Exception {
        startVerification();
        tap(R.id.closeImageView);
        assertEquals(Arrays.asList("cancelled"), heard.events);
        assertNull(showing(R.id.verifyCodeEditText));
    }

    @Test
    public void showInfo_showsTheProductWithCountdownAndCodeField() throws Exception {
        loggedIn(PHONE);
        Payment.callPaymentShowInfo("player", heard, "coins", "coins-100", "game-api-key");
        // The loading dialog is already showing when the call returns, before the server has
        // answered.
        assertTrue(Host.loadingShowing());
        waitFor(() -> showing(R.id.priceTextView) != null);
        assertFalse(Host.loadingShowing());
        assertEquals("۵۰,۰۰۰ ریال", text(R.id.priceTextView));
        assertTrue(text(R.id.timerTextView).startsWith("۰۱:"));
        // The timer starts with ۰۱:, and advancing main-looper time by 61 seconds brings it below
        // one minute, which shows that the countdown runs on that looper.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(text(R.id.timerTextView).startsWith("۰۰:"));
        // Even after the countdown has run, the buy button stays disabled until a four-digit code
        // is typed.
        assertFalse(view(R.id.buyTextView).isEnabled());
        type(R.id.verifyCodeEditText, "1234");
        assertTrue(view(R.id.buyTextView).isEnabled());
        // Unlike the token charge, this request sends "s" as PartnerName and the user argument as
        // UserToken.
        Headers headers = host.payment.headersOf("api/product/item/information");
        assertEquals("s", headers.getFirst("PartnerName"));
        assertEquals("game-api-key", headers.getFirst("ApiKey"));
        assertEquals("player", headers.getFirst("UserToken"));
        tap(R.id.cancelTextView);
        assertEquals(Arrays.asList("cancelled"), heard.events);
    }

    @Test
    public void showInfo_unknownProductToastsAndAStoppedServerFails() throws Exception {
        loggedIn(PHONE);
        // For an unknown item the server still answers 200, with empty fields and a price of 0,
        // and the library answers that with a toast.
        Payment.callPaymentShowInfo("player", heard, "coins", "coins-999", "game-api-key");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !Host.loadingShowing());
        assertEquals("محصولی با مشخصات ارسالی موجود نمی باشد.", ShadowToast.getTextOfLatestToast());

        // Once the server is stopped the request cannot connect, so the listener gets a failure
        // and the loading dialog must still end up hidden.
        host.payment.stop();
        Payment.callPaymentShowInfo("player", heard, "coins", "coins-100", "game-api-key");
        assertTrue(heard.waitForOne().startsWith("failed "));
        assertFalse(Host.loadingShowing());
    }
}
