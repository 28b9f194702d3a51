/*
 * Recognises Alipay links by their scheme prefix and opens them in whichever app handles them,
 * showing a toast when none can.
 */
package com.quarivo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppOpenHelper {

    /**
     * 是否是支付宝支付
     */
    public static boolean isAlipayUrl(String u) {
        if (u == null) return false;
        // The prefix test is case-sensitive.
        if (u.startsWith("alipays")) {
            return true;
        }
        return false;
    }

    public static void openAlipay(Context context, String u) {
        if (AppOpenHelper.isAlipayUrl(u)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
                // NEW_TASK lets this start from a non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // Any failure to start the activity ends here, and non-Alipay links are ignored
                // silently.
                CommonUtils.toast("无法打开支付宝，请先安装");
            }
        }
    }
}
