/*
 * Builds the world the recording tests run in. startLoggedIn must be called first, because it
 * starts the stub backend held in server. It grants the record and storage permissions, reports
 * mounted external storage with free space, and makes every media source report 4 s while logging
 * it in played. It then logs in and waits for the guest-home config. The other helpers drive the
 * activity through the record fragment, tagged "RECORD_AUDIO_FRAGMENT", and its dialogs. They fake
 * microphone output with speak and read back what the backend stored through relation, ossUrl and
 * the HTTP helpers.
 */
package com.quarivo.borrower.activity.recordaudio;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.WebBridgeTestSupport;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.players.RecordDragViewController;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.CacheSharePreference;
import com.quarivo.borrower.network.SysConfigRequestHelper;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in HomeWebActivity whose page asks for recordings (AID_036..AID_040), with a device
 * that has storage, the record permissions, and a player that knows every source (4 s long).
 */
class RecordTestSupport {

    static final String MOBILE = "13902020001", PASSWORD = "w2rec-pwd", DEVICE = "w2rec-device";
    /**
     * Static, so after the first test registers and logs in, later tests in the same run reuse
     * this login data instead of registering the mobile again.
     */
    private static String loginJson;

    /** Sources the players opened, oldest first. */
    static final List<DataSource> played = new CopyOnWriteArrayList<>();

    /**
     * Set by startLoggedIn; post, ossUrl, relation and the SMS lookup all read it, so they cannot
     * be used before that call.
     */
    static StubServer server;

