/*
 * Robolectric tests for the JavaScript bridge that HomeWebActivity registers on its WebView.
 * Before each test the shared stub server is started and any stored login is cleared. Each test
 * then uses WebBridgeTestSupport to start the activity, call the bridge object as the page would,
 * and parse the javascript: URLs loaded back. The tests cover how the guest home opens the web
 * shell, and how unreadable home data becomes a network error toast. They also check that a call
 * arriving on another thread still gets answered, which ids and payloads are ignored, and which
 * window object each reply targets.
 */
package com.quarivo.borrower.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.WebBridgeTestSupport.Reply;
import com.quarivo.borrower.network.URLConstant;
import com.quarivo.constants.ConstErrors;
import com.quarivo.constants.ConstVuePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.quarivo.borrower.activity.WebBridgeTestSupport.page;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.replies;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HomeWebActivity's JS bridge: how the page's calls reach the controllers, and where the replies go.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Clearing the login first keeps a login stored by an earlier test in the same JVM from
        // changing what the activity shows or answers.
        WebBridgeTestSupport.logout();
    }

    @Test
    public void guestHomeLoginButtonOpensTheWebShellWithItsBridge() throws Exception {
        Activity home = Robolectric.buildActivity(HomeNoLoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        home.findViewById(com.quarivo.R.id.vlogin_entry).performClick();
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeWebActivity.class.getName(), sent.getComponent().getClassName());

        HomeWebActivity a = WebBridgeTestSupport.start(sent);
        // The shadow WebView records loadUrl calls instead of fetching, so the last loaded URL is
        // the page address the activity chose.
        assertEquals(URLConstant.getHybridHomeUrl(), shadowOf(web(a)).getLastLoadedUrl());
        assertNotNull(shadowOf(web(a)).getJavascriptInterface(ConstVuePage.FEEDNATIVE_INTERFACE_NAME));
        // not logged in: the login overlay is shown over the page
        assertEquals(View.VISIBLE, a.getLoginEntryView().getVisibility());
    }

    @Test
    public void guestHomeTakesAnUnreadableAnswerAsANetworkError() throws Exception {
        // Both a JSON null and non-JSON text are tried, and each must end in the same network
        // error toast.
        for (String body : new String[]{"null", "<html>"}) {
            TestBackend.answer(URLConstant.HOME_BEFORE_LOGIN, body);
            try {
                // Toasts from the previous round are dropped, so the check only sees the toast
                // from this launch.
                ShadowToast.reset();
                Robolectric.buildActivity(HomeNoLoginActivity.class).setup();
                WebBridgeTestSupport.waitFor("network error for " + body,
                        () -> ConstErrors.ENETWORK.getMsg().equals(ShadowToast.getTextOfLatestToast()));
            } finally {
                // Restored in finally because the client field is static and shared; a failed wait
                // would otherwise leave the canned answer in place for later tests.
                TestBackend.answerNormally();
            }
        }
    }

    @Test
    public void pageCallFromTheJsThreadIsHandledOnTheMainThreadAndAnsweredAsJavascriptUrl() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        // The permission grant and the injected fix let AID_001 answer with coordinates instead of
        // a refusal.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Replies sent while the activity started are dropped, so the count below sees only this
        // call's replies.
        WebBridgeTestSupport.clearReplies(a);

        // AID_001 opens a loading dialog at once, which needs the main thread
        final Object handler = shadowOf(web(a)).getJavascriptInterface(ConstVuePage.FEEDNATIVE_INTERFACE_NAME);
        final List<Throwable> failed = new ArrayList<>();
        // @JavascriptInterface methods run on WebView's own bridge thread, so the call is made
        // from a separate thread with that name. An exception thrown there would not fail the test
        // by itself, so it is collected and checked after join.
        Thread jsThread = new Thread(() -> {
            try {
                handler.getClass().getMethod("feedRemote", String.class, String.class)
                        .invoke(handler, ConstVuePage.AID_001_LBS, "{\"type\":\"js\"}");
            } catch (Throwable t) {
                failed.add(t);
            }
        }, "JavaBridge");
        jsThread.start();
        // join waits only for the call to return; the reply arrives later through the main looper,
        // hence the waitFor below.
        jsThread.join();
        assertTrue(failed.toString(), failed.isEmpty());

        // This one call yields two replies, one for each window target, matching the AID_001 order
        // checked in the last test.
        WebBridgeTestSupport.waitFor("AID_001 reply", () -> replies(a).size() == 2);
        String url = shadowOf(web(a)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:function fc(aid,extras )"));
        assertTrue(url, url.contains("fc('AID_001_LBS','"));
        JsonObject lbs = JsonParser.parseString(WebBridgeTestSupport.lastReply(a, ConstVuePage.AID_001_LBS)).getAsJsonObject();
        assertEquals("js", lbs.get("type").getAsString());
        assertEquals("39.9042", lbs.get("latitude").getAsString());
        assertEquals("116.4074", lbs.get("lontitude").getAsString());
    }

    @Test
    public void unknownIdsAndBadJsonAreDropped() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        WebBridgeTestSupport.clearReplies(a);
        // An id the bridge does not know gets no reply.
        page(a, "AID_999_UNKNOWN", "{}");
        // A known id written in lower case also gets no reply, so ids are matched
        // case-sensitively.
        page(a, "aid_044_app_version", "{}");
        // native-to-page ids have no MessageType
        page(a, ConstVuePage.AID_016_DEVICEINFO, "{}");
        page(a, ConstVuePage.AID_017_RESUMEPAGE, "{}");
        // Malformed JSON for a known id is dropped without a reply and without finishing the
        // activity.
        page(a, ConstVuePage.AID_021_KVCACHE, "{op:");
        assertTrue(replies(a).toString(), replies(a).isEmpty());
        assertTrue(!a.isFinishing());

        // A valid call afterwards is still answered exactly once, so the bad calls left the bridge
        // working.
        page(a, ConstVuePage.AID_044_APP_VERSION, "{}");
        assertEquals(1, replies(a).size());
    }

    @Test
    public void exceptionalIdsAnswerVueRootOthersConstVuePageAndLocationBoth() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        WebBridgeTestSupport.clearReplies(a);
        page(a, ConstVuePage.AID_044_APP_VERSION, "{}");
        page(a, ConstVuePage.AID_002_LBS_PERMISSION, "{\"type\":\"t\"}");
        // location refused: AID_001 answers at once
        page(a, ConstVuePage.AID_001_LBS, "{\"type\":\"t\"}");
        // Simulates the user refusing both location permissions for request code 1.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        List<String> seen = new ArrayList<>();
        for (Reply r : replies(a)) {
            seen.add(r.target + ":" + r.aid);
        }
        // Expected order: AID_044 goes to vueRoot only, AID_002 to ConstVuePage only, and the
        // refused AID_001 goes to both, vueRoot first.
        assertEquals("[vueRoot:AID_044_APP_VERSION, ConstVuePage:AID_002_LBS_PERMISSION, "
                + "vueRoot:AID_001_LBS, ConstVuePage:AID_001_LBS]", seen.toString());
    }
}
