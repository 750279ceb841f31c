/*
 * Drives the sign-in, register, forgot-password, terms, settings and session-expiry flows end to
 * end through Robolectric, using the NocTestBase helpers start, next, click, type, settle and
 * waitFor. Session state is the session_token string in LPPrefsUtil, and an empty string means
 * signed out. Several tests write a bogus token so that the next request gets rt_code 104 and the
 * screen falls back to login. Server answers arrive asynchronously, so checks wait on toasts,
 * finishing state or view text rather than asserting right after a click.
 */
package com.sytadex.noc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.ralnoza.utils.LPPrefsUtil;
import com.sytadex.noc.activity.AgreementActivity;
import com.sytadex.noc.activity.DeviceDetailsActivity;
import com.sytadex.noc.activity.ForgetPwdActivity;
import com.sytadex.noc.activity.HomeActivity;
import com.sytadex.noc.activity.LoginActivity;
import com.sytadex.noc.activity.RegisterActivity;
import com.sytadex.noc.activity.SettingActivity;
import com.sytadex.noc.widgets.CustomProgressDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Account jobs, run against the server stand-in.
 */
public class AccountTest extends NocTestBase {

    private static String token() {
        // Reads the stored session token. These tests take "" as signed out and any non-empty
        // value as a session.
        return LPPrefsUtil.getInstance().getString("session_token");
    }

    private static String string(int piId) {
        // Resolves through the Robolectric application, so hints are compared in the locale the
        // test runs with.
        return RuntimeEnvironment.getApplication().getString(piId);
    }

