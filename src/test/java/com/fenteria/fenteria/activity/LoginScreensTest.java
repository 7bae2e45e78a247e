/*
 * Tests the login flows by driving the screens through a Harness as a person would: SDK_login
 * opens the login screen, then fields are filled, views clicked, back pressed and host screens
 * answered. The private helpers build on each other (loginScreen, member, submit) and share the
 * field h, which loginScreen creates and starts on first use, so a test can reopen the login
 * screen after a logout in the same game. Each outcome is checked through the last script sent to
 * the game, the latest toast, the top screen class, or what the backend and SPUtils recorded.
 */
package com.fenteria.fenteria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.digging.rxah.gp.Harness;
import com.fenteria.fenteria.R;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The login screens as a person uses them, from SDK_login on. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {
    private Harness h;

    /** Starts the game and opens the login screen with the agreement checked. */
    private void loginScreen() throws Exception {
        // Built only once per test; later calls reuse the running game and just open the login
        // screen again, as after a logout.
        if (h == null) {
            h = new Harness();
            h.start();
        }
        h.run("SDK_login", "");
        h.click("sign_checkbox");
    }

    /** From the login screen to the member account screen. */
    private void member() throws Exception {
        loginScreen();
        h.click("ll_login_vip");
    }

    /** Fills the member account screen and presses the button. */
    private void submit(String name, String password, String button) {
        h.type("et_account", name);
        h.type("et_password", password);
        h.click(button);
    }

    private void registerAndLogOut(String name) throws Exception {
        member();
        submit(name, "secret1", "btn_member_account_registered");
        // Logging out keeps the account in the saved account list, which the account-switch test
        // then offers.
        h.run("SDK_logout", "");
    }

    /** The top screen goes to the background and comes back. */
    private void backFromBackground() {
        ActivityController<? extends Activity> top = h.screens.get(h.screens.size() - 1);
        // A full background round trip on the same controller, without recreation, to check that
        // the screen keeps its state.
        top.pause().stop().restart().start().resume();
        h.settle();
    }

    private String host() {
        return h.lastHost().getAction();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void assertLogin(String accountId, String subChannel) {
        List<String> js = h.js();
        String last = js.get(js.size() - 1);
        // Only the latest script is checked: it must be the success call starting with this
        // account ID and must contain the given subChannel.
        assertTrue(last, last.startsWith("NaUtils.SDK_onLoginRes(0, {accountId: \"" + accountId + "\""));
        assertTrue(last, last.contains("subChannel: \"" + subChannel + "\""));
    }

    @Test
    public void uncheckedAgreementOpensProtocolPageAndChecksTheBox() throws Exception {
        h = new Harness();
        h.start();
        h.run("SDK_login", "");
        assertTrue(h.top() instanceof LoginActivity);
        // With the agreement unchecked, the member button opens the protocol page instead of the
        // account screen.
        h.click("ll_login_vip");
        assertTrue(h.top() instanceof H5Activity);
        String url = shadowOf((WebView) h.find("wv_webview")).getLastLoadedUrl();
        assertEquals(System.getProperty("api.url") + "protocol/index.html?lang=" + SPUtils.getString("lang"), url);
        // Acknowledging the page checks both agreement boxes, so the same click then reaches the
        // member account screen.
        h.click("btn_iknow");
        assertTrue(((CheckBox) h.find("sign_checkbox")).isChecked());
        assertTrue(((CheckBox) h.find("sign_checkbox_us")).isChecked());
        h.click("ll_login_vip");
        assertTrue(h.top() instanceof MenberAccountActivity);
    }

    @Test
    public void phoneInfoIsSavedOnlyWhenPhoneStateIsGranted() throws Exception {
        loginScreen();
        LoginActivity login = (LoginActivity) h.top();
        String[] phoneState = {Manifest.permission.READ_PHONE_STATE};
        // An empty result array and a denial must both leave phoneModel empty.
        login.onRequestPermissionsResult(321, phoneState, new int[0]);
        login.onRequestPermissionsResult(321, phoneState, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("", SPUtils.getString("phoneModel"));
        // Granted in the shadow before the callback, so any permission check the screen makes
        // agrees with the result passed in.
        shadowOf(h.app).grantPermissions(phoneState);
        login.onRequestPermissionsResult(321, phoneState, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Build.MODEL, SPUtils.getString("phoneModel"));
    }

    @Test
    public void memberFieldChecksThenRegisterAndLogin() throws Exception {
        member();
        // Each bad input gets its own toast before any request: empty fields, a three-letter name
        // on login, a five-character password on register; the backend count of zero then confirms
        // nothing was sent.
        submit("", "", "btn_member_account_registered");
        assertEquals(h.app.getString(R.string.str_input_account_number_non), toast());
        submit("", "", "btn_member_account_login");
        assertEquals(h.app.getString(R.string.str_account_limit), toast());
        submit("abc", "secret1", "btn_member_account_login");
        assertEquals(h.app.getString(R.string.str_account_limit), toast());
        submit("member1", "12345", "btn_member_account_registered");
        assertEquals(h.app.getString(R.string.str_password_limit), toast());
        assertEquals(0, h.backend.count("user/register") + h.backend.count("user/platformLogin"));
        submit("member1", "secret1", "btn_member_account_registered");
        assertLogin("member1", "dh_dh");
        // A successful register logs in at once and leaves the account screen.
        assertFalse(h.top() instanceof MenberAccountActivity);
        h.run("SDK_logout", "");
        member();
        submit("member1", "wrong12", "btn_member_account_login");
        // The backend's error text is shown as given, and the account screen stays for another
        // try.
        assertEquals("Wrong account or password", toast());
        assertTrue(h.top() instanceof MenberAccountActivity);
        submit("member1", "secret1", "btn_member_account_login");
        assertLogin("member1", "dh_dh");
        // The token saved on the device is the one the backend issued to this account.
        assertEquals(h.backend.account("member1").get("token"), SPUtils.getToken());
    }

    @Test
    public void touristOneClickRegistrationLogsIn() throws Exception {
        h = new Harness();
        h.start();
        h.run("SDK_login", "");
        // Without the agreement the tourist button opens the agreement page; after backing out,
        // the same click reaches one-click registration.
        h.click("ll_login_tourist");
        assertTrue(h.top() instanceof H5Activity);
        h.back();
        h.click("ll_login_tourist");
        assertTrue(h.top() instanceof OneClickRegistrationActivity);
        String text = ((TextView) h.find("tv_onclick_registration_account")).getText().toString();
        // The account name is the label text after the account prefix string.
        String name = text.substring(h.app.getString(R.string.str_account_colon).length());
        assertNotNull(h.backend.account(name));
        // The round trip must keep the same name and must not create a second user, so createUser
        // stays at 1.
        backFromBackground();
        assertEquals(text, ((TextView) h.find("tv_onclick_registration_account")).getText().toString());
        assertEquals(1, h.backend.count("user/createUser"));
        h.click("btn_iknow");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowOf(h.top()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(h.app).grantPermissions(storage);
        // The storage request is answered as granted before the dialog's positive button is
        // pressed; the prompt must then read the saved-to-album text.
        h.top().onRequestPermissionsResult(321, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        h.click("positiveButton");
        assertEquals(h.app.getString(R.string.str_save_album),
                ((TextView) h.find("tv_onclick_registration_prompt")).getText().toString());
        // The account exists but has no token until the final acknowledgement logs it in.
        assertNull(h.backend.account(name).get("token"));
        h.click("btn_iknow");
        assertLogin(name, "dh_dh");
        assertNotNull(h.backend.account(name).get("token"));
        assertEquals(name, SPUtils.getAccountList().get(0).getLoginName());
    }

    @Test
    public void googleAndFacebookLoginAfterCancel() throws Exception {
        loginScreen();
        h.click("btn_login_google");
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", host());
        // A canceled sign-in toasts the select-account message and stays on the login screen.
        h.result(Activity.RESULT_CANCELED, null);
        assertEquals(h.app.getString(R.string.str_please_select_an_account), toast());
        assertTrue(h.top() instanceof LoginActivity);
        h.click("btn_login_google");
        h.result(Activity.RESULT_OK, new Intent().putExtra("id", "g-1").putExtra("email", "a@b.c"));
        // The ID extra from the RESULT_OK answer is what the backend receives as googleNo.
        assertEquals("g-1", h.backend.last("user/googleLogin").get("googleNo"));
        // The login name is read from what the app saved, since the test never chooses it.
        assertLogin(SPUtils.getString("loginName"), "dh_google");
        assertFalse(h.top() instanceof LoginActivity);
        h.run("SDK_logout", "");
        loginScreen();
        h.click("btn_login_facebook");
        assertEquals("com.facebook.LOGIN", host());
        h.result(Activity.RESULT_CANCELED, null);
        // A canceled login screen sends no fbLogin request.
        assertEquals(0, h.backend.count("user/fbLogin"));
        assertTrue(h.top() instanceof LoginActivity);
        h.click("btn_login_facebook");
        h.result(Activity.RESULT_OK, new Intent().putExtra("user_id", "f-1").putExtra("access_token", "t"));
        assertLogin(SPUtils.getString("loginName"), "dh_facebook");
        assertEquals("f-1", h.backend.account(SPUtils.getString("loginName")).get("facebookNo"));
        assertFalse(h.top() instanceof LoginActivity);
    }

    @Test
    public void changePasswordNeedsTheCaptcha() throws Exception {
        registerAndLogOut("member1");
        member();
        h.click("ll_change_password");
        assertTrue(h.top() instanceof ChangePasswordActivity);
        h.type("et_account", "member1");
        h.type("et_old_password", "secret1");
        h.type("et_password", "secret2");
        h.click("btn_carry_out");
        // Submitting without a code toasts the invalid-code message.
        assertEquals(h.app.getString(R.string.str_invalid_security_code), toast());
        // The screen is recreated and later sent to the background, so the captcha flow has to
        // survive both.
        h.screens.get(h.screens.size() - 1).recreate();
        h.click("iv_verification_code");
        backFromBackground();
        h.type("et_verification_code", "x");
        h.click("btn_carry_out");
        assertEquals("Wrong verification code", toast());
        assertTrue(h.top() instanceof ChangePasswordActivity);
        // The right code is looked up from the idToken of the last updatePassword request, the one
        // rejected for the wrong code.
        h.type("et_verification_code", h.backend.codeOf(h.backend.last("user/updatePassword").get("idToken")));
        h.click("btn_carry_out");
        // A successful change returns to the member account screen, where only the new password is
        // then used.
        assertTrue(h.top() instanceof MenberAccountActivity);
        submit("member1", "secret2", "btn_member_account_login");
        assertLogin("member1", "dh_dh");
    }

    @Test
    public void forgotPasswordPageReturnsToMemberScreen() throws Exception {
        member();
        h.click("ll_forget_password");
        assertTrue(h.top() instanceof ForgetPasswordActivity);
        h.back();
        assertTrue(h.top() instanceof MenberAccountActivity);
        // Back finishes only the forgot-password page; exactly two screens remain.
        assertEquals(2, h.screens.size());
    }

    @Test
    public void switchAccountPicksDeletesAndEntersGame() throws Exception {
        h = new Harness();
        h.start();
        // Called directly, as the game would; settle then brings up the switch screen.
        FenteRiaSDKPlatform.getInstance().changeAccount();
        h.settle();
        h.click("sign_checkbox");
        h.click("btn_enter_game");
        // With no saved account, entering the game only toasts and stays on the switch screen.
        assertEquals(h.app.getString(R.string.str_please_select_an_account), toast());
        assertTrue(h.top() instanceof ChangeAccountActivity);
        h.click("iv_change_account_back");
        registerAndLogOut("member1");
        registerAndLogOut("member2");
        FenteRiaSDKPlatform.getInstance().changeAccount();
        h.settle();
        // The most recently logged-out account is preselected.
        assertEquals("member2", ((TextView) h.find("et_change_account")).getText().toString());
        h.click("rl_change_account");
        // find searches the showing popup first, so this clicks its first tv_number row, here
        // member1.
        h.click("tv_number");
        assertEquals("member1", ((TextView) h.find("et_change_account")).getText().toString());
        h.click("rl_change_account");
        // The delete button in the first row removes member1 from the saved list.
        h.click("ib_delete");
        assertEquals(1, SPUtils.getAccountList().size());
        assertEquals("member2", SPUtils.getAccountList().get(0).getLoginName());
        h.click("rl_change_account");
        // After the deletion the only row left is member2.
        h.click("tv_number");
        h.click("sign_checkbox");
        h.click("btn_enter_game");
        assertLogin("member2", "dh_dh");
        assertFalse(h.top() instanceof ChangeAccountActivity);
    }
}
