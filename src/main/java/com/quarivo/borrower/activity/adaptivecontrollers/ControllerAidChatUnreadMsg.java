/*
 * Reports unread chat counts to the page. receive reads the locally saved sessions through
 * queryUnreadMsg, which calls its callback synchronously before returning. The callback copies
 * userId, caseId, unreadCount and name of each session into a ParamAidChatUnreadMsgContent list
 * and sends the Gson JSON. send pushes it on the UI thread under AID_035 to both web views of a
 * HomeWebActivity. An empty session list still produces a reply, with an empty contents array.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.m7.imkfsdk.chat.CaseUserSessionId;
import com.m7.imkfsdk.chat.CasekefuInfoExt;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidChatUnreadMsg;
import com.quarivo.dtovue.ParamAidChatUnreadMsgContent;

import java.util.ArrayList;
import java.util.List;

/**
 * JS请求:查询聊天室未读消息。
 * 按一周内打开过的客服会话(userId+caseId)逐条回传未读条数。
 */
public class ControllerAidChatUnreadMsg extends ControllerBase<ParamAidChatUnreadMsg> {

    public ControllerAidChatUnreadMsg(Activity activity) {
        super(activity);
    }

    @Override
    public void receive(String key, String rawjson) {
        // Without an activity the saved sessions cannot be read, so no reply is sent at all.
        if (activity == null) {
            return;
        }
        // The callback runs before queryUnreadMsg returns, so the reply is built on the caller's
        // thread.
        queryUnreadMsg(new IChatUnreadMsgCallback() {
            @Override
            public void onSuccess(List<CaseUserSessionId> msgList) {
                ParamAidChatUnreadMsg param = new ParamAidChatUnreadMsg();
                // One entry per session, in the order readSessionIdValid returns them; each entry
                // is a plain field copy.
                param.contents = new ArrayList<>();
                for (CaseUserSessionId sessionId : msgList) {
                    ParamAidChatUnreadMsgContent content = new ParamAidChatUnreadMsgContent();
                    content.userId = sessionId.userId;
                    content.caseId = sessionId.caseId;
                    content.unreadCount = sessionId.unreadCount;
                    content.name = sessionId.name;
                    param.contents.add(content);
                }
                send(new Gson().toJson(param));
            }
        });
    }

    /**
     * 未读条数取自本地保存的会话记录(CasekefuInfoExt),过期一周的会话不在其中。
     */
    private void queryUnreadMsg(IChatUnreadMsgCallback callback) {
        callback.onSuccess(CasekefuInfoExt.readSessionIdValid(activity));
    }

    @Override
    public void send(final String jsonstr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a HomeWebActivity has the two web views; in any other activity the reply is
                // dropped.
                if (activity instanceof HomeWebActivity) {
                    ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_035_CHAT_UNREADMSG, jsonstr);
                    ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_035_CHAT_UNREADMSG, jsonstr);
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
