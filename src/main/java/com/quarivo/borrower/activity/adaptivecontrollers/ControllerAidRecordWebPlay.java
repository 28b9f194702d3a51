/*
 * Forwards a web-play request to the recording fragments. receive parses the payload into
 * ParamAidRecordWebPlay and stores it with setParam. On the UI thread it passes the parsed object
 * and the activity to RecordAudioFragmentHelper.replaceRecordFragmentVisitLog. Nothing is sent
 * back, since send and the permission callbacks are empty.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.borrower.activity.recordaudio.helpers.RecordAudioFragmentHelper;
import com.quarivo.dtovue.ParamAidRecordWebPlay;

import java.util.List;

public class ControllerAidRecordWebPlay extends ControllerBase<ParamAidRecordWebPlay> {
	public ControllerAidRecordWebPlay(Activity context) {
		super(context);
	}

	@Override
	public void send(String info) {

	}

	@Override
	public void receive(String aid, String data) {
		// Declared final so the runnable below can use the parsed object directly instead of
		// reading it back through getParam.
		final ParamAidRecordWebPlay param = new Gson().fromJson(data, ParamAidRecordWebPlay.class);
		setParam(param);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RecordAudioFragmentHelper.replaceRecordFragmentVisitLog(activity, param);
			}
		});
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
