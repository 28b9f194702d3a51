/*
 * Drives the login overlay of HomeWebActivity against the stub server, from the guest home's
 * button to the screens that follow. It covers registration, login with and without the SMS code,
 * server error messages, password reset, the captcha after repeated SMS requests, the upgrade
 * check before login, the agreement links and the permission prompt. Each test uses a fresh mobile
 * from LoginTestSupport, prepares users over HTTP, then taps views and waits for the toasts,
 * dialogs or fragments the replies bring. upgradeRule uses reflection to reach the running
 * server's configuration, so a test can change the upgrade rule between logins and restore it in
 * finally. prompt and answer replay the permission request intent and its result by hand.
 */
package com.quarivo.borrower.activity.loginreg;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.quarivo.R;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.HomeNoLoginActivity;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.WebBridgeTestSupport;
import com.quarivo.borrower.activity.thirdh5.AuthorizeThirdH5Activity;
import com.quarivo.dialogs.DeviceBindDialog;
import com.quarivo.dialogs.GraphicCodeDialog;
import com.quarivo.dialogs.UpgradeInfoDialog;
import com.quarivo.stubserver.StubServer;
import com.quarivo.utils.upgrade.UpgradeAppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.quarivo.borrower.activity.WebBridgeTestSupport.waitFor;
import static com.quarivo.borrower.activity.loginreg.LoginTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register, log in (with the SMS second factor), reset the password, the captcha, the upgrade
 * check and the agreement links, from the guest home's 登录 through the login overlay.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginJobsTest {

    /**
     * The running stub server, set again before every test. Tests read its store for SMS codes and
     * captchas.
     */
    StubServer s;

    @Before
    public void setUp() throws Exception {
        s = TestBackend.start();
    }

    @Test
    public void registerFromGuestHomeThenBackToLogin() throws Exception {
        String m = newMobile();
        // The permissions and IMEI must be in place before the guest home starts, because the
        // login activity it opens reads them.
        device("w2l-phone", true);
        Activity home = Robolectric.buildActivity(HomeNoLoginActivity.class).setup().get();
        home.findViewById(R.id.vlogin_entry).performClick();
        // The guest home only starts an intent. The test checks the intent's target, then starts
        // HomeWebActivity with that same intent.
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeWebActivity.class.getName(), toLogin.getComponent().getClassName());
        HomeWebActivity a = WebBridgeTestSupport.start(toLogin);
        click(waitShown(a, LoginFragment.class), R.id.vregister);
        RegisterFragment r = waitShown(a, RegisterFragment.class);
        type(r, R.id.vmobile, m);
        click(r, R.id.vbtn_smssender);
        // The register screen requests a type 00 code. The test reads that code from the server
        // store.
        waitFor("register code", () -> s.getStore().smsCode(m, "00") != null);
        type(r, R.id.vsmscode, s.getStore().smsCode(m, "00"));
        type(r, R.id.vpwd, PWD);
        ((android.widget.CheckBox) view(r, R.id.vagreement)).setChecked(true);
        click(r, R.id.vcommit);
        waitToast("注册成功");
        // After registering, the login fragment returns with the new mobile already filled in.
        assertText(m, waitShown(a, LoginFragment.class), R.id.vmobile);
        // the server holds the new user with its password
        assertEquals("0", ok(post("/collect-service/user/login", json("mobile", m, "password", PWD, "deviceId", "w2l-phone"), null, null))
                .get("bound").getAsString());
    }

    @Test
    public void loginOnNewPhoneGoesOnWithSmsCode() throws Exception {
        String m = newMobile();
        // The user is registered from another IMEI, so logging in from w2l-phone makes the server
        // require an SMS code and the fragment show its code row.
        register(m, "w2l-old");
        HomeWebActivity a = open("w2l-phone");
        login(a, m, PWD);
        LoginFragment f = waitShown(a, LoginFragment.class);
        waitFor("SMS row and code", () -> view(f, R.id.vsmscode_wrapper).getVisibility() == View.VISIBLE
                && s.getStore().smsCode(m, "02") != null);
        type(f, R.id.vsmscode, s.getStore().smsCode(m, "02"));
        click(f, R.id.vcommit);
        // Once the code is accepted, the login goes on to the bind offer, which shows this phone
        // is not bound yet.
        waitDialog(DeviceBindDialog.class);
        assertEquals(m, com.quarivo.borrower.model.CacheManager.me().getMobno());
        // the password is kept only when the phone's key store can seal it
        assertFalse(a.getSharedPreferences("cache_share_preference", 0).getAll().containsValue(PWD));
    }

    @Test
    public void failedRepliesShowTheServerMessage() throws Exception {
        String m = newMobile();
        register(m, "w2l-old");
        HomeWebActivity a = open("w2l-phone");
        // A wrong password shows the server's message and leaves the form ready for the next try.
        login(a, m, "wrong-pwd1");
        waitToast("手机号或密码错误");
        login(a, m, PWD);
        LoginFragment f = waitShown(a, LoginFragment.class);
        waitFor("SMS code", () -> s.getStore().smsCode(m, "02") != null);
        String code = s.getStore().smsCode(m, "02");
        // Changes only the first digit, 1 to 2 and anything else to 1, so the code keeps its
        // length but is surely wrong. For example 123456 becomes 223456, and 654321 becomes
        // 154321.
        type(f, R.id.vsmscode, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        click(f, R.id.vcommit);
        waitToast("短信验证码错误");
        assertNull(dialog(DeviceBindDialog.class));
        // The failed code must not move on: the login fragment stays shown and no bind dialog
        // opens.
        assertEquals(f, shown(a));
    }

    @Test
    public void resetPasswordWithSmsCode() throws Exception {
        String m = newMobile();
        register(m, "w2l-phone");
        HomeWebActivity a = open("w2l-phone");
        LoginFragment f = waitShown(a, LoginFragment.class);
        type(f, R.id.vmobile, m);
        // vforgetpwd carries the typed mobile over to the reset fragment, as the next assertion
        // checks.
        click(f, R.id.vforgetpwd);
        ForgetPwdFragment g = waitShown(a, ForgetPwdFragment.class);
        assertText(m, g, R.id.vmobile);
        click(g, R.id.vbtn_smssender);
        waitFor("reset code", () -> s.getStore().smsCode(m, "01") != null);
        type(g, R.id.vsmscode, s.getStore().smsCode(m, "01"));
        type(g, R.id.vpwd, "new12345");
        click(g, R.id.vcommit);
        waitToast("密码重置成功");
        // After the reset, the old password must fail and the new one must reach the bind offer.
        login(a, m, PWD);
        waitToast("手机号或密码错误");
        login(a, m, "new12345");
        waitDialog(DeviceBindDialog.class);
    }

    @Test
    public void captchaAfterRepeatedSmsRequestsIsSentWithTheNextOne() throws Exception {
        String m = newMobile();
        register(m, "w2l-phone");
        // Two SMS requests, with a minute passed between them and again after them. The test
        // expects the app's next request to make the server ask for a captcha.
        sms(m, "02");
        passMinute(m);
        // The code from the last direct request, kept to prove that a new code is issued after the
        // captcha.
        String before = sms(m, "02");
        passMinute(m);
        HomeWebActivity a = open("w2l-phone");
        LoginFragment f = waitShown(a, LoginFragment.class);
        type(f, R.id.vmobile, m);
        click(f, R.id.vbtn_smssender);
        GraphicCodeDialog d = waitDialog(GraphicCodeDialog.class);
        // The captcha text can only be typed once the server has generated and stored it.
        waitFor("captcha drawn", () -> s.getStore().captcha(m) != null);
        ((android.widget.EditText) d.findViewById(R.id.vsmscode)).setText(s.getStore().captcha(m));
        click(d, R.id.vcommit);
        waitToast("验证码已发送");
        // A used captcha is cleared from the store, and the SMS code differs from the one before.
        assertNull(s.getStore().captcha(m));
        assertNotEquals(before, s.getStore().smsCode(m, "02"));
    }

    @Test
    public void upgradeCheckBeforeLogin() throws Exception {
        String m = newMobile();
        register(m, "w2l-phone");
        // rule is the upgrade object the server itself holds, so each change applies to the next
        // check without restarting the server.
        JsonObject rule = upgradeRule();
        try {
            // With versionCode raised to 20191212 and minVersionCode not yet raised, the upgrade
            // is offered as optional, so cancel is visible.
            rule.addProperty("versionCode", 20191212);
            HomeWebActivity a = open("w2l-phone");
            login(a, m, PWD);
            UpgradeInfoDialog d = waitDialog(UpgradeInfoDialog.class);
            assertEquals(View.VISIBLE, d.findViewById(R.id.vcancel).getVisibility());
            click(d, R.id.vcancel);
            // Cancelling the optional upgrade lets the login go on to the bind offer. Declining
            // that offer returns to the login form.
            click(waitDialog(DeviceBindDialog.class), R.id.vcancel);

            // Raising minVersionCode to the same value makes the upgrade forced: cancel is hidden
            // and commit starts the download page.
            rule.addProperty("minVersionCode", 20191212);
            login(a, m, PWD);
            d = waitDialog(UpgradeInfoDialog.class);
            assertEquals(View.GONE, d.findViewById(R.id.vcancel).getVisibility());
            click(d, R.id.vcommit);
            Intent view = shadowOf(a).getNextStartedActivity();
            // The expected download URL is the server host with its /gateway part removed,
            // followed by /static/upgrade.html.
            assertEquals(s.getHost().replace("/gateway", "") + "/static/upgrade.html", view.getDataString());
            // A forced upgrade stops the login before the bind offer.
            assertNull(dialog(DeviceBindDialog.class));

            // back from the download page without upgrading: the forced dialog again
            WebBridgeTestSupport.leaveAndReturn();
            UpgradeInfoDialog again = waitDialog(UpgradeInfoDialog.class);
            // Returning shows a new dialog instance, not the earlier one.
            assertNotEquals(d, again);
            assertEquals(View.GONE, again.findViewById(R.id.vcancel).getVisibility());
            click(again, R.id.vcommit);
            // With the rule back to versionCode 20191211 and minVersionCode 0, returning must
            // leave isForceUpgradeCancelled false, meaning no upgrade is asked.
            rule.addProperty("versionCode", 20191211);
            rule.addProperty("minVersionCode", 0);
            WebBridgeTestSupport.leaveAndReturn();
            waitFor("no upgrade asked", () -> !UpgradeAppUtils.isForceUpgradeCancelled);
        } finally {
            // Resets the static flag and the rule even when an assertion fails, so later tests
            // never inherit a forced upgrade.
            UpgradeAppUtils.isForceUpgradeCancelled = false;
            rule.addProperty("versionCode", 20191211);
            rule.addProperty("minVersionCode", 0);
        }
    }

    /** The server's upgrade rule data (stubs/server/data.json "upgrade") while it runs. */
    private JsonObject upgradeRule() throws Exception {
        // Reads StubServer's private api field, then that object's private config field. The
        // nested upgrade object returned is the one in the server's own JsonObject.
        Field api = StubServer.class.getDeclaredField("api");
        api.setAccessible(true);
        Object rules = api.get(s);
        Field config = rules.getClass().getDeclaredField("config");
        config.setAccessible(true);
        return ((JsonObject) config.get(rules)).getAsJsonObject("upgrade");
    }

    @Test
    public void agreementLinksOpenTheAgreementAndPrivacyPages() throws Exception {
        HomeWebActivity a = open("w2l-phone");
        LoginFragment f = waitShown(a, LoginFragment.class);
        click(f, R.id.vuseragreement_desc);
        Intent agreement = shadowOf(a).getNextStartedActivity();
        // Builds the agreement activity from the started intent, to check which page its WebView
        // loaded.
        RegisterAgreementAcvitiy page = Robolectric.buildActivity(RegisterAgreementAcvitiy.class, agreement).setup().get();
        assertEquals("file:///android_asset/wf_register_agreement.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // The privacy link opens AuthorizeThirdH5Activity, and its WebView must load the remote
        // privacy page.
        click(f, R.id.vprivateagreement_desc);
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(AuthorizeThirdH5Activity.class.getName(), privacy.getComponent().getClassName());
        Activity privacyPage = Robolectric.buildActivity(AuthorizeThirdH5Activity.class, privacy).setup().get();
        assertEquals("http://www.company.example/privcy/index_privacy.html",
                shadowOf((WebView) privacyPage.findViewById(R.id.webView)).getLastLoadedUrl());

        // The register screen has its own agreement link, which starts the same agreement
        // activity.
        click(f, R.id.vregister);
        click(waitShown(a, RegisterFragment.class), R.id.vagreement_desc);
        assertEquals(RegisterAgreementAcvitiy.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginAsksForItsPermissionsAndGoesOn() throws Exception {
        String m = newMobile();
        register(m, "w2l-phone");
        // Permissions are not granted, so the activity asks for them at start and again at login.
        device("w2l-phone", false);
        HomeWebActivity a = WebBridgeTestSupport.start();
        // The prompt at start is denied, yet the login must ask again, and READ_PHONE_STATE must
        // be among the names it asks for.
        answer(a, prompt(a), false);
        login(a, m, PWD);
        Intent asked = prompt(a);
        assertTrue(Arrays.asList(asked.getStringArrayExtra(NAMES)).contains(Manifest.permission.READ_PHONE_STATE));
        // Granting the permissions lets the login go on to the bind offer.
        answer(a, asked, true);
        waitDialog(DeviceBindDialog.class);
    }

    /**
     * The extra that carries the requested permission names. answer also puts it in the result.
     */
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** The system's permission screen, as the activity starts it. */
    private static Intent prompt(Activity a) throws Exception {
        // A one-element array, so the lambda can hand the found intent out.
        Intent[] found = new Intent[1];
        waitFor("permission prompt", () -> {
            // Takes started intents one by one until it finds a permission request. Any other
            // intent taken along the way is dropped.
            for (Intent next; found[0] == null && (next = shadowOf(a).getNextStartedActivity()) != null; ) {
                found[0] = "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The user answers the permission screen; the system hands the answer back to the activity. */
    private static void answer(Activity a, Intent prompt, boolean grant) {
        String[] names = prompt.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        // Every requested name gets the same result, all granted or all denied.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Also grants the permissions in the shadow application, so later permission checks
            // agree with the answer.
            shadowOf(a.getApplication()).grantPermissions(names);
        }
        // Returns the names and results with RESULT_OK and the two extras, matched to the prompt
        // intent, so the activity receives them as the permission answer.
        shadowOf(a).receiveResult(prompt, Activity.RESULT_OK, new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }
}
