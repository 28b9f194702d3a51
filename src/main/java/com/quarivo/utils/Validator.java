/*
 * Validates login and registration form fields. Each checker returns either the OK_CHECK sentinel
 * or the message to show the user, so callers compare the result against OK_CHECK.
 */
package com.quarivo.utils;

/**
 * 表单校验: 通过时返回 OK_CHECK, 否则返回需要提示给用户的文字
 */
public class Validator {

    public static final String OK_CHECK = "OK_CHECK";

    //手机号码: 1 开头的 11 位数字
    public static String checkMobile(String mobile) {
        // trim makes a whitespace-only entry count as empty, but the pattern below tests the
        // untrimmed text, so " 13800000000" fails as malformed.
        if (mobile == null || mobile.trim().length() == 0) {
            return "请输入手机号";
        }
        if (!mobile.matches("^1\\d{10}$")) {
            return "请输入正确的手机号";
        }
        return OK_CHECK;
    }

    //登录账号: 不能为空
    public static String checkLoginMobile(String mobile) {
        // Only emptiness is checked here, so any non-blank account text passes.
        if (mobile == null || mobile.trim().length() == 0) {
            return "请输入手机号";
        }
        return OK_CHECK;
    }

    //短信验证码: 4-6 位数字
    public static String checkSmsCode(String smsCode) {
        if (smsCode == null || smsCode.trim().length() == 0) {
            return "请输入验证码";
        }
        // Example: "1234" and "123456" pass; "123" and "1234567" fail.
        if (!smsCode.matches("^\\d{4,6}$")) {
            return "请输入正确的验证码";
        }
        return OK_CHECK;
    }

    //密码: 6-20 位
    public static String checkPwd(String pwd) {
        // No trimming here: spaces count as characters, so six spaces pass both checks.
        if (pwd == null || pwd.length() == 0) {
            return "请输入密码";
        }
        if (pwd.length() < 6 || pwd.length() > 20) {
            return "密码长度为6-20位";
        }
        return OK_CHECK;
    }
}
