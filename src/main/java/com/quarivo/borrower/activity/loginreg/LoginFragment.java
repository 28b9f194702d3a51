/*
 * Drives the login screen hosted by HomeWebActivity. It restores a cached mobile and password,
 * validates input, and on submit runs four steps in a fixed order: an upgrade check, a permission
 * check, a location fix, then the login request. The login response picks the next step: the SMS
 * code field and an SMS send, the home page, a device-bind offer, or the unbind flow. SMS sending
 * can require a graphic code, which is kept in a field and resent with the next request, and each
 * send starts a countdown that blocks further sends while it runs. Network callbacks check that
 * the activity is still alive before touching views or dialogs, and onDestroy releases the timer
 * and the retained loading dialog.
 */
package com.quarivo.borrower.activity.loginreg;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.BaseFragment;
import com.quarivo.BuildConfig;
import com.quarivo.R;
import com.quarivo.QuariVoApplication;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.fragment.devicebind.EnumDeviceFragmentTag;
import com.quarivo.borrower.activity.thirdh5.AuthorizeThirdH5Activity;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.CacheSharePreference;
import com.quarivo.borrower.model.DeviceBoundStatus;
import com.quarivo.borrower.model.IntentLogin;
import com.quarivo.borrower.model.SmsType;
import com.quarivo.borrower.model.TimeCountDownTask;
import com.quarivo.borrower.model.tracker.TrackerController;
import com.quarivo.borrower.network.DeviceBindHelper;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.constants.ConstNative;
import com.quarivo.dialogs.DeviceBindDialog;
import com.quarivo.dialogs.DeviceUnBindDialog;
import com.quarivo.dialogs.GraphicCodeDialog;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dialogs.UpgradeInfoDialog;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.entity.DeviceBindBean;
import com.quarivo.dto.entity.IntentDeviceOperation;
import com.quarivo.dto.request.LoginRequest;
import com.quarivo.dto.request.SendSmsRequest;
import com.quarivo.dto.request.UpgradeCheckRequest;
import com.quarivo.dto.response.DeviceUnbindListResponse;
import com.quarivo.dto.response.LoginResponse;
import com.quarivo.dto.response.SendSmsResponse;
import com.quarivo.dto.response.UpgradeCheckResponse;
import com.quarivo.dto.response.body.DeviceUnbindListResponseBody;
import com.quarivo.dto.response.body.LoginResponseBody;
import com.quarivo.dto.response.body.SendSmsResponseBody;
import com.quarivo.dto.response.body.UpgradeCheckResponseBody;
import com.quarivo.dtovue.ParamAidThirdH5;
import com.quarivo.utils.CommonUtils;
import com.quarivo.utils.Validator;
import com.quarivo.utils.locations.BaiduLBSSyncTask;
import com.quarivo.utils.locations.ILBSTaskResult;
import com.quarivo.utils.locations.LocationInfo;
import com.quarivo.utils.osinfo.DeviceOsInfo;
import com.quarivo.utils.osinfo.DeviceOsInfoUtil;
import com.quarivo.utils.upgrade.UpgradeAppUtils;

import java.util.List;

