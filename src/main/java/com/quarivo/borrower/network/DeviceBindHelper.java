/*
 * Device-binding requests for the logged-in user. Each public method fills a request DTO with the
 * user id from CacheManager and hands it to doRequest together with a relative endpoint path.
 * doRequest shows a loading dialog, posts through OKHttpUtils.postJsonRequest with the cached base
 * header, and reads the JSON envelope on the main thread. The caller's result receives onSuccess
 * only when the envelope's success is true. Every other outcome shows a toast and calls onFailure,
 * unless the activity is already finishing, in which case result gets no callback at all.
 */
package com.quarivo.borrower.network;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.quarivo.borrower.model.CacheManager;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dto.entity.DeviceUnbindCommitBean;
import com.quarivo.dto.request.DeviceAuditStatusRequest;
import com.quarivo.dto.request.DeviceBindCommitRequest;
import com.quarivo.dto.request.DeviceBindListRequest;
import com.quarivo.dto.request.DeviceBindQueryRequest;
import com.quarivo.dto.request.DeviceUnbindCommitRequest;
import com.quarivo.dto.request.DeviceUnbindListRequest;
import com.quarivo.utils.CommonUtils;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * 设备绑定相关接口。请求参数由当前登录用户生成；请求期间显示加载框；
 * 只有 success 为 true 才回调 onSuccess，否则提示错误信息并回调 onFailure。
 */
public class DeviceBindHelper {

    /**
     * 已绑定设备列表
     */
    public static void getDeviceBindListRequest(Activity activity, IOkHttpResult result) {
        DeviceBindListRequest request = new DeviceBindListRequest();
        request.userId = CacheManager.me().getUserId();
        doRequest(activity, URLConstant.DEVICE_BIND_LIST, request, result);
    }

    /**
     * 当前设备绑定情况
     */
    public static void getDeviceBindQueryRequest(Activity activity, IOkHttpResult result) {
        DeviceBindQueryRequest request = new DeviceBindQueryRequest();
        request.userId = CacheManager.me().getUserId();
        doRequest(activity, URLConstant.DEVICE_BIND_QUERY, request, result);
    }

    /**
     * 绑定当前设备
     */
    public static void postDeviceBindCommitRequest(Activity activity, IOkHttpResult result) {
        DeviceBindCommitRequest request = new DeviceBindCommitRequest();
        request.userId = CacheManager.me().getUserId();
        doRequest(activity, URLConstant.DEVICE_BIND_COMMIT, request, result);
    }

    /**
     * 可解绑设备列表及解绑审核情况
     */
    public static void getDeviceUnbindListRequest(Activity activity, IOkHttpResult result) {
        DeviceUnbindListRequest request = new DeviceUnbindListRequest();
        request.userId = CacheManager.me().getUserId();
        doRequest(activity, URLConstant.DEVICE_UNBIND_LIST, request, result);
    }

    /**
     * 提交解绑申请
     */
    public static void postDeviceUnbindCommitRequest(Activity activity, DeviceUnbindCommitBean bean, IOkHttpResult result) {
        DeviceUnbindCommitRequest request = new DeviceUnbindCommitRequest();
        request.userId = CacheManager.me().getUserId();
        // The caller's bean is attached as is; its contents are not checked here.
        request.unbindDevice = bean;
        doRequest(activity, URLConstant.DEVICE_UNBIND_COMMIT, request, result);
    }

    /**
     * 解绑审核状态
     * @param auditId 审核记录id
     */
    public static void getDeviceAuditStatusRequest(Activity activity, String auditId, IOkHttpResult result) {
        DeviceAuditStatusRequest request = new DeviceAuditStatusRequest();
        // Both the audit record id and the current user id are sent, so the call depends on a
        // logged-in user.
        request.id = auditId;
        request.userId = CacheManager.me().getUserId();
        doRequest(activity, URLConstant.DEVICE_AUDIT_STATUS, request, result);
    }

    /**
     * path is relative; URLConstant.url turns it into the full address before posting.
     */
    private static void doRequest(final Activity activity, String path, Object request, final IOkHttpResult result) {
        // 页面已关闭时不再请求
        if (activity == null || activity.isFinishing()) {
            // Returns without calling result, so a caller waiting on the callback gets nothing in
            // this case.
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        // A new dialog per request; it is dismissed only in the callbacks below.
        loadingDialog.show();

        OKHttpUtils.postJsonRequest(URLConstant.url(path), CacheManager.me().buildBaseHeader(), request, new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String body) {
                // When the activity is finishing, this returns before dismissing the dialog and
                // before calling result, so neither happens.
                if (activity.isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();

                // These defaults mean an unparsable or non-JSON body falls into the failure
                // branch.
                boolean success = false;
                String message = null;
                try {
                    JSONObject json = new JSONObject(body);
                    success = json.optBoolean("success", false);
                    // The isNull check keeps a missing or JSON-null message as null, where
                    // optString would give the text "null", so the fallback toast can apply.
                    message = json.isNull("message") ? null : json.optString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (success) {
                    result.onSuccess(body);
                } else {
                    // 调用方不判断 success，这里统一提示
                    CommonUtils.toast(message != null && message.length() > 0 ? message : ConstErrors.ENETWORK.getMsg());
                    // Envelope failures pass null, as network exceptions do, so a null response
                    // does not tell the caller which of the two happened.
                    result.onFailure(null);
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {
                if (activity.isFinishing()) {
                    return;
                }
                loadingDialog.dismiss();

                // Every transport failure or non-2xx reply shows the same generic text, and the
                // raw response is passed on for the caller to inspect.
                CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                result.onFailure(response);
            }
        });
    }
}
