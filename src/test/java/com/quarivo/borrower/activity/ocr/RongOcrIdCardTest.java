/*
 * Robolectric tests of the ID card page. After login, the AID_011 controller opens the entry
 * screen, which waits for its scanner licence answer. The tests then either read the licence
 * error, or capture both sides through the camera prompt and the scanner screen and save the
 * details step. A third path forces the details step with an unknown record, to reach the failure
 * page, its retry and a recreated activity.
 */
package com.quarivo.borrower.activity.ocr;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.megvii.idcardlib.IDCardScanActivity;
import com.quarivo.R;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidOrcFacePlus;
import com.quarivo.borrower.activity.rongocr.ocr.RongOcrEntryActivity;
import com.quarivo.borrower.activity.rongocr.ocr.RongOcrIDcardFailureFragment;
import com.quarivo.borrower.activity.rongocr.ocr.RongOcrIDcardFragment;
import com.quarivo.borrower.activity.rongocr.ocr.RongOcrIDcardInfoFragment;
import com.quarivo.borrower.activity.rongocr.ocr.RongOcrIDcardSuccessFragment;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dto.response.body.OcrIdCardResponseBody;

import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.quarivo.borrower.activity.ocr.OcrSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AID_011: ID card front and back, then the details (RongOcrEntryActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RongOcrIdCardTest {

    private String userId;
    private RongOcrEntryActivity screen;

    @Before
    public void openScreen() throws Exception {
        userId = login();
        // Request code 11 is the one this controller is expected to use.
        screen = open(ControllerAidOrcFacePlus::new, ConstVuePage.AID_011_ORC_IDENTITY_FACE, 11);
        waitFor("licence answer", () -> screen.findViewById(R.id.loading_layout_againWarrantyBtn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void stopsAtTheScannerLicence() throws Exception {
        String shown = TestBackend.describe(screen, "ocr-licence");
        assertTrue(shown, shown.contains("联网授权失败！请检查网络或找服务商"));
        // The capture area stays hidden while the licence has failed.
        assertEquals(View.GONE, screen.findViewById(R.id.loading_layout_contentRel).getVisibility());
    }

    /** Behind the licence check: the capture area's own controls. */
    @Test
    public void bothSidesGoToTheBackendAndTheSavedNameClosesTheFlow() throws Exception {
        // Denied, so the first side's tap raises the camera prompt.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Two different colours give different bytes, so the checks at the end also catch front
        // and back swapped.
        File front = jpeg("front", Color.RED), back = jpeg("back", Color.BLUE);
        scan(R.id.viconfrontadder);
        grantCamera(screen);   // the scanner opens once the camera is granted
        answer(screen, IDCardScanActivity.class, IDCardScanActivity.PROPERTY_IMAGE, front);
        // The camera is granted by now, so the back side's scanner starts without a prompt.
        scan(R.id.viconbackadder);
        answer(screen, IDCardScanActivity.class, IDCardScanActivity.PROPERTY_IMAGE, back);

        // Uploads both sides; the backend's reply moves the screen to the details fragment.
        screen.findViewById(R.id.vcommit).performClick();
        waitFor("details screen", () -> shown(screen) instanceof RongOcrIDcardInfoFragment);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vphotocontainer).getVisibility());
        ((EditText) screen.findViewById(R.id.vname)).setText("张 三");
        // The typed name contains a space, but the record below is found by the name without it,
        // so the space is gone by the time the record is stored.
        screen.findViewById(R.id.vcommit).performClick();
        // Read right after the click, before the reply is idled in, so the loading dialog must
        // already be showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        waitFor("success screen", () -> shown(screen) instanceof RongOcrIDcardSuccessFragment);

        JsonObject rec = null;
        // Keeps the last record of this user with that name, since the shared backend holds
        // records across tests.
        for (JsonObject r : TestBackend.start().getStore().records("ocrRecords")) {
            if (userId.equals(r.get("userId").getAsString()) && "张三".equals(r.get("name").getAsString())) {
                rec = r;
            }
        }
        assertEquals("confirmed", rec.get("status").getAsString());
        String id = rec.get("id").getAsString();
        // Each side is stored under the record id with a -front or -back suffix and must match its
        // own JPEG byte for byte.
        assertArrayEquals(Files.readAllBytes(front.toPath()), Files.readAllBytes(new File("target/stubserver/ocr/" + id + "-front.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(back.toPath()), Files.readAllBytes(new File("target/stubserver/ocr/" + id + "-back.jpg").toPath()));
        // After a successful save the entry screen finishes itself.
        waitFor("flow closed", screen::isFinishing);
    }

    @Test
    public void failedSaveShowsTheFailureScreenWithRetry() throws Exception {
        OcrIdCardResponseBody stale = new OcrIdCardResponseBody();
        stale.id = "00000000";   // a reply id the backend does not hold
        // Jumps straight to the details step with a reply whose id the backend does not hold, so
        // saving must fail; idle(0) then commits the fragment change.
        RongOcrEntryActivity.replaceOcrIDcardInfoFragment(screen, stale, null, null);
        idle(0);
        ((EditText) screen.findViewById(R.id.vname)).setText("李四");
        screen.findViewById(R.id.vcommit).performClick();
        waitFor("failure screen", () -> shown(screen) instanceof RongOcrIDcardFailureFragment);
        String shownText = TestBackend.describe(screen, "ocr-save-failed");
        assertTrue(shownText, shownText.contains("身份证记录不存在，请重新上传"));
        // The same vcommit id is the retry button on the failure page, and it leads back to the
        // capture step.
        screen.findViewById(R.id.vcommit).performClick();
        idle(0);
        assertTrue(shown(screen) instanceof RongOcrIDcardFragment);

        // a re-created screen (e.g. turned) keeps the step it was on
        ActivityController<RongOcrEntryActivity> turned = Robolectric.buildActivity(RongOcrEntryActivity.class, screen.getIntent()).setup();
        // The details step is set on a second instance, so its recreate() shows whether the step
        // survives the activity being rebuilt.
        RongOcrEntryActivity.replaceOcrIDcardInfoFragment(turned.get(), stale, null, null);
        idle(0);
        turned.recreate();
        idle(0);
        assertTrue(shown(turned.get()) instanceof RongOcrIDcardInfoFragment);
    }

    /** Taps a side and confirms the tutorial. */
    private void scan(int adder) {
        // Tapping a side shows a tutorial dialog whose own vcommit button confirms it; idle(10)
        // then runs the short delayed work that the confirmation posts.
        screen.findViewById(adder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vcommit).performClick();
        idle(10);
    }
}
