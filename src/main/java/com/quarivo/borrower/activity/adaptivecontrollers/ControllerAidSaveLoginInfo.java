/*
 * Handles the save-login-info message and replies with the cached login state. receive parses
 * non-null data into ParamAidSaveLoginInfo and stores it with setParam. It then builds a new
 * ParamAidSaveLoginInfo from CacheManager and sends it as JSON under AID_000_SAVELOGININFO to both
 * web views. Last, it has a fresh ControllerAidDeviceInfo handle AID_016_DEVICEINFO with null
 * data.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidSaveLoginInfo;

import java.util.List;

public class ControllerAidSaveLoginInfo extends ControllerBase<ParamAidSaveLoginInfo> {
	public ControllerAidSaveLoginInfo(Activity context) {
		super(context);
	}

	@Override
	public void send(final String bean) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity != null && activity instanceof HomeWebActivity) {
					ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_000_SAVELOGININFO, bean);
					ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_000_SAVELOGININFO, bean);
				}
			}
		});
	}

	@Override
	public void receive(String aid, String data) {
		Gson gson = new Gson();
		// Null data skips parsing, but the reply below is still built and sent.
		if (data != null) {
			ParamAidSaveLoginInfo param = gson.fromJson(data, ParamAidSaveLoginInfo.class);
			setParam(param);
		}
		// The reply is filled only from CacheManager. None of the parsed param's fields are copied
		// into it.
		ParamAidSaveLoginInfo tag = new ParamAidSaveLoginInfo();
		tag.mobile = CacheManager.me().getMobno();
		tag.token = CacheManager.me().getToken();
		tag.userId = CacheManager.me().getUserId();
		tag.isAuditUser = CacheManager.me().getIsAuditUser();
		tag.userName = CacheManager.me().getUserName();
		tag.clerkId = CacheManager.me().getClerkId();
		send(new Gson().toJson(tag));
		// This runs after the login reply has been handed to send. The new controller gets the
		// same activity and null data.
		new ControllerAidDeviceInfo(activity).receive(ConstVuePage.AID_016_DEVICEINFO, null);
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
