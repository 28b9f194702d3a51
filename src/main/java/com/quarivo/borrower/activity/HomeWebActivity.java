/*
 * Hosts the hybrid home screen: it loads the hybrid home URL into whichever of two webviews the
 * base class provides, and observes CacheManager so every MessageBean it receives is routed by
 * MessageType to a controller. Controllers whose permission or activity results are forwarded
 * later are created lazily and kept in fields; the rest are built fresh per message. A native
 * container above the web content holds the login, register, password and device-binding
 * fragments. Each finished page pushes cached login info to the web side and retries a pending
 * notice jump, which first polls a context-prepare handshake on a background thread.
 */
package com.quarivo.borrower.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.quarivo.BaseFragment;
import com.quarivo.BaseWebActivity;
import com.quarivo.BuildConfig;
import com.quarivo.R;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidAppVersion;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidCameraPhoto;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidChatRoom;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidChatUnreadMsg;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidChoosePhoto;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidContextPrepare;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidDoLogin;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidDownload;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidFacePlusPlus;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidFeedbackEditorNavback;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidHomeHome;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidHomeMine;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidHomeMineBindDevice;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidKVCache;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidLBS;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidLBSPermission;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidLoginPCQrcodeScan;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidMobile;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidMultipleContact;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidNoticeClick;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidOfficeBook;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidOrcFacePlus;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidPdfAgreement;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidPreviewMap;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidPreviewPhoto;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidQrcodePayFailureNavback;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidQrcodePaySuccess;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidQrcodeScan;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidQrcodeScanISP;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidRecordAudioExecute;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidRecordCheck;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidRecordPermission;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidRecordWebPlay;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidResumePage;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidSaveLoginInfo;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidSingleContact;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidTencentFaceAlive;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidThirdH5;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidVideoPlay;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidVideoRecord;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidVideoUpload;
import com.quarivo.borrower.activity.fragment.devicebind.DeviceBindFragment;
import com.quarivo.borrower.activity.fragment.devicebind.DeviceBindResultFragment;
import com.quarivo.borrower.activity.fragment.devicebind.DeviceListFragment;
import com.quarivo.borrower.activity.fragment.devicebind.DeviceOverduceFragment;
import com.quarivo.borrower.activity.fragment.devicebind.DeviceUnbindFragment;
import com.quarivo.borrower.activity.fragment.devicebind.DeviceUnbindSingleFragment;
import com.quarivo.borrower.activity.fragment.devicebind.EnumDeviceFragmentTag;
import com.quarivo.borrower.activity.loginreg.ForgetPwdFragment;
import com.quarivo.borrower.activity.loginreg.LoginFragment;
import com.quarivo.borrower.activity.loginreg.RegisterFragment;
import com.quarivo.borrower.activity.recordaudio.players.RecordDragViewController;
import com.quarivo.borrower.activity.rong360.Rong360AuthorizeActivity;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.CacheSharePreference;
import com.quarivo.borrower.model.IntentLogin;
import com.quarivo.borrower.model.IntentQrcodeNavback;
import com.quarivo.borrower.model.message.MessageBean;
import com.quarivo.borrower.model.message.MessageType;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.borrower.network.SysConfigRequestHelper;
import com.quarivo.borrower.network.URLConstant;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dto.entity.IntentDeviceOperation;
import com.quarivo.dtovue.ParamAidContextPrepare;
import com.quarivo.dtovue.ParamAidHomeHome;
import com.quarivo.dtovue.ParamAidQrcodePayFailureNavback;
import com.quarivo.dtovue.ParamAidSaveLoginInfo;
import com.quarivo.utils.ActivityController;
import com.quarivo.utils.CommonUtils;
import com.quarivo.utils.LogUtil;
import com.quarivo.utils.bridge.NativeWebHandleImpl;
import com.quarivo.utils.bridge.NativeWebHandleImplBorrower;
import com.quarivo.utils.bridge.params.NativeParamRong360;
import com.quarivo.utils.upgrade.UpgradeAppUtils;
import com.quarivo.view.DragRecordView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Registered with CacheManager.me() in onCreate and removed in onDestroy; update is reached only
 * through that registration.
 */
public class HomeWebActivity extends BaseWebActivity implements Observer {

	/**
	 * Shared container for the login, register, forget-password and device fragments;
	 * showLoginEntryPage treats its VISIBLE state as "login already showing".
	 */
	private FrameLayout vlogin_entry;
	private FrameLayout vdevicebind_entry;

	private ImageView vsplash;
	
	/**
	 * Set from the KEY_LOGIN extra when no token is cached; hideLoginEntryPage reads its loginWay
	 * to decide between leaving this activity and just hiding the overlay.
	 */
	private IntentLogin intentLogin = null;

	private DragRecordView vdragRecordView;
	
	// 监听消息分发
	ControllerAidSaveLoginInfo controllerAidSaveLoginInfo;
	/**
	 * Each field stays null until update sees its first matching message, then that instance is
	 * reused; the permission and activity-result forwarders skip a null field, so a result that
	 * arrives before its controller exists goes nowhere.
	 */
	ControllerAidChatRoom controllerAidChatRoom;
	ControllerAidCameraPhoto controllerAidCameraPhoto;
	ControllerAidChoosePhoto controllerAidChoosePhoto;
	ControllerAidSingleContact controllerAidSingleContact;
	ControllerAidMultipleContact controllerAidMultipleContact;
	ControllerAidVideoRecord controllerAidVideoRecord;
	ControllerAidLBSPermission controllerAidLBSPermission;
	ControllerAidLBS controllerAidLBS;
	ControllerAidVideoPlay controllerAidVideoPlay;
	ControllerAidDoLogin controllerAidDoLogin;
	ControllerAidPdfAgreement controllerAidPdfAgreement;
	ControllerAidThirdH5 controllerAidThirdH5;
	ControllerAidOrcFacePlus controllerAidOrcFacePlus;
	ControllerAidVideoUpload controllerAidVideoUpload;
	ControllerAidMobile controllerAidMobile;
	ControllerAidFacePlusPlus controllerAidFacePlusPlus;
	ControllerAidDownload controllerAidDownload;
	ControllerAidPreviewPhoto controllerAidPreviewPhoto;
	ControllerAidPreviewMap controllerAidPreviewMap;


