/*
 * Test helpers that play the H5 page's side of HomeWebActivity's bridge. start builds the activity
 * after destroying the one it started before and dropping CacheManager's observers. page invokes
 * the registered @JavascriptInterface method and drains the main looper. replies reads back every
 * javascript: URL that LoggingShadowWebView recorded and decodes its Base64 payload. login and
 * logout set the login state through the stub server and the app's caches, and waitFor and
 * startedActivity poll for asynchronous results. The static current controller is the shared state
 * here: only the activity started last is tracked, and finishCurrent and leaveAndReturn act on it.
 */
package com.quarivo.borrower.activity;

import android.content.Intent;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarivo.TestBackend;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.CacheSharePreference;
import com.quarivo.borrower.model.IntentLogin;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.stubserver.StubServer;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.dto.request.LoginRequest;
import com.quarivo.dto.request.RegisterRequest;
import com.quarivo.utils.osinfo.DeviceOsInfo;
import com.quarivo.utils.osinfo.DeviceOsInfoUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives HomeWebActivity as its H5 page would: calls the object registered on its WebView under
 * ConstVuePage.FEEDNATIVE_INTERFACE_NAME, and reads the "javascript:" URLs native code loads back.
 */
public class WebBridgeTestSupport {

    /** A javascript: reply: the window object it targets (vueRoot / ConstVuePage), its aid and decoded JSON. */
    public static class Reply {
        /**
         * json is null when the reply carried the literal null instead of Base64 text.
         */
        public final String target, aid, json;

        Reply(String target, String aid, String json) {
            this.target = target;
            this.aid = aid;
            this.json = json;
        }

        @Override
        public String toString() {
            return target + ":" + aid + ":" + json;
        }
    }

