/*
 * Turns a QR-scan message from the web page into a native screen. receive parses the JSON payload
 * with the Gson from OKHttpUtils and stores it with setParam. It then starts QrcodeInfoActivity
 * with that object under KEY_QRCODE_SCAN_PAGE. send and the result and permission callbacks have
 * empty bodies, so nothing is sent back to the page.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.qrcode.QrcodeInfoActivity;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.dtovue.ParamAidQrcodeScan;

import java.util.List;

/**
 * 扫描二维码结果，打开二维码信息页
 */
public class ControllerAidQrcodeScan extends ControllerBase<ParamAidQrcodeScan> {

	public ControllerAidQrcodeScan(Activity context) {
		super(context);
	}

	@Override
	public void send(String info) {

	}

	@Override
	public void receive(String aid, String data) {
		ParamAidQrcodeScan param = OKHttpUtils.newGson().fromJson(data, ParamAidQrcodeScan.class);
		setParam(param);
		// Starting an activity is UI work, so it is handed to runOnUiThread instead of running on
		// whatever thread called receive.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, QrcodeInfoActivity.class);
				intent.putExtra(BaseActivity.KEY_QRCODE_SCAN_PAGE, getParam());
				activity.startActivity(intent);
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
}
