/*
 * Password reset fields, the same as RegisterRequest's except that source moves to the optional
 * group and defaults to null.
 */
package com.quarivo.dto.request;

public class ResetPwdRequest extends BaseRequest {
    //    必填
    public String mobile;
    public String password;
    public String smsCode;
    //    选填
    public String deviceId = null;
    public String ip = null;
    public String latitude = null;
    public String longitude = null;
    public String mac = null;
    public String model = null;
    public String os = null;
    public String platform = null;
    public String recommender = null;
    public String source = null;//WECHAT(微信),APP(APP),WEB(网页)
}
