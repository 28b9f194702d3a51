/*
 * Carries the result of a sign request to the main thread. sendSignSuccess and sendSignError each
 * pack a WHAT_SIGN message, with arg1 marking success or failure and a Bundle holding the sign or
 * the error code and text. They post it to a Handler on the main looper. On success handleMessage
 * calls activity.startOcrDemo with the sign. On failure it logs, shows a Toast with the code and
 * message, and hides the activity's loading dialog.
 */
package com.quarivo.borrower.activity.tencentocr.ocr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.webank.normal.tools.WLogger;

public class AppHandler {

    private static final int WHAT_SIGN = 1;
    private static final int ARG1_SUCCESS = 1;
    private static final int ARG1_FAILED = 2;

    private static final String DATA_SIGN = "data_sign";
    private static final String DATA_MODE = "data_mode";
    private static final String DATA_CODE = "data_code";
    private static final String DATA_MSG = "data_msg";

    public static final String DATA_MODE_MID = "data_mode_mid";
    public static final int ERROR_DATA = -100;

    /**
     * The main looper makes handleMessage run on the UI thread, which the Toast and dialog calls
     * need, whatever thread the send methods are called from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SIGN:
                    // Any arg1 other than ARG1_SUCCESS takes the failure path.
                    if (msg.arg1 == ARG1_SUCCESS) {
                        String sign = msg.getData().getString(DATA_SIGN);
                        activity.startOcrDemo(sign);
                    } else {
                        int errorCode = msg.getData().getInt(DATA_CODE);
                        String msgBack = msg.getData().getString(DATA_MSG);
                        WLogger.e("AppHandler","请求失败:[" + errorCode +
                                "]," + msgBack);
                        Toast.makeText(activity, "请求失败:[" + errorCode + "]," + msgBack, Toast.LENGTH_SHORT).show();
                        activity.hideLoading();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public TencentOcrEntryActivity getActivity() {
        return activity;
    }

    /**
     * The activity is set once in the constructor and read each time a message is handled.
     */
    private TencentOcrEntryActivity activity;

    public AppHandler(TencentOcrEntryActivity activity) {
        this.activity = activity;
    }

    public void sendSignError(int errorCode, String msg) {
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
     * The mode is stored in the Bundle, but handleMessage reads only the sign.
     */
    public void sendSignSuccess(String mode, String sign) {
        Message message = new Message();
        message.what = WHAT_SIGN;
        message.arg1 = ARG1_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString(DATA_SIGN, sign);
        bundle.putString(DATA_MODE, mode);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
