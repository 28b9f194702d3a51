/*
 * Handles push broadcasts by their action string, logging each one with a dump of its extras; most
 * actions only log, and opening a notification routes the user. When logged in, a foreground
 * HomeWebActivity returned by peekEndActivity is told on its UI thread to flag a new notice and
 * forward to the notice page. Otherwise HomeWebActivity is started with the notification's extras,
 * or HomeNoLoginActivity when logged out. Any exception during handling is caught and dropped.
 */
package com.quarivo.jpushdemo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.HomeNoLoginActivity;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.utils.ActivityController;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null bundle makes printBundle throw here, so the catch below silently ends
            // handling of that broadcast.
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            // The registration ID is only logged, not stored or forwarded.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // getInt yields 0 when the ID is absent.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
                // Only this branch changes app state; every other branch just logs.
                processNoticeOpened(context, intent);
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the extra is missing.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            // 忽略处理广播时的任何异常
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Reads two known keys with typed getters, expands the JSON extra into one line per entry,
        // and prints every other value through the generic get.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing extra adds no line at all.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // Each entry keeps the outer key, so extra {"a":"1"} appends
                        // key:cn.jpush.android.EXTRA, value: [a - 1].
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A non-JSON extra contributes nothing, and the loop moves on to the next key.
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }

        }
        return sb.toString();
    }


    /**
     * Only logs; the bundle is never read.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        Log.e(TAG, "processCustomMessage send msg to MainActivity");
    }

    /**
     * 如果出借人在后台时收到,则关闭其他的页面,并置顶登录页或者主页
     */
    private void processNoticeOpened(Context l_context, Intent intent) {
        //如果出借人已经登录了,那么关闭其他的页面,并置顶当前的主页并且加载已经点开的消息;
        final Bundle extras = intent.getExtras();
        // Login state picks the target: the home web page when logged in, the no-login page
        // otherwise.
        if (CacheManager.me().isLogin()) {
            Activity activity = ActivityController.me().peekEndActivity();
            // The existing page is reused only if it is the activity peekEndActivity returns, is a
            // HomeWebActivity, and reports itself in the foreground.
            if (null != activity && (activity instanceof HomeWebActivity) && HomeWebActivity.getIsForeground()) {
                // Both calls are posted to that activity's UI thread, flagging a new notice before
                // forwarding to the notice page.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((HomeWebActivity) activity).setNewNotice(true);
                        ((HomeWebActivity) activity).tryForwardNoticePage();
                    }
                });
            } else {
                Intent i = new Intent(l_context, HomeWebActivity.class);
                // Adds the KEY_NOTICE_PAGE marker "NoticeClick" alongside the push extras; a null
                // extras bundle would throw here and be swallowed by the catch in onReceive.
                extras.putString(BaseActivity.KEY_NOTICE_PAGE, "NoticeClick");
                i.putExtras(extras);
                // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
                // finishes activities above an existing instance in its task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                l_context.startActivity(i);
            }
        } else {
            // Logged-out users get the no-login page with the same extras but no notice-page
            // marker.
            Intent i = new Intent(l_context, HomeNoLoginActivity.class);
            i.putExtras(extras);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            l_context.startActivity(i);
        }
    }
}
