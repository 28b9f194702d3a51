/*
 * Defines the action-id strings shared between native code and the web page, and pushes a native
 * result into a WebView. send Base64-encodes the JSON payload and builds a small JavaScript
 * snippet that calls feedRemote(aid, extras) on a global page object. It then loads that snippet
 * as a javascript: URL. Ids in a fixed list go to window['vueRoot'] instead of
 * window['ConstVuePage'], and the location id goes to both. The view is taken as a plain Object so
 * that both the Android WebView and the com.tencent.smtt.sdk WebView are accepted.
 */
package com.quarivo.constants;

import android.util.Base64;
import android.webkit.WebView;

import com.quarivo.utils.LogUtil;

import java.io.UnsupportedEncodingException;

public class ConstVuePage {
    /**
     * Each id travels verbatim as the first feedRemote argument, so its text, not the field name,
     * is what the page receives.
     */
    public static String AID_000_SAVELOGININFO = "AID_000_SAVELOGININFO"; //保存登录信息
    public static String AID_001_LBS = "AID_001_LBS";//反馈地理信息
    public static String AID_002_LBS_PERMISSION = "AID_002_LBS_PERMISSION";//检查定位权限

    public static String AID_003_CAMERA_PHOTO = "AID_003_CAMERA_PHOTO";//拍摄照片
    public static String AID_004_VIDEO_RECORD = "AID_004_VIDEO_RECORD"; //录制视频
    public static String AID_005_SINGLE_CONTACT = "AID_005_SINGLE_CONTACT";//选择单个联系人
    public static String AID_006_MULTIPLE_CONTACT = "AID_006_MULTIPLE_CONTACT";//选择多个联系人
    public static String AID_007_PDF_AGREEMENT = "AID_007_PDF_AGREEMENT"; //查看pdf协议
    public static String AID_008_DOLOGIN = "AID_008_DOLOGIN"; //执行登录操作
    public static String AID_009_VIDEO_PLAY = "AID_009_VIDEO_PLAY";//播放视频
    public static String AID_010_THIRD_H5 = "AID_010_THIRD_H5";//查看第三方h5页面
    public static String AID_011_ORC_IDENTITY_FACE = "AID_011_ORC_IDENTITY_FACE";//身份证人脸识别
    public static String AID_012_VIDEO_UPLOAD = "AID_012_VIDEO_UPLOAD";//上传视频
    public static String AID_013_MOBILE = "AID_013_MOBILE"; //拨打手机号码
    public static String AID_014_FACE_PLUS_PLUS = "AID_014_FACE_PLUS_PLUS";//face++人脸识别
    public static String AID_015_CHOOSE_PHOTO = "AID_015_CHOOSE_PHOTO";//从相册选择相片
    public static String AID_016_DEVICEINFO = "AID_016_DEVICEINFO";//反馈设备信息
    public static String AID_017_RESUMEPAGE = "AID_017_RESUMEPAGE";//H5页面再次出现时
    public static String AID_018_THIRD_H5_DOWNLOAD = "AID_018_THIRD_H5_DOWNLOAD";//第三方资源文件下载
    public static String AID_019_PREVIEW_PHOTO = "AID_019_PREVIEW_PHOTO"; //大图预览
    public static String AID_020_PREVIEW_MAP = "AID_020_PREVIEW_MAP"; //显示地图

    public static String AID_021_KVCACHE = "AID_021_KVCACHE"; //本地缓存
    public static String AID_022_QRCODE_SCAN = "AID_022_QRCODE_SCAN";//扫码
    public static String AID_023_QRCODE_PAYSUCCESS = "AID_023_QRCODE_PAYSUCCESS"; //扫码支付成功
    public static String AID_024_QRCODE_PAYFAILURE_NAVBACK = "AID_024_QRCODE_PAYFAILURE_NAVBACK";//扫码支付失败之后返回

    public static String AID_025_NOTICE_CLICK = "AID_025_NOTICE_CLICK";//查询是否点击了推送消息
    public static String AID_026_CONTEXT_PREPARE = "AID_026_CONTEXT_PREPARE";//查询启动时是否就绪
    public static String AID_027_CHATROOM = "AID_027_CHATROOM";//聊天室
    public static String AID_028_OFFICE_BOOK = "AID_028_OFFICE_BOOK";
    public static String AID_029_HOMEMINE_TAB = "AID_029_HOMEMINE_TAB";//底部“我的”页面
    public static String AID_030_HOMEMINE_BINDDEVICE = "AID_030_HOMEMINE_BINDDEVICE";//绑定设备
    public static String AID_031_FEEDBACK_EDITOR = "AID_031_FEEDBACK_EDITOR"; //请求文字编辑器
    public static String AID_032_HOMEHOME_TAB = "AID_032_HOMEHOME_TAB";//底部“首页”页面
    public static String AID_035_CHAT_UNREADMSG = "AID_035_CHAT_UNREADMSG";//查询未读消息

