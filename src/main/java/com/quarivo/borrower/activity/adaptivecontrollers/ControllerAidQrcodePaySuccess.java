package com.quarivo.borrower.activity.adaptivecontrollers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.quarivo.BaseActivity;
import com.quarivo.borrower.activity.qrcode.EnumQrcodeOperator;
import com.quarivo.borrower.activity.qrcode.QrcodePaySuccessActivity;
import com.quarivo.borrower.model.IntentQrcodePaySuccess;
import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.dto.entity.CaseQrcodeResultStatus;
import com.quarivo.dtovue.ParamAidQrcodePaySuccess;

import java.util.List;

/**
 * Opens QrcodePaySuccessActivity for every result, not only for success. The screen state comes
 * from respCode.
 */
public class ControllerAidQrcodePaySuccess extends ControllerBase<ParamAidQrcodePaySuccess> {
    public ControllerAidQrcodePaySuccess(Activity activity) {
        super(activity);
    }

    @Override
    public void send(String params) {

    }

    @Override
    public void receive(String key, String rawjson) {
        final ParamAidQrcodePaySuccess param = OKHttpUtils.newGson().fromJson(rawjson,ParamAidQrcodePaySuccess.class);
        // The same JSON is parsed a second time, so fields with matching names fill the intent
        // model directly.
        final IntentQrcodePaySuccess intentQrcodePaySuccess = OKHttpUtils.newGson().fromJson(rawjson,IntentQrcodePaySuccess.class);
        // The time is copied by hand from param.transTime into setTransactionTime.
        intentQrcodePaySuccess.setTransactionTime(param.transTime);
        String respCode = param.respCode;
        // The constant is on the left of equals, so a null respCode does not throw. Any code other
        // than success or process maps to ST_FAILURE.
        if (CaseQrcodeResultStatus.ST_SUCCESS.getCode().equals(respCode)){
            intentQrcodePaySuccess.setEnumQrcodeOperator(EnumQrcodeOperator.ST_SUCESS);
        }else if (CaseQrcodeResultStatus.ST_PROCESS.getCode().equals(respCode)){
            intentQrcodePaySuccess.setEnumQrcodeOperator(EnumQrcodeOperator.ST_PROCESS);
        }else {
            intentQrcodePaySuccess.setEnumQrcodeOperator(EnumQrcodeOperator.ST_FAILURE);
        }
        // Stored only after the mapping. The screen receives intentQrcodePaySuccess, not this
        // param.
        setParam(param);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, QrcodePaySuccessActivity.class);
                intent.putExtra(BaseActivity.KEY_QRCODE_PAYSUCCESS_PAGE,intentQrcodePaySuccess);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

}
