/*
 * Shows the device-binding page. Once the host activity is created, the fragment queries the
 * binding status. The success callback fills OS, model, device id, description and the
 * remaining-binding count, and shows the confirm button only when bound is "false". Confirm posts
 * a bind commit and, on success, moves the host to the home page. The header adds a feedback
 * action that opens the feedback editor with the current operation as JSON extras, and back clears
 * the login info and returns to the login fragment. Both header handlers and the commit callback
 * cast the host to HomeWebActivity.
 */
package com.quarivo.borrower.activity.fragment.devicebind;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarivo.BaseActivity;
import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidFeedbackEditor;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.model.tracker.TrackerController;
import com.quarivo.borrower.network.DeviceBindHelper;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.constants.ConstVuePage;
import com.quarivo.dto.entity.IntentDeviceOperation;
import com.quarivo.dto.response.DeviceBindQueryResponse;
import com.quarivo.dto.response.body.DeviceBindQueryResponseBody;
import com.quarivo.dtovue.ParamAidFeedbackEditor;
import com.quarivo.utils.CommonUtils;
import com.quarivo.utils.osinfo.DeviceOsInfo;
import com.quarivo.utils.osinfo.DeviceOsInfoUtil;

import java.util.List;

import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 设备未绑定页面
 */
public class DeviceBindFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Shows the platform, the model and the device id. They are filled from the query response, or
     * from local device info when the permission callbacks run.
     */
    TextView vdeviceOs;
    TextView vdeviceModal;
    TextView vdeviceUuid;
    /**
     * Set through setOperation before the page is used; it may stay null, and then the feedback
     * extras are null.
     */
    IntentDeviceOperation operation;

    private TextView vdevicelimit;
    private TextView vdevicedescribe;
    private TextView vconfirm;

    /**
     * 需要进行检测的权限数组
     */
    final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    public void setOperation(IntentDeviceOperation operation) {
        this.operation = operation;
    }

    /**
     * Holds the last DeviceOsInfo built from the device; it is null until
     * doRequestDeviceInfoInternal runs.
     */
    DeviceOsInfo osInfo;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_bind, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The query starts once the host activity exists. Its callback writes to views that
        // initViews looked up.
        getDeviceBindQueryRequest();
    }


    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("设备绑定");
        View view = View.inflate(getActivity(), R.layout.layout_header_action_feedback, null);
        // Adds the feedback view to the header's action container, next to the title set above.
        vactionbuttons.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerController.logDeviceList(getActivity(), "意见反馈");
                ((HomeWebActivity) getActivity()).getLoginEntryView().setVisibility(View.GONE);
                ParamAidFeedbackEditor feedbackEditor = new ParamAidFeedbackEditor();
                feedbackEditor.from = "nt";
                feedbackEditor.to = "DeviceBindFragment";
                // The extras carry the operation as JSON so the feedback editor gets the current
                // device context; with no operation the extras are null.
                feedbackEditor.extras = operation == null ? null : new Gson().toJson(operation);
                new ControllerAidFeedbackEditor(getActivity()).receive(ConstVuePage.AID_031_FEEDBACK_EDITOR, new Gson().toJson(feedbackEditor));
            }
        });
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除缓存
                CacheManager.me().clearLoginInfo();
                // 去登录页面
                ((HomeWebActivity) getActivity()).replaceLoginFragment();
            }
        });
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        vdevicelimit = rootView.findViewById(R.id.vdevicelimit);
        vdevicedescribe = rootView.findViewById(R.id.vdevicedescribe);
        vconfirm = rootView.findViewById(R.id.vconfirm);
        vdeviceOs = rootView.findViewById(R.id.vdevice_os);
        vdeviceModal = rootView.findViewById(R.id.vdevice_modal);
        vdeviceUuid = rootView.findViewById(R.id.vdevice_uuid);

        vconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommit();
            }
        });
        // Stays hidden until the query reports bound as exactly "false".
        vconfirm.setVisibility(View.GONE);
    }

    /**
     * Example: num "3" gives "您的账号还可以绑定3台设备"; a null num is printed as "null" by the %s format.
     */
    private void setDeviceLimitText(String num) {
        String format = "您的账号还可以绑定%s台设备";
        String deviceText = String.format(format, num);
        vdevicelimit.setText(deviceText);
    }

    private void doCommit() {
        DeviceBindHelper.postDeviceBindCommitRequest(getActivity(), new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String response) {
                // After a successful bind, the user is sent to the home page, unless they already
                // went back to the login page. A failure leaves the page unchanged.
                CommonUtils.toast(ConstErrors.EDEVICE_BIND_SUCCESS.getMsg());
                // getActivity() is null once the fragment is detached. The toast has already
                // shown, and returning here skips the navigation.
                if (getActivity() == null)
                    return;
                ((HomeWebActivity) getActivity()).getLoginEntryView().setVisibility(View.GONE);
                ((HomeWebActivity) getActivity()).tryForwardHomePage();
            }

            @Override
            public void onFailure(@Nullable Response response) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted and/or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Device info is read only when both requested permissions appear in the granted list;
        // granting just one does nothing here.
        if (perms.size() == permissions.length)
            doRequestDeviceInfoInternal();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Any non-empty denied list also leads to reading device info. If one permission is
        // granted and one denied, the fields are filled through this path.
        if (perms.size() > 0)
            doRequestDeviceInfoInternal();
    }

    @Deprecated
    private void doRequestDeviceInfo() {
        // With both permissions held, the info is read at once. Otherwise they are requested with
        // the rationale text and request code, and the result comes back through
        // onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(getActivity(), permissions)) {
            doRequestDeviceInfoInternal();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "App需要访问物理位置、网络服务、文件照片存储等相关权限,请同意",
                    BaseActivity.RC_PERMISSION_AID_LOGIN_OSINFO, permissions);
        }
    }

    /**
     * Builds OS info from the host activity, shows its name and model, and puts the wifi MAC value
     * in the device-id view. The object is stored in osInfo and also returned.
     */
    private DeviceOsInfo doRequestDeviceInfoInternal() {
        // 读取设备系统信息
        osInfo = DeviceOsInfoUtil.build(getActivity());
        vdeviceOs.setText(osInfo.getOsName());
        vdeviceModal.setText(osInfo.getOsModel());
        vdeviceUuid.setText(osInfo.getOsWifimac());
        return osInfo;
    }

    private void getDeviceBindQueryRequest() {
        DeviceBindHelper.getDeviceBindQueryRequest(getActivity(), new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String response) {
                DeviceBindQueryResponse response1 = OKHttpUtils.newGson().fromJson(response, DeviceBindQueryResponse.class);
                DeviceBindQueryResponseBody data = response1.data;
                // Null data ends the callback with every field left as it was.
                if (data == null)
                    return;
//		  true是已绑定    false是未绑定
                String bound = data.bound;
//		  平台唯一标识
                String deviceId = data.deviceId;
//		  手机说明性文字
                String info = data.info;
//		  是否显示设备列表入口
                String list = data.list;
//		  机型
                String model = data.model;
//		  能绑定几个设备
                String num = data.num;
//		  系统
                String platform = data.platform;

                // Server values overwrite whatever local device info may have put in these views.
                vdeviceOs.setText(platform);
                vdeviceModal.setText(model);
                vdeviceUuid.setText(deviceId);
                vdevicedescribe.setText(info);
                setDeviceLimitText(num);

                // Only the exact string "false" reveals confirm; "true", null or any other value
                // keeps it hidden.
                if ("false".equals(bound)) {
                    vconfirm.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {

            }
        });
    }
}
