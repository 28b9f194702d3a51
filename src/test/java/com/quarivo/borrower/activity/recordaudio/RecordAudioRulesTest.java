/*
 * Checks three rules of the recording feature against the stub backend and a logged-in
 * HomeWebActivity built by RecordTestSupport. The first rule is how a recording's folder and file
 * names carry the case fields and parse back to the same parameters. The second is the display
 * names of the supplement recording kinds. The third is that an upload to an unreachable OSS
 * endpoint is tried three times and then stored as a pending relation. Each test starts from
 * startLoggedIn and ends by stopping the shared recorder, so no recording carries over into the
 * next test.
 */
package com.quarivo.borrower.activity.recordaudio;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.quarivo.borrower.activity.recordaudio.helpers.EnumRecordAudioAidType;
import com.google.gson.JsonObject;
import com.quarivo.R;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.WebBridgeTestSupport;
import com.quarivo.borrower.activity.recordaudio.backend.BackEndRecordCommitFragment;
import com.quarivo.borrower.activity.recordaudio.backend.BackEndRecordEntryFragment;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFileManager;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dtovue.ParamAidRecordAudio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

import static com.quarivo.borrower.activity.recordaudio.RecordTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the recording jobs rest on: where a recording is kept and named, and how a failed upload ends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordAudioRulesTest {

    HomeWebActivity a;

    @Before
    public void setUp() throws Exception {
        // Starts a fresh stub backend and activity per test, so relations and stored config from
        // one test are not seen by another.
        a = startLoggedIn();
    }

    @After
    public void tearDown() {
        // The recorder controller is a singleton, so a recording left running would still be
        // active when the next test starts.
        stopRecording();
    }

    @Test
    public void fileNameCarriesTheCaseAndParsesBack() throws Exception {
        ParamAidRecordAudio p = new Gson().fromJson(recordJson("6_1", "9301", null), ParamAidRecordAudio.class);
        // The address has a '/' and a '.', the two characters the file name must not carry raw.
        p.address = "西湖区1号楼/2.3室";
        File f = RecordAudioFileManager.doCreateCompress(p);
        // The folder name joins caseId_assignId, userId, stepName, lenderName, userName,
        // repayAmount and journalId with "##", and the '.' of "1200.50" becomes "@dt". A missing
        // journalId is written as the text "null".
        assertEquals("C9301_9301##U9301##6_1##出借人乙##外访员甲##1200@dt50##null", f.getParentFile().getName());
        assertEquals("wfaudio", f.getParentFile().getParentFile().getName());
        // The file name is "c_", 14 digits, "##" and the address. In the address "/" is written as
        // "@fg" and "." as "@dt", so "1号楼/2.3室" becomes "1号楼@fg2@dt3室".
        assertTrue(f.getName(), f.getName().matches("c_\\d{14}##西湖区1号楼@fg2@dt3室\\.mp3"));

        ParamAidRecordAudio back = RecordAudioFileManager.fromCompressedFile(f);
        // The round trip must restore every field, so reading the folder and file names back gives
        // the same JSON as the deep copy of the request.
        assertEquals(new Gson().toJson(p.deepCopy()), new Gson().toJson(back));
        // The text "null" in the folder name must come back as a real null, not as the string.
        assertNull(back.journalId);
    }

    @Test
    public void supplementKindsHaveTheirOwnNames() {
        assertEquals("拜访录音", EnumRecordAudioAidType.getName(EnumRecordAudioAidType.TYPE_SUPPLYMENT_RECORD_BAIFANG.getType()));
        assertEquals("补充录音 -- 拜访结束", EnumRecordAudioAidType.TYPE_SUPPLYMENT_RECORD_BAIFANG_ENDING.getDesc());
    }

    @Test
    public void failedUploadIsRetriedTwiceThenLinkedAsPending() throws Exception {
        // Opening and closing a socket on port 0 yields a free port on which nothing listens once
        // the try block ends.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // the OSS service of the stored config cannot be reached
        a.getSharedPreferences("sys_config_preference", Context.MODE_PRIVATE).edit()
                .putString("KEY_OOS_ENDPOINT", "http://127.0.0.1:" + closedPort).commit();
        record(a, "2", "9302", "42");
        speak(3000);
        // 3100 ms leaves 100 ms over the 3 s minimum, so the take is not dropped as too short.
        Thread.sleep(3100); // a take of at least 3 s is kept
        View drag = a.findViewById(R.id.vdragRecordView);
        // A down followed by an up on the drag view ends the take and leads to the entry screen.
        touch(drag, MotionEvent.ACTION_DOWN);
        touch(drag, MotionEvent.ACTION_UP);
        waitScreen(a, BackEndRecordEntryFragment.class);
        view(a, R.id.vrecord_button).performClick();
        waitScreen(a, BackEndRecordCommitFragment.class);
        view(a, R.id.vcommit).performClick();
        dialogClick(R.id.vcommit);

        // Only after all attempts fail is the relation of type "8" for assignId 9302 stored, with
        // key "F" and state "pending".
        JsonObject rel = waitRelation("9302", "8");
        assertEquals("F", rel.get("key").getAsString());
        assertEquals("pending", rel.get("state").getAsString());
        assertTrue(ShadowToast.showedToast("正在为您上传,重试1"));
        assertTrue(ShadowToast.showedToast("正在为您上传,重试2"));
        // Toasts number only the retries, so "重试1" and "重试2" with no "重试3" means one first try
        // plus two retries.
        assertFalse("three attempts in all", ShadowToast.showedToast("正在为您上传,重试3"));
        assertTrue(ShadowToast.showedToast(ConstErrors.ERECORDAUDIO_UPLOAD_FAILURE.getMsg()));
        // After the failure the recording page must close, which shows as the login entry view
        // being GONE.
        WebBridgeTestSupport.waitFor("record page hidden", () -> a.getLoginEntryView().getVisibility() == View.GONE);
    }
}
