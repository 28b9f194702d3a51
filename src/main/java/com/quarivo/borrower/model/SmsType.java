package com.quarivo.borrower.model;

/**
 * 短信类型
 */
public class SmsType {

    public static String ST_REGISTER = "00";    /*注册*/
    public static String ST_FORGET_PWD = "01";  /*忘记密码*/
    public static String ST_LOGIN = "02";       /*短信登录*/

}
