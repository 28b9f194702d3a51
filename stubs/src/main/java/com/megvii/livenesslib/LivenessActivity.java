// Stand-in for the Megvii (Face++) liveness screen com.megvii.livenesslib.LivenessActivity.
// There is no camera and no liveness detection: the screen returns the image it is given.
//
// The image is given by the Java system property "quarivo.liveness.image", the path of an image file
// (JPEG). When the screen opens it reads that file and finishes at once with RESULT_OK and:
//   "result": JSON text {"result":"<the app's string resource verify_success>"}
//   "images": a HashMap<String, byte[]> (Serializable) whose "image_best" and "image_env" are both the
//             file's bytes, unchanged
//   "delta":  "" (no detection data is produced)
// If the property is not set, the file cannot be read, or the app defines no string verify_success,
// it finishes with RESULT_CANCELED (as when the user backs out).
package com.megvii.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class LivenessActivity extends Activity {

    private static final String TAG = "LivenessActivity";

    /**
     * The system property naming the image file this screen returns.
     */
    public static final String PROPERTY_IMAGE = "quarivo.liveness.image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] image = readImage(System.getProperty(PROPERTY_IMAGE));
        int textId = getResources().getIdentifier("verify_success", "string", getPackageName());
        if (image == null || image.length == 0 || textId == 0) {
            if (textId == 0) {
                Log.w(TAG, "no string resource verify_success");
            }
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("result", getString(textId));

            HashMap<String, byte[]> images = new HashMap<>();
            images.put("image_best", image);
            images.put("image_env", image);

            Intent data = new Intent();
            data.putExtra("result", result.toString());
            data.putExtra("images", images);
            data.putExtra("delta", "");
            setResult(RESULT_OK, data);
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static byte[] readImage(String path) {
        if (path == null || path.length() == 0) {
            Log.w(TAG, "no image: system property " + PROPERTY_IMAGE + " is not set");
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "cannot read image " + path + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
