/*
 * Receives calls from page JavaScript, maps the message id to a MessageType, and forwards it with
 * its JSON parameters to CacheManager. The lookup runs on the calling thread. The notification is
 * posted through a main-looper Handler, so observers always run on the UI thread, in the order the
 * calls arrived.
 */
package com.quarivo.utils.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.message.MessageType;
import com.quarivo.utils.LogUtil;

/**
 * H5 调用客户端的接口: window.WFNativeHandler.feedRemote(aid, extra)
 * aid 为 ConstVuePage 中的消息编号, extra 为该消息参数的 JSON 字符串
 */
public class NativeWebHandleImplBorrower extends NativeWebHandleImpl {

    /**
     * Bound to the main looper at construction, so posts reach the UI thread whichever thread
     * created this object.
     */
    private final Handler uihd = new Handler(Looper.getMainLooper());

    /**
     * JS 线程调用; 消息转到主线程再分发给 CacheManager 的观察者(HomeWebActivity.update)
     */
    @JavascriptInterface
    public void feedRemote(String aid, final String extra) {
        LogUtil.println("H5消息" + aid + "," + extra);
        // A null result means the id is not recognized.
        final MessageType messageType = MessageType.filtMessageType(aid);
        //不认识的消息直接丢弃
        if (messageType == null) {
            return;
        }
        uihd.post(new Runnable() {
            @Override
            public void run() {
                // Catching Throwable keeps an observer failure from crashing the main thread; that
                // message is simply lost.
                try {
                    CacheManager.me().notifyMessage(messageType, extra);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }
}