    /** Device, login and HomeWebActivity; returns once the guest-home config (OSS bucket) is stored. */
    static HomeWebActivity startLoggedIn() throws Exception {
        server = TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET);
        // Mounted storage with registered block counts lets the app's free-space check pass for
        // the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // played is static, so it must be emptied or sources from an earlier test would match
        // playedPath.
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source reports a 4000 ms duration, which is longer than the 3 s minimum take.
            return new ShadowMediaPlayer.MediaInfo(4000, 0);
        });
        // The login must be cached before the activity starts so that it opens as a logged-in
        // user.
        login(app);
        HomeWebActivity a = WebBridgeTestSupport.start();
        // ossUrl builds its path on the same "quarivo-records" bucket, so waiting here means the
        // config it relies on is in place.
        WebBridgeTestSupport.waitFor("guest-home config", () -> "quarivo-records".equals(SysConfigRequestHelper.getOosBuncket(a)));
        return a;
    }

    /** Registers (once per run) and logs in a user through the backend, then keeps the login as LoginFragment does. */
    private static void login(Application app) throws Exception {
        // Only the first call in a run goes through SMS, register and login. Later calls just
        // write the cached reply back into the app's stores.
        if (loginJson == null) {
            post("/collect-service/user/sms/send", "{\"mobile\":\"" + MOBILE + "\",\"smsType\":\"00\"}");
            // The stub server keeps the codes it sent, so the code is read from its store rather
            // than received.
            String code = server.getStore().smsCode(MOBILE, "00");
            post("/collect-service/user/register", "{\"mobile\":\"" + MOBILE + "\",\"password\":\"" + PASSWORD
                    + "\",\"smsCode\":\"" + code + "\",\"deviceId\":\"" + DEVICE + "\"}");
            JsonObject reply = post("/collect-service/user/login", "{\"mobile\":\"" + MOBILE + "\",\"password\":\""
                    + PASSWORD + "\",\"deviceId\":\"" + DEVICE + "\"}");
            loginJson = reply.getAsJsonObject("data").toString();
        }
        JsonObject d = JsonParser.parseString(loginJson).getAsJsonObject();
        // The token and userId come from the cached login reply, and "0" is passed as the last
        // argument just as the login flow does.
        CacheManager.me().setLoginInfo(d.get("token").getAsString(), MOBILE, d.get("userId").getAsString(), "0");
        CacheSharePreference.writeLoginJson(app, loginJson);
    }

    /**
     * Sends a JSON body with POST and parses the reply body as a JSON object. getInputStream
     * throws on an HTTP error status, so a refused call fails the test here.
     */
    private static JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getHost() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(read(c.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The address the backend serves OSS objects under (the endpoint its guest-home config gives). */
    static String ossUrl(String key) {
        // The port is the stub server's own, so the uploads go to and are read from the backend
        // started in startLoggedIn.
        return "http://127.0.0.1:" + server.getPort() + "/oss/quarivo-records/" + key;
    }

    static byte[] get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    static void put(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        // Reading the status makes the PUT complete before the method returns. The code itself is
        // ignored.
        c.getResponseCode();
    }

    private static byte[] read(InputStream in) throws Exception {
        // Wrapping the stream closes it even when a read fails.
        try (InputStream i = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = i.read(buf)) != -1; ) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        }
    }

    /** The recording request the page sends (AID_038); journalId is left out when null. */
    static String recordJson(String stepName, String assignId, String journalId) {
        JsonObject o = new JsonObject();
        o.addProperty("userName", "外访员甲");
        o.addProperty("lenderName", "出借人乙");
        o.addProperty("address", "杭州市西湖区1号楼2.3室");
        // "1200.50" is the repayAmount that the folder name shows as "1200@dt50".
        o.addProperty("repayAmount", "1200.50");
        // userId and caseId are assignId with a "U" or "C" prefix, so assignId "9301" gives
        // "U9301" and "C9301".
        o.addProperty("userId", "U" + assignId);
        o.addProperty("caseId", "C" + assignId);
        o.addProperty("stepName", stepName);
        o.addProperty("assignId", assignId);
        if (journalId != null) {
            o.addProperty("journalId", journalId);
        }
        o.addProperty("recordLength", "600");
        o.addProperty("recordTips", "请说明来访事由");
        return o.toString();
    }

    static void page(HomeWebActivity a, String aid, String json) throws Exception {
        WebBridgeTestSupport.page(a, aid, json);
    }

    static void record(HomeWebActivity a, String stepName, String assignId, String journalId) throws Exception {
        page(a, ConstVuePage.AID_038_EXECUTE_RECORD, recordJson(stepName, assignId, journalId));
    }

    static Fragment screen(HomeWebActivity a) {
        // Returns null while no record fragment has been added.
        return a.getSupportFragmentManager().findFragmentByTag("RECORD_AUDIO_FRAGMENT");
    }

    /** Waits (compression takes about 2.5 s) until the record container shows a fragment of this class. */
    static <T extends Fragment> T waitScreen(HomeWebActivity a, Class<T> cls) throws Exception {
        // Also waits for the fragment's view, because view() calls getView().findViewById and
        // would throw before the view exists.
        WebBridgeTestSupport.waitFor(cls.getSimpleName(), () -> cls.isInstance(screen(a)) && screen(a).getView() != null);
        return cls.cast(screen(a));
    }

    static View view(HomeWebActivity a, int id) {
        return screen(a).getView().findViewById(id);
    }

    static void touch(View v, int action) {
        // Both downTime and eventTime are 0, and the touch lands at (10, 10) inside the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    /** What the microphone would have written into the recorder's output file. */
    static byte[] speak(int size) throws Exception {
        // Overwrites the file the recorder writes to, so the app finds this content when it stops
        // and compresses the take.
        File f = RecordAudioFragmentHelper.getRecordFile();
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte is i*31+size cast to byte, so the content is fixed for a given size. For
            // size 3000 and i=1 this is 3031, which keeps its low 8 bits, 215, and reads as -41.
            // The returned array lets callers compare it with what was uploaded.
            b[i] = (byte) (i * 31 + size);
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return b;
    }

    /** Clicks a button of the newest dialog. */
    static void dialogClick(int id) {
        // Only the latest dialog is searched, so the button must belong to the most recently shown
        // one.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static boolean playedPath(String path) {
        // Matches on DataSource equality with the source built from the same path string.
        return played.contains(DataSource.toDataSource(path));
    }

    /** The relation the backend stored for (assignId, type), or null. */
    static JsonObject relation(String assignId, String type) {
        // Scans the backend's "caseRecords" and returns the first record whose assignId and type
        // both match.
        for (JsonObject r : server.getStore().records("caseRecords")) {
            if (assignId.equals(r.get("assignId").getAsString()) && type.equals(r.get("type").getAsString())) {
                return r;
            }
        }
        return null;
    }

    static JsonObject waitRelation(String assignId, String type) throws Exception {
        WebBridgeTestSupport.waitFor("relation " + assignId + "/" + type, () -> relation(assignId, type) != null);
        return relation(assignId, type);
    }

    static void stopRecording() {
        // Works on the singleton controller, which outlives the activity that used it.
        RecordDragViewController.getInstance().doStopRecord();
    }
}
