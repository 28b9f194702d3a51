/*
 * Drives HomeWebActivity through the device binding steps that follow a password login, and checks
 * each outcome both on screen and in the stub server's state. Each test registers a fresh mobile
 * and binds phones over HTTP with the LoginTestSupport helpers. It then opens the activity under a
 * chosen IMEI, so the server decides whether the login goes to the home tab, offers to bind this
 * phone or asks to unbind the others. Replies arrive asynchronously, so the tests wait on
 * conditions with waitFor instead of checking straight after a tap.
 */
package com.quarivo.borrower.activity.loginreg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quarivo.R;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.WebBridgeTestSupport;
import com.quarivo.borrower.activity.fragment.devicebind.DeviceBindFragment;
import com.quarivo.borrower.activity.fragment.devicebind.DeviceBindResultFragment;
import com.quarivo.borrower.activity.fragment.devicebind.DeviceListFragment;
import com.quarivo.borrower.activity.fragment.devicebind.DeviceOverduceFragment;
import com.quarivo.borrower.activity.fragment.devicebind.DeviceUnbindFragment;
import com.quarivo.borrower.activity.fragment.devicebind.DeviceUnbindSingleFragment;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.CacheSharePreference;
import com.quarivo.borrower.network.URLConstant;
import com.quarivo.constants.ConstErrors;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dialogs.DeviceBindDialog;
import com.quarivo.dialogs.DeviceUnBindDialog;
import com.quarivo.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.quarivo.borrower.activity.WebBridgeTestSupport.waitFor;
import static com.quarivo.borrower.activity.loginreg.LoginTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What follows a login for each bound status ("1" home, "0" bind, "2" unbind), the device list,
 * the unbind requests and the review status screen, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceBindJobsTest {

    /**
     * The running stub server, set again before every test. Tests read its store for logged app
     * events and SMS codes.
     */
    StubServer s;

    @Before
    public void setUp() throws Exception {
        // Every test gets a started backend. newMobile gives each test its own user, so records
        // left by earlier tests never match.
        s = TestBackend.start();
    }

    /** The page answers the context check; the activity then asks it for its home tab. */
    private void pageShowsHomeTab(HomeWebActivity a) throws Exception {
        WebBridgeTestSupport.page(a, ConstVuePage.AID_026_CONTEXT_PREPARE, "{}");
        // The activity answers by loading a new URL into its WebView, so the wait checks the
        // shadow's last loaded URL. String.valueOf turns a null URL into text, so the check does
        // not throw before the first load.
        waitFor("home tab", () -> String.valueOf(shadowOf(WebBridgeTestSupport.web(a)).getLastLoadedUrl())
                .contains(ConstVuePage.AID_032_HOMEHOME_TAB));
    }

    /**
     * A named text dump of the activity's screen. The assertions search it for bracketed values
     * such as a device model or a reason.
     */
    private static String screen(HomeWebActivity a, String name) throws Exception {
        return TestBackend.describe(a, name);
    }

    private static JsonObject unbindState() throws Exception {
        // Uses the token and user id the app cached at login, so it must only run after a login.
        // ok fails the test unless the reply reports success, and it returns the reply's data
        // object.
        return ok(post("/collect-service/device/unbind/list", new JsonObject(), CacheManager.me().getToken(), CacheManager.me().getUserId()));
    }

    @Test
    public void boundPhoneGoesToTheHomePage() throws Exception {
        String m = newMobile();
        // Registering and binding from the same IMEI makes the UI login see a phone that is
        // already bound, so no bind dialog may appear.
        register(m, "w2l-phone");
        bind(m, "w2l-phone");
        HomeWebActivity a = open("w2l-phone");
        login(a, m, PWD);
        waitFor("overlay hidden", () -> a.getLoginEntryView().getVisibility() == View.INVISIBLE);
        assertNull(dialog(DeviceBindDialog.class));
        assertEquals(m, CacheManager.me().getMobno());
        pageShowsHomeTab(a);
    }

    @Test
    public void newPhoneIsBoundAfterLogin() throws Exception {
        String m = newMobile();
        register(m, "w2l-phone");
        HomeWebActivity a = open("w2l-phone");
        login(a, m, PWD);
        // vcommit on the bind dialog accepts binding. The fragment then queries the server and
        // shows vconfirm once the reply is in.
        click(waitDialog(DeviceBindDialog.class), R.id.vcommit);
        DeviceBindFragment b = waitShown(a, DeviceBindFragment.class);
        // Matching on deviceId and the cached userId ties the logged bind event to this phone and
        // this login, not to another test's user.
        waitFor("bind event from this phone", () -> s.getStore().records("appLogs").stream().anyMatch(e ->
                e.has("action") && "绑定设备".equals(e.get("action").getAsString())
                        && "w2l-phone".equals(e.get("deviceId").getAsString())
                        && CacheManager.me().getUserId().equals(e.get("userId").getAsString())));
        waitFor("bind query", () -> view(b, R.id.vconfirm).getVisibility() == View.VISIBLE);
        // With nothing bound yet, 2 bindings are left. The device list test, which has two phones
        // bound, expects 0.
        assertText("您的账号还可以绑定2台设备", b, R.id.vdevicelimit);
        assertText("w2l-phone", b, R.id.vdevice_uuid);
        click(b, R.id.vconfirm);
        waitToast("绑定成功");
        // A separate HTTP login from the same IMEI shows that the server itself now reports this
        // phone as bound, whatever the UI shows.
        assertEquals("1", ok(post("/collect-service/user/login", json("mobile", m, "password", PWD, "deviceId", "w2l-phone"), null, null))
                .get("bound").getAsString());
        pageShowsHomeTab(a);
    }

    @Test
    public void bindReplyAfterGoingBackKeepsTheLoginPage() throws Exception {
        String m = newMobile();
        register(m, "w2l-phone");
        HomeWebActivity a = open("w2l-phone");
        login(a, m, PWD);
        click(waitDialog(DeviceBindDialog.class), R.id.vcommit);
        DeviceBindFragment b = waitShown(a, DeviceBindFragment.class);
        waitFor("bind query", () -> view(b, R.id.vconfirm).getVisibility() == View.VISIBLE);
        // back at once, before the main thread takes the reply
        view(b, R.id.vconfirm).performClick();
        // Back is tapped right after confirm, so the bind reply reaches a fragment that is being
        // left. The success toast must still show, and the login page must stay.
        view(b, R.id.vbackbox).performClick();
        // Completes the back navigation's fragment transaction now, before the looper delivers the
        // reply.
        a.getSupportFragmentManager().executePendingTransactions();
        waitToast("绑定成功");
        waitShown(a, LoginFragment.class);
    }

    @Test
    public void cancellingTheBindForgetsTheLogin() throws Exception {
        String m = newMobile();
        register(m, "w2l-phone");
        HomeWebActivity a = open("w2l-phone");
        login(a, m, PWD);
        // vcancel declines binding, and the app must drop the session it had just stored.
        click(waitDialog(DeviceBindDialog.class), R.id.vcancel);
        waitShown(a, LoginFragment.class);
        // The empty stored login JSON and the null cached name and clerk id show the login was
        // forgotten both on disk and in memory.
        assertEquals("", CacheSharePreference.readLoginJson(a));
        assertNull(CacheManager.me().getUserName());
        assertNull(CacheManager.me().getClerkId());
        // the next start asks for the login again
        HomeWebActivity next = WebBridgeTestSupport.start();
        waitShown(next, LoginFragment.class);
        assertEquals(View.VISIBLE, next.getLoginEntryView().getVisibility());
    }

    @Test
    public void thirdPhoneAsksToUnbindTheOthersAndShowsTheReview() throws Exception {
        String m = newMobile();
        register(m, "w2l-a");
        bind(m, "w2l-a");
        bind(m, "w2l-b");
        // Two phones are already bound, so a login from this third IMEI makes the server ask for
        // an SMS code and then offer to unbind.
        HomeWebActivity a = open("w2l-phone");
        login(a, m, PWD);
        LoginFragment f = waitShown(a, LoginFragment.class);
        // The code the server issued for this login, of type 02, is read from its store rather
        // than from a real SMS.
        waitFor("SMS code", () -> s.getStore().smsCode(m, "02") != null);
        type(f, R.id.vsmscode, s.getStore().smsCode(m, "02"));
        click(f, R.id.vcommit);
        click(waitDialog(DeviceUnBindDialog.class), R.id.vcommit);
        DeviceUnbindFragment u = waitShown(a, DeviceUnbindFragment.class);
        ViewGroup cards = (ViewGroup) view(u, R.id.vcontent);
        // The cards appear once the list reply is in. Two cards means both previously bound phones
        // are listed.
        waitFor("device list", () -> cards.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Tapping each card's radio wrapper selects every other phone for unbinding.
            cards.getChildAt(i).findViewById(R.id.vcard_radiuswrapper).performClick();
        }
        type(u, R.id.vreason, "换了新手机");
        click(u, R.id.vconfirm);
        DeviceOverduceFragment o = waitShown(a, DeviceOverduceFragment.class);
        waitFor("review", () -> ((ViewGroup) view(o, R.id.vcontent)).getChildCount() > 0);
        String shown = screen(a, "w2l-unbind-review-1");
        // bind set each device's model to W2L- plus its IMEI, so the review must show both models
        // and the typed reason.
        assertTrue(shown, shown.contains("[W2L-w2l-a]") && shown.contains("[W2L-w2l-b]") && shown.contains("[换了新手机]"));

        JsonObject state = unbindState();
        // audit "true" means the server holds an open review, and its auditId is what the stub's
        // audit endpoint moves on.
        assertEquals("true", state.get("audit").getAsString());
        // Status 2 stores the memo 审核意见2, which the review screen shown later must contain.
        audit(Integer.parseInt(state.get("auditId").getAsString()), "2");
        // back to the login; the next login shows the review as the server holds it
        view(o, R.id.vbackbox).performClick();
        login(a, m, PWD);
        // a reply without its data leaves the login page with the network error
        TestBackend.answer(URLConstant.DEVICE_UNBIND_LIST, "{\"success\":true}");
        // try/finally puts the normal answers back even if the wait fails, so the later logins get
        // the real list reply.
        try {
            click(waitDialog(DeviceUnBindDialog.class), R.id.vcommit);
            waitToast(ConstErrors.ENETWORK.getMsg());
        } finally {
            TestBackend.answerNormally();
        }
        // With normal answers restored, the unbind dialog leads to the review again, now showing
        // the reviewer's memo.
        login(a, m, PWD);
        click(waitDialog(DeviceUnBindDialog.class), R.id.vcommit);
        DeviceOverduceFragment o2 = waitShown(a, DeviceOverduceFragment.class);
        waitFor("review", () -> ((ViewGroup) view(o2, R.id.vcontent)).getChildCount() > 0);
        shown = screen(a, "w2l-unbind-review-2");
        assertTrue(shown, shown.contains("[审核意见2]"));
    }

    @Test
    public void deviceListAndSingleUnbindFollowTheServer() throws Exception {
        String m = newMobile();
        register(m, "w2l-phone");
        bind(m, "w2l-phone");
        bind(m, "w2l-b");
        // The phone itself and w2l-b are bound, which is why the result screen reports 0 bindings
        // left.
        HomeWebActivity a = open("w2l-phone");
        login(a, m, PWD);
        waitFor("overlay hidden", () -> a.getLoginEntryView().getVisibility() == View.INVISIBLE);
        // the page's 我的 → 绑定设备
        WebBridgeTestSupport.page(a, ConstVuePage.AID_030_HOMEMINE_BINDDEVICE, "{}");
        DeviceBindResultFragment r = waitShown(a, DeviceBindResultFragment.class);
        waitFor("bind query", () -> view(r, R.id.vdeviceready).getVisibility() == View.VISIBLE);
        assertText("您的账号还可以绑定0台设备", r, R.id.vdevicelimit);
        click(r, R.id.vdeviceready);
        ViewGroup cards = (ViewGroup) view(waitShown(a, DeviceListFragment.class), R.id.vcontent);
        waitFor("device list", () -> cards.getChildCount() == 2);
        // Index 1 is w2l-b. This phone's own card comes first and is the only one left after the
        // unbind.
        View other = cards.getChildAt(1);
        assertEquals("w2l-b", ((TextView) other.findViewById(R.id.vdevice_uuid)).getText().toString());
        // The other phone's card offers 申请解绑, and tapping it opens the single unbind form.
        assertEquals("申请解绑", ((TextView) other.findViewById(R.id.vconfirm)).getText().toString());
        other.findViewById(R.id.vconfirm).performClick();

        DeviceUnbindSingleFragment u = waitShown(a, DeviceUnbindSingleFragment.class);
        type(u, R.id.vreason, "设备丢失");
        click(u, R.id.vconfirm);
        DeviceOverduceFragment o = waitShown(a, DeviceOverduceFragment.class);
        waitFor("review", () -> ((ViewGroup) view(o, R.id.vcontent)).getChildCount() > 0);
        String shown = screen(a, "w2l-single-review");
        assertTrue(shown, shown.contains("[W2L-w2l-b]") && shown.contains("[设备丢失]"));

        // auditId belongs to the open review that the single unbind just created.
        int auditId = Integer.parseInt(unbindState().get("auditId").getAsString());
        // Moves the review through status 2 and then 5. After these two steps the server no longer
        // lists w2l-b.
        audit(auditId, "2");
        audit(auditId, "5");
        // Back returns to the device list, which loads again from the server and must now hold
        // only this phone.
        view(o, R.id.vbackbox).performClick();
        ViewGroup after = (ViewGroup) view(waitShown(a, DeviceListFragment.class), R.id.vcontent);
        waitFor("device list", () -> after.getChildCount() == 1);
        assertEquals("w2l-phone", ((TextView) after.getChildAt(0).findViewById(R.id.vdevice_uuid)).getText().toString());
    }
}
