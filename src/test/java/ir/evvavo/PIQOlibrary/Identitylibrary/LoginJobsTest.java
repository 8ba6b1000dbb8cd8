package ir.evvavo.PIQOlibrary.Identitylibrary;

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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.view.View;

import ir.evvavo.PIQOlibrary.Host;
import ir.evvavo.PIQOlibrary.R;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static final String PHONE = "09121234567";
    private static final String EMAIL = "player@mail.example";

    @Rule
    public final Host host = new Host();
    private final Host.Heard heard = new Host.Heard();

    /** Phone login up to the verification dialog: the number typed and sent, the code "sent" by SMS. */
    private void sendPhone(String phone) throws Exception {
        Identity.login(Identity.PHONE_LOGIN, heard, "", "coins", "coins-100", "player");
        type(R.id.phoneEditText, phone);
        tap(R.id.sendPhoneTextView);
        assertTrue(Host.loadingShowing());
        waitFor(() -> host.accounts.lastCode(PHONE) != null && PrefsStore.getValue("userVerificationId").length() > 0);
        assertFalse(Host.loadingShowing());
    }

    private void phoneLogin() throws Exception {
        Identity.login(Identity.PHONE_LOGIN, heard, "", "coins", "coins-100", "player");
        host.answerPhoneLogin(PHONE);
        heard.waitForOne();
    }

    @Test
    public void phoneLogin_storesTheTokenAndReportsIt() throws Exception {
        sendPhone(PHONE);
        type(R.id.verifyCodeEditText, host.accounts.lastCode(PHONE));
        tap(R.id.sendTextView);
        heard.waitForOne();
        String token = PrefsStore.getValue("tokenId");
        assertTrue(token.length() > 0);
        assertEquals(Arrays.asList("success " + token + " " + PHONE + " " + PHONE), heard.events);
        assertEquals("game-app-id", host.accounts.headersOf("api/authentication/phonenumber/start").getFirst("Appson-Identity-App-Id"));
        assertNull(showing(R.id.phoneEditText));
    }

    @Test
    public void phoneDialog_sendsOnlyTheThreeShapesOfNumber() throws Exception {
        Identity.login(Identity.PHONE_LOGIN, heard, "", "coins", "coins-100", "player");
        for (String phone : new String[]{"9121234567", "09121234567", "00989121234567", "۰۹۱۲۱۲۳۴۵۶۷"}) {
            type(R.id.phoneEditText, phone);
            assertTrue(phone, view(R.id.sendPhoneTextView).isEnabled());
        }
        for (String phone : new String[]{"", "912123456", "0812345678", "08121234567", "+989121234567", "00981121234567"}) {
            type(R.id.phoneEditText, phone);
            assertFalse(phone, view(R.id.sendPhoneTextView).isEnabled());
        }
    }

    @Test
    public void phoneVerification_wrongCodeShowsTheMappedMessageAndCloseCancels() throws Exception {
        sendPhone("9121234567");
        assertEquals("۰۹۱۲۱۲۳۴۵۶۷", text(R.id.destinationAddressTextView));
        assertFalse(view(R.id.sendTextView).isEnabled());
        String wrong = host.accounts.lastCode(PHONE).equals("11111") ? "22222" : "11111";
        type(R.id.verifyCodeEditText, wrong);
        assertTrue(view(R.id.sendTextView).isEnabled());
        tap(R.id.sendTextView);
        waitFor(() -> view(R.id.errTextView).getVisibility() == View.VISIBLE);
        assertEquals(MessageStrings.message16, text(R.id.errTextView));

        tap(R.id.changeDestinationAddressTextView);
        assertNull(showing(R.id.verifyCodeEditText));
        assertNotNull(showing(R.id.phoneEditText));
        tap(R.id.sendPhoneTextView);
        tap(R.id.closeImageView);
        assertEquals(Arrays.asList("cancelled"), heard.events);
        assertNull(showing(R.id.closeImageView));
    }

    private void emailDialogContinue(String email) {
        Identity.login(Identity.EMAIL_LOGIN, heard, "", "coins", "coins-100", "player");
        type(R.id.emailEditText, email);
        tap(R.id.continueTextView);
    }

    @Test
    public void emailLogin_knownAccountWithItsPassword() throws Exception {
        host.accounts.addAccount(EMAIL, "secret12");
        emailDialogContinue(EMAIL);
        waitFor(() -> showing(R.id.resetPasswordHolder) != null);
        type(R.id.passwordEditText, "secret۱۲");
        tap(R.id.sendTextView);
        assertTrue(heard.waitForOne().startsWith("success " + PrefsStore.getValue("tokenId") + " " + EMAIL));
    }

    @Test
    public void passwordDialog_checksThePasswordAndShowsTheServersAnswer() throws Exception {
        host.accounts.addAccount(EMAIL, "secret12");
        emailDialogContinue(EMAIL);
        waitFor(() -> showing(R.id.resetPasswordHolder) != null);
        assertEquals(View.GONE, view(R.id.resetPasswordHolder).getVisibility());
        type(R.id.passwordEditText, "abc12");
        tap(R.id.sendTextView);
        assertEquals(MessageStrings.message13, text(R.id.errTextView));
        type(R.id.passwordEditText, "abc12!?");
        tap(R.id.sendTextView);
        assertEquals(MessageStrings.message12, text(R.id.errTextView));
        assertNull(host.accounts.headersOf("api/authentication/email"));

        type(R.id.passwordEditText, "wrong123");
        tap(R.id.sendTextView);
        waitFor(() -> MessageStrings.message17.equals(text(R.id.errTextView)));
        assertEquals(View.VISIBLE, view(R.id.resetPasswordHolder).getVisibility());
        assertTrue(heard.events.isEmpty());

        // The reset link mails the stored address.
        tap(R.id.resetPasswordTextView);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ایمیل حاوی لینک بازنشانی کلمه عبور برای شما ارسال شد.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordReset_unknownAddressShowsTheMappedMessage() throws Exception {
        host.accounts.addAccount(EMAIL, "secret12");
        emailDialogContinue(EMAIL);
        waitFor(() -> showing(R.id.resetPasswordHolder) != null);
        PrefsStore.putValue("userEmailAddress", "nobody@mail.example");
        tap(R.id.resetPasswordTextView);
        waitFor(() -> view(R.id.errTextView).getVisibility() == View.VISIBLE);
        assertEquals(MessageStrings.message30, text(R.id.errTextView));
        assertTrue(view(R.id.resetPasswordTextView).isEnabled());
    }

    @Test
    public void emailSignUp_newAddressIsActivatedAndLoggedIn() throws Exception {
        emailDialogContinue(EMAIL);
        waitFor(() -> showing(R.id.passwordCheckEditText) != null);
        type(R.id.passwordEditText, "abc12");
        tap(R.id.receiveEmailTextView);
        assertEquals(MessageStrings.message10, text(R.id.errTextView));
        type(R.id.passwordEditText, "abc123");
        type(R.id.passwordCheckEditText, "abc124");
        tap(R.id.receiveEmailTextView);
        assertEquals(MessageStrings.message11, text(R.id.errTextView));
        type(R.id.passwordEditText, "abc12!");
        type(R.id.passwordCheckEditText, "abc12!");
        tap(R.id.receiveEmailTextView);
        assertEquals(MessageStrings.message12, text(R.id.errTextView));

        type(R.id.passwordEditText, "abc۱۲۳");
        type(R.id.passwordCheckEditText, "abc۱۲۳");
        tap(R.id.receiveEmailTextView);
        waitFor(() -> showing(R.id.verifyCodeEditText) != null);
        assertEquals(EMAIL, text(R.id.destinationAddressTextView));

        // Resend after the countdown: a new code is mailed.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        assertTrue(view(R.id.resendVerificationCodeTextView).isEnabled());
        tap(R.id.resendVerificationCodeTextView);
        waitFor(() -> host.accounts.headersOf("api/email/verificationId/Add") != null);
        waitFor(() -> !Identity.onGoingNetworkRequest);

        type(R.id.verifyCodeEditText, host.accounts.lastCode(EMAIL));
        tap(R.id.sendTextView);
        assertTrue(heard.waitForOne().startsWith("success " + PrefsStore.getValue("tokenId") + " " + EMAIL));
    }

    @Test
    public void emailActivation_wrongCodeShowsTheMappedMessageThenTheRightCodeLogsIn() throws Exception {
        emailDialogContinue(EMAIL);
        waitFor(() -> showing(R.id.passwordCheckEditText) != null);
        type(R.id.passwordEditText, "abc123");
        type(R.id.passwordCheckEditText, "abc123");
        tap(R.id.receiveEmailTextView);
        waitFor(() -> showing(R.id.verifyCodeEditText) != null);
        String code = host.accounts.lastCode(EMAIL);
        type(R.id.verifyCodeEditText, code.equals("11111") ? "22222" : "11111");
        tap(R.id.sendTextView);
        waitFor(() -> view(R.id.errTextView).getVisibility() == View.VISIBLE);
        assertEquals(MessageStrings.message16, text(R.id.errTextView));
        assertTrue(heard.events.isEmpty());

        type(R.id.verifyCodeEditText, code);
        tap(R.id.sendTextView);
        assertTrue(heard.waitForOne().startsWith("success " + PrefsStore.getValue("tokenId") + " " + EMAIL));
    }

    @Test
    public void chooser_opensEitherFlowWithABackButtonAndCloseCancels() throws Exception {
        Identity.login(Identity.OPTIONAL_LOGIN, heard, "", "coins", "coins-100", "player");
        tap(R.id.logInByEmailTextView);
        assertEquals(View.VISIBLE, view(R.id.backImageView).getVisibility());
        tap(R.id.backImageView);
        assertNull(showing(R.id.emailEditText));
        tap(R.id.logInByPhoneNumberTextView);
        assertNotNull(showing(R.id.phoneEditText));
        assertEquals(View.VISIBLE, view(R.id.backImageView).getVisibility());
        tap(R.id.backImageView);
        assertNull(showing(R.id.phoneEditText));
        tap(R.id.closeImageView);
        waitFor(() -> !heard.events.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("cancelled"), heard.events);
        assertNull(showing(R.id.logInByEmailTextView));
    }

    @Test
    public void accessTokenLogin_handsTheTokenToTheGamesListener() throws Exception {
        ir.evvavo.PIQOlibrary.Identity.login(heard);
        tap(R.id.logInByPhoneNumberTextView);
        host.answerPhoneLogin(PHONE);
        heard.waitForOne();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("success " + PrefsStore.getValue("tokenId")), heard.events);
    }

    @Test
    public void storedSession_logsInWithoutADialogAfterCheckingTheToken() throws Exception {
        phoneLogin();
        Host.Heard second = new Host.Heard();
        Identity.login(Identity.PHONE_LOGIN, second, "", "coins", "coins-100", "player");
        assertTrue(second.waitForOne().startsWith("success " + PrefsStore.getValue("tokenId") + " " + PHONE));
        assertTrue(PrefsStore.getValue("userPublicKey").startsWith("<RSAKeyValue>"));
        assertNull(showing(R.id.phoneEditText));
    }

    @Test
    public void storedSession_aKeyThatCannotBeFetchedFailsEachLogin() throws Exception {
        phoneLogin();
        PrefsStore.putValue("userPublicKey", "");
        host.accounts.stop();
        Host.Heard second = new Host.Heard();
        Identity.login(Identity.PHONE_LOGIN, second, "", "coins", "coins-100", "player");
        assertTrue(second.waitForOne().startsWith("failed "));
        Host.Heard third = new Host.Heard();
        Identity.login(Identity.PHONE_LOGIN, third, "", "coins", "coins-100", "player");
        assertTrue(third.waitForOne().startsWith("failed "));
    }

    @Test
    public void loadingDialogs_areBuiltAgainOnANewActivity() {
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog.show(host.activity);
        LoadingDialog.dismiss();
        LoadingDialog.show(next);
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        ir.evvavo.PIQOlibrary.CustomUiObject.LoadingDialog.showLoading(host.activity);
        ir.evvavo.PIQOlibrary.CustomUiObject.LoadingDialog.hideLoading();
        ir.evvavo.PIQOlibrary.CustomUiObject.LoadingDialog.showLoading(next);
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertTrue(Host.loadingShowing());
    }

    @Test
    public void logout_theNextLoginAsksAgain() throws Exception {
        phoneLogin();
        Identity.logout(host.activity);
        assertEquals("", PrefsStore.getValue("tokenId"));
        Identity.login(Identity.PHONE_LOGIN, new Host.Heard(), "", "coins", "coins-100", "player");
        assertNotNull(showing(R.id.phoneEditText));
    }

    @Test
    public void storedSession_aTokenThatFailsToParseAsksAgain() throws Exception {
        phoneLogin();
        PrefsStore.putValue("tokenId", "not.a.token");
        Identity.login(Identity.PHONE_LOGIN, new Host.Heard(), "", "coins", "coins-100", "player");
        waitFor(() -> showing(R.id.phoneEditText) != null);
        assertEquals("", PrefsStore.getValue("tokenId"));
    }

    @Test
    public void failedRequest_showsTheMessageAndHidesTheLoadingDialog() throws Exception {
        host.accounts.stop();
        emailDialogContinue(EMAIL);
        waitFor(() -> view(R.id.errorTextView).getVisibility() == View.VISIBLE);
        assertEquals(MessageStrings.message15, text(R.id.errorTextView));
        assertFalse(Identity.onGoingNetworkRequest);
        assertFalse(Host.loadingShowing());
    }
}
