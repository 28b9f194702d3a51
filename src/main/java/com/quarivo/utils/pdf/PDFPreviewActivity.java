/*
 * Shows a remote PDF full-screen. onCreate reads a serialized parameter from the launching intent,
 * sets the title, the optional share button and the watermark, and picks one of two renderers.
 * openPDF streams the URL into a timestamped temp file on a worker thread, then on the UI thread
 * hands that file to the X5 TbsReaderView or to PDFView. useTbsRenderView makes the renderer
 * choice and is called twice, in onCreate and after the download, so both calls must agree for
 * tbsReaderView to exist when it is used. The rotated text watermark is kept in bitmapWaters until
 * onDestroy recycles it.
 */
package com.quarivo.utils.pdf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;
import com.quarivo.BaseActivity;
import com.quarivo.R;
import com.quarivo.borrower.network.FileManager;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dtovue.ParamAidPdfAgreement;
import com.quarivo.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * PDF预览
 */
public class PDFPreviewActivity extends BaseActivity implements TbsReaderView.ReaderCallback {

    /**
     * Views looked up in initViews; onCreate makes visible whichever of pdfView and
     * tbsReaderViewContainer matches the renderer chosen by useTbsRenderView.
     */
    PDFView pdfView;// 通用版
    View vsharebox;
    RelativeLayout tbsReaderViewContainer;
    LinearLayout vwaterbox;
    /**
     * Created only when useTbsRenderView returns true in onCreate and null otherwise, which
     * onDestroy checks before stopping it.
     */
    TbsReaderView tbsReaderView;

