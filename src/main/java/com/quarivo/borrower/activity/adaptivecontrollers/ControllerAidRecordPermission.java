/*
 * Reports to the web page whether the app may record audio. Every reply is built by buildParamAid
 * and sent as JSON under AID_036_CHECK_PERMISSION_RECORD to both web views of a HomeWebActivity.
 * receive answers at once or requests RECORD_AUDIO. After a request, the answer waits for
 * onPermissionsGranted or onPermissionsDenied.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.google.gson.Gson;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioHelper;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidRecordPermission;

import java.util.List;

public class ControllerAidRecordPermission extends ControllerBase<ParamAidRecordPermission> {
	public ControllerAidRecordPermission(Activity context) {
		super(context);
	}

	@Override
	public void send(final String bean) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity != null && activity instanceof HomeWebActivity) {
					ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_036_CHECK_PERMISSION_RECORD, bean);
					ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_036_CHECK_PERMISSION_RECORD, bean);
				}
			}
		});
	}

	/**
	 * Replies at once only when no rationale is needed and permission is held. Otherwise
	 * RECORD_AUDIO is requested with code 10004. A grant or a denial replies through
	 * onPermissionsGranted or onPermissionsDenied.
	 */
	@Override
	public void receive(String aid, String data) {
		boolean hasPermission = RecordAudioHelper.hasRecordPermissions(activity);
		boolean shouldTip = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
		// shouldShowRequestPermissionRationale is true after an earlier denial where "don't ask
		// again" was not chosen. In that case the request is repeated even though hasPermission
		// was already read, and no reply is sent until a callback fires.
		if (shouldTip) {
			// 需要向用户弹出提示框
			RecordAudioHelper.requestRecordPermissions(activity, 10004);
			return;
		}
		if (hasPermission) {
			// 已有权限，直接返回结果
			send(new Gson().toJson(buildParamAid()));
		} else {
			RecordAudioHelper.requestRecordPermissions(activity, 10004);
		}
	}

	private ParamAidRecordPermission buildParamAid() {
		// The permission state is read again here rather than reused from receive. This way a
		// callback reports the state after the user's choice.
		boolean hasPermission = RecordAudioHelper.hasRecordPermissions(activity);
		ParamAidRecordPermission tag = new ParamAidRecordPermission();
		// 录音权限 是否允许录音, "1"允许 "0"不允许
		tag.auth = hasPermission ? "1" : "0";
		return tag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		send(new Gson().toJson(buildParamAid()));
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		// A denial replies exactly like a grant. The auth value comes from the current permission
		// check, not from which callback fired.
		send(new Gson().toJson(buildParamAid()));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	}

	public void requestPermission() {

	}
}
