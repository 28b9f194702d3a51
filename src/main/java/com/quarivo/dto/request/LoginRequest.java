/*
 * Four credential fields, followed by device and location details that start null. All values,
 * including the coordinates, are strings.
 */
package com.quarivo.dto.request;

public class LoginRequest extends BaseRequest {
    //    必填
    public String mobile;
    public String password;
    public String smsCode;
    public String graphicCode;

//    选填
    public String deviceId = null;
    public String ip = null;
    public String latitude = null;
    public String longitude = null;
    public String mac = null;
    public String model = null;
    public String os = null;
    public String platform = null;
}
