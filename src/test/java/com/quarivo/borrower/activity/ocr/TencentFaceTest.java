/*
 * Robolectric tests of the face verification page opened by the AID_042 controller. The first test
 * lets the start button run the whole chain, backend sign and faceId then SDK login, until the SDK
 * refuses its licence. The second gets past that refusal by building the SDK's result object
 * itself and calling the screen's private upload step through reflection. It runs that step first
 * against an unreadable reply and then against a normal one.
 */
package com.quarivo.borrower.activity.ocr;

import android.graphics.Color;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quarivo.R;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidTencentFaceAlive;
import com.quarivo.borrower.activity.tencentocr.face.TencentFaceEntryActivity;
import com.quarivo.borrower.activity.tencentocr.face.fragments.TencentLiveFaceFailureFragment;
import com.quarivo.borrower.activity.tencentocr.face.fragments.TencentLiveFaceSuccessFragment;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.borrower.network.URLConstant;
import com.quarivo.constants.ConstErrors;
import com.quarivo.constants.ConstVuePage;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import static com.quarivo.borrower.activity.ocr.OcrSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** AID_042: WeBank face verification (TencentFaceEntryActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TencentFaceTest {

    private String userId;
    private TencentFaceEntryActivity screen;

    @Before
    public void openScreen() throws Exception {
        userId = login();
        // Request code 13. Nothing is awaited after opening, as the first test reaches the licence
        // failure only by tapping start.
        screen = open(ControllerAidTencentFaceAlive::new, ConstVuePage.AID_042_TENCENT_FACEALIVE, 13);
    }

    /** The sign and the faceId come from the backend; the SDK login then refuses its licence. */
    @Test
    public void signAndFaceIdThenStopsAtTheSdkLicence() throws Exception {
        screen.findViewById(R.id.loading_layout_livenessBtn).performClick();
        waitFor("failure screen", () -> shown(screen) instanceof TencentLiveFaceFailureFragment);
        String shown = TestBackend.describe(screen, "tencent-licence");
        assertTrue(shown, shown.contains(WbCloudFaceVerifySdk.ERROR_DESC_LICENCE));
    }

    /** Behind the licence check: the SDK's verification result, handed on as onFinish does. */
    @Test
    public void verifyResultGoesToTheBackend() throws Exception {
        File face = jpeg("wbface", Color.YELLOW);
        // NO_WRAP keeps the Base64 text on one line, so it can sit inside the JSON string literal
        // below.
        String image = Base64.encodeToString(Files.readAllBytes(face.toPath()), Base64.NO_WRAP);
        // Gson fills a WbFaceVerifyResult by field name, giving a successful result with sign,
        // rates and image without the SDK running.
        WbFaceVerifyResult result = new Gson().fromJson("{\"isSuccess\":true,\"sign\":\"s1\",\"liveRate\":\"99\","
                + "\"similarity\":\"92\",\"userImageString\":\"" + image + "\"}", WbFaceVerifyResult.class);
        // uploadData is private, so it is looked up by its parameter types and opened with
        // setAccessible; both Runnables are passed as null.
        Method upload = TencentFaceEntryActivity.class.getDeclaredMethod("uploadData", String.class, String.class, Runnable.class, Runnable.class);
        upload.setAccessible(true);
        // a reply that is not JSON ends on the failure screen with the network message
        TestBackend.answer(URLConstant.OCR_LIVE_FACE_TENCENT, "null");
        // The finally block restores normal replies even if an assertion fails, so the second call
        // and later tests are not answered with the unreadable body.
        try {
            upload.invoke(screen, result.getUserImageString(), OKHttpUtils.newGson().toJson(result), null, null);
            waitFor("failure screen", () -> shown(screen) instanceof TencentLiveFaceFailureFragment);
            assertTrue(TestBackend.describe(screen, "tencent-unreadable").contains(ConstErrors.ENETWORK.getMsg()));
        } finally {
            TestBackend.answerNormally();
        }
        // Makes the same call against normal replies, which is now expected to reach the success
        // page.
        upload.invoke(screen, result.getUserImageString(), OKHttpUtils.newGson().toJson(result), null, null);
        waitFor("success screen", () -> shown(screen) instanceof TencentLiveFaceSuccessFragment);

        JsonObject mine = null;
        for (JsonObject r : TestBackend.start().getStore().records("faceResults")) {
            if (userId.equals(r.get("userId").getAsString()) && "tencent".equals(r.get("kind").getAsString())) {
                mine = r;
            }
        }
        File stored = new File("target/stubserver/face/" + mine.get("id").getAsString() + ".jpg");
        // The stored file equals the original JPEG, so the image made the round trip through
        // Base64 unchanged.
        assertArrayEquals(Files.readAllBytes(face.toPath()), Files.readAllBytes(stored.toPath()));
    }
}
