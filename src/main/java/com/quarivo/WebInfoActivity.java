/*
 * Shows one web page whose URL comes from the KEY_WEBINFO_URL extra of the launching intent.
 * initViews configures the WebView through CommonUtils and loads the URL, keeping clicked links
 * inside the same view and passing downloads to the system as ACTION_VIEW intents. The header back
 * box closes the screen, and onDestroy tears the WebView down before the base class.
 */
package com.quarivo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarivo.utils.CommonUtils;

public class WebInfoActivity extends BaseActivity {
    WebView webViewNative;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webinfo);

    }

    @Override
    public void initViews() {
        super.initViews();
        webViewNative=findViewById(R.id.webView);
        CommonUtils.configureNativeWebView(webViewNative);
        Intent intent=getIntent();
        if(intent==null)
        {
            return;
        }
        // A missing extra or an empty URL returns early, leaving the configured WebView blank with
        // no client or download listener attached.
        if(!intent.hasExtra(KEY_WEBINFO_URL))
        {
            return;
        }
        String url=intent.getStringExtra(KEY_WEBINFO_URL);
        if(url==null || url.length()==0)
        {
            return;
        }
        // Returning true after loadUrl keeps every clicked link inside this WebView instead of
        // letting it open elsewhere.
        webViewNative.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                System.out.println("---------------->download start shouldOverrideUrlLoading-->"+url);
                return true;
            }
        });
        webViewNative.loadUrl(url);
        // Nothing is saved here; the download URL goes to whatever app handles ACTION_VIEW, and a
        // failure such as no matching app is printed and ignored.
        webViewNative.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                if (url != null) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText(getString(R.string.app_name));
        // Back finishes the activity directly rather than stepping back through the WebView's
        // history.
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null only if initViews never reached findViewById; the cleanup runs before
        // super.onDestroy.
        if(webViewNative!=null)
        {
            CommonUtils.uninstallWebView(webViewNative);
        }
        super.onDestroy();


    }
}
