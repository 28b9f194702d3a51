/*
 * Maps message type strings from ConstVuePage to constants, each carrying a short Chinese
 * description of the native action or page event it names. The enum only stores the pair and reads
 * it back. filtMessageType turns an incoming type string into its constant by scanning every
 * declared value. A string with no matching constant yields null rather than an exception.
 */
package com.quarivo.borrower.model.message;

import com.quarivo.constants.ConstVuePage;

/**
 * Declaration order matters for lookup: filtMessageType walks values() in this order and stops at
 * the first equal type.
 */
public enum MessageType
{
    AID_000_SAVELOGININFO(ConstVuePage.AID_000_SAVELOGININFO, "保存登录信息"),
    AID_001_LBS(ConstVuePage.AID_001_LBS, "获取物理位置"),
    AID_002_LBS_PERMISSION(ConstVuePage.AID_002_LBS_PERMISSION, "检查定位权限"),
    AID_003_CAMERA_PHOTO(ConstVuePage.AID_003_CAMERA_PHOTO, "拍照"),
    AID_004_VIDEO_RECORD(ConstVuePage.AID_004_VIDEO_RECORD, "视频录制"),
    AID_005_SINGLE_CONTACT(ConstVuePage.AID_005_SINGLE_CONTACT, "选择单个联系人"),
    AID_006_MULTIPLE_CONTACT(ConstVuePage.AID_006_MULTIPLE_CONTACT, "选择多个联系人"),
    AID_007_PDF_AGREEMENT(ConstVuePage.AID_007_PDF_AGREEMENT, "委托协议PDF"),

    AID_008_DOLOGIN(ConstVuePage.AID_008_DOLOGIN, "登录"),
    AID_009_VIDEO_PLAY(ConstVuePage.AID_009_VIDEO_PLAY, "视频播放"),
    AID_010_THIRD_H5(ConstVuePage.AID_010_THIRD_H5, "第三方H5"),
    AID_011_ORC_IDENTITY_FACE(ConstVuePage.AID_011_ORC_IDENTITY_FACE, "身份证OCR后进行 面部识别"),
    AID_012_VIDEO_UPLOAD(ConstVuePage.AID_012_VIDEO_UPLOAD, "视频上传"),
    AID_013_MOBILE(ConstVuePage.AID_013_MOBILE, "拨打电话"),
    AID_014_FACE_PLUS_PLUS(ConstVuePage.AID_014_FACE_PLUS_PLUS, "面部识别"),

    AID_015_CHOOSE_PHOTO(ConstVuePage.AID_015_CHOOSE_PHOTO, "选择相册的照片"),
    AID_018_THIRD_H5_DOWNLOAD(ConstVuePage.AID_018_THIRD_H5_DOWNLOAD, "下载任务"),
    AID_019_PREVIEW_PHOTO(ConstVuePage.AID_019_PREVIEW_PHOTO, "图片预览"),
    AID_020_PREVIEW_MAP(ConstVuePage.AID_020_PREVIEW_MAP, "地图预览"),
    AID_021_KVCACHE(ConstVuePage.AID_021_KVCACHE, "键值缓存"),

    AID_022_QRCODE_SCAN(ConstVuePage.AID_022_QRCODE_SCAN, "扫码工具"),
    AID_023_QRCODE_PAYSUCCESS(ConstVuePage.AID_023_QRCODE_PAYSUCCESS, "扫码支付成功"),
    AID_024_QRCODE_PAYFAILURE_NAVBACK(ConstVuePage.AID_024_QRCODE_PAYFAILURE_NAVBACK, "扫码支付失败返回"),

    AID_025_NOTICE_CLICK(ConstVuePage.AID_025_NOTICE_CLICK, "通知点击"),
    AID_026_CONTEXT_PREPARE(ConstVuePage.AID_026_CONTEXT_PREPARE, "H5上下文已经准备好"),
    AID_027_CHATROOM(ConstVuePage.AID_027_CHATROOM, "沟通工具聊天室"),
    AID_028_OFFICE_BOOK(ConstVuePage.AID_028_OFFICE_BOOK, "办公文档的处理"),

    AID_029_HOMEMINE_TAB(ConstVuePage.AID_029_HOMEMINE_TAB, "首页我的"),
    AID_030_HOMEMINE_BINDDEVICE(ConstVuePage.AID_030_HOMEMINE_BINDDEVICE, "首页-我的-绑定设备"),

    AID_031_FEEDBACK_EDITOR(ConstVuePage.AID_031_FEEDBACK_EDITOR, "意见反馈编辑器"),

    AID_032_HOMEHOME_TAB(ConstVuePage.AID_032_HOMEHOME_TAB, "首页-首页"),

    AID_035_CHAT_UNREADMSG(ConstVuePage.AID_035_CHAT_UNREADMSG, "沟通工具未读消息"),

    AID_036_CHECK_PERMISSION_RECORD(ConstVuePage.AID_036_CHECK_PERMISSION_RECORD, "录音权限"),
    AID_037_CHECK_RECORDING(ConstVuePage.AID_037_CHECK_RECORDING, "是否正在录音"),
    AID_038_EXECUTE_RECORD(ConstVuePage.AID_038_EXECUTE_RECORD, "开始录音"),
    AID_040_PLAY_RECORD(ConstVuePage.AID_040_PLAY_RECORD, "播放录音"),

    AID_041_PC_QRCODE(ConstVuePage.AID_041_PC_QRCODE, "扫码登录"),

    AID_042_TENCENT_FACEALIVE(ConstVuePage.AID_042_TENCENT_FACEALIVE, "腾讯云活体识别"),

    AID_043_ISP_QRCODE(ConstVuePage.AID_043_ISP_QRCODE, "扫码 服务商 并 关联"),

    AID_044_APP_VERSION(ConstVuePage.AID_044_APP_VERSION, "app版本信息");

    /**
     * This is the key compared by filtMessageType. It is package-private and not final, so code in
     * this package can reassign it and change what a lookup finds.
     */
    String type;
    /**
     * This text is for display and logging only; lookup never reads it.
     */
    String desc;

    public String getType()
    {
        return type;
    }

    public String getDesc()
    {
        return desc;
    }

    private MessageType(String type, String desc)
    {
        this.type = type;
        this.desc = desc;
    }

    /**
     * This linear search returns the first constant whose type equals the argument, or null when
     * none does. If two constants shared one type string, the earlier declared one would always
     * win.
     */
    public static MessageType filtMessageType(String type)
    {
        for (MessageType x : MessageType.values())
        {
            // equals is called on the constant's own type, so a null argument just fails every
            // comparison and the method returns null.
            if (x.type.equals(type))
            {
                return x;
            }
        }
        return null;
    }
}
