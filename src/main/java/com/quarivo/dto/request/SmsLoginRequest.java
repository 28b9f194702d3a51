package com.quarivo.dto.request;

/**
 * smsType is held as a String and uses the same codes as SendSmsRequest.
 */
public class SmsLoginRequest extends BaseRequest {
    public String mobile;   //String true 手机号
    public String smsType;  //true number 短信类型 LOGIN登陆 ,REGISTER注册,UPD_PWD重置密码
    public String smsCode;  //true string 短信验证码
}
