/*
 * Tells the web page whether a recording is in progress. receive ignores its arguments and sets
 * ParamAidCheckRecording.isRecording to "1" when RecordDragViewController reports running, else
 * "0". It serializes this with Gson and passes it to send. send delivers the JSON on the UI thread
 * under AID_037_CHECK_RECORDING to both web views of a HomeWebActivity.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.recordaudio.players.RecordDragViewController;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidCheckRecording;

import java.util.List;

public class ControllerAidRecordCheck extends ControllerBase<ParamAidCheckRecording> {
	public ControllerAidRecordCheck(Activity context) {
		super(context);
	}

	@Override
	public void send(final String bean) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The cast below needs this check. With any other activity type the reply is
				// silently dropped.
				if (activity != null && activity instanceof HomeWebActivity) {
					// The same JSON goes to both webview and webViewNative.
					ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_037_CHECK_RECORDING, bean);
					ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_037_CHECK_RECORDING, bean);
				}
			}
		});
	}

	@Override
	public void receive(String aid, String data) {
		ParamAidCheckRecording tag = new ParamAidCheckRecording();
		// 是否正在录制
		tag.isRecording = RecordDragViewController.getInstance().isRunning() ? "1" : "0";
		send(new Gson().toJson(tag));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
	}

	public void requestPermission() {

	}
}
