/*
 * Fixed table of result codes and Chinese user-facing messages for network, permission, upload,
 * location, payment and progress notices. Each constant pairs a code string with a message, read
 * back through getCode and getMsg.
 */
package com.quarivo.constants;

public enum ConstErrors {

    /**
     * SUCCESS uses the code 000, and the first few entries use short lowercase words as codes.
     */
    SUCCESS("000", "成功"),
    ENETWORK("disconnect", "您的网络好像有问题，请稍后重试"),
    LOADING("loading", "努力加载中，请稍后"),
    CONTACTS_EMPTY("contacts", "未读取到通讯录,请检查通讯录权限"),

    /**
     * The OCR entries use short lowercase codes, while the entries that follow mostly reuse the
     * constant's own name as the code.
     */
    RONG_OCR_H5_LOST("ocrh5lost", "选择实名认证后登录信息丢失，请重新登录"),
    RONG_OCR_IDCARD_LOST("ocridcardlost", "填写的身份证号丢失，请重新开始"),
    RONG_OCR_IDCARD_ORDERID_LOST("ocridcardorderidlost", "身份证号订单ID丢失，请重新开始"),
    RONG_OCR_IDCARD_FRONT_LOST("ocridcardfrontlost", "没找到身份证正面照，请重拍"),
    RONG_OCR_IDCARD_BACK_LOST("ocridcardbacklost", "没找到身份证反面照，请重拍"),
    RONG_OCR_IDCARD_ERROR("ocrerror", "身份证有污损或图片不清晰，请重新尝试"),
    EMETA_STATUS_CODE("EMETA_STATUS_CODE","不支持的认证状态"),
    EDENY_PERMISSION("EDENY_PERMISSION","没有相关权限"),
    ERESET_RULE_NOSTART_FAILURE("ERESET_RULE_NOSTART_FAILURE","重置为未认证状态失败"),
    EEMPTY_PRODUCT_RULES("EEMPTY_PRODUCT_RULES","没有配置认证"),
    EIMAGE_UPLOAD_SUCCESS("EIMAGE_UPLOAD_SUCCESS","图片上传成功"),
    EIMAGE_UPLOAD_FAILURE("EIMAGE_UPLOAD_FAILURE","图片上传失败"),
    EVIDEO_UPLOAD_SUCCESS("EVIDEO_UPLOAD_SUCCESS","视频上传成功"),
    EVIDEO_UPLOAD_FAILURE("EVIDEO_UPLOAD_FAILURE","视频上传失败"),
    ELBS_INFO("ELBS_INFO","获取当前位置失败"),
    ELBS_BORROWER_INFO("ELBS_BORROWER_INFO","无法定位到你要的拜访地址"),
    ENOT_MAP_BAIDU("ENOT_MAP_BAIDU","请先安装百度地图"),
    ENOT_MAP_GAODE("ENOT_MAP_GAODE","请先安装高德地图"),
    ENOT_MAP_TENCENT("ENOT_MAP_TENCENT","请先安装腾讯地图"),
    /**
     * COMPRESS_MEDIA and UPLOAD_MEDIA share the code loading with LOADING, so a code alone does
     * not pick out one constant; they differ only in their messages.
     */
    COMPRESS_MEDIA("loading","正在压缩，请稍后"),
    UPLOAD_MEDIA("loading","正在上传，请稍后"),
    EQRCODE_AMOUNT_LOST("EQRCODE_AMOUNT_LOST","支付金额缺失,提交失败"),
    EQRCODE_STATUS_NOTSUPPORT("EQRCODE_STATUS_NOTSUPPORT","不支持的支付结果查询状态"),
    ESAVE_IMAGE_SUCCESS("ESAVE_IMAGE_SUCCESS","保存到相册成功"),
    ESAVE_IMAGE_FAILURE("ESAVE_IMAGE_FAILURE","保存到相册失败"),
    EEMPTY_TRANSACTION_ATTACHMENT("EEMPTY_TRANSACTION_ATTACHMENT","请上传还款凭证"),
    ENOTICE_PAGE("ENOTICE_PAGE","正在处理消息"),
    ENOT_APP_WPS("ENOT_APP_WPS","请先安装WPS"),
    EDEVICE_BIND_SUCCESS("EDEVICE_BIND_SUCCESS","绑定成功"),
    ERECORDAUDIO_UPLOAD_SUCCESS("ERECORDAUDIO_UPLOAD_SUCCESS","录音上传成功"),
    ERECORDAUDIO_UPLOAD_FAILURE("ERECORDAUDIO_UPLOAD_FAILURE","录音上传失败"),
    ERECORD_CLICK_QUICK("ERECORD_CLICK_QUICK","您点击太频繁了"),
    ERECORD_NOT_FOUND("ERECORD_NOT_FOUND","没有找到文件,请前往拜访日志试听"),
    EQRCODE_PC_LENGTH("EQRCODE_PC_LENGTH","登录失败，请重新扫描"),
    EQRCODE_PC_SUCCESS("EQRCODE_PC_SUCCESS","登录成功"),

    ;

    /**
     * Set once in the constructor; no setter exists, so each constant keeps its code and message.
     */
    private String code;
    private String msg;

    ConstErrors(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
