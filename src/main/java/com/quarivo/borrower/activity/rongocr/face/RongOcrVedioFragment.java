/*
 * Hosts the liveness step. On activity creation it wires up the views and starts a license fetch
 * on a worker thread, whose outcome reaches mHandler as message 1 (show the start button) or 2
 * (show the retry button). The start button checks camera permission and then launches
 * LivenessActivity for a result. The returned extras go through RongLiveResultController, and on
 * success the best image is Base64-encoded and posted with the liveness JSON. The host
 * RongFacePlusPlusActivity then swaps in a success or failure fragment, and the upload and result
 * callbacks check that the activity exists and is not finishing before touching it.
 */
package com.quarivo.borrower.activity.rongocr.face;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.LivenessActivity;
import com.megvii.livenesslib.util.ConUtil;
import com.megvii.livenesslib.util.SharedUtil;
import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.QuariVoApplication;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.request.OcrLiveFaceRequest;
import com.quarivo.dto.response.OcrLiveFaceResponse;
import com.quarivo.utils.CommonUtils;

import okhttp3.Response;

import org.apache.commons.codec.binary.Base64;

public class RongOcrVedioFragment extends BaseFragment implements View.OnClickListener {
	/** 判断是否跳入活体检测页面请求码 */
	private static final int PAGE_INTO_LIVENESS = 100;
	/** 摄像头权限 请求码 */
	public final static int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;
	private View loading_layout_barbox;
	private LinearLayout barLinear;
	private TextView WarrantyText;
	private ProgressBar WarrantyBar;
	private Button btn;
	private Button againWarrantyBtn;