	ControllerAidKVCache controllerAidKVCache;
	ControllerAidQrcodeScan controllerAidQrcodeScan;
	ControllerAidQrcodePaySuccess controllerAidQrcodePaySuccess;
	
	ControllerAidRecordPermission controllerAidRecordPermission;
	ControllerAidRecordAudioExecute controllerAidRecordAudioExecute;
	ControllerAidRecordWebPlay controllerAidRecordWebPlay;
	
	public static final String RECORD_AUDIO_FRAGMENT = "RECORD_AUDIO_FRAGMENT";

	/**
	 * LOGIN_FRAGMENT is the only tag clearFragment looks up; DEVICE_FRAGMENT is shared by all six
	 * device fragments, so each device replace overwrites the previous one.
	 */
	public static final String LOGIN_FRAGMENT = "LOGIN_FRAGMENT";
	public static final String DEVICE_FRAGMENT = "DEVICE_FRAGMENT";
	public static final String REGISTER_FRAGMENT = "REGISTER_FRAGMENT";
	public static final String FORGET_PWD_FRAGMENT = "FORGET_PWD_FRAGMENT";
	/**
	 * Set to true in onPageFinished of either webview and never cleared afterwards;
	 * tryForwardNoticePage refuses to start until it is true.
	 */
	boolean isWebPageFinished = false;
	/**
	 * Pending-notice flag, raised by the KEY_NOTICE_PAGE extra and cleared on the UI thread only
	 * after a notice jump has been sent.
	 */
	AtomicBoolean isNewNotice = new AtomicBoolean(false);
	/**
	 * Handshake flag shared by the three tryForward methods: update sets it on
	 * AID_026_CONTEXT_PREPARE and the polling thread that sees it resets it to false.
	 */
	AtomicBoolean isContextPrepared = new AtomicBoolean(false);
	/**
	 * Busy guard so at most one notice polling thread runs; it is set before the thread starts and
	 * cleared when its loop exits.
	 */
	AtomicBoolean isNoticeQuerying = new AtomicBoolean(false);
	
	/**
	 * Busy guards with the same role for the mine-tab and home-tab polling threads.
	 */
	AtomicBoolean isMineQuerying = new AtomicBoolean(false);
	AtomicBoolean isHomeQuerying = new AtomicBoolean(false);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Paired with deleteObserver in onDestroy; without the removal, a destroyed activity would
		// stay referenced by the shared CacheManager.
		CacheManager.me().addObserver(this);
		
		SysConfigRequestHelper.getHomeBeforeLoginRequest(this);
		
		isWebPageFinished = false;
		isNewNotice.set(false);
		isContextPrepared.set(false);
		isNoticeQuerying.set(false);
		Intent intent = getIntent();
		if (intent != null) {
			// isWebPageFinished was just set false and page callbacks arrive later on this thread,
			// so this call only builds its parameters and returns; the real jump starts from
			// onPageFinished.
			if (intent.hasExtra(KEY_NOTICE_PAGE)) {
				setNewNotice(true);
				tryForwardNoticePage();
			}
		}
		
		String[] perms = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.INTERNET,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// The dialog only appears when at least one of these is missing. RC_PERMISSION_HOME is not
		// forwarded by onPermissionsGranted or onPermissionsDenied.
		if (!EasyPermissions.hasPermissions(this, perms)) {
			EasyPermissions.requestPermissions(this,
					"App需要您同意物理位置、网络服务、文件照片存储等相关权限",
					RC_PERMISSION_HOME, perms);
		}
		
