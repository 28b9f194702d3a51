/*
 * Creates the system WebView and registers a handler on either the system or the X5 WebView under
 * the same JavaScript name, so page scripts reach native code the same way in both. Both overloads
 * do nothing when the view or handler is null.
 */
package com.quarivo.utils.bridge;

import android.app.Activity;
import android.webkit.WebView;

import com.quarivo.constants.ConstVuePage;

/**
 * H5 与客户端的桥: 创建 WebView, 并把客户端接口对象以 ConstVuePage.FEEDNATIVE_INTERFACE_NAME 注册给 JS
 */
public class NativeWebHandleImpl {

    /**
     * 创建系统 WebView; 失败时由调用方改用 X5 WebView
     */
    public static WebView createWebView(Activity activity) {
        // Nothing is caught here; any exception from the constructor reaches the caller.
        return new WebView(activity);
    }

    public static void installHybridHandler(com.tencent.smtt.sdk.WebView webView, NativeWebHandleImpl handler) {
        if (webView == null || handler == null) {
            return;
        }
        // Same registration as the system overload below; only the WebView type differs.
        webView.addJavascriptInterface(handler, ConstVuePage.FEEDNATIVE_INTERFACE_NAME);
    }

    public static void installHybridHandler(WebView webView, NativeWebHandleImpl handler) {
        if (webView == null || handler == null) {
            return;
        }
        webView.addJavascriptInterface(handler, ConstVuePage.FEEDNATIVE_INTERFACE_NAME);
    }
}
