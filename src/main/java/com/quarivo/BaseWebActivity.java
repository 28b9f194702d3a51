/*
 * Base activity that hosts one web view inside the layout's vframe container, preferring the view
 * from NativeWebHandleImpl.createWebView and falling back to a com.tencent.smtt WebView. Depending
 * on the created type it fills either webview or webViewNative, configures it through CommonUtils
 * and releases it in onDestroy. Static helpers let callers detect empty links and tel:/sms: URLs
 * and hand the latter to the system.
 */
package com.quarivo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.quarivo.utils.CommonUtils;
import com.quarivo.utils.bridge.NativeWebHandleImpl;

public class BaseWebActivity extends BaseActivity {
    public WebView webViewNative;
    public com.tencent.smtt.sdk.WebView webview;
    private RelativeLayout vframe;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initViews() {
        super.initViews();
        vframe=findViewById(R.id.vframe);

        View view=null;
        // If creation throws, a com.tencent.smtt WebView is tried; if that throws too, view stays
        // null and no web view is added.
        try{
            view= NativeWebHandleImpl.createWebView(this);
        }catch (Exception e){
            e.printStackTrace();

            try {
                view = new com.tencent.smtt.sdk.WebView(this);
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }

        if(view==null){
            return;
        }
        vframe.addView(view,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //初始化
        if(view instanceof com.tencent.smtt.sdk.WebView){
            // Exactly one of webview and webViewNative gets set here; the other stays null, and
            // onDestroy checks both.
            webview=(com.tencent.smtt.sdk.WebView) view;
            CommonUtils.configureWebView(webview);
        }
        else{
            webViewNative=(WebView)view;
            CommonUtils.configureNativeWebView(webViewNative);
        }

    }
    /**
     * Only null, "" and the exact string "javascript:;" count as empty.
     */
    public static boolean isEmptyLinkHref(String url){
        return url==null || url.length()==0 || url.equals("javascript:;");
    }

    /**
     * Prefix checks are case-sensitive: "tel:123" returns true, while "TEL:123" and " tel:123"
     * return false.
     */
    public static boolean isTelOrSmsMsg(String url){
        if(url!=null){
            if(url.startsWith("sms:"))return true;
            if(url.startsWith("tel:"))return true;
        }
        return false;
    }


    //处理电话，短信
    public static void forwardTelOrSms(final Activity activity, final String url){
        // Work is posted to the UI thread, so callers on other threads may use it; a failure such
        // as no app handling the ACTION_VIEW intent is caught and printed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (url != null) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }
    @Override
    protected void onDestroy() {
        // Web views are released before super.onDestroy(); a null field means that kind was never
        // created.
        if(webview!=null){
            CommonUtils.uninstallWebView(webview);
        }

        if(webViewNative!=null){
            CommonUtils.uninstallWebView(webViewNative);
        }
        super.onDestroy();
    }
}
