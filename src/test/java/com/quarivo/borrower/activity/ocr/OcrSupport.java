/*
 * Test helpers that the OCR and face tests call in a fixed order. login() comes first so the app's
 * cache holds a backend session, then open() runs the screen a controller starts. waitFor and idle
 * let replies and posted work land, and grantCamera and answer play the permission prompt and the
 * SDK screen. Everything runs on Robolectric's paused main looper, so each step idles it
 * explicitly. The login token and userId live in static fields shared by every test in the run.
 */
package com.quarivo.borrower.activity.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarivo.R;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerBase;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.URLConstant;
import com.quarivo.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the OCR / face tests: a logged-in user, the screen a controller opens, SDK screens answered as the device would. */
final class OcrSupport {

    /** This helper's own user (numbers 188011xxxxx are used by no other test). */
    static final String MOBILE = "18801100001";
    /**
     * Filled by the first login() and reused afterwards, so the user is registered once per JVM
     * run; later calls only rewrite CacheManager.
     */
    private static String token, userId;

    /** Registers (once) and logs in the user through the backend, then sets CacheManager's login info as LoginFragment does. */
    static String login() throws Exception {
        StubServer s = TestBackend.start();
        // Registration happens only while no token is cached. The SMS code is read straight from
        // the stub server's store, since the test has no phone to receive it.
        if (token == null) {
            post(URLConstant.SEND_SMS, "{\"mobile\":\"" + MOBILE + "\",\"smsType\":\"00\"}");
            String code = s.getStore().smsCode(MOBILE, "00");
            post(URLConstant.REGISTER, "{\"mobile\":\"" + MOBILE + "\",\"password\":\"ocr2pass\",\"smsCode\":\"" + code + "\",\"deviceId\":\"w2ocr\"}");
            JsonObject d = post(URLConstant.LOGIN, "{\"mobile\":\"" + MOBILE + "\",\"password\":\"ocr2pass\",\"deviceId\":\"w2ocr\"}").getAsJsonObject("data");
            token = d.get("token").getAsString();
            userId = d.get("userId").getAsString();
        }
        // Runs on every call, not only after registering, so the cache holds the session whatever
        // an earlier test left in it.
        CacheManager.me().setLoginInfo(token, MOBILE, userId, "0");
        CacheManager.me().setUserNameClerkId("", "");
        return userId;
    }

    /**
     * Sends JSON with a new OkHttpClient and returns the whole reply body as a JSON object, from
     * which login() reads its data member.
     */
    private static JsonObject post(String path, String json) throws Exception {
        Request r = new Request.Builder().url(URLConstant.url(path))
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response resp = new OkHttpClient().newCall(r).execute()) {
            return JsonParser.parseString(resp.body().string()).getAsJsonObject();
        }
    }

    /** The page's message aid reaches the controller (made on a host screen), and the screen it starts is run with that intent. */
    @SuppressWarnings("unchecked")
    static <A extends Activity> A open(Function<Activity, ControllerBase<?>> controller, String aid, int requestCode) throws Exception {
        // A bare host activity is enough for the controller: receive() on it is expected to call
        // startActivityForResult, which Robolectric records instead of launching.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        controller.apply(host).receive(aid, "{}");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Ties the test to the request code the controller uses, for example 10 for the liveness
        // page.
        assertEquals(requestCode, started.requestCode);
        // The target class is recovered from the recorded intent's component, so the real screen
        // is built with that very intent and its extras.
        Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        A screen = (A) Robolectric.buildActivity(cls, started.intent).setup().get();
        // Lets work the screen posted during setup, such as its licence request, start before the
        // test looks at it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static Fragment shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.vframe);
    }

    /** Idles the main looper until the condition holds (server replies, licence threads), at most 10 s. */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // 200 rounds of 50 ms give the 10 s limit. Sleeping lets background threads progress, and
        // idling then delivers what they posted to the main thread.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more after the loop, so a condition that turned true in the last round
        // still passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Runs posted work that is due within ms (e.g. postDelayed clicks). */
    static void idle(long ms) {
        // Advances the paused looper's clock by ms, running only the tasks due by then; idle(0)
        // runs just what is due now, such as a committed fragment transaction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A small JPEG of one colour, as a camera frame. */
    static File jpeg(String name, int color) throws Exception {
        // Draws 64 by 40 pixels of one colour and saves them as JPEG quality 90 in the cache dir.
        // The same name overwrites the file, and the tests compare these exact bytes with what the
        // backend stored.
        Bitmap b = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The user grants the camera in the system prompt the screen asked for. */
    static void grantCamera(Activity a) {
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Only the first requested permission is checked, so the screen must ask for the camera
        // first.
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Granting at application level makes later permission checks pass; the callback then
        // tells the screen its prompt was answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
    }

    /** The SDK screen the activity started for a result runs (stand-in, returning image as its property names), and its result is handed back. */
    static void answer(Activity a, Class<? extends Activity> expected, String property, File image) {
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // When nothing was started an empty intent is used, so the assertion below fails with its
        // message instead of a NullPointerException.
        Intent started = next == null ? new Intent() : next.intent;
        assertEquals("SDK screen started", new ComponentName(a, expected), started.getComponent());
        // The property is set only around setup(), so the SDK screen sees the image path while it
        // is created and later screens do not.
        System.setProperty(property, image.getPath());
        Activity sdk = Robolectric.buildActivity(expected, started).setup().get();
        System.clearProperty(property);
        // Hands the SDK screen's result code and data to the tested activity as if that screen had
        // finished, which reaches its onActivityResult.
        shadowOf(a).receiveResult(started, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
