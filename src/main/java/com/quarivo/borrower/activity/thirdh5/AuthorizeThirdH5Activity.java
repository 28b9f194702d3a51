/*
 * Opens a web page passed in the ParamAidThirdH5 extra under KEY_THIRD_H5 inside a configured
 * WebView, and shows the title when one is given. Link clicks go through isEmptyLinkHref and
 * isTelOrSmsMsg: empty and placeholder links are dropped, sms: and tel: links are handed to the
 * system through forwardTelOrSms, and every other link loads in the same WebView. Downloads are
 * passed to the system as ACTION_VIEW intents and page console output is printed. The back box
 * finishes the activity, and onDestroy releases the WebView through CommonUtils before the base
 * class tears down.
 */
package com.quarivo.borrower.activity.thirdh5;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarivo.BaseActivity;
import com.quarivo.R;
import com.quarivo.dtovue.ParamAidThirdH5;
import com.quarivo.utils.CommonUtils;

public class AuthorizeThirdH5Activity extends BaseActivity{
    /**
     * Assigned only in initViews, which is why onDestroy checks it for null.
     */
    WebView webViewNative;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views are looked up and wired in initViews.
        setContentView(R.layout.activity_thirdh5);
    }

    @Override
    public void initViews() {
        super.initViews();

        webViewNative = this.findViewById(R.id.webView);
        CommonUtils.configureNativeWebView(webViewNative);

        Intent intent = this.getIntent();
        // Without the extra, or if it deserializes to null, the WebView stays configured but
        // blank, with no clients and no title.
        if(intent!= null && intent.hasExtra(KEY_THIRD_H5)){
            ParamAidThirdH5 param = (ParamAidThirdH5)intent.getSerializableExtra(KEY_THIRD_H5);
            if(param == null) {
                return;
            } else {
                final String url = param.url;
                String title = param.title;
                if(title!=null && title.length()>0){
                    this.vtitle.setVisibility(View.VISIBLE);
                    this.vtitle.setText(title);
                }

                webViewNative.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true means the WebView itself doesn't navigate, so an empty or
                        // javascript:; link does nothing.
                        if(isEmptyLinkHref(url)){
                            System.out.println("系统链接空,里头有其他内容"+url);
                            return true ;
                        }
                        if(isTelOrSmsMsg(url)){
                            forwardTelOrSms(url);
                            return true;
                        }
                        // Any other link, such as an https page, loads into this same WebView
                        // rather than an outside browser, and returning true stops the default
                        // handling.
                        view.loadUrl(url);
                        System.out.println("---------------->download start shouldOverrideUrlLoading-->"+url);
                        return true;
                    }
                });

                // A null or empty url loads nothing, though the download and console handlers
                // below are still installed.
                if(url!=null && url.length()>0) {
                    webViewNative.loadUrl(url);
                }

                webViewNative.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent,
                                                String contentDisposition, String mimetype,
                                                long contentLength) {
                        // Any download link is offered to whatever app views that URI; a failure
                        // such as no matching app is printed instead of crashing the screen.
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
            }
        }
    }

    @Override
    protected void initHeader() {
        super.initHeader();

        vbackbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AuthorizeThirdH5Activity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy(){
        if(webViewNative!=null) {
            CommonUtils.uninstallWebView(webViewNative);
        }
        super.onDestroy();
    }

    private boolean isEmptyLinkHref(String url){
        // Only the exact string javascript:; counts as a placeholder, so a link like
        // javascript:void(0) is not treated as empty and gets loaded.
        if(url == null || url.length()==0 || url.equals("javascript:;")){
            return true;
        }
        return false;
    }
    private boolean isTelOrSmsMsg(String url){
        if(url!=null){
            // Prefix checks are case-sensitive, so SMS: or TEL: fall through to the normal in-page
            // load.
            if(url.startsWith("sms:")) return true;
            if(url.startsWith("tel:")) return true;
        }
        return false;
    }
    private void forwardTelOrSms(final String url){
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the intent is always started from the UI thread.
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

}