    /**
     * URL from the intent, downloaded by openPDF and also handed by the share button to an
     * external viewer.
     */
    String pdfUrl = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_preview);

        Intent intent = getIntent();
        // Without the extra, or with a null parameter, the screen stays empty: no download,
        // watermark or renderer is set up.
        if(intent == null || !intent.hasExtra(KEY_VIEW_PDF)) {
            return;
        }
        ParamAidPdfAgreement param = (ParamAidPdfAgreement) intent.getSerializableExtra(KEY_VIEW_PDF);
        if(param == null) {
            return;
        }
        final String url = param.url;
        String title = param.title;
        if(title != null && title.length() > 0) {
            vtitle.setVisibility(View.VISIBLE);
            vtitle.setText(title);
        }
        // The share button appears only when share is exactly the string "1"; null or any other
        // value keeps it hidden.
        if("1".equals(param.share)) {
            vsharebox.setVisibility(View.VISIBLE);
        }
        pdfUrl = url;
        if(useTbsRenderView()) {
            // The X5 environment is set up and the reader view added to fill its container before
            // openPDF, because the download callback calls preOpen and openFile on tbsReaderView.
            QbSdk.initX5Environment(this, null);

            tbsReaderViewContainer.setVisibility(View.VISIBLE);
            tbsReaderView = new TbsReaderView(this, this);
            tbsReaderViewContainer.addView(tbsReaderView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        }else {
            pdfView.setVisibility(View.VISIBLE);
        }

        // openPDF returns at once and the file appears later from its worker thread, while the
        // watermark is drawn now over whichever renderer is shown.
        openPDF(url);
        initWatersView(param.waters);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //将tbsReaderView 销毁的代码放到activity/fragment 的onDestroy() 中
        if(tbsReaderView != null) {
            tbsReaderView.onStop();
        }
        recycleBitmapWaters();
    }
    Bitmap bitmapWaters = null;
    /**
     * Recycles the watermark bitmap and clears the field, so a second call does nothing; any error
     * is only logged.
     */
    private void recycleBitmapWaters() {
        try {
            if(bitmapWaters != null && !bitmapWaters.isRecycled()) {
                bitmapWaters.recycle();
                bitmapWaters = null;
            }
        }catch (Throwable tr) {
            tr.printStackTrace();
        }
    }


    /**
     * 是否可以用x5渲染器
     * @return true:使用。false:不使用
     */
    private boolean useTbsRenderView() {
        // Returns true in only three cases: the lower-cased manufacturer, model and device string
        // contains the first substring and the API level is 23 or higher, or it contains the
        // second substring and the level is exactly 22 or 23. The result depends only on fixed
        // build values, so every call gives the same answer.
        String phoneInfo = Build.MANUFACTURER + "," + Build.MODEL + "," + Build.DEVICE;
        System.out.println("系统的manufacture和model为 " + (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) + "," + phoneInfo);
        if (phoneInfo.toLowerCase().contains("oppo")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return true;
            }
        } else if (phoneInfo.toLowerCase().contains("vivo")) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                return true;
            }

            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                return true;                }
        }
        return false;
    }


    @Override
    protected void initHeader() {
        super.initHeader();
        // 后退处理
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void initViews() {
        super.initViews();
        pdfView = findViewById(R.id.pdfView);
        vsharebox = findViewById(R.id.vsharebox);
        tbsReaderViewContainer = findViewById(R.id.tbsReaderViewContainer);
        vwaterbox = findViewById(R.id.vwaterbox);

        // Opens pdfUrl in any app that handles ACTION_VIEW; if none can, the exception is
        // swallowed and the tap does nothing.
        vsharebox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(pdfUrl));
                    startActivity(intent);
                }catch (Exception e) {}
            }
        });
    }

    /**
     * Builds the watermark: waters repeated five times with eight-space gaps, written in rows on a
     * square bitmap rotated -45 degrees, then shown in vwaterimage. Null or empty waters leaves
     * the image unset.
     */
    private void initWatersView(final String waters) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(waters == null || waters.length() == 0) {
                    return;
                }
                try {
                    String watersText = waters;
                    for(int q = 0; q < 4;q++) {
                        watersText = watersText + "        " + waters;
                    }

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidthTmp = dm.widthPixels;
                    int screenHeightTmp = dm.heightPixels;
                    // Side is half the screen diagonal: for 1080x1920 the diagonal is 2202, so max
                    // is 1101, and the bitmap is doubled back to 2202 later.
                    int max = (int) Math.sqrt((screenWidthTmp*screenWidthTmp) + (screenHeightTmp*screenHeightTmp));
                    max = max / 2;

                    // Text is drawn at half of 24sp because the bitmap is scaled up twice
                    // afterwards; at density 3, 24sp is 72px, drawn as 36px.
                    float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, dm) / 2;

                    ImageView imageView = findViewById(R.id.vwaterimage);
                    // ALPHA_8 stores only alpha, so only the paint's alpha of 0x1A shows, and
                    // drawing at half size keeps a quarter of the final pixel count.
                    Bitmap waterbitmap = Bitmap.createBitmap(max, max, Bitmap.Config.ALPHA_8);
                    // 创建画布
                    Canvas canvas = new Canvas(waterbitmap);
                    // 旋转画布-45度
                    canvas.rotate(-45, max / 2, max / 2);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setDither(true);
                    paint.setColor(Color.parseColor("#1A000000"));
                    paint.setTextSize(textSize);// 大小

                    // Row spacing is 130dp halved the same way: at density 3 it is 195px, so with
                    // max 1101 rows start at y 0, 195, … 975, six rows.
                    int textBmpInv = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, dm) / 2;
                    for (int i = 0; i < max; i += textBmpInv) {
                        canvas.drawText(watersText, 0, i, paint);
                    }

                    // The doubled copy is the one displayed and kept for onDestroy; the half-size
                    // source is recycled at once.
                    bitmapWaters = Bitmap.createScaledBitmap(waterbitmap, max * 2, max * 2, true);
                    if (!waterbitmap.isRecycled()) {
                        waterbitmap.recycle();
                    }
                    imageView.setImageBitmap(bitmapWaters);
                }catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

    }

    /**
     * With write permission, deletes the files in the wfpdf temp folder left by earlier views; any
     * failure there is ignored.
     */
    private void openPDF(final String url) {

            try {
                if(EasyPermissions.hasPermissions(PDFPreviewActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    File pdfFileFolderTemp = FileManager.newTempFile("wfpdf", "");
                    if (pdfFileFolderTemp.exists() && pdfFileFolderTemp.isDirectory()) {
                        for (File files : pdfFileFolderTemp.listFiles()) {
                            files.delete();
                        }
                    }
                }
            }catch (Exception e){}

        // A new name from the current time for each download; a null file stops the method with a
        // toast before the spinner is shown.
        final File pdfFile = FileManager.newTempFile("wfpdf", "/wf_pdf_" + System.currentTimeMillis() + ".pdf");
        if(pdfFile == null) {
            CommonUtils.toast("创建PDF文件失败");
            return;
        }

        // 转圈框
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // Worker thread with 20 s connect and 60 s read timeouts; it copies the stream in 1 KB
        // chunks until read returns -1, then switches to the UI thread to render.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL pdfUrl = new URL(url);
                    URLConnection conn = pdfUrl.openConnection();
                    conn.setConnectTimeout(1000 * 20);
                    conn.setReadTimeout(1000 * 60);
                    FileOutputStream fos = new FileOutputStream(pdfFile);
                    InputStream is = conn.getInputStream();
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while((len = is.read(buf)) > -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.close();
                    is.close();
                    //到主线程中显示PDF内容
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same renderer test as in onCreate, so tbsReaderView is non-null on
                            // this branch.
                            if(useTbsRenderView()) {
                                openPDFWithTbsRenderView(pdfFile);
                            } else {
                                openPDFWithPDFView(pdfFile);
                            }
                        }
                    });
                }catch (Exception e) { // 下载失败
                    e.printStackTrace();
                    // The exception message is appended to the toast text shown on the UI thread.
                    final String msg = "异常信息2为:" + (e == null ? null : e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isFinishing()) {
                                return;
                            }
                            CommonUtils.toast("无法打开文件2," + msg);
                        }
                    });
                }
                // Queued after both the success and the failure path, so the spinner closes either
                // way unless the activity is finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isFinishing()) {
                            return;
                        }
                        loadingDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * 使用X5内核打开PDF
     * （部分不兼容机型回退到pdfView渲染）
     */
    private void openPDFWithTbsRenderView(File pdfFile) {
        // The reader takes a Bundle holding the file path and a temp folder on external storage;
        // the folder is created if missing and a failed mkdirs is only logged.
        String tbsReaderTemp = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";
        File bsReaderTemp = new File(tbsReaderTemp);

        if(!bsReaderTemp.exists()){
            Log.d("READER", "准备创建/storage/emulated/0/TbsReaderTemp！！");
            boolean mkdir = bsReaderTemp.mkdirs();
            if(!mkdir){
                Log.d("READER", "创建/storage/emulated/0/TbsReaderTemp失败！！！！！");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", pdfFile.toString());
        bundle.putString("tempPath", Environment.getExternalStorageDirectory() + "/TbsReaderTemp");

        // preOpen with "pdf" reports whether the reader can open this type; false takes the
        // PDFView fallback.
        boolean result = tbsReaderView.preOpen("pdf", false);
        if(result) {
            tbsReaderView.openFile(bundle);
        }else {
            // The reader's container lies over pdfView, so it is taken away.
            tbsReaderViewContainer.setVisibility(View.GONE);
            openPDFWithPDFView(pdfFile);
        }
    }

    /**
     * 使用PDFView渲染
     */
    private void openPDFWithPDFView(File pdfFile) {
        // X5 打不开时也走这里, 此时 pdfView 还是隐藏的
        pdfView.setVisibility(View.VISIBLE);
        // Loads the local file with annotation rendering and antialiasing, night mode off.
        pdfView.fromFile(pdfFile).enableAnnotationRendering(true).enableAntialiasing(true).nightMode(false).load();
    }


    /**
     * Required by TbsReaderView.ReaderCallback; reader events are ignored.
     */
    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }


}
