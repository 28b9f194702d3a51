/*
 * Builds URLs the native app opens: the hybrid H5 home page and the graphic captcha endpoint.
 */
package com.quarivo.constants;

import com.quarivo.utils.CommonUtils;

public class ConstNative {

    /**
     * 获取H5首页
     * @return
     */
    public static String getHybridHomeUrl() {
        String appName = CommonUtils.getAppName();

        String urlFormat = "https://h5.lender-app.example/saas/index.html?appId=%s&platform=%s&appName=%s";
        String uat = "https://h5.lender-app.example/saas/index.html?appId=%s&platform=%s&appName=%s";
        String dev = "http://203.0.113.10:8080/saas/index.html?appId=%s&platform=%s&appName=%s";

        // Dev mode wins over debug mode, and with neither set the release format is kept; the
        // release and debug formats are the same text.
        if(LydConstants.IS_DEV_MODE){
            urlFormat = dev;
        } else if(LydConstants.IS_DEBUG_MODE){
            urlFormat = uat;
        }
        String appId = "YOUR_APP_ID";

        // The placeholders are filled in order with appId, platform and appName.
        return String.format(urlFormat,
                appId, ConstPlatform.PLATFORM_ANDROID,appName);
    }


    /**
     * 获取图形验证码
     *
     */
    public static String getGraphicCodeUrl(String envpath,String mobile){
        // Joins LydConstants.HOST, the collect-service path, envpath and the mobile number as the
        // query value, inserted as given.
        return   LydConstants.HOST+"/collect-service/"+envpath+"?mobile="+mobile;
    }

}
