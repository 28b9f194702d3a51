/*
 * Opens a chat room through CasekefuInfoExt.openChatroom for the web page. receive ignores calls
 * that arrive within two seconds of the last accepted one, parses the page's parameters, then
 * shows a loading dialog on the UI thread and chains two requests. requestChannel asks for the
 * user's channel and, when that succeeds, runs requestKefuInfo, which fetches the chat details and
 * opens the chat room with them. The same dialog is passed down the chain and is dismissed on each
 * failure path or once the details arrive.
 */
package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.m7.imkfsdk.MainActivity;
import com.m7.imkfsdk.chat.CasekefuInfoExt;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.borrower.network.IOkHttpResult;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.constants.ConstErrors;
import com.quarivo.dialogs.LoadingDialog;
import com.quarivo.dto.request.CasekefuInfoRequest;
import com.quarivo.dto.response.CasekefuInfoResponse;
import com.quarivo.dto.response.body.CasekefuInfoResponseBody;
import com.quarivo.dtovue.ParamAidChatRoom;
import com.quarivo.utils.CommonUtils;

import java.util.Date;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服聊天室
 */
public class ControllerAidChatRoom extends ControllerBase<ParamAidChatRoom> {

    /**
     * Static, so the two-second guard spans every instance of this controller; it holds the time
     * in milliseconds of the last accepted call, and 0 means none yet.
     */
    private static long previousTime = 0L;

    public ControllerAidChatRoom(Activity activity) {
        super(activity);
    }

    @Override
    public void receive(final String command, String jsondata) {
        // 两秒内重复调用直接忽略
        long currentTime = new Date().getTime();
        // Rejected calls do not move previousTime: with a call accepted at 10000, one at 11500 is
        // dropped, and one at 12100 is accepted and becomes the new reference.
        if (previousTime == 0L) {
            previousTime = currentTime;
        } else if (currentTime - previousTime < 2000) {
            return;
        } else {
            previousTime = currentTime;
        }


        Gson gson = new Gson();
        // Parsed once here; requestKefuInfo later reads caseId from this param.
        final ParamAidChatRoom param = gson.fromJson(jsondata, ParamAidChatRoom.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog stays shown across both requests, and requestKefuInfo runs only after
                // the channel request succeeds.
                final LoadingDialog loadingDialog = new LoadingDialog(activity);
                loadingDialog.show();
                // 检查是否需要初始化企业渠道
                requestChannel(loadingDialog, new Runnable() {
                    @Override
                    public void run() {
                        requestKefuInfo(loadingDialog, param);
                    }
                });
            }
        });

    }

    @Override
    public void send(String jsondata) {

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

    /**
     *
     * @param loadingDialog 加载框
     * @param task 成功后的回调
     */
    private void requestChannel(final LoadingDialog loadingDialog, final Runnable task) {
        // 在线用户从cache管理类中拿到
        CasekefuInfoRequest casekefuInfoRequest = new CasekefuInfoRequest();
        // userId comes from the cached user; this request carries no caseId.
        casekefuInfoRequest.userId = CacheManager.me().getUserId();

        // 请求用户接入人工客服的渠道
        OKHttpUtils.getCasekefuChannelRequest(CacheManager.me().buildBaseHeader(),
                casekefuInfoRequest,
                new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String responseBody) {
                // 页面已关闭时不再处理
                if (isFinishing()) {
                    return;
                }

                try {
                    // getBoolean and getString throw JSONException when success or message is
                    // missing, which leads to the network-error path below.
                    JSONObject responseJSON = new JSONObject(responseBody);
                    boolean success = responseJSON.getBoolean("success");
                    Object data = responseJSON.get("data");
                    String message = responseJSON.getString("message");

                    if (success) {
                        // The flag is set only when data is the string "1"; JSONObject.get returns
                        // a number for an unquoted 1, and that does not equal the string.
                        if (data != null && data.equals("1")) {
                            CasekefuInfoExt.IS_DATA_CONFIGURE = true;
                        }

                        // On success the dialog is left open for the task to dismiss.
                        if (task != null) {
                            task.run();
                        }
                    } else {
                        loadingDialog.dismiss();
                        CommonUtils.toast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {
                // 页面已关闭时不再处理
                if (isFinishing()) {
                    return;
                }

                // Failure closes the dialog and ends the chain with the network-error toast.
                loadingDialog.dismiss();

                CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
            }
        });
    }

    private void requestKefuInfo(final LoadingDialog loadingDialog, final ParamAidChatRoom param) {
        // 在线用户从cache管理类中拿到
        CasekefuInfoRequest casekefuInfoRequest = new CasekefuInfoRequest();
        casekefuInfoRequest.userId = CacheManager.me().getUserId();
        // Unlike the channel request, this one also carries caseId from the page's parameters.
        casekefuInfoRequest.caseId = param.caseId;

        // 请求用户信息
        OKHttpUtils.getCasekefuInfoRequest(CacheManager.me().buildBaseHeader(),
                casekefuInfoRequest,
                new IOkHttpResult() {
            @Override
            public void onSuccess(@Nullable String responseBody) {
                // 页面已关闭时不再处理
                if (isFinishing()) {
                    return;
                }

                // The dialog closes before parsing. A reply with success false shows the server's
                // message instead of opening the chat room; one that is not JSON, or has no body,
                // shows the network error.
                loadingDialog.dismiss();
                CasekefuInfoResponse response = OKHttpUtils.fromJson(responseBody, CasekefuInfoResponse.class);
                if (response == null || (response.success && response.data == null)) {
                    CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
                    return;
                }

                if (response.success) {
                    // 请求成功，拿到返回的用户数据
                    CasekefuInfoResponseBody responseData = response.data;
                    // The chat room receives the returned name, title and ext, plus the cached
                    // user id and the page's caseId.
                    Intent intent = new Intent();
                    intent.putExtra(MainActivity.KEY_CASEKEFU_INFO_NAME, responseData.name);
                    intent.putExtra(MainActivity.KEY_CASEKEFU_INFO_TITLE, responseData.title);
                    intent.putExtra(MainActivity.KEY_CASEKEFU_INFO_EXT, responseData.ext);
                    intent.putExtra(MainActivity.KEY_CASEKEFU_INFO_USERID, CacheManager.me().getUserId());
                    intent.putExtra(MainActivity.KEY_CASEKEFU_INFO_CASEID, param.caseId);

                    CasekefuInfoExt.openChatroom(activity, intent);
                } else {
                    CommonUtils.toast(response.message);
                }
            }

            @Override
            public void onFailure(@Nullable Response response) {
                // 页面已关闭时不再处理
                if (isFinishing()) {
                    return;
                }

                loadingDialog.dismiss();

                CommonUtils.toast(ConstErrors.ENETWORK.getMsg());
            }
        });
    }
}
