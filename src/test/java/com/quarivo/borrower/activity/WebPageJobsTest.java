/*
 * Robolectric tests drive HomeWebActivity the way its H5 page does. Each test starts the activity
 * through WebBridgeTestSupport, sends a page call with page(activity, aid, json), and reads what
 * the activity sent back with lastReply or lastReplyTo, which give null until a reply for that aid
 * exists. TestBackend answers the server calls and is started before every test, and the user is
 * then logged out, so tests that need a session call login themselves and reuse its token and
 * userId. Several jobs run asynchronously or wait on the AID_026 readiness handshake, so the tests
 * poll with waitFor instead of asserting right after the call.
 */
package com.quarivo.borrower.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.m7.imkfsdk.MainActivity;
import com.quarivo.R;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.fragment.devicebind.DeviceBindResultFragment;
import com.quarivo.borrower.activity.loginreg.LoginFragment;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.IntentLogin;
import com.quarivo.borrower.network.URLConstant;
import com.quarivo.constants.ConstErrors;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.QuariVoApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.quarivo.borrower.activity.WebBridgeTestSupport.lastReply;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.page;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.waitFor;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs the H5 page asks of HomeWebActivity through the bridge (issue 8): each starts with the
 * page's call and ends with what the page or the user gets. Mobiles 1390222xxxx belong to this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageJobsTest {

    /**
     * Both location permissions, in the order the location test expects the activity to request
     * them (coarse second). The test grants them together and passes them back as the
     * permissions-result array.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs first in every test. The logout that follows clears any session an earlier test
        // left, so tests that depend on a login call login themselves.
        TestBackend.start();
        WebBridgeTestSupport.logout();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Parses a reply payload. If the text is not a JSON object it throws, so the test fails at the
     * parse and not later at a field lookup.
     */
    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    @Test
    public void loginInfoAndDeviceInfoGoBackToThePage() throws Exception {
        // The login response supplies the token and userId that the page must receive unchanged.
        JsonObject login = WebBridgeTestSupport.login("13902220001");
        HomeWebActivity a = WebBridgeTestSupport.start();
        // One AID_000 call yields two replies: the login info under AID_000 and the device info
        // under AID_016.
        page(a, ConstVuePage.AID_000_SAVELOGININFO, "{}");

        JsonObject info = json(lastReply(a, ConstVuePage.AID_000_SAVELOGININFO));
        assertEquals(login.get("token"), info.get("token"));
        assertEquals(login.get("userId"), info.get("userId"));
        assertEquals("13902220001", info.get("mobile").getAsString());
        JsonObject device = json(lastReply(a, ConstVuePage.AID_016_DEVICEINFO));
        assertEquals("android", device.get("os").getAsString());
        // devicename and osversion are comma-joined values whose first parts are the build model
        // and the release, so only the prefix is fixed.
        assertTrue(device.get("devicename").getAsString().startsWith(Build.MODEL + ","));
        assertTrue(device.get("osversion").getAsString().startsWith(Build.VERSION.RELEASE + ","));
        assertFalse(device.get("uuid").getAsString().isEmpty());
    }

    @Test
    public void appVersionIsTheInstalledOne() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        page(a, ConstVuePage.AID_044_APP_VERSION, "{}");
        JsonObject v = json(lastReply(a, ConstVuePage.AID_044_APP_VERSION));
        // Compared with what the package manager reports, so the check holds whatever version the
        // build sets.
        android.content.pm.PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        assertEquals(installed.versionName, v.get("versionName").getAsString());
        assertEquals(String.valueOf(installed.versionCode), v.get("versionCode").getAsString());
    }

    @Test
    public void openedPushNoticeReachesThePagesNoticeViewAfterTheHandshake() throws Exception {
        WebBridgeTestSupport.login("13902220002");
        // Closes the activity that login left open, so the broadcast path has to start a fresh
        // HomeWebActivity.
        WebBridgeTestSupport.finishCurrent();
        // The push SDK's notification-opened broadcast, limited to this package so that only the
        // app's own receiver gets it.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName());
        opened.putExtra("cn.jpush.android.NOTIFICATION_ID", 7);
        opened.putExtra("cn.jpush.android.EXTRA", "{\"kind\":\"notice\"}");
        app.sendBroadcast(opened);
        // Runs the receiver, which must start HomeWebActivity with the notice page key.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeWebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("KEY_NOTICE_PAGE"));

        HomeWebActivity a = WebBridgeTestSupport.start(started);
        // the page has loaded: the activity now asks it whether it is ready
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), shadowOf(web(a)).getLastLoadedUrl());
        waitFor("AID_026 asked", () -> lastReply(a, ConstVuePage.AID_026_CONTEXT_PREPARE) != null);
        // The notice is held back: nothing goes to AID_025 until the page has answered the
        // readiness question.
        assertNull(lastReply(a, ConstVuePage.AID_025_NOTICE_CLICK));
        page(a, ConstVuePage.AID_026_CONTEXT_PREPARE, "{}");
        waitFor("AID_025 sent", () -> lastReply(a, ConstVuePage.AID_025_NOTICE_CLICK) != null);
        // The notice is addressed to the page's vueRoot target.
        assertEquals("vueRoot", WebBridgeTestSupport.lastReplyTo(a, ConstVuePage.AID_025_NOTICE_CLICK).target);
    }

    @Test
    public void mineAndHomeTabsAreForwardedOnceThePageIsReady() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        a.tryForwardMinePage();
        waitFor("AID_026 asked", () -> lastReply(a, ConstVuePage.AID_026_CONTEXT_PREPARE) != null);
        page(a, ConstVuePage.AID_026_CONTEXT_PREPARE, "{}");
        waitFor("AID_029 sent", () -> WebBridgeTestSupport.lastReplyTo(a, ConstVuePage.AID_029_HOMEMINE_TAB) != null);

        // Clears the earlier AID_026 reply so the next wait sees a new readiness question. This
        // shows the handshake repeats for every forward.
        WebBridgeTestSupport.clearReplies(a);
        a.tryForwardHomePage();
        waitFor("AID_026 asked", () -> lastReply(a, ConstVuePage.AID_026_CONTEXT_PREPARE) != null);
        // The home tab is not sent until the page answers the readiness question again.
        assertNull(WebBridgeTestSupport.lastReplyTo(a, ConstVuePage.AID_032_HOMEHOME_TAB));
        page(a, ConstVuePage.AID_026_CONTEXT_PREPARE, "{}");
        waitFor("AID_032 sent", () -> lastReply(a, ConstVuePage.AID_032_HOMEHOME_TAB) != null);
    }

    @Test
    public void locationSetOnTheDeviceComesBackWithItsCoordinates() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        page(a, ConstVuePage.AID_001_LBS, "{\"type\":\"visit\",\"notRequiredLoading\":\"1\"}");
        // the page asked before the permission was given: the user grants it now
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(app).grantPermissions(LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix is in place before the grant is reported, so whatever the activity
        // reads after the grant sees these coordinates.
        shadowOf((LocationManager) app.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        a.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        waitFor("AID_001 reply", () -> lastReply(a, ConstVuePage.AID_001_LBS) != null);
        JsonObject lbs = json(lastReply(a, ConstVuePage.AID_001_LBS));
        assertEquals("visit", lbs.get("type").getAsString());
        assertEquals(31.2304, lbs.get("latitude").getAsDouble(), 1e-9);
        // The reply names the longitude key lontitude. The 1e-9 delta means the coordinates must
        // pass through without rounding.
        assertEquals(121.4737, lbs.get("lontitude").getAsDouble(), 1e-9);
    }

    @Test
    public void locationPermissionIsReportedAsThePageAsks() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        page(a, ConstVuePage.AID_002_LBS_PERMISSION, "{\"type\":\"p\"}");
        JsonObject before = json(lastReply(a, ConstVuePage.AID_002_LBS_PERMISSION));
        assertEquals("p", before.get("type").getAsString());
        // Without permission the reply echoes type and leaves out auth entirely rather than
        // sending a negative value.
        assertFalse(before.has("auth"));
        shadowOf(app).grantPermissions(LOCATION);
        page(a, ConstVuePage.AID_002_LBS_PERMISSION, "{\"type\":\"p\"}");
        assertEquals("1", json(lastReply(a, ConstVuePage.AID_002_LBS_PERMISSION)).get("auth").getAsString());
    }

    @Test
    public void mapChooserOpensTheChosenMapAppEvenWithoutACachedLocation() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        // Removes any cached location so the chooser must work from the address alone.
        QuariVoApplication.me().deleteLBSInfo();
        page(a, ConstVuePage.AID_020_PREVIEW_MAP, "{\"targetAddress\":\"上海市黄浦区南京东路1号\"}");
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.vMapBaidu).performClick();
        ShadowLooper.idleMainLooper();
        Intent map = null;
        // Drains every started activity and keeps the last one that carries a data URI. Intents
        // without data are skipped.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            map = i.getData() != null ? i : map;
        }
        assertNotNull("no map app opened", map);
        assertTrue(map.getDataString(), map.getDataString().startsWith("baidumap://map/geocoder?"));
        assertTrue(map.getDataString(), map.getDataString().contains("address=上海市黄浦区南京东路1号"));
    }

    @Test
    public void keyValueStoreSavesLoadsRemovesAndClears() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        // Op 4 stores val under key and op 1 reads it back. The read reply is the request plus val
        // and is matched as an exact string, so field order matters.
        page(a, ConstVuePage.AID_021_KVCACHE, "{\"op\":\"4\",\"key\":\"draft\",\"val\":\"走访记录\"}");
        page(a, ConstVuePage.AID_021_KVCACHE, "{\"op\":\"1\",\"key\":\"draft\"}");
        assertEquals("{\"op\":\"1\",\"key\":\"draft\",\"val\":\"走访记录\"}", lastReply(a, ConstVuePage.AID_021_KVCACHE));

        // After op 2 the read reply has no val field at all.
        page(a, ConstVuePage.AID_021_KVCACHE, "{\"op\":\"2\",\"key\":\"draft\"}");
        page(a, ConstVuePage.AID_021_KVCACHE, "{\"op\":\"1\",\"key\":\"draft\"}");
        assertEquals("{\"op\":\"1\",\"key\":\"draft\"}", lastReply(a, ConstVuePage.AID_021_KVCACHE));

        page(a, ConstVuePage.AID_021_KVCACHE, "{\"op\":\"4\",\"key\":\"draft\",\"val\":\"x\"}");
        // Op 3 also leaves the key absent, checked after storing a fresh value.
        page(a, ConstVuePage.AID_021_KVCACHE, "{\"op\":\"3\",\"key\":\"draft\"}");
        page(a, ConstVuePage.AID_021_KVCACHE, "{\"op\":\"1\",\"key\":\"draft\"}");
        assertEquals("{\"op\":\"1\",\"key\":\"draft\"}", lastReply(a, ConstVuePage.AID_021_KVCACHE));
    }

    @Test
    public void chatRoomOpensAfterTheTwoServerCallsAndItsSessionIsReportedToThePage() throws Exception {
        JsonObject login = WebBridgeTestSupport.login("13902220003");
        String userId = login.get("userId").getAsString();
        HomeWebActivity a = WebBridgeTestSupport.start();
        // an info reply that is not JSON shows the network error and opens nothing
        TestBackend.answer(URLConstant.CASEKEFU_INFO, "<html>");
        try {
            ShadowToast.reset();
            page(a, ConstVuePage.AID_027_CHATROOM, "{\"caseId\":\"W2B-C1\"}");
            WebBridgeTestSupport.waitFor("network error", () -> ConstErrors.ENETWORK.getMsg().equals(ShadowToast.getTextOfLatestToast()));
            // None of the started activities may be the chat screen.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                assertFalse(String.valueOf(i.getComponent()).contains(MainActivity.class.getName()));
            }
        } finally {
            TestBackend.answerNormally();
        }
        Thread.sleep(2100); // a second call within 2 s is dropped
        page(a, ConstVuePage.AID_027_CHATROOM, "{\"caseId\":\"W2B-C1\"}");
        Intent chat = WebBridgeTestSupport.startedActivity(a, MainActivity.class);
        // The chat screen is built from the exact intent the activity started, so what it shows
        // comes from that intent and the server calls.
        Activity room = Robolectric.buildActivity(MainActivity.class, chat).setup().get();
        String shown = TestBackend.describe(room, "w2bridge-chatroom");
        // The chat id is the userId with the caseId appended directly, with no separator.
        assertTrue(shown, shown.contains("人工客服") && shown.contains("chat userId: " + userId + "W2B-C1"));

        page(a, ConstVuePage.AID_035_CHAT_UNREADMSG, "{}");
        JsonArray contents = json(lastReply(a, ConstVuePage.AID_035_CHAT_UNREADMSG)).getAsJsonArray("contents");
        // Exactly one session is reported, for the room just opened, with nothing unread.
        assertEquals(1, contents.size());
        JsonObject session = contents.get(0).getAsJsonObject();
        assertEquals("W2B-C1", session.get("caseId").getAsString());
        assertEquals(userId, session.get("userId").getAsString());
        assertEquals("人工客服", session.get("name").getAsString());
        assertEquals(0, session.get("unreadCount").getAsInt());
    }

    @Test
    public void doLoginShowsTheLoginOverlayOverThePage() throws Exception {
        WebBridgeTestSupport.login("13902220004");
        HomeWebActivity a = WebBridgeTestSupport.start();
        // The login overlay starts hidden even when a session exists.
        assertTrue(a.getLoginEntryView().getVisibility() != View.VISIBLE);
        page(a, ConstVuePage.AID_008_DOLOGIN, "{}");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.getLoginEntryView().getVisibility());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(HomeWebActivity.LOGIN_FRAGMENT) instanceof LoginFragment);
        // The page's login request leaves the cached session logged out, even though login ran
        // before the activity started.
        assertFalse(CacheManager.me().isLogin());
        // logging in from the page returns to the page, not to the guest home
        assertEquals(IntentLogin.TYPE_WAY_H5, a.getIntentLogin().loginWay);
    }

    @Test
    public void deviceBindingOpensFromMineAndTheFeedbackEditorRoundTripReturnsToIt() throws Exception {
        WebBridgeTestSupport.login("13902220005");
        HomeWebActivity a = WebBridgeTestSupport.start();
        page(a, ConstVuePage.AID_030_HOMEMINE_BINDDEVICE, "{}");
        ShadowLooper.idleMainLooper();
        // The bind screen is found by the DEVICE_FRAGMENT tag and is shown on the same overlay
        // view that the login fragment uses.
        Fragment shown = a.getSupportFragmentManager().findFragmentByTag(HomeWebActivity.DEVICE_FRAGMENT);
        assertTrue(shown instanceof DeviceBindResultFragment);
        assertEquals(View.VISIBLE, a.getLoginEntryView().getVisibility());
        // Waits until vdevice_os has text, meaning the bind status has been filled in.
        waitFor("bind status shown", () -> ((android.widget.TextView) shown.getView().findViewById(R.id.vdevice_os)).length() > 0);

        // the header's feedback action hands over to the page's editor
        ((ViewGroup) shown.getView().findViewById(R.id.vactionbuttons)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // Handing over hides the overlay so the page's editor is visible.
        assertEquals(View.GONE, a.getLoginEntryView().getVisibility());
        JsonObject editor = json(lastReply(a, ConstVuePage.AID_031_FEEDBACK_EDITOR));
        assertEquals("nt", editor.get("from").getAsString());
        assertEquals("DeviceBindResultFragment", editor.get("to").getAsString());
        // extras is a JSON string nested inside the message, so it is parsed a second time.
        assertEquals("FROM_MINE", json(editor.get("extras").getAsString()).get("from").getAsString());

        // the page's editor is done: it sends the same message back
        page(a, ConstVuePage.AID_031_FEEDBACK_EDITOR, editor.toString());
        ShadowLooper.idleMainLooper();
        Fragment back = a.getSupportFragmentManager().findFragmentByTag(HomeWebActivity.DEVICE_FRAGMENT);
        assertTrue(back instanceof DeviceBindResultFragment);
        // Echoing the message back builds the bind screen as a new instance under the same tag
        // rather than showing the old one again.
        assertTrue(back != shown);
        assertEquals(View.VISIBLE, a.getLoginEntryView().getVisibility());
    }
}
