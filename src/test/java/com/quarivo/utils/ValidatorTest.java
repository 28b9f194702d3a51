/*
 * Checks Validator's form rules by their return values: OK_CHECK when the input passes, otherwise
 * the exact message the screen shows.
 */
package com.quarivo.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The form rules of the login, register and reset-password screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValidatorTest {

    @Test
    public void rules() {
        String ok = Validator.OK_CHECK;
        assertEquals(ok, Validator.checkMobile("13800138000"));
        // A single space counts as empty, not as a wrong number.
        assertEquals("请输入手机号", Validator.checkMobile(" "));
        assertEquals("请输入正确的手机号", Validator.checkMobile("23800138000"));
        assertEquals("请输入正确的手机号", Validator.checkMobile("1380013800"));

        // The login rule only checks that a number is present: a 10-digit number that checkMobile
        // rejects passes here, and null gives the empty-input message.
        assertEquals(ok, Validator.checkLoginMobile("1380013800"));
        assertEquals("请输入手机号", Validator.checkLoginMobile(null));

        // Codes of 4 and 6 digits pass; 3 digits, or a letter among the digits, fail.
        assertEquals(ok, Validator.checkSmsCode("1234"));
        assertEquals(ok, Validator.checkSmsCode("123456"));
        assertEquals("请输入验证码", Validator.checkSmsCode(""));
        assertEquals("请输入正确的验证码", Validator.checkSmsCode("123"));
        assertEquals("请输入正确的验证码", Validator.checkSmsCode("12a4"));

        // Both length bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
        assertEquals(ok, Validator.checkPwd("abc123"));
        assertEquals(ok, Validator.checkPwd("12345678901234567890"));
        assertEquals("请输入密码", Validator.checkPwd(null));
        assertEquals("密码长度为6-20位", Validator.checkPwd("abc12"));
        assertEquals("密码长度为6-20位", Validator.checkPwd("123456789012345678901"));
    }
}
