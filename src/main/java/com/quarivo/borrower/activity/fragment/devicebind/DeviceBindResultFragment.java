/*
 * Shows the device-binding result page. Once the host activity is created, it queries the binding
 * status. The success callback fills OS, model, device id, description, bind time and the
 * remaining-binding count. It shows the device-list entry when list is "true" and the confirm
 * button when bound is "false". Confirm commits the bind and moves the host to the home page; the
 * list entry swaps in DeviceListFragment with the same operation. Back goes to the mine page, and
 * the header feedback action opens the feedback editor; all of these cast the host to
 * HomeWebActivity.
 */
package com.quarivo.borrower.activity.fragment.devicebind;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarivo.BaseFragment;
import com.quarivo.R;
import com.quarivo.borrower.activity.HomeWebActivity;
import com.quarivo.borrower.activity.adaptivecontrollers.ControllerAidFeedbackEditor;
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

import okhttp3.Response;

/**
 * 获取绑定结果
 */
public class DeviceBindResultFragment extends BaseFragment {
    TextView vdeviceOs;
    TextView vdeviceModal;
    TextView vdeviceUuid;
    private TextView vdevicelimit;
    private TextView vdevicedescribe;
    /**
     * Entry to the device list; it stays hidden until the query reports list as exactly "true".
     */
    private View vdeviceready;
    private TextView vdeviceTime;
    /**
     * Passed on both as JSON feedback extras and to DeviceListFragment when the list entry is
     * tapped; may be null.
     */
    IntentDeviceOperation operation;
    /**
     * Bind button; it stays hidden until the query reports bound as exactly "false".
     */
    View vconfirm;

    public void setOperation(IntentDeviceOperation operation) {
        this.operation = operation;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_bind_result, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDeviceBindQueryRequest();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        vtitle.setText("设备绑定");
        View view = View.inflate(getActivity(), R.layout.layout_header_action_feedback, null);
        vactionbuttons.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeWebActivity) getActivity()).getLoginEntryView().setVisibility(View.GONE);
                ParamAidFeedbackEditor feedbackEditor = new ParamAidFeedbackEditor();
                feedbackEditor.from = "nt";
                feedbackEditor.to = "DeviceBindResultFragment";
                feedbackEditor.extras = operation == null ? null : new Gson().toJson(operation);
                // The editor params are serialized with OKHttpUtils.newGson(), while the extras
                // string inside them was made with a plain Gson.
                String paramJson = OKHttpUtils.newGson().toJson(feedbackEditor);
                new ControllerAidFeedbackEditor(getActivity()).receive(ConstVuePage.AID_031_FEEDBACK_EDITOR, paramJson);
            }
        });
        vbackbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回我的页面
                ((HomeWebActivity) getActivity()).getLoginEntryView().setVisibility(View.GONE);
                ((HomeWebActivity) getActivity()).tryForwardMinePage();
            }
        });
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        vdevicelimit = rootView.findViewById(R.id.vdevicelimit);
        vdevicedescribe = rootView.findViewById(R.id.vdevicedescribe);
        vdeviceready = rootView.findViewById(R.id.vdeviceready);
        vdeviceTime = rootView.findViewById(R.id.vdevice_time);
        vconfirm = rootView.findViewById(R.id.vconfirm);
        vdeviceready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the host's content to DeviceListFragment through the static helper and
                // carries the same operation along.
                HomeWebActivity.replaceDeviceFragment(getActivity(), EnumDeviceFragmentTag.DeviceListFragment, operation);
            }
        });

        vdeviceOs = rootView.findViewById(R.id.vdevice_os);
        vdeviceModal = rootView.findViewById(R.id.vdevice_modal);
        vdeviceUuid = rootView.findViewById(R.id.vdevice_uuid);

        // Both optional controls start hidden, so a failed or empty query leaves only the plain
        // fields.
        vdeviceready.setVisibility(View.GONE);
        vconfirm.setVisibility(View.GONE);
        vconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceBindHelper.postDeviceBindCommitRequest(getActivity(), new IOkHttpResult() {
                    @Override
                    public void onSuccess(@Nullable String response) {

                        // The success toast shows first; then the login entry is hidden and the
                        // host tries the home page. A failed commit leaves the page unchanged.
                        CommonUtils.toast(ConstErrors.EDEVICE_BIND_SUCCESS.getMsg());
                        ((HomeWebActivity) getActivity()).getLoginEntryView().setVisibility(View.GONE);
                        ((HomeWebActivity) getActivity()).tryForwardHomePage();
                    }

                    @Override
                    public void onFailure(@Nullable Response response) {

                    }
                });
            }
        });
    }


    /**
     * Example: num "2" gives "您的账号还可以绑定2台设备"; a null num is printed as "null".
     */
    private void setDeviceLimitText(String num) {
        String format = "您的账号还可以绑定%s台设备";
        String deviceText = String.format(format, num);
        vdevicelimit.setText(deviceText);
    }

    private void getDeviceBindQueryRequest() {
        DeviceBindHelper.getDeviceBindQueryRequest(getActivity(), new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String response) {
                DeviceBindQueryResponse response1 = OKHttpUtils.newGson().fromJson(response, DeviceBindQueryResponse.class);
                DeviceBindQueryResponseBody data = response1.data;
                // Null data ends the callback, so both optional controls stay hidden.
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
//		  绑定时间
                String bindTime = data.bindTime;

                vdeviceOs.setText(platform);
                vdeviceModal.setText(model);
                vdeviceUuid.setText(deviceId);
                vdevicedescribe.setText(info);
                // The bind time is shown exactly as the server string, with no parsing or
                // formatting.
                vdeviceTime.setText(bindTime);
                setDeviceLimitText(num);
                // Only the exact string "true" reveals the device-list entry; null or any other
                // value keeps it hidden.
                if ("true".equals(list)) {
                    vdeviceready.setVisibility(View.VISIBLE);
                }
                // Only the exact string "false" reveals confirm, so a device already bound cannot
                // be committed again from here.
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
