// Stand-in for the Megvii (Face++) idcardlib helper class com.megvii.idcardlib.util.Util
// (only the toast helper the app calls).
package com.megvii.idcardlib.util;

import android.content.Context;
import android.widget.Toast;

public class Util {

    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
