/*
 * Collects the server endpoint paths used by the network layer and joins them onto the host. Every
 * path constant starts with a slash, and url appends it to HOST directly, so HOST must carry the
 * scheme and authority without a trailing slash. The hybrid home address comes from ConstNative
 * and never passes through HOST or url.
 */
package com.quarivo.borrower.network;

import com.quarivo.constants.ConstNative;
import com.quarivo.constants.LydConstants;

/**
 * 服务端接口地址
 */
public class URLConstant {

    /**
     * Copied from LydConstants.HOST when the class initializes, so every url(...) result uses the
     * same host.
     */
    public static final String HOST = LydConstants.HOST;

    //埋点日志
    public static final String APP_LOG = "/collect-service/app/log";
    //登录前首页配置
    public static final String HOME_BEFORE_LOGIN = "/collect-service/app/home/beforeLogin";
    //升级检查
    public static final String UPGRADE_CHECK = "/collect-service/app/upgrade/check";
    //短信验证码
    public static final String SEND_SMS = "/collect-service/user/sms/send";
    //登录
    public static final String LOGIN = "/collect-service/user/login";
    //注册
    public static final String REGISTER = "/collect-service/user/register";
    //重置密码
    public static final String RESET_PWD = "/collect-service/user/resetPwd";
    //设备绑定
    public static final String DEVICE_BIND_LIST = "/collect-service/device/bind/list";
    public static final String DEVICE_BIND_QUERY = "/collect-service/device/bind/query";
    public static final String DEVICE_BIND_COMMIT = "/collect-service/device/bind/commit";
    public static final String DEVICE_UNBIND_LIST = "/collect-service/device/unbind/list";
    public static final String DEVICE_UNBIND_COMMIT = "/collect-service/device/unbind/commit";
    public static final String DEVICE_AUDIT_STATUS = "/collect-service/device/audit/status";
    //客服
    public static final String CASEKEFU_CHANNEL = "/collect-service/kefu/channel";
    public static final String CASEKEFU_INFO = "/collect-service/kefu/info";
    //OCR
    public static final String OCR_IDCARD = "/collect-service/ocr/idcard";
    /**
     * The save path extends OCR_IDCARD and the Tencent live-face path extends OCR_LIVE_FACE; each
     * is its own constant and must be passed to url separately.
     */
    public static final String OCR_IDCARD_SAVE = "/collect-service/ocr/idcard/save";
    public static final String OCR_LIVE_FACE = "/collect-service/ocr/liveFace";
    public static final String OCR_LIVE_FACE_TENCENT = "/collect-service/ocr/liveFace/tencent";
    //腾讯人脸/OCR签名
    public static final String OCR_TENCENT_SIGN = "/collect-service/ocr/tencent/sign";
    //腾讯人脸faceId
    public static final String OCR_TENCENT_FACEID = "/collect-service/ocr/tencent/faceId";
    //录音关联
    public static final String USER_CASE_RECORD = "/collect-service/case/record";
    //扫码支付
    public static final String QRCODE_DETECT = "/collect-service/qrcode/pay/detect";
    public static final String QRCODE_RESULT = "/collect-service/qrcode/pay/result";
    public static final String PAY_RECEIPT = "/collect-service/qrcode/pay/receipt";
    //外访报告
    public static final String VISIT_REPORT_COMMIT = "/collect-service/visit/report/commit";
    public static final String VISIT_REPORT_DECISION_COMMIT = "/collect-service/visit/report/decision/commit";
    //服务商扫码
    public static final String QRCODE_ISP = "/collect-service/qrcode/isp";
    //PC扫码登录
    public static final String QRCODE_PC_LOGIN = "/collect-service/qrcode/pcLogin";
    //文件上传
    public static final String FILE_UPLOAD = "/collect-service/file/upload";

    /**
     * Plain concatenation with no separator or encoding. For example, url(LOGIN) gives HOST
     * followed by "/collect-service/user/login", and a null path would append the text "null".
     */
    public static String url(String path) {
        return HOST + path;
    }

    /**
     * Delegates to ConstNative, so this address is independent of HOST and url.
     */
    public static String getHybridHomeUrl() {
        return ConstNative.getHybridHomeUrl();
    }
}
