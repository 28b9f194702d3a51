/*
 * String codes naming client platforms; ConstNative puts the Android code into URLs.
 */
package com.quarivo.constants;

public interface ConstPlatform {

    //当前平台android ios h5
    public static final String PLATFORM_ANDROID = "0";
    public static final String PLATFORM_IOS = "1";
    public static final String PLATFORM_H5 = "2";
}
