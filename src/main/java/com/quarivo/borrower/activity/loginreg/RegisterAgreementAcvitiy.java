/*
 * Shows the registration agreement in a screen whose header back button finishes the activity and
 * whose web view loads a bundled HTML page. The web view is configured through CommonUtils before
 * the page loads.
 */
package com.quarivo.borrower.activity.loginreg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import com.quarivo.BaseActivity;
import com.quarivo.R;
import com.quarivo.utils.CommonUtils;

public class RegisterAgreementAcvitiy extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register_agreement);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vtitle.setText("协议内容");
    }

    @Override
    public void initViews() {
        super.initViews();
        webView = findViewById(R.id.webView);
        CommonUtils.configureNativeWebView(webView);
        webView.loadUrl("file:///android_asset/wf_register_agreement.html");
    }
}
