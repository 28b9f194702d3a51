/*
 * Registration fields, with the same device and location extras as LoginRequest plus a
 * recommender. source is required, and there is no graphic code.
 */
package com.quarivo.dto.request;

public class RegisterRequest extends BaseRequest {
    //    必填
    public String mobile;
    public String password;
    public String smsCode;
    public String source;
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
}
