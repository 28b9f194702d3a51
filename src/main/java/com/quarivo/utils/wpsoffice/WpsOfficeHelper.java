/*
 * Opens a local document in the WPS app by taking that package's launch intent and giving it the
 * file as data. Any failure ends in a toast with ConstErrors.ENOT_APP_WPS, including a missing
 * app, where the null launch intent throws on first use.
 */
package com.quarivo.utils.wpsoffice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.quarivo.constants.ConstErrors;
import com.quarivo.utils.CommonUtils;

import java.io.File;

/**
 * Description : WPS工具类
 */
public class WpsOfficeHelper {

    /**
     * 当前WPS支持的类型
     */
    public enum WPSType {
        WORD,
        EXCEL,
        PPT
    }

    /**
     * 打开本地文档
     */
    public static void open(Activity activity, String filePath){
        try{
            Intent intent;

            intent = activity.getPackageManager().getLaunchIntentForPackage("cn.wps.moffice_eng");
            Bundle bundle = new Bundle();
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//检查当前Android版本是大于7或者等于7
                // setFlags replaces the launch intent's own flags, so FLAG_ACTIVITY_NEW_TASK is
                // added back below. The grant flags let WPS read and write the content Uri.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity, "com.rkxd.quarivo.fileProvider", new File(filePath));
            } else {
                uri = Uri.fromFile(new File(filePath));
            }
            intent.setData(uri);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activity.startActivity(intent);
        } catch (Exception e) {
            CommonUtils.toast(ConstErrors.ENOT_APP_WPS.getMsg());

        }
    }
}
