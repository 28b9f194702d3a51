/*
 * Shows the outcome of a liveness check. init reads the JSON string in the "result" extra and
 * compares its "result" field with the verify_success string. On a match it decodes the
 * "image_best" and "image_env" byte arrays from the serializable "images" map into two image views
 * and reveals their container; otherwise it hides the container. The static startActivity copies
 * the caller's Bundle into the launching Intent, so the caller must put the extras init expects
 * into that Bundle. imageVerify is separate from this display path: it builds a multipart form
 * from captured images and a delta string, posts it, and logs the reply.
 */
package com.quarivo.borrower.activity.rongocr.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarivo.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RongLiveOriginResultActivity extends Activity {

    private ImageView bestImage;
    private ImageView envImage;
    private LinearLayout ll_result_image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain ll_result_image, iv_best and iv_env, because init looks them up
        // right after this call.
        setContentView(R.layout.activity_ronglive_origin_result);
        init();
    }

    private void init() {
        this.ll_result_image = findViewById(R.id.ll_result_image);
        bestImage = findViewById(R.id.iv_best);
        envImage = findViewById(R.id.iv_env);
        Intent intent = getIntent();
        // getExtras returns null when the Intent carries no extras, and then the next line throws,
        // so the activity has to be launched with a Bundle.
        Bundle bundle = intent.getExtras();
        String result = bundle.getString("result"); // 活体检测后台服务返回的json格式的string
        boolean isSuccess = true;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultString = jsonObject.getString("result");
            Resources res = getResources();
            // Success is a plain string equality against the verify_success resource, so any other
            // value, including one that differs only in case, takes the hide branch.
            isSuccess = resultString.equals(res.getString(R.string.verify_success));
            if (isSuccess) {
                String delta = bundle.getString("delta"); // 活体检测后台服务返回的aes格式的uuid string
                // The unchecked cast expects a Map from String to byte arrays. A missing extra
                // leaves images null, and the containsKey call below then throws an exception that
                // the JSONException handler does not catch.
                Map<String, byte[]> images = (Map<String, byte[]>) bundle.getSerializable("images");
                Bitmap bestBitmap;
                if (images.containsKey("image_best")) {
                    byte[] imageBest = images.get("image_best");
                    // Null and empty arrays are skipped, so BitmapFactory is never asked to decode
                    // zero bytes.
                    if (imageBest != null && imageBest.length > 0) {
                        bestBitmap = BitmapFactory.decodeByteArray(imageBest, 0, imageBest.length);
                        bestImage.setImageBitmap(bestBitmap);
                    }
                }
                if (images.containsKey("image_env")) {
                    byte[] imageEnv = images.get("image_env");
                    if (imageEnv != null && imageEnv.length > 0) {
                        // The local bestBitmap is reused for the environment frame, but iv_best
                        // already holds the earlier bitmap, so reassigning the local does not
                        // change it.
                        bestBitmap = BitmapFactory.decodeByteArray(imageEnv, 0, imageEnv.length);
                        envImage.setImageBitmap(bestBitmap);
                    }
                }
                // The row is shown after both decode steps even when neither key was present, and
                // in that case both image views keep their layout defaults.
                this.ll_result_image.setVisibility(View.VISIBLE);
            } else {
                this.ll_result_image.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are added in this order: identity text, optional reference photo, delta, credentials,
     * comparison options, then one stream per images entry. Each image part is named by its map
     * key, for example image_best.
     */
    public void imageVerify(final Map<String, byte[]> images, final String delta) {
        RequestParams params = new RequestParams();
        // 以下为测试用的身份证姓名与身份证号，请更换为自己业务身份证真实的姓名和身份证号
        params.put("name", "身份证姓名");
        params.put("idcard", "身份证号码");
        try {
            // If the file cannot be opened, the exception is swallowed and the request goes out
            // without image_ref1.
            params.put("image_ref1", new FileInputStream(new File("image_idcard")));
        } catch (Exception e) {
        }
        params.put("delta", delta); // meglive SDK返回的delta
        params.put("api_key", "API_KEY");
        params.put("api_secret", "API_SECRET");
        params.put("comparison_type", "1");
        params.put("face_image_type", "meglive");
        for (Map.Entry<String, byte[]> entry : images.entrySet()) {
            params.put(entry.getKey(), new ByteArrayInputStream(entry.getValue()));
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();
        // AsyncHttpClient runs the post off the calling thread and later calls the handler, so
        // this method returns at once with no result.
        httpClient.post("https://api.megvii.com/faceid/v2/verify", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String result = new String(response);
                Log.i("result", "verify成功：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A top-level "error" key skips all score parsing. Otherwise result_faceid and
                    // face_genuineness are required, and a missing one throws into the outer
                    // JSONException catch.
                    if (!jsonObject.has("error")) {
                        double confidence = jsonObject.getJSONObject("result_faceid").getDouble("confidence");
                        JSONObject thresholds = jsonObject.getJSONObject("result_faceid").getJSONObject("thresholds");
                        double threshold1 = thresholds.getDouble("1e-3");
                        double threshold2 = thresholds.getDouble("1e-4");
                        double threshold3 = thresholds.getDouble("1e-5");

                        // result_ref1 has its own try, so a reply without a reference-photo block
                        // still goes on to read face_genuineness.
                        try {
                            JSONObject result_ref = jsonObject.getJSONObject("result_ref1");
                            double confidence_ref = result_ref.getDouble("confidence");
                            double threshold1_ref = result_ref.getJSONObject("thresholds").getDouble("1e-3");
                            double threshold2_ref = result_ref.getJSONObject("thresholds").getDouble("1e-4");
                            double threshold3_ref = result_ref.getJSONObject("thresholds").getDouble("1e-5");
                        } catch (Exception e) {
                        }

                        // 翻拍及合成照判断
                        JSONObject face_genuineness = jsonObject.getJSONObject("face_genuineness");
                        double mask_confidence = face_genuineness.getDouble("mask_confidence");
                        double mask_threshold = face_genuineness.getDouble("mask_threshold");
                        double screen_replay_confidence = face_genuineness.getDouble("screen_replay_confidence");
                        double screen_replay_threshold = face_genuineness.getDouble("screen_replay_threshold");
                        double synthetic_face_confidence = face_genuineness.getDouble("synthetic_face_confidence");
                        double synthetic_face_threshold = face_genuineness.getDouble("synthetic_face_threshold");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                // Only a fixed message is logged; the status code, body and throwable are not
                // recorded.
                Log.i("result", "verify失败");
            }
        });

    }

    /**
     * The Bundle becomes the Intent extras, so it must hold "result", and on success also
     * "images", for init to work.
     */
    public static void startActivity(Context context, Bundle b) {
        Intent intent = new Intent(context, RongLiveOriginResultActivity.class);
        intent.putExtras(b);
        context.startActivity(intent);
    }
}