    public static String AID_036_CHECK_PERMISSION_RECORD = "AID_036_CHECK_PERMISSION_RECORD";//查询录制权限
    public static String AID_037_CHECK_RECORDING = "AID_037_CHECK_RECORDING";//进入录制阶段
    public static String AID_038_EXECUTE_RECORD = "AID_038_EXECUTE_RECORD";//启动录制
    public static String AID_039_NAVBACK_FROM_RECORD = "AID_039_NAVBACK_FROM_RECORD";//从录制页面返回
    public static String AID_040_PLAY_RECORD = "AID_040_PLAY_RECORD";//预览录制结果
    public static String AID_041_PC_QRCODE = "AID_041_PC_QRCODE";
    public static String AID_042_TENCENT_FACEALIVE = "AID_042_TENCENT_FACEALIVE";//腾讯人脸识别
    public static String AID_043_ISP_QRCODE = "AID_043_ISP_QRCODE";//识别ISP二维码
    public static String AID_044_APP_VERSION = "AID_044_APP_VERSION";//请求apk版本
    public static String FEEDJS_INTERFACE_NAME = "feedRemote(aid,extra)";//js 的接口 定义前缀
    public static String FEEDNATIVE_INTERFACE_NAME = "WFNativeHandler";//客户端 接口,定义

    /**
     * 发送 数据给界面 JS
     */
    public static void send(Object webviewCom, String aid, String paramsJsonString) {
        LogUtil.println("参数为"+ aid + ","+paramsJsonString);
        // Starts as the raw JSON, so a null payload or a failed encoding is sent unencoded; a null
        // becomes the text null inside the quotes of the JS call.
        String base64ParamsJsonString = paramsJsonString;
        if(paramsJsonString != null) {
            try {
                // Encodes the UTF-8 bytes so that feedRemote receives Base64 text rather than the
                // raw JSON.
                base64ParamsJsonString =
                        Base64.encodeToString(paramsJsonString.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                // Only the stack trace is printed; the unencoded JSON is then sent as is.
                e.printStackTrace();
            }
        }
        // Defines fc and calls it at once; fc looks up window['ConstVuePage'] and calls feedRemote
        // only if that object exists and has that member, otherwise the script does nothing.
        String loadString = "function fc(aid,extras )" +
                "{   var page= window['" + "ConstVuePage" + "'];" +
                "   if(page!=null&&page.feedRemote){       " +
                "page.feedRemote(aid,extras);       " +
                "console.log('已经feedRemote成功');   " +
                "}}fc('" + aid + "','"+ base64ParamsJsonString +"');";

        // Same script aimed at window['vueRoot'], used only for the ids in EXCEPTIONAL_AID below.
        String loadStringLoginReg = "function fc(aid,extras )" +
                "{   var page= window['" + "vueRoot" + "'];" +
                "   if(page!=null&&page.feedRemote){       " +
                "page.feedRemote(aid,extras);       " +
                "console.log('已经feedRemote Login成功');   " +
                "}}fc('" + aid + "','"+ base64ParamsJsonString +"');";

        // Ids routed to vueRoot; the array is rebuilt on every call, and its order has no effect
        // because the loop only tests membership.
        String[] EXCEPTIONAL_AID = {
                AID_000_SAVELOGININFO,//保存登录信息
                AID_016_DEVICEINFO,//反馈设备信息
                AID_001_LBS,
                AID_021_KVCACHE,//本地缓存
                AID_025_NOTICE_CLICK,//查询是否有推送消息点击
                AID_026_CONTEXT_PREPARE,//查询启动时是否就绪
                AID_029_HOMEMINE_TAB,//触发底部“我的”页面
                AID_031_FEEDBACK_EDITOR,//请求文字编辑器

                AID_032_HOMEHOME_TAB,//触发底部“首页”页面
                AID_035_CHAT_UNREADMSG,//查询未读消息
                AID_036_CHECK_PERMISSION_RECORD,//查询录制权限
                AID_037_CHECK_RECORDING,
                AID_039_NAVBACK_FROM_RECORD,//录制页面原路返回
                AID_044_APP_VERSION

        };

        boolean specialAidFlag = false;
        // Linear membership test; calling equals on the constant means a null aid gives false
        // instead of throwing, so it takes the ConstVuePage path.
        for(String _aid : EXCEPTIONAL_AID) {
            if(_aid.equals(aid)) {
                specialAidFlag = true;
                break;
            }
        }
        // Example: AID_016_DEVICEINFO loads only the vueRoot script and returns. AID_001_LBS loads
        // the vueRoot script and then falls through to the ConstVuePage script.
        // AID_003_CAMERA_PHOTO skips this block and loads only the ConstVuePage script.
        if(specialAidFlag) {//特殊消息发送给 vueRoot
            if(webviewCom instanceof WebView) {
                ((WebView)webviewCom).loadUrl("javascript:" + loadStringLoginReg);
            }
            else if(webviewCom instanceof com.tencent.smtt.sdk.WebView) {
                ((com.tencent.smtt.sdk.WebView)webviewCom).loadUrl("javascript:" + loadStringLoginReg);
            }
            //定位数据还要发送给 ConstVuePage
            if(!ConstVuePage.AID_001_LBS.equals(aid)) {
                return;
            }
        }
        // A webviewCom of any other type, or null, matches neither branch, so nothing is loaded
        // and no error is raised.
        if( webviewCom instanceof WebView) {
            ((WebView)webviewCom).loadUrl("javascript:" + loadString);
        }
        else if(webviewCom instanceof com.tencent.smtt.sdk.WebView) {
            ((com.tencent.smtt.sdk.WebView)webviewCom).loadUrl("javascript:" + loadString);
        }
    }
}
