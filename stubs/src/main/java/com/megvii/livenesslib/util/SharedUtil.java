// Stand-in for the Megvii (Face++) livenesslib helper class com.megvii.livenesslib.util.SharedUtil:
// a small SharedPreferences store (here it only keeps the install UUID that ConUtil hands out).
package com.megvii.livenesslib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtil {

    private static final String FILE_NAME = "megvii_liveness_shared";
    private static final String KEY_UUID = "uuid";

    private final SharedPreferences preferences;

    public SharedUtil(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    String getUUID() {
        return preferences.getString(KEY_UUID, null);
    }

    void saveUUID(String uuid) {
        preferences.edit().putString(KEY_UUID, uuid).apply();
    }
}
