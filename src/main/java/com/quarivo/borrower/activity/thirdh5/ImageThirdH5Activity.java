/*
 * Opens a web page from a ParamAidDownload extra under KEY_THIRD_DOWNLOAD in a configured WebView,
 * with a title, in-page link routing, system handling of sms:, tel: and download links, and
 * console logging. When share is "1" a vdownload icon is shown that opens the starting URL in an
 * outside viewer in a new task; otherwise the icon is hidden. After the WebView is set up,
 * initWatersView draws the waters text as faint diagonal rows into a bitmap kept in bitmapWaters
 * and shown in the vwaterimage view. onDestroy releases the WebView and then recycles that bitmap.
 */
package com.quarivo.borrower.activity.thirdh5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quarivo.BaseActivity;
import com.quarivo.R;
import com.quarivo.dtovue.ParamAidDownload;
import com.quarivo.utils.CommonUtils;

public class ImageThirdH5Activity extends BaseActivity {
    WebView webViewNative;
    ImageView vdownload;
    /**
     * Set by initWatersView, stays null when no waters text is given, and is recycled and nulled
     * in recycleBitmapWaters.
     */
    Bitmap bitmapWaters = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirdh5_image);
    }

    @Override
    public void initViews() {
        super.initViews();

        webViewNative = this.findViewById(R.id.webView);
        vdownload = this.findViewById(R.id.vdownload);


        CommonUtils.configureNativeWebView(webViewNative);


        Intent intent = this.getIntent();
        if(intent!= null && intent.hasExtra(KEY_THIRD_DOWNLOAD)){
            ParamAidDownload param = (ParamAidDownload)intent.getSerializableExtra(KEY_THIRD_DOWNLOAD);
            if(param == null) {
                return;
            } else {
                final String url = param.url;
                String title = param.title;
                if(title!=null && title.length()>0){
                    this.vtitle.setVisibility(View.VISIBLE);
                    this.vtitle.setText(title);
                }

                //share visible | gone
                String share = param.share;
                // Only the exact string "1" shows the icon; null or any other value hides it.
                if("1".equals(share)) {
                    //visible
                    vdownload.setVisibility(View.VISIBLE);
                    vdownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                if(url!=null) {
                                    Uri uri = Uri.parse(url);
                                    Intent it = new Intent();
                                    it.setAction(Intent.ACTION_VIEW);
                                    it.setData(uri);
                                    // The URL used is the page's starting url, not whatever page
                                    // the WebView has moved to since; any failure to start the
                                    // viewer is ignored.
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(it);
                                }
                            }catch (Exception e){
                            }

                        }
                    });
                } else {
                    //gone
                    vdownload.setVisibility(View.GONE);
                }
                webViewNative.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Empty or javascript:; links are dropped, and returning true keeps the
                        // WebView from navigating.
                        if(isEmptyLinkHref(url)){
                            System.out.println("系统链接空,里头有其他内容"+url);
                            return true ;
                        }
                        if(isTelOrSmsMsg(url)){
                            forwardTelOrSms(url);
                            return true;
                        }
                        // Other links, such as an https page, stay in this WebView rather than
                        // opening a browser.
                        view.loadUrl(url);
                        System.out.println("---------------->download start shouldOverrideUrlLoading-->"+url);
                        return true;
                    }
                });

                if(url!=null && url.length()>0) {
                    webViewNative.loadUrl(url);
                }

                webViewNative.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent,
                                                String contentDisposition, String mimetype,
                                                long contentLength) {
                        if(url!=null) {
                            try{
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });

                webViewNative.setWebChromeClient(new WebChromeClient(){
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        System.out.println("New-onConsoleMessage#"+consoleMessage.lineNumber()+"#"+consoleMessage.sourceId()+"#"+consoleMessage.message());
                        return super.onConsoleMessage(consoleMessage);
                    }
                    @Override
                    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                        System.out.println("Old-onConsoleMessage#"+lineNumber+"#"+sourceID+"#"+message);
                        super.onConsoleMessage(message, lineNumber, sourceID);
                    }
                });

                //水印文字
                initWatersView(param.waters);
            }
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();

        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageThirdH5Activity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy(){
        if(webViewNative!=null) {
            CommonUtils.uninstallWebView(webViewNative);
        }
        super.onDestroy();
        // The watermark bitmap is recycled only after the WebView is released and the base class
        // has done its own teardown.
        recycleBitmapWaters();
    }

    private boolean isEmptyLinkHref(String url){
        if(url == null || url.length()==0 || url.equals("javascript:;")){
            return true;
        }
        return false;
    }
    private boolean isTelOrSmsMsg(String url){
        if(url!=null){
            if(url.startsWith("sms:")) return true;
            if(url.startsWith("tel:")) return true;
        }
        return false;
    }
    private void forwardTelOrSms(final String url){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(url!=null){
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Runs on the UI thread because it finds and sets an ImageView; null or empty text leaves the
     * watermark view untouched and bitmapWaters null.
     */
    private void initWatersView(final String waters){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(waters==null) return;
                if(waters.length()==0) return;
                try{
                    String blank = "        ";
                    String temp = waters;
                    // Builds five copies separated by eight spaces, so one drawn row repeats the
                    // text across the rotated canvas.
                    for(int i=0;i<4;i++){
                        temp += blank + waters;
                    }

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int wmax = dm.widthPixels;
                    int hmax = dm.heightPixels;
                    // half of the screen diagonal
                    int imax = (int)(Math.sqrt(wmax*wmax+hmax*hmax))/2;
                    //字体大小
                    float fontN = 24f;
                    // 24sp is converted to pixels with the display metrics; at a scaled density of
                    // 3 this is 72px, and the paint below uses half, 36px, because the bitmap is
                    // later doubled back to 72px on screen.
                    fontN = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontN, dm);

                    ImageView waterImage = ImageThirdH5Activity.this.findViewById(R.id.vwaterimage);
                    // The square side imax is half the screen diagonal, cast to int before
                    // halving: on a 1080×1920 screen sqrt(4852800) ≈ 2202.9, cast to 2202, giving
                    // 1101. ALPHA_8 stores only alpha, so only the paint's opacity is kept.
                    Bitmap bmp = Bitmap.createBitmap(imax,imax,Bitmap.Config.ALPHA_8);
                    Canvas canvas = new Canvas(bmp);
                    // Rotating by -45 degrees about the centre tilts every row counterclockwise,
                    // so text rises from left to right; anything falling outside the square is
                    // clipped.
                    canvas.rotate(-45,imax/2,imax/2);
                    Paint pt = new Paint();
                    pt.setAntiAlias(true);
                    pt.setDither(true);
                    // Black with alpha 0x1A of 0xFF, about 10% opacity, so the watermark stays
                    // faint over the page.
                    pt.setColor(Color.parseColor("#1A000000"));
                    pt.setTextSize(fontN/2);
                    int baseline = 0;
                    // Row pitch is half of 130dp for the same doubling reason: at density 3, 390px
                    // halves to 195, so for imax 1101 rows sit at baselines 0, 195 … 975, six
                    // rows, ending up 390px apart after scaling.
                    int lineSpacing = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f, dm))/2;
                    while (baseline<imax){
                        canvas.drawText(temp,0,baseline,pt);
                        baseline += lineSpacing;
                    }
                    // Doubling makes the side equal to the full screen diagonal, 2202px in the
                    // example; because the size changes, createScaledBitmap returns a new bitmap,
                    // so recycling the small one next leaves the displayed one intact.
                    bitmapWaters = Bitmap.createScaledBitmap(bmp,imax*2,imax*2,true);

                    if(!bmp.isRecycled()){
                        bmp.recycle();
                    }
                    waterImage.setImageBitmap(bitmapWaters);
                }catch(Throwable e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Nulling the field after recycling makes a second call a no-op.
     */
    private void recycleBitmapWaters(){
        try{
            if(bitmapWaters!=null && !bitmapWaters.isRecycled()){
                bitmapWaters.recycle();
                bitmapWaters = null;
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
