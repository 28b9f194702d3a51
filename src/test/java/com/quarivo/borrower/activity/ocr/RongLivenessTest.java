/*
 * Robolectric tests of the liveness page. Each test logs in, opens the screen the AID_014
 * controller starts and waits until the licence check has failed. From there a test either reads
 * the licence error, or drives the start button past it: it plays the camera prompt and the SDK
 * screen, then checks that the image reached the stub backend or that the failure page shows.
 */
package com.quarivo.borrower.activity.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.google.gson.JsonObject;
import com.megvii.livenesslib.LivenessActivity;
import com.quarivo.R;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidFacePlusPlus;
import com.quarivo.borrower.activity.rongocr.face.RongFacePlusPlusActivity;
import com.quarivo.borrower.activity.rongocr.face.RongLiveFaceFailureFragment;
import com.quarivo.borrower.activity.rongocr.face.RongLiveFaceSuccessFragment;
import com.quarivo.constants.ConstVuePage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.quarivo.borrower.activity.ocr.OcrSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AID_014: Face++ liveness (RongFacePlusPlusActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RongLivenessTest {

    private String userId;
    private RongFacePlusPlusActivity screen;

    @Before
    public void openScreen() throws Exception {
        userId = login();
        screen = open(ControllerAidFacePlusPlus::new, ConstVuePage.AID_014_FACE_PLUS_PLUS, 10);
        // The retry-licence button turning visible marks the licence answer, and every test starts
        // from that state.
        waitFor("licence answer", () -> screen.findViewById(R.id.loading_layout_againWarrantyBtn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void stopsAtTheLivenessLicence() throws Exception {
        String shown = TestBackend.describe(screen, "liveness-licence");
        assertTrue(shown, shown.contains("联网授权失败！请检查网络或找服务商"));
        // The start button stays hidden while the licence has failed.
        assertEquals(View.GONE, screen.findViewById(R.id.loading_layout_livenessBtn).getVisibility());
    }

    /** Behind the licence check: the start button. */
    @Test
    public void bestImageAndResultGoToTheBackend() throws Exception {
        File face = jpeg("face", Color.GREEN);
        // Denying the camera first makes the click ask for it, so grantCamera has a prompt to
        // answer.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // performClick calls the listener even though the button is GONE, which is how the test
        // gets behind the licence check.
        screen.findViewById(R.id.loading_layout_livenessBtn).performClick();
        grantCamera(screen);   // the liveness screen opens once the camera is granted
        answer(screen, LivenessActivity.class, LivenessActivity.PROPERTY_IMAGE, face);
        waitFor("success screen", () -> shown(screen) instanceof RongLiveFaceSuccessFragment);

        List<JsonObject> results = TestBackend.start().getStore().records("faceResults");
        JsonObject mine = null;
        // Keeps the last face result of this user from this SDK, because the run's shared backend
        // may hold records from other tests.
        for (JsonObject r : results) {
            if (userId.equals(r.get("userId").getAsString()) && "megvii".equals(r.get("kind").getAsString())) {
                mine = r;
            }
        }
        File stored = new File("target/stubserver/face/" + mine.get("id").getAsString() + ".jpg");
        // The stored file must equal the JPEG byte for byte, so any re-encoding on the way would
        // fail here.
        assertArrayEquals(Files.readAllBytes(face.toPath()), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void failedLivenessShowsTheFailureScreen() throws Exception {
        // Granted in advance, so the click starts the SDK screen directly with no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.loading_layout_livenessBtn).performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        // the SDK's answer when the face does not pass
        Intent data = new Intent().putExtra("result", "{\"result\":\"活体检测失败\"}").putExtra("delta", "");
        // The result code is RESULT_OK, yet the failure page is expected, so the screen judges the
        // outcome from the result extra rather than the code.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data);
        waitFor("failure screen", () -> shown(screen) instanceof RongLiveFaceFailureFragment);
        String shown = TestBackend.describe(screen, "liveness-failed");
        assertTrue(shown, shown.contains("活体检测失败"));
    }
}
