/*
 * Robolectric tests for the two QR codes a logged-in user scans from the home web page. In each
 * test a code image is chosen first, then the page sends an AID_043 or AID_041 request to
 * HomeWebActivity. The test follows into the scan activity that opens and checks the toast it
 * leaves. It then checks either the page's reply after home resumes or the PC login record the
 * stub server stores.
 */
package com.quarivo.borrower.activity.qrcode;

import android.Manifest;

import com.google.gson.JsonObject;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.qrcode.qrcodeisp.QrcodeInfoISPActivity;
import com.quarivo.borrower.activity.qrcode.qrcodepclogin.QrcodeInfoPCLoginActivity;
import com.quarivo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static com.quarivo.borrower.activity.WebBridgeTestSupport.lastReply;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.page;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The service-provider code (AID_043) and the PC login code (AID_041), scanned by the logged-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeLinkTest {

    private StubServer server;
    private HomeWebActivity home;

    @Before
    public void setUp() throws Exception {
        // The stub server is kept so the PC login test can read the records it stores.
        server = TestBackend.start();
        // Granting CAMERA on the application shadow makes the scan activities' permission checks
        // pass, so they scan without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home = QrFlow.home();
    }

    @After
    public void tearDown() {
        // Clears this system property after every test so a value set during one test never
        // reaches the next.
        System.clearProperty("quarivo.qrcode.image");
    }

    @Test
    public void anAgencyCodeLinksTheUserToThatAgency() throws Exception {
        // The link's agencyId is 1001, the number the toast below names.
        QrFlow.qrImage("https://isp.example/join?agencyId=1001&from=w2qr");
        page(home, "AID_043_ISP_QRCODE", "{}");
        QrcodeInfoISPActivity scan = QrFlow.follow(home, QrcodeInfoISPActivity.class);
        // Here the scan activity finishing is the sign that the link was accepted.
        waitFor("linked", scan::isFinishing);
        assertEquals("已关联服务商：演示服务商1001", ShadowToast.getTextOfLatestToast());
        // Only once home is resumed does the page get the AID_017 reply checked next.
        QrFlow.resume(home);
        assertNotNull(lastReply(home, "AID_017_RESUMEPAGE"));
    }

    @Test
    public void aCodeWithoutAgencyIsRefusedAndScanningGoesOn() throws Exception {
        QrFlow.qrImage("https://isp.example/join?from=w2qr");
        page(home, "AID_043_ISP_QRCODE", "{}");
        QrcodeInfoISPActivity scan = QrFlow.follow(home, QrcodeInfoISPActivity.class);
        // Two toasts mean the refusal was shown and the same code was read and refused again, so
        // the scan loop restarted instead of closing.
        waitFor("scanned again", () -> ShadowToast.shownToastCount() >= 2);
        assertEquals("二维码错误，请更换后重新扫码", ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
        scan.finish(); // ends the scan loop
    }

    @Test
    public void aPcLoginCodeIsApprovedForTheUser() throws Exception {
        // A random uuid lets the loop below pick out this test's record even when pcLogins already
        // holds others.
        String uuid = "w2qr-pc-" + UUID.randomUUID();
        QrFlow.qrImage(uuid);
        page(home, "AID_041_PC_QRCODE", "{}");
        QrcodeInfoPCLoginActivity scan = QrFlow.follow(home, QrcodeInfoPCLoginActivity.class);
        waitFor("approved", scan::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        JsonObject approved = null;
        for (JsonObject r : server.getStore().records("pcLogins")) {
            // Keeps the last record whose uuid matches; approved stays null if none does.
            approved = uuid.equals(r.get("uuid").getAsString()) ? r : approved;
        }
        // The approved record must carry the logged-in user's id and the confirmed status.
        assertEquals(QrFlow.user().userId, approved.get("userId").getAsString());
        assertEquals("confirmed", approved.get("status").getAsString());
    }
}
