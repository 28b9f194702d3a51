/*
 * Same flow as the plain QR-scan controller, but for the ISP variant. receive parses the payload
 * into ParamAidLoginISPQrcodeScan, stores it with setParam and, on the UI thread, starts
 * QrcodeInfoISPActivity with it under KEY_QRCODE_SCAN_PAGE. No reply goes back to the page.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.qrcode.qrcodeisp.QrcodeInfoISPActivity;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.dtovue.ParamAidLoginISPQrcodeScan;

import java.util.List;

public class ControllerAidQrcodeScanISP extends ControllerBase<ParamAidLoginISPQrcodeScan> {
	public ControllerAidQrcodeScanISP(Activity context) {
		super(context);
	}

	@Override
	public void send(String info) {

	}

	@Override
	public void receive(String aid, String data) {
		ParamAidLoginISPQrcodeScan param = OKHttpUtils.newGson().fromJson(data, ParamAidLoginISPQrcodeScan.class);
		setParam(param);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The target screen reads the stored parameter back from the extra under the same
				// key that the non-ISP controller uses.
				Intent intent = new Intent(activity, QrcodeInfoISPActivity.class);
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