	private SharedUtil mSharedUtil;
	/**
	 * Set once in init from ConUtil and passed to takeLicenseFromNetwork on every attempt,
	 * including retries.
	 */
	private String uuid;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_rongocr_video, container, false);
	}

	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run before netWorkWarranty, which uses the views and the uuid that init sets.
		init();
		netWorkWarranty();
	};

	private void init() {
		View rootView = getView();
		FragmentActivity activity = getActivity();
		mSharedUtil = new SharedUtil(activity);
		uuid = ConUtil.getUUIDString(activity);
		loading_layout_barbox = rootView.findViewById(R.id.loading_layout_barbox);
		barLinear = rootView.findViewById(R.id.loading_layout_barLinear);
		WarrantyText = rootView.findViewById(R.id.loading_layout_WarrantyText);
		WarrantyBar = rootView.findViewById(R.id.loading_layout_WarrantyBar);
		againWarrantyBtn = rootView.findViewById(R.id.loading_layout_againWarrantyBtn);
		againWarrantyBtn.setOnClickListener(this);
		btn = rootView.findViewById(R.id.loading_layout_livenessBtn);
		btn.setOnClickListener(this);
		rootView.findViewById(R.id.vbackbox).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back area finishes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
		vtitle.setText("活体识别");
	}

	/***
	 * 网络授权 此方法需要网络,如果保证当前手机已经联网,且是第一次联网,则需要此方法进行授权(注意:此方法不需要放在子线程中执行,内部有子线程的代码逻辑)
	 */
	private void netWorkWarranty() {
		// Resets the panel to its in-progress state, so a retry from againWarrantyBtn starts from
		// the same look as the first attempt.
		btn.setVisibility(View.GONE);
		barLinear.setVisibility(View.VISIBLE);
		loading_layout_barbox.setVisibility(View.VISIBLE);
		againWarrantyBtn.setVisibility(View.GONE);
		WarrantyText.setText(R.string.meglive_auth_progress);
		WarrantyBar.setVisibility(View.VISIBLE);
		// 此处需要网络进行授权
		new Thread(new Runnable() {
			@Override
			public void run() {
				Manager manager = new Manager(QuariVoApplication.me());
				LivenessLicenseManager licenseManager = new LivenessLicenseManager(QuariVoApplication.me());
				manager.registerLicenseManager(licenseManager);
				// takeLicenseFromNetwork blocks this worker thread. Afterwards a positive
				// checkCachedLicense value counts as a usable license, and zero or a negative
				// value counts as failure.
				manager.takeLicenseFromNetwork(uuid);
				long checkCachedLicense = licenseManager.checkCachedLicense();
				if (checkCachedLicense > 0L) {
					// The worker thread must not touch views, so it sends only a what code and
					// mHandler applies the change.
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Built with the no-argument constructor, it uses the looper of the thread that constructs the
	 * fragment, and the view updates run there. Messages other than 1 and 2 are ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: {
				btn.setVisibility(View.VISIBLE);
				barLinear.setVisibility(View.GONE);
				loading_layout_barbox.setVisibility(View.GONE);
				break;
			}
			case 2: {
				// barLinear stays visible, so the failure text and retry button take the place of
				// the hidden progress bar.
				againWarrantyBtn.setVisibility(View.VISIBLE);
				WarrantyText.setText(R.string.meglive_auth_failed);
				WarrantyBar.setVisibility(View.GONE);
				loading_layout_barbox.setVisibility(View.VISIBLE);
				break;
			}
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_layout_livenessBtn:
			requestCameraPerm();
			break;
		case R.id.loading_layout_againWarrantyBtn:
			netWorkWarranty();
			break;
		}
	}

	/**** 检查相机权限 , 6.0以上需要 ****/
	private void requestCameraPerm() {
		// Runtime permission checks exist only from API 23 (M); below that the manifest grant is
		// enough and the page opens directly.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
			if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
				// Requested through this fragment, so the result comes back to onRequestPermissionsResult here.
				requestPermissions(new String[] { Manifest.permission.CAMERA }, EXTERNAL_STORAGE_REQ_CAMERA_CODE);
			} else {
				enterNextPage();
			}
		} else {
			enterNextPage();
		}
	}

	private void enterNextPage() {
		Intent intent = new Intent(getActivity(), LivenessActivity.class);
		startActivityForResult(intent, PAGE_INTO_LIVENESS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		if (requestCode == EXTERNAL_STORAGE_REQ_CAMERA_CODE) {
			// An empty grant array, which arrives when the request is interrupted, counts as a
			// denial.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				ConUtil.showToast(getActivity(), "获取相机权限失败");
			} else {
				enterNextPage();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled liveness screen, does nothing and leaves the
		// start button in place.
		if (requestCode == PAGE_INTO_LIVENESS) {
			if (resultCode == Activity.RESULT_OK) {
				// data is expected to be non-null for RESULT_OK. The Bundle goes whole to the
				// controller, which calls one of the handlers below before init returns.
				Bundle bundle = data.getExtras();
				new RongLiveResultController().init(getActivity(), bundle,
						new RongLiveResultController.OnLiveResultHandler() {
							@Override
							public void uploadBestImageWithSuccess(byte[] imageBest, String jsonResult) {
								// The cast requires the host to be RongFacePlusPlusActivity; any
								// other host throws ClassCastException here.
								RongFacePlusPlusActivity activity =(RongFacePlusPlusActivity) getActivity();
								if(activity != null && !activity.isFinishing()){
									OcrLiveFaceRequest request = new OcrLiveFaceRequest();
									request.userId = CacheManager.me().getUserId();
									// encodeBase64 returns ASCII bytes, so building a String from
									// them gives the Base64 text.
									request.livingPhoto = new String(Base64.encodeBase64(imageBest));
									request.liveResults = jsonResult;
									BaseHeader baseHeader = CacheManager.me().buildBaseHeader();
									// Both network callbacks dismiss the dialog, but only while
									// the activity is still alive.
									final LoadingDialog loadingDialog = new LoadingDialog(activity);
									loadingDialog.show();
									OKHttpUtils.postOcrLiveFaceRequest(baseHeader,request, new IOkHttpResult() {
										@Override
										public void onSuccess(@Nullable String result) {
											if(getActivity() != null && !getActivity().isFinishing()){
												loadingDialog.dismiss();
												OcrLiveFaceResponse ocrLiveFaceResponse =  OKHttpUtils.newGson().fromJson(result, OcrLiveFaceResponse.class);
												boolean isSuccess = false;
												String errMsg = null;
												// The response's success flag picks the fragment to
												// show. On failure the server message is both shown
												// as a toast and passed to the failure fragment.
												if(ocrLiveFaceResponse.success){
													isSuccess = true;
												}else {
													errMsg = ocrLiveFaceResponse.message;
													CommonUtils.toast(ocrLiveFaceResponse.message);
												}
												if(isSuccess){
													RongFacePlusPlusActivity.replaceOcrVedioSuccessFragment(getActivity());
												}else{
													RongFacePlusPlusActivity.replaceOcrVedioFailureFragment(getActivity(), errMsg);
												}
											}
										}
										@Override
										public void onFailure(@Nullable Response response) {
											if(getActivity() != null && !getActivity().isFinishing()){
												loadingDialog.dismiss();
												// A transport failure only shows a toast and keeps
												// this fragment, so the user can tap the
												// still-visible start button again.
												CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
											}
										}
									});
								}
							}

							@Override
							public void retryWithError() {
								if(getActivity() != null && !getActivity().isFinishing()){
									// Every controller failure shows the same fixed message,
									// whether the parse failed or the best image was missing.
									RongFacePlusPlusActivity.replaceOcrVedioFailureFragment(getActivity(), "活体检测失败");
								}
							}
						});
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
