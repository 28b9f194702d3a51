/*
 * Helpers for the QR tests, built on the app's own OKHttpUtils and the web-bridge test support.
 * call() turns a callback request into a blocking one and underlies user() and order(). user()
 * registers and logs in once and caches the reply, which home(), pageJson() and order() all reuse.
 * The remaining helpers make QR images, follow the screens an activity starts and bring the home
 * screen back to the front.
 */
package com.quarivo.borrower.activity.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.WebBridgeTestSupport;
import com.quarivo.borrower.model.CacheSharePreference;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.entity.CaseQrcodeDetectBean;
import com.quarivo.dto.request.CaseQrcodeDetectRequest;
import com.quarivo.dto.request.CaseQrcodeResultRequest;
import com.quarivo.dto.request.LoginRequest;
import com.quarivo.dto.request.RegisterRequest;
import com.quarivo.dto.request.SendSmsRequest;
import com.quarivo.dto.response.LoginResponse;
import com.quarivo.dto.response.body.LoginResponseBody;
import com.quarivo.stubserver.StubServer;

import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;

import okhttp3.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the QR tests share: a user registered and logged in through the backend, QR images, following screens. */
class QrFlow {

    /**
     * Cached login reply, shared by every test in the run and written only by user().
     */
    private static LoginResponseBody login;

    /** Calls the backend through OKHttpUtils and returns the reply body (null on failure). */
    static String call(Consumer<IOkHttpResult> request) throws Exception {
        // One-element arrays let the anonymous callback set values that the waiting code reads
        // afterwards.
        final String[] out = new String[1];
        final boolean[] done = new boolean[1];
        request.accept(new IOkHttpResult() {
            @Override
            public void onSuccess(String result) {
                out[0] = result;
                done[0] = true;
            }

            @Override
            public void onFailure(Response response) {
                // Only done is set here, so the returned body stays null on failure.
                done[0] = true;
            }
        });
        // Returns once either callback has run; waitFor fails the test if neither runs in time.
        WebBridgeTestSupport.waitFor("server reply", () -> done[0]);
        return out[0];
    }

    /** Registers (SMS code "00") and logs in the user once per run, as the login screens do. */
    static synchronized LoginResponseBody user() throws Exception {
        // Because the method is synchronized and checks for null below, registration happens once
        // even if two callers ask at the same time.
        StubServer s = TestBackend.start();
        if (login == null) {
            SendSmsRequest sms = new SendSmsRequest();
            sms.mobile = "19972000001";
            sms.smsType = "00";
            call(r -> OKHttpUtils.postSendSmsRequest(new BaseHeader(), sms, r));
            RegisterRequest reg = new RegisterRequest();
            reg.mobile = sms.mobile;
            reg.password = "w2qr-pass";
            // The SMS code is read from the stub server's store right after the send request.
            reg.smsCode = s.getStore().smsCode(sms.mobile, "00");
            reg.source = "APP";
            reg.deviceId = "w2qr-device";
            call(r -> OKHttpUtils.postRegisterRequest(new BaseHeader(), reg, r));
            LoginRequest req = new LoginRequest();
            req.mobile = reg.mobile;
            req.password = reg.password;
            req.deviceId = reg.deviceId;
            // The login reply is parsed with the app's Gson into LoginResponse, and only its data
            // body is kept.
            login = OKHttpUtils.newGson().fromJson(call(r -> OKHttpUtils.postLoginRequest(new BaseHeader(), req, r)), LoginResponse.class).data;
            assertTrue("login", login != null && login.token != null);
        }
        return login;
    }

    /** HomeWebActivity of the logged-in user (its login kept as LoginFragment keeps it). */
    static HomeWebActivity home() throws Exception {
        // The cached login is written to shared preferences before the home screen starts, so the
        // screen opens as a logged-in user.
        CacheSharePreference.writeLoginJson(RuntimeEnvironment.getApplication(), OKHttpUtils.newGson().toJson(user()));
        return WebBridgeTestSupport.start();
    }

