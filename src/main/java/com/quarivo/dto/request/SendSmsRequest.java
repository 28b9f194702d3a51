package com.quarivo.dto.request;

/**
 * smsType holds one of the listed code words as a String.
 */
public class SendSmsRequest extends BaseRequest {
    public String mobile;
    public String smsType; // LOGIN REGISTER UPD_PWD PWD_quick_Login
    public String graphicCode;
}