import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the click listener for the main buttons and as the EasyPermissions callback target, so
 * a permission result routes back into doCommitInternal.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks{
    private View vcommit;
    private View vforgetpwd;
    private View vregister;
    private View veyebox;
    private CheckBox vagreement;
    private ImageView veye;
    private EditText vsmscode;
    private TextView vbtnSmssender;
    private View vsmscode_wrapper;
    private View vuseragreement_desc;
    private View vprivateagreement_desc;

    private EditText vmobile;
    private EditText vpwd;

    /**
     * Starts true, so the password is masked on first display; changeEyeIcon reads it to pick both
     * the icon and the input type.
     */
    private boolean isEyeClosed = true;
    /**
     * Null until the user submits the graphic code dialog; from then on every SMS request from
     * this fragment carries the last text entered.
     */
    private String graphicCode = null;
    /**
     * Replaced on each new countdown; while its isRunning reports true, both postSendSmsRequest
     * and startTimedown return early.
     */
    TimeCountDownTask timeCountDownTask;
    /**
     * Set only from the first location wait in doStartRetainBaiduLocation and later dismissed in
     * onDestroy.
     */
    LoadingDialog loadingDialog;

    /**
     * Checked together, so hasPermissions in doCommit is true only when all three are held;
     * onPermissionsGranted compares its result size against this array's length.
     */
    final String[] permissions  = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.fragment_login,container,false);
        // Returning true consumes every touch, so taps on empty areas of this layout do not reach
        // views underneath it.
        fragmentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return fragmentView;
    }

    @Override
    protected void initHeader() {
        super.initHeader();

        vtitle.setText("登录");
        vtitle.setVisibility(View.VISIBLE);

        // Back leaves the login page without logging in. With no active session, partial login
        // state is cleared first, then the entry page is hidden and the home page is tried. Under
        // any other host activity the tap does nothing.
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               FragmentActivity activity = getActivity();
               if( activity instanceof HomeWebActivity ){
                   if( !CacheManager.me().isLogin() ){
                       clearLoginInfo(( (HomeWebActivity)activity));
                   }
                   HomeWebActivity homeWebActivity = (HomeWebActivity)activity;
                   homeWebActivity.hideLoginEntryPage();
                   homeWebActivity.tryForwardHomePage();
               }
            }
        });
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        vmobile = contentView.findViewById(R.id.vmobile);
        vpwd = contentView.findViewById(R.id.vpwd);
        vcommit = contentView.findViewById(R.id.vcommit);
        vforgetpwd = contentView.findViewById(R.id.vforgetpwd);
        vregister = contentView.findViewById(R.id.vregister);
        veye = contentView.findViewById(R.id.veye);
        veyebox = contentView.findViewById(R.id.veyebox);

        vsmscode = contentView.findViewById(R.id.vsmscode);
        vbtnSmssender = contentView.findViewById(R.id.vbtn_smssender);
        vsmscode_wrapper = contentView.findViewById(R.id.vsmscode_wrapper);
        vuseragreement_desc = contentView.findViewById(R.id.vuseragreement_desc);
        vprivateagreement_desc = contentView.findViewById(R.id.vprivateagreement_desc);
        vagreement = contentView.findViewById(R.id.vagreement);

        vcommit.setOnClickListener(this);
        vforgetpwd.setOnClickListener( this);
        vregister.setOnClickListener( this);
        veyebox.setOnClickListener( this);
        vbtnSmssender.setOnClickListener(this);

        // Applies the initial isEyeClosed state so the field's input type matches the icon from
        // the start.
        changeEyeIcon();

        // The password is looked up per mobile, so it is restored only when a non-empty mobile was
        // cached and a non-empty password exists for it.
        String readMobile = CacheSharePreference.readMobile( getActivity() );
        vmobile.setText(readMobile);

        if( readMobile != null && readMobile.length() > 0 ){
            String readMobilePwd = CacheSharePreference.readMobilePwd(getActivity(), readMobile);
            if( readMobilePwd != null && readMobilePwd.length() > 0 ){
                vpwd.setText(readMobilePwd);
            }
        }
        CommonUtils.openKeyboard(getActivity(), vmobile);
        // The SMS code field stays hidden until a login response sets needSmsCode to "1".
        setVisibleSmscodeWrapper(false);
        initAgreements();
    }
    /**
     * Wires the two agreement links. The privacy link opens AuthorizeThirdH5Activity with a title
     * and URL packed into a ParamAidThirdH5 extra under KEY_THIRD_H5; the user agreement opens its
     * own activity.
     */
    private void initAgreements(){
        vprivateagreement_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParamAidThirdH5 paramAidThirdH5 = new ParamAidThirdH5();
                paramAidThirdH5.title = "协议内容";
                paramAidThirdH5.url = "http://www.company.example/privcy/index_privacy.html";
                Intent intent = new Intent(getActivity(), AuthorizeThirdH5Activity.class);
                intent.putExtra(BaseActivity.KEY_THIRD_H5, paramAidThirdH5);
                getActivity().startActivity(intent);
            }
        });

        vuseragreement_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), RegisterAgreementAcvitiy.class));
            }
        });
    }

    /**
     * Views are matched by identity against the stored fields; for commit, forgot-password and
     * register, a tracking event is logged before the action.
     */
    @Override
    public void onClick(View v) {
       if( v == vcommit ){
           TrackerController.logLogin(getActivity(),null);
           doCommit();
       }
       else if( v == vforgetpwd ){
           TrackerController.logForgotPwd(getActivity());
           forwardForgetPwdPage();
       }
       else if( v == vregister ){
           TrackerController.logRegister( getActivity() );
           forwardRegisterPage();
       }
       else if( v == veyebox ){
           doToggleEye();
       }
       else if( v == vbtnSmssender ){
           postSendSmsRequest();
       }
    }


    private void doToggleEye(){
        isEyeClosed  = !isEyeClosed;
        changeEyeIcon();
    }

    private void changeEyeIcon(){
        if( isEyeClosed ){
            veye.setImageResource(R.drawable.biyan);
            // The password variation masks the characters, and the visible-password variation
            // shows them; TYPE_CLASS_TEXT is kept in both so the keyboard stays a text keyboard.
            vpwd.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else{
            veye.setImageResource(R.drawable.zhengyan);
            vpwd.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    /**
     * GONE removes the wrapper from layout entirely. Its visibility also serves as state:
     * isSmscodeWrapperVisible decides whether doCommitInternal validates the SMS code.
     */
    private void setVisibleSmscodeWrapper( boolean willVisible ){
        if( willVisible ) {
            vsmscode_wrapper.setVisibility(View.VISIBLE);
        }
        else{
            vsmscode_wrapper.setVisibility(View.GONE);
        }
    }

    private boolean isSmscodeWrapperVisible(){
        return vsmscode_wrapper.getVisibility() == View.VISIBLE;
    }

    /**
     * Clears stored location info, shows a loading dialog, and starts a location task. Each report
     * is posted to the UI thread with that dialog still showing, so the callback must show or
     * dismiss it. The report is forwarded whether success is true or false, with whatever
     * LocationInfo came back and an empty default string.
     */
    private void doStartRetainBaiduLocation( ILBSTaskResultLogin result ){
        // Called once before the task starts and again after each report.
        QuariVoApplication.me().deleteLBSInfo();
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        if( this.loadingDialog == null ){
            this.loadingDialog = loadingDialog;
        }

        BaiduLBSSyncTask baiduLBSSyncTask = new BaiduLBSSyncTask(10);
        baiduLBSSyncTask.setLbsProvider( QuariVoApplication.me() );
        baiduLBSSyncTask.setLbsTaskResult(new ILBSTaskResult() {
            @Override
            public void onReport(boolean success, final LocationInfo locationInfo) {

                // A report that arrives after the activity is gone or finishing is dropped, and
                // the stored info is then not deleted.
                if( getActivity() == null || getActivity().isFinishing() ) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            result.onReport(loadingDialog, locationInfo, "");
                        }
                    }
                });
                QuariVoApplication.me().deleteLBSInfo();
            }
        });

        // When locationService is null, only the sync task is started.
        if( QuariVoApplication.me().locationService != null ) {
            QuariVoApplication.me().locationService.start();
        }
        baiduLBSSyncTask.start();
    }

    /**
     * The agreement box must be ticked before anything else runs. checkUpgrade then runs the
     * Runnable whenever login may continue. The Runnable logs in directly when all permissions are
     * held; otherwise it requests them, and the EasyPermissions callbacks call doCommitInternal.
     */
    private void doCommit(){
        if( !vagreement.isChecked() ){
            CommonUtils.toast("请同意相关协议");
            return;
        }

        checkUpgrade(new Runnable() {
            @Override
            public void run() {
                if( getActivity() == null || getActivity().isFinishing() ){
                    return;
                }

                if( EasyPermissions.hasPermissions(getActivity(), permissions) ){
                    doCommitInternal();
                }
                else{
                    // The result returns through onRequestPermissionsResult with this request
                    // code; the text is the rationale EasyPermissions shows.
                    EasyPermissions.requestPermissions( LoginFragment.this, "App需要访问物理位置、网络服务、文件照片存储等相关权限,请同意", BaseActivity.RC_PERMISSION_AID_LOGIN_OSINFO, permissions );
                }
            }
        });
    }

    /**
     * Reads all three fields once into finals captured by the callbacks, so edits made while the
     * request is in flight do not change the values submitted.
     */
    private void doCommitInternal(){
        final String tmpUserMobile = vmobile.getText().toString();
        final String tmpPwd = vpwd.getText().toString();
        final String tmpSmsCode = vsmscode.getText().toString();

        // Written before validation, so even a rejected mobile is remembered in preferences.
        CacheSharePreference.writeMobile( getActivity(), tmpUserMobile );
        // Each Validator check returns OK_CHECK or a message to toast. The checks run in the order
        // mobile, password, SMS code, and the first failure stops the commit.
        String checkLoginMobile = Validator.checkLoginMobile(tmpUserMobile);
        if( !Validator.OK_CHECK.equals( checkLoginMobile ) ){
            CommonUtils.toast(checkLoginMobile);
            return;
        }

        String checkPwd = Validator.checkPwd(tmpPwd);
        if( !Validator.OK_CHECK.equals( checkPwd ) ){
            CommonUtils.toast(checkPwd);
            return;
        }

        // The SMS code is validated only after the server has asked for one and the wrapper has
        // been shown.
        if( isSmscodeWrapperVisible() ) {
            String checkSmsCode = Validator.checkSmsCode(tmpSmsCode);
            if (!Validator.OK_CHECK.equals(checkSmsCode)) {
                CommonUtils.toast(checkSmsCode);
                return;
            }
        }

        this.doStartRetainBaiduLocation(new ILBSTaskResultLogin() {
            @Override
            public void onReport(LoadingDialog loadingDialog, LocationInfo lbsLocationInfo, String locationDefaultStr) {
                DeviceOsInfo deviceOsInfo = DeviceOsInfoUtil.build(getActivity());

                LoginRequest loginRequest = new LoginRequest();
                loginRequest.mobile = tmpUserMobile;
                loginRequest.password = tmpPwd;
                // The graphic code and IP are always sent as null here; graphicCode is used only
                // by the SMS request.
                loginRequest.graphicCode = null;

                loginRequest.deviceId = deviceOsInfo.getOsImei();
                loginRequest.ip = null;

                String lbslongitude =lbsLocationInfo == null ? null : lbsLocationInfo.getLontitude();
                String lbslatitude = lbsLocationInfo == null ? null : lbsLocationInfo.getLatitude();

                // Longitude and latitude are set only when non-empty; otherwise the fields keep
                // whatever default LoginRequest gives them.
                if( lbslongitude !=  null && lbslongitude.length() > 0 ) {
                    loginRequest.longitude = lbslongitude;
                }

                if( lbslatitude !=  null && lbslatitude.length() > 0 ) {
                    loginRequest.latitude = lbslatitude;
                }

                loginRequest.mac = deviceOsInfo.getOsWifimac();
                loginRequest.model = deviceOsInfo.getOsModel();
                loginRequest.os = deviceOsInfo.getOsVersion();
                loginRequest.platform = deviceOsInfo.getOsName();
                loginRequest.smsCode = tmpSmsCode;

                BaseHeader baseHeader = CacheManager.me().buildBaseHeader();

                // Shows again the same dialog passed in by the location step; both callbacks below
                // dismiss it.
                loadingDialog.show();
                OKHttpUtils.postLoginRequest(baseHeader, loginRequest, new IOkHttpResult() {
                    @Override
                    public void onSuccess(@Nullable String result) {
                        if( getActivity() == null || getActivity().isFinishing() ){
                            return;
                        }
                        loadingDialog.dismiss();
                        LoginResponse loginResponse = OKHttpUtils.newGson().fromJson( result, LoginResponse.class);
                        if( loginResponse.success ){
                            LoginResponseBody data = loginResponse.data;
                            // With needSmsCode "1", nothing is stored. The field appears and a
                            // code is sent, and the user must commit again. For example, on a
                            // first commit that returns "1", the second commit validates the typed
                            // code and sends it in smsCode.
                            if ("1".equals(data.needSmsCode)) {
                                LoginFragment.this.setVisibleSmscodeWrapper(true);
                                LoginFragment.this.postSendSmsRequest();
                            }
                            else{
                                dispatchHandleLogin(data);
                            }
                        }
                        else{
                            CommonUtils.toast( loginResponse.message );
                        }
                    }

                    @Override
                    public void onFailure(@Nullable Response response) {
                        if( getActivity() == null || getActivity().isFinishing() ){
                            return;
                        }
                        loadingDialog.dismiss();
                        CommonUtils.toast( ConstErrors.ENETWORK.getMsg() );
                    }
                });
            }
        });
    }

    /**
     * Expects the host to be HomeWebActivity. An unknown bound value toasts and returns before any
     * session is stored. Otherwise the token and user fields go into CacheManager before
     * branching, so every branch below starts with an active in-memory session.
     */
    private void dispatchHandleLogin( LoginResponseBody loginResponseBody ){
        String mobile = vmobile.getText().toString();
        String pwd = vpwd.getText().toString();
        String bound = loginResponseBody.bound;

        final HomeWebActivity homeWebActivity = (HomeWebActivity)getActivity();
        DeviceBoundStatus boundStatus = DeviceBoundStatus.getDeviceBoundStatus(bound);
        if( boundStatus == null ){
            CommonUtils.toast("登录时出现不支持的设备绑定状态");
            return;
        }

        CacheManager.me().setLoginInfo(loginResponseBody.token,loginResponseBody.mobile,loginResponseBody.userId, loginResponseBody.isAuditUser);
        CacheManager.me().setUserNameClerkId(loginResponseBody.userName, loginResponseBody.clerkId);

       // Device not yet bound: credentials and the login JSON are persisted, the session is
       // activated on the host, and the entry page gives way to the bind offer.
       if ( DeviceBoundStatus.BOUND_NOW_NO == boundStatus ) {//还未绑定设备
           CacheSharePreference.writeMobilePwd(getActivity(), mobile, pwd);
           CacheSharePreference.writeLoginJson(getActivity(), OKHttpUtils.newGson().toJson(loginResponseBody));

           homeWebActivity.setIntentLogin(IntentLogin.buildWayH5());
           homeWebActivity.activeLoginInfo();

           homeWebActivity.hideLoginEntryPage();
            showDeviceBindDialog(homeWebActivity,loginResponseBody);

        } else if (DeviceBoundStatus.BOUND_NOW_YES == boundStatus) {//绑定该设备
            CacheSharePreference.writeMobilePwd(getActivity(), mobile, pwd);
            CacheSharePreference.writeLoginJson(getActivity(), OKHttpUtils.newGson().toJson(loginResponseBody));

            homeWebActivity.setIntentLogin(IntentLogin.buildWayH5());
            homeWebActivity.activeLoginInfo();

            homeWebActivity.hideLoginEntryPage();
            homeWebActivity.tryForwardHomePage();
       } else if (DeviceBoundStatus.BOUND_TWO_MORE == boundStatus){//已经绑定两台设备

           // Two or more devices bound: the session is only in CacheManager, because neither the
           // credentials nor the login JSON are written to preferences, and the unbind offer is
           // shown.
           showDeviceUnbindDialog(homeWebActivity, loginResponseBody);
       }
    }

    /**
     * Hides the entry view behind the bind dialog. Cancel undoes the session through
     * clearLoginInfo and reopens a fresh login fragment; commit logs the event and swaps in the
     * bind fragment.
     */
    private void showDeviceBindDialog( final HomeWebActivity homeWebActivity, final LoginResponseBody loginResponseBody ){
        homeWebActivity.getLoginEntryView().setVisibility(View.GONE);
        DeviceBindDialog deviceBindDialog = new DeviceBindDialog( homeWebActivity );
        deviceBindDialog.show();

        deviceBindDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the session and the stored login JSON; the mobile and password written in
                // dispatchHandleLogin remain in preferences.
                clearLoginInfo(homeWebActivity);
                homeWebActivity.getLoginEntryView().setVisibility(View.VISIBLE);
                homeWebActivity.replaceLoginFragment();
            }
        });

        deviceBindDialog.setOnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerController.logLogin( homeWebActivity, "绑定设备" );
                forwardDeviceBindFragment( homeWebActivity, loginResponseBody );
            }
        });
    }

    /**
     * Commit fetches the device unbind list. When an audit is already pending, it opens the
     * progress fragment with its auditId; otherwise it opens the unbind application fragment.
     * Cancel behaves like the bind dialog's cancel.
     */
    private void showDeviceUnbindDialog( final HomeWebActivity homeWebActivity, final LoginResponseBody loginResponseBody ){

        final DeviceUnBindDialog deviceUnBindDialog = new DeviceUnBindDialog(getActivity());
        deviceUnBindDialog.show();

        deviceUnBindDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLoginInfo(homeWebActivity);
                homeWebActivity.getLoginEntryView().setVisibility(View.VISIBLE);
                homeWebActivity.replaceLoginFragment();
            }
        });

        deviceUnBindDialog.setOnCommitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceBindHelper.getDeviceUnbindListRequest(homeWebActivity, new IOkHttpResult(){
                    @Override
                    public void onSuccess(@Nullable String result) {
                        DeviceUnbindListResponse unbindListResponse = OKHttpUtils.fromJson(result, DeviceUnbindListResponse.class);
                        // A body that fails to parse, or that has no data, is treated like a
                        // network error and shows the same toast.
                        if (unbindListResponse == null || unbindListResponse.data == null) {
                            CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                            return;
                        }
                        DeviceUnbindListResponseBody deviceUnbindListResponseBody = unbindListResponse.data;

                        String audit = deviceUnbindListResponseBody.audit;
                        String auditId = deviceUnbindListResponseBody.auditId;

                        // audit is compared as the string "true", so any other value, including
                        // null, leads to the unbind application branch.
                        if ("true".equals(audit)) {//已经申请解绑,正在审核
                            TrackerController.logLogin( getActivity(), "解绑设备进度" );
                            forwardDeviceOverduceFragment(homeWebActivity, loginResponseBody,auditId );
                        }
                        else{//当前可申请解绑
                            TrackerController.logLogin( getActivity(), "申请解绑设备" );
                            forwardDeviceUnBindFragment(homeWebActivity, loginResponseBody,auditId);
                        }
                    }
                    @Override
                    public void onFailure(@Nullable Response response) {

                    }
                });
            }
        });
    }

    /**
     * Replaces the current fragment with DeviceBindFragment, without an IntentDeviceOperation.
     */
    private void forwardDeviceBindFragment( HomeWebActivity homeWebActivity, LoginResponseBody loginResponseBody ){
        HomeWebActivity.replaceDeviceFragment(homeWebActivity, EnumDeviceFragmentTag.DeviceBindFragment,null);
    }


    private void forwardDeviceUnBindFragment( HomeWebActivity homeWebActivity, LoginResponseBody loginResponseBody,String auditId ){
        HomeWebActivity.replaceDeviceFragment(homeWebActivity, EnumDeviceFragmentTag.DeviceUnbindFragment,null);
    }

    /**
     * Wraps the auditId in a DeviceBindBean inside an IntentDeviceOperation tagged
     * FROM_LOGIN_DEVICE_AUDIT, and passes it to the DeviceOverduceFragment.
     */
    private void forwardDeviceOverduceFragment( HomeWebActivity homeWebActivity, LoginResponseBody loginResponseBody,String auditId ){
        DeviceBindBean deviceBindBean = new DeviceBindBean();
        deviceBindBean.auditId=auditId;

        IntentDeviceOperation intentDeviceOperation = new IntentDeviceOperation();
        intentDeviceOperation.from = IntentDeviceOperation.FROM_LOGIN_DEVICE_AUDIT;
        intentDeviceOperation.deviceBindBean = deviceBindBean;
        HomeWebActivity.replaceDeviceFragment(homeWebActivity, EnumDeviceFragmentTag.DeviceOverduceFragment,intentDeviceOperation);
    }

    /**
     * Persists the typed mobile, as commit does, before asking the host to swap in the
     * forgot-password fragment; under any other host activity only the write happens.
     */
    private void forwardForgetPwdPage(){
        String readMobile = vmobile.getText().toString();
        CacheSharePreference.writeMobile( getActivity(), readMobile );
        FragmentActivity activity = getActivity();
        if( activity instanceof  HomeWebActivity ) {
            HomeWebActivity homeWebActivity = (HomeWebActivity) activity;
            homeWebActivity.replaceForgetPwdFragment();
        }
    }

    /**
     * Same as forwardForgetPwdPage, but swaps in the register fragment.
     */
    private void forwardRegisterPage(){
        String readMobile = vmobile.getText().toString();
        CacheSharePreference.writeMobile( getActivity(), readMobile );
        FragmentActivity activity = getActivity();
        if( activity instanceof  HomeWebActivity ) {
            HomeWebActivity homeWebActivity = (HomeWebActivity) activity;
            homeWebActivity.replaceRegisterFragment();
        }
    }

    /**
     * Builds the request, including the current graphicCode, before any check runs. It uses
     * checkMobile rather than checkLoginMobile, and silently ignores presses while a countdown is
     * running.
     */
    private void postSendSmsRequest(){
        final String tmpUserMobile = vmobile.getText().toString();
        SendSmsRequest smsRequest = new SendSmsRequest();
        smsRequest.smsType = SmsType.ST_LOGIN;
        smsRequest.mobile = tmpUserMobile;
        smsRequest.graphicCode = graphicCode;

        BaseHeader baseHeader = CacheManager.me().buildBaseHeader();
        String checkMobile = Validator.checkMobile(tmpUserMobile);
        if( !Validator.OK_CHECK.equals( checkMobile ) ){
            CommonUtils.toast(checkMobile);
            return;
        }

        if( timeCountDownTask != null && timeCountDownTask.isRunning() ){
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        // The dialog cannot be dismissed by back or by an outside tap, so it stays up until a
        // callback dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        OKHttpUtils.postSendSmsRequest(baseHeader, smsRequest, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String result) {
                if( getActivity() == null || getActivity().isFinishing() ){
                    return;
                }
                loadingDialog.dismiss();
                Gson gson = OKHttpUtils.newGson();
                SendSmsResponse smsResponse = gson.fromJson(result, SendSmsResponse.class);
                SendSmsResponseBody body = smsResponse.data;

                boolean isSuccess = smsResponse.success ;
                if( isSuccess ) {
                    System.out.println("检查图形码");

                    // The toast text prefers the top-level message and falls back to
                    // body.responseMsg; the same choice is made in the failure branch.
                    String msg = null;
                    if( smsResponse.message != null ){
                        msg = smsResponse.message;
                    }
                    else if( body.responseMsg != null ){
                        msg = body.responseMsg;
                    }
                    CommonUtils.toast(msg);
                    // With codeNeeded "1", no countdown starts. The graphic dialog opens, and
                    // submitting it stores the text and calls this method again, now with
                    // graphicCode set. For any other value, the countdown starts.
                    if ("1".equals(body.codeNeeded)) {
                        // The image URL is built by ConstNative from the server's graphicCodeUrl
                        // and the mobile captured when the request was built.
                        String fileUrl = ConstNative.getGraphicCodeUrl(body.graphicCodeUrl, tmpUserMobile);
                        final GraphicCodeDialog graphicCodeDialog = new GraphicCodeDialog(getActivity());
                        graphicCodeDialog.setGraphicUrl(getActivity(), fileUrl);
                        graphicCodeDialog.show();

                        graphicCodeDialog.setCommitListener(new GraphicCodeDialog.GraphicCodeCommitListener() {
                            @Override
                            public void onCommit(String text) {
                                graphicCode = text;
                                postSendSmsRequest();
                            }
                        });

                        graphicCodeDialog.refreshGraphicCode();
                    } else {
                        startTimedown();
                    }
                }
                else{
                    String msg = null;
                    if( smsResponse.message != null ){
                        msg = smsResponse.message;
                    }
                    else if( body.responseMsg != null ){
                        msg = body.responseMsg;
                    }
                    CommonUtils.toast(msg);
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {
                if( getActivity() == null || getActivity().isFinishing() ){
                    return;
                }
                loadingDialog.dismiss();
                CommonUtils.toast( ConstErrors.ENETWORK.getMsg());

            }
        });
    }

    /**
     * Replaces the task only when none is running. With a progress value of 15, the button shows
     * 60 - 15 = "45s", and on finish the label reverts. Updates are posted with runOnUiThread, so
     * the button text always changes on the UI thread, whichever thread the task reports from.
     */
    private void startTimedown(){
        if( timeCountDownTask != null && timeCountDownTask.isRunning() ){
            return;
        }
        timeCountDownTask = new TimeCountDownTask( 60L, 1000 );
        timeCountDownTask.setOnTimeCountDown(new TimeCountDownTask.OnTimeCountDown() {
            @Override
            public void onTimerFinished() {
                if( getActivity() == null || getActivity().isFinishing() ){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( vbtnSmssender != null ) {
                            vbtnSmssender.setText("获取验证码");
                        }
                    }
                });
            }

            @Override
            public void onTimerProgress(final int second) {
                if( getActivity() == null || getActivity().isFinishing() ){
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( vbtnSmssender != null ) {
                            vbtnSmssender.setText((60 - second ) + "s");
                        }
                    }
                });
            }
        });
        timeCountDownTask.start();
    }

    /**
     * Safe to call before any countdown exists; it only cancels a task that was created.
     */
    private void clearTimedown(){
        if( timeCountDownTask != null ){
            timeCountDownTask.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels the timer so its callbacks stop, and dismisses the retained loading dialog if one
     * was stored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearTimedown();
        if( loadingDialog != null ){
            loadingDialog.dismiss();
        }
    }

    /**
     * EasyPermissions splits the result and calls onPermissionsGranted and/or onPermissionsDenied
     * on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Proceeds only when every requested permission was granted in this result, for example 3
        // of 3. With 2 of 3 this does nothing, and the denied callback proceeds instead, so login
        // runs once either way.
        if( perms.size() == permissions.length ){
            doCommitInternal();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Login continues even when some permissions are refused, in which case the location and
        // device info may be incomplete.
        if( perms.size() > 0 ){
            doCommitInternal();
        }
    }

    /**
     * Clears the in-memory session and the stored login JSON, then calls activeLoginInfo on the
     * host, the same call made after a successful login.
     */
    private void clearLoginInfo( HomeWebActivity homeWebActivity  ){
        CacheManager.me().clearLoginInfo();
        CacheSharePreference.writeLoginJson(homeWebActivity, null);
        homeWebActivity.activeLoginInfo();
    }
    /**
     * Sends the version code as appId. Every path except a shown upgrade dialog runs loginTask
     * directly: network failure, success false, null data, or an upgrade value other than 1 or 2.
     * If the activity is gone, nothing runs.
     */
    private void checkUpgrade( final Runnable loginTask ){
        UpgradeCheckRequest request = new UpgradeCheckRequest();
        request.appId = String.valueOf(BuildConfig.VERSION_CODE);
        request.platform = "android";
        //获取版本信息
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        BaseHeader baseHeader = CacheManager.me().buildBaseHeader();
        OKHttpUtils.getUpgradeCheckRequest(baseHeader, request, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String result) {
                if( getActivity() == null || getActivity().isFinishing() ){
                    return;
                }
                loadingDialog.dismiss();
                Gson gson = OKHttpUtils.newGson();
                UpgradeCheckResponse upgradeCheckResponse = gson.fromJson(result, UpgradeCheckResponse.class);
                if( upgradeCheckResponse.success ){
                    if( upgradeCheckResponse.data == null ){
                        if( loginTask != null ){
                            loginTask.run();
                        }
                        return;
                    }
                    final int checkType = upgradeCheckResponse.data.upgrade;
                    final String upContent = upgradeCheckResponse.data.desc;
                    final String upUrl = upgradeCheckResponse.data.url;

                    // For example, upgrade 0 skips the dialog and continues straight to login.
                    if( checkType != 1 && checkType != 2 ){
                        if( loginTask != null ){
                            loginTask.run();
                        }
                        return;
                    }

                    final UpgradeInfoDialog dialog = new UpgradeInfoDialog(getActivity());
                    dialog.setContentHint(upContent);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if( loginTask != null ){
                                loginTask.run();
                            }
                        }
                    });
                    dialog.setOnCommitListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 2 dismisses the dialog and sets the forced-upgrade flag before
                            // opening the URL; login is not continued on this path.
                            if( checkType == 2 ){
                                //去下载了, 回来时还没有升级就再提示
                                dialog.dismiss();
                                UpgradeAppUtils.isForceUpgradeCancelled = true;
                            }
                            // Exceptions, such as no activity able to view the URL, are swallowed;
                            // for type 1 the dialog stays open.
                            try {
                                Intent intent = new Intent();

                                // The URL opens in a separate task from this activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(upUrl);
                                intent.setData(content_url);

                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    });

                    // Type 1 offers a cancel button that dismisses the dialog and continues login;
                    // type 2 hides it, and the dialog cannot be cancelled by back or outside tap.
                    if( checkType == 1 ){
                        dialog.setCancelButtonVisible(true);
                        dialog.show();
                    }
                    else if( checkType == 2 ){
                        dialog.setCancelButtonVisible(false);
                        dialog.show();
                    }
                }
                else if( loginTask != null ){
                    loginTask.run();
                }
            }
            @Override
            public void onFailure(@Nullable Response response) {
                if( getActivity() == null || getActivity().isFinishing() ){
                    return;
                }
                loadingDialog.dismiss();
                if( loginTask != null ){
                    loginTask.run();
                }
            }
        });
    }
}