    /** The page's JSON for AID_022 / AID_023: the user's userId and token plus the given fields. */
    static String pageJson(String... keyValues) throws Exception {
        // user() returns the cached body, so calling it twice makes no extra requests.
        StringBuilder sb = new StringBuilder("{\"userId\":\"" + user().userId + "\",\"token\":\"" + user().token + "\"");
        // Arguments come in key, value pairs. A value starting with { is inserted as raw JSON, any
        // other value is quoted, and nothing is escaped. For example, pageJson("amount", "12")
        // gives {"userId":"u","token":"t","amount":"12"} for userId u and token t.
        for (int i = 0; i < keyValues.length; i += 2) {
            sb.append(",\"").append(keyValues[i]).append("\":").append(keyValues[i + 1].startsWith("{") ? keyValues[i + 1] : "\"" + keyValues[i + 1] + "\"");
        }
        return sb.append('}').toString();
    }

    /** Writes a QR code of text to a PNG and points the scanner stand-in at it. */
    static void qrImage(String text) throws Exception {
        // The 300 by 300 matrix is copied into the bitmap pixel by pixel, with set modules black
        // and the rest white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // PNG keeps the pixels exact; the quality value of 100 has no effect for PNG.
        File f = File.createTempFile("w2qr", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The property is not cleared here, so it holds until the next qrImage call replaces it.
        System.setProperty("quarivo.qrcode.image", f.getAbsolutePath());
    }

    /** Waits until from starts the screen cls (other intents it sent are passed over) and runs it as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        final Intent[] next = new Intent[1];
        WebBridgeTestSupport.waitFor(cls.getSimpleName() + " started from " + from.getClass().getSimpleName(), () -> {
            // Each poll drains the recorded intents one by one, discarding those for other
            // screens, and stops at the first one for cls.
            for (Intent i; next[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                next[0] = i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) ? i : null;
            }
            return next[0] != null;
        });
        // The screen is built with the found intent, so its extras reach the new activity.
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** HomeWebActivity comes to the front again after the QR screens closed (earlier replies to the page are forgotten). */
    static void resume(HomeWebActivity home) {
        // Replies are cleared before the pause and resume, so afterwards only what the resumed
        // page receives is seen.
        WebBridgeTestSupport.clearReplies(home);
        // Pausing then resuming on the main thread runs the same callbacks as returning from
        // another screen; the idle afterwards delivers the work they post.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        });
        ShadowLooper.idleMainLooper();
    }

    /** An order made by the backend for the user (detect), paid when its result was queried twice. */
    static String order(String assignId, String amount, boolean paid) throws Exception {
        // The header carries the cached user's id and token for the authenticated requests below.
        BaseHeader h = new BaseHeader();
        h.userId = user().userId;
        h.token = user().token;
        CaseQrcodeDetectRequest d = new CaseQrcodeDetectRequest();
        d.userId = h.userId;
        d.assignId = assignId;
        d.payRequest = new CaseQrcodeDetectBean();
        d.payRequest.amount = amount;
        d.payRequest.payCode = "2876543210987654";
        // The orderId inside the detect reply's data member identifies the new order.
        String orderId = JsonParser.parseString(call(r -> OKHttpUtils.postQrcodeDetectRequest(h, d, r)))
                .getAsJsonObject().getAsJsonObject("data").get("orderId").getAsString();
        CaseQrcodeResultRequest q = new CaseQrcodeResultRequest();
        q.userId = h.userId;
        q.assignId = assignId;
        q.orderId = orderId;
        // Runs twice when paid and not at all otherwise, so with paid false the order is left
        // unpaid.
        for (int i = 0; paid && i < 2; i++) {
            call(r -> OKHttpUtils.getQrcodeResultRequest(h, q, r));
        }
        return orderId;
    }
}
