/*
 * Shared base for the app's activities: onCreate marks every window secure and registers the
 * activity with ActivityController, and setContentView(int) inflates the layout, binds the common
 * header views, then calls the initViews hook. Runtime permission results are routed through
 * EasyPermissions, which calls back onPermissionsGranted and onPermissionsDenied; both are empty
 * here for subclasses to override. The string keys and request-code constants are shared names
 * that other classes use to tag messages and permission requests.
 */
package com.quarivo;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.utils.ActivityController;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    public static final String KEY_PERM_SUCCESS = "KEY_PERM_SUCCESS";//权限通过后的通知
    public static final String KEY_PERM_FAILURE = "KEY_PERM_FAILURE";//权限没有通过

    public static final String KEY_UPGRADE_DOWNLOAD_URL = "KEY_UPGRADE_DOWNLOAD_URL";//自动更新
    public static final String KEY_PLAY_VIDEO = "KEY_PLAY_VIDEO" ;//播放视频
    public static final String KEY_RONG_OCR_LIVE = "KEY_RONG_OCR_LIVE" ;//融360ocr和活体检测
    public static final String KEY_VIEW_PDF = "KEY_VIEW_PDF" ;//显示pdf
    public static final String KEY_THIRD_H5 = "KEY_THIRD_H5" ;//第三方H5页面
    public static final String KEY_LOGIN = "KEY_LOGIN" ;//登陆
    public static final String KEY_THIRD_DOWNLOAD = "KEY_THIRD_DOWNLOAD" ;//第三方下载
    public static final String KEY_NOTICE_PAGE = "KEY_NOTICE_PAGE";//按揭中介注意事项
    public static final String KEY_PREVIEW_MAP = "KEY_PREVIEW_MAP" ;//打开位置
    public static final String KEY_WEBINFO_TITLE = "KEY_WEBINFO_TITLE";//web title
    public static final String KEY_WEBINFO_URL = "KEY_WEBINFO_URL";//web url
    public static final String KEY_QRCODE_PAYSUCCESS_PAGE = "KEY_QRCODE_PAYSUCCESS_PAGE";//扫码支付成功

    public static final String KEY_FAILURE_REASON_FOR_FAILURE_STATUS = "KEY_FAILURE_REASON_FOR_FAILURE_STATUS";  //失败原因
    public static final String KEY_PARAM_FOR_FAILURE_STATUS = "KEY_PARAM_FOR_FAILURE_STATUS"; ///通用传参


    public static final String KEY_QRCODE_SCAN_PAGE = "KEY_QRCODE_SCAN_PAGE"; //扫码页面
    /**
     * Request codes come back unchanged in onPermissionsGranted and onPermissionsDenied, so each
     * value here is distinct to tell the requests apart; the small codes are 1 and 3 to 13, the
     * large ones 10000 to 10004.
     */
    public static final int RC_PERMISSION_HOME = 10000; //多个权限

    public static final int RC_PERMISSION_AID_LBS = 1; //位置信息权限
    public static final int RC_PERMISSION_AID_CAMERA_PHOTO = 3; //相机权限
    public static final int RC_PERMISSION_AID_CAMERA_PHOTO_LBS = 10001;//相机权限+位置信息权限
    public static final int RC_PERMISSION_AID_RECORD = 4; //录音权限
    public static final int RC_PERMISSION_AID_RECORD_AUIDO = 10003; //录音权限
    public static final int RC_PERMISSION_AID_RECORD_AUIDO_ACTIIVITY = 10004; //录音权限
    public static final int RC_PERMISSION_AID_SINGLE_CONTACT = 5; //单个通讯录权限
    public static final int RC_PERMISSION_AID_MULTIPLE_CONTACT = 6; //多个通讯录权限
    public static final int RC_PERMISSION_AID_PDF = 7; //pdf
    public static final int RC_PERMISSION_AID_MOBILE = 8; //手机状态权限
    public static final int RC_PERMISSION_AID_CHOOSE_PHOTO = 9; //图片选择权限
    public static final int RC_PERMISSION_AID_FACE_PLUSPLUS = 10; //face_plsplus权限
    public static final int RC_PERMISSION_AID_OCR_IDENTITY = 11; //融360ocr身份证识别
    public static final int RC_PERMISSION_QRCODE_PERMISSIONS = 12; //扫码
    public static final int RC_PERMISSION_AID_TENCENT_FACEALIVE = 13; //腾讯活体验证
    public static final int RC_PERMISSION_AID_LOGIN_OSINFO = 10002; //登录信息
    /**
     * Header views filled by initHeader; each stays null when the current layout has no view with
     * that id.
     */
    protected View vheader;
    protected LinearLayout vbackbox;
    protected ImageView vbackicon;
    protected TextView vbacktext;
    protected TextView vtitle;
    protected LinearLayout vactionbuttons;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_SECURE blocks screenshots and screen recording of this window, and it applies to
        // every subclass because all of them pass through this onCreate.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);//去掉截屏功能
        ActivityController.me().addActivity(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Only this layout-id overload binds the header and calls initViews; setContentView(View)
        // and the other overloads are not overridden, so layouts set that way skip both steps. The
        // header is bound first so subclass code in initViews can already use the header fields.
        super.setContentView(layoutResID);
        initHeader();
        initViews();
    }

    protected void initHeader(){
        vheader=findViewById(R.id.vheader);
        vbackbox=findViewById(R.id.vbackbox);
        vbackicon=findViewById(R.id.vbackicon);
        vbacktext=findViewById(R.id.vbacktext);
        vtitle=findViewById(R.id.vtitle);
        vactionbuttons=findViewById(R.id.vactionbuttons);
    }
    /**
     * Hook for subclasses, called once right after setContentView(int) has inflated the layout, so
     * findViewById already works here.
     */
    public void initViews() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted and/or
        // onPermissionsDenied on this activity with the same requestCode.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
    }
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }
}
