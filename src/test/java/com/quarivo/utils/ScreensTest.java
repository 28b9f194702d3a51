/*
 * Starts each screen that the web page's controllers open, with the same extra key and parameter
 * object the controller puts in its intent, and checks what the screen shows or starts next. setUp
 * starts the test backend and takes its host as the base for file URLs. open builds an activity
 * through its full setup lifecycle. waitFor polls for work that finishes off the main thread, such
 * as the PDF download or image loading. Intents a screen sends out are read from the Robolectric
 * shadow of that activity; they are not run.
 */
package com.quarivo.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.m7.imkfsdk.MainActivity;
import com.m7.imkfsdk.chat.CasekefuInfoExt;
import com.m7.imkfsdk.chat.ImageViewLookActivity;
import com.quarivo.R;
import com.quarivo.TestBackend;
import com.quarivo.WebInfoActivity;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidPreviewMap;
import com.quarivo.borrower.activity.rong360.Rong360AuthorizeActivity;
import com.quarivo.borrower.activity.thirdh5.AuthorizeThirdH5Activity;
import com.quarivo.borrower.activity.thirdh5.ImageThirdH5Activity;
import com.quarivo.borrower.network.FileManager;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidDownload;
import com.quarivo.dtovue.ParamAidPdfAgreement;
import com.quarivo.dtovue.ParamAidPreviewMap;
import com.quarivo.dtovue.ParamAidThirdH5;
import com.quarivo.dtovue.ParamAidVideoPlay;
import com.quarivo.utils.locations.BaiduMapActivity;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

import cn.jzvd.JZVideoPlayerStandard;

