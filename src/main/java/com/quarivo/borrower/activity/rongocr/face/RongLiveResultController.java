/*
 * Turns the extras returned by the liveness screen into one of two callbacks. init copies every
 * Bundle entry into a map and serializes it to JSON with the app's Gson. It then checks the
 * "result" JSON field against verify_success and takes "image_best" from the "images" map. With a
 * usable image it calls uploadBestImageWithSuccess with those bytes and that JSON; otherwise it
 * calls retryWithError. init stores the context and handler that the dispatch helpers read, so it
 * must run first, and imageVerify is an independent helper that posts images and logs the reply.
 */
package com.quarivo.borrower.activity.rongocr.face;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarivo.R;
import com.quarivo.borrower.network.OKHttpUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RongLiveResultController {
	
	/**
	 * The callbacks run synchronously on the thread that called init, and each init call that
	 * returns normally fires exactly one of them when a handler is set.
	 */
	public interface OnLiveResultHandler {
		public void retryWithError();
		/**
		 * 上传成功
		 * @param imageBest 最好的照片
		 * @param jsonResult 活体识别结果json字段
		 */
		public void uploadBestImageWithSuccess(byte[] imageBest,String jsonResult);
	}
	
	Activity context = null;
	OnLiveResultHandler resultHandler;
	
	public void init(Activity context, Bundle bundle, OnLiveResultHandler resultHandler) {
		this.context = context;
		this.resultHandler = resultHandler;
		String result = bundle.getString("result");//活体检测后台服务返回的json格式的string
		Set<String> keySet = bundle.keySet();
		// Every extra is copied, including the images map, so Gson also serializes the byte arrays
		// into resultJson. The success callback receives this JSON, not the raw result string.
		Map<String,Object> map  = new HashMap<>();
		for(String key:keySet){
			map.put(key,bundle.get(key));
		}
		String resultJson = OKHttpUtils.newGson().toJson(map);
		System.out.println("系统到resultJson为"+resultJson);
		// isSuccess starts false, so any exception while parsing, or a missing "result" key, ends
		// in the failure callback.
		boolean isSuccess = false;
		byte[] bytesBest = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String resultString = jsonObject.getString("result");
			Resources res = context.getResources();
			isSuccess = resultString.equals(res.getString(R.string.verify_success));
			if (isSuccess) {
				// If "images" is missing, containsKey throws after isSuccess has already become
				// true. bytesBest stays null, so the check below still takes the failure path.
				Map<String, byte[]> images = (Map<String, byte[]>) bundle.getSerializable("images");
				// 最佳一帧的抠图照片
				if (images.containsKey("image_best")) {
					bytesBest = images.get("image_best");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: a matching result with an empty image_best array leaves isSuccess true but
		// fails the length test, so retryWithError is called.
		if (isSuccess && ( bytesBest != null && bytesBest.length > 0)) {
			dispatchLiveSuccess(bytesBest,resultJson);
		} else {
			dispatchLiveFailure();
		}
	}

	/**
	 * Builds the same form as the activity's imageVerify, with each images entry sent as an upload
	 * part under its map key. The post returns immediately, and the reply is handled on a
	 * callback.
	 */
	public void imageVerify(final Map<String, byte[]> images, final String delta) {
		RequestParams params = new RequestParams();
		// 以下为测试用的身份证姓名与身份证号，请更换为自己业务身份证真实的姓名和身份证号
		params.put("name", "身份证姓名");
		params.put("idcard", "身份证号码");
		try {
			// If the file cannot be opened, the exception is swallowed and the form is sent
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
		httpClient.post("https://api.megvii.com/faceid/v2/verify", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String result = new String(response);
				Log.i("result", "verify成功：" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A top-level "error" key skips score parsing; otherwise a missing
					// result_faceid or face_genuineness throws into the JSONException catch.
					if (!jsonObject.has("error")) {
						double confidence = jsonObject.getJSONObject("result_faceid").getDouble("confidence");
						JSONObject thresholds = jsonObject.getJSONObject("result_faceid").getJSONObject("thresholds");
						double threshold1 = thresholds.getDouble("1e-3");
						double threshold2 = thresholds.getDouble("1e-4");
						double threshold3 = thresholds.getDouble("1e-5");
						// Kept in its own try so that a reply without result_ref1 still reaches
						// the face_genuineness reads.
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
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				Log.i("result", "verify失败");
			}
		});
	}
	
	/**
	 * With a null handler the outcome is dropped silently; the same holds for dispatchLiveFailure.
	 */
	private void dispatchLiveSuccess(byte[] byte1,String jsonResult) {
		if(resultHandler != null) {
			resultHandler.uploadBestImageWithSuccess(byte1,jsonResult);
		}
	}
	
	private void dispatchLiveFailure() {
		if (resultHandler != null) {
			resultHandler.retryWithError();
		}
	}
}
