/*
 * Carries the outcome of the face-verification sign request from any thread to
 * TencentFaceEntryActivity on the main thread. SignUseCase calls one of the two send methods, and
 * each packs its values into a Bundle under the shared DATA_* keys. handleMessage later unpacks
 * them and calls the activity. On success the activity first receives nonce, identity, appId and
 * licence, then starts the faceId request. On failure it hides the loading dialog and receives a
 * formatted error text. The activity reference is the only state shared with the handler.
 */
package com.quarivo.borrower.activity.tencentocr.face;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.normal.tools.WLogger;

/**
 * Passes the sign request result to TencentFaceEntryActivity on the main thread. The send methods
 * can be called from any thread.
 */
public class AppHandler {

    /**
     * WHAT_SIGN is the only message type handled, and arg1 tells success from failure; any other
     * what value falls through to the empty default branch.
     */
    private static final int WHAT_SIGN = 1;
    private static final int ARG1_SUCCESS = 1;
    private static final int ARG1_FAILED = 2;

    /**
     * The same key constants are used for writing in the send methods and for reading in
     * handleMessage, so renaming one on only one side makes handleMessage read null.
     */
    private static final String DATA_SIGN = "data_sign";
    private static final String DATA_MODE = "data_mode";
    private static final String DATA_CODE = "data_code";
    private static final String DATA_MSG = "data_msg";
    private static final String DATA_NONCE = "data_nonce";
    private static final String DATA_ID_NO = "data_id_no";
    private static final String DATA_NAME = "data_name";
    private static final String DATA_APP_ID = "data_app_id";
    private static final String DATA_KEY_LICENCE = "data_key_licence";

    /**
     * Used by SignUseCase when HTTP succeeded but the reply was rejected or carried no sign, so
     * the activity receives text such as "[-100],sign为空".
     */
    public static final int ERROR_DATA = -100;

    /**
     * Bound to the main looper, so the activity calls in handleMessage run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SIGN:
                    if (msg.arg1 == ARG1_SUCCESS) {
                        Bundle data = msg.getData();
                        // nonce、appId、licence及身份信息先交给activity，再用sign请求faceId
                        activity.setNonceSuccess(data.getString(DATA_NONCE), data.getString(DATA_ID_NO),
                                data.getString(DATA_NAME), data.getString(DATA_APP_ID),
                                data.getString(DATA_KEY_LICENCE));
                        // The mode string goes through toMode, which returns ACT whatever it is
                        // given, and the sign is passed last.
                        activity.getFaceId(toMode(data.getString(DATA_MODE)), data.getString(DATA_SIGN));
                    } else {
                        // If DATA_CODE is missing, Bundle.getInt returns 0.
                        int errorCode = msg.getData().getInt(DATA_CODE);
                        String msgBack = msg.getData().getString(DATA_MSG);
                        WLogger.e("AppHandler", "请求失败:[" + errorCode +
                                "]," + msgBack);
                        // The loading dialog is hidden only on failure. On success, the faceId
                        // request and the SDK login dismiss it.
                        activity.hideLoading();
                        // Example: sendSignError(404, "Not Found") gives "[404],Not Found"; a null
                        // message concatenates as "[404],null".
                        activity.retainSignFailure("[" + errorCode + "]," + msgBack);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Read only inside handleMessage, so it has to be non-null whenever a queued message is
     * handled; the constructor is the only place that sets it.
     */
    private TencentFaceEntryActivity activity;

    public AppHandler(TencentFaceEntryActivity activity) {
        this.activity = activity;
    }

    /**
     * 模式字符串对应的刷脸模式。startFace 传入的 "data_mode_act_desense"(动作活体) 及其他值都用动作活体
     */
    private static FaceVerifyStatus.Mode toMode(String mode) {
        return FaceVerifyStatus.Mode.ACT;
    }

    public void sendSignError(int errorCode, String msg) {
        // sendMessage only queues the message on the main looper and returns, so the activity
        // callbacks run after the caller has returned.
        Message message = new Message();
        message.what = WHAT_SIGN;
        message.arg1 = ARG1_FAILED;
        Bundle bundle = new Bundle();
        bundle.putInt(DATA_CODE, errorCode);
        bundle.putString(DATA_MSG, msg);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Null arguments are stored as null and read back as null, so the activity may receive nulls
     * for any of these values.
     */
    public void sendSignSuccess(String mode, String sign, String nonce, String idNo, String name,
                                String appId, String keyLicence) {
        Message message = new Message();
        message.what = WHAT_SIGN;
        message.arg1 = ARG1_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(DATA_SIGN, sign);
        bundle.putString(DATA_MODE, mode);
        bundle.putString(DATA_NONCE, nonce);
        bundle.putString(DATA_ID_NO, idNo);
        bundle.putString(DATA_NAME, name);
        bundle.putString(DATA_APP_ID, appId);
        bundle.putString(DATA_KEY_LICENCE, keyLicence);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
