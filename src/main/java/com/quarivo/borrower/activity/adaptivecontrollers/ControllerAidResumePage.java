/*
 * Answers a resume-page message. receive ignores its arguments and serializes a newly constructed
 * ParamAidResumePage with Gson. send then delivers that JSON on the UI thread under
 * AID_017_RESUMEPAGE to both webview and webViewNative, if the activity is a HomeWebActivity.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidResumePage;

import java.util.List;

public class ControllerAidResumePage extends ControllerBase<ParamAidResumePage> {
	public ControllerAidResumePage(Activity context) {
		super(context);
	}

	@Override
	public void send(final String bean) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With any other activity type the reply is not delivered.
				if (activity != null && activity instanceof HomeWebActivity) {
					ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_017_RESUMEPAGE, bean);
					ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_017_RESUMEPAGE, bean);
				}
			}
		});
	}

	@Override
	public void receive(String aid, String data) {
		// No field is set, so the JSON carries only the default values of ParamAidResumePage.
		ParamAidResumePage tag = new ParamAidResumePage();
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
}
