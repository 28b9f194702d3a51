/*
 * Runs a face-verification flow in one activity whose frame R.id.vframe switches between a video
 * fragment, a failure fragment and a success fragment. onCreate shows the video fragment.
 * startFace shows the spinner and hands an order string, appId, user id and nonce to SignUseCase,
 * which is built around an AppHandler holding this activity. getFaceId asks a server for a faceId
 * and, on success, opens WbCloudFaceVerifySdk through openCloudFaceService. A successful SDK
 * result is posted by uploadData, and the server's answer picks the success or failure fragment;
 * every failure path ends in the failure fragment with a reason string.
 */
package com.quarivo.borrower.activity.tencentocr.face;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.quarivo.BaseActivity;
import com.quarivo.R;
import com.quarivo.borrower.activity.tencentocr.face.fragments.TencentLiveFaceFailureFragment;
import com.quarivo.borrower.activity.tencentocr.face.fragments.TencentLiveFaceSuccessFragment;
import com.quarivo.borrower.activity.tencentocr.face.fragments.TencentOcrVedioFragment;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.request.OcrLiveFaceRequest;
import com.quarivo.dto.response.OcrLiveFaceResponse;
import com.quarivo.utils.CommonUtils;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.mbank.wehttp.WeLog;
import com.webank.mbank.wehttp.WeOkHttp;
import com.webank.mbank.wehttp.WeReq;

import java.io.IOException;

import okhttp3.Response;

/**
 * 入口
 */

public class TencentFaceEntryActivity extends BaseActivity {

	/**
	 * Spinner shown by checkOnId. It is dismissed when the faceId request fails, when SDK login
	 * finishes either way, or by hideLoading.
	 */
	private ProgressDialog progressDlg;

	private static final String TAG = "FaceVerifyDemoActivity";

	/**
	 * Sent to the SDK as showSuccessPage; together with isShowFail, false asks the SDK not to show
	 * its own result pages.
	 */
	private boolean isShowSuccess = false;

	private boolean isShowFail = false;

	//视频上传开关
	private boolean isRecordVideo = true;

	//UI风格
	private String color = "black";

	/**
	 * Name and id number sent with the faceId request and the SDK input; setNonceSuccess turns a
	 * null into an empty string.
	 */
	private String name = null;

	private String id = null;

	/**
	 * Nonce and licence come from setNonceSuccess and go into each SDK InputData; the nonce is
	 * also handed to SignUseCase.
	 */
	private String nonce = null;

	private String keyLicence = null;

	/**
	 * Read into a local in getFaceId and the two-argument openCloudFaceService, so the callbacks
	 * use the value from the time of the call.
	 */
	private String appId = null;

	/**
	 * Client for the faceId request, configured once by initHttp during onCreate.
	 */
	private WeOkHttp myOkHttp = new WeOkHttp();

	/**
	 * Defaults to false and is sent as enableCloseEyes.
	 */
	private boolean isEnableCloseEyes; //是否开启闭眼功能

	private AppHandler appHandler;

	private SignUseCase signUseCase;


