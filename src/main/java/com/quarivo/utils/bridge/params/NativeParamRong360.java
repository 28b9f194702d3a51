/*
 * Holds the authorization page address, passed around the bridge code as a Serializable parameter.
 */
package com.quarivo.utils.bridge.params;

import java.io.Serializable;

/**
 * 融360 运营商授权参数
 */
public class NativeParamRong360 implements Serializable {
    public String url = null; //授权页面地址
}