import static com.quarivo.borrower.activity.WebBridgeTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens the web page's controllers open, each started with the intent its controller sends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    String base;

    @Before
    public void setUp() throws Exception {
        // Removing "/gateway" from the backend host leaves the server root, to which /static and
        // /files paths are appended.
        base = TestBackend.start().getHost().replace("/gateway", "");
    }

    /**
     * Puts one Serializable extra under key and runs the whole setup() lifecycle (create, start,
     * resume), so the returned activity has already read its intent and laid out its views.
     */
    static <T extends Activity> T open(Class<T> cls, String key, java.io.Serializable extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, extra);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The title and the watermark text set here are looked for on screen later. The URL points at
     * the backend's static PDF.
     */
    private ParamAidPdfAgreement agreement() {
        ParamAidPdfAgreement p = new ParamAidPdfAgreement();
        p.url = base + "/static/agreement.pdf";
        p.title = "借款合同";
        p.waters = "外访专用";
        return p;
    }

    /** Downloads the PDF into wfpdf, shows it in the PDF view with the title and the watermark. */
    @Test
    public void pdfPreviewDownloadsAndShowsTheAgreement() throws Exception {
        PDFPreviewActivity a = open(PDFPreviewActivity.class, "KEY_VIEW_PDF", agreement());
        PDFView pdf = (PDFView) a.findViewById(R.id.pdfView);
        // The PDF is downloaded off the main thread, so the test waits until the view has been
        // handed a file.
        waitFor("pdf", () -> pdf.getFile() != null);
        // The download must land in FileManager's wfpdf folder, and its bytes must match, one by
        // one, the file read from the path on the next line.
        assertEquals(FileManager.getDir("wfpdf"), pdf.getFile().getParentFile());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/static/agreement.pdf").toPath()),
                Files.readAllBytes(pdf.getFile().toPath()));
        assertEquals(View.VISIBLE, pdf.getVisibility());
        // The watermark is drawn into an image view; only the presence of a drawable is checked,
        // not its text.
        assertNotNull(((ImageView) a.findViewById(R.id.vwaterimage)).getDrawable());
        // The text TestBackend.describe produces for the screen must contain the agreement title.
        assertTrue(TestBackend.describe(a, "pdf-preview").contains("借款合同"));
    }

    @Test
    public void videoPlayerPlaysTheGivenUrl() {
        ParamAidVideoPlay p = new ParamAidVideoPlay();
        p.url = base + "/files/visit.mp4";
        VideoPlayerActivity a = open(VideoPlayerActivity.class, "KEY_PLAY_VIDEO", p);
        // The player must receive the URL unchanged; nothing is actually played.
        assertEquals(p.url, ((JZVideoPlayerStandard) a.findViewById(R.id.videoplayer)).getUrl());
    }

    /** Records into the given path and hands the path back when stopped. */
    @Test
    public void videoRecordRecordsIntoThePathAndHandsItBack() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers one back-facing camera with ShadowCamera at index 0, so the recording screen
        // has a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        File out = new File(FileManager.getDir("DCIM"), "rec_test.mp4");
        // The output path travels as MediaStore.EXTRA_OUTPUT, the key that capture intents use,
        // and the same string must come back in the result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class)
                .putExtra(MediaStore.EXTRA_OUTPUT, out.getAbsolutePath());
        VideoRecordActivity a = Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.vframe);
        // The fragment's child views are reached by position: 0 is the preview surface and 2 is
        // the record button. A layout change that reorders them breaks this test.
        SurfaceView surface = (SurfaceView) ((ViewGroup) f.getView()).getChildAt(0);
        ((SurfaceHolder.Callback) f).surfaceCreated(surface.getHolder());
        TextView record = (TextView) ((ViewGroup) f.getView()).getChildAt(2);
        // The first click starts recording, which switches the button to its stop label.
        record.performClick();
        assertEquals("停止录制", record.getText().toString());
        // A few bytes are written to the output path, so a non-empty file exists there before the
        // second click stops recording.
        try (FileOutputStream o = new FileOutputStream(out)) {
            o.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}); // MediaRecorder writes nothing here
        }
        record.performClick();
        // Stopping must finish the screen with RESULT_OK and hand back the path it was given.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(out.getAbsolutePath(), shadowOf(a).getResultIntent().getStringExtra(MediaStore.EXTRA_OUTPUT));
    }

    /** The map of the visit address: opens the map; the address can't be geocoded here, so the user is told. */
    @Test
    public void baiduMapShowsTheMapOfTheVisitAddress() throws Exception {
        ParamAidPreviewMap p = new ParamAidPreviewMap();
        p.targetAddress = "上海市浦东新区世纪大道100号";
        BaiduMapActivity a = open(BaiduMapActivity.class, "KEY_PREVIEW_MAP", p);
        // Idles the main looper for 100 ms of simulated time, so the map and address-lookup
        // callbacks posted with a delay run before the checks.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(a.findViewById(R.id.mmap));
        assertTrue(TestBackend.describe(a, "baidu-map").contains("目的地"));
        // Only the latest toast is read, so a toast shown after the failed lookup would hide this
        // message.
        assertEquals("无法定位到你要的拜访地址", ShadowToast.getTextOfLatestToast());
    }

    /** The map chooser the page's map preview opens: the chosen map app is started for the address (no fix needed). */
    @Test
    public void mapChooserOpensTheChosenMapApp() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The controller receives the page's action constant and its JSON parameters, as the web
        // page sends them. A plain Activity is enough as the host.
        new ControllerAidPreviewMap(host).receive(ConstVuePage.AID_020_PREVIEW_MAP, "{\"targetAddress\":\"上海市世纪大道100号\"}");
        // Lets the controller's posted work show the chooser dialog before the dialog is looked
        // up.
        ShadowLooper.idleMainLooper();
        // A click on the vMapGaode entry must start an intent in the androidamap poi scheme that
        // carries the address text, with no location fix involved.
        ShadowDialog.getLatestDialog().findViewById(R.id.vMapGaode).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertTrue(started.getDataString(), started.getDataString().startsWith("androidamap://poi?"));
        assertTrue(started.getDataString().contains("上海市世纪大道100号"));
    }

    @Test
    public void thirdH5ShowsThePageAndHandsTelLinksToThePhone() throws Exception {
        ParamAidThirdH5 p = new ParamAidThirdH5();
        p.url = base + "/static/notice.html";
        p.title = "第三方授权";
        AuthorizeThirdH5Activity a = open(AuthorizeThirdH5Activity.class, "KEY_THIRD_H5", p);
        WebView web = (WebView) a.findViewById(R.id.webView);
        // getLastLoadedUrl shows what the WebView was told to load; no page is actually rendered.
        assertEquals(p.url, shadowOf(web).getLastLoadedUrl());
        assertTrue(TestBackend.describe(a, "third-h5").contains("第三方授权"));
        // Calls the screen's WebViewClient directly with a tel: link. A true result means the
        // WebView does not load the link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4001234567"));
        ShadowLooper.idleMainLooper();
        // The tel: link has to reach the next started activity unchanged as its data.
        assertEquals("tel:4001234567", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadPageShowsThePageWithWatermarkAndOpensItOutside() throws Exception {
        ParamAidDownload p = new ParamAidDownload();
        p.url = base + "/static/agreement.pdf";
        p.title = "下载";
        p.share = "1";
        p.waters = "外访专用";
        ImageThirdH5Activity a = open(ImageThirdH5Activity.class, "KEY_THIRD_DOWNLOAD", p);
        assertEquals(p.url, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        // As in the PDF preview, only the presence of a watermark drawable is checked.
        assertNotNull(((ImageView) a.findViewById(R.id.vwaterimage)).getDrawable());
        // The download button hands the page's URL to another app as an ACTION_VIEW intent.
        a.findViewById(R.id.vdownload).performClick();
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(p.url, out.getDataString());
    }

    @Test
    public void rong360AndWebInfoShowTheirPage() throws Exception {
        String url = base + "/static/notice.html";
        // Both screens take the URL as a plain String extra under the same key. Only the Rong360
        // screen's title is checked, against its string resource.
        Activity r = open(Rong360AuthorizeActivity.class, "KEY_WEBINFO_URL", url);
        assertEquals(url, shadowOf((WebView) r.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(TestBackend.describe(r, "rong360").contains(r.getString(R.string.title_authorize_operator_rong360)));
        Activity w = open(WebInfoActivity.class, "KEY_WEBINFO_URL", url);
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** The chat: KfStartHelper opens the chat screen with the case's title and session. */
    @Test
    public void chatOpensTheChatScreenForTheCase() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // ext is a HashMap, so it can travel in the intent as a Serializable extra beside the
        // plain strings.
        HashMap<String, String> ext = new HashMap<>();
        ext.put("source", "app");
        Intent intent = new Intent().putExtra(MainActivity.KEY_CASEKEFU_INFO_NAME, "在线客服")
                .putExtra(MainActivity.KEY_CASEKEFU_INFO_TITLE, "人工客服")
                .putExtra(MainActivity.KEY_CASEKEFU_INFO_EXT, ext)
                .putExtra(MainActivity.KEY_CASEKEFU_INFO_USERID, "u77")
                .putExtra(MainActivity.KEY_CASEKEFU_INFO_CASEID, "c5");
        // openChatroom must return true and start an activity. That started intent is then used to
        // build MainActivity itself.
        assertTrue(CasekefuInfoExt.openChatroom(host, intent));
        Intent next = shadowOf(host).getNextStartedActivity();
        Activity chat = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String shown = TestBackend.describe(chat, "chat");
        // The session shown joins the user ID and the case ID with nothing in between, so "u77"
        // and "c5" appear as "u77c5".
        assertTrue(shown, shown.contains("人工客服") && shown.contains("u77c5"));
    }

    /** The chat's picture viewer shows the picture and closes when tapped. */
    @Test
    public void chatImageViewerShowsThePicture() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat_pic.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            // A 40 × 30 solid red PNG in the cache folder gives a picture whose top-left pixel is
            // easy to check.
            Bitmap pic = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            pic.eraseColor(Color.RED);
            pic.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        ImageViewLookActivity a = open(ImageViewLookActivity.class, "imagePath", png.getAbsolutePath());
        ImageView img = (ImageView) a.findViewById(com.m7.imkfsdk.R.id.matrixImageView);
        // The picture is loaded off the main thread, so the test waits until the view holds a
        // bitmap whose top-left pixel is red.
        waitFor("picture", () -> img.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
        // A tap on the picture must finish the viewer.
        img.performClick();
        assertTrue(a.isFinishing());
    }
}