    /** ShadowWebView that also keeps every URL loaded (robolectric.properties names it), as ShadowWebView keeps only the last. */
    @Implements(WebView.class)
    public static class LoggingShadowWebView extends ShadowWebView {
        /**
         * Each WebView's shadow has its own list; clearReplies empties it.
         */
        public final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            loaded.add(url);
            // Calling super keeps ShadowWebView's own last-URL tracking, which getLastLoadedUrl in
            // the tests still reads.
            super.loadUrl(url, headers);
        }
    }

    /**
     * Controller of the last activity started here; finishCurrent destroys that activity before
     * the next start.
     */
    private static ActivityController<HomeWebActivity> current;

    /** The intent the guest home's 登录 button sends (FragmentHomeTabA.forwardLoginPage). */
    public static Intent loginIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeWebActivity.class);
        intent.putExtra("KEY_LOGIN", IntentLogin.buildWayNt());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /** Starts HomeWebActivity as the 登录 button does. */
    public static HomeWebActivity start() throws Exception {
        return start(loginIntent());
    }

    /**
     * Starts HomeWebActivity with the given intent; the one started before is destroyed first, so
     * that only one activity observes CacheManager's messages.
     */
    public static HomeWebActivity start(Intent intent) throws Exception {
        TestBackend.start();
        // The earlier activity is torn down before the new one is built and registers with
        // CacheManager.
        finishCurrent();
        // activities of earlier tests that were never destroyed must not answer this one's messages
        CacheManager.me().deleteObservers();
        current = Robolectric.buildActivity(HomeWebActivity.class, intent).setup();
        // Drains the tasks posted during setup, so the returned activity has already processed
        // them.
        ShadowLooper.idleMainLooper();
        return current.get();
    }

    /** Leaves the activity started last and comes back to it (pause, stop, restart, resume). */
    public static void leaveAndReturn() {
        // Drives the whole round trip in lifecycle order. It needs a prior start(), since current
        // is null before one and after finishCurrent.
        current.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    public static WebView web(HomeWebActivity activity) {
        assertNotNull("no WebView", activity.webViewNative);
        return activity.webViewNative;
    }

    /** Calls the bridge object registered on the WebView as the page does: window.WFNativeHandler.xxx(aid, json). */
    public static void page(HomeWebActivity activity, String aid, String json) throws Exception {
        Object handler = shadowOf(web(activity)).getJavascriptInterface(ConstVuePage.FEEDNATIVE_INTERFACE_NAME);
        assertNotNull("no JS interface " + ConstVuePage.FEEDNATIVE_INTERFACE_NAME, handler);
        Method entry = null;
        for (Method m : handler.getClass().getMethods()) {
            // The method is picked by annotation and parameter count, not by name; if several
            // qualify, the last one in getMethods order is used.
            if (m.isAnnotationPresent(JavascriptInterface.class) && m.getParameterTypes().length == 2) {
                entry = m;
            }
        }
        assertNotNull("no @JavascriptInterface method with (aid, json)", entry);
        // Invoked on the test thread. Work the handler posts to the main looper runs in the next
        // line, so its replies are loaded before page returns.
        entry.invoke(handler, aid, json);
        ShadowLooper.idleMainLooper();
    }

    /** Every javascript: reply loaded into the activity's WebView so far, oldest first. */
    public static List<Reply> replies(HomeWebActivity activity) {
        List<Reply> out = new ArrayList<>();
        // Captures the window key, the aid and the quoted payload at the very end of the URL, and
        // DOTALL lets .* cross line breaks in the injected function. For example, a URL ending
        // fc('AID_044_APP_VERSION','e30='); yields aid AID_044_APP_VERSION and json {}.
        Pattern p = Pattern.compile("window\\['(\\w+)'\\].*fc\\('(\\w+)','([^']*)'\\);$", Pattern.DOTALL);
        for (String url : ((LoggingShadowWebView) Shadow.extract(web(activity))).loaded) {
            // URLs not starting with javascript:, such as the page address, are skipped; find
            // instead of matches allows any text before window[.
            Matcher m = url.startsWith("javascript:") ? p.matcher(url) : null;
            if (m != null && m.find()) {
                String b64 = m.group(3);
                // A literal null in place of Base64 becomes a null json instead of being decoded.
                String json = "null".equals(b64) ? null
                        : new String(Base64.decode(b64, Base64.DEFAULT), StandardCharsets.UTF_8);
                out.add(new Reply(m.group(1), m.group(2), json));
            }
        }
        return out;
    }

    /** The newest reply for aid, or null. */
    public static Reply lastReplyTo(HomeWebActivity activity, String aid) {
        Reply found = null;
        // Scans every reply in order and keeps overwriting, so the newest match wins; the result
        // is null when there is none.
        for (Reply r : replies(activity)) {
            if (r.aid.equals(aid)) {
                found = r;
            }
        }
        return found;
    }

    /** The JSON of the newest reply for aid, or null if none came. */
    public static String lastReply(HomeWebActivity activity, String aid) {
        Reply r = lastReplyTo(activity, aid);
        return r == null ? null : r.json;
    }

    /** Forgets the replies so far (e.g. those sent at start). */
    public static void clearReplies(HomeWebActivity activity) {
        ((LoggingShadowWebView) Shadow.extract(web(activity))).loaded.clear();
    }

    /** Destroys the HomeWebActivity started last, if any (e.g. before a push notice starts a new one). */
    public static void finishCurrent() {
        try {
            // isDestroyed prevents destroying twice when a test has already destroyed the activity
            // itself.
            if (current != null && !current.get().isDestroyed()) {
                current.pause().stop().destroy();
            }
        } catch (RuntimeException e) {
            // an activity of an earlier test (its application is gone)
        }
        // Cleared even when teardown threw, so a stale controller is never reused.
        current = null;
    }

    /**
     * Logs mobile in at the backend stand-in (registering it the first time, from this device) and
     * keeps the login as LoginFragment does (CacheSharePreference + CacheManager). Returns the
     * login reply's data (token, userId, mobile, ...).
     */
    public static JsonObject login(String mobile) throws Exception {
        StubServer s = TestBackend.start();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // the device fields LoginFragment and RegisterFragment send
        DeviceOsInfo device = DeviceOsInfoUtil.build(app);
        // Registration runs only when the SMS request reports success; otherwise the code goes
        // straight to login.
        JsonObject sms = post("/collect-service/user/sms/send", "{\"mobile\":\"" + mobile + "\",\"smsType\":\"00\"}");
        if (sms.get("success").getAsBoolean()) {
            RegisterRequest register = new RegisterRequest();
            register.mobile = mobile;
            register.password = "pass1234";
            // The code is read from the server's store, so it must be looked up with the same
            // mobile and type 00 used in the send call above.
            register.smsCode = s.getStore().smsCode(mobile, "00");
            register.deviceId = device.getOsImei();
            post("/collect-service/user/register", OKHttpUtils.newGson().toJson(register));
        }
        LoginRequest login = new LoginRequest();
        login.mobile = mobile;
        login.password = "pass1234";
        // Register and login take their fields from the same DeviceOsInfo, so both report the same
        // deviceId.
        login.deviceId = device.getOsImei();
        login.mac = device.getOsWifimac();
        login.model = device.getOsModel();
        login.os = device.getOsVersion();
        login.platform = device.getOsName();
        JsonObject data = post("/collect-service/user/login", OKHttpUtils.newGson().toJson(login)).getAsJsonObject("data");
        // A data object without a token fails the test here with "login refused".
        assertNotNull("login refused", data.get("token"));
        CacheSharePreference.writeLoginJson(app, data.toString());
        // Called after the write so that CacheManager takes up the stored login; its return value
        // is not used.
        CacheManager.me().isCachedToken(app);
        return data;
    }

    /** Logs out as the app does when the login is dropped. */
    public static void logout() {
        CacheManager.me().clearLoginInfo();
        CacheSharePreference.writeLoginJson(RuntimeEnvironment.getApplication(), null);
    }

    private static JsonObject post(String path, String json) throws Exception {
        // Goes straight to the server over HttpURLConnection instead of OKHttpUtils, so a client
        // set by TestBackend.answer has no effect here. The host property comes from
        // TestBackend.start.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("quarivo.host") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException on an HTTP error status, so a 4xx or 5xx ends the test
        // instead of returning a body.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Waits for the activity `from` starts of class cls (skipping other intents, e.g. permission requests). */
    public static Intent startedActivity(android.app.Activity from, Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent i;
            // Each poll pops started intents until one names cls. Intents for other classes that
            // are popped on the way are discarded, so later callers will not see them.
            while (found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Idles the main looper until the condition holds (server calls and worker threads), at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // At most 200 rounds of 50 ms. The condition is checked before each round, so one that is
        // already true returns without sleeping.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
