/*
 * Tests QR payment started from the page. AID_022 opens QrcodeInfoActivity, which scans the
 * payer's code and starts QrcodePaySuccessActivity. AID_023 opens the result activity directly
 * with a response code. The result activity shows one fragment in R.id.vframe: process, success or
 * failure. The tests wait for that fragment to change as the stub server's order state changes,
 * then read the order back from the server's store to confirm what it holds.
 */
package com.quarivo.borrower.activity.qrcode;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.quarivo.R;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.quarivo.borrower.activity.WebBridgeTestSupport.lastReply;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.page;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR pay from the page (AID_022): scan the payer's code, the order is made and its result shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodePayTest {

    /**
     * Kept so the tests can read orders back from the stub server's store.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        System.clearProperty("quarivo.qrcode.image");
    }

    @Test
    public void scanCreatesTheOrderAndShowsWhatTheServerHolds() throws Exception {
        HomeWebActivity home = QrFlow.home();
        // A 16-digit code, which the receipt later shows masked.
        QrFlow.qrImage("2876543210987654");
        // The amount is sent as 12.3 and must come back on the receipt with two decimals, as ¥
        // 12.30.
        page(home, "AID_022_QRCODE_SCAN", QrFlow.pageJson("assignId", "w2qr-A1", "amount", "12.3", "intent", "{\"from\":\"2\"}"));
        QrcodeInfoActivity scan = QrFlow.follow(home, QrcodeInfoActivity.class);
        // The result page is followed from the scan activity rather than from home, because the
        // scan activity is the one that starts it.
        QrcodePaySuccessActivity result = QrFlow.follow(scan, QrcodePaySuccessActivity.class);
        assertTrue(scan.isFinishing());
        // the first result query finds the order processing; the page polls until the server says paid
        String orderId = result.getParam().getOrderId();
        assertEquals(EnumQrcodeOperator.ST_PROCESS, result.getParam().getEnumQrcodeOperator());
        // The success fragment replacing the process fragment in vframe is the sign that polling
        // has seen the order as paid.
        waitFor("success page", () -> result.getSupportFragmentManager().findFragmentById(R.id.vframe) instanceof QrcodeFragmentSuccess);
        TextView amount = result.findViewById(R.id.vamount);
        waitFor("receipt", () -> amount.getText().toString().equals("¥ 12.30"));
        // The stored order's respCode "000" is the server's paid state that the page must have
        // read.
        assertEquals("000", server.getStore().order(orderId).get("respCode"));
        assertEquals("w2qr-A1", server.getStore().order(orderId).get("assignId"));
        // From 2876543210987654 the first four and last four digits are kept and the middle eight
        // become four asterisks, giving 2876****7654.
        assertEquals("2876****7654", ((TextView) result.findViewById(R.id.vfkfzh)).getText().toString());
        TestBackend.describe(result, "qrcode-pay-success");
    }

    @Test
    public void aRefusedCodeRestartsTheScan() throws Exception {
        HomeWebActivity home = QrFlow.home();
        QrFlow.qrImage("2876543210987654");
        // An amount of "0" is refused with a toast, as the assertion below shows.
        page(home, "AID_022_QRCODE_SCAN", QrFlow.pageJson("assignId", "w2qr-A2", "amount", "0"));
        QrcodeInfoActivity scan = QrFlow.follow(home, QrcodeInfoActivity.class);
        // each refusal toasts and scanning starts again, so the code is read and sent once more
        waitFor("second refusal", () -> ShadowToast.shownToastCount() >= 2);
        assertEquals("金额不正确", ShadowToast.getTextOfLatestToast());
        // A refusal leaves the scan activity open, so the test has to finish it itself.
        assertFalse(scan.isFinishing());
        scan.finish(); // ends the scan loop
    }

    @Test
    public void theProcessingPagePollsUntilTheOrderIsPaid() throws Exception {
        HomeWebActivity home = QrFlow.home();
        // The order is made on the server first so the result page polls for an orderId the server
        // knows.
        String orderId = QrFlow.order("w2qr-A3", "20", false);
        // respCode 999 opens the page on the process fragment, which the next assertion checks
        // before any waiting.
        page(home, "AID_023_QRCODE_PAYSUCCESS", QrFlow.pageJson("assignId", "w2qr-A3", "respCode", "999", "orderId", orderId, "amount", "20.00"));
        QrcodePaySuccessActivity result = QrFlow.follow(home, QrcodePaySuccessActivity.class);
        assertTrue(result.getSupportFragmentManager().findFragmentById(R.id.vframe) instanceof QrcodeFragmentProcess);
        waitFor("success page", () -> result.getSupportFragmentManager().findFragmentById(R.id.vframe) instanceof QrcodeFragmentSuccess);
        TextView amount = result.findViewById(R.id.vamount);
        waitFor("receipt", () -> amount.getText().toString().equals("¥ 20.00"));
        assertEquals("000", server.getStore().order(orderId).get("respCode"));
    }

    @Test
    public void aFailedPayShowsTheFailurePageAndTellsThePage() throws Exception {
        HomeWebActivity home = QrFlow.home();
        // respCode 302 goes straight to the failure fragment, so no polling is involved and
        // w2qr-none never has to exist on the server.
        page(home, "AID_023_QRCODE_PAYSUCCESS", QrFlow.pageJson("assignId", "w2qr-A4", "respCode", "302", "orderId", "w2qr-none",
                "amount", "8.00", "transTime", "2024-05-06 07:08:09", "intent", "{\"from\":\"2\"}"));
        QrcodePaySuccessActivity result = QrFlow.follow(home, QrcodePaySuccessActivity.class);
        assertTrue(result.getSupportFragmentManager().findFragmentById(R.id.vframe) instanceof QrcodeFragmentFailure);
        assertEquals("¥ 8.00", ((TextView) result.findViewById(R.id.vamount)).getText().toString());
        // The time line is fixed text followed by the transTime value given in the request.
        assertEquals("交易时间2024-05-06 07:08:09", ((TextView) result.findViewById(R.id.vtime)).getText().toString());
        // Tapping commit on the failure page finishes the activity.
        result.findViewById(R.id.vcommit).performClick();
        assertTrue(result.isFinishing());
        QrFlow.resume(home);
        // The AID_024 reply reaches the page only after home resumes, and it carries the from
        // value "2" given in the original intent.
        waitFor("AID_024", () -> lastReply(home, "AID_024_QRCODE_PAYFAILURE_NAVBACK") != null);
        assertTrue(lastReply(home, "AID_024_QRCODE_PAYFAILURE_NAVBACK"), lastReply(home, "AID_024_QRCODE_PAYFAILURE_NAVBACK").contains("\"from\":\"2\""));
    }

    @Test
    public void anOrderTheServerDoesNotKnowEndsOnTheFailurePage() throws Exception {
        HomeWebActivity home = QrFlow.home();
        // respCode 100 (no record) while processing; for a 催记 the failure page offers no commit
        page(home, "AID_023_QRCODE_PAYSUCCESS", QrFlow.pageJson("assignId", "w2qr-A5", "respCode", "999", "orderId", "w2qr-none",
                "amount", "9.00", "intent", "{\"from\":\"3\"}"));
        // With 999 the page starts on processing and polls. The server has no record for
        // w2qr-none, so the page ends on the failure fragment.
        QrcodePaySuccessActivity result = QrFlow.follow(home, QrcodePaySuccessActivity.class);
        waitFor("failure page", () -> result.getSupportFragmentManager().findFragmentById(R.id.vframe) instanceof QrcodeFragmentFailure);
        assertEquals("¥ 9.00", ((TextView) result.findViewById(R.id.vamount)).getText().toString());
        // With from "3" the commit button is hidden. With from "2" in the previous test it is
        // shown and clickable.
        assertEquals(View.GONE, result.findViewById(R.id.vcommit).getVisibility());
    }
}