		// The login overlay opens at once only when no token is cached and the launching intent
		// carries a non-null IntentLogin; otherwise the web page decides.
		if (!CacheManager.me().isCachedToken(this)) {
			if (intent != null) {
				if (intent.hasExtra(KEY_LOGIN)) {
					IntentLogin intentLogin = (IntentLogin) intent.getSerializableExtra(KEY_LOGIN);
					if (intentLogin != null) {
						setIntentLogin(intentLogin);
						showLoginEntryPage();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Static, so it is shared by every instance and reflects whichever instance last resumed
		// or paused.
		isForeground = true;
		// While the forced-upgrade flag stays set, every resume asks for the upgrade again.
		if (UpgradeAppUtils.isForceUpgradeCancelled) {
			UpgradeAppUtils.requestUpgrade(this);
		}
		
		// The navback record is read once and cleared before dispatch, so a later resume cannot
		// replay it; isBack resumes the page with empty failure params, a non-back failure sends
		// the stored intent, and anything else does nothing.
		IntentQrcodeNavback intentQrcodeNavback = CacheManager.me().getIntentQrcodeNavback();
		if (intentQrcodeNavback != null) {
			boolean toBack = intentQrcodeNavback.isBack();
			boolean isFailure = intentQrcodeNavback.isFailure();
			CacheManager.me().setIntentQrcodeNavback(null);
			if (toBack) {
				new ControllerAidResumePage(this).receive(ConstVuePage.AID_017_RESUMEPAGE, 
						OKHttpUtils.newGson().toJson(new ParamAidQrcodePayFailureNavback()));
			} else {
				if (isFailure) {
					ParamAidQrcodePayFailureNavback params = new ParamAidQrcodePayFailureNavback();
					params.intent = intentQrcodeNavback.getIntent();
					new ControllerAidQrcodePayFailureNavback(this).receive(ConstVuePage.AID_024_QRCODE_PAYFAILURE_NAVBACK, 
							OKHttpUtils.newGson().toJson(params));
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CacheManager.me().deleteObserver(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The native webview's URL wins when both webviews exist; a URL containing HomeTabAPage or
		// HomeTabBPage counts as a root tab and ends the process, while any other URL steps back
		// in each webview that can.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String url = null;
			if (webview != null) {
				url = webview.getUrl();
			}
			if (webViewNative != null) {
				url = webViewNative.getUrl();
			}
			LogUtil.println("系统路径为" + url);
			boolean isQuit = false;
			if (url != null) {
				if (url.contains("HomeTabAPage") || url.contains("HomeTabBPage")) {
					isQuit = true;
				}
			}
			if (isQuit) {
				this.finish();
				ActivityController.me().clear();
				// finish and ActivityController.clear run first so open activities are closed
				// before System.exit ends the process.
				System.exit(0);
			} else {
				if (webview != null && webview.canGoBack()) {
					webview.goBack();
				}
				if (webViewNative != null && webViewNative.canGoBack()) {
					webViewNative.goBack();
				}
			}
			// Back is handled here in both branches and super.onKeyDown is skipped for it, so the
			// default back handling started from this method never runs.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initHeader() {
		super.initHeader();
		// The native header from the base class is hidden unconditionally on this screen.
		vheader.setVisibility(View.GONE);
	}

	/**
	 * Reload overlay: displayReloadFailurePage shows it, and a click hides it and reloads both
	 * webviews.
	 */
	private View vreload;

	/**
	 * Configures each non-null webview with the same link, page-finish, error and download
	 * handling, then loads the hybrid home URL; it is posted from initViews after vreload has been
	 * looked up.
	 */
	Runnable webviewInitTask = new Runnable() {
		@Override
		public void run() {
			String entryURL = URLConstant.getHybridHomeUrl();
			System.out.println("系统创建webview是否问题呢?" + (webview != null));
			if (webview != null) {
				// The console client is set only when IS_DEBUG_MODE; the page client is set in every
				// build, so the page-finished hooks run for either webview.
				if (BuildConfig.IS_DEBUG_MODE) {
					webview.setWebChromeClient(new WebChromeClient() {
						@Override
						public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
							return super.onConsoleMessage(consoleMessage);
						}
					});
				}
				webview.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Empty-link hrefs are consumed so nothing navigates, tel and sms links go
						// to forwardTelOrSms, and only other URLs get the default handling.
						if (isEmptyLinkHref(url)) {
							return true;
						}
						// 电话拨打逻辑
						if (isTelOrSmsMsg(url)) {
							forwardTelOrSms(HomeWebActivity.this, url);
							return true;
						}
						LogUtil.println("shouldOverrideUrlLoading" + url);
						return super.shouldOverrideUrlLoading(view, url);
					}
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// Runs after every finished page, not just the first: it marks the page
						// ready, sends login info to the web side, retries any pending notice
						// jump, and shows the reload overlay when CommonUtils judges the title to
						// be a 502 page.
						isWebPageFinished = true;
						activeLoginInfo();
						tryForwardNoticePage();
						String title = view.getTitle();
						boolean isWebview502BadGateway = CommonUtils.isWebview502BadGateway(title);
						if (isWebview502BadGateway) {
							displayReloadFailurePage();
						}
					}
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						// Any load error reported here shows the reload overlay; the page-finished
						// title check covers a 502 page that loads without an error callback.
						displayReloadFailurePage();
					}
				});
				// The bridge handler is installed before loadUrl so it is in place when the entry
				// page starts loading.
				NativeWebHandleImpl.installHybridHandler(webview, new NativeWebHandleImplBorrower());
				
				webview.setDownloadListener(new DownloadListener() {
					@Override
					public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
							long contentLength) {
						try {
							// A download is handed to whatever app handles ACTION_VIEW for the
							// URL; NEW_TASK lets it open outside this task, and any failure to
							// start it is swallowed so the download simply does nothing.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				});
				
				webview.loadUrl(entryURL);
			}
			// Mirrors the branch above with android.webkit types, except that the console client
			// here logs page console output in every build, not only in debug builds.
			if (webViewNative != null) {				
				NativeWebHandleImpl.installHybridHandler(webViewNative, new NativeWebHandleImplBorrower());
				webViewNative.setWebViewClient(new android.webkit.WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
						LogUtil.println("shouldOverrideUrlLoading" + url);
						if (isEmptyLinkHref(url)) {
							return true;
						}
						// 电话拨打逻辑
						if (isTelOrSmsMsg(url)) {
							forwardTelOrSms(HomeWebActivity.this, url);
							return true;
						}
						return super.shouldOverrideUrlLoading(view, url);
					}
					@Override
					public void onPageFinished(android.webkit.WebView view, String url) {
						super.onPageFinished(view, url);
						isWebPageFinished = true;
						activeLoginInfo();
						tryForwardNoticePage();
						String title = view.getTitle();
						boolean isWebview502BadGateway = CommonUtils.isWebview502BadGateway(title);
						if (isWebview502BadGateway) {
							displayReloadFailurePage();
						}
					}
					@Override
					public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
							String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						displayReloadFailurePage();
					}
				});
				webViewNative.setWebChromeClient(new android.webkit.WebChromeClient() {
					@Override
					public void onConsoleMessage(String message, int lineNumber, String sourceID) {
						LogUtil.println(message + "/sourceId" + sourceID + "/lineNO." + lineNumber);
						super.onConsoleMessage(message, lineNumber, sourceID);
					}
				});
				webViewNative.setDownloadListener(new android.webkit.DownloadListener() {
					@Override
					public void onDownloadStart(String url, String userAgent, String contentDisposition,
							String mimetype, long contentLength) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				});
				
				webViewNative.loadUrl(entryURL);
			}
		}
	};


	@Override
	public void initViews() {
		super.initViews();
		vdragRecordView = findViewById(R.id.vdragRecordView);
		
		vdevicebind_entry = findViewById(R.id.vdevicebind_entry);

		vsplash = findViewById(R.id.vsplash);

		vlogin_entry = findViewById(R.id.vlogin_entry);

		vreload = findViewById(R.id.vreload);
		// The reload overlay starts hidden and is shown only after a load error or a 502 title.
		vreload.setVisibility(View.GONE);
		vreload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay hides before reloading; if the reload fails again, onReceivedError
				// shows it again.
				v.setVisibility(View.GONE);
				if (webViewNative != null) {
					webViewNative.reload();
				}
				if (webview != null) {
					webview.reload();
				}
			}
		});
		// runOnUiThread runs the task at once when already on the UI thread and posts it
		// otherwise.
		runOnUiThread(webviewInitTask);
		initDragRecordView();
	}
	
	
	private void initDragRecordView() {
		// Hands the drag view to the singleton controller, which keeps this activity and view for
		// the audio recording feature.
		RecordDragViewController.getInstance().setDragRecordView(this, vdragRecordView);
	}

	/**
	 * Visibility is changed through runOnUiThread so the method can be called from any thread.
	 */
	private void displayReloadFailurePage() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (vreload != null) {
					vreload.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Each message passes its type string and the toString of its payload to the chosen
	 * controller's receive; message types not listed here are ignored, and nothing is delivered
	 * once the activity is finishing.
	 */
	@Keep
	@Override
	public void update(Observable o, Object arg) {
		if (isFinishing()) {
			return;
		}
		if (arg instanceof MessageBean) {
			MessageBean message = (MessageBean) arg;
			MessageType messageType = message.getMessageType();
			Object messageParam = message.getMessage();
			String typeString = messageType.getType();
			// A null payload becomes a null contents string, and each controller receives that
			// null as is.
			String typeContents = (messageParam == null) ? null : messageParam.toString();
			LogUtil.println("HomeWebActivity update with type " + messageType + ",and message " + messageParam);
			// 保存登陆信息
			if (messageType == MessageType.AID_000_SAVELOGININFO) {
				if (controllerAidSaveLoginInfo == null) {
					controllerAidSaveLoginInfo = new ControllerAidSaveLoginInfo(this);
				}
				controllerAidSaveLoginInfo.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_001_LBS) {
				if (controllerAidLBS == null) {
					controllerAidLBS = new ControllerAidLBS(this);
				}
				controllerAidLBS.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_002_LBS_PERMISSION) {
				if (controllerAidLBSPermission == null) {
					controllerAidLBSPermission = new ControllerAidLBSPermission(this);
				}
				controllerAidLBSPermission.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_003_CAMERA_PHOTO) {
				if (controllerAidCameraPhoto == null) {
					controllerAidCameraPhoto = new ControllerAidCameraPhoto(this);
				}
				controllerAidCameraPhoto.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_004_VIDEO_RECORD) {
				if (controllerAidVideoRecord == null) {
					controllerAidVideoRecord = new ControllerAidVideoRecord(this);
				}
				controllerAidVideoRecord.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_005_SINGLE_CONTACT) {
				if (controllerAidSingleContact == null) {
					controllerAidSingleContact = new ControllerAidSingleContact(this);
				}
				controllerAidSingleContact.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_006_MULTIPLE_CONTACT) {
				if (controllerAidMultipleContact == null) {
					controllerAidMultipleContact = new ControllerAidMultipleContact(this);
				}
				controllerAidMultipleContact.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_007_PDF_AGREEMENT) {
				if (controllerAidPdfAgreement == null) {
					controllerAidPdfAgreement = new ControllerAidPdfAgreement(this);
				}
				controllerAidPdfAgreement.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_008_DOLOGIN) {
				if (controllerAidDoLogin == null) {
					controllerAidDoLogin = new ControllerAidDoLogin(this);
				}
				controllerAidDoLogin.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_009_VIDEO_PLAY) {
				if (controllerAidVideoPlay == null) {
					controllerAidVideoPlay = new ControllerAidVideoPlay(this);
				}
				controllerAidVideoPlay.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_010_THIRD_H5) {
				if (controllerAidThirdH5 == null) {
					controllerAidThirdH5 = new ControllerAidThirdH5(this);
				}
				controllerAidThirdH5.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_011_ORC_IDENTITY_FACE) {
				if (controllerAidOrcFacePlus == null) {
					controllerAidOrcFacePlus = new ControllerAidOrcFacePlus(this);
				}
				controllerAidOrcFacePlus.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_012_VIDEO_UPLOAD) {
				if (controllerAidVideoUpload == null) {
					controllerAidVideoUpload = new ControllerAidVideoUpload(this);
				}
				controllerAidVideoUpload.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_013_MOBILE) {
				if (controllerAidMobile == null) {
					controllerAidMobile = new ControllerAidMobile(this);
				}
				controllerAidMobile.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_015_CHOOSE_PHOTO) {
				if (controllerAidChoosePhoto == null) {
					controllerAidChoosePhoto = new ControllerAidChoosePhoto(this);
				}
				controllerAidChoosePhoto.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_014_FACE_PLUS_PLUS) {
				if (controllerAidFacePlusPlus == null) {
					controllerAidFacePlusPlus = new ControllerAidFacePlusPlus(this);
				}
				controllerAidFacePlusPlus.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_018_THIRD_H5_DOWNLOAD) {
				if (controllerAidDownload == null) {
					controllerAidDownload = new ControllerAidDownload(this);
				}
				controllerAidDownload.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_019_PREVIEW_PHOTO) {
				if (controllerAidPreviewPhoto == null) {
					controllerAidPreviewPhoto = new ControllerAidPreviewPhoto(this);
				}
				controllerAidPreviewPhoto.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_020_PREVIEW_MAP) {
				if (controllerAidPreviewMap == null) {
					controllerAidPreviewMap = new ControllerAidPreviewMap(this);
				}
				controllerAidPreviewMap.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_021_KVCACHE) {
				if (controllerAidKVCache == null) {
					controllerAidKVCache = new ControllerAidKVCache(this);
				}
				controllerAidKVCache.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_022_QRCODE_SCAN) {
				if (controllerAidQrcodeScan == null) {
					controllerAidQrcodeScan = new ControllerAidQrcodeScan(this);
				}
				controllerAidQrcodeScan.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_023_QRCODE_PAYSUCCESS) {
				if (controllerAidQrcodePaySuccess == null) {
					controllerAidQrcodePaySuccess = new ControllerAidQrcodePaySuccess(this);
				}
				controllerAidQrcodePaySuccess.receive(typeString, typeContents);
			} else if (messageType == MessageType.AID_026_CONTEXT_PREPARE) {
				if (isContextPrepared != null) {
					isContextPrepared.set(true);
				}
			} 
			else {
				if (messageType == MessageType.AID_027_CHATROOM) {
					if (controllerAidChatRoom == null) {
						controllerAidChatRoom = new ControllerAidChatRoom(this);
					}
					controllerAidChatRoom.receive(typeString, typeContents);
				} else if (messageType == MessageType.AID_028_OFFICE_BOOK) {
					// These controllers are created per message and not kept, so no state carries
					// across messages and no permission or result callback can reach them.
					new ControllerAidOfficeBook(this).receive(typeString, typeContents);
				} else if (messageType == MessageType.AID_030_HOMEMINE_BINDDEVICE) {
					new ControllerAidHomeMineBindDevice(this).receive(typeString, typeContents);
				} else if (messageType == MessageType.AID_031_FEEDBACK_EDITOR) {
					new ControllerAidFeedbackEditorNavback(this).receive(typeString, typeContents);
				} else if (messageType == MessageType.AID_035_CHAT_UNREADMSG) {
					new ControllerAidChatUnreadMsg(this).receive(typeString, typeContents);
				} else if (messageType == MessageType.AID_036_CHECK_PERMISSION_RECORD) {
					if (controllerAidRecordPermission == null) {
						controllerAidRecordPermission = new ControllerAidRecordPermission(this);
					}
					controllerAidRecordPermission.receive(typeString, typeContents);
				} else if (messageType == MessageType.AID_037_CHECK_RECORDING) {
					new ControllerAidRecordCheck(this).receive(typeString, typeContents);
				} else if (messageType == MessageType.AID_038_EXECUTE_RECORD) {
					if (controllerAidRecordAudioExecute == null) {
						controllerAidRecordAudioExecute = new ControllerAidRecordAudioExecute(this);
					}
					controllerAidRecordAudioExecute.receive(typeString, typeContents);
				} else if (messageType == MessageType.AID_040_PLAY_RECORD) {
					if (controllerAidRecordWebPlay == null) {
						controllerAidRecordWebPlay = new ControllerAidRecordWebPlay(this);
					}
					controllerAidRecordWebPlay.receive(typeString, typeContents);
				} else if (messageType == MessageType.AID_041_PC_QRCODE) {
					new ControllerAidLoginPCQrcodeScan(this).receive(typeString, typeContents);
				} else if (messageType == MessageType.AID_042_TENCENT_FACEALIVE) {
					new ControllerAidTencentFaceAlive(this).receive(typeString, typeContents);
				} else if (messageType == MessageType.AID_043_ISP_QRCODE) {
					new ControllerAidQrcodeScanISP(this).receive(typeString, typeContents);
				} else if (messageType == MessageType.AID_044_APP_VERSION) {
					new ControllerAidAppVersion(this).receive(typeString, typeContents);
				}
			}
		}
	}

	
	
	/**
	 * Opens the authorize activity only when the payload is a NativeParamRong360 with a non-empty
	 * url; startActivity is posted to the UI thread so the method can run on any thread.
	 */
	private void requestOperatorRong360(MessageBean messageParam) {
		if (messageParam != null) {
			if (messageParam.getMessage() != null) {
				if (messageParam.getMessage() instanceof NativeParamRong360) {
					NativeParamRong360 param = (NativeParamRong360) messageParam.getMessage();
					String authorizeUrl = param.url;
					if (authorizeUrl != null && authorizeUrl.length() != 0) {
						final Intent intent = new Intent(this, Rong360AuthorizeActivity.class);
						intent.putExtra(KEY_WEBINFO_URL, authorizeUrl);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								startActivity(intent);
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Shows a loading dialog, then on a worker thread captures the X5 webview (or the native one
	 * when X5 is absent), writes the image under external DCIM, and broadcasts a media scan so the
	 * gallery picks it up.
	 */
	private void doCropImage() {
		LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap imageBitmap = null;
					if (webview != null) {
						imageBitmap = CommonUtils.cropImage(webview);
					} else if (webViewNative != null) {
						imageBitmap = CommonUtils.cropImage(webViewNative);
					} else {
						// A return inside try still runs the finally block, so the dialog is
						// dismissed even when there is no webview to capture.
						return;
					}
					File path = new File(Environment.getExternalStorageDirectory() + "/DCIM");
					if (!path.exists()) {
						// mkdirs creates any missing parent folders, so a missing DCIM folder does
						// not stop the write.
						path.mkdirs();
					}
					// The file name takes uptimeMillis as a suffix; at an uptime of 123456 ms it
					// becomes lydcrop123456.png.
					File cropFile = new File(path, "lydcrop" + SystemClock.uptimeMillis() + ".png");
					FileOutputStream fos = new FileOutputStream(cropFile);
					// Quality 80 of 100 is passed to compress; any write error falls to the catch
					// and shows the failure toast.
					imageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					fos.close();
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(cropFile));
					getBaseContext().sendBroadcast(intent);
					toast("保存成功");
				} catch (Exception e) {
					e.printStackTrace();
					toast("保存失败");
				} finally {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isFinishing()) {
								return;
							}
							loadingDialog.dismiss();
						}
					});
				}
			}
		});
		thread.start();
	}
	
	private void requestRongOcr(MessageBean messageParam) {
	}

	/*********************
	 * 动态权限申请
	 ***************/
	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		// Only the LBS and record-audio request codes are forwarded on denial; every other code
		// reaches only the base class.
		super.onPermissionsDenied(requestCode, perms);
		if (requestCode == RC_PERMISSION_AID_LBS) {
			if (controllerAidLBS != null) {
				controllerAidLBS.onPermissionsDenied(requestCode, perms);
			}
		} else if (requestCode == RC_PERMISSION_AID_RECORD_AUIDO_ACTIIVITY) {
			if (controllerAidRecordPermission != null) {
				controllerAidRecordPermission.onPermissionsDenied(requestCode, perms);
			}
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		// Each request code maps to exactly one controller field, and that controller gets the
		// grant only if an earlier message already created it.
		super.onPermissionsGranted(requestCode, perms);
		if (requestCode == RC_PERMISSION_AID_CAMERA_PHOTO) {
			if (controllerAidCameraPhoto != null) {
				controllerAidCameraPhoto.onPermissionsGranted(requestCode, perms);
			}
		} else if (requestCode == RC_PERMISSION_AID_LBS) {
			if (controllerAidLBS != null) {
				controllerAidLBS.onPermissionsGranted(requestCode, perms);
			}
		} else if (requestCode == RC_PERMISSION_AID_MULTIPLE_CONTACT) {
			if (controllerAidMultipleContact != null) {
				controllerAidMultipleContact.onPermissionsGranted(requestCode, perms);
			}
		} else if (requestCode == RC_PERMISSION_AID_RECORD) {
			if (controllerAidVideoRecord != null) {
				controllerAidVideoRecord.onPermissionsGranted(requestCode, perms);
			}
		} else if (requestCode == RC_PERMISSION_AID_SINGLE_CONTACT) {
			if (controllerAidSingleContact != null) {
				controllerAidSingleContact.onPermissionsGranted(requestCode, perms);
			}
		} else if (requestCode == RC_PERMISSION_AID_PDF) {
			if (controllerAidPdfAgreement != null) {
				controllerAidPdfAgreement.onPermissionsGranted(requestCode, perms);
			}
		} else if (requestCode == RC_PERMISSION_AID_MOBILE) {
			if (controllerAidMobile != null) {
				controllerAidMobile.onPermissionsGranted(requestCode, perms);
			}
		} else if (requestCode == RC_PERMISSION_AID_RECORD_AUIDO_ACTIIVITY) {
			if (controllerAidRecordPermission != null) {
				controllerAidRecordPermission.onPermissionsGranted(requestCode, perms);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The RC_PERMISSION_* constants also serve as startActivityForResult request codes; the
		// Tencent face result goes to a freshly built controller, not to the one that handled the
		// start message.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_PERMISSION_AID_CAMERA_PHOTO) {
			if (controllerAidCameraPhoto != null) {
				controllerAidCameraPhoto.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == RC_PERMISSION_AID_CHOOSE_PHOTO) {
			if (controllerAidChoosePhoto != null) {
				controllerAidChoosePhoto.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == RC_PERMISSION_AID_RECORD) {
			if (controllerAidVideoRecord != null) {
				controllerAidVideoRecord.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == RC_PERMISSION_AID_SINGLE_CONTACT) {
			if (controllerAidSingleContact != null) {
				controllerAidSingleContact.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == RC_PERMISSION_AID_OCR_IDENTITY) {
			if (controllerAidOrcFacePlus != null) {
				controllerAidOrcFacePlus.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == RC_PERMISSION_AID_FACE_PLUSPLUS) {
			if (controllerAidFacePlusPlus != null) {
				controllerAidFacePlusPlus.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == RC_PERMISSION_AID_TENCENT_FACEALIVE) {
			new ControllerAidTencentFaceAlive(this).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Safe to call from worker threads: it posts to the UI thread and checks isFinishing again
	 * there, because the activity may start finishing between the post and the run.
	 */
	private void toast(final String text) {
		if (isFinishing()) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				CommonUtils.toast(text);
			}
		});
	}

	/**
	 * For the TYPE_WAY_NT login way this activity is replaced by HomeNoLoginActivity with
	 * CLEAR_TOP and NEW_TASK; otherwise the overlay is set to INVISIBLE and the web page is asked
	 * to resume.
	 */
	public void hideLoginEntryPage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonUtils.closeKeyboard(HomeWebActivity.this);
				// Only the fragment tagged LOGIN_FRAGMENT is removed; register or forget-password
				// fragments stay in the container.
				clearFragment();
				if (intentLogin != null && IntentLogin.TYPE_WAY_NT == intentLogin.loginWay) {
					HomeWebActivity.this.finish();
					Intent intent = new Intent(getBaseContext(), HomeNoLoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					vlogin_entry.setVisibility(View.INVISIBLE);
					new ControllerAidResumePage(HomeWebActivity.this).receive(ConstVuePage.AID_017_RESUMEPAGE, null);
				}
			}
		});
	}

	/**
	 * Does nothing while the overlay is visible, so repeated calls do not clear login data again
	 * or stack new login fragments.
	 */
	public void showLoginEntryPage() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (vlogin_entry.getVisibility() == View.VISIBLE) {
					System.out.println("登录已经可见,新增不再登录");
					return;
				}
				// Cached login fields and the stored login JSON are wiped before the login form
				// appears, so the web side sees the user as logged out.
				CacheManager.me().clearLoginInfo();
				CacheSharePreference.writeLoginJson(getBaseContext(), null);
				vlogin_entry.setVisibility(View.VISIBLE);
				replaceLoginFragment();
			}
		});
	}

	/**
	 * commitAllowingStateLoss lets login open even after the instance state is saved, for example
	 * from a background message; the register and forget-password replaces use plain commit, which
	 * throws in that state.
	 */
	public void replaceLoginFragment() {
		getSupportFragmentManager().beginTransaction().replace(R.id.vlogin_entry, new LoginFragment(), LOGIN_FRAGMENT)
				.commitAllowingStateLoss();
	}

	public void replaceRegisterFragment() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.vlogin_entry, new RegisterFragment(), REGISTER_FRAGMENT).commit();
	}

	public void replaceForgetPwdFragment() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.vlogin_entry, new ForgetPwdFragment(), FORGET_PWD_FRAGMENT).commit();
	}

	/**
	 * Gson leaves out null fields by default, so any cached value that is unset is absent from the
	 * JSON rather than sent as null.
	 */
	public void activeLoginInfo() {
		ParamAidSaveLoginInfo param = new ParamAidSaveLoginInfo();
		param.userId = CacheManager.me().getUserId();
		param.token = CacheManager.me().getToken();
		param.mobile = CacheManager.me().getMobno();
		param.userName = CacheManager.me().getUserName();
		param.clerkId = CacheManager.me().getClerkId();
		String message = new Gson().toJson(param);
		CacheManager.me().notifyMessage(MessageType.AID_000_SAVELOGININFO, message);
	}

	/**
	 * Does nothing when the activity is not a HomeWebActivity or the tag matches none of the six
	 * fragments; otherwise the new fragment gets the operation and replaces whatever the shared
	 * container held, including a login fragment.
	 */
	public static void replaceDeviceFragment(Activity activity, EnumDeviceFragmentTag tag,
			IntentDeviceOperation intentDeviceOperation) {
		if (activity instanceof HomeWebActivity) {
			HomeWebActivity cordovaActivity = (HomeWebActivity) activity;
			BaseFragment fragment = null;
			if (EnumDeviceFragmentTag.DeviceBindFragment == tag) {
				fragment = new DeviceBindFragment();
				((DeviceBindFragment) fragment).setOperation(intentDeviceOperation);
			} else if (EnumDeviceFragmentTag.DeviceBindResultFragment == tag) {
				fragment = new DeviceBindResultFragment();
				((DeviceBindResultFragment) fragment).setOperation(intentDeviceOperation);
			} else if (EnumDeviceFragmentTag.DeviceListFragment == tag) {
				fragment = new DeviceListFragment();
				((DeviceListFragment) fragment).setOperation(intentDeviceOperation);
			} else if (EnumDeviceFragmentTag.DeviceUnbindFragment == tag) {
				fragment = new DeviceUnbindFragment();
				((DeviceUnbindFragment) fragment).setOperation(intentDeviceOperation);
			} else if (EnumDeviceFragmentTag.DeviceUnbindSingleFragment == tag) {
				fragment = new DeviceUnbindSingleFragment();
				((DeviceUnbindSingleFragment) fragment).setOperation(intentDeviceOperation);
			} else if (EnumDeviceFragmentTag.DeviceOverduceFragment == tag) {
				fragment = new DeviceOverduceFragment();
				((DeviceOverduceFragment) fragment).setOperation(intentDeviceOperation);
			}
			if (fragment != null) {
				cordovaActivity.vlogin_entry.setVisibility(View.VISIBLE);
				cordovaActivity.getSupportFragmentManager().beginTransaction()
						.replace(R.id.vlogin_entry, fragment, DEVICE_FRAGMENT).commit();
			}
		}
	}

	public IntentLogin getIntentLogin() {
		return intentLogin;
	}

	public void setIntentLogin(IntentLogin intentLogin) {
		this.intentLogin = intentLogin;
	}
	
	/**
	 * Uses plain commit, so a call made after the instance state is saved throws
	 * IllegalStateException.
	 */
	public void clearFragment() {
		FragmentManager manager = getSupportFragmentManager();
		Fragment loginFragment = manager.findFragmentByTag(LOGIN_FRAGMENT);
		if (loginFragment != null) {
			manager.beginTransaction().remove(loginFragment).commit();
		}
	}
	
	public void setNewNotice(boolean isNewNotice) {
		if (this.isNewNotice != null) {
			this.isNewNotice.set(isNewNotice);
		}
	}
	
	/**
	 * Starts only when the page has finished and a notice is pending; the worker then sends
	 * AID_026 every 100 ms until update raises isContextPrepared, the activity finishes, or 300
	 * attempts (about 30 s) pass.
	 */
	public void tryForwardNoticePage() {
		if (isNoticeQuerying.get()) {
			return;
		}
		final ControllerAidContextPrepare controllerAidContextPrepare = new ControllerAidContextPrepare(this);
		ParamAidContextPrepare paramAidContextPrepare = new ParamAidContextPrepare();
		final String params = new Gson().toJson(paramAidContextPrepare);
		// When this check fails, nothing is started and the busy flag stays clear, so a later page
		// finish can try again.
		if (isWebPageFinished 
				&& isNewNotice != null
				&& isNewNotice.get()) {
			isNoticeQuerying.set(true);
			final LoadingDialog loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					int count = 0;
					while (true) {
						// The count check comes before the sleep, so the loop makes at most 300
						// sends of roughly 100 ms each.
						if (isFinishing() || count == 300) {
							break;
						}
						try {
							// An interrupt is logged and the loop keeps counting, so an
							// interrupted sleep only shortens that one wait.
							Thread.sleep(100L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						count ++;
						if (controllerAidContextPrepare != null) {
							controllerAidContextPrepare.receive(ConstVuePage.AID_026_CONTEXT_PREPARE, params);
						} 
						// update may raise the flag from outside this thread, so it is checked
						// again after each send.
						if (isContextPrepared != null && isContextPrepared.get()) {
							break;
						}
					}
					// The busy flag is cleared whether the loop ended by handshake, timeout or
					// finishing.
					if (isNoticeQuerying != null) {
						isNoticeQuerying.set(false);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								loadingDialog.dismiss();
							} catch (Exception e) {
							}
						}
					});
					// The shared flag is reset before forwarding so the next handshake starts from
					// false; on a timeout isNewNotice stays true and the next page finish retries.
					if (isContextPrepared != null && isContextPrepared.get()) {
						isContextPrepared.set(false);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setNewNotice(false);
								new ControllerAidNoticeClick(HomeWebActivity.this).receive(ConstVuePage.AID_025_NOTICE_CLICK, null);
							}
						});
					}
				}
			}).start();
		}
	}
	
	/**
	 * Runs the same 100 ms by 300 handshake as the notice jump, without waiting for page finish or
	 * a pending notice, then opens the mine tab through AID_029.
	 */
	public void tryForwardMinePage() {
		if (isMineQuerying.get()) {
			return;
		}
		final ControllerAidContextPrepare controllerAidContextPrepare = new ControllerAidContextPrepare(this);
		ParamAidContextPrepare paramAidContextPrepare = new ParamAidContextPrepare();
		final String params = new Gson().toJson(paramAidContextPrepare);
		isMineQuerying.set(true);
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				while (true) {
					if (isFinishing() || count == 300) {
						break;
					}
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					count ++;
					if (controllerAidContextPrepare != null) {
						controllerAidContextPrepare.receive(ConstVuePage.AID_026_CONTEXT_PREPARE, params);
					} 
					if (isContextPrepared != null && isContextPrepared.get()) {
						break;
					}
				}
				if (isMineQuerying != null) {
					isMineQuerying.set(false);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							loadingDialog.dismiss();
						} catch (Exception e) {
						}
					}
				});
				if (isContextPrepared != null && isContextPrepared.get()) {
					isContextPrepared.set(false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new ControllerAidHomeMine(HomeWebActivity.this).receive(ConstVuePage.AID_029_HOMEMINE_TAB, null);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Same handshake again; on success it opens the home tab through AID_032 with an empty
	 * ParamAidHomeHome serialized as JSON.
	 */
	public void tryForwardHomePage() {
		if (isHomeQuerying.get()) {
			return;
		}
		final ControllerAidContextPrepare controllerAidContextPrepare = new ControllerAidContextPrepare(this);
		ParamAidContextPrepare paramAidContextPrepare = new ParamAidContextPrepare();
		final String params = new Gson().toJson(paramAidContextPrepare);
		isHomeQuerying.set(true);
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				while (true) {
					if (isFinishing() || count == 300) {
						break;
					}
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					count ++;
					if (controllerAidContextPrepare != null) {
						controllerAidContextPrepare.receive(ConstVuePage.AID_026_CONTEXT_PREPARE, params);
					} 
					if (isContextPrepared != null && isContextPrepared.get()) {
						break;
					}
				}
				if (isHomeQuerying != null) {
					isHomeQuerying.set(false);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							loadingDialog.dismiss();
						} catch (Exception e) {
						}
					}
				});
				if (isContextPrepared != null && isContextPrepared.get()) {
					isContextPrepared.set(false);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new ControllerAidHomeHome(HomeWebActivity.this).receive(ConstVuePage.AID_032_HOMEHOME_TAB, OKHttpUtils.newGson().toJson(new ParamAidHomeHome()));
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Written only by onResume and onPause of any instance; getIsForeground exposes it without
	 * needing an activity reference.
	 */
	public static boolean isForeground;
	
	public static boolean getIsForeground() {
		return isForeground;
	}
	
	/**
	 * Exposes the shared fragment container so other code can check or change the overlay state.
	 */
	public View getLoginEntryView() {
		return vlogin_entry;
	}
}