    /** Clicks the button, then checks the hint shows and nothing was sent (no answer replaces it, nothing opens). */
    private static void assertRefused(Activity poAct, int piButton, int piHint) {
        click(poAct, piButton);
        // Settling first gives a request that was sent by mistake time to answer. Its toast would
        // then replace the hint and fail the check.
        settle();
        assertEquals(string(piHint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(poAct).getNextStartedActivity());
        assertFalse(poAct.isFinishing());
    }

    private static void fill(Activity poAct, String psAccount, String psPwd) {
        type(poAct, R.id.moEtAccount, psAccount);
        type(poAct, R.id.moEtPassword, psPwd);
    }

    private static SettingActivity openSettings() {
        // signIn leaves the HomeActivity it started queued on the login screen. The returned
        // SettingActivity therefore sits on top of a live HomeActivity, which later tests reach
        // through HomeActivity.moAct.
        HomeActivity loHome = next(signIn(), HomeActivity.class);
        click(loHome, R.id.moTvSetting);
        return next(loHome, SettingActivity.class);
    }

    /** Types the nickname into the IosAlertDialog of the settings screen and confirms it. */
    private static void setNickname(SettingActivity poSetting, String psNickname) {
        click(poSetting, R.id.moLlSetNickname);
        // The dialog opened by the row click is the latest one. Its EditText and positive button
        // are reached by their ids inside it.
        Dialog loDialog = ShadowDialog.getLatestDialog();
        ((EditText) loDialog.findViewById(R.id.edittxt_result)).setText(psNickname);
        loDialog.findViewById(R.id.btn_pos).performClick();
    }

    /** The screen got rt_code 104: the token is gone, the screen closes and opens the login screen. */
    private static void assertBackToLogin(Activity poAct) {
        // Finishing follows a network answer, hence the wait. next then requires the queued start
        // to be LoginActivity.
        waitFor(() -> poAct.isFinishing());
        assertEquals("", token());
        next(poAct, LoginActivity.class);
    }

    private static void expireSession() {
        // Any token the server does not recognise works here; the next request should then get
        // rt_code 104.
        LPPrefsUtil.getInstance().putString("session_token", "bogus");
    }

    @Test
    public void signInStoresTheTokenAndOpensHome() {
        LoginActivity loLogin = signIn();
        // A successful sign-in must store a non-empty token, finish the login screen and start
        // HomeActivity.
        assertTrue(token().length() > 0);
        assertTrue(loLogin.isFinishing());
        next(loLogin, HomeActivity.class);
    }

    @Test
    public void signInChecksTheInputAndShowsTheServerMsg() {
        LoginActivity loLogin = start(LoginActivity.class, null);
        // Each check passes the earlier ones before it fails. Empty email comes first, then an
        // empty password, then a badly formed email.
        assertRefused(loLogin, R.id.moTvLogin, R.string.hint_input_email);
        fill(loLogin, DEMO_ACCOUNT, "");
        assertRefused(loLogin, R.id.moTvLogin, R.string.hint_input_pwd);
        fill(loLogin, "demo@sytadex", DEMO_PASSWORD);
        assertRefused(loLogin, R.id.moTvLogin, R.string.hint_email_format_error);

        // Well-formed input goes to the server. A wrong password shows the server's message as a
        // toast, stores no token and opens nothing.
        fill(loLogin, DEMO_ACCOUNT, "wrong");
        click(loLogin, R.id.moTvLogin);
        waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", token());
        assertNull(shadowOf(loLogin).getNextStartedActivity());
    }

    @Test
    public void rememberMeKeepsTheAccountUntilUnticked() {
        LoginActivity loLogin = start(LoginActivity.class, null);
        // Remember-me is ticked before signing in, so the account and password are kept once
        // sign-in succeeds.
        click(loLogin, R.id.moVRemember);
        fill(loLogin, DEMO_ACCOUNT, DEMO_PASSWORD);
        click(loLogin, R.id.moTvLogin);
        waitFor(() -> loLogin.isFinishing());

        LoginActivity loAgain = start(LoginActivity.class, null);
        assertTrue(loAgain.findViewById(R.id.moVRemember).isSelected());
        assertEquals(DEMO_ACCOUNT, text(loAgain, R.id.moEtAccount));
        assertEquals(DEMO_PASSWORD, text(loAgain, R.id.moEtPassword));

        // The test clicks the label, not the tick box, and expects that to untick it. The next
        // login screen must then start empty.
        click(loAgain, R.id.moTvRemember);
        LoginActivity loLast = start(LoginActivity.class, null);
        assertFalse(loLast.findViewById(R.id.moVRemember).isSelected());
        assertEquals("", text(loLast, R.id.moEtAccount));
        assertEquals("", text(loLast, R.id.moEtPassword));
    }

    @Test
    public void registerSignsTheNewAccountInOverAnEarlierSession() {
        // The earlier user's valid token is still stored. The checks below show the new account's
        // session takes over, not that one.
        signIn(); // an earlier user's token is still stored
        LoginActivity loLogin = start(LoginActivity.class, null);
        click(loLogin, R.id.moTvRegister);
        // peek leaves the intent queued for next(). The same intent is needed later to hand the
        // register result back.
        Intent loIntent = shadowOf(loLogin).peekNextStartedActivityForResult().intent;
        RegisterActivity loRegister = next(loLogin, RegisterActivity.class);
        // nanoTime gives a fresh address on each run, so registration never meets an existing
        // account.
        String lsAccount = "new" + System.nanoTime() + "@mail.sytadex.io"; // a subdomain, a top-level domain of any name
        fill(loRegister, lsAccount, "secret1");
        type(loRegister, R.id.moEtPasswordAgain, "secret1");
        click(loRegister, R.id.moTvRegister);
        waitFor(() -> loRegister.isFinishing());
        assertEquals(RegisterActivity.RESULT_REGISTER, shadowOf(loRegister).getResultCode());

        // Robolectric does not deliver results by itself. This feeds RESULT_REGISTER to the login
        // screen, which must then finish and open home.
        shadowOf(loLogin).receiveResult(loIntent, RegisterActivity.RESULT_REGISTER, null);
        assertTrue(loLogin.isFinishing());
        HomeActivity loHome = next(loLogin, HomeActivity.class);
        waitFor(() -> lsAccount.equals(text(loHome, R.id.moTvAccount)));
        // Settling lets home's remaining requests answer. An expiry toast or a closing home screen
        // would then show up in the checks below.
        settle();
        assertFalse(loHome.isFinishing());
        assertFalse("Session expired, please sign in again".equals(ShadowToast.getTextOfLatestToast()));

        LoginActivity loNext = start(LoginActivity.class, null);
        // The new account must also sign in normally with its password.
        fill(loNext, lsAccount, "secret1");
        click(loNext, R.id.moTvLogin);
        waitFor(() -> loNext.isFinishing());
        next(loNext, HomeActivity.class);
    }

    @Test
    public void registerChecksTheInput() {
        RegisterActivity loRegister = start(RegisterActivity.class, null);
        // Register's checks run in this order: empty email, empty repeated password, email format,
        // then the two passwords differing.
        assertRefused(loRegister, R.id.moTvRegister, R.string.hint_input_email);
        fill(loRegister, "a@sytadex.com", "secret1");
        assertRefused(loRegister, R.id.moTvRegister, R.string.hint_input_pwd);
        type(loRegister, R.id.moEtPasswordAgain, "secret1");
        type(loRegister, R.id.moEtAccount, "a.sytadex.com");
        assertRefused(loRegister, R.id.moTvRegister, R.string.hint_email_format_error);
        fill(loRegister, "a@sytadex.com", "secret2");
        assertRefused(loRegister, R.id.moTvRegister, R.string.password_is_not_the_same);
    }

    @Test
    public void forgotPasswordChecksAndAnswers() {
        LoginActivity loLogin = start(LoginActivity.class, null);
        click(loLogin, R.id.moTvForgetPwd);
        ForgetPwdActivity loForget = next(loLogin, ForgetPwdActivity.class);
        assertRefused(loForget, R.id.moTvFind, R.string.hint_input_email);
        type(loForget, R.id.moEtAccount, "demo");
        assertRefused(loForget, R.id.moTvFind, R.string.hint_email_format_error);

        type(loForget, R.id.moEtAccount, DEMO_ACCOUNT);
        click(loForget, R.id.moTvFind);
        // A known account shows the app's own success string. An unknown one shows the server's
        // text, compared literally.
        waitFor(() -> string(R.string.hint_find_success).equals(ShadowToast.getTextOfLatestToast()));
        type(loForget, R.id.moEtAccount, "nobody@sytadex.com");
        click(loForget, R.id.moTvFind);
        waitFor(() -> "No such account".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void assertTerms(String psFile) throws Exception {
        RegisterActivity loRegister = start(RegisterActivity.class, null);
        click(loRegister, R.id.moTvAgreement);
        AgreementActivity loAgreement = next(loRegister, AgreementActivity.class);
        // The path is relative to the working directory, so the test expects to run from the
        // module root where src/main/assets is found.
        String lsTerms = new String(Files.readAllBytes(Paths.get("src/main/assets", psFile)), StandardCharsets.UTF_8);
        assertEquals(lsTerms, text(loAgreement, R.id.moTvAgreement));
    }

    @Test
    public void usageTermsAreShownFromRegister() throws Exception {
        assertTerms("Usage_Terms_US.txt");
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void usageTermsAreChineseInChina() throws Exception {
        // The zh-rCN qualifier switches the resource locale, under which the register screen must
        // show the CN terms file.
        assertTerms("Usage_Terms_CN.txt");
    }

    @Test
    public void nicknameIsStoredAndShownInSettingsAndTheDrawer() {
        SettingActivity loSetting = openSettings();
        HomeActivity loHome = (HomeActivity) HomeActivity.moAct;
        // A unique nickname makes the change visible even if the stored nickname already matched
        // an earlier run.
        String lsNickname = "Nick" + System.nanoTime();
        setNickname(loSetting, lsNickname);
        waitFor(() -> lsNickname.equals(text(loHome, R.id.moTvNickname)));
        assertEquals(lsNickname, text(loSetting, R.id.moTvNickname));
        assertEquals(string(R.string.set_nickname_success), ShadowToast.getTextOfLatestToast());

        // Sets the nickname back to "Demo" and waits for the drawer to show it, leaving the
        // account as other tests expect.
        setNickname(loSetting, "Demo");
        waitFor(() -> "Demo".equals(text(loHome, R.id.moTvNickname)));
    }

    @Test
    public void signOutEndsTheSessionAndReturnsToLogin() {
        SettingActivity loSetting = openSettings();
        HomeActivity loHome = (HomeActivity) HomeActivity.moAct;
        // The old token is kept so it can be written back once the logout request has answered.
        String lsToken = token();
        click(loSetting, R.id.moTvLogout);
        // Logging out clears the token and finishes both screens at once, before the logout
        // request answers.
        assertEquals("", token());
        assertTrue(loHome.isFinishing());
        assertTrue(loSetting.isFinishing());
        next(loSetting, LoginActivity.class);

        // the logout request came back (its loading dialog closed): the server no longer knows the old token
        Dialog loDialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !loDialog.isShowing());
        // Starting home with the old token must lead back to login, which shows the server no
        // longer accepts it.
        LPPrefsUtil.getInstance().putString("session_token", lsToken);
        assertBackToLogin(start(HomeActivity.class, null));
    }

    @Test
    public void expiredSessionOnHomeAndItsListGoesBackToLogin() {
        expireSession();
        HomeActivity loHome = start(HomeActivity.class, null);
        // the user info (HomeActivity) and the screen list (ScreenFragment, a BaseFragment) each get 104
        int[] liLogins = {0};
        waitFor(() -> {
            Intent loIntent = shadowOf(loHome).getNextStartedActivity();
            if (loIntent != null && loIntent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                liLogins[0]++;
            }
            return liLogins[0] == 2;
        });
        assertTrue(loHome.isFinishing());
        assertEquals("", token());
    }

    @Test
    public void expiredSessionOnSettingsOrDetailsGoesBackToLogin() {
        SettingActivity loSetting = openSettings();
        HomeActivity loHome = (HomeActivity) HomeActivity.moAct;
        expireSession();
        // With the bogus token, confirming the nickname gets 104. The settings screen and the home
        // screen under it must both finish.
        setNickname(loSetting, "Late");
        assertBackToLogin(loSetting);
        assertTrue(loHome.isFinishing());

        expireSession();
        Intent loIntent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailsActivity.class);
        // The details screen gets its id and status as string extras. Its first request, made with
        // the bogus token, must send it back to login.
        DeviceDetailsActivity loDetails = start(DeviceDetailsActivity.class, loIntent.putExtra("id", "1").putExtra("status", "1"));
        assertBackToLogin(loDetails);
    }

    @Test
    public void loadingDialogShowsWhileTheRequestRuns() {
        ForgetPwdActivity loForget = start(ForgetPwdActivity.class, null);
        type(loForget, R.id.moEtAccount, DEMO_ACCOUNT);
        click(loForget, R.id.moTvFind);
        // The dialog taken right after the click must be the request's CustomProgressDialog,
        // showing, and must close once the answer arrives.
        Dialog loDialog = ShadowDialog.getLatestDialog();
        assertTrue(loDialog instanceof CustomProgressDialog);
        assertTrue(loDialog.isShowing());
        waitFor(() -> !loDialog.isShowing());
    }
}
