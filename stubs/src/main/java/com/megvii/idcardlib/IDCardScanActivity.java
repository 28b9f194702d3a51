// Stand-in for the Megvii (Face++) ID-card scanner screen com.megvii.idcardlib.IDCardScanActivity.
// There is no camera and no card detection: the scanner returns the image it is given.
//
// The image is given by the Java system property "quarivo.idcard.image", the path of an image file
// (JPEG). When the screen opens it reads that file and finishes at once with RESULT_OK and the file's
// bytes, unchanged, in the extra "idcardImg" (byte[]). If the property is not set or the file cannot
// be read, it finishes with RESULT_CANCELED (as when the user backs out of the scanner).
// The input extras "side" (int, 0 front / 1 back) and "isvertical" (boolean) are accepted and ignored.
package com.megvii.idcardlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IDCardScanActivity extends Activity {

    private static final String TAG = "IDCardScanActivity";

    /**
     * The system property naming the image file this scanner returns.
     */
    public static final String PROPERTY_IMAGE = "quarivo.idcard.image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] image = readImage(System.getProperty(PROPERTY_IMAGE));
        if (image != null && image.length > 0) {
            Intent data = new Intent();
            data.putExtra("idcardImg", image);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static byte[] readImage(String path) {
        if (path == null || path.length() == 0) {
            Log.w(TAG, "no image: system property " + PROPERTY_IMAGE + " is not set");
            return null;
        }
        File file = new File(path);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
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
