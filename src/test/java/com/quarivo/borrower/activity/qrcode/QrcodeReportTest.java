/*
 * Tests the success page of a paid order. The page shows the receipt, uploads and shows the ticket
 * snapshot in vimgTransactBox, and collects attachments through the + chooser (camera, album,
 * video). It commits a visit report, which is read back from the stub server, then opens the
 * ticket detail and saves it to the album. paid() makes a paid order and waits for its receipt.
 * choose() and started() drive the chooser while passing over permission requests. jpeg() writes a
 * small real image to return as camera and album results. setUp mounts external storage with free
 * space so the page can write files there.
 */
package com.quarivo.borrower.activity.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarivo.R;
import com.quarivo.TestBackend;
import com.quarivo.borrower.network.URLConstant;
import com.quarivo.constants.ConstErrors;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import static com.quarivo.borrower.activity.WebBridgeTestSupport.lastReply;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.page;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The success page of a paid order (AID_023 "000"): receipt, ticket snapshot, attachments and the repayment report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeReportTest {

    private StubServer server;
    private HomeWebActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        // Mounted storage plus StatFs figures of 100000 blocks total, free and available, so any
        // space check on external storage sees room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        home = QrFlow.home();
    }

    /**
     * Makes a paid order on the server, sends AID_023 with "000", and returns only once the
     * receipt shows "¥ " plus the amount. Callers therefore start on a loaded success page.
     */
    private QrcodePaySuccessActivity paid(String assignId, String amount) throws Exception {
        String orderId = QrFlow.order(assignId, amount, true);
        page(home, "AID_023_QRCODE_PAYSUCCESS", QrFlow.pageJson("assignId", assignId, "respCode", "000", "orderId", orderId,
                "amount", amount, "intent", "{\"from\":\"2\"}"));
        QrcodePaySuccessActivity result = QrFlow.follow(home, QrcodePaySuccessActivity.class);
        TextView vamount = result.findViewById(R.id.vamount);
        waitFor("receipt", () -> vamount.getText().toString().startsWith("¥ " + amount));
        return result;
    }

    private static QrcodeFragmentSuccess success(QrcodePaySuccessActivity result) {
        // Casts whatever fragment is in vframe; a different fragment type throws
        // ClassCastException, so callers use it only while the success page is shown.
        return (QrcodeFragmentSuccess) result.getSupportFragmentManager().findFragmentById(R.id.vframe);
    }

    /** Taps + and an item of the chooser; returns what it started for a result (null if nothing). */
    private static Intent choose(QrcodePaySuccessActivity result, int item) {
        // + opens a dialog, and the item is clicked in the most recent dialog.
        result.findViewById(R.id.vadder).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        // Idling the main looper runs the work the click posted, so any start request is recorded
        // before started() looks.
        ShadowLooper.idleMainLooper();
        return started(result);
    }

    /** The next screen started for a result, passing over permission requests. */
    private static Intent started(Activity result) {
        Intent next;
        // Requesting permissions starts an activity with the REQUEST_PERMISSIONS action, so those
        // intents are skipped. The loop returns the first other intent, or null once none is left.
        do {
            next = shadowOf(result).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    private static File jpeg() throws Exception {
        File f = File.createTempFile("w2qr", ".jpg");
        // A 64x48 bitmap filled with one colour and saved as JPEG at quality 90 gives the page a
        // real, decodable image.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366AA);
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void theReportCarriesTheAttachmentsTheTicketAndThePlace() throws Exception {
        // All four permissions are granted up front so no chooser item or location read stops at a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // A GPS fix of 31.25, 121.5 stamped with the current time; the report's caseResult must
        // carry these same coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        QrcodePaySuccessActivity result = paid("w2qr-B1", "66.60");
        // the ticket snapshot is uploaded and shown
        waitFor("ticket snapshot", () -> result.findViewById(R.id.vimgTransactBox).getVisibility() == View.VISIBLE);

        // photo: the camera writes the file it was given
        Intent camera = choose(result, R.id.vPhotoCamara);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent names its output as a Uri in EXTRA_OUTPUT, and the test writes the
        // JPEG there as a camera would.
        try (OutputStream out = result.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(jpeg().toPath()));
        }
        // RESULT_OK with no data, since the image is already at the output the page chose.
        shadowOf(result).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("photo", () -> success(result).attachButtonViewController.getPhotoList().size() == 1);
        // album
        Intent pick = choose(result, R.id.vPhotoChooser);
        // The album result returns the picked file as the intent's data Uri.
        shadowOf(result).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
        waitFor("album photo", () -> success(result).attachButtonViewController.getPhotoList().size() == 2);
        // video: the recorder writes the file it was given
        Intent record = choose(result, R.id.vVideoRecord);
        // The video intent carries its output as a plain path string, unlike the camera's Uri, and
        // 4096 zero bytes stand in for the recording.
        try (OutputStream out = new FileOutputStream(record.getStringExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[4096]);
        }
        shadowOf(result).receiveResult(record, Activity.RESULT_OK, null);
        waitFor("video", () -> success(result).attachButtonViewController.getPhotoList().size() == 3);

        // The count taken before commit lets the test check that exactly one report was added.
        int before = server.getStore().records("visitReports").size();
        ((EditText) result.findViewById(R.id.vdescription)).setText("现场扫码还款");
        result.findViewById(R.id.vcommit).performClick();
        waitFor("commit-result page", () -> result.getSupportFragmentManager().findFragmentById(R.id.vframe) instanceof QrcodeFragmentTicketCommitResult);
        JsonObject report = null;
        for (JsonObject r : server.getStore().records("visitReports")) {
            // Keeps the last report for w2qr-B1; stays null if none matches.
            report = "w2qr-B1".equals(r.get("assignId").getAsString()) ? r : report;
        }
        assertEquals(before + 1, server.getStore().records("visitReports").size());
        assertTrue(report.get("decision").getAsBoolean());
        JsonObject c = report.getAsJsonObject("caseResult");
        assertEquals("66.60", c.get("repayAmount").getAsString());
        assertTrue(c.get("repay").getAsBoolean());
        assertEquals("现场扫码还款", c.get("reason").getAsString());
        assertEquals(31.25, c.get("latitude").getAsDouble(), 1e-6);
        assertEquals(121.5, c.get("longitude").getAsDouble(), 1e-6);
        JsonArray images = c.getAsJsonArray("images");
        // Three attachments plus the ticket make four entries, and the video, added third, sits at
        // index 2 with type "2".
        assertEquals(4, images.size());
        assertEquals("2", images.get(2).getAsJsonObject().get("type").getAsString());
        for (int i = 0; i < images.size(); i++) {
            // Every entry must carry a non-empty uri.
            assertFalse(images.get(i).getAsJsonObject().get("uri").getAsString().isEmpty());
        }

        // commit-result page -> ticket detail: the receipt the server holds, saved as a picture
        result.findViewById(R.id.vcommit).performClick();
        ShadowLooper.idleMainLooper();
        // The payee name comes from the receipt the stub server holds, so matching it proves the
        // detail was loaded.
        waitFor("ticket detail", () -> ((TextView) result.findViewById(R.id.vskfhm)).getText().toString().equals("收款单位（演示）"));
        ViewGroup actions = result.findViewById(R.id.vactionbuttons);
        // The last child of the action buttons is the one that saves the ticket, confirmed by the
        // success toast.
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        waitFor("saved", () -> "保存到相册成功".equals(ShadowToast.getTextOfLatestToast()));
        TestBackend.describe(result, "qrcode-ticket-detail");
        result.findViewById(R.id.vbackbox).performClick();
        // Back finishes the activity, and home then gets AID_017 once resumed.
        assertTrue(result.isFinishing());
        QrFlow.resume(home);
        assertNotNull(lastReply(home, "AID_017_RESUMEPAGE"));
    }

    @Test
    public void anUnreadableReceiptShowsTheNetworkError() throws Exception {
        String orderId = QrFlow.order("w2qr-B4", "6.00", true);
        // The receipt endpoint answers the literal null, which the page cannot read as a receipt.
        // The finally block restores normal answers so later tests are not affected.
        TestBackend.answer(URLConstant.PAY_RECEIPT, "null");
        try {
            page(home, "AID_023_QRCODE_PAYSUCCESS", QrFlow.pageJson("assignId", "w2qr-B4", "respCode", "000", "orderId", orderId,
                    "amount", "6.00", "intent", "{\"from\":\"2\"}"));
            QrcodePaySuccessActivity result = QrFlow.follow(home, QrcodePaySuccessActivity.class);
            // The page shows the network-error message and stays open.
            waitFor("network error", () -> ConstErrors.ENETWORK.getMsg().equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(result.isFinishing());
        } finally {
            TestBackend.answerNormally();
        }
    }

    @Test
    public void aFailedTicketSnapshotLeavesThePageWorking() throws Exception {
        // DCIM cannot be made a folder, so the snapshot file cannot be written
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Deleting first lets createNewFile succeed when DCIM already exists as an empty folder; a
        // plain file named DCIM then blocks making the folder.
        dcim.delete();
        dcim.createNewFile();
        QrcodePaySuccessActivity result = paid("w2qr-B2", "5.00");
        // There is no event to wait for here, so 40 rounds of 50 ms (about 2 s) give the failed
        // snapshot time to settle while the main looper runs.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, result.findViewById(R.id.vimgTransactBox).getVisibility());
        assertFalse(result.isFinishing());
    }

    @Test
    public void theFirstPhotoOrVideoTapAsksForThePermissionAndGoesOn() throws Exception {
        QrcodePaySuccessActivity result = paid("w2qr-B3", "7.00");
        // The same path is checked for the camera and the video item.
        for (int item : new int[]{R.id.vPhotoCamara, R.id.vVideoRecord}) {
            // The first tap only asks for permission, and started() skips that request, so
            // choose() returns null.
            assertEquals(null, choose(result, item));
            String[] perms = shadowOf(result).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
            // A fresh int array is all zeros, which is PERMISSION_GRANTED, so every requested
            // permission is reported as granted.
            int[] granted = new int[perms.length];
            result.onRequestPermissionsResult(shadowOf(result).getLastRequestedPermission().requestCode, perms, granted);
            // Once the answer arrives, the capture screen the tap asked for is started.
            assertNotNull(started(result));
        }
    }
}
