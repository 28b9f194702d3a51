/*
 * Relays a navigate-back-from-recording message. receive passes the incoming data string unchanged
 * to send. On the UI thread, send forwards it under AID_039_NAVBACK_FROM_RECORD to both web views
 * when the activity is a HomeWebActivity. The aid argument is not used.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dtovue.ParamAidNavbackFromRecord;

import java.util.List;

public class ControllerAidRecordNavback extends ControllerBase<ParamAidNavbackFromRecord> {
	public ControllerAidRecordNavback(Activity context) {
		super(context);
	}

	@Override
	public void send(final String bean) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Other activity types receive nothing, because the fields being written exist
				// only on HomeWebActivity.
				if (activity != null && activity instanceof HomeWebActivity) {
					ConstVuePage.send(((HomeWebActivity) activity).webview, ConstVuePage.AID_039_NAVBACK_FROM_RECORD, bean);
					ConstVuePage.send(((HomeWebActivity) activity).webViewNative, ConstVuePage.AID_039_NAVBACK_FROM_RECORD, bean);
				}
			}
		});
	}

	@Override
	public void receive(String aid, String data) {
		// No parsing or validation happens, so the payload reaches the pages exactly as it
		// arrived.
		send(data);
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
