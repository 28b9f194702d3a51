/*
 * Tests the recording jobs the H5 page asks HomeWebActivity for. A stepName from "1" to "6" opens
 * the front-end, back-end, ending, optional or supplementary screens. AID_037 reports whether a
 * background recording runs, AID_036 reports the record permission, and AID_040 plays a visit-log
 * recording from a URL. Helpers imported from RecordTestSupport start the logged-in activity, send
 * requests, feed audio, wait for screens, and read relation records and stored objects from the
 * stub server. earlier() plants older recordings with a chosen size and age, so latest-file
 * choice, picking from a list and expiry can all be checked.
 */
package com.quarivo.borrower.activity.recordaudio;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.R;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.WebBridgeTestSupport;
import com.quarivo.borrower.activity.recordaudio.backend.BackEndRecordChooseFragmentDialog;
import com.quarivo.borrower.activity.recordaudio.backend.BackEndRecordCommitFragment;
import com.quarivo.borrower.activity.recordaudio.backend.BackEndRecordEndingFragment;
import com.quarivo.borrower.activity.recordaudio.backend.BackEndRecordEntryFragment;
import com.quarivo.borrower.activity.recordaudio.backend.BackEndRecordRetryFragment;
import com.quarivo.borrower.activity.recordaudio.backend.VisitLogRecordPlayFragment;
import com.quarivo.borrower.activity.recordaudio.dialogs.RecordUploadNotnowDialog;
import com.quarivo.borrower.activity.recordaudio.frontend.FrontEndRecordCommitFragment;
import com.quarivo.borrower.activity.recordaudio.frontend.FrontEndRecordEntryFragment;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFileManager;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.borrower.activity.recordaudio.option.OptionRecordEndingFragment;
import com.quarivo.borrower.activity.recordaudio.players.RecordDragViewController;
import com.quarivo.borrower.activity.recordaudio.supplyment.SupplymentRecordEntryFragment;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidRecordAudio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static com.quarivo.borrower.activity.recordaudio.RecordTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recording jobs as the H5 page asks for them (AID_036, AID_037, AID_038 "1".."6", AID_040). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordAudioJobsTest {

    HomeWebActivity a;

    @Before
    public void setUp() throws Exception {
        a = startLoggedIn();
    }

    @After
    public void tearDown() {
        // Stops any recording still running so it does not carry into the next test.
        stopRecording();
    }

    /** A recording of the case made earlier on this device, under the given stepName, `age` ms old. */
    static File earlier(String stepName, String assignId, int size, long age) throws Exception {
        // The record JSON is parsed the same way a page request would be, and doCreateCompress
        // makes a file only so its folder, the one used for that case and step, is known.
        ParamAidRecordAudio p = new Gson().fromJson(recordJson(stepName, assignId, "5"), ParamAidRecordAudio.class);
        File made = RecordAudioFileManager.doCreateCompress(p);
        // The made file is removed so only the planted file below is found.
        made.delete();
        // The size is part of the name, so plants of different sizes in one folder never share a
        // file name.
        File f = new File(made.getParentFile(), "c_2024010" + size + "##" + size + ".mp3");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        // Backdating the last-modified time by age is what makes a file older or newer for the
        // latest-file choice and for the expiry sweep.
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    @Test
    public void homeVisitRefusesAShortTakeThenPlaysAndUploadsTheKeptOne() throws Exception {
        record(a, "1", "9201", "31");
        waitScreen(a, FrontEndRecordEntryFragment.class);
        View button = view(a, R.id.vrecord_button);
        // a press without the record permission asks for it and records nothing
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With RECORD_AUDIO denied, a press and release must not reach compression, so no
        // LoadingDialog may be showing afterwards.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("no take is compressed", d instanceof LoadingDialog && d.isShowing());
        }
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        touch(button, MotionEvent.ACTION_DOWN);
        // The take's file exists as soon as the button is pressed.
        File tooShort = RecordAudioFragmentHelper.getRecordFile();
        assertTrue(tooShort.exists());
        touch(button, MotionEvent.ACTION_UP);
        // Released before 3 s, the take is deleted and the entry screen stays.
        assertFalse("a take under 3 s is deleted", tooShort.exists());
        assertTrue(screen(a) instanceof FrontEndRecordEntryFragment);

        touch(button, MotionEvent.ACTION_DOWN);
        byte[] voice = speak(5000);
        File kept = RecordAudioFragmentHelper.getRecordFile();
        // The extra 3.1 s puts this take past the 3 s minimum.
        Thread.sleep(3100);
        touch(button, MotionEvent.ACTION_UP);
        waitScreen(a, FrontEndRecordCommitFragment.class);
        view(a, R.id.vplayer).performClick();
        // playedPath confirms the player was handed the kept take's own file.
        assertTrue(playedPath(kept.getAbsolutePath()));
        assertEquals("00:04", ((TextView) view(a, R.id.vfile_total)).getText().toString());

        view(a, R.id.vcommit).performClick();
        dialogClick(R.id.vcommit); // 立即上传 (not on Wi-Fi)
        // Waits for the relation record of case 9201 with "7", the value this home-visit flow
        // produces; the visit recordings below give "8" and the supplementary one "10".
        JsonObject rel = waitRelation("9201", "7");
        // The journalId is the "31" the page sent with the request.
        assertEquals("31", rel.get("journalId").getAsString());
        assertEquals("uploaded", rel.get("state").getAsString());
        // The object stored on the server must hold exactly the audio bytes fed to the recorder.
        assertArrayEquals(voice, get(ossUrl(rel.get("key").getAsString())));
        // The test waits for the login entry view to go GONE before it ends.
        WebBridgeTestSupport.waitFor("record page hidden", () -> a.getLoginEntryView().getVisibility() == View.GONE);
    }

    @Test
    public void homeVisitNotNowSendsTheRelationOnly() throws Exception {
        record(a, "1", "9202", null); // the page gives no journalId
        waitScreen(a, FrontEndRecordEntryFragment.class);
        touch(view(a, R.id.vrecord_button), MotionEvent.ACTION_DOWN);
        speak(3000);
        Thread.sleep(3100);
        touch(view(a, R.id.vrecord_button), MotionEvent.ACTION_UP);
        waitScreen(a, FrontEndRecordCommitFragment.class);
        view(a, R.id.vcommit).performClick();
        dialogClick(R.id.vcommit_notnow);
        JsonObject rel = waitRelation("9202", "7");
        // Choosing not now still sends the relation, with key "P" and journalId "0" because the
        // page sent none.
        assertEquals("P", rel.get("key").getAsString());
        assertEquals("0", rel.get("journalId").getAsString());
        // A notice dialog follows, and confirming it leaves the entry view hidden.
        WebBridgeTestSupport.waitFor("notice", () -> ShadowDialog.getLatestDialog() instanceof RecordUploadNotnowDialog);
        dialogClick(R.id.vcommit);
        assertEquals(View.GONE, a.getLoginEntryView().getVisibility());
    }

    @Test
    public void visitRecordingRunsInTheBackgroundUntilStoppedFromItsEntryScreen() throws Exception {
        page(a, ConstVuePage.AID_037_CHECK_RECORDING, "{}");
        // Before anything is recorded the page is told isRecording "0".
        assertEquals("{\"isRecording\":\"0\"}", WebBridgeTestSupport.lastReply(a, ConstVuePage.AID_037_CHECK_RECORDING));
        record(a, "2", "9203", "32");
        assertTrue(RecordDragViewController.getInstance().isRunning());
        // The visit recording runs with no native screen, shown only by the draggable view, and
        // AID_037 now answers "1".
        assertNull("no native page while recording", screen(a));
        View drag = a.findViewById(R.id.vdragRecordView);
        assertEquals(View.VISIBLE, drag.getVisibility());
        page(a, ConstVuePage.AID_037_CHECK_RECORDING, "{}");
        assertEquals("{\"isRecording\":\"1\"}", WebBridgeTestSupport.lastReply(a, ConstVuePage.AID_037_CHECK_RECORDING));
        // The file is taken now so its deletion can be checked after the early stop.
        File tooShort = RecordAudioFragmentHelper.getRecordFile();

        // stopped from its entry screen under 3 s after the page started it: refused and deleted
        touch(drag, MotionEvent.ACTION_DOWN);
        touch(drag, MotionEvent.ACTION_UP);
        waitScreen(a, BackEndRecordEntryFragment.class);
        view(a, R.id.vrecord_button).performClick();
        assertFalse(RecordDragViewController.getInstance().isRunning());
        assertFalse("a take under 3 s is deleted", tooShort.exists());
        assertTrue(screen(a) instanceof BackEndRecordEntryFragment);

        record(a, "2", "9203", "32");
        byte[] voice = speak(4000);
        Thread.sleep(3100);
        touch(drag, MotionEvent.ACTION_DOWN);
        touch(drag, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(); // the entry screen is opened anew
        waitScreen(a, BackEndRecordEntryFragment.class);
        view(a, R.id.vrecord_button).performClick();
        assertFalse(RecordDragViewController.getInstance().isRunning());
        waitScreen(a, BackEndRecordCommitFragment.class);
        view(a, R.id.vcommit).performClick();
        dialogClick(R.id.vcommit);
        JsonObject rel = waitRelation("9203", "8");
        assertArrayEquals(voice, get(ossUrl(rel.get("key").getAsString())));
    }

    @Test
    public void endingScreensPlayTheLatestRecordingOfEachKind() throws Exception {
        // Two step-1 takes 1000 and 3000 bytes old by an hour and a minute, a step-2 take of 2048
        // bytes, and an older step-4 take of 1500 bytes.
        earlier("1", "9204", 1000, 3600_000);
        File shangmen = earlier("1", "9204", 3000, 60_000);
        File baifang = earlier("2", "9204", 2048, 60_000);
        earlier("4", "9204", 1500, 3600_000);
        record(a, "3", "9204", "5");
        waitScreen(a, BackEndRecordEndingFragment.class);
        // The search for earlier files ends after the screen opens, so the test waits for a size
        // to appear.
        WebBridgeTestSupport.waitFor("search", () -> ((TextView) view(a, R.id.vfile_size_baifang)).getText().length() > 0);
        // The newest step-1 file is shown: 3000 bytes / 1024 = 2.93kb. The step-2 file gives 2048
        // / 1024 = 2.00kb, and the older 1500-byte step-4 file does not replace it.
        assertEquals("(2.93kb)", ((TextView) view(a, R.id.vfile_size_shangmen)).getText().toString());
        assertEquals("(2.00kb)", ((TextView) view(a, R.id.vfile_size_baifang)).getText().toString());
        view(a, R.id.vfile_player_shangmen).performClick();
        view(a, R.id.vplayer).performClick();
        assertTrue(playedPath(shangmen.getAbsolutePath()));
        assertTrue(playedPath(baifang.getAbsolutePath()));

        // The same case asked with stepName "5" opens the optional ending screen.
        record(a, "5", "9204", "5");
        waitScreen(a, OptionRecordEndingFragment.class);
        WebBridgeTestSupport.waitFor("search", () -> ((TextView) view(a, R.id.vfile_size_baifang)).getText().length() > 0);
        assertEquals("(2.00kb)", ((TextView) view(a, R.id.vfile_size_baifang)).getText().toString());

        record(a, "5", "9214", "5"); // nothing recorded for this case: the supplementary choice
        waitScreen(a, SupplymentRecordEntryFragment.class);
    }

    @Test
    public void optionalVisitCommitsAnEarlierRecordingPickedFromTheList() throws Exception {
        // A step-2 take of 1200 bytes an hour old and a step-4 take of 1300 bytes a minute old;
        // the list must show both.
        File older = earlier("2", "9205", 1200, 3600_000);
        earlier("4", "9205", 1300, 60_000);
        record(a, "4", "9205", "35");
        waitScreen(a, BackEndRecordRetryFragment.class);
        view(a, R.id.vretry).performClick();
        Dialog chooser = null;
        // Keeps the last chooser dialog shown; stays null if none is.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            chooser = d instanceof BackEndRecordChooseFragmentDialog ? d : chooser;
        }
        RecyclerView list = chooser.findViewById(R.id.vrecyclerview);
        WebBridgeTestSupport.waitFor("list", () -> list.getAdapter().getItemCount() == 2);
        // A RecyclerView creates its child views only when measured and laid out, so without this
        // getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(1).findViewById(R.id.vchecker_wrapper).performClick(); // newest first: the older one is second
        chooser.findViewById(R.id.vcommit).performClick();
        waitScreen(a, BackEndRecordCommitFragment.class);
        // The picked file becomes the current record file.
        assertEquals(older, RecordAudioFragmentHelper.getRecordFile());
        view(a, R.id.vcommit).performClick();
        dialogClick(R.id.vcommit);
        JsonObject rel = waitRelation("9205", "8");
        // An uploaded length of 1200 proves the older, picked take was sent.
        assertEquals(1200, get(ossUrl(rel.get("key").getAsString())).length);
    }

    @Test
    public void supplementaryVisitIsRecordedAndListedUnderItsOwnKind() throws Exception {
        record(a, "6", "9206", "36");
        waitScreen(a, SupplymentRecordEntryFragment.class);
        RecyclerView kinds = (RecyclerView) view(a, R.id.vrecyclerview);
        kinds.measure(0, 0);
        kinds.layout(0, 0, 1000, 2000);
        // Two kinds are offered, and the second one is chosen.
        assertEquals(2, kinds.getChildCount());
        assertEquals("上门录音", ((TextView) kinds.getChildAt(0).findViewById(R.id.vstep_name)).getText().toString());
        assertEquals("拜访录音", ((TextView) kinds.getChildAt(1).findViewById(R.id.vstep_name)).getText().toString());
        kinds.getChildAt(1).findViewById(R.id.vchecker_wrapper).performClick();
        view(a, R.id.vcommit).performClick();
        waitScreen(a, BackEndRecordRetryFragment.class);

        view(a, R.id.vrecord_button).performClick();
        // On the retry screen the record button starts a background take through the drag
        // controller.
        assertTrue(RecordDragViewController.getInstance().isRunning());
        byte[] voice = speak(2500);
        File file = RecordAudioFragmentHelper.getRecordFile();
        // The take's folder name carries case 9206 and 6_2, so it is filed under the chosen second
        // kind.
        assertTrue(file.getParentFile().getName(), file.getParentFile().getName().startsWith("C9206_9206##U9206##6_2##"));
        Thread.sleep(3100);
        view(a, R.id.vrecord_button).performClick();
        waitScreen(a, BackEndRecordCommitFragment.class);
        // The new take is the first file doQueryBeansBaifang returns for the original request.
        assertEquals(file, RecordAudioFileManager.doQueryBeansBaifang(RecordAudioFragmentHelper.getOriginRecordParam()).get(0).getFile());
        view(a, R.id.vcommit).performClick();
        dialogClick(R.id.vcommit);
        JsonObject rel = waitRelation("9206", "10");
        assertArrayEquals(voice, get(ossUrl(rel.get("key").getAsString())));
    }

    @Test
    public void recordPermissionIsAnsweredGrantedOrDenied() throws Exception {
        page(a, ConstVuePage.AID_036_CHECK_PERMISSION_RECORD, "{}");
        // With the permission already granted, the reply is auth "1" without asking.
        assertEquals("{\"auth\":\"1\"}", WebBridgeTestSupport.lastReply(a, ConstVuePage.AID_036_CHECK_PERMISSION_RECORD));

        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        page(a, ConstVuePage.AID_036_CHECK_PERMISSION_RECORD, "{}");
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.RECORD_AUDIO));
        int[] answers = new int[asked.length];
        // Only RECORD_AUDIO is answered denied, so the reply must turn to auth "0".
        for (int i = 0; i < asked.length; i++) {
            answers[i] = Manifest.permission.RECORD_AUDIO.equals(asked[i]) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked, answers);
        WebBridgeTestSupport.waitFor("AID_036 reply", () -> "{\"auth\":\"0\"}".equals(
                WebBridgeTestSupport.lastReply(a, ConstVuePage.AID_036_CHECK_PERMISSION_RECORD)));

        page(a, ConstVuePage.AID_036_CHECK_PERMISSION_RECORD, "{}"); // asked again, the user allows
        asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Granting on the shadow too keeps later permission checks consistent with the answer
        // sent.
        shadowOf(a.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked, granted);
        WebBridgeTestSupport.waitFor("AID_036 reply", () -> "{\"auth\":\"1\"}".equals(
                WebBridgeTestSupport.lastReply(a, ConstVuePage.AID_036_CHECK_PERMISSION_RECORD)));
    }

    @Test
    public void visitLogRecordingPlaysFromItsUrlWithItsOwnLength() throws Exception {
        String url = ossUrl("visitlog-9207");
        // 9000 bytes are stored at the URL that AID_040 will ask to play.
        put(url, new byte[9000]);
        record(a, "2", "9217", "37"); // a visit recording runs: its length and size must not show
        speak(6000);

        page(a, ConstVuePage.AID_040_PLAY_RECORD, "{\"url\":\"" + url + "\",\"id\":\"7\",\"op\":\"1\",\"duration\":\"42\"}");
        waitScreen(a, VisitLogRecordPlayFragment.class);
        // The length shown is the request's duration of 42 s, as 00:42, not the running take's,
        // and the size line stays empty.
        assertEquals("00:42", ((TextView) view(a, R.id.vfile_total_shangmen)).getText().toString());
        assertEquals("", ((TextView) view(a, R.id.vfile_size_shangmen)).getText().toString());
        view(a, R.id.vfile_player_shangmen).performClick();
        assertTrue(playedPath(url));
    }

    @Test
    public void expiredRecordingsAreSweptWithTheServersExpiry() throws Exception {
        // One day in milliseconds; the files are 8 and 6 days old.
        long day = 24 * 3600_000L;
        File week = earlier("2", "9208", 100, 8 * day); // the server keeps recordings 7 days
        File fresh = earlier("2", "9208", 200, 6 * day);
        // A stepName "5" request for the case triggers the sweep, which removes the 8-day file and
        // keeps the 6-day one.
        record(a, "5", "9208", "38");
        WebBridgeTestSupport.waitFor("sweep", () -> !week.exists());
        assertTrue(fresh.exists());
    }
}
