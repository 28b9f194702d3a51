/*
 * Robolectric tests of HomeWebActivity's media, contact, document and identity bridge jobs, each
 * driven from a page call and checked at the reply or at the screen it starts. The test plays
 * every app a job hands off to (camera, gallery, recorder, contact picker, identity screens). It
 * reads the started intent, writes the file or data that app would produce, and delivers the
 * result with receiveResult. Uploads go to TestBackend, and each test downloads the returned
 * serverPath to compare its bytes with what was sent. setUp mounts external storage, registers
 * free space and grants the permissions the shell asks for when it opens, so in each case only the
 * job's own permission decides the outcome.
 */
package com.quarivo.borrower.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarivo.R;
import com.quarivo.TestBackend;
import com.quarivo.borrower.activity.rongocr.face.RongFacePlusPlusActivity;
import com.quarivo.borrower.activity.rongocr.ocr.RongOcrEntryActivity;
import com.quarivo.borrower.activity.tencentocr.face.TencentFaceEntryActivity;
import com.quarivo.borrower.activity.thirdh5.AuthorizeThirdH5Activity;
import com.quarivo.borrower.activity.thirdh5.ImageThirdH5Activity;
import com.quarivo.borrower.network.FileManager;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidDownload;
import com.quarivo.dtovue.ParamAidPdfAgreement;
import com.quarivo.dtovue.ParamAidThirdH5;
import com.quarivo.dtovue.ParamAidVideoPlay;
import com.quarivo.utils.pdf.PDFPreviewActivity;
import com.quarivo.utils.video.VideoPlayerActivity;
import com.quarivo.utils.video.VideoRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import static com.quarivo.borrower.activity.WebBridgeTestSupport.lastReply;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.page;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.startedActivity;
import static com.quarivo.borrower.activity.WebBridgeTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The page's media, contact, document and identity jobs (issue 8): each starts with the page's call
 * through the bridge and ends with what the page or the user gets. Mobiles 1390333xxxx are this class's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageMediaJobsTest {

    private Application app;
    /**
     * Server root used to build the file URLs a page would pass. It is the backend host with
     * /gateway removed.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // String.replace removes every /gateway occurrence, not only a trailing one.
        base = TestBackend.start().getHost().replace("/gateway", "");
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage directory so StatFs has figures to
        // report for that path.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // what the web shell asks for when it opens
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /**
     * Fetches a served file whole so uploads can be compared byte for byte. Any HTTP failure
     * surfaces as an exception and fails the test.
     */
    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Logs in before granting and starting, so the activity opens with a session and with the
     * extra permissions already held.
     */
    private HomeWebActivity startLoggedIn(String mobile, String... perms) throws Exception {
        WebBridgeTestSupport.login(mobile);
        shadowOf(app).grantPermissions(perms);
        return WebBridgeTestSupport.start();
    }

    /** The reply the page gets for aid, once it came. */
    private static JsonObject reply(HomeWebActivity a, String aid) throws Exception {
        // Polls because replies to these jobs arrive asynchronously. The aid is part of the wait's
        // label, so a timeout names the job.
        waitFor(aid + " reply", () -> lastReply(a, aid) != null);
        return json(lastReply(a, aid));
    }

    /** A photo of the camera (over 1 MB, so it is recompressed) */
    private static void writeJpeg(OutputStream out, int w, int h) throws Exception {
        // Random opaque pixels leave JPEG little to compress, so 1200 by 1600 at quality 100 gives
        // the large file the photo test needs.
        int[] px = new int[w * h];
        // The fixed seed 7 makes the image, and so its size, the same on every run.
        Random r = new Random(7);
        for (int i = 0; i < px.length; i++) {
            // OR with 0xFF000000 forces full alpha. nextInt gives each pixel a random RGB value
            // below 0xFFFFFF.
            px[i] = 0xFF000000 | r.nextInt(0xFFFFFF);
        }
        Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        // Closes the stream here because callers pass in a freshly opened content-resolver stream.
        out.close();
    }

    @Test
    public void takenPhotoIsCompressedUploadedAndItsServerPathSentToThePage() throws Exception {
        HomeWebActivity a = startLoggedIn("13903330001", Manifest.permission.CAMERA);
        page(a, ConstVuePage.AID_003_CAMERA_PHOTO, "{\"type\":\"visit\"}");
        // The camera request must be a capture intent whose EXTRA_OUTPUT names the file to fill.
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes the photo where it was told to
        writeJpeg(app.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 1200, 1600);
        // The result data is null, so the activity has to use the output location it set itself.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);

        JsonObject photo = reply(a, ConstVuePage.AID_003_CAMERA_PHOTO);
        assertEquals("visit", photo.get("type").getAsString());
        assertEquals("1", photo.get("tag").getAsString());
        byte[] uploaded = download(photo.get("serverPath").getAsString());
        // image is the Base64 of the uploaded bytes, so the page gets exactly what the server
        // stored.
        assertArrayEquals(Base64.decode(photo.get("image").getAsString(), Base64.DEFAULT), uploaded);
        // Recompression must shrink the file to under a quarter of the original at url, and to at
        // most 480 pixels wide from the 1200 written.
        assertTrue(uploaded.length < new File(photo.get("url").getAsString()).length() / 4);
        assertTrue(BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth() <= 480);
    }

    @Test
    public void chosenPhotoIsUploadedAndItsServerPathSentToThePage() throws Exception {
        HomeWebActivity a = startLoggedIn("13903330002");
        page(a, ConstVuePage.AID_015_CHOOSE_PHOTO, "{\"type\":\"visit\"}");
        IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(FileManager.getDir("DCIM"), "gallery_1.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A FileProvider URI under the app's authority, so the activity has to read the picked
        // file through the content resolver rather than by path.
        Uri uri = FileProvider.getUriForFile(app, "com.rkxd.quarivo.fileProvider", picked);
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));

        JsonObject photo = reply(a, ConstVuePage.AID_015_CHOOSE_PHOTO);
        assertEquals("visit", photo.get("type").getAsString());
        // The upload is the picked file unchanged: a 64 by 48 image is not recompressed.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), download(photo.get("serverPath").getAsString()));
    }

    @Test
    public void recordedVideoIsUploadedAndItsServerPathSentToThePage() throws Exception {
        HomeWebActivity a = startLoggedIn("13903330003", Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        page(a, ConstVuePage.AID_004_VIDEO_RECORD, "{\"type\":\"visit\"}");
        IntentForResult record = shadowOf(a).getNextStartedActivityForResult();
        // Recording is done by the app's own VideoRecordActivity, which receives the output path
        // as a string extra.
        assertEquals(VideoRecordActivity.class.getName(), record.intent.getComponent().getClassName());
        // the recording screen records into the path it is given (MediaRecorder writes nothing here)
        String path = record.intent.getStringExtra(MediaStore.EXTRA_OUTPUT);
        // Twelve bytes of an MP4 ftyp box give the upload a non-empty file to send.
        Files.write(new File(path).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // The duration reported to the page, 3000, is read from metadata registered for this path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        shadowOf(a).receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, path));

        JsonObject video = reply(a, ConstVuePage.AID_004_VIDEO_RECORD);
        assertEquals("visit", video.get("type").getAsString());
        assertEquals("3000", video.get("duration").getAsString());
        // tag is 2 for a recorded video, against 1 for a camera photo.
        assertEquals("2", video.get("tag").getAsString());
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), download(video.get("serverPath").getAsString()));
    }

    @Test
    public void videoUploadSendsTheServerPathToThePage() throws Exception {
        HomeWebActivity a = startLoggedIn("13903330004");
        File mp4 = new File(FileManager.getDir("DCIM"), "VID_upload.mp4");
        Files.write(mp4.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        // The page names a file already on the device. The reply echoes url and duration as sent.
        page(a, ConstVuePage.AID_012_VIDEO_UPLOAD, "{\"type\":\"visit\",\"duration\":\"5000\",\"platform\":\"0\",\"url\":\"" + mp4 + "\"}");

        JsonObject video = reply(a, ConstVuePage.AID_012_VIDEO_UPLOAD);
        assertEquals("5000", video.get("duration").getAsString());
        assertEquals(mp4.getPath(), video.get("url").getAsString());
        assertArrayEquals(Files.readAllBytes(mp4.toPath()), download(video.get("serverPath").getAsString()));

        // a file name without a dot
        File bare = new File(FileManager.getDir("DCIM"), "VID_upload");
        Files.write(bare.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // Clears the first reply so reply waits for this upload instead of returning the earlier
        // one.
        WebBridgeTestSupport.clearReplies(a);
        page(a, ConstVuePage.AID_012_VIDEO_UPLOAD, "{\"type\":\"visit\",\"duration\":\"5000\",\"platform\":\"0\",\"url\":\"" + bare + "\"}");
        assertArrayEquals(Files.readAllBytes(bare.toPath()), download(reply(a, ConstVuePage.AID_012_VIDEO_UPLOAD).get("serverPath").getAsString()));
    }

    @Test
    public void videoPlayOpensThePlayerWithTheUrl() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        page(a, ConstVuePage.AID_009_VIDEO_PLAY, "{\"url\":\"" + base + "/files/visit.mp4\"}");
        Intent player = startedActivity(a, VideoPlayerActivity.class);
        // The page's URL reaches the player unchanged inside a ParamAidVideoPlay extra.
        assertEquals(base + "/files/visit.mp4", ((ParamAidVideoPlay) player.getSerializableExtra("KEY_PLAY_VIDEO")).url);
    }

    /** The photo preview shows the photo and its spinner goes, also when it carries no watermark. */
    @Test
    public void photoPreviewShowsThePhoto() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        page(a, ConstVuePage.AID_019_PREVIEW_PHOTO, "{\"separator\":\";\",\"url\":\"" + base + "/static/banner1.png\"}");
        android.app.Dialog preview = ShadowDialog.getLatestDialog();
        ImageView img = (ImageView) preview.findViewById(R.id.vimg);
        waitFor("photo", () -> img.getDrawable() != null);
        waitFor("spinner gone", () -> preview.findViewById(R.id.vprogress).getVisibility() == View.GONE);
        // Compares the shown drawable's intrinsic width with that of the served image.
        assertEquals(720, img.getDrawable().getIntrinsicWidth());
    }

    /** The device's contacts (name and number columns of the phone entries). */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Each row holds an id, a display name and a number. The numbers carry spaces and dashes
         * so the tests can see them removed.
         */
        static final String[][] ROWS = {{"1", "张三", "138 0013-8000"}, {"2", "李四", "139-0000-1111"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] row : ROWS) {
                // A URI ending in phones yields every row. One ending in an id yields that row
                // only, and any other segment gives an empty cursor.
                if ("phones".equals(uri.getLastPathSegment()) || row[0].equals(uri.getLastPathSegment())) {
                    c.addRow(new Object[]{row[1], row[2]});
                }
            }
            return c;
        }

        /**
         * Only query is used. The other operations do nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickedContactGoesToThePage() throws Exception {
        // Registers the provider under the contacts authority, so contact URIs from the test and
        // from the activity resolve to DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        HomeWebActivity a = WebBridgeTestSupport.start();
        page(a, ConstVuePage.AID_005_SINGLE_CONTACT, "{\"type\":\"mobile\"}");
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, picker.intent.getType());
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "2")));
        JsonObject contact = reply(a, ConstVuePage.AID_005_SINGLE_CONTACT);
        assertEquals("mobile", contact.get("type").getAsString());
        assertEquals("李四", contact.get("name").getAsString());
        // 139-0000-1111 comes back as 13900001111, with the dashes removed.
        assertEquals("13900001111", contact.get("mobile").getAsString());
    }

    /** Reading the contacts asks for the permission first (code 6); once granted the page gets them all. */
    @Test
    public void contactsAreReadOnceAllowedAndGoToThePage() throws Exception {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        HomeWebActivity a = WebBridgeTestSupport.start();
        page(a, ConstVuePage.AID_006_MULTIPLE_CONTACT, "{\"type\":\"mobile\"}");
        // The permission request is made instead of a reply, and nothing reaches the page until
        // the grant.
        assertEquals(6, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(null, lastReply(a, ConstVuePage.AID_006_MULTIPLE_CONTACT));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        a.onRequestPermissionsResult(6, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        JsonObject got = reply(a, ConstVuePage.AID_006_MULTIPLE_CONTACT);
        assertEquals("mobile", got.get("type").getAsString());
        JsonArray contacts = got.getAsJsonArray("contacts");
        assertEquals(2, contacts.size());
        assertEquals("张三", contacts.get(0).getAsJsonObject().get("name").getAsString());
        // 138 0013-8000 becomes 13800138000, with spaces and dashes removed. Rows keep the
        // provider's order.
        assertEquals("13800138000", contacts.get(0).getAsJsonObject().get("mobile").getAsString());
    }

    @Test
    public void callDialsTheNumberOnceAllowed() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        HomeWebActivity a = WebBridgeTestSupport.start();
        page(a, ConstVuePage.AID_013_MOBILE, "{\"mobile\":\"4001234567\"}");
        // Dialing waits for the CALL_PHONE grant under request code 8. It then starts ACTION_CALL
        // with a tel URI of the number exactly as given.
        assertEquals(8, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        a.onRequestPermissionsResult(8, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void pdfAgreementOpensThePdfScreen() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        page(a, ConstVuePage.AID_007_PDF_AGREEMENT, "{\"title\":\"借款合同\",\"url\":\"" + base + "/static/agreement.pdf\"}");
        // The title and URL reach the PDF screen inside a ParamAidPdfAgreement extra.
        ParamAidPdfAgreement p = (ParamAidPdfAgreement) startedActivity(a, PDFPreviewActivity.class).getSerializableExtra("KEY_VIEW_PDF");
        assertEquals(base + "/static/agreement.pdf", p.url);
        assertEquals("借款合同", p.title);
    }

    /** The office document is downloaded into wfpdf and handed to WPS. */
    @Test
    public void officeDocumentIsDownloadedAndOpenedInWps() throws Exception {
        ComponentName wps = new ComponentName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity");
        // Registers the office app's activity with a launcher filter so the package manager
        // reports it installed and the activity can target it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wps);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wps, launcher);
        HomeWebActivity a = WebBridgeTestSupport.start();
        page(a, ConstVuePage.AID_028_OFFICE_BOOK, "{\"name\":\"report.pdf\",\"url\":\"" + base + "/static/agreement.pdf\"}");

        // The download finishes asynchronously, so the test waits for the start instead of
        // checking at once.
        waitFor("WPS opened", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(wps, opened.getComponent());
        // The file is saved under the page's name. The URI handed over is readable through the
        // content resolver and holds the same bytes as the static file on disk.
        assertTrue(opened.getDataString(), opened.getDataString().endsWith("report.pdf"));
        try (InputStream in = app.getContentResolver().openInputStream(opened.getData())) {
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/static/agreement.pdf").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void thirdPartyAndDownloadPagesOpenTheirScreens() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        page(a, ConstVuePage.AID_010_THIRD_H5, "{\"title\":\"授权\",\"url\":\"" + base + "/static/notice.html\"}");
        ParamAidThirdH5 h5 = (ParamAidThirdH5) startedActivity(a, AuthorizeThirdH5Activity.class).getSerializableExtra("KEY_THIRD_H5");
        assertEquals(base + "/static/notice.html", h5.url);
        page(a, ConstVuePage.AID_018_THIRD_H5_DOWNLOAD, "{\"share\":\"1\",\"waters\":\"外访\",\"url\":\"" + base + "/static/agreement.pdf\"}");
        // The download job's watermark text reaches the screen in ParamAidDownload's waters field.
        ParamAidDownload d = (ParamAidDownload) startedActivity(a, ImageThirdH5Activity.class).getSerializableExtra("KEY_THIRD_DOWNLOAD");
        assertEquals(base + "/static/agreement.pdf", d.url);
        assertEquals("外访", d.waters);
    }

    /** ID-card OCR, face check and liveness: each opens its screen, and the page is told to resume after it. */
    @Test
    public void identityScreensOpenAndThePageResumesAfterThem() throws Exception {
        HomeWebActivity a = WebBridgeTestSupport.start();
        // Pairs each identity aid with the screen it must start for a result.
        Object[][] jobs = {{ConstVuePage.AID_011_ORC_IDENTITY_FACE, RongOcrEntryActivity.class},
                {ConstVuePage.AID_014_FACE_PLUS_PLUS, RongFacePlusPlusActivity.class},
                {ConstVuePage.AID_042_TENCENT_FACEALIVE, TencentFaceEntryActivity.class}};
        for (Object[] job : jobs) {
            // Clearing first makes the null check apply to this job alone.
            WebBridgeTestSupport.clearReplies(a);
            page(a, (String) job[0], "{}");
            IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(((Class<?>) job[1]).getName(), screen.intent.getComponent().getClassName());
            assertEquals(null, lastReply(a, ConstVuePage.AID_017_RESUMEPAGE));
            // A cancelled result is enough: the page is told to resume with an empty payload even
            // though nothing was recognised.
            shadowOf(a).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
            assertEquals("{}", reply(a, ConstVuePage.AID_017_RESUMEPAGE).toString());
        }
    }
}
