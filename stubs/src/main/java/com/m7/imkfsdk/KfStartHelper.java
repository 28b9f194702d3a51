// Stand-in for the customer-service chat SDK's starter (com.m7.imkfsdk.KfStartHelper).
// It connects to no chat service: initSdkChat opens the plain chat screen com.m7.imkfsdk.MainActivity
// and hands it the title and ids it is given as intent extras.
package com.m7.imkfsdk;

import android.app.Activity;
import android.content.Intent;

public class KfStartHelper {

    private final Activity activity;

    public KfStartHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the chat screen.
     *
     * @param accessId the chat service access id
     * @param title    the chat title
     * @param userId   the chat user id (the app passes userId + caseId)
     */
    public void initSdkChat(String accessId, String title, String userId) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(MainActivity.KEY_ACCESS_ID, accessId);
        intent.putExtra(MainActivity.KEY_CASEKEFU_INFO_TITLE, title);
        intent.putExtra(MainActivity.KEY_CHAT_USERID, userId);
        activity.startActivity(intent);
    }
}
