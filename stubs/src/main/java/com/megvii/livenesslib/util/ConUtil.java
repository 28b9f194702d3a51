// Stand-in for the Megvii (Face++) livenesslib helper class com.megvii.livenesslib.util.ConUtil
// (only the members the app calls): a per-install random UUID and a toast helper.
package com.megvii.livenesslib.util;

import android.content.Context;
import android.widget.Toast;

public class ConUtil {

    /**
     * A random UUID made on first use and kept for the install (SharedUtil), so the same device
     * always gives the same value.
     */
    public static String getUUIDString(Context context) {
        SharedUtil sharedUtil = new SharedUtil(context);
        String uuid = sharedUtil.getUUID();
        if (uuid == null || uuid.length() == 0) {
            uuid = java.util.UUID.randomUUID().toString();
            sharedUtil.saveUUID(uuid);
        }
        return uuid;
    }

    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