	/**
	 * Stores the signing values that the later faceId request and SDK input read. Only id and name
	 * are normalised; a null nonce, appId or licence is kept as null.
	 */
	public void setNonceSuccess(String nonce, String id, String name, String appId, String keyLicence){
	    this.nonce = nonce;
	    this.id = id;
	    this.name = name;
		if( this.id == null){

		    this.id = "";
		}
		if( this.name == null){

            this.name = "";
        }
		this.appId = appId;
		this.keyLicence = keyLicence;

	}
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tencent_face_entry);
		initViews();
		initHttp();

		// Built after the views and the HTTP client; checkOnId uses signUseCase, so startFace must
		// not run before onCreate.
		appHandler = new AppHandler(this);
		signUseCase = new SignUseCase(appHandler);

		// Initial screen is the video fragment, committed on the UI thread by the static helper.
		replaceOcrVedioFragment(this);
	}

	@Override
	public void initViews() {
	    super.initViews();
		initProgress();
	}

	/**
	 * Dismisses any earlier dialog before building a new one, so calling initViews again leaves no
	 * stray dialog on screen.
	 */
	private void initProgress() {
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
		// Both branches build the same dialog; only below API 14 is the inverse background forced.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			progressDlg = new ProgressDialog(this);
		} else {
			progressDlg = new ProgressDialog(this);
			progressDlg.setInverseBackgroundForced(true);
		}
		progressDlg.setMessage("加载中...");
		progressDlg.setIndeterminate(true);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.setCancelable(true);
		progressDlg.setProgressStyle((ProgressDialog.STYLE_SPINNER));
		// This later call overrides the earlier setCancelable(true), so Back cannot cancel the
		// dialog and it closes only through dismiss.
		progressDlg.setCancelable(false);
	}

	private void initHttp() {
		// Sets all three timeouts to 20 and logs full request and response bodies.
		myOkHttp.config()
				.timeout(20L, 20L, 20L)
				.log(WeLog.Level.BODY);
	}

	public void getFaceId(final FaceVerifyStatus.Mode mode, final String faceVerifyType) {
		Log.d(TAG, "start getFaceId");

		// The order number comes from TencentFaceConfig, not from checkOnId's argument, and the
		// same order is passed on to the SDK.
		final String order = TencentFaceConfig.order;
		final String appId = this.appId;

		Log.d(TAG, "get faceId url=" + TencentFaceConfig.url);

		final GetFaceId.GetFaceIdParam param = new GetFaceId.GetFaceIdParam();
		param.orderNo = order;
		param.webankAppId = appId;
		param.version = "1.0.0";
		param.userId = getUserId_2();
		// The verification type string is sent in the sign field.
		param.sign = faceVerifyType;
		param.name = name;
		param.idNo = id;

		// Captured so the anonymous callback can pass this activity to the static fragment
		// helpers.
		final  TencentFaceEntryActivity activity = this;

		GetFaceId.requestExec(myOkHttp, TencentFaceConfig.url, param, new
				WeReq.WeCallback<GetFaceId.GetFaceIdResponse>() {
					@Override
					public void onStart(WeReq request) {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailed(WeReq request, int httpCode, int errCode, String
							errTip, IOException e) {
						// Transport failure: the spinner closes and errTip becomes the failure
						// reason.
						progressDlg.dismiss();
						Log.d(TAG, "faceId请求失败:code=" + errCode + ",message=" + errTip);
						TencentFaceEntryActivity.replaceOcrVedioFailureFragment(activity, errTip);
					}

					@Override
					public void onSuccess(WeReq request, GetFaceId.GetFaceIdResponse
							getFaceIdResponse) {
						// Only code "0" with a non-null result and a non-empty faceId goes on to
						// the SDK, leaving the spinner for the SDK login to close. Every other
						// case closes the spinner and shows the failure fragment; for example,
						// code "1" shows the server's msg.
						if(getFaceIdResponse != null) {
							String code = getFaceIdResponse.code;
							if(code.equals("0")) {
								GetFaceId.Result result = getFaceIdResponse.result;
								if(result != null){
									String faceId = result.faceId;
									if(!TextUtils.isEmpty(faceId)) {
										Log.d(TAG, "faceId请求成功:" + faceId);
										//拉取sdk
										openCloudFaceService(mode, appId, order,
												faceVerifyType, faceId);
									}else {
										progressDlg.dismiss();
										Log.e(TAG, "faceId为空");
	                                    TencentFaceEntryActivity.replaceOcrVedioFailureFragment(activity, "faceId为空");
									}
								}else {
									progressDlg.dismiss();
									Log.e(TAG, "faceId请求失败:getFaceIdResponse result is null.");

                                    TencentFaceEntryActivity.replaceOcrVedioFailureFragment(activity, "faceId请求失败:getFaceIdResponse result is null.");
								}
							}else {
								progressDlg.dismiss();
								Log.e(TAG, "faceId请求失败:code=" + code + "msg=" + getFaceIdResponse.msg);

                                TencentFaceEntryActivity.replaceOcrVedioFailureFragment(activity, getFaceIdResponse.msg);
							}
						}else {
							progressDlg.dismiss();
							Log.e(TAG, "faceId请求失败:getFaceIdResponse is null.");

                            TencentFaceEntryActivity.replaceOcrVedioFailureFragment(activity, "faceId请求失败:getFaceIdResponse is null.");
						}
					}
				});
	}

	public void startFace(){

		// Posted to the UI thread because checkOnId shows a dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This fixed string is used as the order number for signing.
				checkOnId("data_mode_act_desense");
			}
		});
	}


	private void checkOnId(String orderNo ) {

		// Stays visible until a faceId or SDK login callback, or hideLoading, dismisses it.
		progressDlg.show();
		signUseCase.execute(orderNo,appId, getUserId_2(),nonce);

	}

	/**
	 * 唤起刷脸SDK
	 *
	 * @param faceIdInput
	 *            本次刷脸获取的faceId
	 */
	public void openCloudFaceService(final FaceVerifyStatus.Mode mode, String appId, String orderNo, String faceVerifyType,
									 String faceIdInput) {
		Bundle bundle = new Bundle();
		// Input carries the faceId, order, literal "ip" and "gps" values, appId, version, nonce,
		// user id, verification type, mode and licence.
		WbCloudFaceVerifySdk.InputData
				inputData2 =
				new WbCloudFaceVerifySdk.InputData(faceIdInput,orderNo,
						"ip","gps",appId,"1.0.0",
						nonce,getUserId_2(),faceVerifyType,mode, keyLicence);
		// Keys written twice keep the later value, so logging ends up off and videoUpload follows
		// isRecordVideo.
		bundle.putBoolean("isEnableLog", true);
		bundle.putBoolean("videoUpload", false);
		bundle.putBoolean("enableSimpleEmulatorCheck", true);
		bundle.putBoolean("isEnableLog", false); //日志开关
		bundle.putSerializable("inputData", inputData2);
		bundle.putBoolean("showSuccessPage", isShowSuccess);
		bundle.putBoolean("showFailPage", isShowFail);
		bundle.putString("colorMode", color);
		bundle.putBoolean("videoUpload", isRecordVideo);
		bundle.putBoolean("enableCloseEyes", isEnableCloseEyes);
		bundle.putString("compareType",  "idCard");
		final TencentFaceEntryActivity activity = TencentFaceEntryActivity.this;

		// Login comes first; verification can start only from onLoginSuccess.
		WbCloudFaceVerifySdk.getInstance().initSdk(this, bundle, new WbCloudFaceVeirfyLoginListner() {
			@Override
			public void onLoginSuccess() {
				Log.i(TAG, "onLoginSuccess");
				progressDlg.dismiss();
				// By now the spinner is gone, so the SDK screen runs without it.
				WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(activity, new
						WbCloudFaceVeirfyResultListener() {
							@Override
							public void onFinish(WbFaceVerifyResult result) {
								if (result != null) {
									if (result.isSuccess()) {
										Log.d(TAG, "刷脸成功! Sign=" + result.getSign() +
												"; liveRate=" + result.getLiveRate() +
												"; similarity=" + result.getSimilarity() + "userImageString=" + result.getUserImageString());

                                        // Uploads the face image string together with the whole
                                        // result object serialised to JSON by Gson.
                                        uploadData(result.getUserImageString(), OKHttpUtils.newGson().toJson(result), null, null);

									} else {
										WbFaceError error = result.getError();
										// A failed result without an error object still yields a
										// reason string for the failure fragment.
										String errorMessage =
												error == null ? "sdk返回error为空！" : error.getDesc();

                                        TencentFaceEntryActivity.replaceOcrVedioFailureFragment(activity, errorMessage);

									}
								} else {
									Log.e(TAG, "sdk返回结果为空！");
									TencentFaceEntryActivity.replaceOcrVedioFailureFragment(activity, "sdk返回结果为空！");
								}
							}
						});
			}

			@Override
			public void onLoginFailed(WbFaceError error) {
				Log.i(TAG, "onLoginFailed!");
				progressDlg.dismiss();

				String errorMessage = error == null ? "sdk返回error为空！" : error.getDesc();

                TencentFaceEntryActivity.replaceOcrVedioFailureFragment(activity, errorMessage);

			}
		});
	}

	/**
	 * Variant without a faceId that builds the SDK input from name, the literal "01" and the id
	 * number, then logs in with init instead of initSdk. The result handling matches the other
	 * overload: success uploads, anything else shows the failure fragment.
	 */
	public void openCloudFaceService(final FaceVerifyStatus.Mode mode, String faceVerifyType) {
		final String order = TencentFaceConfig.order;
		final String appId = this.appId;
		Bundle bundle = new Bundle();

		WbCloudFaceVerifySdk.InputData
				inputData =
				new WbCloudFaceVerifySdk.InputData(name,"01",id,order,
						"ip","gps",appId,"1.0.0",
						nonce,getUserId_2(),faceVerifyType,mode, keyLicence);

		//是否开启日志
		bundle.putBoolean("isEnableLog", true);
		//是否允许录制视频
		bundle.putBoolean("videoUpload", false);
		//是否开启模拟器检测
		bundle.putBoolean("enableSimpleEmulatorCheck", true);
		// 封装输入数据
		bundle.putSerializable("inputData", inputData);
		//可关闭刷脸结果成功页
		bundle.putBoolean("showSuccessPage", isShowSuccess);
		//可关闭刷脸结果失败页
		bundle.putBoolean("showFailPage", isShowFail);
		//传入ui的颜色风格
		bundle.putString("colorMode", color);
		//是否录制视频
		bundle.putBoolean("videoUpload", isRecordVideo);
		//是否开启闭眼检测
		bundle.putBoolean("enableCloseEyes", isEnableCloseEyes);
		// compareType "idCard" is sent here as in the faceId variant.
		bundle.putString("compareType",  "idCard");

		Log.i(TAG, "init");
		final TencentFaceEntryActivity activity = TencentFaceEntryActivity.this;

		WbCloudFaceVerifySdk.getInstance().init(this, bundle, new WbCloudFaceVeirfyLoginListner() {
			@Override
			public void onLoginSuccess() {
				Log.i(TAG, "onLoginSuccess");
				progressDlg.dismiss();
				WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(activity, new WbCloudFaceVeirfyResultListener() {
					@Override
					public void onFinish(WbFaceVerifyResult result) {
						if (result != null) {
							if (result.isSuccess()) {

								Log.d(TAG, "刷脸成功! Sign=" + result.getSign() + "; liveRate=" + result.getLiveRate() +
										"; similarity=" + result.getSimilarity() + "userImageString=" + result.getUserImageString());
								uploadData(result.getUserImageString(), OKHttpUtils.newGson().toJson(result), null, null);

							} else {

								WbFaceError error = result.getError();
								String errorMessage = error == null ? "sdk返回error为空！" : error
										.getDesc();


                                TencentFaceEntryActivity.replaceOcrVedioFailureFragment(activity, errorMessage);
							}

						} else {

							Log.e(TAG, "sdk返回结果为空！");

                            TencentFaceEntryActivity.replaceOcrVedioFailureFragment(activity, "sdk返回结果为空！");
						}
					}
				});
			}

			@Override
			public void onLoginFailed(WbFaceError error) {

				Log.i(TAG, "onLoginFailed!");
				progressDlg.dismiss();
				String errorMessage = error == null ? "sdk返回error为空！" : error.getDesc();

                TencentFaceEntryActivity.replaceOcrVedioFailureFragment(activity, errorMessage);
			}
		});

	}

	/**
	 * 隐藏加载条
	 */
	public void hideLoading() {
		// Null check covers calls made before initViews has created the dialog.
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
	}

	/**
	 * Reports a signing failure twice, as a toast and as the failure fragment's reason, each
	 * prefixed with "获取签名失败:".
	 */
	public void retainSignFailure(String message){
		CommonUtils.toast("获取签名失败:" + message);

        TencentFaceEntryActivity.replaceOcrVedioFailureFragment(this, "获取签名失败:" + message);
	}


	/**
	 * User id from the cached session; it is used for the faceId request, the signing call and
	 * both SDK inputs.
	 */
	public String getUserId_2()
	{
		return CacheManager.me().getUserId();
	}

	/**
	 * Like the two helpers below, this ignores a null or finishing activity and does the fragment
	 * swap on the UI thread, so network and SDK callbacks can call it from any thread.
	 */
	public static void replaceOcrVedioFragment(final Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Static signature accepts any Activity, but only this activity has the vframe
					// container, so others are skipped.
					if (!(activity instanceof TencentFaceEntryActivity)) {
						return;
					}

					((TencentFaceEntryActivity) activity).getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.vframe, new TencentOcrVedioFragment())
							.commitAllowingStateLoss();
				}
			});

		}
	}

	/**
	 * The reason is set on the fragment before the commit, so the fragment has it when it is
	 * shown.
	 */
	public static void replaceOcrVedioFailureFragment(final Activity activity,
													  final String failureReason) {
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!(activity instanceof TencentFaceEntryActivity)) {
						return;
					}

					TencentLiveFaceFailureFragment failureFragment =
							new TencentLiveFaceFailureFragment();
					failureFragment.setFailureReason(failureReason);

					((TencentFaceEntryActivity) activity).getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.vframe, failureFragment)
							.commitAllowingStateLoss();
				}
			});
		}
	}

	/**
	 * Shown only after the server accepts the uploaded result.
	 */
	public static void replaceOcrVedioSuccessFragment(final Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!(activity instanceof TencentFaceEntryActivity)) {
						return;
					}

					((TencentFaceEntryActivity) activity).getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.vframe, new TencentLiveFaceSuccessFragment())
							.commitAllowingStateLoss();
				}
			});
		}
	}

	/**
	 * Posts the live photo and serialised result for the cached user, with the header CacheManager
	 * builds. The server's success flag picks the success fragment, and anything else picks the
	 * failure fragment. The succ and failed parameters are not read here.
	 */
	private void uploadData(String pic,
							String result,
							Runnable succ,
							Runnable failed) {

		OcrLiveFaceRequest request = new OcrLiveFaceRequest();
		request.userId = CacheManager.me().getUserId();
		request.livingPhoto = pic;
		request.liveResults = result;
		BaseHeader header = CacheManager.me().buildBaseHeader();

		// A separate loading dialog covers the upload, since the spinner was already dismissed at
		// SDK login.
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();

		final TencentFaceEntryActivity activity = TencentFaceEntryActivity.this;

		OKHttpUtils.postOcrLiveFaceRequestTencent(header, request, new IOkHttpResult() {
			@Override
			public void onSuccess(@Nullable String jsonObject) {
				// Once the activity is finishing, the reply is dropped before any dialog or
				// fragment work.
				if (TencentFaceEntryActivity.this.isFinishing()) {
					return;
				}

				loadingDialog.dismiss();
				OcrLiveFaceResponse _response =
						OKHttpUtils.fromJson(jsonObject, OcrLiveFaceResponse.class);
				boolean success = false;
				String failureReason = null;
				// On failure the server message is both toasted and passed to the failure
				// fragment; a reply that is not JSON gives the network message instead.
				if (_response != null && _response.success) {
					success = true;
				} else {
					failureReason = _response != null ? _response.message : ConstErrors.ENETWORK.getMsg();
					CommonUtils.toast(failureReason);
				}

				if (success) {
					TencentFaceEntryActivity.replaceOcrVedioSuccessFragment(activity);
				} else {
					TencentFaceEntryActivity.replaceOcrVedioFailureFragment(activity, failureReason);
				}
			}

			@Override
			public void onFailure(@Nullable Response response) {
				// Same finishing check as onSuccess; a network failure gives the generic network
				// message in both the toast and the fragment.
				if (TencentFaceEntryActivity.this.isFinishing()) {
					return;
				}
				loadingDialog.dismiss();
				CommonUtils.toast(ConstErrors.ENETWORK.getMsg());

				TencentFaceEntryActivity.replaceOcrVedioFailureFragment(activity, ConstErrors.ENETWORK.getMsg());
			}
		});
	}
}
