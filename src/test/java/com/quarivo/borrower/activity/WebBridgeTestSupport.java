package com.quarivo.borrower.activity;

import android.content.Intent;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quarivo.TestBackend;
import com.quarivo.borrower.model.IntentLogin;
import com.quarivo.constants.ConstVuePage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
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
        public final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            loaded.add(url);
            super.loadUrl(url, headers);
        }
    }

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
        if (current != null && !current.get().isDestroyed()) {
            current.pause().stop().destroy();
        }
        current = Robolectric.buildActivity(HomeWebActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return current.get();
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
            if (m.isAnnotationPresent(JavascriptInterface.class) && m.getParameterTypes().length == 2) {
                entry = m;
            }
        }
        assertNotNull("no @JavascriptInterface method with (aid, json)", entry);
        entry.invoke(handler, aid, json);
        ShadowLooper.idleMainLooper();
    }

    /** Every javascript: reply loaded into the activity's WebView so far, oldest first. */
    public static List<Reply> replies(HomeWebActivity activity) {
        List<Reply> out = new ArrayList<>();
        Pattern p = Pattern.compile("window\\['(\\w+)'\\].*fc\\('(\\w+)','([^']*)'\\);$", Pattern.DOTALL);
        for (String url : ((LoggingShadowWebView) Shadow.extract(web(activity))).loaded) {
            Matcher m = url.startsWith("javascript:") ? p.matcher(url) : null;
            if (m != null && m.find()) {
                String b64 = m.group(3);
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

    /** Idles the main looper until the condition holds (server calls and worker threads), at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
