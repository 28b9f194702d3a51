/*
 * Hosts an embedded WebView that opens the page whose address arrives in the launching intent
 * under KEY_WEBINFO_URL. initViews configures the WebView and stops, leaving it blank, when that
 * extra is missing or empty. Otherwise it installs a client that keeps ordinary links inside the
 * WebView while handing sms: and tel: links to the system. It also installs a download listener
 * that passes download addresses to an outside viewer. onDestroy tears the WebView down through
 * CommonUtils before the activity goes away.
 */
package com.quarivo.borrower.activity.rong360;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarivo.BaseActivity;
import com.quarivo.R;
import com.quarivo.utils.CommonUtils;

public class Rong360AuthorizeActivity extends BaseActivity {
    WebView webViewNative;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rong360);
    }


    @Override
    public void initViews() {
        super.initViews();
        webViewNative = findViewById(R.id.webView);
        CommonUtils.configureNativeWebView(webViewNative);

        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra(KEY_WEBINFO_URL)) {
            return;
        }
        String url = intent.getStringExtra(KEY_WEBINFO_URL);
        if (url == null || url.length() == 0) {
            return;
        }

        // Both branches return true, so the WebView never follows a link by itself: sms: and tel:
        // go out through an intent, and everything else is loaded here explicitly.
        webViewNative.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (isTelOrSmsMsg(url)) {
                    forwardTelOrSms(url);
                    return true;
                }
                view.loadUrl(url);
                System.out.println("---------------->download start shouldOverrideUrlLoading-->" + url);
                return true;
            }
        });

        webViewNative.loadUrl(url);
        webViewNative.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                // Any download is handed to whichever app handles ACTION_VIEW for that address;
                // failures such as no handler being found are only printed.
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

        vtitle.setText(getString(R.string.title_authorize_operator_rong360));
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null when initViews has not run, in which case the teardown is skipped.
        if (webViewNative != null) {
            CommonUtils.uninstallWebView(webViewNative);
        }
        super.onDestroy();
    }

    /**
     * Matching is by prefix and is case-sensitive, so "tel:123" matches but "TEL:123" does not.
     */
    private boolean isTelOrSmsMsg(String url) {
        if (url != null) {
            if (url.startsWith("sms:")) {
                return true;
            } else if (url.startsWith("tel:")) {
                return true;
            }
        }
        return false;
    }

    private void forwardTelOrSms(String url) {
        // Starts the dial or message intent on the UI thread; a failed start is printed and
        // swallowed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (url != null) {
                        Uri uri = Uri.parse(url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
