/*
 * Serves a small key-value store for the web pages, backed by CacheSharePreference. receive parses
 * the request inside runOnUiThread and dispatches on the op string. Only a read produces a reply,
 * which send pushes to both web views of a HomeWebActivity under AID_021_KVCACHE. A save, remove
 * or clear sends nothing back to the page.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.model.CacheSharePreference;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidKVCache;

import java.util.List;

/**
 *
 * key-value 对的缓存映射帮助处理类，用于页面间简单的跨页面缓存。
 * */
public class ControllerAidKVCache extends ControllerBase<ParamAidKVCache> {

    public ControllerAidKVCache(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void receive(String type, final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing and the reply both use OKHttpUtils.newGson(), so they share whatever
                // settings it applies. Malformed JSON throws inside the Runnable rather than in
                // the caller of receive.
                ParamAidKVCache param = OKHttpUtils.newGson().fromJson(data,ParamAidKVCache.class);
                // A request is dropped when it is null or when op or key is null or empty. The key
                // must be non-empty even for op "3", so {"op":"3","key":""} does nothing. An
                // unknown op such as "5" is also ignored without a reply.
                if(param != null && param.op != null && param.key != null && param.op.length() > 0 && param.key.length() > 0){
                    if("4".equals(param.op)){			// 设置缓存
                        CacheSharePreference.kvScriptSave(activity,param.key,param.val);
                    }else if("2".equals(param.op)){		// 移出指定的缓存key
                        CacheSharePreference.kvScriptRemove(activity,param.key);
                    }else if("3".equals(param.op)){		// 清空缓存
                        CacheSharePreference.kvScriptClear(activity,param.key);
                    }else if("1".equals(param.op)){		// 获取指定缓存key的值。
                        String val = CacheSharePreference.kvScriptLoad(activity,param.key);
                        // The reply echoes op and key beside the loaded value. For example,
                        // {"op":"1","key":"k"} produces {"op":"1","key":"k","val":<value
                        // kvScriptLoad returned>}.
                        ParamAidKVCache result = new ParamAidKVCache();
                        result.op = param.op;
                        result.key = param.key;
                        result.val = val;
                        // 跨页面发送接收到的内容指令值
                        ControllerAidKVCache.this.send(OKHttpUtils.newGson().toJson(result));
                    }
                }
            }
        });
    }

    @Override
    public void send(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // send posts again through runOnUiThread even when called from receive's Runnable.
                // webViewNative receives the message before webview, and a host that is not a
                // HomeWebActivity gets no reply.
                if(activity != null && activity instanceof HomeWebActivity){
                    // 此类型主要是用于跨页面的发送需要。
                    ConstVuePage.send(((HomeWebActivity)activity).webViewNative,ConstVuePage.AID_021_KVCACHE,data);
                    ConstVuePage.send(((HomeWebActivity)activity).webview,ConstVuePage.AID_021_KVCACHE,data);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
