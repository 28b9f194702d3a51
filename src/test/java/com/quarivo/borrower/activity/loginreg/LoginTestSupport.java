/*
 * Shared helpers for the login, register and device tests. They set up the emulated phone, find
 * and drive views in the login overlay, wait for fragments, dialogs and toasts, and call the stub
 * server over HTTP as another client would. The UI helpers act on the fragment in
 * R.id.vlogin_entry, and each click idles the main looper so posted work runs before the next
 * step. The server helpers chain together: register and bind get SMS codes through sms, which
 * reads them back from the server's store. bind then calls passMinute, so the server's minute
 * between sends does not hold up a later code.
 */
package com.quarivo.borrower.activity.loginreg;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarivo.R;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.WebBridgeTestSupport;
import com.quarivo.stubserver.Store;
import com.quarivo.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device, the login overlay and the backend stand-in, as the login, register and device tests
 * use them. Mobiles start with 13652 (this area's own numbers on the shared server).
 */
class LoginTestSupport {

    /**
     * The password register gives every user and the tests log in with.
     */
    static final String PWD = "abc12345";
    /**
     * Static, so it keeps counting across tests in one JVM and each mobile stays unique.
     */
    private static int seq = 0;

    static StubServer server() throws Exception {
        return TestBackend.start();
    }

    static String newMobile() {
        // Adds the counter, padded to six digits, to the prefix. The first call gives 13652000001,
        // the second 13652000002.
        return "13652" + String.format("%06d", ++seq);
    }

    /** The phone: its IMEI (the deviceId the app sends), granted permissions and a location fix. */
    static void device(String imei, boolean grant) {
        Context app = RuntimeEnvironment.getApplication();
        if (grant) {
            // Storage, fine location and phone state are granted together. With grant false, none
            // are granted and the app has to ask.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        }
        // Slot 0's device id is the IMEI the app sends as deviceId.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(0, imei);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // The current time keeps the fix recent when the app reads it.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** HomeWebActivity as the guest home's 登录 button starts it, on a phone with that IMEI. */
    static HomeWebActivity open(String imei) throws Exception {
        device(imei, true);
        return WebBridgeTestSupport.start();
    }

    static Fragment shown(HomeWebActivity a) {
        // The overlay's fragment sits in vlogin_entry. The result is null when none is attached.
        return a.getSupportFragmentManager().findFragmentById(R.id.vlogin_entry);
    }

    static <T extends Fragment> T waitShown(HomeWebActivity a, Class<T> type) throws Exception {
        WebBridgeTestSupport.waitFor(type.getSimpleName(), () -> type.isInstance(shown(a)));
        return type.cast(shown(a));
    }

    /** The fragment's own view with that id: the last one, after those of the device cards it lists. */
    static View view(Fragment f, int id) {
        return last(f.getView(), id);
    }

    private static View last(View v, int id) {
        // A depth-first walk that keeps the last match in tree order. So when ids repeat inside
        // cards, the fragment's own view, laid out after them, wins.
        View found = v.getId() == id ? v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View inner = last(((ViewGroup) v).getChildAt(i), id);
            found = inner != null ? inner : found;
        }
        return found;
    }

    static void type(Fragment f, int id, String text) {
        ((TextView) view(f, id)).setText(text);
    }

    static void click(Fragment f, int id) {
        view(f, id).performClick();
        // Runs the tasks the click posted to the main looper before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The newest dialog of that class that is showing, or null. */
    static <T extends Dialog> T dialog(Class<T> type) {
        // ShadowDialog keeps every dialog shown so far. The loop walks from newest to oldest and
        // skips dialogs already dismissed.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    static <T extends Dialog> T waitDialog(Class<T> type) throws Exception {
        WebBridgeTestSupport.waitFor(type.getSimpleName(), () -> dialog(type) != null);
        return dialog(type);
    }

    static void waitToast(String text) throws Exception {
        // Only an exact match with the latest toast's text counts.
        WebBridgeTestSupport.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Fills the login form and taps 登录 (agreement ticked). */
    static void login(HomeWebActivity a, String mobile, String pwd) throws Exception {
        // Waits for the login fragment first, because a previous step may still be leaving another
        // screen.
        LoginFragment f = waitShown(a, LoginFragment.class);
        type(f, R.id.vmobile, mobile);
        type(f, R.id.vpwd, pwd);
        ((android.widget.CheckBox) view(f, R.id.vagreement)).setChecked(true);
        click(f, R.id.vcommit);
    }

    // ---------------------------------------------------------------- the server, as another phone uses it

    static JsonObject post(String path, JsonObject body, String token, String userId) throws Exception {
        // Opens a new connection to the server host plus the path on every call.
        HttpURLConnection c = (HttpURLConnection) new URL(server().getHost() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Session headers are sent only when a token is given, together with the user id.
        if (token != null) {
            c.setRequestProperty("X-Authentication-Token", token);
            c.setRequestProperty("X-Authentication-UserId", userId);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes next() return the whole body as one token. A reply with an HTTP
        // error status makes getInputStream throw, which fails the test.
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(sc.next()).getAsJsonObject();
        }
    }

    static JsonObject json(String... kv) {
        JsonObject o = new JsonObject();
        // Takes keys and values in pairs and ignores a trailing key that has no value. For example
        // json("a","1","b") gives {"a":"1"}.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    static JsonObject ok(JsonObject reply) {
        // Fails with the whole reply as the message unless success is true. It returns data, which
        // is null when the reply has none.
        assertTrue(reply.toString(), reply.get("success").getAsBoolean());
        return reply.getAsJsonObject("data");
    }

    static String sms(String mobile, String type) throws Exception {
        // Requests a code of the given type, then reads that code back from the server store.
        ok(post("/collect-service/user/sms/send", json("mobile", mobile, "smsType", type), null, null));
        return server().getStore().smsCode(mobile, type);
    }

    /** A user registered from the phone imei (so that phone needs no SMS code at login). */
    static void register(String mobile, String imei) throws Exception {
        // Takes a fresh type 00 code for the registration and sends it with source APP.
        ok(post("/collect-service/user/register", json("mobile", mobile, "password", PWD, "smsCode", sms(mobile, "00"),
                "deviceId", imei, "source", "APP"), null, null));
    }

    /** Logs in from the phone imei (with an SMS code when it is new) and binds it. */
    static void bind(String mobile, String imei) throws Exception {
        // The model W2L- plus the IMEI is what the review screens later show for this phone.
        JsonObject d = ok(post("/collect-service/user/login", json("mobile", mobile, "password", PWD, "deviceId", imei, "model", "W2L-" + imei), null, null));
        // needSmsCode "1" means this phone needs the second factor. The login is retried with a
        // type 02 code, then the send times are moved back so the next code for this mobile can be
        // requested at once.
        if ("1".equals(d.get("needSmsCode").getAsString())) {
            d = ok(post("/collect-service/user/login", json("mobile", mobile, "password", PWD, "deviceId", imei,
                    "model", "W2L-" + imei, "smsCode", sms(mobile, "02")), null, null));
            passMinute(mobile);
        }
        // Commits the bind with the token and user id from the latest successful login reply.
        ok(post("/collect-service/device/bind/commit", new JsonObject(), d.get("token").getAsString(), d.get("userId").getAsString()));
    }

    /** A reviewer moves the unbind review on (the server's test endpoint). */
    static void audit(int id, String status) throws Exception {
        // The memo is 审核意见 plus the status, so status 5 gives 审核意见5. The id is added as a number.
        JsonObject b = json("status", status, "memo", "审核意见" + status);
        b.addProperty("id", id);
        ok(post("/stub/device/audit", b, null, null));
    }

    /** The minute between two SMS codes of one type passes (the server keeps the send times). */
    @SuppressWarnings("unchecked")
    static void passMinute(String mobile) throws Exception {
        Store store = server().getStore();
        // A private map whose keys begin with the mobile followed by #.
        Field f = Store.class.getDeclaredField("smsLastSent");
        f.setAccessible(true);
        // Holds the store's monitor while changing the store's private map.
        synchronized (store) {
            for (Map.Entry<String, Long> e : ((Map<String, Long>) f.get(store)).entrySet()) {
                if (e.getKey().startsWith(mobile + "#")) {
                    // Moves each matching send time back 61 000 ms, just over a minute. For
                    // example 100000 becomes 39000.
                    e.setValue(e.getValue() - 61000);
                }
            }
        }
    }

    static void assertText(String expected, Fragment f, int id) {
        assertEquals(expected, ((TextView) view(f, id)).getText().toString());
    }
}
